package com.norvolin.contamination.core.settings;

import android.content.SharedPreferences;

import com.norvolin.contamination.core.helpers.settings.SettingsHelper;
import com.norvolin.contamination.core.utils.StringCipher;

import org.json.JSONObject;

/**
 * Settings model over the default SharedPreferences; user name and password are stored there
 * encrypted with StringCipher, the base URL as plain text.
 */
public class SettingsModelImpl implements SettingsModel {
    private final SharedPreferences sharedPreferences;
    private final SettingsHelper settingsHelper;
    private final String nameKey;
    private final String pswdKey;
    private final String baseUrlKey;
    private final String deviceIdKey;
    private final StringCipher stringCipher;

    public SettingsModelImpl(SharedPreferences sharedPreferences, SettingsHelper settingsHelper,
                             String nameKey, String pswdKey, String baseUrlKey, String deviceIdKey,
                             StringCipher stringCipher) {
        this.sharedPreferences = sharedPreferences;
        this.settingsHelper = settingsHelper;
        this.nameKey = nameKey;
        this.pswdKey = pswdKey;
        this.baseUrlKey = baseUrlKey;
        this.deviceIdKey = deviceIdKey;
        this.stringCipher = stringCipher;
    }

    /**
     * The device id is kept under its preference key, so the preference shows it.
     */
    @Override
    public String getDeviceId() {
        String deviceId = settingsHelper.getDeviceId();
        sharedPreferences.edit().putString(deviceIdKey, deviceId).apply();
        return deviceId;
    }

    @Override
    public String getBaseUrl() {
        return sharedPreferences.getString(baseUrlKey, "");
    }

    @Override
    public void importLegacySettings() {
        JSONObject settings = settingsHelper.getSettings();
        String username = settings.optString("username");
        String password = settings.optString("password");
        String baseUrl = settings.optString("baseurl");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (!username.isEmpty() && sharedPreferences.getString(nameKey, "").isEmpty()) {
            editor.putString(nameKey, stringCipher.encryptString(username));
        }
        if (!password.isEmpty() && sharedPreferences.getString(pswdKey, "").isEmpty()) {
            editor.putString(pswdKey, stringCipher.encryptString(password));
        }
        if (!baseUrl.isEmpty() && sharedPreferences.getString(baseUrlKey, "").isEmpty()) {
            editor.putString(baseUrlKey, baseUrl);
        }
        editor.apply();
    }
}
