package com.norvolin.android.core.devices;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvolin.android.core.BaseApplication;

import g.a.a.a.n;

/**
 * The only place the shared ProbeManagerImpl is created; callers get it through the interface.
 */
public class ProbeManagerFactory {


    /**
     * Controlling provider manager instance
     */
    private volatile static ProbeManagerImpl providerManagerInstance;

    /**
     * Returns singleton instance of ProviderManager.
     *
     * @param context context used to read the device preferences
     * @return instance of ProviderManager
     */
    public static ProbeManager getManager(Context context) {
        // Double-checked locking on a volatile field, so only one manager is ever built even with
        // concurrent first calls.
        if (null == providerManagerInstance) {
            synchronized (ProbeManagerFactory.class) {
                if (null == providerManagerInstance) {
                    // Only the first call's context is used to read preferences; later contexts
                    // are ignored.
                    final SharedPreferences preferences = context.getSharedPreferences(BaseApplication.DEVICE_PREFERENCES, Context.MODE_PRIVATE);
                    final n deviceManager = n.a(context);
                    providerManagerInstance = new ProbeManagerImpl(deviceManager, preferences);
                }
            }
        }
        return providerManagerInstance;
    }
}
