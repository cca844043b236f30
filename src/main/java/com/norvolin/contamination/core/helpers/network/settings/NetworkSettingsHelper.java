/*
 * Declares a store for connection settings, namely username, password and base URL, held together
 * as one JSONObject. It also offers an emptiness check and replacement of the whole object.
 */
package com.norvolin.contamination.core.helpers.network.settings;

import org.json.JSONObject;

public interface NetworkSettingsHelper {
    public String getBaseUrl();
    public String getPassword();
    public JSONObject getSettings() ;
    public String getUsername();
    public boolean isEmpty() ;
    public void setBaseUrl(String baseUrl) ;
    public void setPassword(String password) ;
    public void setSettings(JSONObject settings);
    public void setUsername(String username) ;
}
