package com.norvolin.contamination;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.contamination.network.ContaminationHttpClient;
import com.norvolin.standin.ContaminationServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Path;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the server stand-in with the app pointed at it, and the started IntentServices run
 * as the system would run them.
 */
public final class AppTestSupport {
    private AppTestSupport() {}

    public static ContaminationServer startServer() throws Exception {
        // This uses the server's default seed data.
        return startServer(ContaminationServer.DEFAULT_SEED);
    }

    public static ContaminationServer startServer(Path seed) throws Exception {
        ContaminationServer server = new ContaminationServer(seed);
        String url = server.start();
        NetworkSettingsHelper settings = NetworkSettingsHelperFactory.getNetworkSettingsHelper();
        settings.setUsername(server.username());
        settings.setPassword(server.password());
        settings.setBaseUrl(url);
        // The client is renewed only after all three settings are set, so the new instance is
        // built with them.
        ContaminationHttpClient.renewInstance();
        return server;
    }

    /** Runs each started IntentService's work, then delivers what it sent to the main thread. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Services started while handling another are picked up by the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            // Other started services are taken off the list without being run.
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent();
            }
            // Idling after each service delivers what it posted to the main thread before the next
            // one runs.
            ShadowLooper.idleMainLooper();
        }
    }
}
