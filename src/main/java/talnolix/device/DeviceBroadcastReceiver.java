/*
 * Turns app broadcasts into DeviceListener calls, with each Intent's action and extras choosing
 * the callback and its arguments. Deletion broadcasts are checked first. Any other intent that
 * carries a device address is resolved to a Device through DeviceManager and dispatched by its
 * action. Scan-complete and service-request broadcasts without an address go straight to the
 * listener. Some events call both an older and a newer listener overload, and data-cache events
 * reach the listener only if it is also a DataListener.
 */
package talnolix.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talnolix.device.DeviceManager.DataListener;
import talnolix.device.DeviceManager.DeviceListener;
import talnolix.device.DeviceManager.ScanStatus;

/**
 * Internal {@link BroadcastReceiver} that receives device, scan and service broadcasts and
 * forwards them to a {@link DeviceListener}.
 */
class DeviceBroadcastReceiver extends BroadcastReceiver {

    /**
     * The listener that receives the forwarded events.
     */
    private DeviceListener listener;
    private final String tag;

    /**
     * Creates a {@link BroadcastReceiver} to receive messages that indicate the state of a
     * device, such as reading updates. Methods in {@link #listener} are called with information
     * obtained from the received {@link Intent}.
     * 
     * @param listener
     *            The listener to receive events from the receiver.
     *  @param tag           Debugging tag.
     */
    DeviceBroadcastReceiver(DeviceListener listener, String tag) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared with equals on this value, so every broadcast received must carry
        // an action.
        String action = intent.getAction();
        String address = intent.getStringExtra("uk.co.etiltd.talnolix.daddr");
        // Deletion is tested before the address, so a delete broadcast that also carries an
        // address is handled as a deletion and is not looked up as a device.
        if (action.equals("uk.co.etiltd.talnolix.ddel")) {
            handleDeviceDeleted(intent);
        } else if (address != null) {
            // Any intent with an address takes this branch whatever its action, including a
            // scan-complete intent. An unknown address gives a null device, which
            // dispatchDeviceEvent ignores.
            DeviceManager manager = DeviceManager.getInstance(context);
            Device  d  = manager.getDeviceByName(address);
            if (d == null) {
                String.format("Received broadcast for unknown device: %s", address);
            }
            dispatchDeviceEvent(d, intent);
        } else if (action.equals("uk.co.etiltd.talnolix.dscncmplt")) {
            handleScanComplete(intent);
        } else if (action.equals("uk.co.etiltd.talnolix.svrqcmpl")) {
            // When extras are absent, the service id defaults to -1 and success to false, so a
            // broadcast without the success flag is treated as a failure.
            int serviceId = intent.getIntExtra("uk.co.etiltd.talnolix.dtrntyp", -1);
            boolean success = intent.getBooleanExtra("uk.co.etiltd.talnolix.rqok", false);
            String message = intent.getStringExtra("uk.co.etiltd.talnolix.rqfailmsg");
            String key = intent.getStringExtra("uk.co.etiltd.talnolix.apky");
            if (!success) {
                String.format("Service request failed, service %d, error: %s", serviceId, message);
            }
            // Called for success and failure alike; message and key are null when the broadcast
            // did not send them.
            listener.onRequestServiceComplete(serviceId, success, message, key);
        }
    }

    private void handleScanComplete(Intent intent) {
        // The older callback reports 0 for success and -1 for any failure
        ScanStatus scanStatus = (ScanStatus) intent
                .getSerializableExtra("uk.co.etiltd.talnolix.dscnerrnum");
        // For example, SUCCESS gives 0, while any other status, or a missing extra that
        // deserializes as null, gives -1.
        int code = scanStatus == DeviceManager.ScanStatus.SUCCESS ? 0 : -1;
        listener.onScanComplete(code, intent.getIntExtra("uk.co.etiltd.talnolix.dcount", 0));

        // The newer overload receives the transport id (default 0), the full status, the device
        // count and the message.
        listener.onScanComplete(intent.getIntExtra("uk.co.etiltd.talnolix.dtrntyp", 0),
                scanStatus, intent.getIntExtra("uk.co.etiltd.talnolix.dcount", 0),
                intent.getStringExtra("uk.co.etiltd.talnolix.dmsg"));
    }

    private void handleDeviceDeleted(Intent intent) {
        // The transport type defaults to -100 when the broadcast omits it.
        listener.onDeviceDeleted(intent.getStringExtra("uk.co.etiltd.talnolix.daddr"),
                intent.getIntExtra("uk.co.etiltd.talnolix.dtrntyp", -100));
    }

    /**
     * Calls methods in a registered listener to inform it of changes relating to the given device
     * 
     * @param device
     * @param intent
     */
    private void dispatchDeviceEvent(Device device, Intent intent) {
        // Broadcasts for unknown addresses arrive here with a null device and are dropped without
        // any listener call.
        if (device != null) {
            String action = intent.getAction();
            // Events without a timestamp extra are stamped with the time they are received.
            long timestamp = intent.getLongExtra("uk.co.etiltd.talnolix.tmstmp",
                    System.currentTimeMillis());
            if (action.equals("uk.co.etiltd.talnolix.dnew")) {
                listener.onNewDevice(device, timestamp);
            } else if (action.equals("uk.co.etiltd.talnolix.dcnxchng")) {
                // The state passed to the listener is read from the device at dispatch time, not
                // taken from the intent.
                listener.onDeviceConnectionStateChanged(device, device.getStatus(), timestamp);
            } else if (action.equals("uk.co.etiltd.talnolix.dmsg")) {
                String message = intent.getStringExtra("uk.co.etiltd.talnolix.dmsgcontent");
                listener.onMessage(device, message, timestamp);
            } else if (action.equals("uk.co.etiltd.talnolix.dupd")) {
                listener.onDeviceUpdated(device, timestamp);
            } else if (action.equals("uk.co.etiltd.talnolix.drfrcmplt")) {
                boolean userRefresh = intent.getBooleanExtra("uk.co.etiltd.talnolix.usrref",
                        false);
                listener.onRefreshComplete(device, userRefresh, timestamp);
            } else if (action.equals("uk.co.etiltd.talnolix.drdy")) {
                listener.onDeviceReady(device, timestamp);
            } else if (action.equals("uk.co.etiltd.talnolix.dscncmplt")) {
                // This per-device path reads the status extra as an int, defaulting to 0, and
                // calls only the two-argument overload.
                listener.onScanComplete(intent.getIntExtra("uk.co.etiltd.talnolix.dscnerrnum", 0),
                        intent.getIntExtra("uk.co.etiltd.talnolix.dcount", 0));
            } else if (action.equals("uk.co.etiltd.talnolix.dnot")) {
                listener.onDeviceNotificationReceived(device,
                        intent.getIntExtra("uk.co.etiltd.talnolix.dnotid", 0),
                        intent.getByteArrayExtra("uk.co.etiltd.talnolix.dnotpyld"),
                        timestamp);
            } else if (action.equals("uk.co.etiltd.talnolix.drssi")) {
                // Integer.MIN_VALUE is passed when the broadcast has no RSSI value.
                listener.onRssiUpdated(device,
                        intent.getIntExtra("uk.co.etiltd.talnolix.drssival", Integer.MIN_VALUE));
            } else if (action.equals("uk.co.etiltd.talnolix.dbat")) {
                listener.onBatteryLevelReceived(device,
                        intent.getIntExtra("uk.co.etiltd.talnolix.dbatlev", 0), timestamp);
            } else if (action.equals("uk.co.etiltd.talnolix.unxdscn")) {
                String systemMessage = intent.getStringExtra("uk.co.etiltd.talnolix.sysmsg");
                DeviceListener.DisconnectReason reason =
                        (DeviceListener.DisconnectReason) intent
                        .getSerializableExtra("uk.co.etiltd.talnolix.ddr");
                // Both overloads are called in turn; the second also gets the system message and
                // reason, either of which may be null.
                listener.onUnexpectedDeviceDisconnection(device, timestamp);
                listener.onUnexpectedDeviceDisconnection(device, systemMessage, reason, timestamp);

            } else if (action.equals("uk.co.etiltd.talnolix.dvrqaccmpl")) {
                boolean accessOk = intent.getBooleanExtra("uk.co.etiltd.talnolix.rqok", false);
                String failMessage =
                        intent.getStringExtra("uk.co.etiltd.talnolix.rqfailmsg");
                listener.onDeviceAccessRequestComplete(device, accessOk, failMessage);
            } else if (action.equals("uk.co.etiltd.talnolix.dvrvaccmpl")) {
                boolean revokeOk = intent.getBooleanExtra("uk.co.etiltd.talnolix.rqok", false);
                String failMessage =
                        intent.getStringExtra("uk.co.etiltd.talnolix.rqfailmsg");
                listener.onDeviceRevokeRequestComplete(device, revokeOk, failMessage);
            } else if (action.equals("uk.co.etiltd.talnolix.remotesc")) {
                listener.onRemoteSettingsReceived(device);
            } else if (action.equals("uk.co.etiltd.talnolix.cacheup")) {
                // The sensor index, update type and count each default to 0 when the extra is
                // missing.
                Sensor sensor = device.getSensor(intent.getIntExtra(
                        "uk.co.etiltd.talnolix.sensindex", 0));
                byte type = intent.getByteExtra("uk.co.etiltd.talnolix.uptype", (byte) 0);
                int count = intent.getIntExtra("uk.co.etiltd.talnolix.upcount", 0);
                if (listener instanceof DataListener) {
                    ((DataListener) listener).onSensorNotification(sensor, type, count);
                }

            } else if (action.equals("uk.co.etiltd.talnolix.cachefull")) {
                // Assumes the device is a BaseDevice; the full value set is read from the device
                // itself, not from the intent.
                if (listener instanceof DataListener) {
                    ((DataListener) listener).onValuesUpdated(device, ((BaseDevice) device).getSensorValues());
                }
            } else {
                // Actions with no matching branch cause no listener call.
                String msg = String.format("Unrecognised broadcast ignored: action=%s", action);
            }
        }
    }
}
