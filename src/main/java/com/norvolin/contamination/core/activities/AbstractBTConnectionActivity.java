/*
 * Adds Bluetooth probe handling to the base activity. Connection-state callbacks from ProbeManager
 * recolor the action bar Bluetooth icon: green when connected, yellow while connecting or
 * disconnecting, blue while initializing, gray when failed or disconnected. The listener is added
 * in onResume and removed in onDestroy, so it keeps receiving callbacks while paused.
 * connectPreviouslyUsedProbe restarts the saved probe only if it is still paired, and the
 * Bluetooth menu item opens the probe list.
 */
package com.norvolin.contamination.core.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.norvolin.contamination.R;
import com.norvolin.contamination.core.devices.BTProvider;
import com.norvolin.contamination.core.devices.ProbeManager;
import com.norvolin.contamination.core.devices.ProbeManagerFactory;

public abstract class AbstractBTConnectionActivity extends AbstractActivity implements ProbeManager.ConnectionListener {
    /**
     * Probe type value requested when the Bluetooth menu item opens the probe list.
     */
    private static final int PROBE_TYPE_CSP = 2;
    private ProbeManager probeManager;
    protected IconDrawable bluetoothIcon;

    /**
     * Builds the "name (address)" string that is stored as the selected device, and against which
     * saved selections are compared.
     */
    private String getDeviceFullName(BluetoothDevice device) {
        return device.getName() + " (" + device.getAddress() + ")";
    }

    /**
     * With no adapter or Bluetooth off, the saved selection is cleared to none. Otherwise, the
     * provider starts only if a bonded non-LE device has exactly the saved name-and-address
     * string. If no such device is bonded, nothing starts and the selection is kept.
     */
    protected void connectPreviouslyUsedProbe() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            probeManager.saveSelectedBTDevice(BTProvider.SELECTED_DEVICE_NONE);
        } else {
            String previousDevice = probeManager.getSelectedBTDevice();
            if(!previousDevice.equals(BTProvider.SELECTED_DEVICE_NONE)) {
                boolean deviceIsActive = false;
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                    // Skips Bluetooth LE-only devices. Classic and dual-mode devices are still
                    // compared.
                    if(device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                        String deviceFullName = getDeviceFullName(device);
                        if(previousDevice.equals(deviceFullName)) {
                            deviceIsActive = true;
                            break;
                        }
                    }
                }
                if(deviceIsActive) {
                    probeManager.setProvider(BTProvider.PROVIDER_PROBEIF, getApplicationContext());
                    // Listeners are told connecting before the provider starts, so the icon turns
                    // yellow at once.
                    probeManager.notifyConnectionListeners(BTProvider.CONNECTION_ST_CONNECTING);
                    probeManager.startProvider(probeManager.getSelectedProbetype(), previousDevice);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IconDrawable drawable = new IconDrawable(this, FontAwesomeIcons.fa_bluetooth);
        bluetoothIcon = drawable.colorRes(R.color.gray).actionBarSize();
        // connectPreviouslyUsedProbe uses this field, so it must be called only after onCreate.
        probeManager = ProbeManagerFactory.getManager(this);
    }

    @Override
    protected void onDestroy() {
        probeManager.removeConnectionListener(this);
        super.onDestroy();
    }

    @Override
    public void onDeviceConnected() {
        bluetoothIcon.colorRes(R.color.green);
    }

    @Override
    public void onDeviceConnecting() {
        bluetoothIcon.colorRes(R.color.yellow);
    }

    @Override
    public void onDeviceConnectionFailed() {
        bluetoothIcon.colorRes(R.color.gray);
    }

    @Override
    public void onDeviceDisconnected() {
        bluetoothIcon.colorRes(R.color.gray);
    }

    @Override
    public void onDeviceDisconnecting() {
        bluetoothIcon.colorRes(R.color.yellow);
    }

    @Override
    public void onDeviceInitializing() {
        bluetoothIcon.colorRes(R.color.blue);
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume, so icon updates are wired before the base class checks
        // for session expiry.
        ProbeManagerFactory.getManager(this).addConnectionListener(this);
        super.onResume();
    }

    protected void startProbeListActivity(String connectActivityKey, int connectActivity, String requestProbeTypeKey, int requestProbeTypeVal) {
        Intent intent = new Intent(this, ProbeListActivity.class);
        intent.putExtra(connectActivityKey, connectActivity);
        intent.putExtra(requestProbeTypeKey, requestProbeTypeVal);
        startActivity(intent);
    }

    /** The Bluetooth icon of a screen's action bar opens the probe list for the CSP probe. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bluetooth) {
            // Still falls through to super, so this item also restarts the usage countdown.
            startProbeListActivity(ProbeListActivity.PARAM_KEY_DEVICE_CLASS, -1, ProbeListActivity.PARAM_KEY_PROBE_TYPE, PROBE_TYPE_CSP);
        }
        return super.onOptionsItemSelected(item);
    }
}
