/*
 * Hands out one NetworkSettingsHelper for the whole process, so every caller reads and writes the
 * same settings object. The instance is created on the first call.
 */
package com.norvolin.contamination.core.helpers.network.settings;

public class NetworkSettingsHelperFactory {
    private static volatile NetworkSettingsHelperImpl instance = null;

    private NetworkSettingsHelperFactory() {}

    public static NetworkSettingsHelper getNetworkSettingsHelper() {
        if (instance == null) {
            synchronized (NetworkSettingsHelperFactory.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance; volatile makes the built object visible to all threads.
                if (instance == null) {
                    instance = new NetworkSettingsHelperImpl();
                }
            }
        }
        return instance;
    }
}
