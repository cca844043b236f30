/*
 * Queues GATT descriptor writes and characteristic reads for one BluetoothGatt by wrapping each in
 * a TaskOperation and handing it to the inherited TaskQueue. Each operation's execute issues the
 * Android call. When onResult receives a TaskResult, it logs the outcome with this queue's id and
 * size, using the BleDevice to describe the target.
 */
package talnolix.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import talnolix.task.TaskQueue;

class GattQueue extends TaskQueue implements GattCallback {

	private static int nextId = 0;

	private final BluetoothGatt gatt;
	private final BleDevice formatter;
	private final int qid;

	GattQueue(BluetoothGatt gatt, BleDevice formatter) {
		this.gatt = gatt;
		this.formatter = formatter;
		this.qid = allocateId();
	}

	/**
	 * Synchronized on the class, so each queue created in the process gets a distinct qid counting
	 * up from 0.
	 */
	private synchronized static int allocateId() {
		return nextId++;
	}

	private String formatCharacteristic(BluetoothGattCharacteristic c) {
		return formatter.describeCharacteristic(c);
	}

	private String formatDescriptor(BluetoothGattDescriptor d) {
		return formatter.describeDescriptor(d);
	}

	@Override
	public void queueDescriptorWrite(BluetoothGattDescriptor d) {
		// Only queues the write. The descriptor's value must already be set, because execute
		// writes the descriptor as it stands.
		enqueue(new WriteDescriptorOperation(d));
	}

	private void logCharacteristicOperation(String opName,
			BluetoothGattCharacteristic c, TaskResult result) {
		logOperation("characteristic " + opName, formatCharacteristic(c),
				result);
	}

	private void logDescriptorOperation(String opName, BluetoothGattDescriptor d,
			TaskResult result) {
		logOperation("descriptor " + opName, formatDescriptor(d), result);
	}

	private void logOperation(String opName, String message, TaskResult result) {
		// All formatting is skipped unless DeviceManager.debugLogging is set. Each known
		// TaskResult maps to a short label, and anything else gets the default label.
		if (DeviceManager.debugLogging) {
			String status;
			switch (result) {
			case SUCCEEDED:
				status = "ACCEPTED";
				break;
			case QUEUE_ACCEPTED:
				status = "QUEUED";
				break;
			case FAILED:
				status = "REJECTED";
				break;
			case QUEUE_REJECTED:
				status = "Q REJECTED";
				break;
			default:
				status = "NONE STATUS";
				break;	
			}
			String.format("qid=%d, qsiz=%d, %s:%s:%s", qid,
					getQueueSize(), opName, status, message);
		}
	}

	private class WriteDescriptorOperation extends TaskOperation {

		private final BluetoothGattDescriptor descriptor;

		WriteDescriptorOperation(BluetoothGattDescriptor d) {
			this.descriptor = d;
		}

		@Override
		public void onResult(TaskResult result) {
			logDescriptorOperation("write", descriptor, result);
		}

		@Override
		public boolean execute() {
			// True only means Android accepted the request; the write's outcome arrives later
			// through the GATT callback.
			return gatt.writeDescriptor(descriptor);
		}
	}

	public void queueRead(BluetoothGattCharacteristic c) {
		enqueue(new ReadCharacteristicOperation(c));
	}

	private class ReadCharacteristicOperation extends TaskOperation {

		private final BluetoothGattCharacteristic characteristic;

		ReadCharacteristicOperation(BluetoothGattCharacteristic characteristic) {
			this.characteristic = characteristic;
		}

		@Override
		public void onResult(TaskResult result) {
			logCharacteristicOperation("read", characteristic, result);
		}

		@Override
		public boolean execute() {
			// As with the descriptor write, true only means the read was issued, and the value
			// comes back through the GATT callback.
			return gatt.readCharacteristic(characteristic);
		}
	}

}
