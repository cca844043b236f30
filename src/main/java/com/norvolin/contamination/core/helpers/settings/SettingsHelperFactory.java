/*
 * Provides one shared SettingsHelper, created on the first call with double-checked locking. The
 * Context from the first call is kept, and later ones are ignored.
 */
package com.norvolin.contamination.core.helpers.settings;

import android.content.Context;

public class SettingsHelperFactory {
    private static volatile SettingsHelperImpl instance = null;

    private SettingsHelperFactory() {}

    public static SettingsHelper getSettingsHelper(Context context) {
        if (instance == null) {
            synchronized (SettingsHelperFactory.class) {
                if (instance == null) {
                    instance = new SettingsHelperImpl(context);
                }
            }
        }
        return instance;
    }
}
