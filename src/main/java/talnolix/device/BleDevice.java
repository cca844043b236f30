/*
 * Wraps one Android Bluetooth LE peripheral as a device: it opens the GATT connection, reacts to
 * the stack's callbacks and drives a staged start-up. On connect, a device-information read
 * profile is installed and every readable characteristic is queued through gattQueue. Each read
 * result is turned into a protocol code that picks a command profile, whose characteristics are
 * read before a final queued step checks the required services and marks the device ready. The
 * five characteristic sets, the two profiles and the clientNotifications flag are shared between
 * the callback class and the outer methods, and the flag gates every update broadcast until
 * start-up finishes. Disconnects are resolved into retry, shutdown, communication failure or
 * Bluetooth-off states.
 */
package talnolix.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import talnolix.scan.AdvertisementData;
import talnolix.task.TaskQueue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@SuppressLint("DefaultLocale")
class BleDevice extends BaseDevice
{
    // Static members
    private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    
    /**
     * Cached process-wide by the first call that obtains a manager; while the manager lookup
     * yields null it stays null and the lookup is repeated on the next call.
     */
    private static BluetoothAdapter bluetoothAdapter;
    static private boolean checkAdapterEnabled(final Context context)
    {
       	// Initialize bluetooth adapter.
    	if (bluetoothAdapter == null)
    	{
    		final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    		bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    	}
 
    	// The enabled flag is re-read on every call, so Bluetooth turned off after the adapter was
    	// cached is still reported as disabled.
    	return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    } // checkAdapterEnabled()

    // BLE State
    private final BluetoothDevice bluetoothDevice;

    /**
     * A single callback instance, reused for every connectGatt call made by connect().
     */
    private final BluetoothGattCallback gattCallback;
    private BluetoothGatt gatt;
    /**
     * Raw BluetoothProfile value from the last connection callback, kept apart from the
     * ConnectionState passed to setState.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * False from connection until finishInitialisation succeeds; while false, protocol
     * notifications are dropped and broadcastUpdate sends nothing.
     */
    private boolean clientNotifications = false;
    private boolean notifyEnabled;
	
    /**
     * Retries left for resolveDisconnectedState; a retry happens only while this is above zero and
     * within 5000 ms of connectStartTime.
     */
    private int retryCount = 0;
	private long connectStartTime = 0;
	/**
	 * Set by a type 2 command and consumed by the next disconnect, which is then reported as a
	 * shutdown.
	 */
	private boolean shutdownPending;
	
    /**
     * Serialises GATT operations; replaced on each connect() and cancelled on every connection
     * state change. Null until the first connect().
     */
    private GattQueue gattQueue;
    
    // General characteristics
	private EmptyProfile defaultProtocol = new EmptyProfile();
	/**
	 * Both roles start as the same empty profile; setProtocol(0) replaces the read role and codes
	 * 1 to 4 replace the command role.
	 */
	private BaseGattProfile.GattDefaults readProtocol = defaultProtocol;
	private BaseGattProfile.GattCallbacks protocol = defaultProtocol;
	/**
	 * Bindings collected by addCharacteristicInfos and searched by findCharacteristicInfo to name
	 * characteristics in log text.
	 */
	private Set<GattBinding> characteristicInfos = new HashSet<GattBinding>();
	private AdvertisementData advertisement;
	private HashMap<UUID, String> uuidNames = new HashMap<UUID, String>();
	private Set<BluetoothGattCharacteristic> knownCharacteristics = new HashSet<BluetoothGattCharacteristic>();
	private Set<BluetoothGattCharacteristic> readableCharacteristics = new HashSet<BluetoothGattCharacteristic>();
	private Set<BluetoothGattCharacteristic> writableCharacteristics = new HashSet<BluetoothGattCharacteristic>();
	private Set<BluetoothGattCharacteristic> notifyCharacteristics = new HashSet<BluetoothGattCharacteristic>();
	private Set<BluetoothGattCharacteristic> indicateCharacteristics = new HashSet<BluetoothGattCharacteristic>();
	// -1 until a protocol has been selected
	private int protocolId = -1;
	/**
	 * Holds the same five set objects as the fields above, so clearCharacteristicSets empties all
	 * of them; a new set must be added here to be cleared on reconnect or close.
	 */
	private Collection<?>[] characteristicSets = new Collection<?>[] 
	{
		knownCharacteristics,
		readableCharacteristics,
		writableCharacteristics,
		notifyCharacteristics,
		indicateCharacteristics
	};

