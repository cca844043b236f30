/*
 * Supplies a do-nothing profile: it ignores discovered services and answers every query with an
 * empty array, an empty string, zero or false. Code that holds it gets neutral answers without any
 * GATT service behind it.
 */
package talnolix.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

class EmptyProfile implements BaseGattProfile.GattDefaults, BaseGattProfile.GattCallbacks {
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt) { }

    @Override
    public UUID[] getServiceUuids() {
        // A new zero-length array is built on each call, so the result offers no service UUIDs.
        return new UUID[0];
    }

    @Override
    public boolean isReadable(BluetoothGattCharacteristic c) {
        return false;
    }

    @Override
    public int getValueFormat(BluetoothGattCharacteristic c) {
        return 0;
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getUserSettingsCount() {
        return 0;
    }

    @Override
    public boolean isReadingIndex(BluetoothGattCharacteristic characteristic, int index) {
        return false;
    }

    @Override
    public boolean isCommandCharacteristic(BluetoothGattCharacteristic characteristic) {
        return false;
    }

    @Override
    public int getCommandType(BluetoothGattCharacteristic characteristic) {
        return 0;
    }

    @Override
    public byte[] getEmptyValue(BluetoothGattCharacteristic characteristic) {
        return new byte[0];
    }
}
