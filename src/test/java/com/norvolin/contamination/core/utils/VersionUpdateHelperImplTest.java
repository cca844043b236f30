/*
 * Tests VersionUpdateHelperImpl on its own: version string comparison, reading the published
 * version from a downloads page, and the status of a download recorded in default shared
 * preferences. The page is served by a MockWebServer, and downloads are queued through
 * Robolectric's DownloadManager.
 */
package com.norvolin.contamination.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateHelperImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final VersionUpdateHelper helper = new VersionUpdateHelperImpl(app);

    @Test
    public void versionPartsCompareAsNumbers() {
        // Parts compare as numbers, so 9 is less than 10 and 1.10.0 is newer; compared as text,
        // "1.9" would sort after "1.10".
        assertTrue(helper.isUpdateNewer("1.9.3", "1.10.0"));
        assertFalse(helper.isUpdateNewer("1.10.0", "1.9.3"));
        assertFalse(helper.isUpdateNewer("1.1.0", "1.1.0"));
        // A two-part pair is not reported newer, even though 1.2 follows 1.1.
        assertFalse(helper.isUpdateNewer("1.1", "1.2"));
    }

    @Test
    public void publishedVersionIsReadFromTheAppsOwnNameOnALineWithOtherPackages() throws Exception {
        MockWebServer page = new MockWebServer();
        // Another package's link comes first on the same line, so the version must be taken from
        // the link that carries the app's name; contamination-1_2_0.apk gives 1.2.0, with
        // underscores read as dots.
        page.enqueue(new MockResponse().setBody("<a href=\"manual.apk\">manual.apk</a> "
                + "<a href=\"contamination-1_2_0.apk\">contamination-1_2_0.apk</a>\n"));
        page.start();
        try {
            assertEquals("1.2.0", helper.fetchPublishedVersionInfo(page.url("/").toString(), "contamination"));
        } finally {
            // Shut down in finally, so a failed assertion does not leave the server running.
            page.shutdown();
        }
    }

    @Test
    public void recordedDownloadNotNewerThanTheInstalledVersionIsDiscarded() {
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // A real enqueue gives an id that the shadow DownloadManager knows, so its removal can be
        // checked.
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/contamination-1_1_0.apk")));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(VersionUpdateHelper.KEY_DOWNLOAD_ID, id)
                .putString(VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME, "contamination-1_1_0.apk")
                .commit();

        // The recorded APK is version 1.1.0, the same as the installed version, so it is not
        // newer.
        DownloadStatus status = helper.getDownloadStatus("1.1.0");

        assertEquals(DownloadStatus.Companion.Status.DISCARDED, status.getUpdateStatus());
        // Discarding also deletes the recorded id and removes the request from DownloadManager.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(VersionUpdateHelper.KEY_DOWNLOAD_ID));
        assertNull(shadowOf(downloads).getRequest(id));
    }

    @Test
    public void nothingRecordedIsNotStarted() {
        // With no download recorded in preferences, the status is NOT_STARTED.
        assertEquals(DownloadStatus.Companion.Status.NOT_STARTED, helper.getDownloadStatus("1.1.0").getUpdateStatus());
    }
}
