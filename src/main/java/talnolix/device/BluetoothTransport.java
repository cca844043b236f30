/*
 * Scans for Bluetooth LE devices through the platform adapter and keeps the known devices'
 * connection states in step with the adapter and the scan results. create builds the concrete
 * scanner, and its constructor runs initialize, which gets the adapter, checks LE support and
 * registers the adapter-state receiver before any scan. startScanning clears the per-scan address
 * set and starts the platform scan, and each advertisement that passes the payload filter becomes
 * one BleDevice per address. stopScanning ends the platform scan and calls finishScan, whose
 * adjustScanResults marks found devices DISCONNECTED and missing ones UNAVAILABLE, leaving
 * CONNECTED and CONNECTING devices alone.
 */
package talnolix.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import talnolix.scan.AdvertisementData;
import talnolix.device.Device.ConnectionState;
import talnolix.device.DeviceManager.ScanStatus;

/**
 * TransportAdapter to handle scanning on a Bluetooth based service.
 * 
 */
abstract class BluetoothTransport extends TransportAdapter {
    /**
     * Concrete scanner built on the adapter's startLeScan and stopLeScan callback API.
     */
    private static class BleCompatScanner extends BluetoothTransport {

        private BluetoothAdapter.LeScanCallback scanCallback;

        /**
         * Initialise a new Bluetooth LE scanner.
         * 
         * @param context
         *            used to access the Bluetooth service.
         * @param listener
         *            where to send scan events.
         * @throws TransportException
         *             if Bluetooth LE is not available.
         */
        BleCompatScanner(Context context, final Listener listener) throws TransportException {
            super(context, "Bluetooth LE Scanner(Compat)", listener);
        }

        /**
         * Accepts an advertisement only when it carries a payload under the 0x0376 key; the scan
         * callback drops every other advertisement.
         */
        private boolean hasSupportedAdvertisement(AdvertisementData advertisement) {
            return advertisement.getPayload(0x0376) != null;
        }

