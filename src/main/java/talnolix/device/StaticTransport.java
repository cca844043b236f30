package talnolix.device;

import android.content.Context;

import talnolix.device.DeviceManager.ScanStatus;

/**
 * A virtual {@link TransportAdapter} that reports the ready devices from
 * {@link ListedDevice#getDevices()}.
 *
 */
class StaticTransport extends TransportAdapter {

    private boolean started;

    StaticTransport(Context context, String scannerName, Listener listener) {
        // 128 is the virtual transport id
        super(context, 128, scannerName, listener);
        started = false;
    }

    @Override
    void startScanning() {
        started = true;
        for (ManagedDevice device : ListedDevice.getDevices()) {
            String msg = String.format("Device <%s> is %savailable", device.getSerialNumber(),
                    device.isReady() ? "" : "not ");
            // Devices that are not ready are skipped, and readiness is checked again on every
            // scan.
            if (device.isReady()) {
                addDevice(device);
            }
        }
    }

    @Override
    boolean stopScanning() {
        boolean didStop = false;
        // notifyScanComplete skips adjustScanResults, so device states stay as they are.
        if (started) {
            started = false;
            // complete immediately, as this transport has no asynchronous nature
            notifyScanComplete(ScanStatus.SUCCESS);
            didStop = true;
        }
        return didStop;
    }

    @Override
    protected boolean isScanning() {
        return started;
    }

    @Override
    boolean isServiceConnected() {
        // Always true, so startScan never rejects this transport as not connected.
        return true;
    }
}
