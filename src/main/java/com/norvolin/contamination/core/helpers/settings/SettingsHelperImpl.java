/*
 * Reads and saves the app's settings JSONObject through SettingsDAO. It also reads the device's
 * Android ID from the system's secure settings.
 */
package com.norvolin.contamination.core.helpers.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.norvolin.contamination.core.utils.database.SettingsDAO;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

class SettingsHelperImpl implements SettingsHelper {
    /**
     * Held weakly so this long-lived instance does not keep the context alive. getDeviceId needs
     * the context to still be reachable, because get() returns null once it has been collected.
     */
    private final WeakReference<Context> contextWeakReference;
    private final SettingsDAO settingsDAO;

    SettingsHelperImpl(Context context) {
        settingsDAO = new SettingsDAO(context);
        contextWeakReference = new WeakReference<>(context);
    }

    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        return Settings.Secure.getString(contextWeakReference.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public JSONObject getSettings() {
        JSONObject settings = settingsDAO.get();
        // A missing stored record becomes an empty object, so callers never receive null.
        return settings == null ? new JSONObject() : settings;
    }

    public void save(JSONObject settings) {
        settingsDAO.saveOrUpdate(settings);
    }
}