        @Override
        protected void initialize() throws TransportException {
            // The base initialize runs first, so the adapter has been obtained and LE support
            // checked before the callback is created.
            super.initialize();

            scanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

                    // The callback fires for every advertisement received, so the same device can
                    // arrive many times in one scan; addDiscoveredDevice drops the repeats by
                    // address.
                    AdvertisementData advertisement = AdvertisementData.parse(scanRecord);
                    // Only add supported devices
                    if (hasSupportedAdvertisement(advertisement)) {
                        addDiscoveredDevice(device, advertisement);
                    } else {
                        String.format("Non Acme device detected in scan : %s , %s", advertisement.getName(),  device.getAddress());
                    }
                }
            };
        }

        @Override
        protected boolean startPlatformScan() {
            // Returns false without touching the adapter when Bluetooth is off, and startScanning
            // then reports FAILURE_UNSPECIFIED.
            return isBluetoothEnabled() && adapter.startLeScan(scanCallback);
        }

        @Override
        protected void stopPlatformScan() {
            if (isBluetoothEnabled()) {
                adapter.stopLeScan(scanCallback);
            }
        }
    }


    /**
     * Null until initialize succeeds, and set back to null when LE is not supported;
     * isBluetoothEnabled treats null as disabled.
     */
    protected BluetoothAdapter adapter = null;
    // track found devices
    private Set<String> pendingAddresses = new HashSet<>();

    /**
     * Set only after the platform scan has actually started and cleared in stopScanning;
     * isScanning reports this flag.
     */
    boolean scanning = false;
    /** Updates the status when the Bluetooth adapter is changed */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the adapter turns on, every known device of this transport that is not
            // UNSUPPORTED becomes DISCONNECTED; when it turns off, they become UNAVAILABLE. Each
            // such device is cast to BaseDevice, so this assumes they all are BaseDevice
            // instances.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra yields ERROR, which matches neither case and is ignored,
                // as are the intermediate turning-on and turning-off states.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON: {
                        for (Device device : getKnownDevices()) {
                            if (device.getStatus() != ConnectionState.UNSUPPORTED) {
                                String msg = device.getAddress()
                                        + ": Bluetooth Adapter has turned on - device "
                                        + "became disconnected";
                                ((BaseDevice) device).setState(ConnectionState.DISCONNECTED,
                                        System.currentTimeMillis());
                            }
                        }
                        break;
                    } case BluetoothAdapter.STATE_OFF: {
                        for (Device device : getKnownDevices()) {
                            if (device.getStatus() != ConnectionState.UNSUPPORTED) {
                                String msg = device.getAddress()
                                        + ": Bluetooth Adapter has turned off - device "
                                        + "became unavailable";
                                ((BaseDevice) device).setState(ConnectionState.UNAVAILABLE,
                                        System.currentTimeMillis());
                            }
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * Private, so only the nested scanner can extend it; initialize is dispatched to the subclass
     * override, so the LE callback exists by the time construction returns.
     */
    private BluetoothTransport(Context context, String scannerName, Listener listener)
            throws TransportException {
        // 1 is the Bluetooth LE transport id
        super(context, 1, scannerName, listener);
        initialize();
    }

    /**
     * Creates the Bluetooth LE scanner.
     * 
     * @param context
     *            used to access the Bluetooth service.
     * @param listener
     *            where to send scan events.
     * @param allowCloud
     *            not used by this implementation.
     * @throws TransportException
     *             if Bluetooth LE is not available.
     */
    static TransportAdapter create(Context context, Listener listener, boolean allowCloud)
            throws TransportException {
        // allowCloud is ignored and the result is always a BleCompatScanner; a TransportException
        // from initialize reaches the caller and no scanner is returned.
        return new BleCompatScanner(context, listener);
    }

    /**
     * Registers for adapter state changes and obtains the Bluetooth LE adapter.
     */
    protected void initialize() throws TransportException {
        BluetoothManager mgr = (BluetoothManager) getContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (mgr == null) {
            throw new TransportException("Cannot connect to system Bluetooth");
        }
        this.adapter = mgr.getAdapter();
        if (this.adapter == null) {
            throw new TransportException("Cannot communicate with system Bluetooth Adapter");
        }

        // LE support is checked only after an adapter is found, so a device with classic Bluetooth
        // but no LE fails here.
        if (!getContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            this.adapter = null;
            throw new TransportException("Bluetooth Low Energy not supported by this device");
        }
        // The receiver is registered only after every check has passed, so a failed initialize
        // leaves nothing registered.
        getContext().registerReceiver(stateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void adjustScanResults(ScanStatus errorCode, List<Device> devices) {
        // FAILURE_SERVICE_NOT_CONNECTED swaps in an empty list, and FAILURE_SCAN_IN_PROGRESS sets
        // the list to null. Both make every device count as out of range, so every idle device is
        // marked UNAVAILABLE.
        switch(errorCode) {
            case FAILURE_SERVICE_NOT_CONNECTED:
                // Pass in an empty list to mark all as unavailable
                devices = new ArrayList<Device>();
                break;
            case FAILURE_SCAN_IN_PROGRESS:
                devices = null;
                 break;
            default:
                break;
        }
        // Update the state of every device that is neither connected nor connecting
        List<Device> connectedDevices = getKnownDevices();
        String msg = "Num of devices for this transport:" + connectedDevices.size();

        for (Device device : getKnownDevices()) {
            // contains relies on Device equals, so a newly built device from the scan must compare
            // equal to the known device for it to count as found.
            boolean inRange = devices != null && devices.contains(device);
            msg = "Device: " + device.getAddress() + ", current state: "
                    + device.getStatus().name() + ": "
                    + (inRange ? "was found in scan" : "WAS NOT found in scan");

            // CONNECTED and CONNECTING devices keep their state whatever the scan found. Every
            // other BaseDevice becomes DISCONNECTED if found and UNAVAILABLE if not, and devices
            // that are not BaseDevice instances are left unchanged.
            switch (device.getStatus()) {
                case CONNECTED:
                case CONNECTING:
                    break;
                default:
                    if (device instanceof BaseDevice) {
                        ((BaseDevice) device).setState(
                                inRange ? ConnectionState.DISCONNECTED : ConnectionState.UNAVAILABLE,
                                System.currentTimeMillis());
                    }
                    break;
            }
        }
    }

    @Override
    final void startScanning() {
        // With Bluetooth off, only a toast is shown: no completion event is sent and scanning
        // stays false, so the timed stop posted by startScan later finds nothing to stop.
        if (!isBluetoothEnabled()) {
            Toast.makeText(getContext(), "Bluetooth not enabled", Toast.LENGTH_SHORT).show();
        } else if (!isScanning()) {
            pendingAddresses.clear();
             // A failed start is reported through notifyScanComplete, which skips
             // adjustScanResults. The device list it passes is empty, because startScan cleared
             // it.
             if (!startPlatformScan()) {
                notifyScanComplete(ScanStatus.FAILURE_UNSPECIFIED);
            } else {
                scanning = true;
            }
        }
    }

    @Override
    final boolean stopScanning() {
        boolean stopped = false;
        // Only an active scan is finished, so a timer-driven call after a manual stop does not
        // send a second completion.
        if (isScanning()) {
            stopPlatformScan();
            scanning = false;
            finishScan(ScanStatus.SUCCESS);
            stopped = true;
        }
        return stopped;
    }

    @Override
    protected boolean isScanning() {
        return scanning;
    }

    @Override
    boolean isServiceConnected() {
        // Unlike isBluetoothEnabled, this does not check for null; a successfully constructed
        // instance always has a non-null adapter.
        return adapter.isEnabled();
    }

    protected void addDiscoveredDevice(BluetoothDevice device, AdvertisementData advertisement) {

        // Deduplicates by address within one scan, and the first advertisement seen for an address
        // is the one kept in the BleDevice.
        if (!pendingAddresses.contains(device.getAddress())) {
            pendingAddresses.add(device.getAddress());
            addDevice(new BleDevice(getContext(), device, advertisement));
        }


    }


    boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * startPlatformScan returns whether the platform scan began; stopPlatformScan is called only
     * while scanning is true.
     */
    abstract boolean startPlatformScan();

    abstract void stopPlatformScan();
}