	private DeviceTask activeTask = null;

    /**
     * The starting state is DISCONNECTED when the adapter exists and is enabled, otherwise
     * UNAVAILABLE; the BluetoothDevice address becomes the device address.
     */
    BleDevice(final Context context, BluetoothDevice bluetoothDevice, final AdvertisementData advertisement)
    {
        super(context, bluetoothDevice.getAddress(), 1, checkAdapterEnabled(context)? ConnectionState.DISCONNECTED : ConnectionState.UNAVAILABLE);

        this.bluetoothDevice = bluetoothDevice;
		this.advertisement = advertisement;
		gattCallback = new BleGattCallback();
    } // BleDevice()

	/**
	 * Forwards each GATT event into the outer device's state; every read, write and descriptor
	 * callback reports completion to gattQueue whatever its status.
	 */
	private class BleGattCallback extends BluetoothGattCallback
	{
	    /**
	     * Switches to the command profile for a new protocol code: installs it, lets it map the
	     * discovered services, queues reads of its readable characteristics, then queues
	     * finishInitialisation after them. A code equal to the current one does nothing, so
	     * repeated read results don't restart start-up.
	     */
	    private void advanceProtocol(final BluetoothGatt gatt, final int protocol)
	    {
			if (protocol != getProtocolId())
			{
				setProtocol(protocol);
				updateProtocol(gatt);
				final Collection<BluetoothGattCharacteristic> characteristics = ((BaseGattProfile) BleDevice.this.protocol).getCharacteristics();
				Logger.logTiming(BleDevice.this, "Read protocol characteristics");
				readProtocolCharacteristics(characteristics);
				gattQueue.enqueue(new TaskQueue.Operation()
				{
					@Override
					public boolean execute()
					{
						finishInitialisation();
						return true;
					}

					@Override
					public void onComplete(final TaskQueue.TaskResult result)
					{
					}
				});
			}
	    }
	
		private void logCharacteristic(final String operation, final BluetoothGattCharacteristic characteristic, final int status)
		{
			if (DeviceManager.debugLogging)
			{
				if (status != BluetoothGatt.GATT_SUCCESS)
				{
					String.format("Characteristic %s failed for %s: code %d", operation, describeCharacteristic(characteristic), status);
				}
				else
				{
					String.format("Characteristic %s succeeded for %s", operation, describeCharacteristic(characteristic));
				}
			}
		}
	
		private void logDescriptor(final String operation, final BluetoothGattDescriptor descriptor, final int status)
		{
			if (DeviceManager.debugLogging)
			{
				if (status != BluetoothGatt.GATT_SUCCESS)
				{
					String.format("Descriptor %s failed for %s: code %d", operation, describeDescriptor(descriptor), status);
				}
				else
				{
					String.format("Descriptor %s succeeded for %s", operation, describeDescriptor(descriptor));
				}
			}
		}
	
		private void logChanged(final BluetoothGattCharacteristic characteristic)
		{
			if (DeviceManager.debugLogging)
			{
				String.format("Characteristic changed for %s", describeCharacteristic(characteristic));
			}
		}
	
