/*
 * Keeps one process-wide device manager that owns the transport adapters, tracks the devices they
 * report and announces each change as an in-app broadcast. Construction runs initTransports, which
 * asks getAdapter to build an adapter for each requested transport. If any of them fail, the
 * transport list is narrowed to the ones that succeeded, so later getAdapter calls only create
 * adapters for transports that passed. Adapters call back through the TransportAdapter.Listener
 * methods. Found devices go into both the list and the address map, disconnect removes them from
 * both, and the resulting intents reach receivers registered by subscribe.
 */
package talnolix.device;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class DeviceManagerImpl extends DeviceManager implements TransportAdapter.Listener {

    /**
     * Created under the class lock in getOrCreateInstance and stays null until the first call
     * there with a non-null context.
     */
    private static DeviceManagerImpl instance;

    /**
     * Kept in step with devices by addDevice and disconnect, so a device is in this map exactly
     * when it is in the list.
     */
    private final Map<String, Device> devicesByAddress = new ConcurrentHashMap<>();

    /**
     * Copy-on-write, so anyone iterating the list handed out by getDevices sees a snapshot while
     * adapter callbacks add or remove devices.
     */
    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private Context context;
    /**
     * Starts as Bluetooth LE only (id 1 in Logger.getTransportName). initTransports may replace it
     * with the subset whose adapters could be built.
     */
    private List<Integer> transports = Arrays.asList(1);
    /**
     * Cache of built adapters keyed by transport id, filled by getAdapter and walked by stopScan.
     */
    private final Map<Integer, TransportAdapter> adapters = new HashMap<>();
    private boolean allowCloud;

    /**
     * Constructs the device manager and sets up the requested transports.
     *
     * @param applicationContext Context to be used while scanning.
     */
    private DeviceManagerImpl(Context applicationContext, boolean allowCloud) {
        this.context = applicationContext;
        this.allowCloud = allowCloud;
        // Runs last so that context and allowCloud are already set when getAdapter builds adapters
        // that take them.
        initTransports();
    }

    static DeviceManager getInstance2(Context context) {
		// Always asks for a manager without cloud access, but if an instance already exists, that
		// instance and its original setting are returned.
		return getOrCreateInstance(context, false);
	}

    /**
     * Internal method to avoid passing nulls to constructor.
     * Constructs an instance of the class first time its called.  Further calls will return the already
     * constructed instance.
     * @param context Context to be used while scanning.
     * @return the initialised device manager
     */
    private synchronized static DeviceManager getOrCreateInstance(Context context, boolean allowCloud) {
        if (instance == null) {
            if (context != null) {
                // Holds the application context rather than the caller's, so the singleton does
                // not keep a short-lived context such as an Activity alive.
                instance = new DeviceManagerImpl(context.getApplicationContext(), allowCloud);
                new StringBuilder().append("Version ").append(instance.getVersion());
            } else {
                throw new IllegalArgumentException("Context is null");
            }
        }
        return instance;
    }

    /**
     * get (or create) the TransportAdapter for the given transport IF the transport is
     * configured for now. Created adapters are cached.
     * @param transport the transport type
     * @return the TransportAdapter, or null if none can be created.
     */
    private TransportAdapter getAdapter(int transport) {
        TransportAdapter adapter = adapters.get(transport);
        // Only creation is gated on transports: a cached adapter is returned even if its id is not
        // in the list. Only ids 1 and 128 are built, so any other listed id leaves adapter null.
        if (adapter == null && transports.contains(transport)) {
            try {
                switch (transport) {
                    case 1:
                        adapter = BluetoothTransport.create(context, this, allowCloud);
                        break;
                    case 128:
                        adapter = new StaticTransport(context, "SimulationAdapter", this);
                        break;
                }
            } catch (TransportException te) {
                new StringBuilder().append("COULD NOT CREATE TRANSPORT ADAPTER FOR: ").append(Logger.getTransportName(transport))
                        .append(": ").append(te.getMessage());
            }
        }

        if (adapter != null) {
            adapters.put(transport, adapter);
        }
        return adapter;
    }

    private void broadcastScanComplete(int transportType, DeviceManager.ScanStatus err, int deviceCount, String msg) {
        // err is stored as a Serializable extra, since enums are Serializable. msg is null when
        // the scan succeeded.
        sendBroadcast(new Intent("uk.co.etiltd.talnolix.dscncmplt")
                .putExtra("uk.co.etiltd.talnolix.dtrntyp", transportType)
                .putExtra("uk.co.etiltd.talnolix.dcount", deviceCount)
                .putExtra("uk.co.etiltd.talnolix.dscnerrnum", err)
                .putExtra("uk.co.etiltd.talnolix.dmsg", msg));
    }

    private void broadcastDeviceAdded(Device device) {
        sendBroadcast(new Intent("uk.co.etiltd.talnolix.dnew")
                .putExtra("uk.co.etiltd.talnolix.daddr", device.getIdentifier()));
    }

    private boolean sendBroadcast(Intent intent) {
        // LocalBroadcastManager keeps the intent inside this process; the result is true only if
        // some registered receiver matched.
        return LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void broadcastDeviceRemoved(Device device) {
        sendBroadcast(new Intent("uk.co.etiltd.talnolix.ddel")
                .putExtra("uk.co.etiltd.talnolix.daddr", device.getIdentifier())
                .putExtra("uk.co.etiltd.talnolix.dtrntyp", device.getTransportType()));
    }

    private boolean isTransportAvailable(int transport) {
        // contains is checked first so that no adapter is built for an unlisted id; a successful
        // getAdapter also leaves the adapter cached.
        boolean ok = transports.contains(transport) && getAdapter(transport) != null;
        if (!ok) {
            new StringBuilder().append("Couldn't get transport adapter for ").append(Logger.getTransportName(transport));
        }
        return ok;
    }

    private void broadcastRemoteScan(Device device) {
        sendBroadcast(new Intent("uk.co.etiltd.talnolix.remotesc")
                .putExtra("uk.co.etiltd.talnolix.daddr", device.getIdentifier())
                .putExtra("uk.co.etiltd.talnolix.dtrntyp", device.getTransportType()));
    }

    /**
     * Example: with the default list [1], if BluetoothTransport.create throws, validated stays
     * empty, the sizes 1 and 0 differ, and transports becomes empty, so a later startScan(1)
     * returns false.
     */
    private void initTransports() {
        List<Integer> validated = new ArrayList<>();
        for (Integer i : getSupportedTransports()) {
            if (isTransportAvailable(i)) {
                new StringBuilder().append("Transport added: ").append(Logger.getTransportName(i));
                validated.add(i);
            }
        }
        // The list is swapped only when some transport failed; otherwise the original list object
        // stays in place.
        if (validated.size() != getSupportedTransports().size()) {
            String.format("%d requested transports cannot be supported", getSupportedTransports().size() - validated.size());
            this.transports = validated;
        }
    }

    private void addDevice(Device device) {
        // Duplicates are detected with contains, that is by the device's equals, so a device
        // already tracked is neither re-added nor announced again.
        if (!devices.contains(device)) {
            devices.add(device);
            // Keyed by getIdentifier() (the address), so getDeviceByAddress matches on that value.
            devicesByAddress.put(device.getIdentifier(), device);
            broadcastDeviceAdded(device);
        }
    }

    public String getVersion() {
        return "2.0.1";
    }

    @Override
    public void onScanCompleted(TransportAdapter adapter, DeviceManager.ScanStatus err, List<Device> found) {
        // Example: a failed scan with a null list broadcasts a count of 0 and "Scan failed: "
        // followed by the status description.
        String msg = err == DeviceManager.ScanStatus.SUCCESS ? null : String.format("Scan failed: %s", err.getDescription());
        broadcastScanComplete(adapter.getServiceId(), err, found == null ? 0 : found.size(), msg);
    }

    @Override
    public void onDeviceUpdated(TransportAdapter transportAdapter, Device device) {
        broadcastRemoteScan(device);
    }

    @Override
    public void onDeviceFound(TransportAdapter adapter, Device device) {
        // Together with addDevice's own check, this makes broadcastUpdate run only the first time
        // a device is seen. Devices reported here must be BaseDevice instances, or the cast throws
        // ClassCastException.
        if (device != null && !devices.contains(device)) {
            addDevice(device);
            ((BaseDevice) device).broadcastUpdate(System.currentTimeMillis());
        }
    }

    @Override
    public boolean disconnect(Device device) {
        boolean ok = false;
        // An untracked device returns false with no broadcast. A tracked one is disconnected only
        // if connected, then dropped from both collections and announced as removed.
        if (devices.contains(device)) {
            if (device.isConnected()) {
                device.disconnect();
            }
            devices.remove(device);
            devicesByAddress.remove(device.getIdentifier());
            broadcastDeviceRemoved(device);
            ok = true;
        }

        return ok;
    }

    @Override
    public void unsubscribe(Object subscription) {
        // subscription is expected to be the receiver object that subscribe returned.
        ThermalBroadcasts.unregisterReceiver(getContext(), subscription);
    }

    protected Context getContext() {
        return context;
    }

    /////
    ///// Interface for Application developer:
    /////

    @Override
    public List<Device> getDevices() {
        // Returns the live internal list rather than a copy.
        return devices;
    }

    public Device getDeviceByAddress(String addr) {
        // Null and empty addresses return null before the lookup, because ConcurrentHashMap.get
        // throws on a null key.
        return (addr == null || addr.equals("")) ? null : devicesByAddress.get(addr);
    }

    @Override
    public Device getDeviceByAddress(String addr, int batteryLevel) {
        // Returns the device only if it exists and its battery level equals batteryLevel exactly.
        // For example, a device at 80 queried with 79 gives null.
        return (addr == null || addr.length() == 0 || getDeviceByAddress(addr) == null ||
                getDeviceByAddress(addr).getBatteryLevel() != batteryLevel) ? null : getDeviceByAddress(addr);
    }

    @Override
    public Device getDeviceByName(String addr) {
        return getDeviceByAddress(addr);
    }

    @Override
    public Object subscribe(DeviceListener cb, String tag) {
        if (cb == null) {
            // The null check runs before any receiver is created, so a null listener is never
            // registered.
            throw new IllegalArgumentException("Can not register null callback");
        }
        DeviceBroadcastReceiver receiver = new DeviceBroadcastReceiver(cb, tag);

        ThermalBroadcasts.registerReceiver(getContext(), receiver);
        // The returned receiver is the handle that unsubscribe later passes on to
        // unregisterReceiver.
        return receiver;
    }

    @Override
    public boolean startScan(int transport, int period) {
        // May build the adapter on first use. Null means the transport is unlisted or could not be
        // built, and false is returned without scanning.
        TransportAdapter adapter = getAdapter(transport);
        if (adapter == null) {
            return false;
        }
        boolean started = adapter.startScan(period);
        new StringBuilder().append("Scan started with response = ").append(started);
        return started;
    }

    @Override
    public boolean stopScan() {
        int stoppedCount = 0;
        // Every cached adapter is asked to stop, not only the one scanning. Two adapters answering
        // false and true give true.
        for (TransportAdapter a : adapters.values()) {
            if (a.stopScanning()) {
                stoppedCount++;
            }
        }
        return stoppedCount > 0;
    }

    public List<Integer> getSupportedTransports() {
        // Returns the live list, which reflects any narrowing done by initTransports once
        // construction has finished.
        return transports;
    }

}
