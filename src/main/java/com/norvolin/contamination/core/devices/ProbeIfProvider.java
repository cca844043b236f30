/*
 * Runs a probe through the NorvolinProbeIF service using Messenger messages. start stores the
 * probe type and device name, then binds the service. When the binding is made, the provider
 * registers its reply Messenger (what 1) and then sends the probe type (6), the bonded device
 * whose MAC appears in the stored name (5) and a channel setting (7), in that order. Replies come
 * in on IncomingMessageHandler. Type acks are forwarded, measurements (8) become contamination
 * updates, and status messages (9) are mapped through fixConnectionST and reported as connection
 * changes.
 */
package com.norvolin.contamination.core.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norvolin.contamination.core.BaseApplication;
import com.norvolin.contamination.core.probeif.NorvolinCSPProbe;
import com.norvolin.contamination.core.probeif.NorvolinProbeIF;

import logging.Log;

import java.util.Iterator;

/**
 * Provider that binds to the NorvolinProbeIF service and talks to it through Messenger messages.
 */
class ProbeIfProvider extends BTProvider {
    private BluetoothDevice mCurrentDevice;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The previous device is cleared here; bluetoothDeviceChanged picks it again from the
            // stored name.
            ProbeIfProvider.this.mCurrentDevice = null;
            ProbeIfProvider.this.mService = new Messenger(service);
            try {
                // replyTo tells the service which Messenger should receive its replies, so this
                // registration goes out before any other request.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = ProbeIfProvider.this.mMessenger;
                ProbeIfProvider.this.mService.send(msg);
                ProbeIfProvider.this.mConnection = this;
                // handleMeasurementValue checks this flag, so measurement messages are forwarded
                // only after this point. If a send throws, the flag stays false.
                ProbeIfProvider.this.mIsConnected = true;
                ProbeIfProvider.this.probeChanged();
                ProbeIfProvider.this.bluetoothDeviceChanged();
                ProbeIfProvider.this.setAlphaBetaChannel();
            } catch (RemoteException e) {
                Log.log("exception onServiceConnected : %s", e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // With mService null, the send helpers only log. With the flag false, incoming
            // measurements are dropped.
            ProbeIfProvider.this.mService = null;
            ProbeIfProvider.this.mIsConnected = false;
        }
    };
    private Context mContext;
    /**
     * The handler is created with the no-argument Handler constructor, so it runs on the Looper of
     * the thread that builds this provider.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    private String mSelectedProbeName = "";
    private int mSelectedProbeType = 0;
    private Messenger mService;

    class IncomingMessageHandler extends Handler {
        /**
         * Holds the last mapped status so that the first measurement can promote CONNECTING to
         * CONNECTED. It is separate from the manager's stored status.
         */
        private int connectionStatus = CONNECTION_ST_UNKNOWN;

        IncomingMessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    // arg1 is the service's ack (0 accepted, -1 refused), not the probe type.
                    ProbeIfProvider.this.mListener.updateType(msg.arg1 == 0 ? ProbeIfProvider.this.mSelectedProbeType : 0);
                    return;
                case 7:
                    // The channel ack (0 / -1) needs no answer.
                    return;
                case 8:
                    // First measurement after connecting means the probe is connected
                    if (this.connectionStatus == CONNECTION_ST_CONNECTING) {
                        this.connectionStatus = CONNECTION_ST_CONNECTED;
                        ProbeIfProvider.this.mListener.notifyConnectionListeners(CONNECTION_ST_CONNECTED);
                    }
                    ProbeIfProvider.this.handleMeasurementValue(msg);
                    return;
                case 9:
                    // The raw arg1 goes to updateStatus unmapped; only the connection notification
                    // uses the mapped code.
                    ProbeIfProvider.this.mListener.updateStatus(msg.arg1);
                    // Example: arg1 2 with Bluetooth enabled maps to CONNECTING (5). The next
                    // message 8 then reports CONNECTED (6).
                    this.connectionStatus = ProbeIfProvider.this.fixConnectionST(msg.arg1);
                    ProbeIfProvider.this.mListener.notifyConnectionListeners(this.connectionStatus);
                    return;
                default:
                    return;
            }
        }
    }

    ProbeIfProvider(Context context, Listener probeManager) {
        this.mListener = probeManager;
        this.mContext = context;
        this.mSharedPreferences = context.getSharedPreferences(BaseApplication.DEVICE_PREFERENCES, Context.MODE_PRIVATE);
    }

    private void bluetoothDeviceChanged() {
        if (this.mService == null) {
            Log.log("Service is null");
            return;
        }
        // Only bonded devices are searched, and addresses are compared ignoring case. An empty MAC
        // matches nothing, so no message 5 is sent.
        String mac = getMac(this.mSelectedProbeName);
        this.mCurrentDevice = null;
        Iterator ir = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator();
        while (ir.hasNext()) {
            BluetoothDevice d = (BluetoothDevice) ir.next();
            if (mac.length() > 0 && d.getAddress().equalsIgnoreCase(mac)) {
                this.mCurrentDevice = d;
                break;
            }
        }
        if (this.mCurrentDevice != null) {
            try {
                // The matched BluetoothDevice is sent as the message's obj.
                this.mService.send(Message.obtain(null, 5, this.mCurrentDevice));
            } catch (RemoteException e) {
                Log.log(e.toString());
            }
        }
    }

    private void handleMeasurementValue(Message msg) {
        if (this.mIsConnected) {
            // arg1 selects how the payload is decoded. Only 2 is decoded, as a NorvolinCSPProbe
            // bundle; any other value is logged and dropped.
            int type = msg.arg1;
            if (type == 2) {
                handleCSPMeasurement(msg.getData());
                return;
            } else {
                Log.log("No handle for this probetype");
                return;
            }
        }
        Log.log("Device is not connected");
    }

    private void handleCSPMeasurement(Bundle bundle) {
        try {
            // Class loader must be set before getParcelable, or NorvolinCSPProbe cannot be
            // unmarshalled.
            bundle.setClassLoader(NorvolinCSPProbe.class.getClassLoader());
            // The parcelable is read from the null key. A null result sends nothing, and an
            // exception drops only this measurement.
            NorvolinCSPProbe probe = bundle.getParcelable(null);
            if (probe != null) {
                this.mListener.updateContamination(probe.alpha_bqpcm2, probe.beta_bqpcm2, probe.alpha_cps, probe.beta_cps, probe.status);
            }
        } catch (Exception e) {
            Log.log(e.toString());
        }
    }

    private void probeChanged() {
        if (this.mService != null) {
            try {
                // arg1 carries the selected probe type. The service answers with message 6, which
                // the handler turns into updateType.
                this.mService.send(Message.obtain(null, 6, this.mSelectedProbeType, 0));
            } catch (RemoteException e) {
                Log.log(e.getMessage());
            }
        } else {
            Log.log("Service is null");
        }
    }

    private void setAlphaBetaChannel() {
        if (this.mService != null) {
            try {
                // arg1 is fixed at 3. The service's reply arrives as message 7 and is ignored.
                this.mService.send(Message.obtain(null, 7, 3, 0));
            } catch (RemoteException e) {
                Log.log(e.toString());
            }
        } else {
            Log.log("Can't set alpha beta channel.");
        }
    }

    @Override
    protected int fixConnectionST(int state) {
        // A disabled adapter overrides any raw state and returns UNAVAILABLE.
        boolean btAvailable = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if (!btAvailable) {
            return CONNECTION_ST_UNAVAILABLE;
        }
        // Raw 0 maps to CONNECTED, 1 to DISCONNECTED, and 2 to 4 to CONNECTING. Anything else maps
        // to UNAVAILABLE; for example, state 3 with Bluetooth on gives 5.
        switch (state) {
            case 0:
                return CONNECTION_ST_CONNECTED;
            case 1:
                return CONNECTION_ST_DISCONNECTED;
            case 2:
                return CONNECTION_ST_CONNECTING;
            case 3:
                return CONNECTION_ST_CONNECTING;
            case 4:
                return CONNECTION_ST_CONNECTING;
            default:
                return CONNECTION_ST_UNAVAILABLE;
        }
    }

    @Override
    int getType() {
        return PROVIDER_PROBEIF;
    }

    @Override
    protected void start(int probeType, String deviceName) {
        // Both values are stored before binding because onServiceConnected reads them.
        this.mSelectedProbeType = probeType;
        this.mSelectedProbeName = deviceName;
        Intent intent = new Intent(this.mContext, NorvolinProbeIF.class);
        try {
            // Context.BIND_AUTO_CREATE creates the service if it is not running.
            this.mContext.bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.log(e.toString());
        }
    }

    @Override
    protected void stop() {
        try {
            // The service is stopped before unbinding. Unbinding a connection that was never bound
            // throws IllegalArgumentException, which is caught and logged here.
            this.mContext.stopService(new Intent(this.mContext, NorvolinProbeIF.class));
            this.mContext.unbindService(this.mConnection);
        } catch (Exception e) {
            Log.log(e.toString());
        }
    }
}
