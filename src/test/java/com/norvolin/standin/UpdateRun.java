// Test-scope helper for runs and tests: points the app's update worker at the server stand-in and
// completes the download it enqueues, as the phone's download service would (Robolectric's shadow).
package com.norvolin.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.norvolin.contamination.core.utils.VersionUpdateHelper;
import com.norvolin.contamination.core.workers.VersionUpdateWorker;

import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class UpdateRun {
    private UpdateRun() {
    }

    /**
     * Replaces the app's periodic update request by one for {@code downloadsUrl} (the stand-in's
     * downloadsUrl()), waits until WorkManager has run the worker once, and completes the download
     * it recorded. Returns the recorded download id, or -1 when the worker recorded none.
     */
    public static long run(Application app, String downloadsUrl) throws Exception {
        VersionUpdateWorker.Companion.initUpdateRequests(app, downloadsUrl);
        // Host state the worker's run depends on: the permission it checks (a user's grant on an
        // older phone) and a connected, validated network for its NetworkType.CONNECTED constraint.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Network network = connectivity.getActiveNetwork();
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network, capabilities);
        }

        long id = -1;
        // Real time, up to 20 s (the sandbox's System clock is Robolectric's).
        for (int i = 0; id == -1 && i < 200; i++) {
            ShadowLooper.idleMainLooper();
            id = PreferenceManager.getDefaultSharedPreferences(app).getLong(VersionUpdateHelper.KEY_DOWNLOAD_ID, -1);
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(app.getPackageName()).get();
            // A finished run that found no newer version asked for a retry: enqueued again, one attempt.
            if (id == -1 && !infos.isEmpty() && infos.get(0).getState() == WorkInfo.State.ENQUEUED
                    && infos.get(0).getRunAttemptCount() > 0) {
                return -1;
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        DownloadManager downloadManager = app.getSystemService(DownloadManager.class);
        DownloadManager.Request request = id == -1 ? null : shadowOf(downloadManager).getRequest(id);
        if (request != null) {
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            File file = new File(shadow.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
            shadow.setTotalSize(file.length());
            shadow.setBytesSoFar(file.length());
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The download service hands the finished file out under its content URI.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                    downloadManager.getUriForDownloadedFile(id), () -> open(file));
        }
        return id;
    }

    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
