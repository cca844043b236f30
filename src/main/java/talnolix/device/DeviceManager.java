package talnolix.device;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * <h2 class="h3">DeviceManager</h2>
 * <p>This class handles communication between {@link Device}s and the rest of the framework.</p>
 */
public abstract class DeviceManager {

    /**
     * Global flag read by the whole framework; it is not volatile, so writes from another thread
     * may not be seen at once.
     */
    static public boolean debugLogging = false;


    /**
     * Callbacks for general Device connection and control events.
     */
    public interface DeviceListener {

        void onNewDevice(Device device, long timestamp);

        void onDeviceUpdated(Device device, long timestamp);

        void onDeviceReady(Device device, long timestamp);

        /**
         * Gets an address and transport type instead of a Device.
         */
        void onDeviceDeleted(String address, int transportType);


        void onRefreshComplete(Device device, boolean success, long timestamp);

        void onUnexpectedDeviceDisconnection(Device device, long timestamp);


        /**
         * Carries the platform's message and a categorised reason beside the plain disconnection
         * callback.
         */
        void onUnexpectedDeviceDisconnection(Device device, String sysMessage, DisconnectReason reason, long timestamp);



        @Deprecated
        void onScanComplete(int status, int numberFound);

        /**
         * Each reason has a readable description; unlike ScanStatus, this enum has no getter for
         * it.
         */
        public enum DisconnectReason {

            UNKNOWN("Unknown Reason"),
            USER("User Disconnection"),
            NO_INTERNET("No Internet"),
            NO_BLUETOOTH("No Bluetooth"),
            AUTHENTICATION_FAIL("Authentication Failed"),
            UNEXPECTED("Unexpected Disconnection"),
            SHUTDOWN("Device Shutdown");

            private String description;

            DisconnectReason(String description) {
                this.description = description;
            }
        }

        /**
         * Replaces the deprecated two-argument onScanComplete with a status and message.
         */
        void onScanComplete(int transportType, ScanStatus status, int count, String message);

        void onMessage(Device device, String message, long timestamp);

        void onBatteryLevelReceived(Device device, int batteryLevel, long timestamp);

        void onRssiUpdated(Device device, int rssiVal);

        void onDeviceNotificationReceived(Device device, int notificationID, byte[] payload, long timestamp);

        void onDeviceAccessRequestComplete(Device device, boolean isAccessGranted, String message);

        void onDeviceRevokeRequestComplete(Device device, boolean isRevoked, String message);

        void onRequestServiceComplete(int serviceId, boolean requestResult, String message, String key);

        void onRemoteSettingsReceived(Device device);


        /**
         * Called when a device's connection state has changed
         *
         * @param device   the device whose state changed
         * @param newState the new connection state
         */
        public void onDeviceConnectionStateChanged(Device device, Device.ConnectionState newState, long timestamp);

    }

    /**
     * This interface is for handling data from connected devices.
     */
    interface DataListener {

        void onValuesUpdated(Device device, Map<Sensor, Object> values);

        void onSensorNotification(Sensor sensor, byte notificationType, int notificationValue);
    }

    /**
     * No-op implementation of every callback so that listeners override only what they need.
     */
    public static class DeviceListenerAdapter implements DeviceManager.DeviceListener {

        @Override
        public void onNewDevice(Device device, long timestamp) {

        }

        @Override
        public void onDeviceUpdated(Device device, long timestamp) {

        }

        @Override
        public void onDeviceReady(Device device, long timestamp) {

        }

        @Override
        public void onDeviceDeleted(String address, int transportType) {

        }

        @Override
        public void onRefreshComplete(Device device, boolean success, long timestamp) {

        }

        @Override
        public void onUnexpectedDeviceDisconnection(Device device, long timestamp) {

        }

        @Override
        public void onUnexpectedDeviceDisconnection(Device device, String sysMessage, DisconnectReason reason, long timestamp) {

        }

        @Override
        public void onScanComplete(int status, int numberFound) {

        }

        @Override
        public void onScanComplete(int transportType, ScanStatus status, int count, String message) {

        }


        @Override
        public void onMessage(Device device, String message, long timestamp) {

        }

        @Override
        public void onBatteryLevelReceived(Device device, int batteryLevel, long timestamp) {

        }

        @Override
        public void onRssiUpdated(Device device, int rssiVal) {

        }

        @Override
        public void onDeviceNotificationReceived(Device device, int notificationID, byte[] payload, long timestamp) {

        }

        @Override
        public void onDeviceAccessRequestComplete(Device device, boolean isAccessGranted, String message) {

        }

        @Override
        public void onDeviceRevokeRequestComplete(Device device, boolean isRevoked, String message) {

        }

        @Override
        public void onRequestServiceComplete(int serviceId, boolean requestResult, String message, String key) {

        }

        @Override
        public void onRemoteSettingsReceived(Device device) {

        }

        @Override
        public void onDeviceConnectionStateChanged(Device device, Device.ConnectionState newState, long timestamp) {
        }
    }

    /**
     * Outcome of a scan request, each with a readable description.
     */
    public enum ScanStatus {
        FAILURE_UNSPECIFIED("unspecified scan failure"),
        SUCCESS("success"),
        FAILURE_SERVICE_NOT_CONNECTED("service not connected"),
        FAILURE_DEVICE_TYPE_NOT_SUPPORTED("device type not supported"),
        FAILURE_SCAN_IN_PROGRESS("scan already in progress"),
        FAILURE_AUTHORIZATION("authorization failure");

        private final String description;

        ScanStatus(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Get the DeviceManager instance.
     *
     * @param context - supply the applications context.
     * @return the DeviceManager instance.
     */
    static public DeviceManager getInstance(Context context) {
        // Delegates to DeviceManagerImpl, which holds the single instance.
        return DeviceManagerImpl.getInstance2(context);
    }


    /**
     * Returns the device with the supplied address.
     *
     * @param address the address of the device.
     * @return the matching device.
     */
    @Deprecated
    public abstract Device getDeviceByAddress(String address, int subType);


    /**
     * Returns the device with the supplied name.
     *
     * @param name the name of the device.
     * @return the resulting Device object.
     */
    @Deprecated
    public abstract Device getDeviceByName(String name);



    /**
     * Register a listener interested in DeviceManager callback events.
     *
     * @param listener the listening class.
     * @param tag a debugging tag naming the listener.
     * @return an object identifying the subscription.
     */
    public abstract Object subscribe(DeviceListener listener, String tag);

    public abstract void unsubscribe(Object subscription);

    /**
     * Request the DeviceManager to start a scan for devices
     *
     * @param transport - the transport type to scan (1 for Bluetooth LE)
     * @param period - the scan duration in seconds.
     * @return true if the scan request was issued.
     */
    public abstract boolean startScan(int transport, int period);

    public abstract boolean stopScan();

    public abstract boolean disconnect(Device device);

    public abstract List<Device> getDevices();

}
