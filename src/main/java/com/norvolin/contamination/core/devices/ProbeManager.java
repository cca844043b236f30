/*
 * Contract for the app-wide probe manager. It chooses and runs a Bluetooth provider, keeps the
 * selected device and probe type, scans for talnolix devices and sends events to many connection
 * listeners and a single data listener. It extends BTProvider.Listener so that providers report
 * directly to the manager.
 */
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
     * Codes returned by checkBTAvailability.
     */
    public static final int BT_AVAILABLE = 0;
    public static final int BT_DISABLED = 1;
    public static final int BT_NOT_SUPPORTED = 2;

    /**
     * Each callback corresponds to one or more CONNECTION_ST_* codes in the manager's
     * notifyConnectionListeners.
     */
    public interface ConnectionListener {
        void onDeviceConnected();

        void onDeviceConnecting();

        void onDeviceConnectionFailed();

        void onDeviceDisconnected();

        void onDeviceDisconnecting();

        void onDeviceInitializing();
    }

    /**
     * Only one data listener is held at a time; registering a new one replaces the previous one.
     */
    public interface DataListener {
        void onBatteryLevelReceived(int level);

        void onContaminationMeasurementReceived(double alphaBqPerCm2, double betaBqPerCm2, double alphaCps, double betaCps, int status);

        void onETILTDButtonPressed(double time);

        void onProbeChannelChanged(int channel);

        void onProbeMeasurementCompleted();

        void onProbeStatusChanged(int status);

        void onProbeTypeChanged(int type);

        void onTemperatureMeasurementReceived(double temperature);

        void onUnsupportedProbe();
    }

    public interface ScanListener {
        void onNewDeviceFound(Probe probe);

        /**
         * autoConnected is true when the scan led to a probe being connected automatically.
         */
        void onScanReady(int numberOfDevicesFound, boolean autoConnected);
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

    boolean isConnected(int providerType);

    boolean isProviderConnected();

    /**
     * A device counts as selected when its address appears inside the stored device name.
     */
    boolean isSelected(BluetoothDevice bluetoothDevice);

    boolean isSelected(Device device);

    /**
     * Returns true if any bonded device has the given Bluetooth device class.
     */
    boolean pairedBTProbes(int deviceClass);

    void registerDataListener(DataListener dataListener);

    void removeConnectionListener(ConnectionListener connectionListener);

    void saveProbetype(int type);

    void saveSelectedBTDevice(String deviceName);

    void scanBtLEProbes(ScanListener scanListener, Context context);

    void setProvider(int type, Context context);

    void startProvider(int probeType, String deviceName);

    void stopBtLEScan();

    void stopProvider();

    void unRegisterDataListener();
}
