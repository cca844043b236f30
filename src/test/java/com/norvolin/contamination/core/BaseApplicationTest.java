/*
 * Checks what BaseApplication's start sets up, using the application Robolectric creates for each
 * test. One test looks up WorkManager's unique work named after the package. Another calls
 * onCreate again after each storage change to show which connection settings win: the string
 * defaults when nothing is stored, then the row saved through the settings helper, then the
 * default shared preferences once they hold both encrypted credentials. The last shows that
 * setting a base URL changes http to https for a host name, but not for a numeric address.
 */
package com.norvolin.contamination.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.norvolin.contamination.R;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.contamination.core.helpers.settings.SettingsHelperFactory;
import com.norvolin.contamination.core.utils.StringCipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startSchedulesTheUpdateWorker() throws Exception {
        // The unique work is named after the package; get() blocks on the future that WorkManager
        // returns.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(app.getPackageName()).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void connectionSettingsComeFromPrefsThenStoredRowThenDefaults() throws Exception {
        // first start: nothing stored, the string defaults
        assertSettings("", "", app.getString(R.string.setting_base_url_default));

        SettingsHelperFactory.getSettingsHelper(app).save(new JSONObject()
                .put("username", "row-user").put("password", "row-pass").put("baseurl", "https://row.example"));
        // Runs on the same application to read the settings again. TestBaseApplication's onCreate
        // clears the helper singletons first, so the values come from storage, not from memory.
        app.onCreate();
        assertSettings("row-user", "row-pass", "https://row.example");

        // the settings screen's preferences: credentials encrypted, URL plain
        StringCipher cipher = new StringCipher(app);
        // commit writes at once, so the next onCreate reads these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.user_credentials_name_key), cipher.encryptString("pref-user"))
                .putString(app.getString(R.string.user_credentials_base_url_key), "https://pref.example")
                .commit();
        app.onCreate();
        // no password in the preferences yet: the stored row still counts
        assertSettings("row-user", "row-pass", "https://row.example");

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.user_credentials_pswd_key), cipher.encryptString("pref-pass"))
                .commit();
        // Now the name, password and URL are all in the preferences, and they win over the stored
        // row.
        app.onCreate();
        assertSettings("pref-user", "pref-pass", "https://pref.example");
    }

    @Test
    public void publicHttpUrlIsUpgradedToHttpsOnlyInTheScheme() {
        NetworkSettingsHelper helper = NetworkSettingsHelperFactory.getNetworkSettingsHelper();
        helper.setBaseUrl("http://myhttpserver.example/http/");
        // Only the scheme changes; the "/http/" path segment stays as it is.
        assertEquals("https://myhttpserver.example/http/", helper.getBaseUrl());
        helper.setBaseUrl("http://192.168.1.20:8080/");
        // A numeric address with a port keeps http.
        assertEquals("http://192.168.1.20:8080/", helper.getBaseUrl());
    }

    private static void assertSettings(String username, String password, String baseUrl) {
        NetworkSettingsHelper helper = NetworkSettingsHelperFactory.getNetworkSettingsHelper();
        // isEmpty must be false even in the default case, where username and password are empty
        // strings.
        assertFalse(helper.isEmpty());
        assertEquals(username, helper.getUsername());
        assertEquals(password, helper.getPassword());
        assertEquals(baseUrl, helper.getBaseUrl());
    }
}
