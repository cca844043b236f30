/*
 * Lists Bluetooth probes from two sources, the adapter's bonded devices (optionally filtered by
 * device class) and the devices held by a TalnoLix DeviceManager, and lets the user connect or
 * disconnect one probe at a time. A row tap drives ProbeManager by setting the provider, saving
 * the selection and starting or stopping it. ProbeManager's ConnectionListener callbacks feed
 * status back into ProbeListAdapter, whose selected position and connection status are the shared
 * state every path reads and resets. Bluetooth on/off broadcasts toggle a snackbar and rebuild the
 * list. The scan menu drops all connections before starting an LE scan whose completion rebuilds
 * the list again.
 */
package com.norvolin.contamination.core.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.norvolin.contamination.R;
import com.norvolin.contamination.core.devices.BTProvider;
import com.norvolin.contamination.core.devices.ProbeManager;
import com.norvolin.contamination.core.devices.ProbeManagerFactory;
import com.norvolin.contamination.core.models.Probe;
import com.norvolin.contamination.core.views.recycler.SimpleDividerItemDecoration;
import com.norvolin.contamination.core.views.recycler.adapter.ProbeListAdapter;
import com.norvolin.contamination.databinding.ActivityProbeListBinding;

import talnolix.device.Device;
import talnolix.device.DeviceManager;

/**
 * Implements ConnectionListener so the manager's connection events update the row stored as
 * selected in the adapter.
 */
public class ProbeListActivity extends AbstractActivity implements ProbeManager.ConnectionListener {

    /**
     * Passed as the subscriber tag when subscribing to the TalnoLix manager in onResume.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Intent extra keys read by setBluetoothTypes: the device class filters bonded devices, and
     * the probe type is handed to saveProbetype and startProvider.
     */
    public static final String PARAM_KEY_DEVICE_CLASS = "deviceClass";
    public static final String PARAM_KEY_PROBE_TYPE = "probeType";

    /**
     * Sentinel meaning bonded devices are listed without checking their Bluetooth device class.
     */
    private final int DEVICE_CLASS_UNLIMITED = -1;
    /**
     * Preference key that records the enable prompt was already shown, so later resumes with
     * Bluetooth off show the snackbar instead of prompting again.
     */
    private final String BLUETOOTH_PERMISSION_ASKED = "BLUETOOTH_PERMISSION_ASKED";
    /**
     * Return codes of getBluetoothStatus, compared in onResume.
     */
    private final int NOT_SUPPORTED = 0;
    private final int ENABLED = 1;
    private final int DISABLED = 2;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private SharedPreferences mSharedPrefs;
    private ProbeListAdapter mItemAdapter;
    private Snackbar mSnackbar;

    /**
     * Defaults that stay in force when the launching intent carries no matching extra.
     */
    private int mDeviceClass = DEVICE_CLASS_UNLIMITED;
    private int mProbeType = 0;
    private DeviceManager mTalnoLix;
    /**
     * Holds what subscribe returned; null while not subscribed.
     */
    private Object mTalnoLixCallbackHandle;
    private ProbeManager probeManager;
    private ActivityProbeListBinding binding;


    /**
     * Pairing is left to the system settings screen; the list picks up new bonds on the next
     * refresh.
     */
    private void addDeviceClicked() {
        launchSettingsActivity();
    }

    /**
     * Status is set and the selected row redrawn before the selection is cleared, since
     * refreshSelectedItem needs a selected row to act on; then every TalnoLix device is
     * disconnected.
     */
    private void clearDevices() {
        mItemAdapter.setConnectionStatus(-1);
        mItemAdapter.refreshSelectedItem();
        mItemAdapter.setSelectedItemPosition(ProbeListAdapter.NONE_SELECTED);
        probeManager.saveSelectedBTDevice(BTProvider.SELECTED_DEVICE_NONE);
        for (Device device: mTalnoLix.getDevices()) {
            mTalnoLix.disconnect(device);
        }
    }

    /**
     * Indefinite, so it stays up until the receiver sees STATE_ON; its action enables the adapter
     * directly instead of opening a dialog.
     */
    private void createSnackbar() {
        mSnackbar = Snackbar.make(
                binding.probeListCoordinator,
                getString(R.string.bluetooth_disabled),
                Snackbar.LENGTH_INDEFINITE);
        mSnackbar.setAction(getString(R.string.bluetooth_enable), view -> mBluetoothAdapter.enable());
    }

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, which is what NOT_SUPPORTED
     * stands for.
     */
    private int getBluetoothStatus() {
        if (mBluetoothAdapter == null) {
            return NOT_SUPPORTED;
        }
        if (mBluetoothAdapter.isEnabled()) {
            return ENABLED;
        } else {
            return DISABLED;
        }
    }

