/*
 * Holds at most one BTProvider, the last connection status, a list of connection listeners and one
 * data listener. Providers call back here through BTProvider.Listener, and each callback is
 * forwarded to the matching listener if one is registered. Status codes pass through
 * notifyConnectionListeners, which stores the latest one so that a listener added later is told
 * the current state. The selected device and probe type are kept in SharedPreferences. Talnolix
 * scanning subscribes a callback that connects automatically when exactly one device is found or
 * the stored device is found.
 */
package com.norvolin.contamination.core.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.norvolin.contamination.core.models.Probe;

import logging.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import talnolix.device.Device;
import talnolix.device.DeviceManager;

class ProbeManagerImpl implements ProbeManager {
    /**
     * Null until setProvider(PROVIDER_PROBEIF) is called; stopProvider resets it to null.
     */
    private BTProvider btProvider = null;
    private int currentProbeStatus = BTProvider.CONNECTION_ST_UNKNOWN;
    private DataListener dataListener;
    private final SharedPreferences sharedPreferences;
    private final DeviceManager talnoLix;
    /**
     * Subscription handle from talnolix, kept so the next scan or stopBtLEScan can unsubscribe it.
     */
    private Object talnolixCallbackHandle;
    private final String TAG = getClass().getSimpleName();
    /**
     * Duplicate listeners are rejected when added.
     */
    private final List<ConnectionListener> connectionListeners = new ArrayList<>();

    ProbeManagerImpl(DeviceManager deviceManager, SharedPreferences sharedPreferences) {
        this.talnoLix = deviceManager;
        this.sharedPreferences = sharedPreferences;
    }

    private void setProbeIfProvider(Context context) {
        // An existing ProbeIF provider is reused with its binding intact. A provider of another
        // type is stopped and replaced. In both cases the status resets to UNKNOWN without
        // notifying anyone.
        if (this.btProvider == null) {
            this.btProvider = new ProbeIfProvider(context, this);
        } else if (this.btProvider.getType() != BTProvider.PROVIDER_PROBEIF) {
            this.btProvider.stop();
            this.btProvider = new ProbeIfProvider(context, this);
        }
        this.currentProbeStatus = BTProvider.CONNECTION_ST_UNKNOWN;
    }

    @Override
    public void addConnectionListener(ConnectionListener connectionListener) {
        if (!this.connectionListeners.contains(connectionListener)) {
            this.connectionListeners.add(connectionListener);
            // This replays the current status to every registered listener, including the new one.
            notifyConnectionListeners(this.currentProbeStatus);
        }
    }

    @Override
    public void autoConnectThermapen(Probe device, Context context) {
        // setProvider(PROVIDER_TALNOLIX) creates no provider, so startProvider acts only on a
        // provider already present.
        setProvider(BTProvider.PROVIDER_TALNOLIX, context);
        startProvider(0, device.getFullName());
        saveSelectedBTDevice(device.getFullName());
    }

