/*
 * Read profile that finds the standard device-information and battery characteristics on a GATT
 * connection and derives a protocol code from them. refresh must map the characteristics before
 * getProtocolCode can recognise read results, because that method compares by reference. The code
 * stays -1 until both the hardware and software revision strings have been read, then comes from
 * the hardware revision. Battery level and serial number are read from the cached values of the
 * mapped characteristics.
 */
package talnolix.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Collection;
import java.util.UUID;

import talnolix.device.BaseGattProfile.GattDefaults;

// Primary Services: 
//    { Generic Access Service/ 00001800-0000-1000-8000-00805f9b34fb }
//    { Generic Attribute Service/ 00001801-0000-1000-8000-00805f9b34fb }
//    { Battery Service/ 0000180f-0000-1000-8000-00805f9b34fb }
//    { Device Information Service/ 0000180a-0000-1000-8000-00805f9b34fb }
class DeviceInfoProfile extends BaseGattProfile implements GattDefaults, ServiceSource
{
    /**
     * Set by findCharacteristics; each stays null when the device lacks that characteristic.
     */
    private BluetoothGattCharacteristic softwareRevisionCharacteristic;
    private BluetoothGattCharacteristic batteryLevelCharacteristic;
    private BluetoothGattCharacteristic serialNumberCharacteristic;
    private BluetoothGattCharacteristic modelNumberCharacteristic;
    private BluetoothGattCharacteristic manufacturerCharacteristic;
    private BluetoothGattCharacteristic hardwareRevisionCharacteristic;
    private BluetoothGattCharacteristic firmwareRevisionCharacteristic;

    /**
     * Null until the matching characteristic is read; both must be non-null before a protocol code
     * is produced.
     */
    private String softwareRevision = null;
	private String hardwareRevision = null;

	private final UUID genericAccessService = createUuid("Generic Access Service", "00001800-0000-1000-8000-00805f9b34fb");
	private final UUID genericAttributeService = createUuid("Generic Attribute Service", "00001801-0000-1000-8000-00805f9b34fb");
	private final UUID batteryService = createUuid("Battery Service", "0000180f-0000-1000-8000-00805f9b34fb");
	private final UUID deviceInfoService = createUuid("Device Information Service", "0000180a-0000-1000-8000-00805f9b34fb");

	private final GattBinding serialNumber = createBinding("Serial Number", deviceInfoService, "00002a25-0000-1000-8000-00805f9b34fb", GattBinding.READ);
	private final GattBinding modelNumber = createBinding("Model Number", deviceInfoService, "00002a24-0000-1000-8000-00805f9b34fb", GattBinding.READ);
	private final GattBinding manufacturerName = createBinding("Manufacturer name", deviceInfoService, "00002a29-0000-1000-8000-00805f9b34fb", GattBinding.READ);
	private final GattBinding hardwareRevisionName = createBinding("Hardware Revision", deviceInfoService, "00002a27-0000-1000-8000-00805f9b34fb", GattBinding.READ);
	private final GattBinding firmwareRevisionName = createBinding("Firmware Revision", deviceInfoService, "00002a26-0000-1000-8000-00805f9b34fb", GattBinding.READ);
	private final GattBinding softwareRevisionName = createBinding("Software Revision", deviceInfoService, "00002a28-0000-1000-8000-00805f9b34fb", GattBinding.READ);
	/**
	 * Battery level carries READ | INDICATE, unlike the read-only device-information bindings.
	 */
	private final GattBinding batteryLevel = createBinding("Battery Level", batteryService, "00002a19-0000-1000-8000-00805f9b34fb", GattBinding.READ | GattBinding.INDICATE);

	/**
	 * All four must be present for the device's required-services check to pass.
	 */
	private final UUID[] services = new UUID[]
	{
		genericAccessService,
		genericAttributeService,
		batteryService,
		deviceInfoService
	};
		
	DeviceInfoProfile(final BleDevice device)
	{
		super(device);
		initialise();
	}

	@Override
    public String getSerialNumber()
    {
        return readString(serialNumberCharacteristic);
    }

	/**
	 * Example: after only the hardware revision has been read the result is -1; once the software
	 * revision also arrives, the code is derived from the hardware revision text alone, the
	 * software revision only gating it.
	 */
	@Override
	public int getProtocolCode(final BluetoothGattCharacteristic characteristic)
	{
		int result;

		if (characteristic == hardwareRevisionCharacteristic)
		{
			hardwareRevision = getHardwareRevision();
		}
		else
			if (characteristic == softwareRevisionCharacteristic)
			{
				softwareRevision = getSoftwareRevision();
			}
		
		result = hardwareRevision == null || softwareRevision == null ? -1 : BaseGattProfile.toProtocolCode(hardwareRevision);
		
		return result;
	}
	
	@Override
	public int readBatteryLevel()
	{
		// Uses the first byte as an unsigned 8-bit value, so a byte 0x64 gives 100; 0 when the
		// characteristic is absent or its value is empty.
		return  (batteryLevelCharacteristic != null) && checkMinLength(batteryLevelCharacteristic, 1) ? batteryLevelCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) : 0;
	}
	
	@Override
	public void refresh(final BluetoothGatt gatt)
	{
		findCharacteristics(gatt);
		finishRefresh();
	}

	@Override
	public boolean isBatteryCharacteristic(final BluetoothGattCharacteristic characteristic)
	{
		// Reference comparison, so only the object found by the last findCharacteristics matches.
		return characteristic == batteryLevelCharacteristic;
	}

	@Override
	public UUID[] getServices()
	{
		return services;
	}
	
	@Override
	public Collection<BluetoothGattCharacteristic> getCharacteristics()
	{
		return super.getCharacteristics();
	}

	/**
	 * Called from refresh; a characteristic missing on the device leaves its field null, which the
	 * readers above treat as absent.
	 */
	public void findCharacteristics(final BluetoothGatt gatt)
	{
        serialNumberCharacteristic = findCharacteristic(gatt, serialNumber);
        modelNumberCharacteristic = findCharacteristic(gatt, modelNumber);
        manufacturerCharacteristic = findCharacteristic(gatt, manufacturerName);
        hardwareRevisionCharacteristic = findCharacteristic(gatt, hardwareRevisionName);
        firmwareRevisionCharacteristic = findCharacteristic(gatt, firmwareRevisionName);
        softwareRevisionCharacteristic = findCharacteristic(gatt, softwareRevisionName);
		batteryLevelCharacteristic = findCharacteristic(gatt, batteryLevel);
	}

	public String getHardwareRevision()
    {
        return readString(hardwareRevisionCharacteristic);
    }

	public String getSoftwareRevision()
    {
        return readString(softwareRevisionCharacteristic);
    }
}
