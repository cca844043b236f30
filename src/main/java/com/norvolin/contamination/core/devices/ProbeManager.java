package com.norvolin.contamination.core.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.norvolin.contamination.core.models.Probe;

import talnolix.device.Device;

/**
 * Facade over the Bluetooth providers and the talnolix scanner; also receives provider callbacks
 * as BTProvider.Listener.
 */
public interface ProbeManager extends BTProvider.Listener {
    /**
     * Return codes of checkBTAvailability.
     */
    public static final int BT_AVAILABLE = 0;
    public static final int BT_DISABLED = 1;
    public static final int BT_NOT_SUPPORTED = 2;

    /**
     * Callbacks fired by notifyConnectionListeners according to the CONNECTION_ST_* code.
     */
    public interface ConnectionListener {
        void onDeviceConnected();

        void onDeviceConnecting();

        void onDeviceConnectionFailed();

        void onDeviceDisconnected();

        void onDeviceDisconnecting();

        void onDeviceInitializing();
    }

    public interface DataListener {
        void onBatteryLevelReceived(int i);

        void onContaminationMeasurementReceived(double d, double d2, double d3, double d4, int i);

        void onETILTDButtonPressed(double d);

        void onProbeChannelChanged(int i);

        void onProbeMeasurementCompleted();

        void onProbeStatusChanged(int i);

        void onProbeTypeChanged(int i);

        void onTemperatureMeasurementReceived(double d);

        void onUnsupportedProbe();
    }

    public interface ScanListener {
        void onNewDeviceFound(Probe probe);

        /**
         * Gets the device count and whether a probe was auto-connected.
         */
        void onScanReady(int i, boolean z);
    }

    void addConnectionListener(ConnectionListener connectionListener);

    void autoConnectThermapen(Probe probe, Context context);

    int checkBTAvailability();

    /**
     * Returns true when a device is stored.
     */
    boolean isDeviceSelected();

    int getProviderType();

    String getSelectedBTDevice();

    int getSelectedProbetype();

    boolean isConnected(int i);

    boolean isProviderConnected();

    boolean isSelected(BluetoothDevice bluetoothDevice);

    boolean isSelected(Device device);

    boolean pairedBTProbes(int i);

    void registerDataListener(DataListener dataListener);

    void removeConnectionListener(ConnectionListener connectionListener);

    void saveProbetype(int i);

    void saveSelectedBTDevice(String str);

    void scanBtLEProbes(ScanListener scanListener, Context context);

    /**
     * Only type 1 (PROVIDER_PROBEIF) sets up a provider; other types are logged.
     */
    void setProvider(int i, Context context);

    void startProvider(int i, String str);

    void stopBtLEScan();

    void stopProvider();

    void unRegisterDataListener();
}
