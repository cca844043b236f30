/*
 * Hands out the single ProbeManagerImpl, built on first use from the talnolix DeviceManager and
 * the device preferences.
 */
package com.norvolin.contamination.core.devices;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvolin.contamination.core.BaseApplication;

import talnolix.device.DeviceManager;

public class ProbeManagerFactory {
    private static volatile ProbeManagerImpl probeManagerInstance;

    public static ProbeManager getManager(Context context) {
        // Double-checked locking on a volatile field, so the instance is built once even when
        // callers race. The context is used only on the first call.
        if (null == probeManagerInstance) {
            synchronized (ProbeManagerFactory.class) {
                if (null == probeManagerInstance) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(BaseApplication.DEVICE_PREFERENCES, Context.MODE_PRIVATE);
                    probeManagerInstance = new ProbeManagerImpl(DeviceManager.getInstance(context), sharedPreferences);
                }
            }
        }
        return probeManagerInstance;
    }
}