	    @Override
	    public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	    {
			logChanged(characteristic);
	
			// Command characteristics are recognised by the current command profile; until
			// start-up completes their changes are ignored.
			if (isProtocolCharacteristic(characteristic))
			{
				if (clientNotifications)
				{
					final int commandType = getCharacteristicType(characteristic);
	
					broadcastNotification(commandType, getCharacteristicValue(characteristic), System.currentTimeMillis());
					//  Special cases:
					//  type 3 re-reads the characteristics, type 2 marks a pending shutdown
					if (commandType == 3)
					{
						refresh();
					}
					if (commandType == 2)
					{
						shutdownPending = true;
					}
				}
			}
			else
			{
				long now = System.currentTimeMillis();

				// A non-command change either reports battery or stamps every sensor whose reading
				// index the profile ties to this characteristic with the current time.
				if (readProtocol.isBatteryCharacteristic(characteristic))
				{
					broadcastBattery(getBatteryLevel(), now);
				}
				else
				{
					for (Sensor channel : getSensors())
					{
						if (protocol.isReadingIndex(characteristic, channel.getIndex()))
						{
							((SensorSlot) channel).setTimestamp(now);
						} 
					}
				}
				// Goes through the overridden broadcastUpdate, so nothing is sent until client
				// notifications are on.
				broadcastUpdate(now);
			}
	    }
	
		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
		{
			logCharacteristic("read", characteristic, status);
			gattQueue.completeOperation();
			// -1 keeps waiting for more reads, -2 marks the device unsupported, and any other
			// value is treated as a protocol code.
			final int protocol = getReadResult(characteristic);
	
			switch (protocol)
			{
				case -1:  // still collecting properties
					break;
				case -2:
					onUnsupported();
					break;
				default:
					advanceProtocol(gatt, protocol);
					broadcastUpdate(System.currentTimeMillis());
					break;
			}
		}
	
		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
		{
			logCharacteristic("write", characteristic, status);
			gattQueue.completeOperation();
		}
	
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
		{
			connectionState = newState;
	
			if (status != BluetoothGatt.GATT_SUCCESS)
			{
				// Handle a connection error.
				String.format("Connection to device '%s' (Address: %s) failed", getDeviceName(), getAddress());
			}
	
			// Queued GATT work is cancelled on every state change, a transition to connected
			// included.
			cancelPendingTask();

			new StringBuilder().append("BLE STATE : ").append(newState);
			final ConnectionState state;
	
			switch (newState)
			{
				case BluetoothProfile.STATE_CONNECTED:
					Logger.logTiming(BleDevice.this,"BLE State -> connected - reset and start service discovery");
					// Clears the characteristic sets and installs the device-information read
					// profile as protocol 0, so each connection starts from the read stage;
					// notifications are then switched off until finishInitialisation.
					resetProtocol();
					state = ConnectionState.CONNECTED;
					setClientNotifications(false);
					gatt.discoverServices();
					break;
	
				case BluetoothProfile.STATE_CONNECTING:
					Logger.logTiming(BleDevice.this,"BLE State -> connecting");
					state = ConnectionState.CONNECTING;
					break;
	
				case BluetoothProfile.STATE_DISCONNECTED:
					Logger.logTiming(BleDevice.this,"BLE State -> disconnected");
					// May reconnect and report CONNECTING instead of a disconnected state; see
					// resolveDisconnectedState.
					state = resolveDisconnectedState();
					break;
	
				case BluetoothProfile.STATE_DISCONNECTING:
					Logger.logTiming(BleDevice.this,"BLE State -> disconnecting");
					state = ConnectionState.DISCONNECTING;
					break;
	
				default:
					Logger.logTiming(BleDevice.this, "BLE State -> unknown");
					state = ConnectionState.UNKNOWN;
					break;
			}

	    	// Any state other than CONNECTED, UNKNOWN included, clears readiness; CONNECTED leaves
	    	// it unchanged until finishInitialisation sets it.
	    	if (state != ConnectionState.CONNECTED)
	    	{
	    		setReady(false);
	    	}
	    	
	        setState(state, System.currentTimeMillis());
	    } // onConnectionStateChange()
	
		@Override
		public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status)
		{
			logDescriptor("read", descriptor, status);
			gattQueue.completeOperation();
		}
	
