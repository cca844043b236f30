/*
 * Binds the characteristics of one GATT service: a reading and a user-settings characteristic for
 * each of up to two sensors, plus instrument-settings, trim-settings and commands characteristics.
 * The bindings are created by field initializers, which finish before the constructor reaches
 * setupBindings. When services are discovered, discoverCharacteristics resolves each binding on
 * the GATT, then readInitialValues runs. Later queries compare characteristics by reference
 * against those resolved objects. getCommandType maps command numbers 0–4 to themselves, maps 5 to
 * 8 after a device refresh, and maps everything else to 6.
 */
package talnolix.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class SensorProfileAlt extends BaseGattProfile implements BaseGattProfile.GattCallbacks {
    private static final byte[] emptyMaskA = {-1, -1, -1, -1};
    private static final byte[] emptyMaskB = {-1, -1, -1, -1};
    private static final Charset utf8Charset = StandardCharsets.UTF_8;
    private BluetoothGattCharacteristic instrumentSettingsCharacteristic;
    private BluetoothGattCharacteristic trimSettingsCharacteristic;
    private BluetoothGattCharacteristic commandsCharacteristic;
    private List<BluetoothGattCharacteristic> readingCharacteristics = new ArrayList<>();
    private List<BluetoothGattCharacteristic> userSettingsCharacteristics = new ArrayList<>();

    SensorProfileAlt(BleDevice device) {
        super(device);
        // Instance initializers run between super(device) and this call, so every binding field
        // and both spec arrays are already built when setupBindings executes.
        setupBindings();
    }

    final GattBinding sensor1Reading = createBinding("Sensor 1 Reading",serviceUuid, "45544942-4c55-4554-4845-524db87ad701", GattBinding.READ | GattBinding.INDICATE);
    final GattBinding sensor2Reading = createBinding("Sensor 2 Reading",serviceUuid, "45544942-4c55-4554-4845-524db87ad703", GattBinding.READ | GattBinding.INDICATE);
    final GattBinding commandsNotifications = createBinding("Commands+Notifications",serviceUuid, "45544942-4c55-4554-4845-524db87ad705", GattBinding.READ | GattBinding.WRITE | GattBinding.INDICATE);
    final GattBinding sensor1UserSettings = createBinding("Sensor 1 User Settings",serviceUuid, "45544942-4c55-4554-4845-524db87ad707", GattBinding.READ | GattBinding.WRITE);
    final GattBinding sensor2UserSettings = createBinding("Sensor 2 User Settings",serviceUuid, "45544942-4c55-4554-4845-524db87ad708", GattBinding.READ | GattBinding.WRITE);
    final GattBinding instrumentSettings = createBinding("Instrument Settings",serviceUuid, "45544942-4c55-4554-4845-524db87ad709", GattBinding.READ | GattBinding.WRITE);
    final GattBinding trimSettings = createBinding("TrimSettings",serviceUuid, "45544942-4c55-4554-4845-524db87ad70a", GattBinding.READ | GattBinding.WRITE);

    final GattBinding[] userSettingsSpecs = new GattBinding[]{ sensor1UserSettings, sensor2UserSettings };
    /**
     * The two spec arrays line up by sensor: index 0 is sensor 1 and index 1 is sensor 2, and
     * discoverCharacteristics relies on that order.
     */
    final GattBinding[] readingSpecs = new GattBinding[]{ sensor1Reading, sensor2Reading };

    @Override
    public boolean isCommandCharacteristic(BluetoothGattCharacteristic c) {
        // Matches only the very object found for the commands binding, because == compares
        // references.
        return c == commandsCharacteristic;
    }

    @Override
    public int getUserSettingsCount() {
        // Reflects how many sensors had a settings characteristic at discovery, and is 0 before
        // discoverCharacteristics runs.
        return userSettingsCharacteristics.size();
    }

    @Override
    public boolean isReadingIndex(BluetoothGattCharacteristic c, int index) {
        // The index is a position among found sensors, not a fixed sensor number. If only sensor
        // 2's settings exist, its reading is entry 0. A characteristic that is absent yields -1,
        // which equals no valid index.
        return readingCharacteristics.indexOf(c) == index;
    }

    @Override
    public int getCommandType(BluetoothGattCharacteristic characteristic) {
        // A characteristic other than the commands one gets 0, the same value a command number of
        // 0 produces.
        if (characteristic == commandsCharacteristic) {
            // Get the command ID, which is stored in the Characteristic[0]
            switch (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0)) {
                // The switch value is two bytes from offset 0 read as an unsigned little-endian
                // integer, so bytes {0x04, 0x00} give 4. With fewer than two bytes, getIntValue
                // returns null and unboxing it throws. Numbers 0 through 4 are returned unchanged.
                case 0:
                    return 0;

                case 1:
                    return 1;

                case 2:
                    return 2;

                case 3:
                    return 3;

                case 4:
                    return 4;

                // Every call that sees command 5 refreshes the device's characteristics, so call this
                // once per received value.
                case 5:
                    // The refresh is a side effect of this lookup and runs before 8 is returned in
                    // place of 5.
                    device.refresh();
                    return 8;

                default:
                    // Numbers above 5 fall here; bytes {0x07, 0x00} read as 7 and yield 6.
                    return 6;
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
        // Ordering matters: the fields and lists are filled by discoverCharacteristics before
        // readInitialValues begins reading.
        readInitialValues();
    }

    /**
     * Captures the superclass's serviceUuid at instance initialization, and getServiceUuids hands
     * back this same array each time.
     */
    private final UUID[] serviceUuids = { serviceUuid };

    @Override
    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    /*
     * Finds all characteristics.
     */
    public void discoverCharacteristics(BluetoothGatt gatt) {
        // Each lookup can return null when the service lacks that binding, as the loop's null
        // check shows.
        instrumentSettingsCharacteristic = findCharacteristic(gatt, instrumentSettings);
        trimSettingsCharacteristic = findCharacteristic(gatt, trimSettings);
        commandsCharacteristic = findCharacteristic(gatt, commandsNotifications);
        for (int i = 0; i < userSettingsSpecs.length; i++) {
            BluetoothGattCharacteristic cs = findCharacteristic(gatt, userSettingsSpecs[i]);
            // A sensor is recorded only when its settings characteristic exists, and its reading
            // is appended even if that lookup is null. This keeps the two lists the same length
            // and aligned by sensor.
            if (cs != null) {
                userSettingsCharacteristics.add(cs);
                cs = findCharacteristic(gatt, readingSpecs[i]);
                readingCharacteristics.add(cs);
            }
        }
    }
}
