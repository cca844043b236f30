/*
 * Runs one timed scan on one transport and reports the results to a Listener. startScan clears the
 * previous results and fails at once if the service is disconnected or a scan is already running.
 * Otherwise it posts a stop task for the given number of seconds and calls the subclass's
 * startScanning. Subclasses report each device through addDevice and end a scan with finishScan,
 * which applies adjustScanResults first, or with notifyScanComplete, which does not.
 */
package talnolix.device;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import talnolix.device.DeviceManager.ScanStatus;

/**
 * Scanning provider for a specific transport.
 * 
 */
abstract class TransportAdapter {

    static interface Listener {
        void onScanCompleted(TransportAdapter scanner, ScanStatus errorCode,
                List<Device> scannedDevices);

        void onDeviceUpdated(TransportAdapter scanner, Device device);

        void onDeviceFound(TransportAdapter scanner, Device device);
    };

    private final Context context;
    private final Listener listener;
    private final int serviceId;
    private final String serviceName;
    private Handler handler;
    private List<Device> scannedDevices;

    TransportAdapter(Context context, int serviceId, String serviceName,
            Listener listener) {

        this.context = context;
        this.serviceName = serviceName;
        this.listener = listener;
        this.serviceId = serviceId;
        scannedDevices = new ArrayList<>();
    }

    /**
     * Returns true only when a scan actually starts; both failure cases report completion
     * synchronously with a null list. For example, startScan(10) posts stopScanTask to run 10000
     * ms later.
     */
    boolean startScan(int secs) {
        Connection.log.info("TransportAdapter",
            "startScanForDevices: " + describeService());
        scannedDevices.clear();
        if (!isServiceConnected()) {
            Connection.log.warn("TransportAdapter",
                String.format("Scan error, service (%s) not connected.", describeService()));
            ScanStatus errorCode = ScanStatus.FAILURE_SERVICE_NOT_CONNECTED;
            // Only the not-connected failure runs adjustScanResults, and it passes null results.
            adjustScanResults(errorCode, null);
            getListener().onScanCompleted(this, errorCode, null);
        } else if (isScanning()) {
            Connection.log.warn("TransportAdapter",
                String.format("Scan error, Already scanning for service: %s", describeService()));
            getListener().onScanCompleted(this, ScanStatus.FAILURE_SCAN_IN_PROGRESS, null);
        } else {
            Connection.log.info("TransportAdapter",
                "Scan started for " + describeService());

            // A no-argument Handler binds to the calling thread's Looper, so startScan must be
            // called on a thread that has one; the stop task then runs on that thread.
            handler = new Handler();
            handler.postDelayed(stopScanTask, secs * 1000);

            startScanning();

            return true;
        }
        return false;
    }

    /**
     * Override to perform any last-minute adjustments to the discovered device list. Default is to
     * do nothing.
     * 
     * @param results
     *            Device scan results.
     */
    protected void adjustScanResults(ScanStatus errorCode, List<Device> results) {
        Connection.log.info("TransportAdapter", "No post-scan adjustments");
    }

    private final Runnable stopScanTask = new Runnable() {
        public void run() {
            stopScan();
        }
    };

    private void stopScan() {
        if (handler != null) {
            // handler is cleared here so that the next startScan creates a fresh one.
            handler.removeCallbacks(stopScanTask);
            handler = null;
        }
        stopScanning();
    }

    void addDevice(Device device) {
        // Every call appends, so a device added twice is listed twice; BluetoothTransport drops
        // repeats by address before calling this.
        scannedDevices.add(device);
        getListener().onDeviceFound(this, device);
    }

    final void notifyScanComplete(ScanStatus errorCode) {
        // Passes the live list rather than a copy, so the next startScan clears what the listener
        // was given.
        getListener().onScanCompleted(this, errorCode, scannedDevices);
    }

    void finishScan(ScanStatus errorCode) {
        String msg = "ScanCompleted: " + getServiceName() + ": " + errorCode.getDescription();

        // Adjustments run before the listener is told, so device states are already updated when
        // onScanCompleted arrives.
        adjustScanResults(errorCode, scannedDevices);
        listener.onScanCompleted(this, errorCode, scannedDevices);
    }

    protected final Context getContext() {
        return context;
    }

    protected final Listener getListener() {
        return listener;
    }

    protected final String getServiceName() {
        return serviceName;
    }

    int getServiceId() {
        return serviceId;
    }

    private String describeService() {
        return Logger.getTransportName(getServiceId());
    }

    /**
     * Return a list of devices for this transport adapter
     */
    List<Device> getKnownDevices() {
        // Builds a new list on each call, keeping those DeviceManager devices whose transport type
        // equals this adapter's service id.
        int serviceId = getServiceId();
        List<Device> devices = new ArrayList<>();
        for (Device d : DeviceManager.getInstance(getContext()).getDevices()) {
            if (d.getTransportType() == serviceId) {
                devices.add(d);
            }
        }
        return devices;
    }

    abstract void startScanning();
    abstract boolean stopScanning();
    protected abstract boolean isScanning();
    abstract boolean isServiceConnected();
}
