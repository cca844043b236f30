/*
 * Sets up the process at start: time zone data, logging, the static instance, network connection
 * settings, icon fonts and scheduled version update checks. Connection settings are picked in
 * priority order: saved shared-preference settings if username, password and baseurl are all
 * non-empty; otherwise the device settings if all three are non-empty; otherwise built-in
 * string-resource defaults. The choice is written into the shared NetworkSettingsHelper that
 * network code reads later.
 */
package com.norvolin.contamination.core;

import android.app.Application;
import android.content.res.Configuration;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.norvolin.contamination.R;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.contamination.core.helpers.settings.SettingsHelperFactory;
import com.norvolin.contamination.core.helpers.sharedpreference.SharedPrefSettingsHelperFactory;
import com.norvolin.contamination.core.workers.VersionUpdateWorker;

import logging.AppLogger;

import net.danlew.android.joda.JodaTimeAndroid;

import org.json.JSONObject;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static String DEVICE_PREFERENCES = "NORVOLIN_DEVICE_PREFERENCES";

    /**
     * Returns the instance recorded in onCreate; it is null before onCreate runs.
     */
    public BaseApplication getInstance() {
        return instance;
    }

    private void initIconify() {
        Iconify.with(new FontAwesomeModule())
                .with(new MaterialCommunityModule());
    }

    private void setDataConnectionParameters() {
        JSONObject deviceSettings = SettingsHelperFactory.getSettingsHelper(this).getSettings();
        JSONObject sharedPreferenceSettings = SharedPrefSettingsHelperFactory.getSharedPrefSettingsHelper(this)
                .getConnectionSettings();
        NetworkSettingsHelper networkSettingsHelper = NetworkSettingsHelperFactory.getNetworkSettingsHelper();

        boolean usernameExists;
        boolean passwordExists;
        boolean baseurlExists;

        boolean hasSettings = false;
        // first check
        try {
            // A missing key makes getString throw JSONException, and a null settings object throws
            // too. The catch swallows both and leaves hasSettings false.
            usernameExists = !sharedPreferenceSettings.getString("username").isEmpty();
            passwordExists = !sharedPreferenceSettings.getString("password").isEmpty();
            baseurlExists = !sharedPreferenceSettings.getString("baseurl").isEmpty();
            hasSettings = usernameExists && passwordExists && baseurlExists;
        } catch (Exception e) {
            // ignore
        }
        // second check
        boolean hasDeviceSettings = false;
        try {
            // Runs even when the first check passed. Its outcome matters only when the saved
            // settings are incomplete.
            usernameExists = !deviceSettings.getString("username").isEmpty();
            passwordExists = !deviceSettings.getString("password").isEmpty();
            baseurlExists = !deviceSettings.getString("baseurl").isEmpty();
            hasDeviceSettings = usernameExists && passwordExists && baseurlExists;
        } catch (Exception e) {
            // ignore
        }
        // get the correct settings
        if (hasSettings) {
            // Saved settings win over device settings, even when both are complete.
            networkSettingsHelper.setSettings(sharedPreferenceSettings);
        } else if (hasDeviceSettings) {
            // default if no app defined settings found
            networkSettingsHelper.setSettings(deviceSettings);
        } else {
            // Each value is set separately from resources because neither settings source supplied
            // all three.
            networkSettingsHelper.setUsername(getString(R.string.setting_username_default));
            networkSettingsHelper.setPassword(getString(R.string.setting_password_default));
            networkSettingsHelper.setBaseUrl(getString(R.string.setting_base_url_default));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);
        AppLogger.init(getClass().getSimpleName());
        instance = this;
        // Runs in Application.onCreate, before any activity is created, so the helper is filled
        // before screens issue requests.
        setDataConnectionParameters();
        initIconify();
        // Passes the application context and the download base URL to the update worker's Kotlin
        // companion object.
        VersionUpdateWorker.Companion.initUpdateRequests(getApplicationContext(), "https://downloads.example/android/");
    }
}