		/**
		 * Local notifications are enabled only when the status is success, the descriptor has
		 * clientConfigUuid and its written value agrees with both the notify and indicate sets.
		 */
		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status)
		{
			logDescriptor("write", descriptor, status);
			gattQueue.completeOperation();
	
			// Special handling to deal with notifications
			if ((status == BluetoothGatt.GATT_SUCCESS) && (descriptor.getUuid().equals(clientConfigUuid) && isNotificationsSubscribed(descriptor)))
			{
				// Client descriptor updated so enable notifications
				enableNotification(descriptor.getCharacteristic());
			}
		}
	
	    @Override
	    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
	    {
	    	if (status != BluetoothGatt.GATT_SUCCESS)
	    	{
	    		// A failed RSSI read is reported as Integer.MIN_VALUE instead of a real reading.
	    		rssi = Integer.MIN_VALUE;
	    	}
	        
	    	setRssi(rssi);
	    	broadcastRssi(rssi, System.currentTimeMillis());
	    }
	
		/**
		 * Order matters: the read profile must file characteristics into the sets before
		 * readInitialCharacteristics queues reads of the readable set. CONNECTED is published
		 * again here, after discovery.
		 */
		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status)
		{
			Logger.logTiming(BleDevice.this, "Service discovery complete");
			final List<BluetoothGattService> services = gatt.getServices();
			discoverDescriptors(services);
			updateReadProtocol(gatt);
			setState(ConnectionState.CONNECTED, System.currentTimeMillis());
			readInitialCharacteristics();
		}
	}
	
	private void clearCharacteristicSets()
	{
		for (Collection<?> set : characteristicSets)
		{
			set.clear();
		}
	}
	
	/**
	 * Chooses the state after a disconnect. Example: connecting started at t and the link drops at
	 * t+3000 with retryCount 2, giving retryCount 1, a new connect() and CONNECTING; at t+6000 the
	 * window has passed and the shutdown, communication or Bluetooth-off branch applies. Those
	 * branches each broadcast one disconnection reason and close the GATT here; the retry path
	 * closes it inside connect().
	 */
	private ConnectionState resolveDisconnectedState()
	{
		final ConnectionState resolvedState;
	
		if ((getStatus() == ConnectionState.CONNECTING) && (retryCount > 0) && (System.currentTimeMillis() - connectStartTime < 5000L))
		{
			--retryCount;
			connect();
	
			String.format("Retrying connection to device: %s", getDeviceName());
			resolvedState = ConnectionState.CONNECTING;
		}
		else
		{
			if (shutdownPending)
			{
				broadcastDisconnection("Device Shutdown", DeviceManager.DeviceListener.DisconnectReason.SHUTDOWN);
				// Cleared so the shutdown reason is reported for one disconnect only.
				shutdownPending = false;
	
				String.format("Device Shutdown: %s", getDeviceName());
				resolvedState = ConnectionState.DISCONNECTED;
			}
			else
				if (isBluetoothEnabled())
				{
					resolvedState = ConnectionState.DISCONNECTED;
					broadcastDisconnection("Communication issue", DeviceManager.DeviceListener.DisconnectReason.UNKNOWN);
	
					String.format("Communication issue: %s", getDeviceName());
				}
				else
				{
					resolvedState = ConnectionState.UNAVAILABLE;
					broadcastDisconnection("Bluetooth disabled.", DeviceManager.DeviceListener.DisconnectReason.NO_BLUETOOTH);
	
					String.format("Bluetooth disabled: %s", getDeviceName());
				}
	
			closeGatt();
		}
	
		return resolvedState;
	}
	
	/**
	 * Reached when the read profile returns -2; the GATT and characteristic sets are dropped
	 * before UNSUPPORTED is published.
	 */
	private void onUnsupported()
	{
		closeGatt();
		setState(ConnectionState.UNSUPPORTED, System.currentTimeMillis());
	}
	
	private void resetProtocol()
	{
		clearCharacteristicSets();
		setProtocol(0);
	}
	
	private void cancelPendingTask()
	{
		// gattQueue is null until the first connect().
		if (gattQueue != null)
		{
			gattQueue.cancel();
		}
	}
	
	/**
	 * Always closes any previous GATT first, so each device holds at most one open connection;
	 * each new gatt gets a fresh GattQueue. autoConnect false asks for a direct connection
	 * attempt.
	 */
	private void connect()
	{
		final ConnectionState newState;
		
		closeGatt();
	
		if (isBluetoothEnabled())
		{
			Logger.logTiming(this, "New Gatt");
			gatt = bluetoothDevice.connectGatt(getContext(), false, gattCallback);
			gattQueue = new GattQueue(gatt, this);
			newState = ConnectionState.CONNECTING;
		}
		else
		{
			new StringBuilder().append("Bluetooth not enabled so NOT connecting ").append(getDeviceName());
			newState = ConnectionState.UNAVAILABLE;
		}
	
		setState(newState, System.currentTimeMillis());
	} // connect()
	
	/**
	 * Also empties the characteristic sets and drops the advertisement. gattQueue is left
	 * in place.
	 */
	private void closeGatt()
	{
		clearCharacteristicSets();
		if (gatt != null)
		{
			gatt.close();
		}
		
		// With gatt null, hasRequiredServices returns false and disconnect skips closing.
		gatt = null;
		advertisement = null;
	}
	
	/**
	 * Falls back to "unknown" for UUIDs never registered through addCharacteristicInfos.
	 */
	private String getUuidName(final UUID uuid)
	{
		final String name = uuidNames.get(uuid);
		return name == null ? "unknown" : name;
	}
	
	/**
	 * Final queued step of start-up. Only when both profiles' required services are present does
	 * it turn client notifications on, update sensors and mark the device ready; otherwise it
	 * broadcasts the not-compatible message and leaves notifications off and the device not ready.
	 */
	private void finishInitialisation()
	{
		Logger.logTiming(this, "Start final initialisation");
	
		if (hasRequiredServices())
		{
			setClientNotifications(true);
			updateSensors();
			setReady(true);
			Logger.logTiming(this, "Ready");
			broadcastUpdate(System.currentTimeMillis());
		}
		else
		{
			broadcastUnsupported(getContext().getString(R.string.device_not_compatible), System.currentTimeMillis());
		}
	}
	
	/**
	 * Needs every service of both the read and the command profile; false when no GATT is open.
	 */
	private boolean hasRequiredServices()
	{
		boolean result = false;

		if (gatt != null)
		{
			final List<BluetoothGattService> services = gatt.getServices();
			result = hasServices(services, readProtocol.getServices()) && hasServices(services, protocol.getServices());
		}

		return result;
	}
	
	private boolean isBluetoothEnabled()
	{
		return checkAdapterEnabled(getContext());
	}
	
	private void discoverDescriptors(final List<BluetoothGattService> services)
	{
	    for (BluetoothGattService service : services)
	    {
			final List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
	
	        for (BluetoothGattCharacteristic characteristic : characteristics)
	        {
				final List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
	
				// Descriptors are only enumerated here
	            for (BluetoothGattDescriptor descriptor : descriptors)
	            {
	            }
	        }
	    }
	}
	
	/**
	 * Compares the flag bit in the first byte of the descriptor value (0 when there is no value)
	 * with whether the characteristic is in the given set. Example: value 1, flag 1 and a
	 * characteristic in the notify set give true; with flag 2 and a characteristic absent from the
	 * indicate set, the bit test and membership are both false, which also gives true.
	 */
	private boolean matchesFlag(final BluetoothGattDescriptor descriptor, final int flag, final Set<BluetoothGattCharacteristic> characteristicSet)
	{
		final byte[] data = descriptor != null ? descriptor.getValue() : null;
		final int value = data != null ? data[0] : 0;
		boolean result = ((value & flag) == flag) == characteristicSet.contains(descriptor.getCharacteristic());
	
		return result;
	}
	
	private void setClientNotifications(final boolean value)
	{
		clientNotifications = value;
		Logger.logTiming(this, value ? "Client Notifications ON" : "Client Notifications OFF");
	}
	
	private void enableNotification(final BluetoothGattCharacteristic characteristic)
	{
		// Changes only local delivery on the Android side; no descriptor is written here.
		gatt.setCharacteristicNotification(characteristic, true);
	}
	
	/**
	 * Linear search of the registered bindings matching both service and characteristic UUID; null
	 * when none matches.
	 */
	private GattBinding findCharacteristicInfo(final BluetoothGattCharacteristic characteristic)
	{
		GattBinding result = null;
		for (GattBinding info : characteristicInfos)
		{
			if (info.getServiceUuid().equals(characteristic.getService().getUuid()) && info.getCharacteristicUuid().equals(characteristic.getUuid()))
			{
				return info;
			}
		}
		
		return result;
	}
	
	private void enqueueRead(final BluetoothGattCharacteristic characteristic)
	{
		gattQueue.queueRead(characteristic);
	}

    @Override
    public int getSensorCount()
    {
    	// Taken from the current command profile, so the count changes when setProtocol swaps
    	// profiles.
    	return protocol.getUserSettingsCount();
    }

    @Override
    protected Sensor createSensor(final int sensorId)
    {
        return new SensorSlot(sensorId);
    }

	/**
	 * Looks up the service, then the first characteristic with the bound UUID, and files it into
	 * the sets by the binding's property bits. Example: a binding with READ | INDICATE lands in
	 * the known, readable and indicate sets, so resetCharacteristics reads it. A null gatt,
	 * missing service or missing characteristic returns null and changes no set.
	 */
	protected BluetoothGattCharacteristic findCharacteristic(final BluetoothGatt gatt, final GattBinding info)
	{
		BluetoothGattCharacteristic result = null;
		BluetoothGattService service;
	
		if ((gatt != null) && ((service = gatt.getService(info.getServiceUuid())) != null))
			for (final BluetoothGattCharacteristic characteristic : service.getCharacteristics())
			{
				if (info.getCharacteristicUuid().equals(characteristic.getUuid()))
				{
					result = characteristic;
					break;
				}
			}
	
		if (result != null)
		{
			knownCharacteristics.add(result);
	
			int properties = info.getProperties();
	
			if ((properties & GattBinding.READ) != 0)
			{
				readableCharacteristics.add(result);
			}
	
			if ((properties & GattBinding.WRITE) != 0)
			{
				writableCharacteristics.add(result);
			}
	
			if ((properties & GattBinding.INDICATE) != 0)
			{
				indicateCharacteristics.add(result);
			}
	
			if ((properties & GattBinding.NOTIFY) != 0)
			{
				notifyCharacteristics.add(result);
			}
		}
	
		return result;
	}
	
	/**
	 * Re-queues a read of every readable characteristic, then queues a step that broadcasts
	 * refresh completion after those reads.
	 */
	public void refresh()
	{
		resetCharacteristics();
	
		gattQueue.enqueue(new TaskQueue.Operation()
		{
			@Override
			public boolean execute()
			{
				broadcastRefreshComplete(!notifyEnabled);
				return true;
			}
	
			@Override
			public void onComplete(final TaskQueue.TaskResult result)
			{
			}
		});
	}
	
	/**
	 * Builds log text as service:characteristic (service name:binding name) value bytes/text; the
	 * text part uses the platform default charset, and a characteristic with no value shows - for
	 * both.
	 */
	String describeCharacteristic(final BluetoothGattCharacteristic characteristic)
	{
		final UUID uuid = characteristic.getUuid();
		final UUID serviceUuid = characteristic.getService().getUuid();
		final String uuidName = getUuidName(serviceUuid);
		final byte[] data = characteristic.getValue();
		final String byteValue = data != null ? Arrays.toString(data) : "-";
		final String charValue = data != null ? new String(data) : "-";
		final GattBinding info = findCharacteristicInfo(characteristic);
		final String infoName = info != null ? info.getName() : "unknown";
		final String format = "%s:%s (%s:%s) value %s/%s";
		return String.format(format, serviceUuid.toString(), uuid.toString(), uuidName, infoName, byteValue, charValue);
	}
	
	Set<BluetoothGattCharacteristic> getNotifyCharacteristics()
	{
		return notifyCharacteristics;
	}
	
	/**
	 * Codes 1 to 4 install a command profile, with 2 and 3 sharing one class; 0 installs the
	 * device-information read profile; any other code keeps the current protocolId and profiles.
	 * Example: setProtocol(3) installs a SensorProfile and stores 3, while setProtocol(9) changes
	 * nothing.
	 */
	void setProtocol(final int protocolId)
	{
		final int newVersion;
	
		switch (protocolId)
		{
			case 1:
				protocol = new RemoteSensorProfile(this);
				newVersion = protocolId;
				break;
	
			case 2:
			case 3:
				protocol = new SensorProfile(this);
				newVersion = protocolId;
				break;
	
			case 4:
				protocol = new SensorProfileAlt(this);
				newVersion = protocolId;
				break;
	
			case 0:
				newVersion = protocolId;
				readProtocol =  new DeviceInfoProfile(this);
				break;
	
			default:
				newVersion = this.protocolId;
				break;
		}
	
		this.protocolId = newVersion;
	}
	
	void updateReadProtocol(final BluetoothGatt gatt)
	{
		readProtocol.refresh(gatt);
	}
	
	/**
	 * Queues reads only for passed characteristics already in the readable set, so one not filed
	 * by findCharacteristic is skipped.
	 */
	void readProtocolCharacteristics(final Collection<BluetoothGattCharacteristic> characteristics)
	{
		final Set<BluetoothGattCharacteristic> readableCharacteristics = getReadableCharacteristics();
	
		for (final BluetoothGattCharacteristic characteristic : characteristics)
			if (readableCharacteristics.contains(characteristic))
			{
				enqueueRead(characteristic);
			}
	}
	
	/**
	 * Merges into existing data: an equal binding is not added twice, and a name for an existing
	 * UUID replaces the old one.
	 */
	void addCharacteristicInfos(final List<GattBinding> infoList, final Map<UUID, String> uuidNames)
	{
		for (GattBinding info : infoList)
		{
			characteristicInfos.add(info);
		}
	
		for (Map.Entry<UUID, String> entry : uuidNames.entrySet())
		{
			this.uuidNames.put(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * False for a null characteristic (after printing a stack trace), a missing value or one
	 * shorter than minLength; for example minLength 1 with an empty array gives false.
	 */
	protected boolean checkMinLength(final BluetoothGattCharacteristic characteristic, final int minLength)
	{
		boolean result = false;
	
		if (characteristic != null)
		{
			byte[] value = characteristic.getValue();
	
			if ((value != null) && (value.length >= minLength))
			{
				result = true;
			}
		}
		else
		{
			(new IllegalArgumentException("checkMinLength called for null characteristic")).printStackTrace();
		}
	
		return result;
	}
	
	boolean isNotificationsSubscribed(final BluetoothGattDescriptor descriptor)
	{
		// Bit 1 enables notifications, bit 2 enables indications
		return matchesFlag(descriptor, 1, notifyCharacteristics) && matchesFlag(descriptor, 2, indicateCharacteristics);
	}
	
	@Override
	public String getSerialNumber()
	{
		return readProtocol.getSerialNumber();
	}

	/**
	 * Each required UUID must match some service, compared by string form; the first one missing
	 * ends the search with false, and an empty uuids array gives true.
	 */
	boolean hasServices(final List<BluetoothGattService> services, final UUID[] uuids)
	{
		boolean result = true;
	
		for (UUID uuid : uuids)
		{
			boolean found = false;
	
			for (BluetoothGattService service : services)
			{
				if (service.getUuid().toString().equals(uuid.toString()))
				{
					found = true;
					break;
				}
			}
	
			if (!found)
			{
				result = found;
				break;
			}
		}
	
		return result;
	}
	
	@Override
	public final String getDeviceName()
	{
		return bluetoothDevice.getName();
	}
	
	String describeDescriptor(final BluetoothGattDescriptor descriptor)
	{
		final UUID uuid = descriptor.getUuid();
		final BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
		final UUID characteristicUuid = characteristic.getUuid();
		final UUID serviceUuid = characteristic.getService().getUuid();
		final String uuidName = getUuidName(uuid);
		final String serviceName = getUuidName(serviceUuid);
		final GattBinding info = findCharacteristicInfo(characteristic);
		final String infoName = info != null ? info.getName() : "unknown";
		final String format = "%s:%s:%s (%s:%s[%d]:%s)";
		final int instanceId = characteristic.getInstanceId(); 
		return String.format(format, serviceUuid.toString(), characteristicUuid.toString(), uuid.toString(), serviceName, infoName, instanceId, uuidName);
	}
	
	Set<BluetoothGattCharacteristic> getIndicateCharacteristics()
	{
		return indicateCharacteristics;
	}
	
	void updateProtocol(final BluetoothGatt gatt)
	{
		protocol.onServicesDiscovered(gatt);
	}
	
	boolean isProtocolCharacteristic(final BluetoothGattCharacteristic characteristic)
	{
		return protocol.isCommandCharacteristic(characteristic);
	}
	
	int getCharacteristicType(final BluetoothGattCharacteristic characteristic)
	{
		return protocol.getCommandType(characteristic);
	}
	
	/**
	 * Closes the GATT only when one exists and the base class reports connected, but always
	 * publishes DISCONNECTED.
	 */
	@Override
	public void disconnect() throws IllegalStateException
	{
		if ((gatt != null) && isConnected())
		{
			if (gatt != null)
			{
				Logger.logTiming(this, "Disconnection requested");
				closeGatt();
			}
		}
	
		setState(ConnectionState.DISCONNECTED, System.currentTimeMillis());
	}
	
	Set<BluetoothGattCharacteristic> getReadableCharacteristics()
	{
		return readableCharacteristics;
	}
	
	/**
	 * Suppressed while client notifications are off, which covers the span from connection until
	 * finishInitialisation succeeds.
	 */
	@Override
	protected void broadcastUpdate(final long timestamp)
	{
		if (clientNotifications)
		{
			super.broadcastUpdate(timestamp);
		}
	}
	
	int getProtocolId()
	{
		return protocolId;
	}
	
	byte[] getCharacteristicValue(final BluetoothGattCharacteristic characteristic)
	{
		return characteristic.getValue();
	}
	
	int getReadResult(final BluetoothGattCharacteristic characteristic)
	{
		// Delegates to the read profile; onCharacteristicRead decides what -1, -2 and other codes
		// mean.
		return readProtocol.getProtocolCode(characteristic);
	}
	
	/**
	 * Queues one read per characteristic in the readable set; nothing is cleared here.
	 */
	void resetCharacteristics()
	{
		for (BluetoothGattCharacteristic characteristic : getReadableCharacteristics())
		{
			enqueueRead(characteristic);
		}
	}
	
	void readInitialCharacteristics()
	{
		Logger.logTiming(this, "Start initial characteristic read");
		resetCharacteristics();
	}
	
	@Override
	public String toString()
	{
		return "BLEDevice{mName='" + getDeviceName() + '\'' +
				", mAddress='" + getAddress() + '\'' +
				", mConnectionState=" + Logger.toStringOrNull(getStatus()) +
				", mBatteryLevel=" + getBatteryLevel() +
				", mRSSI=" + getRssi() +
				", mSensorList=" + getSensors().toString() +
				", mBluetoothDevice=" + Logger.toStringOrNull(bluetoothDevice) +
				", mGattCallback=" + Logger.toStringOrNull(gattCallback) +
				", mGatt=" + Logger.toStringOrNull(gatt) +
				'}';
	}
	
	GattCallback getConnection()
	{
		// The current GattQueue, null before the first connect().
		return gattQueue;
	}

	public int getBatteryLevel()
	{
		// Delegates to the read profile, which is the empty profile until setProtocol(0) runs.
		return readProtocol.readBatteryLevel();
	}


	/**
	 * Sensor tied to this device; its timestamp records the last change of a characteristic the
	 * command profile maps to its index.
	 */
	private class SensorSlot extends AbstractSensor
	{
		private long timestamp = 0;

		private SensorSlot(final int number)
		{
			super(number);
		}
		
		private void setTimestamp(final long timestamp)
		{
			this.timestamp = timestamp;
		}

		@Override
		public Device getDevice()
		{
			return BleDevice.this;
		}
	}
}
