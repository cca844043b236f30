/*
 * Checks that AbstractActivity ends a session after a little under ten hours of idle time, with
 * Robolectric's main looper clock standing for real time. Each test opens the probe list with
 * Bluetooth on and the login screen as the initial activity. It then runs the CountdownService the
 * screen asked for. Idling the main looper moves the clock that the instrumented AbstractActivity
 * reads. A session can run out while the screen is shown, or be checked when the screen is resumed
 * after a stop. An ended session finishes the screen and starts the login screen with CLEAR_TOP.
 */
package com.norvolin.contamination.core.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.norvolin.contamination.activities.LoginActivity;
import com.norvolin.contamination.core.services.CountdownService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** AbstractActivity instrumented, so its System.currentTimeMillis() follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norvolin.contamination.core.activities")
public class SessionTimeoutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ProbeListActivity> screen;

    @Before
    public void openScreen() {
        // The timeout sends the user back to this activity. The test application clears it before
        // each test, so it is set here.
        AbstractActivity.setInitialActivity(LoginActivity.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        screen = Robolectric.buildActivity(ProbeListActivity.class,
                new Intent(app, ProbeListActivity.class).putExtra(ProbeListActivity.PARAM_KEY_PROBE_TYPE, 2)).setup();
        // Run after setup, because the screen's own start request is what records the service.
        runCountdownService();
    }

    @Test
    public void idleUserIsSentBackToTheLoginScreen() {
        // 9 h 59 min, just inside the window: the screen must still be open and nothing started.
        idle(Duration.ofHours(10).minusMinutes(1));
        assertFalse(screen.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Two more minutes make 10 h 1 min in all, past the window, so the user must have been
        // sent back.
        idle(Duration.ofMinutes(2));
        assertSentBackToLogin();
    }

    @Test
    public void returningWithinTheIdleWindowKeepsTheSession() {
        // 6 h on screen plus 1 min stopped is 6 h 1 min idle at resume, inside the window.
        idle(Duration.ofHours(6));
        screen.pause().stop();
        idle(Duration.ofMinutes(1));
        screen.restart().start().resume();
        assertFalse(screen.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void returningAfterTheIdleWindowEndsTheSession() {
        idle(Duration.ofHours(1));
        screen.pause().stop();
        // 1 h plus 9 h 1 min is 10 h 1 min since last use, so the resume ends the session.
        idle(Duration.ofHours(9).plusMinutes(1));
        screen.restart().start().resume();
        assertSentBackToLogin();
    }

    /** The system runs the service the activity started (Robolectric only records the start). */
    private void runCountdownService() {
        Intent started;
        // Drains every recorded service start and runs only CountdownService ones, so no start is
        // left queued.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (CountdownService.class.getName().equals(started.getComponent().getClassName())) {
                // startCommand(0, 1) means no flags and start id 1, as for a first start.
                Robolectric.buildService(CountdownService.class, started).create().startCommand(0, 1);
            }
        }
    }

    private static void idle(Duration duration) {
        // idleMainLooper moves the clock forward by the duration and runs every task due within
        // it.
        ShadowLooper.idleMainLooper(duration.toMillis(), TimeUnit.MILLISECONDS);
    }

    private void assertSentBackToLogin() {
        assertTrue(screen.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Checked with a mask, because other flags may be set with CLEAR_TOP.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