    /**
     * Defaults to false, so the first resume with Bluetooth off prompts.
     */
    private boolean hasBluetoothActivationBeenAsked() {
        return mSharedPrefs.getBoolean(
                BLUETOOTH_PERMISSION_ASKED,
                false);
    }

    /**
     * The click handler has three cases. With nothing selected, a tap on row 2 starts a connection
     * to it. With row 0 selected, a tap on row 2 only shows a toast. A second tap on row 0 stops
     * the provider.
     */
    private void initRecyclerAdapters() {
        final LinearLayoutManager manager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        binding.btDevicesRecyclerView.setLayoutManager(manager);
        binding.btDevicesRecyclerView.setHasFixedSize(true);
        mItemAdapter = new ProbeListAdapter(mContext, index -> {
            Probe probe = mItemAdapter.getItems().get(index);
            if (mItemAdapter.getSelectedItemPosition() == ProbeListAdapter.NONE_SELECTED) {
                Toast.makeText(mContext, getString(R.string.bluetooth_connecting_to_probe) + probe.getName(),
                        Toast.LENGTH_SHORT).show();
                // The provider type is set before the selection is saved and the provider started,
                // so startProvider runs against the provider for this probe's type.
                probeManager.setProvider(probe.getType(), mContext);
                probeManager.saveSelectedBTDevice(probe.getFullName());
                probeManager.saveProbetype(mProbeType);
                probeManager.startProvider(mProbeType, probe.getFullName());
                mItemAdapter.setSelectedItemPosition(index);
                // STATUS_CONNECTING is the same value onDeviceConnecting sets, so the row shows
                // connecting before the manager reports back.
                mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_CONNECTING);
                mItemAdapter.refreshChangedItem(index);

            } else if (mItemAdapter.getSelectedItemPosition() != index) {
                Toast.makeText(mContext, getString(R.string.bluetooth_another_probe_selected),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, getString(R.string.bluetooth_disconnecting_probe) + probe.getName(),
                        Toast.LENGTH_SHORT).show();
                // A connected probe keeps its selection in DISCONNECTING until
                // onDeviceDisconnected clears it; in any other state (connecting, failed) the
                // selection is dropped at once.
                if (mItemAdapter.getConnectionStatus() == ProbeListAdapter.STATUS_CONNECTED) {
                    mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_DISCONNECTING);
                }
                else {
                    mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_DISCONNECTED);
                    mItemAdapter.setSelectedItemPosition(ProbeListAdapter.NONE_SELECTED);
                }
                probeManager.stopProvider();
                mItemAdapter.refreshChangedItem(index);
                probeManager.saveSelectedBTDevice(BTProvider.SELECTED_DEVICE_NONE);
            }
        });
        binding.btDevicesRecyclerView.setAdapter(mItemAdapter);
        // Shows binding.emptyView in place of the list while the adapter has no items.
        binding.btDevicesRecyclerView.setEmptyView(binding.emptyView);
        binding.btDevicesRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
    }

    /**
     * Falls back from the Bluetooth settings screen to general settings, then to a toast, when the
     * device lacks or refuses either screen.
     */
    private void launchSettingsActivity() {
        try {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } catch (ActivityNotFoundException | SecurityException exception) {
            try {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (ActivityNotFoundException | SecurityException exception2) {
                Toast.makeText(this, getString(R.string.bluetooth_not_supported),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Every row is inserted at index 0, so rows end up in reverse iteration order. The connected
     * flag asks about the PROVIDER_PROBEIF provider, not the individual device.
     */
    private void listPairedDevices() {
        for (BluetoothDevice device: mBluetoothAdapter.getBondedDevices()) {
            // A device is kept when no class filter was given or its major-and-minor class equals
            // the requested one.
            if (mDeviceClass == DEVICE_CLASS_UNLIMITED ||
                    device.getBluetoothClass().getDeviceClass() == mDeviceClass) {
                mItemAdapter.addItem(0, Probe.Factory.fromBluetoothDevice(device),
                        probeManager.isSelected(device),
                        probeManager.isConnected(BTProvider.PROVIDER_PROBEIF)
                        );
            }
        }
    }

    /**
     * A row is marked selected when the saved selection string contains the device identifier. It
     * is marked connected only when the active provider is TalnoLix and that provider reports a
     * connection.
     */
    private void listScannedDevices() {
        for (Device device: mTalnoLix.getDevices()) {
            mItemAdapter.addItem(0, Probe.Factory.fromTalnolixDevice(device),
                    probeManager.getSelectedBTDevice().contains(device.getIdentifier()),
                    (probeManager.getProviderType() == BTProvider.PROVIDER_TALNOLIX)
                            && probeManager.isProviderConnected());
        }
    }

    /**
     * The flag is stored right after the request is launched, whatever the user answers, so the
     * prompt is shown at most once while the preference persists.
     */
    private void promptToEnableBluetooth() {
        startBluetoothSettingsActivity();
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(BLUETOOTH_PERMISSION_ASKED, true);
        editor.apply();
    }

    /**
     * Clearing first avoids duplicates; scanned devices are added after paired ones and, inserted
     * at index 0, end up above them; one refresh redraws the whole list.
     */
    private void refreshRecycleAdapters() {
        mItemAdapter.clear();
        listPairedDevices();
        listScannedDevices();
        mItemAdapter.refreshAdapter();
    }

    /**
     * Each field is overwritten only when its extra is present, so a missing extra keeps the
     * default above.
     */
    private void setBluetoothTypes(Intent intent) {
        if (intent.hasExtra(PARAM_KEY_PROBE_TYPE)) {
            this.mProbeType = intent.getIntExtra(PARAM_KEY_PROBE_TYPE, 0);
        }
        if (intent.hasExtra(PARAM_KEY_DEVICE_CLASS)) {
            this.mDeviceClass = intent.getIntExtra(PARAM_KEY_DEVICE_CLASS, DEVICE_CLASS_UNLIMITED);
        }
    }

    private void startBluetoothSettingsActivity() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The answer to this request is seen through the STATE_CHANGED broadcast and the following
        // onResume.
        startActivityForResult(enableBtIntent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityProbeListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The recycler is set up before the intent extras are read and the snackbar is created;
        // mTalnoLix is assigned last, so it is only usable from onResume onward.
        probeManager = ProbeManagerFactory.getManager(this);
        // Application context, so toasts and the adapter do not hold on to this activity.
        mContext = getApplicationContext();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        initRecyclerAdapters();
        setBluetoothTypes(getIntent());
        createSnackbar();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so Bluetooth state changes are handled
        // even while the activity is paused.
        this.registerReceiver(mReceiver, filter);
        mTalnoLix = DeviceManager.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Both menu resources go into the same menu; their items then get FontAwesome icons sized
        // for the action bar.
        inflater.inflate(R.menu.bt_scan_menu, menu);
        inflater.inflate(R.menu.bt_device_menu, menu);
        MenuItem item = menu.findItem(R.id.action_scan_devices);
        item.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_refresh)
                .colorRes(R.color.black)
                .actionBarSize());
        item = menu.findItem(R.id.action_add_device_pair);
        item.setIcon(new IconDrawable(this, FontAwesomeIcons.fa_plus)
                .colorRes(R.color.black)
                .actionBarSize());
        return true;
    }

    @Override
    protected void onDestroy() {
        // The listener and receiver are released before super.onDestroy.
        probeManager.removeConnectionListener(this);
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onDeviceConnected() {
        // Each status callback updates only the row at the adapter's selected position.
        mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_CONNECTED);
        mItemAdapter.refreshSelectedItem();
    }

    @Override
    public void onDeviceConnecting() {
        mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_CONNECTING);
        mItemAdapter.refreshSelectedItem();
    }

    @Override
    public void onDeviceConnectionFailed() {
        // Failure resets status, selection, saved device and provider, then rebuilds the list so
        // every row's flags are recomputed from the manager.
        mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_FAILED);
        mItemAdapter.refreshSelectedItem();
        mItemAdapter.setSelectedItemPosition(ProbeListAdapter.NONE_SELECTED);
        probeManager.saveSelectedBTDevice(BTProvider.SELECTED_DEVICE_NONE);
        probeManager.stopProvider();
        refreshRecycleAdapters();
    }

    @Override
    public void onDeviceDisconnected() {
        // Only a disconnect following CONNECTED or DISCONNECTING clears the selection; a
        // disconnect reported while CONNECTING or FAILED leaves the row selected.
        if ((mItemAdapter.getConnectionStatus() == ProbeListAdapter.STATUS_DISCONNECTING) ||
                (mItemAdapter.getConnectionStatus() == ProbeListAdapter.STATUS_CONNECTED)) {
            mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_DISCONNECTED);
            mItemAdapter.refreshSelectedItem();
            mItemAdapter.setSelectedItemPosition(ProbeListAdapter.NONE_SELECTED);
            probeManager.saveSelectedBTDevice(BTProvider.SELECTED_DEVICE_NONE);
            probeManager.stopProvider();
        }
    }

    @Override
    public void onDeviceDisconnecting() {
        mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_DISCONNECTING);
        mItemAdapter.refreshSelectedItem();
    }

    @Override
    public void onDeviceInitializing() {
        mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_INITIALIZING);
        mItemAdapter.refreshSelectedItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu actions are refused while any row is selected, including a probe that is still
        // connecting.
        if (mItemAdapter.getSelectedItemPosition() != ProbeListAdapter.NONE_SELECTED) {
            Toast.makeText(this, getString(R.string.not_allowed_due_to_connected_device),
                    Toast.LENGTH_SHORT).show();
            return true;
        } else {
            if (item.getItemId() == R.id.action_add_device_pair) {
                addDeviceClicked();
                return true;
            } else if (item.getItemId() == R.id.action_scan_devices) {
                // The provider is stopped and all TalnoLix devices disconnected before the list
                // is rebuilt, so stale entries are not shown as connected during the new scan.
                probeManager.stopProvider();
                clearDevices();
                refreshRecycleAdapters();
                // The loader shown here is dismissed in onScanComplete; a scan that cannot start
                // (no Bluetooth LE transport) never completes, so no loader is shown for it.
                if (mTalnoLix.startScan(1, BTProvider.SCANNING_DURATION)) {
                    loader.show(getString(R.string.scanning_bt_le_devices));
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The handle returned by subscribe in onResume is passed back to unsubscribe here and then
        // cleared, so each resume/pause pair subscribes and releases exactly once; a null handle
        // means nothing is subscribed.
        if (mTalnoLixCallbackHandle != null) {
            mTalnoLix.unsubscribe(mTalnoLixCallbackHandle);
            mTalnoLixCallbackHandle = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Not supported ends the activity before any subscription is made. With Bluetooth off, the
        // first visit prompts without refreshing the list, and later visits list devices and show
        // the snackbar.
        if (getBluetoothStatus() == NOT_SUPPORTED) {
            Toast.makeText(this, getString(R.string.bluetooth_not_supported), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        else if ((getBluetoothStatus() == DISABLED) &&
                (!hasBluetoothActivationBeenAsked())) {

            promptToEnableBluetooth();
        } else if ((getBluetoothStatus() == DISABLED) &&
                (hasBluetoothActivationBeenAsked())) {

            refreshRecycleAdapters();
            mSnackbar.show();
        }
        else {
            refreshRecycleAdapters();
        }
        // Listener and TalnoLix subscription are added on every resume, after the Bluetooth
        // checks, so they are skipped only when the activity finishes for lack of an adapter.
        probeManager.addConnectionListener(this);
        mTalnoLixCallbackHandle = mTalnoLix.subscribe(mTalnolixCallbacks, TAG);
        // The returned list is not used here; listing comes from refreshRecycleAdapters and
        // onNewDevice.
        mTalnoLix.getDevices();
    }

    /**
     * Each newly reported device goes to the top of the list with flags taken from the manager,
     * and the adapter is redrawn.
     */
    DeviceManager.DeviceListener mTalnolixCallbacks = new DeviceManager.DeviceListenerAdapter() {
        @Override
        public void onNewDevice(Device device, long timestamp) {
            mItemAdapter.addItem(0, Probe.Factory.fromTalnolixDevice(device),
                    probeManager.isSelected(device),
                    (probeManager.isConnected(BTProvider.PROVIDER_TALNOLIX)));
            mItemAdapter.refreshAdapter();
        }

        @Override
        public void onScanComplete(int status, int numberFound) {
            // The loader is dismissed before anything else, matching the one shown when the scan
            // started.
            loader.dismiss();
            // A scan that found zero devices tells the user to check the probe, yet the list is
            // still rebuilt from paired and known devices.
            if (numberFound < 1) {
                Toast.makeText(ProbeListActivity.this,
                        getString(R.string.empty_scanning_result_check_device),
                        Toast.LENGTH_SHORT).show();
            }
            refreshRecycleAdapters();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // -1 is the fallback if the broadcast carries no state, which matches no case below.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        mSnackbar.show();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        mSnackbar.dismiss();
                        break;
                    // Transitional states such as turning on or off return without refreshing the
                    // list.
                    default:
                        return;
                }
                refreshRecycleAdapters();
            }
        }
    };

}
