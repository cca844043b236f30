package talnolix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.contamination.R;
import com.norvolin.contamination.core.activities.ProbeListActivity;
import com.norvolin.contamination.core.devices.ProbeManagerFactory;
import com.norvolin.contamination.core.models.Probe;
import com.norvolin.contamination.core.views.recycler.adapter.ProbeListAdapter;
import com.norvolin.standin.probe.CspProbeStandIn;
import com.norvolin.standin.probe.ThermometerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The probe list's scan menu -> DeviceManager.startScan(1, 10) -> the advertising thermometer. */
@RunWith(RobolectricTestRunner.class)
public class ThermometerScanTest {
    private CspProbeStandIn probe;
    private ThermometerStandIn thermometer;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(ProbeManagerFactory.class, "probeManagerInstance", null);
        ReflectionHelpers.setStaticField(DeviceManagerImpl.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        probe = CspProbeStandIn.install("CSP Probe", "00:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        probe.stop();
        thermometer.stop();
    }

    @Test
    public void scanListsTheThermometerBesideTheProbeAndEnds() {
        thermometer = ThermometerStandIn.install("Thermo 1", "C0:FF:EE:00:00:01");
        ProbeListActivity activity = startProbeList();

        scan(activity);
        List<Probe> rows = rows(activity);

        assertEquals(2, rows.size());
        Probe thermo = find(rows, "C0:FF:EE:00:00:01");
        assertEquals("Thermo 1", thermo.getName());
        assertEquals(2, thermo.getType());
        assertEquals("CSP Probe", find(rows, "00:11:22:33:44:55").getName());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void advertisementWithoutTheAcceptedPayloadIsNotListed() {
        thermometer = ThermometerStandIn.install("Other", "C0:FF:EE:00:00:02", 0x004C);
        ProbeListActivity activity = startProbeList();

        scan(activity);

        List<Probe> rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("00:11:22:33:44:55", rows.get(0).getIdentifier());
        assertFalse(DeviceManager.getInstance(activity).getDevices().iterator().hasNext());
    }

    @Test
    public void bluetoothTurnedOffMakesTheListedThermometerUnavailable() {
        thermometer = ThermometerStandIn.install("Thermo 1", "C0:FF:EE:00:00:01");
        ProbeListActivity activity = startProbeList();
        scan(activity);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        Device thermo = DeviceManager.getInstance(activity).getDevices().get(0);
        assertEquals(Device.ConnectionState.UNAVAILABLE, thermo.getStatus());
    }

    @Test
    public void rescanReportsTheDroppedThermometerWithItsTransport() {
        thermometer = ThermometerStandIn.install("Thermo 1", "C0:FF:EE:00:00:01");
        ProbeListActivity activity = startProbeList();
        scan(activity);
        List<Integer> deleted = new ArrayList<>();
        DeviceManager.getInstance(activity).subscribe(new DeviceManager.DeviceListenerAdapter() {
            @Override
            public void onDeviceDeleted(String address, int number) {
                deleted.add(number);
            }
        }, "test");

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_scan_devices));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(1), deleted);
    }

    @Test
    public void phoneWithoutBluetoothLeKeepsNoAdapterStateReceiverAndNoScanLoader() {
        thermometer = ThermometerStandIn.install("Thermo 1", "C0:FF:EE:00:00:01");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ProbeListActivity activity = startProbeList();

        // No scan can start, so no loader waits for its end.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_scan_devices));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED))) {
            assertNotEquals(BluetoothTransport.class, r.getClass().getEnclosingClass());
        }
    }

    private static ProbeListActivity startProbeList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProbeListActivity.class)
                .putExtra(ProbeListActivity.PARAM_KEY_PROBE_TYPE, 2);
        return Robolectric.buildActivity(ProbeListActivity.class, intent).setup().get();
    }

    /** Taps scan, lets the thermometer advertise for a while, then lets the 10 s scan end. */
    private static void scan(ProbeListActivity activity) {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_scan_devices));
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static List<Probe> rows(ProbeListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.btDevicesRecyclerView);
        return new ArrayList<>(((ProbeListAdapter) list.getAdapter()).getItems());
    }

    private static Probe find(List<Probe> rows, String address) {
        for (Probe p : rows) {
            if (p.getIdentifier().equals(address)) {
                return p;
            }
        }
        throw new AssertionError("not listed: " + address);
    }
}
