package com.norvolin.android.core.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.norvolin.android.core.models.Probe;

import g.a.a.a.d_2;
import g.a.a.a.n;

import java.util.ArrayList;
import java.util.List;

/** Class with basic functions that aren't provider specific. It has a BTProvider that is current
 *  selected.
 */
class ProbeManagerImpl implements ProbeManager {
    private final String TAG = ProbeManagerImpl.class.getSimpleName();

    private BTProvider btProvider = null;
    private List<ConnectionListener>connectionListeners = new ArrayList<>();
    private DataListener dataListener;
    private int currentProbeStatus = 0;
    private final SharedPreferences sharedPreferences;
    private final n talnoLix;
    private Object talnolixCallbackHandle;

    ProbeManagerImpl(n tl, SharedPreferences sp) {
        this.talnoLix = tl;
        this.sharedPreferences = sp;
    }

    /** Sets the Probeif above the current BTProvider if neccessary. If the current provider is null,
     *  then it will just set the Probeif. If the current provider isn't Probeif, then it will stop the
     *  Provider and change it to a ProbeIfProvider.
     */
    private void setProbeIfProvider(Context context) {
        // Provider type 1 is the ProbeIf provider; an existing provider of another type is stopped
        // first so two providers never run at once.
        if(btProvider == null) {
            btProvider = new ProbeIfProvider(context, this);
        } else if(btProvider.getType() != 1) {
            btProvider.stop();

            btProvider = new ProbeIfProvider(context, this);
        }
        // The status is reset even when the current provider is kept, unlike the Talnolix path,
        // which resets it only on a switch.
        currentProbeStatus = 0;
    }

    /** Sets the Talnolix above the current BTProvider if neccessary. If the current provider is null,
     *  then it will just set the Talnolix. If the current provider isn't Talnolix, then it will stop the
     *  Provider and change it to a TalnolixProvider.
     */
    private void setTalnolixProvider(Context context) {
        if(btProvider == null) {
            btProvider = new TalnolixProvider(context, this);
        } else if(btProvider.getType() != 2) {
            btProvider.stop();
            // The status is reset only when a provider of another type is replaced; a running
            // Talnolix provider keeps its status.
            currentProbeStatus = 0;

            btProvider = new TalnolixProvider(context, this);
        }
    }

    @Override
    public void setProvider(int type, Context context) {
        switch(type)
        {
            case 1:
                setProbeIfProvider(context);
                break;
            case 2:
                setTalnolixProvider(context);
                break;
            default:
                logging.Logger.error("Unknown btProvider.");
                break;
        }
    }

    @Override
    public void startProvider(int probeType, String deviceName) { if(btProvider != null) { btProvider.start(probeType, deviceName); } }

    @Override
    public void stopProvider() {
        if(btProvider != null) {
            btProvider.stop();
            // Clearing the field makes a later startProvider a no-op until setProvider is called
            // again.
            btProvider = null;
        }
    }

    @Override
    public int getProviderType() {
        if (btProvider != null) {
            int type = btProvider.getType();
            return type;
        }
        // 0 means no provider; the providers report 1 (ProbeIf) or 2 (Talnolix).
        return 0;
    }

