package com.norvolin.contamination.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.contamination.R;
import com.norvolin.contamination.application.handlers.ContaminationApplicationHandler;
import com.norvolin.contamination.core.devices.ProbeManager;
import com.norvolin.contamination.core.devices.ProbeManagerFactory;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.contamination.core.helpers.response.ResponseHelperFactory;
import com.norvolin.contamination.core.models.User;
import com.norvolin.contamination.core.utils.database.SettingsDAO;
import com.norvolin.contamination.network.ContaminationHttpClient;
import com.norvolin.contamination.services.ContaminationFetchService;
import com.norvolin.standin.ContaminationServer;
import com.norvolin.standin.probe.CspProbeStandIn;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the measurement tests: fresh singletons, the app pointed at the server stand-in
 * through its own settings, a sync, a logged-in user, the probe stand-in connected, and the pages.
 */
public final class MeasurementTestSupport {
    /**
     * The probe is installed under this name and address, and connectProbe selects the device as
     * "CSP Probe (00:11:22:33:44:66)", so both values feed both places.
     */
    public static final String PROBE_NAME = "CSP Probe";
    public static final String PROBE_ADDRESS = "00:11:22:33:44:66";

    private MeasurementTestSupport() {
    }

    /**
     * The test application clears the program's own singletons; the probe link also goes through
     * these library ones (as the probe connection test resets them).
     */
    public static void resetSingletons() throws Exception {
        // Looked up by name, so a renamed class or field fails here at run time, not at compile
        // time.
        ReflectionHelpers.setStaticField(Class.forName("talnolix.device.DeviceManagerImpl"), "instance", null);
        // The test application clears this one too; clearing it again drops any receivers
        // registered earlier in the same test.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Fresh singletons, the app pointed at a started server stand-in, a sync, and this user logged in. */
    public static ContaminationServer startLoggedIn(Context context, String pin) throws Exception {
        // Reset first: the settings, the sync and the login below all go through singletons.
        resetSingletons();
        ContaminationServer server = new ContaminationServer();
        // start() gives the base URL the app is pointed at.
        pointAppAt(context, server, server.start());
        sync(context);
        // The login reads users from the cache the sync just filled, so it must come after the
        // sync.
        logIn(context, pin);
        return server;
    }

    /** As the settings screen does: the stored settings row, the live settings, a new client. */
    public static void pointAppAt(Context context, ContaminationServer server, String baseUrl) throws Exception {
        JSONObject json = new JSONObject();
        json.put("username", server.username());
        json.put("password", server.password());
        json.put("baseurl", baseUrl);
        // Both the stored row and the live settings are set, so the same values hold after a
        // restart and right now.
        new SettingsDAO(context).saveOrUpdate(json);
        NetworkSettingsHelper settings = NetworkSettingsHelperFactory.getNetworkSettingsHelper();
        settings.setUsername(server.username());
        settings.setPassword(server.password());
        settings.setBaseUrl(baseUrl);
        // Renewed last, once the live settings hold the new URL and credentials.
        ContaminationHttpClient.renewInstance();
    }

    /** The target list's sync: all five fetches through the fetch service. */
    public static void sync(Context context) {
        Intent intent = new Intent(context, ContaminationFetchService.class)
                .putExtra(ContaminationFetchService.FETCH_MOBILE_USERS, true)
                .putExtra(ContaminationFetchService.FETCH_TARGET_TYPES, true)
                .putExtra(ContaminationFetchService.FETCH_SIMPLE_TARGETS, true)
                .putExtra(ContaminationFetchService.FETCH_MULTI_TARGETS, true)
                .putExtra(ContaminationFetchService.FETCH_DEFAULT_COMMENTS, true);
        // handleIntent runs the fetches on this thread, so the cache is filled when sync returns.
        Robolectric.buildIntentService(ContaminationFetchService.class, intent).create().handleIntent();
    }

    /** The user whose PIN the login accepted becomes the current user. */
    public static User logIn(Context context, String pin) {
        // A PIN no synced user has gives null, and the current user is then null.
        User user = ResponseHelperFactory.getResponseHelper(context).getMap("users", User.class).get(pin);
        ContaminationApplicationHandler.getInstance().setCurrentUser(user);
        return user;
    }

    /** Installs the probe stand-in and connects it as the probe list does. */
    public static CspProbeStandIn connectProbe(Context context) {
        CspProbeStandIn probe = CspProbeStandIn.install(PROBE_NAME, PROBE_ADDRESS);
        String device = PROBE_NAME + " (" + PROBE_ADDRESS + ")";
        ProbeManager manager = ProbeManagerFactory.getManager(context);
        // Type and device are saved before the provider is set and started, in the probe list's
        // order; the type passed to startProvider matches the saved one.
        manager.saveProbetype(2);
        manager.saveSelectedBTDevice(device);
        manager.setProvider(1, context);
        manager.startProvider(2, device);
        // The connection is made on the probe's own threads, so it is polled rather than assumed.
        waitFor(probe::isConnected);
        return probe;
    }

    /** A tap on the target list's row with this name; what the list started for a result. */
    public static ShadowActivity.IntentForResult tapTarget(Activity list, String name) {
        RecyclerView rv = list.findViewById(R.id.rvTargets);
        // The list has no children until it is laid out; only rows that fit in 480 by 2000 pixels
        // can be found.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.target_title);
            if (title != null && name.contentEquals(title.getText())) {
                rv.getChildAt(i).findViewById(R.id.view_target_list_item).performClick();
                // The window lays the list out again at its own size.
                rv.requestLayout();
                // Null if the click started nothing for a result.
                return shadowOf(list).getNextStartedActivityForResult();
            }
        }
        // Only rows laid out above are searched, so a target below the laid-out height ends here
        // too.
        throw new AssertionError("no row " + name);
    }

    /** The fragment the pager shows at a position. */
    public static Fragment page(MeasurementActivity activity, int position) {
        // The tag the pager's adapter gives its fragments, e.g. "android:switcher:<pager id>:1";
        // null for a page not yet created.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    public static View view(MeasurementActivity activity, int position, int id) {
        // Fails if the page is not created or has no view yet.
        return page(activity, position).requireView().findViewById(id);
    }

    public static String text(MeasurementActivity activity, int position, int id) {
        return ((TextView) view(activity, position, id)).getText().toString();
    }

    public static void click(MeasurementActivity activity, int position, int id) {
        // performClick works on hidden views as well, so visibility is asserted first.
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id),
                view(activity, position, id).getVisibility() == View.VISIBLE);
        view(activity, position, id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the probe's threads run in real time while the main looper is idled. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time, since the probe threads do not follow the test clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Runs what the probe threads posted to the main looper since the last round.
            idle();
        }
    }
}
