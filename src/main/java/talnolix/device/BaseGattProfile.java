package talnolix.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Base of the GATT profiles: names UUIDs, declares the characteristic bindings (registered with
 * the device by setupBindings), and keeps the characteristics found for them.
 */
abstract class BaseGattProfile {

    /**
     * The profile read first (profile 0): device information and battery.
     */
    interface GattDefaults extends ServiceSource {

        default boolean isBatteryCharacteristic(BluetoothGattCharacteristic characteristic) {
            return false;
        }

        default void refresh(BluetoothGatt gatt) {
        }

        default String getSerialNumber() {
            return "";
        }

        /**
         * @return -1 while still collecting, -2 for an unsupported device, else a protocol id
         */
        default int getProtocolCode(BluetoothGattCharacteristic characteristic) {
            return -1;
        }

        default int readBatteryLevel() {
            return 0;
        }
    }

    /**
     * The protocol profile (protocols 1 to 4).
     */
    interface GattCallbacks extends ServiceSource {

        void onServicesDiscovered(BluetoothGatt gatt);

        UUID[] getServiceUuids();

        @Override
        default UUID[] getServices() {
            return getServiceUuids();
        }

        default boolean isReadable(BluetoothGattCharacteristic c) {
            return false;
        }

        default int getValueFormat(BluetoothGattCharacteristic c) {
            return 0;
        }

        default String getLabel() {
            return "";
        }

        default int getCount() {
            return 0;
        }

        int getUserSettingsCount();

        boolean isReadingIndex(BluetoothGattCharacteristic characteristic, int index);

        boolean isCommandCharacteristic(BluetoothGattCharacteristic characteristic);

        int getCommandType(BluetoothGattCharacteristic characteristic);

        byte[] getEmptyValue(BluetoothGattCharacteristic characteristic);
    }

    /**
     * This is the standard Client Characteristic Configuration descriptor; writing it switches
     * notifications or indications on.
     */
    private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final BleDevice device;
    private final List<GattBinding> bindings = new ArrayList<>();
    /**
     * This must be declared above serviceUuid: field initialisers run in order, and the createUuid
     * call for serviceUuid puts into this map.
     */
    private final Map<UUID, String> uuidNames = new HashMap<>();
    private final List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();

    /**
     * The vendor sensor service. Its UUID is not in the code; this is the base of the vendor
     * characteristic range (...ad701 to ...ad70a). Set here so subclass field initialisers see it.
     */
    protected final UUID serviceUuid = createUuid("Sensor Service", "45544942-4c55-4554-4845-524db87ad700");

    BaseGattProfile(BleDevice device) {
        this.device = device;
    }

    UUID createUuid(String name, String uuid) {
        UUID result = UUID.fromString(uuid);
        // Names are keyed by UUID; a UUID created twice keeps the last name.
        uuidNames.put(result, name);
        return result;
    }

    GattBinding createBinding(String name, UUID service, String characteristicUuid, int properties) {
        GattBinding binding = new GattBinding(name, service, createUuid(name, characteristicUuid), properties);
        // A binding created after setupBindings has run is not registered with the device.
        bindings.add(binding);
        return binding;
    }

    /**
     * Registers the bindings and UUID names with the device.
     */
    void setupBindings() {
        device.addCharacteristicInfos(bindings, uuidNames);
    }

    void initialise() {
        setupBindings();
    }

    /**
     * Subscribes to the found characteristics that notify or indicate, by writing their client
     * configuration descriptors.
     */
    void readInitialValues() {
        for (BluetoothGattCharacteristic c : characteristics) {
            BluetoothGattDescriptor descriptor = c.getDescriptor(clientConfigUuid);
            // Without this descriptor the characteristic cannot be subscribed, so it is skipped.
            if (descriptor == null) {
                continue;
            }
            // A characteristic listed both to indicate and to notify is subscribed for indication,
            // because that is checked first.
            if (device.getIndicateCharacteristics().contains(c)) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else if (device.getNotifyCharacteristics().contains(c)) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                continue;
            }
            // Writes go through the connection's queue because GATT allows only one outstanding
            // operation at a time.
            device.getConnection().queueDescriptorWrite(descriptor);
        }
    }

    void finishRefresh() {
        readInitialValues();
    }

    BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, GattBinding binding) {
        BluetoothGattCharacteristic c = device.findCharacteristic(gatt, binding);
        // The contains check keeps duplicates out when a binding is looked up again, so
        // readInitialValues writes each descriptor once.
        if (c != null && !characteristics.contains(c)) {
            characteristics.add(c);
        }
        return c;
    }

    String readString(BluetoothGattCharacteristic c) {
        // A missing characteristic gives null, not an empty string.
        return c == null ? null : c.getStringValue(0);
    }

    boolean checkMinLength(BluetoothGattCharacteristic c, int minLength) {
        return device.checkMinLength(c, minLength);
    }

    Collection<BluetoothGattCharacteristic> getCharacteristics() {
        // This returns the live list, not a copy.
        return characteristics;
    }

    /**
     * The protocol from the hardware revision. The table is not in the code: the revision's
     * leading number is the protocol id (1 to 4); anything else is unsupported (-2).
     */
    static int toProtocolCode(String hwRevision) {
        int i = 0;
        // Only the leading digits count. For example, "3.1" gives 3, "12B" gives 12 and then -2,
        // and "" or "A1" gives -2.
        while (i < hwRevision.length() && Character.isDigit(hwRevision.charAt(i))) {
            i++;
        }
        // More than two digits is -2 without parsing, which also keeps parseInt away from
        // overflow.
        int code = i == 0 || i > 2 ? -2 : Integer.parseInt(hwRevision.substring(0, i));
        return code >= 1 && code <= 4 ? code : -2;
    }
}
