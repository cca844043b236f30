/*
 * Reads values from the app's default SharedPreferences, with keys given as string resource ids
 * that the Context turns into key strings. getConnectionSettings decrypts the stored credentials
 * with StringCipher and packs them with the base URL under the keys "username", "password" and
 * "baseurl", the same keys NetworkSettingsHelperImpl reads.
 */
package com.norvolin.android.core.helpers.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvolin.android.core.R;
import com.norvolin.android.core.utils.StringCipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the {@link SharedPrefSettingsHelper} which fetches the
 * settings from the default SharedPreferences of the given context.
 */
class SharedPrefSettingsHelperImpl implements SharedPrefSettingsHelper
{
    private final Context context;

    SharedPrefSettingsHelperImpl(Context context)
    {
        this.context = context;
    }

    @Override
    public boolean getBoolean(int keyId) {
        String key = this.context.getString(keyId);
        // A key that was never stored reads as false.
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(key, false);
    }

    @Override
    public JSONObject getConnectionSettings()
    {
        JSONObject settings = new JSONObject();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        // General settings
        final String usernameKey = this.context.getString(R.string.user_credentials_name_key);
        final String passwordKey = this.context.getString(R.string.user_credentials_pswd_key);
        final String baseUrlKey = this.context.getString(R.string.user_credentials_base_url_key);

        final String defaultBaseUrl = this.context.getString(R.string.setting_base_url_default);

        String usernameEncrypted = preferences.getString(usernameKey, "");
        String passwordEncrypted = preferences.getString(passwordKey, "");
        // The base URL is read without decryption and falls back to the default from the string
        // resources.
        String baseUrl = preferences.getString(baseUrlKey, defaultBaseUrl);

        String usernameDecrypted = "";
        String passwordDecrypted = "";

        // An empty stored value means nothing was saved, so decryption is skipped and the field
        // stays an empty string.
        if (!usernameEncrypted.isEmpty())
            usernameDecrypted = new StringCipher(this.context).decryptString(usernameEncrypted);

        if (!passwordEncrypted.isEmpty())
            passwordDecrypted = new StringCipher(this.context).decryptString(passwordEncrypted);

        try
        {
            settings.put("username", usernameDecrypted);
            settings.put("password", passwordDecrypted);
            settings.put("baseurl", baseUrl);
        }
        catch (JSONException e)
        {
            // On a failed put the partly filled object is dropped, so the result holds either all
            // three keys or none.
            settings = new JSONObject();
        }

        return settings;
    }

    @Override
    public String getString(int keyId) {
        String key = this.context.getString(keyId);
        return PreferenceManager.getDefaultSharedPreferences(this.context).getString(key, "");
    }

    @Override
    public void initBoolean(int keyId, boolean defaultValue) {
        String key = this.context.getString(keyId);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Writes the default only when the key is absent, so a value already chosen is kept;
        // apply() saves in the background without blocking the caller.
        if (!sharedPreferences.contains(key))
            sharedPreferences.edit().putBoolean(key, defaultValue).apply();
    }
}
