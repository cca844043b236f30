package com.norvolin.android.core.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.norvolin.android.core.models.Probe;

import g.a.a.a.d_2;

/**
 * A centralized Bluetooth connection / device / feature manager that provide Bluetooth probe data.
 *
 * Starting Bluetooth probe:
 * Go setProvider(probeProviderType, getContext()) instantly followed by {@link #startProvider(int, String)}
 */
public interface ProbeManager extends BTProvider.Listener {

    /**
     * Listeners for updates on connection/provider status. Other modules such as the
     * UI may use this to update their status
     */
    interface ConnectionListener {
        /**
         * Android device is negotiating connection with the probe
         */
        void onDeviceConnecting();

        /**
         * Android device has been connected wirelessly to probe
         */
        void onDeviceConnected();

        /**
         * Signals that the connection attempt with the probe did not succeed.
         */
        void onDeviceConnectionFailed();

        /**
         * Android device is about to be disconnected from probe
         */
        void onDeviceDisconnecting();

        /**
         * Android device has been disconnected from probe
         */
        void onDeviceDisconnected();

        /**
         * Android device is making up for the measurement data capture
         */
        void onDeviceInitializing();
    }

    /**
     * Adds a listener for connection state changes; see ConnectionListener for the states.
     */
    void addConnectionListener(final ConnectionListener listener);

    /**
     * Registers listener for data/status related events
     */
    void registerDataListener(DataListener listener);

    /**
     * Unregisters listener for data/status related events
     */
    void unRegisterDataListener();

    void removeConnectionListener(final ConnectionListener listener);

    /**
     * Connects automatically to the given probe, using the context for the Bluetooth work.
     */
    void autoConnectThermapen(final Probe probe, final Context context);

    int checkBTAvailability();

    boolean isDeviceSelected();

    /**
     * Provides type of featured component of the device that provides probe data
     */
    int getProviderType();

    /**
     * @return bluetooth device MAC address selected
     */
    String getSelectedBTDevice();

    /**
     * Indicates selected probe type
     */
    int getSelectedProbetype();


    /**
     * True when the provider is connected and is of the given provider type.
     */
    boolean isConnected(int providerType);

    boolean isProviderConnected();

    /**
     * check if a BluetoothDevice is the selected one
     */
    boolean isSelected(BluetoothDevice device);

    /**
     * check if the given device info refers to the selected device
     */
    boolean isSelected(d_2 info);

    /**
     * Bluetooth Classic probe searched for deviceClass.
     */
    boolean pairedBTProbes(int deviceClass);

    /**
     * Scans BT LE devices and calls back with the probes it finds.
     * @param scanListener LE scan callback
     * @param activity context used for scanning
     */
    void scanBtLEProbes(final ScanListener scanListener,
                        final Context activity);

    /**
     *
     * @param type: probe provider's type.
     * @param context : Activity's context.
     */
    void setProvider(int type, Context context);

    /**
     *
     * @param probeType:  Provider specific probe type
     * deviceName: the device's name.
     */
    void startProvider(int probeType, String deviceName);

    /**
     * Stops the current provider.
     */
    void stopProvider();

    /**
     * Scanning responder methods
     */
    interface ScanListener {

        /**
         * Indicates scan is completed
         */
        void onScanReady(int numberOfDevicesFound, boolean autoConnected);

        /**
         * Handles new BLE probe found operation
         * @param probe found BLE probe
         */
        void onNewDeviceFound(Probe probe);
    }

    /**
     * Stops Bluetooth LE scan
     */
    void stopBtLEScan();

    /**
     * Return values of checkBTAvailability.
     */
    int BT_AVAILABLE = 0; // everything's okay, user can open a probe
    int BT_DISABLED = 1; // Bluetooth adapter is turned off
    int BT_NOT_SUPPORTED = 2; // device not equipped with the necessary hardware

    /**
     * Stores the probe type so later sessions select it again.
     */
    void saveProbetype(int probeType);

    /**
     * Stores the MAC address of the selected Bluetooth device.
     */
    void saveSelectedBTDevice(String deviceName);



    /**
     * Changes status of fetching various types of data
     */
    interface DataListener {


        /**
         * Indicates new temperature measurement.
         * @param temperature new temperature value which will be used to indicate user.
         */
        void onTemperatureMeasurementReceived(double temperature);

        /**
         * Indicates button state.
         * @param temperature the measured temperature
         */
        void onETILTDButtonPressed(double temperature);

        /**
         * Indicates contamination measurement reading completed.
         */
        void onContaminationMeasurementReceived(double alphaSum, double betaSum, double alphaSlope, double betaSlop, int errorCode);

        /**
         * Handles event of battery level change.
         * @param batteryLevel battery percentage.
         */
        void onBatteryLevelReceived(int batteryLevel);

        /**
         * Indicates channel is changed.
         */
        void onProbeChannelChanged(int channel);

        /**
         * Indicates probe type is changed.
         * @param probeType type of probe
         */
        void onProbeTypeChanged(int probeType);

        /**
         * Indicates measurement is completed.
         */
        void onProbeMeasurementCompleted();

        /**
         * Indicates probe state such as, not supported measurement type |
         * probe initializing or etc.
         * @param status indicates probe status
         */
        void onProbeStatusChanged(int status);

        /**
         * Indicates probe is connected but not supported
         */
        void onUnsupportedProbe();
    }
}
