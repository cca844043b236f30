/*
 * Runs the version update worker against a ContaminationServer through UpdateRun, which returns
 * the id of the download it queued or -1. The tests check what the worker leaves behind: the
 * recorded id and APK name in default shared preferences, and the request and file in
 * Robolectric's DownloadManager. One test then opens the login screen with a cached user and
 * checks that it offers the completed update. Each test gets a new server in @Before, stopped in
 * @After.
 */
package com.norvolin.contamination.core.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.norvolin.contamination.R;
import com.norvolin.contamination.activities.LoginActivity;
import com.norvolin.contamination.core.helpers.response.ResponseHelperFactory;
import com.norvolin.contamination.core.models.User;
import com.norvolin.contamination.core.utils.VersionUpdateHelper;
import com.norvolin.standin.ContaminationServer;
import com.norvolin.standin.UpdateRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContaminationServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContaminationServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newerApkOnThePageIsDownloadedAndRecorded() throws Exception {
        // The equal-version test shows 1.1.0 counts as installed, so 1.2.0 is newer.
        server.setPublishedVersion("1.2.0");

        long id = UpdateRun.run(app, server.downloadsUrl());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // -1 as the default makes a missing id fail the check.
        assertEquals(id, prefs.getLong(VersionUpdateHelper.KEY_DOWNLOAD_ID, -1));
        // The APK name is built from the version with underscores: 1.2.0 becomes
        // contamination-1_2_0.apk.
        assertEquals("contamination-1_2_0.apk", prefs.getString(VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME, null));
        ShadowDownloadManager.ShadowRequest request =
                shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id));
        // The request URL is the downloads URL, then the app's folder, then the APK name.
        assertEquals(server.downloadsUrl() + "contamination/contamination-1_2_0.apk", request.getUri().toString());
        // The file written at the request's destination must hold text that includes the APK name.
        assertTrue(new String(Files.readAllBytes(new File(request.getDestination().getPath()).toPath()))
                .contains("contamination-1_2_0.apk"));
    }

    @Test
    public void equalVersionIsNotDownloaded() throws Exception {
        server.setPublishedVersion("1.1.0");
        // An equal published version queues nothing, and run returns -1.
        assertNothingRecorded(UpdateRun.run(app, server.downloadsUrl()));
    }

    @Test
    public void loginScreenOffersTheCompletedUpdate() throws Exception {
        server.setPublishedVersion("1.2.0");
        long id = UpdateRun.run(app, server.downloadsUrl());
        // The users cache as the fetch service leaves it: keyed by PIN.
        Map<String, Object> users = new HashMap<>();
        // Stored under its PIN so the login screen finds the user from the typed PIN.
        users.put("1234", new Gson().fromJson("{\"id\":1,\"name\":\"Anna Aho\",\"pin\":\"1234\"}", User.class));
        // Persisted under the "users" key, where the login screen reads the cache.
        ResponseHelperFactory.getResponseHelper(app).persistMap(users, "users");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.input_pin_code)).setText("1234");
        login.findViewById(R.id.login_login_button).performClick();
        // Runs the posted work, so the update dialog is showing before it is checked.
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.common_version_update),
                ((TextView) dialog.findViewById(R.id.label_dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.common_update_installation_required),
                ((TextView) dialog.findViewById(R.id.label_dialog_message)).getText().toString());
        TextView update = dialog.findViewById(R.id.dialog_positive_button);
        assertEquals(app.getString(R.string.common_update), update.getText().toString());
        // The negative button is hidden, so the dialog offers no way to skip the update.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative_button).getVisibility());
        // The APK name is still recorded before the tap.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app)
                .getString(VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME, null));

        // The stand-in APK is not signed with the app's certificate: the update is dropped, not
        // installed.
        update.performClick();
        ShadowLooper.idleMainLooper();
        // After the tap, the recorded id is cleared and the download request is removed.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getLong(VersionUpdateHelper.KEY_DOWNLOAD_ID, -1));
        assertEquals(null, shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id));
    }

    private void assertNothingRecorded(long id) throws Exception {
        // -1 means the worker queued no download.
        assertEquals(-1, id);
        // The worker did run: it asked for a retry.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork(app.getPackageName()).get()
                .get(0).getRunAttemptCount() > 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(VersionUpdateHelper.KEY_DOWNLOAD_ID));
        // DownloadManager must have no requests at all.
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
