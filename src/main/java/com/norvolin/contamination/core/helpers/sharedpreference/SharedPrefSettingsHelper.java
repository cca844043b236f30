/*
 * Declares reads from the default shared preferences, looked up by string-resource key id, and a
 * read of the stored connection settings as JSON.
 */
package com.norvolin.contamination.core.helpers.sharedpreference;

import org.json.JSONObject;

public interface SharedPrefSettingsHelper {
    public boolean getBoolean(int keyId) ;
    public JSONObject getConnectionSettings() ;
    public String getString(int keyId) ;
    public void initBoolean(int keyId, boolean defaultValue) ;
}