    @Override
    public int checkBTAvailability() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth support.
        if (btAdapter == null) {
            return BT_NOT_SUPPORTED;
        }
        if (!btAdapter.isEnabled()) {
            return BT_DISABLED;
        }
        return BT_AVAILABLE;
    }

    @Override
    public boolean isDeviceSelected() {
        // The stored name is compared with the "None" default, so clearing the selection makes
        // this return false.
        return !getSelectedBTDevice().equals(BTProvider.SELECTED_DEVICE_NONE);
    }

    @Override
    public int getProviderType() {
        if (this.btProvider != null) {
            return this.btProvider.getType();
        }
        return BTProvider.PROVIDER_UNKNOWN;
    }

    @Override
    public String getSelectedBTDevice() {
        return this.sharedPreferences.getString(BTProvider.SELECTED_DEVICE, BTProvider.SELECTED_DEVICE_NONE);
    }

    @Override
    public int getSelectedProbetype() {
        return this.sharedPreferences.getInt(BTProvider.SELECTED_PROBETYPE, 0);
    }

    @Override
    public boolean isConnected(int providerType) {
        // True only if a provider exists, reports itself connected and is of the requested type.
        return isProviderConnected() && getProviderType() == providerType;
    }

    @Override
    public boolean isProviderConnected() {
        return this.btProvider != null && this.btProvider.isConnected();
    }

    @Override
    public boolean isSelected(BluetoothDevice bluetoothDevice) {
        return getSelectedBTDevice().contains(bluetoothDevice.getAddress());
    }

    @Override
    public boolean isSelected(Device device) {
        return getSelectedBTDevice().contains(device.getAddress());
    }

    public void notifyButtonEvent(double time) {
        if (this.dataListener != null) {
            this.dataListener.onETILTDButtonPressed(time);
        }
    }

    @Override
    public void notifyConnectionListeners(int newStatus) {
        new StringBuilder().append("notifyConnectionListeners(), newStatus:").append(newStatus);
        // The status is stored before the loop, so it is kept even when no listener is registered
        // and can be replayed by addConnectionListener.
        this.currentProbeStatus = newStatus;
        for (ConnectionListener listener : this.connectionListeners) {
            switch (newStatus) {
                // UNAVAILABLE and DISCONNECTED both produce onDeviceDisconnected. For example, a
                // ProbeIF raw status 1 maps to 3 and then to this branch.
                case BTProvider.CONNECTION_ST_UNAVAILABLE:
                case BTProvider.CONNECTION_ST_DISCONNECTED:
                    listener.onDeviceDisconnected();
                    break;
                case BTProvider.CONNECTION_ST_AVAILABLE:
                    listener.onDeviceInitializing();
                    break;
                case BTProvider.CONNECTION_ST_DISCONNECTING:
                    listener.onDeviceDisconnecting();
                    break;
                case BTProvider.CONNECTION_ST_CONNECTING:
                    listener.onDeviceConnecting();
                    break;
                case BTProvider.CONNECTION_ST_CONNECTED:
                    listener.onDeviceConnected();
                    break;
                // Unknown (0) is the status before the provider reports one: nothing to tell yet.
                case BTProvider.CONNECTION_ST_UNKNOWN:
                    break;
                // Unsupported (7) and unmapped codes clear the selection and stop the provider,
                // once per listener.
                default:
                    saveSelectedBTDevice(BTProvider.SELECTED_DEVICE_NONE);
                    listener.onDeviceConnectionFailed();
                    stopProvider();
                    break;
            }
        }
    }

    public void notifyUnsupportedProbe() {
        if (this.dataListener != null) {
            this.dataListener.onUnsupportedProbe();
        }
    }

    @Override
    public boolean pairedBTProbes(int deviceClass) {
        boolean found = false;
        Iterator ir = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator();
        // The loop stops at the first bonded device whose class matches.
        while (!found && ir.hasNext()) {
            if (deviceClass == ((BluetoothDevice) ir.next()).getBluetoothClass().getDeviceClass()) {
                found = true;
            }
        }
        return found;
    }

    @Override
    public void registerDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void removeConnectionListener(ConnectionListener connectionListener) {
        this.connectionListeners.remove(connectionListener);
    }

    @Override
    public void saveProbetype(int type) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read right after this sees the new value.
        this.sharedPreferences.edit().putInt(BTProvider.SELECTED_PROBETYPE, type).apply();
    }

    @Override
    public void saveSelectedBTDevice(String deviceName) {
        this.sharedPreferences.edit().putString(BTProvider.SELECTED_DEVICE, deviceName).apply();
    }

    @Override
    public void scanBtLEProbes(final ScanListener listener, final Context context) {
        // An earlier scan's subscription handle is handed back to talnolix before a new one is
        // made.
        if (this.talnolixCallbackHandle != null) {
            this.talnoLix.unsubscribe(this.talnolixCallbackHandle);
        }
        DeviceManager.DeviceListenerAdapter callback = new DeviceManager.DeviceListenerAdapter() {
            @Override
            public void onNewDevice(Device device, long rssi) {
                // The previously selected probe was found, so the scan can end
                if (ProbeManagerImpl.this.getSelectedBTDevice().contains(device.getAddress())) {
                    ProbeManagerImpl.this.talnoLix.stopScan();
                } else {
                    listener.onNewDeviceFound(Probe.Factory.fromTalnolixDevice(device));
                }
            }

            @Override
            public void onScanComplete(int status, int numberOfDevicesFound) {
                boolean probeSelected = false;
                // With exactly one device it is connected whatever its address. With several, only
                // the one matching the stored selection is connected. With zero, nothing is
                // connected. Example: 3 found and the second matches, so that device is connected
                // and onScanReady(3, true) is called.
                if (numberOfDevicesFound == 1) {
                    ProbeManagerImpl.this.autoConnectThermapen(Probe.Factory.fromTalnolixDevice(ProbeManagerImpl.this.talnoLix.getDevices().get(0)), context);
                    probeSelected = true;
                } else if (numberOfDevicesFound > 1) {
                    for (Device d : ProbeManagerImpl.this.talnoLix.getDevices()) {
                        if (ProbeManagerImpl.this.getSelectedBTDevice().contains(d.getAddress())) {
                            ProbeManagerImpl.this.autoConnectThermapen(Probe.Factory.fromTalnolixDevice(d), context);
                            probeSelected = true;
                            break;
                        }
                    }
                }
                listener.onScanReady(numberOfDevicesFound, probeSelected);
            }
        };
        // Existing talnolix connections are dropped before scanning.
        for (Device device : this.talnoLix.getDevices()) {
            this.talnoLix.disconnect(device);
        }
        // The subscription is made before startScan so that the callback receives the scan
        // results.
        this.talnolixCallbackHandle = this.talnoLix.subscribe(callback, getClass().getSimpleName());
        this.talnoLix.startScan(1, BTProvider.SCANNING_DURATION);
    }

    @Override
    public void setProvider(int type, Context context) {
        // Only PROVIDER_PROBEIF creates a provider. Any other type is logged and leaves the
        // current provider unchanged.
        if (type == BTProvider.PROVIDER_PROBEIF) {
            setProbeIfProvider(context);
        } else {
            Log.log("Unknown btProvider.");
        }
    }

    @Override
    public void startProvider(int probeType, String deviceName) {
        // Does nothing until setProvider has created a provider.
        if (this.btProvider != null) {
            this.btProvider.start(probeType, deviceName);
        }
    }

    @Override
    public void stopBtLEScan() {
        this.talnoLix.stopScan();
        if (this.talnolixCallbackHandle != null) {
            this.talnoLix.unsubscribe(this.talnolixCallbackHandle);
            // Clearing the handle stops the next scan from unsubscribing it a second time.
            this.talnolixCallbackHandle = null;
        }
    }

    @Override
    public void stopProvider() {
        if (this.btProvider != null) {
            this.btProvider.stop();
            // Clearing the provider makes isProviderConnected and getProviderType fall back.
            // Listeners are not notified here.
            this.btProvider = null;
        }
    }

    @Override
    public void unRegisterDataListener() {
        this.dataListener = null;
    }

    public void updateBatteryLevel(int level) {
        // Events that arrive while no data listener is registered are dropped, not queued.
        if (this.dataListener != null) {
            this.dataListener.onBatteryLevelReceived(level);
        }
    }

    @Override
    public void updateContamination(double alphaBqPerCm2, double betaBqPerCm2, double alphaCps, double betaCps, int status) {
        if (this.dataListener != null) {
            this.dataListener.onContaminationMeasurementReceived(alphaBqPerCm2, betaBqPerCm2, alphaCps, betaCps, status);
        }
    }

    @Override
    public void updateStatus(int status) {
        if (this.dataListener != null) {
            this.dataListener.onProbeStatusChanged(status);
        }
    }

    public void updateTemperature(double temp) {
        if (this.dataListener != null) {
            this.dataListener.onTemperatureMeasurementReceived(temp);
        }
    }

    @Override
    public void updateType(int type) {
        if (this.dataListener != null) {
            this.dataListener.onProbeTypeChanged(type);
        }
    }
}
