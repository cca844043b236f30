/*
 * Tests the connection settings screen by taking a user's steps through SettingsScreen, then
 * checking what reached the default shared preferences and NetworkSettingsHelper. The username and
 * password must be stored encrypted yet read back in plain text through the helper, and the server
 * URL field is locked until the device id row is tapped enough times. A plain-http URL with a
 * public host is refused with a toast, and the old value is kept. Each test pauses the activity
 * before checking stored values.
 */
package com.norvolin.contamination.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.norvolin.contamination.R;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.contamination.core.utils.StringCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The activity's controller, kept so a test can pause the activity before reading stored
     * values.
     */
    private ActivityController<SettingsActivity> connection;
    private PreferenceFragment fragment;
    private SettingsScreen screen;

    @Test
    public void typedValuesAreStoredEncryptedAndReachTheNetworkSettings() {
        openConnectionSettings();
        screen.type(R.string.user_credentials_name_key, "mobile");
        screen.type(R.string.user_credentials_pswd_key, "mobile-pass");

        // the server URL is locked until the device id was tapped seven times
        assertFalse(fragment.findPreference(screen.key(R.string.user_credentials_base_url_key)).isEnabled());
        // Tapping the locked row must not open its edit dialog.
        screen.click(R.string.user_credentials_base_url_key);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.unlockBaseUrl();
        screen.type(R.string.user_credentials_base_url_key, "http://192.168.10.5:8080");
        // Stored values are checked only after the activity is paused.
        connection.pause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        StringCipher cipher = new StringCipher(RuntimeEnvironment.getApplication());
        String storedName = prefs.getString(screen.key(R.string.user_credentials_name_key), "");
        String storedPassword = prefs.getString(screen.key(R.string.user_credentials_pswd_key), "");
        // The stored strings differ from what was typed, yet the cipher below, built on the same
        // application context, decrypts them back.
        assertNotEquals("mobile", storedName);
        assertNotEquals("mobile-pass", storedPassword);
        assertEquals("mobile", cipher.decryptString(storedName));
        assertEquals("mobile-pass", cipher.decryptString(storedPassword));
        // The URL is stored as typed, not encrypted.
        assertEquals("http://192.168.10.5:8080", prefs.getString(screen.key(R.string.user_credentials_base_url_key), ""));

        NetworkSettingsHelper helper = NetworkSettingsHelperFactory.getNetworkSettingsHelper();
        // The helper returns the decrypted credentials.
        assertEquals("mobile", helper.getUsername());
        assertEquals("mobile-pass", helper.getPassword());
        assertEquals("http://192.168.10.5:8080", helper.getBaseUrl());
    }

    @Test
    public void insecurePublicUrlIsRefused() {
        // Read before the screen opens, so the check at the end shows the refused URL never
        // reached the helper.
        String before = NetworkSettingsHelperFactory.getNetworkSettingsHelper().getBaseUrl();
        openConnectionSettings();
        screen.unlockBaseUrl();
        // The text the field shows once unlocked, before anything is typed.
        String shown = ((EditTextPreference) fragment.findPreference(screen.key(R.string.user_credentials_base_url_key))).getText();
        screen.type(R.string.user_credentials_base_url_key, "http://contamination.example.org");
        connection.pause();

        // The toast is the rejection string with the refused URL appended.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unsecure_url_rejected)
                + "http://contamination.example.org", ShadowToast.getTextOfLatestToast());
        // The field reverts to the text it showed before typing.
        assertEquals(shown, ((EditTextPreference) fragment.findPreference(screen.key(R.string.user_credentials_base_url_key))).getText());
        assertEquals(before, NetworkSettingsHelperFactory.getNetworkSettingsHelper().getBaseUrl());
    }

    /** As a user: the settings screen, then its "Connection" header. */
    private void openConnectionSettings() {
        // setup creates, starts and resumes the activity; the SettingsScreen constructor then
        // opens its single header.
        connection = Robolectric.buildActivity(SettingsActivity.class).setup();
        screen = new SettingsScreen(connection.get());
        fragment = screen.fragment;
    }
}
