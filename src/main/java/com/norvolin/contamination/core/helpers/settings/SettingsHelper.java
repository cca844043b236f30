/*
 * Declares access to a persisted settings JSONObject and to the device's Android ID.
 */
package com.norvolin.contamination.core.helpers.settings;

import android.annotation.SuppressLint;

import org.json.JSONObject;

public interface SettingsHelper {
    @SuppressLint("HardwareIds")
    public String getDeviceId() ;
    public JSONObject getSettings() ;
    public void save(JSONObject settings) ;
}
