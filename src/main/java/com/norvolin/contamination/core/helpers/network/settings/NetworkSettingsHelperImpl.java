/*
 * Keeps connection settings in one mutable JSONObject under the keys "username", "password" and
 * "baseurl". Getters return "" for a missing key, and reading the base URL can rewrite the stored
 * value to https.
 */
package com.norvolin.contamination.core.helpers.network.settings;

import com.norvolin.contamination.core.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkSettingsHelperImpl implements NetworkSettingsHelper {
    private final String USERNAME = "username";
    private final String PASSWORD = "password";
    private final String BASE_URL = "baseurl";
    /**
     * Shared by reference: getSettings returns this object and setSettings stores the caller's
     * object, so changes made on either side show up here.
     */
    private JSONObject settings;

    NetworkSettingsHelperImpl() {
        settings = new JSONObject();
    }

    /**
     * Any JSONException, including one for a missing key, yields "", so callers cannot tell an
     * absent value from a stored empty one.
     */
    private String getSettingWithKey(String key) {
        try {
            return settings.getString(key);
        } catch (JSONException e) {
            e.toString();
            return "";
        }
    }

    private void putSettingWithKeyValue(String key, String value) {
        try {
            settings.put(key, value);
        } catch (JSONException e) {
            e.toString();
        }
    }

    public String getBaseUrl() {
        String baseUrl = getSettingWithKey(BASE_URL);
        if (NetworkUtils.isNotPrivate(baseUrl) && baseUrl.startsWith("http:")) {
            baseUrl = baseUrl.replaceFirst("http", "https");
            setBaseUrl(baseUrl);
        }

        return baseUrl;
    }

    public String getPassword() {
        return getSettingWithKey(PASSWORD);
    }

    public JSONObject getSettings() {
        return settings;
    }

    public String getUsername() {
        return getSettingWithKey(USERNAME);
    }

    public boolean isEmpty() {
        // True only when the object has no keys; a key holding "" still counts as content.
        return settings.length() == 0;
    }

    public void setBaseUrl(String baseUrl) {
        putSettingWithKeyValue(BASE_URL, baseUrl);
    }

    public void setPassword(String password) {
        putSettingWithKeyValue(PASSWORD, password);
    }

    public void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    public void setUsername(String username) {
        putSettingWithKeyValue(USERNAME, username);
    }
}
