/*
 * Robolectric tests that drive the probe list screen and a start screen through ProbeManager
 * against a CspProbeStandIn probe installed under a fixed name and address. Before each test,
 * setUp clears cached singletons by reflection, so a new manager is built and nothing carries over
 * from an earlier test. Listener inner classes append readings, probe types and connection state
 * labels to shared lists, and the tests poll those lists. waitFor and idle alternate short sleeps
 * with idling the main looper, so background work and the callbacks it posts both move forward.
 * tearDown stops the provider and drains the looper before it stops the probe.
 */
package com.norvolin.contamination.core.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.contamination.R;
import com.norvolin.contamination.core.BaseApplication;
import com.norvolin.contamination.core.activities.AbstractBTConnectionActivity;
import com.norvolin.contamination.core.activities.ProbeListActivity;
import com.norvolin.contamination.core.models.Probe;
import com.norvolin.contamination.core.views.recycler.adapter.ProbeListAdapter;
import com.norvolin.standin.probe.CspProbeStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Probe list -> ProbeIfProvider -> NorvolinProbeIF -> CSPService -> the probe stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProbeConnectionTest {
    /**
     * The name and address are joined as "NAME (ADDRESS)", the form the manager reports as the
     * selected device and the form the reconnect test writes to preferences.
     */
    private static final String NAME = "CSP Probe";
    private static final String ADDRESS = "00:11:22:33:44:55";

    private CspProbeStandIn probe;
    private ProbeManager manager;
    /**
     * Each entry holds a, b, aCps, bCps and status in that order, as Readings writes them; the int
     * status is stored as a double.
     */
    private final List<double[]> readings = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    /**
     * Filled only after a test registers a States listener; setUp does not register one.
     */
    private final List<String> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clearing the cached manager means the getManager call below builds a new one bound to
        // this test's application.
        ReflectionHelpers.setStaticField(ProbeManagerFactory.class, "probeManagerInstance", null);
        // The device manager's cached instance is cleared in the same way, and its class is looked
        // up by name.
        ReflectionHelpers.setStaticField(Class.forName("talnolix.device.DeviceManagerImpl"), "instance", null);
        // A fresh LocalBroadcastManager keeps receivers registered in an earlier test from getting
        // this test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The probe must be installed before any activity is built: the list is filled from bonded
        // devices, and the bonded-device test expects NAME among them.
        probe = CspProbeStandIn.install(NAME, ADDRESS);
        manager = ProbeManagerFactory.getManager(RuntimeEnvironment.getApplication());
        // Registered in setUp so readings are captured in every test, including the reconnect at
        // start, where no test code runs before the connection.
        manager.registerDataListener(new Readings());
    }

    @After
    public void tearDown() {
        // Unbinds the service, so its worker thread ends with the test.
        manager.stopProvider();
        // Runs the callbacks posted by the unbind before the probe is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        probe.stop();
    }

    @Test
    public void tapConnectsAndReadingArrivesWithTheSameValues() {
        // The five values match, in order, the five fields checked below; 5 comes back as the
        // status.
        probe.setValues(0.42, 1.5, 3.25, 17.0, 5);
        ProbeListActivity activity = startProbeList().get();
        manager.addConnectionListener(new States());
        // Keeps only states reported from the tap on, so the indexOf checks below look at the
        // tap's sequence.
        states.clear();

        tapRow(activity, 0);
        waitFor(() -> !readings.isEmpty());

        double[] r = readings.get(0);
        // A delta of 0 requires exact equality, so each value must arrive unchanged.
        assertEquals(0.42, r[0], 0);
        assertEquals(1.5, r[1], 0);
        assertEquals(3.25, r[2], 0);
        assertEquals(17.0, r[3], 0);
        assertEquals(5, (int) r[4]);
        assertEquals("connected", states.get(states.size() - 1));
        // The connecting state must be reported before the connected state.
        assertTrue(states.indexOf("connecting") < states.indexOf("connected"));
        assertEquals(ProbeListAdapter.STATUS_CONNECTED, adapter(activity).getConnectionStatus());
        assertEquals(NAME + " (" + ADDRESS + ")", manager.getSelectedBTDevice());
        // The acks: the probe type stays 2 (not the ack's 0), and channel 3 is asked for once.
        assertEquals(List.of(2), types);
        // Gives any repeated channel request 500 ms to arrive before the command list is checked.
        idle(500);
        assertEquals(List.of("C,3"), probe.getCommands());
    }

    @Test
    public void aScreenOpenedWhileTheTappedProbeConnectsLeavesTheConnectionAlone() {
        ProbeListActivity activity = startProbeList().get();
        // The tap sets up the provider; before the service reports, another screen registers.
        click(activity, 0);
        manager.addConnectionListener(new States());
        waitFor(() -> !readings.isEmpty());

        // Adding a listener mid-connection must not make the manager report failure.
        assertFalse(states.contains("failed"));
        assertEquals(NAME + " (" + ADDRESS + ")", manager.getSelectedBTDevice());
    }

    @Test
    public void aBondedDeviceWithoutANameIsListedByItsAddress() {
        BluetoothDevice unnamed = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(unnamed).setBondState(BluetoothDevice.BOND_BONDED);
        // A copy of the adapter's current bonded set, so the installed probe stays listed once the
        // new set replaces it.
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(unnamed);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

        ProbeListActivity activity = startProbeList().get();

        List<String> names = new ArrayList<>();
        for (Probe item : adapter(activity).getItems()) {
            names.add(item.getName());
        }
        // Both the installed probe's name and the bare address must appear; their order is not
        // checked.
        assertTrue(names.containsAll(List.of(NAME, "00:11:22:33:44:66")));
    }

    @Test
    public void secondTapDisconnectsAndClosesTheLink() {
        ProbeListActivity activity = startProbeList().get();
        tapRow(activity, 0);
        waitFor(() -> !readings.isEmpty());

        // A second tap on the connected row disconnects instead of connecting again.
        tapRow(activity, 0);
        // The adapter clears its selection to -1 when the disconnect is done.
        waitFor(() -> adapter(activity).getSelectedItemPosition() == -1);

        assertEquals(ProbeListAdapter.STATUS_DISCONNECTED, adapter(activity).getConnectionStatus());
        assertEquals("None", manager.getSelectedBTDevice());
        waitFor(() -> !probe.isConnected());
        // The count is taken once the link is closed; after 600 ms of idling it must be unchanged,
        // so no readings arrive after the disconnect.
        int count = readings.size();
        idle(600);
        assertEquals(count, readings.size());
    }

    @Test
    public void previouslyUsedProbeIsReconnectedAtStart() {
        // Writes the device string and probe type 2 as the start screen reads them; commit is
        // synchronous, so the values are stored before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(BaseApplication.DEVICE_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(BTProvider.SELECTED_DEVICE, NAME + " (" + ADDRESS + ")")
                .putInt(BTProvider.SELECTED_PROBETYPE, 2).commit();

        Robolectric.buildActivity(StartScreen.class).setup();
        waitFor(() -> !readings.isEmpty());

        assertTrue(manager.isConnected(1));
        // Exactly one connection, so the reconnect does not open the link twice.
        assertEquals(1, probe.getConnections());
    }

    /** A screen that reconnects the saved probe, as the app's start screen does. */
    public static class StartScreen extends AbstractBTConnectionActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs once, on creation, after the base class's onCreate.
            connectPreviouslyUsedProbe();
        }
    }

    private ActivityController<ProbeListActivity> startProbeList() {
        // Probe type 2 is passed as the extra, the same type the reconnect test stores; setup
        // takes the activity through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProbeListActivity.class)
                .putExtra(ProbeListActivity.PARAM_KEY_PROBE_TYPE, 2);
        return Robolectric.buildActivity(ProbeListActivity.class, intent).setup();
    }

    private static ProbeListAdapter adapter(ProbeListActivity activity) {
        // Reads the adapter from the list view itself, so the checks see the same adapter the
        // screen shows.
        RecyclerView list = activity.findViewById(R.id.btDevicesRecyclerView);
        return (ProbeListAdapter) list.getAdapter();
    }

    private static void tapRow(ProbeListActivity activity, int position) {
        click(activity, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(ProbeListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.btDevicesRecyclerView);
        // RecyclerView creates view holders only during layout; without this measure and layout,
        // findViewHolderForAdapterPosition returns null, and 480 by 800 is large enough to hold
        // the rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Lets the worker thread and the stand-in run while the main looper is idled. */
    private static void waitFor(BooleanSupplier condition) {
        // A 5 second deadline; when it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Polls in rounds of about 20 ms, each sleeping and idling the main looper.
            idle(20);
        }
    }

    /**
     * Sleeps 10 ms, then idles the main looper, until ms have passed; the do-while runs at least
     * one round, so idle(20) runs about two.
     */
    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, which ends the test.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Records only measurements and probe type changes; the other callbacks are ignored.
     */
    private class Readings implements ProbeManager.DataListener {
        @Override
        public void onContaminationMeasurementReceived(double a, double b, double aCps, double bCps, int status) {
            readings.add(new double[]{a, b, aCps, bCps, status});
        }

        @Override
        public void onProbeTypeChanged(int type) {
            types.add(type);
        }

        @Override public void onBatteryLevelReceived(int i) { }
        @Override public void onETILTDButtonPressed(double d) { }
        @Override public void onProbeChannelChanged(int i) { }
        @Override public void onProbeMeasurementCompleted() { }
        @Override public void onProbeStatusChanged(int i) { }
        @Override public void onTemperatureMeasurementReceived(double d) { }
        @Override public void onUnsupportedProbe() { }
    }

    /**
     * Turns each connection callback into a label, so tests can check order with indexOf.
     */
    private class States implements ProbeManager.ConnectionListener {
        @Override public void onDeviceConnected() { states.add("connected"); }
        @Override public void onDeviceConnecting() { states.add("connecting"); }
        @Override public void onDeviceConnectionFailed() { states.add("failed"); }
        @Override public void onDeviceDisconnected() { states.add("disconnected"); }
        @Override public void onDeviceDisconnecting() { states.add("disconnecting"); }
        @Override public void onDeviceInitializing() { states.add("initializing"); }
    }
}
