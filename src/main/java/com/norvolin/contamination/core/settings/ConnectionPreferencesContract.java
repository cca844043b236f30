package com.norvolin.contamination.core.settings;

import android.preference.Preference;

import com.norvolin.contamination.core.utils.StringCipher;

/**
 * Connection settings screen: the view shows the preferences, the presenter hands saved values on
 * to the network settings.
 */
public interface ConnectionPreferencesContract {
    interface View {
        void enableBaseUrl();

        void notifyUnsecureUrl(String oldUrl, String newUrl);
    }

    interface Presenter {
        void initialize();

        void initDeviceIdPref(Preference deviceIdPref);

        void setPreferenceValueBindListener(String sharedPrefName, Preference preference, boolean encrypted, StringCipher stringCipher);

        void activateCredentials(String username, String password);

        void activateChangedUrl(String newUrl);
    }
}
