/*
 * Binds one GATT service for a device with up to two sensors, plus an instrument-settings
 * characteristic and a commands characteristic. Each sensor has a reading characteristic and a
 * user-settings characteristic. The createBinding calls in the field initializers run before the
 * constructor calls setupBindings. On service discovery, discoverCharacteristics resolves the
 * bindings against the connected GATT, and then readInitialValues runs. The resolved objects are
 * later compared by identity to pick out the command channel and to match readings to sensor
 * positions. Command numbers 1 to 3 map to themselves and anything else maps to 0.
 */
package talnolix.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class RemoteSensorProfile extends BaseGattProfile implements BaseGattProfile.GattCallbacks {
    private static final byte[] emptyMaskA = {-1, -1, -1, -1};
    private static final byte[] emptyMaskB = {-1, -1, -1, -1};
    private BluetoothGattCharacteristic instrumentRemoteSettingsCharacteristic;
    private BluetoothGattCharacteristic commandsCharacteristic;
    private List<BluetoothGattCharacteristic> userSettingsCharacteristics = new ArrayList<>();
    private List<BluetoothGattCharacteristic> readingCharacteristics = new ArrayList<>();

    RemoteSensorProfile(BleDevice device) {
        super(device);
        // Instance field initializers run after super(device) returns and before this line, so
        // every createBinding call below, and the arrays built from them, have already run here.
        setupBindings();
    }

    /**
     * serviceUuid comes from the superclass, and its value is captured once when this instance is
     * initialized.
     */
    private final UUID[] serviceUuids = { serviceUuid };

    @Override
    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    private final GattBinding sensor1Reading = createBinding("Sensor 1 Reading", serviceUuid, "45544942-4c55-4554-4845-524db87ad701", GattBinding.READ | GattBinding.INDICATE);
    private final GattBinding sensor2Reading = createBinding("Sensor 2 Reading",serviceUuid, "45544942-4c55-4554-4845-524db87ad703", GattBinding.READ | GattBinding.INDICATE);
    private final GattBinding commandsNotifications = createBinding("Commands+Notifications",serviceUuid, "45544942-4c55-4554-4845-524db87ad705", GattBinding.READ | GattBinding.WRITE | GattBinding.INDICATE);
    private final GattBinding sensor1RemoteSettings = createBinding("Sensor 1 User RemoteSettings",serviceUuid, "45544942-4c55-4554-4845-524db87ad707", GattBinding.READ | GattBinding.WRITE);
    private final GattBinding sensor2RemoteSettings = createBinding("Sensor 2 User RemoteSettings",serviceUuid, "45544942-4c55-4554-4845-524db87ad708", GattBinding.READ | GattBinding.WRITE);
    private final GattBinding instrumentRemoteSettings = createBinding("Instrument RemoteSettings",serviceUuid, "45544942-4c55-4554-4845-524db87ad709", GattBinding.READ | GattBinding.WRITE);
    /**
     * Entry i here pairs with entry i of readingSpecs. discoverCharacteristics uses this pairing
     * to look up a sensor's reading only when that sensor's settings characteristic exists.
     */
    private final GattBinding[] remoteSettingsSpecs = new GattBinding[]{ sensor1RemoteSettings, sensor2RemoteSettings };
    private final GattBinding[] readingSpecs = new GattBinding[]{ sensor1Reading, sensor2Reading };

    @Override
    public int getUserSettingsCount() {
        // Counts only the sensors whose settings characteristic was found, so it stays 0 until
        // discoverCharacteristics has run.
        return userSettingsCharacteristics.size();
    }

    @Override
    public boolean isReadingIndex(BluetoothGattCharacteristic c, int index) {
        // indexOf gives a position among found sensors only, not a fixed sensor number. If sensor
        // 1's settings are absent but sensor 2's are present, sensor 2's reading sits at position
        // 0 and matches index 0. An unknown characteristic gives -1 and matches no non-negative
        // index.
        return readingCharacteristics.indexOf(c) == index;
    }

    @Override
    public boolean isCommandCharacteristic(BluetoothGattCharacteristic c) {
        // Reference comparison, so only the exact object resolved during discovery matches.
        return c == commandsCharacteristic;
    }

    @Override
    public int getCommandType(BluetoothGattCharacteristic characteristic) {
        if (characteristic == commandsCharacteristic) {
            // Reads the first two bytes of the cached value as an unsigned little-endian 16-bit
            // number, so bytes {0x02, 0x00} give 2. The value must hold at least two bytes,
            // because getIntValue returns null otherwise and unboxing that into int throws.
            int command = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            // Numbers 1, 2 and 3 pass through unchanged. Any other number, such as 4 from bytes
            // {0x04, 0x00}, falls out of the switch to 0, the same answer given for a non-command
            // characteristic.
            switch (command) {
                case 1:
                    return 1;

                case 2:
                    return 2;

                case 3:
                    return 3;
            }
        }
        return 0;
    }

    @Override
    public byte[] getEmptyValue(BluetoothGattCharacteristic characteristic) {
        return EmptyBytes.EMPTY;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) {
        discoverCharacteristics(gatt);
        // Runs after discoverCharacteristics, so the fields and lists it fills are in place before
        // the initial reads start.
        readInitialValues();
    }

    /*
     * Finds all characteristics.
     */
    public void discoverCharacteristics(BluetoothGatt gatt) {
        // A lookup can yield null, as the check in the loop shows, so these fields may stay null
        // when the service lacks the binding.
        instrumentRemoteSettingsCharacteristic = findCharacteristic(gatt, instrumentRemoteSettings);
        commandsCharacteristic = findCharacteristic(gatt, commandsNotifications);
        for (int i = 0; i < remoteSettingsSpecs.length; i++) {
            BluetoothGattCharacteristic cs = findCharacteristic(gatt, remoteSettingsSpecs[i]);
            // A sensor is included only if its settings characteristic exists. Its reading is then
            // added even if that lookup returns null, so both lists keep the same length and line
            // up by sensor.
            if (cs != null) {
                userSettingsCharacteristics.add(cs);
                cs = findCharacteristic(gatt, readingSpecs[i]);
                readingCharacteristics.add(cs);
            }
        }
    }
}
