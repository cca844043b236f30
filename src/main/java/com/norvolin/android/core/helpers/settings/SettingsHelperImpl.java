/*
 * Reads and saves one JSON settings object through SettingsDAO and reports the device's Android
 * ID.
 */
package com.norvolin.android.core.helpers.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.norvolin.android.core.utils.database.SettingsDAO;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Implementation of the {@link SettingsHelper} which fetches the settings through the {@link SettingsDAO}.
 */
class SettingsHelperImpl implements SettingsHelper {

    private final SettingsDAO settingsDAO;
    /**
     * A weak reference lets the Context be garbage-collected while this helper still exists;
     * getDeviceId needs it to still be reachable when called.
     */
    private final WeakReference<Context> contextWeakReference;

    SettingsHelperImpl(Context context)
    {
        settingsDAO = new SettingsDAO(context);
        contextWeakReference = new WeakReference<>(context);
    }

    @SuppressLint("HardwareIds")
    @Override
    public String getDeviceId()
    {
        return Settings.Secure.getString(contextWeakReference.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public JSONObject getSettings()
    {
        JSONObject settings = settingsDAO.get();

        // Callers get an empty object instead of null when nothing is stored.
        if (settings == null)
        {
            settings = new JSONObject();
        }

        return settings;
    }

    @Override
    public void save(JSONObject settings) {
        settingsDAO.saveOrUpdate(settings);
    }
}
