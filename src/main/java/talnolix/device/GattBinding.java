/*
 * Holds one named pairing of a GATT service UUID and characteristic UUID together with a
 * properties bit mask.
 */
package talnolix.device;

import java.util.UUID;

class GattBinding {

	/**
	 * Each flag is a distinct bit (1, 2, 4, 8), so they can be combined with OR; for example, READ
	 * | NOTIFY gives 5.
	 */
	static int READ = 1;
	static int WRITE = 1 << 1;
	static int NOTIFY = 1 << 2;
	static int INDICATE = 1 << 3;

	private final String name;
	private final UUID serviceUuid;
	private final UUID characteristicUuid;
	private final int properties;

	GattBinding(String name, UUID s, UUID c, int props) {
		this.name = name;
		this.serviceUuid = s;
		this.characteristicUuid = c;
		this.properties = props;
	}

	UUID getServiceUuid() {
		return this.serviceUuid;
	}

	UUID getCharacteristicUuid() {

		return this.characteristicUuid;
	}

	String getName() {
		return name;
	}

	int getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		// Leaves out name and properties. Both UUIDs are dereferenced, so a null UUID throws here.
		return "Binding{" + "mServiceUUID=" + serviceUuid.toString()
				+ ", mCharacteristicUUID=" + characteristicUuid.toString()
				+ '}';
	}
}
