/*
 * Shows a list of Bluetooth probes built from two sources, the system's bonded devices and the
 * devices the ProbeLibrary scanner knows, and lets the user connect to or disconnect from one of
 * them at a time. Tapping a row goes through showLoadingMessage, which drives ProbeManager and
 * stores the selected device name. ProbeManager then reports progress through the
 * ConnectionListener callbacks, which update the adapter's connection status and selected row. The
 * adapter's selected position is the shared state: while a row is selected, menu actions and other
 * rows are refused. onResume registers the connection listener and library callbacks, onPause
 * removes the library callbacks, and a receiver for adapter state changes toggles the disabled
 * snackbar and rebuilds the list.
 */
package com.norvolin.android.core.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.norvolin.android.core.R;
import com.norvolin.android.core.devices.ProbeManager;
import com.norvolin.android.core.devices.ProbeManagerFactory;
import com.norvolin.android.core.models.Probe;
import com.norvolin.android.core.views.recycler.EmptyRecyclerView;
import com.norvolin.android.core.views.recycler.SimpleDividerItemDecoration;
import com.norvolin.android.core.views.recycler.adapter.ProbeListAdapter;

import java.util.Set;

import talnolix.core.api.devices.ProbeDevice;
import talnolix.core.api.devices.ProbeLibrary;

/**
 * Activity that lists and manages paired and scanned bluetooth devices. Note
 * also that this supports extra parameters to filter the listed paired
 * devices. see {@link ProbeListActivity#setBluetoothTypes}
 */
