/*
 * Holds the connection settings (username, password, base URL) as string entries of one
 * JSONObject, which callers can also read or replace whole through getSettings and setSettings. A
 * missing key reads as an empty string instead of failing, and reading the base URL may rewrite
 * the stored value to HTTPS.
 */
package com.norvolin.android.core.helpers.network.settings;

import com.norvolin.android.core.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the {@link NetworkSettingsHelper} which keeps the settings in a {@link JSONObject}.
 */
class NetworkSettingsHelperImpl implements NetworkSettingsHelper
{
    private final String USERNAME = "username";
    private final String PASSWORD = "password";
    private final String BASE_URL = "baseurl";

    private JSONObject settings = new JSONObject();

    /**
     * JSONObject.getString throws when the key is absent, so a setting that was never set comes
     * back as an empty string.
     */
    private String getSettingWithKey(String key)
    {
        String value;
        try {
            value = settings.getString(key);
        } catch (JSONException e) {
            e.toString();
            value = "";
        }

        return value;
    }

    private void putSettingWithKeyValue(String key,String value)
    {
        try
        {
            settings.put(key,value);
        }
        catch (JSONException e)
        {
            e.toString();
        }
    }

    @Override
    public String getBaseUrl() {

        // Forces HTTPs for addresses that are not private
        String baseUrl = getSettingWithKey(BASE_URL);

        if (NetworkUtils.isNotPrivate(baseUrl) && baseUrl.startsWith("http:"))
        {
            baseUrl = baseUrl.replaceFirst("http","https");
            setBaseUrl(baseUrl);
        }

        return baseUrl;
    }

    @Override
    public String getPassword() {
        return getSettingWithKey(PASSWORD);
    }

    @Override
    public JSONObject getSettings() {
        return settings;
    }

    @Override
    public String getUsername() {
        return getSettingWithKey(USERNAME);
    }

    @Override
    public boolean isEmpty() {
        // Counts every key, not just the three used here, so an object passed to setSettings that
        // holds other entries is not empty.
        return settings.length() == 0;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        putSettingWithKeyValue(BASE_URL,baseUrl);
    }

    @Override
    public void setPassword(String password) {
        putSettingWithKeyValue(PASSWORD,password);
    }

    @Override
    public void setSettings(JSONObject settings) {
        // Replaces the reference rather than merging, so later setters write into the passed
        // object.
        this.settings = settings;
    }

    @Override
    public void setUsername(String username) {
        putSettingWithKeyValue(USERNAME,username);
    }
}
