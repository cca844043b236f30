/*
 * Reads the default SharedPreferences, turning each resource id into its string key through the
 * context. getConnectionSettings builds a JSONObject under "username", "password" and "baseurl",
 * the same keys NetworkSettingsHelperImpl reads. It decrypts the stored credentials with
 * StringCipher.
 */
package com.norvolin.contamination.core.helpers.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvolin.contamination.R;
import com.norvolin.contamination.core.utils.StringCipher;

import org.json.JSONException;
import org.json.JSONObject;

class SharedPrefSettingsHelperImpl implements SharedPrefSettingsHelper {

    private final Context context;

    SharedPrefSettingsHelperImpl(Context context) {
        this.context = context;
    }

    public boolean getBoolean(int keyId) {
        String key = context.getString(keyId);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key reads as false.
        return defaultSharedPreferences.getBoolean(key, false);
    }

    public JSONObject getConnectionSettings() {
        JSONObject jSONObject = new JSONObject();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String usernameKey = context.getString(R.string.user_credentials_name_key);
        String passwordKey = context.getString(R.string.user_credentials_pswd_key);
        String baseUrlKey = context.getString(R.string.user_credentials_base_url_key);
        String defaultBaseUrl = context.getString(R.string.setting_base_url_default);
        String username = defaultSharedPreferences.getString(usernameKey, "");
        String password = defaultSharedPreferences.getString(passwordKey, "");
        // Only the base URL falls back to a real value, the default from resources; missing
        // credentials read as "".
        String baseUrl = defaultSharedPreferences.getString(baseUrlKey, defaultBaseUrl);
        // An empty value skips decryption, since there is nothing to decrypt; a stored value is
        // decrypted with a new StringCipher.
        if (username.isEmpty()) {
            username = "";
        } else {
            username = new StringCipher(context).decryptString(username);
        }
        if (!password.isEmpty()) {
            password = new StringCipher(context).decryptString(password);
        } else {
            password = "";
        }
        try {
            jSONObject.put("username", username);
            jSONObject.put("password", password);
            jSONObject.put("baseurl", baseUrl);
        } catch (JSONException unused) {
            // On a JSONException the partly filled object is dropped and an empty one is returned,
            // so callers get either all three keys or none.
            jSONObject = new JSONObject();
        }
        return jSONObject;
    }

    public String getString(int keyId) {
        String key = context.getString(keyId);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key reads as "".
        return defaultSharedPreferences.getString(key, "");
    }

    public void initBoolean(int keyId, boolean defaultValue) {
        String key = context.getString(keyId);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes only when the key is absent, so a value that is already stored is kept. apply
        // updates the in-memory preferences at once and saves to disk asynchronously.
        if (!defaultSharedPreferences.contains(key)) {
            defaultSharedPreferences.edit().putBoolean(key, defaultValue).apply();
        }
    }
}
