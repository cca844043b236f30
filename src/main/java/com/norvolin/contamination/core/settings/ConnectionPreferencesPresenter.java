/*
 * Backs the connection settings screen. initialize records the stored base URL, and later calls
 * write changed credentials and URL to the network settings helper and keep preference summaries
 * in step with their values. Clicking the device-ID preference a set number of times enables the
 * base URL field. The click count, original URL and view are static, so they are shared by all
 * instances, and each new presenter replaces the view that the listeners call.
 */
package com.norvolin.contamination.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.contamination.core.utils.NetworkUtils;
import com.norvolin.contamination.core.utils.StringCipher;

public class ConnectionPreferencesPresenter implements ConnectionPreferencesContract.Presenter {
    /**
     * The unlock fires only when the count equals this value exactly: the 7th click enables the
     * field, and later clicks do nothing more.
     */
    static int BASE_URL_ENABLING_CLICKS = 7;
    private SettingsModel settingsModel;
    private static int clickCounter = 0;
    private static String originalURL = "";
    private static ConnectionPreferencesContract.View settingsView;

    private static Preference.OnPreferenceClickListener baseUrlClickWatch = preference -> {
        clickCounter++;

        if (clickCounter == BASE_URL_ENABLING_CLICKS) {
            settingsView.enableBaseUrl();
        }
        // Returning false leaves the click unhandled, so the preference's default click handling
        // still runs.
        return false;
    };


    /**
     * A preference value bindListener that updates the preference's summary
     * to reflect onSelected value.
     */
    private static Preference.OnPreferenceChangeListener preferenceValueBindListener = (preference, value) -> {

        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            // findIndexOfValue returns -1 for a value that is not among the entry values, which
            // clears the summary.
            int index = listPreference.findIndexOfValue(value.toString());

            // Set the summary to reflect onSelected value.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else {
            preference.setSummary(value.toString());
        }
        // Returning true accepts the change, so the preference stores the new value.
        return true;
    };

    ConnectionPreferencesPresenter(ConnectionPreferencesContract.View settingsView, SettingsModel settingsModel) {
        // Assigns the static field, so enableBaseUrl and notifyUnsecureUrl always reach the most
        // recently created presenter's view.
        this.settingsView = settingsView;
        this.settingsModel = settingsModel;
    }

    @Override
    public void activateChangedUrl(String newUrl) {
        // Compares against the URL captured in initialize, so an unchanged URL does nothing. A
        // changed URL is saved only if it starts with "https" (case-sensitive) or
        // NetworkUtils.isPrivate accepts it. Otherwise the view is asked to put back the original
        // URL.
        if (!originalURL.equals(newUrl)) {
            if (newUrl.startsWith("https") || NetworkUtils.isPrivate(newUrl)) {
                NetworkSettingsHelperFactory.getNetworkSettingsHelper().setBaseUrl(newUrl);
            } else {
                settingsView.notifyUnsecureUrl(originalURL, newUrl);
            }
        }
    }

    @Override
    public void activateCredentials(String username, String password) {
        NetworkSettingsHelper networkSettingsHelper = NetworkSettingsHelperFactory.getNetworkSettingsHelper();

        // Both values must be non-empty, otherwise neither is saved, so clearing one field keeps
        // the stored pair.
        if (!username.isEmpty() && !password.isEmpty()) {
            networkSettingsHelper.setUsername(username);
            networkSettingsHelper.setPassword(password);
        }
    }

    @Override
    public void initDeviceIdPref(Preference deviceIdPref) {
        deviceIdPref.setSummary(settingsModel.getDeviceId());
        deviceIdPref.setOnPreferenceClickListener(baseUrlClickWatch);
    }

    @Override
    public void initialize() {
        originalURL = settingsModel.getBaseUrl();
        // Resetting means each new screen needs the full number of clicks again.
        clickCounter = 0;
        settingsModel.importLegacySettings();
    }

    @Override
    public void setPreferenceValueBindListener(String sharedPrefName, Preference preference, boolean encrypted, StringCipher stringCipher) {
        preference.setOnPreferenceChangeListener(preferenceValueBindListener);

        // Trigger the listener immediately with the preference's
        // current value.
        SharedPreferences sharedPreferences = preference.getContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);

        // Reads the raw stored string from the named preferences file, with "" when the key is
        // absent.
        String prefValue = sharedPreferences.getString(preference.getKey(), "");
        // Empty or absent values skip the listener, so the summary keeps its XML default.
        if (prefValue != null && prefValue.length() > 0) {
            // Encrypted values are decrypted before display; without encryption or without a
            // cipher, the stored string is shown as is.
            if (encrypted && stringCipher != null) {
                prefValue = stringCipher.decryptString(prefValue);
            }
            preferenceValueBindListener.onPreferenceChange(preference, prefValue);
        }
    }
}