public class ProbeListActivity extends AbstractActivity implements
		ProbeManager.ConnectionListener {
		
	

	/**
	 * These views are injected by ButterKnife.bind in onCreate and are null until then, so
	 * initRecyclerAdapters and createSnackbar must run after that call.
	 */
	@BindView(R.id.bt_devices_recycler_view)
	EmptyRecyclerView btDevicesRecyclerView;
	
	@BindView(R.id.coordinator_bluetooth)
	CoordinatorLayout coordinatorLayout;	
	
	@BindView(R.id.bt_empty_list)
	View emptyView;
	
	/**
	 * Passed as the tag when registering the library callbacks in onResume.
	 */
	private final String TAG = ProbeListActivity.class.getSimpleName();

	/** Filter key for extra intent for {@link android.bluetooth.BluetoothClass#getDeviceClass()} **/
	public static final String PARAM_KEY_DEVICE_CLASS = "deviceClass";

	/** Filter key for extra intent for the probe type **/
	public static final String PARAM_KEY_PROBE_TYPE = "probeType";

	/** List all Available BT LE and LW devices **/
	private final int DEVICE_CLASS_UNLIMITED = -1;

	/** Flag to check if bluetooth permission was asked **/
	private final String BLUETOOTH_PERMISSION_ASKED = "BLUETOOTH_PERMISSION_ASKED";

	/** Status of the bluetooth adapter **/	
	private final int NOT_SUPPORTED = 0;
	/**
	 * Together with NOT_SUPPORTED these are the three values getBluetoothStatus returns.
	 */
	private final int ENABLED = 1;
	private final int DISABLED = 2;

	/**
	 * Application context set in onCreate before initRecyclerAdapters, which hands it to the
	 * adapter; it is also used for toasts and setProvider.
	 */
	private Context mContext;

	/**
	 * Null on hardware without Bluetooth; onResume finishes the activity in that case before any
	 * listing calls getBondedDevices.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * The default -1 lets every bonded device through; setBluetoothTypes may replace it with a
	 * class from the launching intent.
	 */
	private int mDeviceClass = DEVICE_CLASS_UNLIMITED;
	/**
	 * Stays 0 unless the intent carries PARAM_KEY_PROBE_TYPE; it is stored and passed to
	 * startProvider when a row is connected.
	 */
	private int mProbeType = 0;

	private ProbeListAdapter mItemAdapter;
	private ProbeManager probeManager;
	private SharedPreferences mSharedPrefs;
	/**
	 * Built once in createSnackbar, shown while Bluetooth is off and dismissed by the receiver on
	 * STATE_ON.
	 */
	private Snackbar mSnackbar;	
	
	private ProbeLibrary mTalnoLix;
	/**
	 * Non-null only between onResume and onPause, so each registration is deregistered exactly
	 * once.
	 */
	private Object mTalnoLixCallbackHandle;
	

	/**
	 * Enables Bluetooth when asked
	 * @param view
	 */
	private void enableBluetooth(View view) {
		// Turns the adapter on without a user dialog; the outcome arrives later as an
		// ACTION_STATE_CHANGED broadcast handled by mReceiver.
		mBluetoothAdapter.enable();
	}

	private void addDeviceClicked() {
		// Opens the system Bluetooth settings screen by explicit component so the user can pair
		// devices; new pairings show up when onResume lists bonded devices again.
		Intent i = new Intent(android.content.Intent.ACTION_MAIN, null);
		i.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
		i.setComponent(new ComponentName("com.android.settings",
				"com.android.settings.bluetooth.BluetoothSettings"));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/**
	 * Resets the selection the same way a failed connection does, then deletes every device from
	 * the library so the next scan starts from an empty list.
	 */
	private void clearDevices() {		 
		mItemAdapter.setConnectionStatus(-1);
		mItemAdapter.refreshSelectedItem();
		mItemAdapter.setSelectedItemPosition(ProbeListAdapter.NONE_SELECTED);
		probeManager.saveSelectedBTDevice("None");
		for (final ProbeDevice probe : mTalnoLix.getDeviceList()) {
			mTalnoLix.deleteDevice(probe);
		}
	}

	private void createSnackbar() {
		Snackbar snackbar = Snackbar.make(coordinatorLayout,
				getString(R.string.bluetooth_disabled), Snackbar.LENGTH_INDEFINITE);
		// The indefinite snackbar stays up until dismissed; its action turns Bluetooth on.
		snackbar.setAction(getString(R.string.bluetooth_enable), view -> enableBluetooth(view));
		mSnackbar = snackbar;		
	}

	private int getBluetoothStatus() {
		// The null check must come first, since isEnabled would otherwise be called on a missing
		// adapter.
		if (mBluetoothAdapter == null) {
			return NOT_SUPPORTED;
		}

		if (mBluetoothAdapter.isEnabled()) {
			return ENABLED;
		} else {
			return DISABLED;
		}
	}

	/** Returns true if bluetooth permission has been previously asked **/
	private boolean hasBluetoothActivationBeenAsked() {
		// Defaults to false, so the first time Bluetooth is found disabled the user is prompted;
		// later the snackbar is shown instead.
		return mSharedPrefs.getBoolean(BLUETOOTH_PERMISSION_ASKED, false);
	}

	private void initRecyclerAdapters() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		btDevicesRecyclerView.setLayoutManager(layoutManager);
		btDevicesRecyclerView.setHasFixedSize(true);
		
		// Row taps report their position to showLoadingMessage, which decides between connecting,
		// refusing and disconnecting.
		mItemAdapter = new ProbeListAdapter(mContext,position -> showLoadingMessage(position));
		btDevicesRecyclerView.setAdapter(mItemAdapter);
		btDevicesRecyclerView.setEmptyView(emptyView);
		btDevicesRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
		
	}

	/** Get all paired BT LE and LW Devices **/
	private void listPairedDevices() {
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : devices) {
			// With the default -1 every device passes; with a class from the intent, any device of
			// another class is skipped.
			if (mDeviceClass != DEVICE_CLASS_UNLIMITED
					&& device.getBluetoothClass().getDeviceClass() != mDeviceClass) {
				continue;
			}
			// Rows are added at position 0; the selected flag comes from probeManager for this
			// device.
			mItemAdapter.addItem(0, Probe.Factory.fromBluetoothDevice(device), probeManager.isSelected(device), probeManager.isConnected(1));
		}
	}

	/**
	 * Get all scanned BT LE and LW devices that is currently in range
	 */
	private void listScannedDevices() {
		// Library devices are added after the paired ones, also at position 0.
		for (ProbeDevice device : mTalnoLix.getDeviceList()) {
			mItemAdapter.addItem(0, Probe.Factory.fromTalnolixDevice(device),
					probeManager.getSelectedBTDevice().contains(device.getIdentifier()), (probeManager.getProviderType() == 2 && probeManager.isProviderConnected()));
		}		
	}

	private void promptToEnableBluetooth() {
		// The flag is set whatever the user answers in the system dialog, so the prompt appears at
		// most once while the preference holds.
		startBluetoothSettingsActivity();
		SharedPreferences.Editor edt = mSharedPrefs.edit();
		edt.putBoolean(BLUETOOTH_PERMISSION_ASKED, true);
		edt.apply();
	}

	private void refreshRecycleAdapters() {
		// Clearing first keeps a refresh from duplicating rows; the adapter is refreshed once
		// after both sources are added.
		mItemAdapter.clear();
		listPairedDevices();
		listScannedDevices();
		mItemAdapter.refreshAdapter();
	}	

	private void setBluetoothTypes(Intent intent) {
		// Each extra is applied only when present, so a missing one keeps its default.
		if (intent.hasExtra(PARAM_KEY_PROBE_TYPE)) {
			mProbeType = intent.getIntExtra(PARAM_KEY_PROBE_TYPE, 0);
		}

		if (intent.hasExtra(PARAM_KEY_DEVICE_CLASS)) {
			mDeviceClass = intent.getIntExtra(PARAM_KEY_DEVICE_CLASS,
					DEVICE_CLASS_UNLIMITED);
		}
	}

	private void startBluetoothSettingsActivity() {
		Intent enableBtIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		
		// ACTION_REQUEST_ENABLE asks the user through a system dialog rather than enabling
		// directly.
		startActivityForResult(enableBtIntent, 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_probe_list);
		// Binding must follow setContentView because the views are looked up in the inflated
		// layout.
		ButterKnife.bind(this);
		
		probeManager = ProbeManagerFactory.getManager(this);
		mContext = getApplicationContext();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		initRecyclerAdapters();
		setBluetoothTypes(getIntent());
		createSnackbar();
		
		
		// Register the BroadcastReceiver
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		// The receiver stays registered while the activity is paused, so state changes made in
		// another screen still update the list.
		registerReceiver(mReceiver, filter); // Don't forget to unregister
												// during onDestroy
		
		mTalnoLix = ProbeLibrary.getInstance(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bt_scan_menu, menu);
		// Both menu resources are inflated into the same menu, and their icons are replaced with
		// black icon-font drawables at action bar size.
		inflater.inflate(R.menu.bt_device_menu, menu);
		
		menu.findItem(R.id.action_scan_devices).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_refresh).colorRes(R.color.black).actionBarSize());
		menu.findItem(R.id.action_add_device_pair).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_plus).colorRes(R.color.black).actionBarSize());
		
		return true;
	}	

	@Override
	protected void onDestroy() {
		probeManager.removeConnectionListener(this);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	// Connection Listener methods

	@Override
	public void onDeviceConnected() {
		// Progress callbacks only change the status and redraw the selected row; the selection
		// itself is kept.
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
		// A failure also drops the selection and stored device, stops the provider and rebuilds
		// the whole list.
		mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_FAILED);
		mItemAdapter.refreshSelectedItem();
		mItemAdapter.setSelectedItemPosition(ProbeListAdapter.NONE_SELECTED);
		probeManager.saveSelectedBTDevice("None");
		probeManager.stopProvider();
		refreshRecycleAdapters();
	}

	@Override
	public void onDeviceDisconnected() {	
		// Acts only after a requested disconnect or from a live connection; for example, a
		// disconnect while STATUS_CONNECTING leaves the row selected.
		if (mItemAdapter.getConnectionStatus() == ProbeListAdapter.STATUS_DISCONNECTING
				|| mItemAdapter.getConnectionStatus() == ProbeListAdapter.STATUS_CONNECTED) {
			mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_DISCONNECTED);
			mItemAdapter.refreshSelectedItem();
			mItemAdapter.setSelectedItemPosition(ProbeListAdapter.NONE_SELECTED);
			probeManager.saveSelectedBTDevice("None");			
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
		// While any row is selected, every menu item is refused here, including those super would
		// handle.
		if (mItemAdapter.getSelectedItemPosition() != ProbeListAdapter.NONE_SELECTED) {
			Toast.makeText(this, getString(R.string.not_allowed_due_to_connected_device),
					Toast.LENGTH_SHORT).show();
			return true;
		}

		if (item.getItemId() == R.id.action_add_device_pair) {
			addDeviceClicked();
			return true;
		} else if (item.getItemId() == R.id.action_scan_devices) {						
			// Scanning stops the provider, clears library devices and selection, rebuilds the list
			// from paired devices, then starts a scan whose results arrive through onNewDevice and
			// whose end reaches onScanComplete.
			probeManager.stopProvider();					
			clearDevices();
			refreshRecycleAdapters();
			mTalnoLix.startScan(1, 10); 
			loader.show(getString(R.string.scanning_bt_le_devices));
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	protected void onPause() {			
		// Deregisters only if onResume registered, then clears the handle so a second pause does
		// nothing.
		if (this.mTalnoLixCallbackHandle != null) {			
			this.mTalnoLix.deregisterCallbacks(this.mTalnoLixCallbackHandle);
			this.mTalnoLixCallbackHandle = null;
		}
		super.onPause();
	}

	// Resuming the activity refreshes the list of available bluetooth
	// devices, unless bluetooth activation has to be prompted first
	@Override
	protected void onResume() {
		super.onResume();
		// Unsupported hardware ends the activity and returns before any listener is registered; a
		// first-time disabled state prompts without listing; a later disabled state lists and
		// shows the snackbar; an enabled adapter just lists.
		if (getBluetoothStatus() == NOT_SUPPORTED) {
			Toast.makeText(this, getString(R.string.bluetooth_not_supported),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else if (getBluetoothStatus() == DISABLED
				&& !hasBluetoothActivationBeenAsked()) {
			promptToEnableBluetooth();
		} else if (getBluetoothStatus() == DISABLED
				&& hasBluetoothActivationBeenAsked()) {
			// Populate Devices
			refreshRecycleAdapters();

			mSnackbar.show();

		} else {
			refreshRecycleAdapters();

		}

		probeManager.addConnectionListener(this);
		// Registered on every resume, matching the deregistration in onPause.
		mTalnoLixCallbackHandle = mTalnoLix.registerCallbacks(mTalnolixCallbacks, this.TAG);
		mTalnoLix.getDeviceList();
		
	}

	private void showLoadingMessage(int position) {
		// The position comes from the row click, so it indexes the adapter's current items.
		Probe probe = (Probe) mItemAdapter.getItems().get(position);

		// With nothing selected the tapped probe is connected: provider chosen by probe type, name
		// and probe type stored, provider started, row marked connecting.
		if (mItemAdapter.getSelectedItemPosition() == ProbeListAdapter.NONE_SELECTED) {			 
			// Show connecting toast
			Toast.makeText(mContext, getString(R.string.bluetooth_connecting_to_probe) + probe.getName(),
					Toast.LENGTH_SHORT).show();

			probeManager.setProvider(probe.getType(), mContext);
			probeManager.saveSelectedBTDevice(probe.getFullName());
			probeManager.saveProbetype(mProbeType);
			probeManager.startProvider(mProbeType, probe.getFullName());
			 
			mItemAdapter.setSelectedItemPosition(position);
			mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_CONNECTING);
			mItemAdapter.refreshChangedItem(position);
		} else if (mItemAdapter.getSelectedItemPosition() != position) {			
			Toast.makeText(mContext, getString(R.string.bluetooth_another_probe_selected),
					Toast.LENGTH_SHORT).show();
		} else {
			// Disconnect from bluetooth device
			Toast.makeText(mContext, getString(R.string.bluetooth_disconnecting_probe) + probe.getName(),
					Toast.LENGTH_SHORT).show();
 
			// From a live connection the row stays selected as DISCONNECTING, so
			// onDeviceDisconnected later clears it; in any other status the selection is cleared
			// right away.
			if (mItemAdapter.getConnectionStatus() == ProbeListAdapter.STATUS_CONNECTED) {				
				mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_DISCONNECTING);
				probeManager.stopProvider();
				mItemAdapter.refreshChangedItem(position);
				probeManager.saveSelectedBTDevice("None"); 
			} else{				
				mItemAdapter.setConnectionStatus(ProbeListAdapter.STATUS_DISCONNECTED);
				mItemAdapter.setSelectedItemPosition(ProbeListAdapter.NONE_SELECTED);
				probeManager.stopProvider();
				mItemAdapter.refreshChangedItem(position);
				probeManager.saveSelectedBTDevice("None");
			}
		}
	}
	
	//Talnolix section 
	
	
	ProbeLibrary.Callbacks mTalnolixCallbacks = new ProbeLibrary.SimpleCallbacks() {

		@Override
		public void onNewDevice(ProbeDevice devInfo, long scanSessionTime) {			 			 
			// Each scan result is added at position 0 and the whole adapter is refreshed.
			mItemAdapter.addItem(0, Probe.Factory.fromTalnolixDevice(devInfo), probeManager.isSelected(devInfo), probeManager.isConnected(2));
			mItemAdapter.refreshAdapter();
		}

		@Override
		public void onScanComplete(int status, int numberFound) {
			// Dismisses the loader shown when the scan started, and warns when the scan found
			// nothing.
			loader.dismiss();
			if(numberFound < 1){
				Toast.makeText(ProbeListActivity.this, getString(R.string.empty_scanning_result_check_device), Toast.LENGTH_SHORT).show();				
			} 			
		}
	};


	/*********************
	 * Broadcast Receiver
	 ***************************************************************/
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
 
			 
		       String stateExtra = BluetoothAdapter.EXTRA_STATE;
	           // A missing extra yields -1, which matches no case below.
	           int state = intent.getIntExtra(stateExtra, -1);
	        
 
				if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {			 
	                switch (state) {
	                // STATE_ON hides the snackbar and STATE_OFF shows it, each rebuilding the
	                // list; transitional states are ignored.
	                case (BluetoothAdapter.STATE_ON): 
	                    mSnackbar.dismiss();	                    		                	
	                	refreshRecycleAdapters();
	                	break;
	                case (BluetoothAdapter.STATE_OFF): 
	                	mSnackbar.show();
	                	refreshRecycleAdapters();
	                	break;
	                }
			}

		}
	};

	
}