    @Override
    public boolean isProviderConnected() { if(btProvider != null) { return btProvider.isConnected(); } else { return false; } }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
            // A newly added listener gets the last known status at once, so it needn't wait for
            // the next change; a duplicate add is ignored and triggers no callback.
            notifyConnectionListeners(currentProbeStatus);
        }
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public void registerDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public void unRegisterDataListener() {
        this.dataListener = null;
    }

    @Override
    public String getSelectedBTDevice() {
        return sharedPreferences.getString("selected-bluetooth-device", "None");
    }

    @Override
    public boolean isDeviceSelected() {
        String temp = getSelectedBTDevice();
        return !temp.equals("None");
    }

    @Override
    public void saveSelectedBTDevice(String deviceName) {
        sharedPreferences.edit().putString("selected-bluetooth-device", deviceName).apply();
    }

    @Override
    public boolean isSelected(d_2 device) {
        String id = getSelectedBTDevice();
        // Matching uses contains, so the stored value may hold more than the bare address, as long
        // as it includes it.
        return id.contains(device.b());
    }

    @Override
    public boolean isSelected(BluetoothDevice device) {
        String id = getSelectedBTDevice();
        return  id.contains(device.getAddress());
    }

    @Override
    public void saveProbetype(int type) {
        sharedPreferences.edit().putInt("selected-probetype", type).apply();
    }

    @Override
    public int getSelectedProbetype() {
        return sharedPreferences.getInt("selected-probetype", 0);
    }

    @Override
    public int checkBTAvailability() {
        // 2: no adapter, 1: bluetooth disabled, 0: bluetooth available
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            return BT_NOT_SUPPORTED;
        } else if (!btAdapter.isEnabled()) {
            return BT_DISABLED;
        } else {
            return BT_AVAILABLE;
        }
    }

    @Override
    public boolean pairedBTProbes(int deviceClass){
        boolean paired = false;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : btAdapter.getBondedDevices()) {
            if (deviceClass == device.getBluetoothClass().getDeviceClass()) {
                paired = true;
                break;
            }
        }
        return paired;
    }

    @Override
    public boolean isConnected(int providerType) {
        return isProviderConnected() && (getProviderType() == providerType);
    }

    @Override
    public void scanBtLEProbes(ScanListener scanListener, Context context) {
        // Any callback left over from an earlier scan is removed first, so scan results aren't
        // delivered twice.
        if (talnolixCallbackHandle != null) {
            talnoLix.a(talnolixCallbackHandle);
        }

        n.b_2 talnolixCallback = new n.b_2() {
            @Override
            public void onScanComplete(int status, int nofDevices) {
                boolean autoConnected = false;
                // With exactly one device found, it is connected without checking the selection;
                // with more than one, only the previously selected device is auto-connected.
                switch (nofDevices) {
                    case 0:
                        break;
                    case 1:
                        d_2 device = talnoLix.a().get(0);
                        Probe probe = Probe.Factory.fromTalnolixDevice(device);
                        autoConnectThermapen(probe, context);
                        autoConnected = true;
                        break;
                    default:
                        if (nofDevices > 1) {
                            for (d_2 dev : talnoLix.a()) {
                                if (getSelectedBTDevice().contains(dev.b())){
                                    Probe probe1 = Probe.Factory.fromTalnolixDevice(dev);
                                    autoConnectThermapen(probe1, context);
                                    autoConnected = true;
                                    break;
                                }
                            }
                        }
                        break;
                }
                scanListener.onScanReady(nofDevices, autoConnected);
            }

            @Override
            public void onNewDevice(d_2 device, long rssi) {
                // When the previously selected device shows up, the scan is stopped instead of
                // reporting it as new.
                if (getSelectedBTDevice().contains(device.b())){
                    talnoLix.b();
                }else {
                    scanListener.onNewDeviceFound(Probe.Factory.fromTalnolixDevice(device));
                }
            }
        };
        // Every device the library already knows is passed to talnoLix.a before the callback is
        // registered and the scan is started.
        for (d_2 device: talnoLix.a()){
            talnoLix.a(device);
        }

        talnolixCallbackHandle = talnoLix.a(talnolixCallback, ProbeManagerImpl.class.getSimpleName());
        talnoLix.a(1, 10);
    }

    @Override
    public void autoConnectThermapen(Probe probe, Context context) {
        setProvider(2, context);
        // The full name is passed as the id and also saved as the selection; TalnolixProvider
        // takes the address out of it with getMac.
        startProvider(0, probe.getFullName());
        saveSelectedBTDevice(probe.getFullName());
    }
    @Override
    public void stopBtLEScan() {
        talnoLix.b();
        if (talnolixCallbackHandle != null){
            talnoLix.a(talnolixCallbackHandle);
            talnolixCallbackHandle = null;
        }
    }

    @Override
    public void updateTemperature(double temperature) {
        if (dataListener!= null) {
            dataListener.onTemperatureMeasurementReceived(temperature);
        }
    }

    @Override
    public void updateContamination(double alphaSum, double betaSum, double alphaSlope, double betaSlope, int errorCode) {
        if (dataListener != null) {
            dataListener.onContaminationMeasurementReceived(alphaSum, betaSum, alphaSlope, betaSlope, errorCode);
        }
    }

    @Override
    public void notifyButtonEvent(double temperature) {
        if (dataListener != null) {
            dataListener.onETILTDButtonPressed(temperature);
        }
    }

    @Override
    public void updateType(int type) {
        if (dataListener != null) {
            dataListener.onProbeTypeChanged(type);
        }
    }

    @Override
    public void updateBatteryLevel(int percent) {
        if (dataListener != null) {
            dataListener.onBatteryLevelReceived(percent);
        }
    }

    @Override
    public void updateStatus(int status) {
        if (dataListener != null) {
            dataListener.onProbeStatusChanged(status);
        }
    }

    @Override
    public void notifyUnsupportedProbe() {
        if (dataListener != null) {
            dataListener.onUnsupportedProbe();
        }
    }

    @Override
    public void notifyConnectionListeners(int newStatus) {
        String TAG = "notifyConnectionListeners()";
        String l = TAG + ", newStatus:" + newStatus;
        // The status is stored before the listeners run, so a listener added later is replayed the
        // latest value.
        currentProbeStatus = newStatus;
        for (ConnectionListener listener : connectionListeners) {
            switch (newStatus){
                case 2:
                    listener.onDeviceInitializing();
                    break;
                case 5:
                    listener.onDeviceConnecting();
                    break;
                case 6:
                    listener.onDeviceConnected();
                    break;
                case 3:
                case 1:
                    listener.onDeviceDisconnected();
                    break;
                case 4:
                    listener.onDeviceDisconnecting();
                    break;
                // Unknown (0) is the status before the provider reports one: nothing to tell yet.
                case 0:
                    break;

                // Unsupported (7) and any unmapped status clear the selected device and stop the
                // provider; this runs once per listener, and after the first stop btProvider is
                // null.
                case 7:
                default:
                    saveSelectedBTDevice("None");
                    listener.onDeviceConnectionFailed();
                    stopProvider();
                    break;
            }
        }
        // Without a listener the loop never runs, so an unsupported probe is dropped here.
        if (newStatus == 7 && connectionListeners.isEmpty()) {
            saveSelectedBTDevice("None");
            stopProvider();
        }
    }
}
