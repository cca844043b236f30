/*
 * Hosts the app's settings as a header-based preference screen, with a nested fragment for
 * connection settings that acts as the view for ConnectionPreferencesPresenter. onCreate stores
 * the default shared-preferences file name in a static field, and the fragment passes it to the
 * presenter so the presenter can read current values. The fragment builds its settings model and
 * presenter when it is created. On pause it hands the edited username, password and base URL to
 * the presenter to apply.
 */
package com.norvolin.contamination.core.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.norvolin.contamination.R;
import com.norvolin.contamination.core.activities.AppCompatPreferenceActivity;
import com.norvolin.contamination.core.helpers.settings.SettingsHelperFactory;
import com.norvolin.contamination.core.utils.StringCipher;

import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity {
    /**
     * Static so the static nested fragment can read it; it stays empty until an activity's
     * onCreate has run.
     */
    private static String settingsPreferenceName = "";

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // Masking keeps only the size bits of screenLayout, so normal and large screens return
        // false and extra-large ones return true.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static String getConnectionPreferenceClassName() {
        return ConnectionPreferencesFragment.class.getName();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragment classes may be loaded by name; any other name is rejected.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || ConnectionPreferencesFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.settings_pref_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Package name plus "_preferences" is the file name PreferenceManager uses for default
        // shared preferences, matching the file the fragment's settings model opens.
        settingsPreferenceName = getPackageName() + "_preferences";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    public static class ConnectionPreferencesFragment extends PreferenceFragment implements ConnectionPreferencesContract.View {
        /**
         * Static, so onCreate replaces it for each new fragment and onPause uses whichever
         * presenter was created last.
         */
        private static ConnectionPreferencesContract.Presenter presenter;

        @Override
        public void enableBaseUrl() {
            final EditTextPreference baseUrlPref = (EditTextPreference) getPreferenceManager().findPreference(getString(R.string.user_credentials_base_url_key));
            // findPreference returns null if the key is absent from the loaded XML; in that case
            // nothing is enabled.
            if (baseUrlPref != null) baseUrlPref.setEnabled(true);
        }

        @Override
        public void notifyUnsecureUrl(String oldUrl, String newUrl) {
            EditTextPreference baseUrlPref = (EditTextPreference) findPreference(getString(R.string.user_credentials_base_url_key));
            // setText also stores the text, so the rejected URL is replaced in storage as well as
            // on screen.
            baseUrlPref.setText(oldUrl);
            Toast.makeText(getActivity(), getString(R.string.unsecure_url_rejected) + newUrl, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_connection);
            setHasOptionsMenu(false);
            // One cipher serves both the settings model and the username binding below, so the
            // displayed name is decrypted the same way it is stored.
            StringCipher stringCipher = new StringCipher(getActivity());

            SettingsModel settingsModel = new SettingsModelImpl(PreferenceManager.getDefaultSharedPreferences(getActivity()),
                    SettingsHelperFactory.getSettingsHelper(getActivity()),
                    getString(R.string.user_credentials_name_key),
                    getString(R.string.user_credentials_pswd_key),
                    getString(R.string.user_credentials_base_url_key),
                    getString(R.string.device_id_key),
                    stringCipher
            );

            presenter = new ConnectionPreferencesPresenter(this, settingsModel);
            // Order matters: initialize captures the stored URL and resets the click count before
            // the device-ID click watcher and the summary bindings are attached. The password
            // preference is never bound, so its value never appears as a summary.
            presenter.initialize();
            presenter.initDeviceIdPref(findPreference(getString(R.string.device_id_key)));
            presenter.setPreferenceValueBindListener(settingsPreferenceName, findPreference(getString(R.string.user_credentials_name_key)), true, stringCipher);
            presenter.setPreferenceValueBindListener(settingsPreferenceName, findPreference(getString(R.string.user_credentials_base_url_key)), false, null);
        }

        @Override
        public void onPause() {
            // The casts require pref_connection to declare both keys as SecureEditTextPreference.
            presenter.activateCredentials(
                    ((SecureEditTextPreference) findPreference(getString(R.string.user_credentials_name_key))).getText(),
                    ((SecureEditTextPreference) findPreference(getString(R.string.user_credentials_pswd_key))).getText());

            // The presenter applies the URL only if it differs from the one captured in
            // initialize.
            presenter.activateChangedUrl(((EditTextPreference) findPreference(getString(R.string.user_credentials_base_url_key))).getText());
            super.onPause();
        }
    }
}
