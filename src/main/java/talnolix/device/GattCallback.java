package talnolix.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * The serial GATT operations of a connection (see GattQueue).
 */
interface GattCallback {

    void queueDescriptorWrite(BluetoothGattDescriptor descriptor);

    void queueRead(BluetoothGattCharacteristic characteristic);
}
