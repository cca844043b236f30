/*
 * On startup, sets up the date-time library, logging, the two icon font sets and scheduled
 * version-update checks, then chooses the network credentials. The credentials come from the first
 * complete source in this order: the stored connection settings, then the general settings, then
 * the default string resources. The static instance is set before the credentials are chosen, so
 * anything reached from that step already sees it.
 */
package com.norvolin.android.core;

import android.app.Application;
import android.content.res.Configuration;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.norvolin.android.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.android.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.android.core.helpers.settings.SettingsHelper;
import com.norvolin.android.core.helpers.settings.SettingsHelperFactory;
import com.norvolin.android.core.helpers.sharedpreference.SharedPrefSettingsHelperFactory;
import com.norvolin.android.core.workers.VersionUpdateWorker;

import net.danlew.android.joda.JodaTimeAndroid;

import logging.AppLogger;

import org.json.JSONObject;

public class BaseApplication extends Application {

    /**
     * Set in onCreate, so it stays null until the application object has been created.
     */
    private static BaseApplication instance;
    public static String DEVICE_PREFERENCES = "NORVOLIN_DEVICE_PREFERENCES";

    public BaseApplication() {}

    public BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);
        // Uses the simple class name as the tag for the app's log lines.
        AppLogger.init(BaseApplication.class.getSimpleName());
        instance = this;
        setDataConnectionParameters();
        initIconify();
        // The worker is given the application context rather than this object, along with the base
        // address that the update checks download from.
        VersionUpdateWorker.Companion.initUpdateRequests(getApplicationContext(), "https://downloads.example/android/");
    }

    /**
     * Registers two icon font modules with Iconify, so icon markup can use either set from the
     * first activity on.
     */
    private void initIconify() {
        Iconify.with(new FontAwesomeModule())
               .with(new MaterialCommunityModule());
    }

    // Helper methods
    // *****************************************************************************************************************
    private void setDataConnectionParameters() {
        // Reads both candidate settings objects up front and only then decides which one to give
        // to the network helper.
        SettingsHelper settingsHelper = SettingsHelperFactory.getSettingsHelper(this);
        JSONObject settings = settingsHelper.getSettings();
        JSONObject connectionSettings = SharedPrefSettingsHelperFactory.getSharedPrefSettingsHelper(this)
                .getConnectionSettings();
        NetworkSettingsHelper networkSettingsHelper = NetworkSettingsHelperFactory.getNetworkSettingsHelper();

        // Each flag stays false unless its source has non-empty "username", "password" and
        // "baseurl" values.
        boolean ok1 = false;
        boolean ok2 = false;

        // A missing key makes getString throw, and a null settings object throws on the first
        // call; both are caught and leave the flag false. For example, stored connection settings
        // with an empty password give ok1 false, so the general settings are tried next.
        try {
            ok1 = !connectionSettings.getString("username").isEmpty()
                    && !connectionSettings.getString("password").isEmpty()
                    && !connectionSettings.getString("baseurl").isEmpty();
        } catch (Exception e) {}
        try {
            ok2 = !settings.getString("username").isEmpty()
                    && !settings.getString("password").isEmpty()
                    && !settings.getString("baseurl").isEmpty();
        } catch (Exception e) {}

        // The stored connection settings win even when the general settings are also complete.
        if(ok1) {
            networkSettingsHelper.setSettings(connectionSettings);
            return;
        }

        if(ok2) {
            networkSettingsHelper.setSettings(settings);
            return;
        }

        // Last resort: each field is set on its own from the default string resources, instead of
        // passing one settings object.
        networkSettingsHelper.setUsername(getString(R.string.setting_username_default));
        networkSettingsHelper.setPassword(getString(R.string.setting_password_default));
        networkSettingsHelper.setBaseUrl(getString(R.string.setting_base_url_default));
    }
    // *****************************************************************************************************************
}
