package com.norvolin.contamination.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.norvolin.contamination.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A user's steps on the settings screen, for the tests and the launcher. */
public final class SettingsScreen {
    public final PreferenceFragment fragment;

    /** As a user: the screen's "Connection" header. */
    public SettingsScreen(SettingsActivity activity) {
        ListView headers = activity.getListView();
        // There is exactly one header, so position 0 is "Connection".
        assertEquals(1, headers.getAdapter().getCount());
        headers.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // After the click is handled, the fragment that the header opened is the only one, at
        // index 0.
        fragment = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    public String key(int keyId) {
        // Keys are string resources, resolved through the fragment's activity.
        return fragment.getActivity().getString(keyId);
    }

    /** A tap on the preference's row in the list. */
    public void click(int keyId) {
        Preference preference = fragment.findPreference(key(keyId));
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The adapter's items are the Preference objects themselves, so they are compared by
        // identity. A key not shown in the list gets no click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The server URL row unlocks after this many taps on the device id. */
    public void unlockBaseUrl() {
        // The tap count comes from the presenter, so changing that constant changes this test too.
        for (int i = 0; i < ConnectionPreferencesPresenter.BASE_URL_ENABLING_CLICKS; i++) {
            click(R.string.device_id_key);
        }
    }

    /** Tap, type into the dialog, OK. */
    public void type(int keyId, String text) {
        click(keyId);
        EditTextPreference preference = (EditTextPreference) fragment.findPreference(key(keyId));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The text goes into the dialog's edit field. OK then stores it in the preference.
        preference.getEditText().setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // OK must close the dialog.
        assertFalse(dialog.isShowing());
    }
}
