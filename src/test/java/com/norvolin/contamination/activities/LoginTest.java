package com.norvolin.contamination.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvolin.contamination.AppTestSupport;
import com.norvolin.contamination.R;
import com.norvolin.contamination.application.handlers.ContaminationApplicationHandler;
import com.norvolin.contamination.core.utils.database.RequestQueueDAO;
import com.norvolin.standin.ContaminationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ContaminationServer server;
    /**
     * One activity per test, built in setUp, so repeated enterPin calls in a test act on the same
     * screen.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Not the first launch: the settings screen is not opened.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("initialLaunch", false).apply();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void enterPin(String pin) throws Exception {
        ((TextView) login.findViewById(R.id.input_pin_code)).setText(pin);
        login.findViewById(R.id.login_login_button).performClick();
        // Robolectric does not run started services on its own, so they are run here and the main
        // looper is drained afterwards. Without this the fetch and its callbacks would not have
        // run when the test checks the user, queue, toast or next activity.
        AppTestSupport.runStartedServices();
        ShadowLooper.idleMainLooper();
    }

    private String lastToast() {
        // Reads the text of the app's own toast layout through its toast_text view. If no toast
        // has been shown, getLatestToast returns null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void aKnownPinFetchesTheUsersLogsInAndOpensTheTargetList() throws Exception {
        enterPin("1234");

        // With the default seed, PIN 1234 resolves to the user with id 1, and a DEVICE_RQ entry is
        // stored in the request queue by the time login finishes.
        assertEquals(1, ContaminationApplicationHandler.getInstance().getCurrentUser().getId());
        assertNotNull(new RequestQueueDAO(login).findById("DEVICE_RQ"));
        // getNextStartedActivity consumes the recorded start, so the target list must be the first
        // activity started after login.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TargetListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void usersTheServerSendsAsNullOrMalformedFailTheFetchWithAMessage() throws Exception {
        String seed = Files.readString(ContaminationServer.DEFAULT_SEED);
        // The two bad cases: the literal null in place of the array, and a one-user list whose id
        // is the string "one" rather than a number.
        for (String users : new String[]{"null", "[{ \"id\": \"one\", \"name\": \"Anna Aho\", \"pin\": \"1234\" }]"}) {
            server.stop();
            Path file = Files.createTempFile("seed", ".json");
            // The pattern matches the first "users" array in the seed, from its opening bracket up
            // to the first closing bracket, and puts the bad value in its place. quoteReplacement
            // keeps any $ or backslash in the replacement literal.
            Files.writeString(file, seed.replaceFirst("\"users\": \\[[^\\]]*\\]", Matcher.quoteReplacement("\"users\": " + users)));
            // The field is reassigned, so tearDown stops the server started for the last case.
            server = AppTestSupport.startServer(file);

            enterPin("1234");

            assertEquals(login.getString(R.string.fetch_service_synchronizing_failed), lastToast());
            // A failed fetch leaves the user on the login screen: no activity is started.
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void anEmptyOrUnknownPinIsRefusedWithAMessage() throws Exception {
        enterPin("");
        // The latest toast is read after each attempt, so each message is checked before the next
        // attempt replaces it.
        assertEquals(login.getString(R.string.login_pin_empty), lastToast());

        enterPin("9999");
        assertEquals(login.getString(R.string.login_pin_wrong), lastToast());
        // One check covers both refusals, since neither attempt may have started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
