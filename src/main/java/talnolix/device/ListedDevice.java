package talnolix.device;

import java.util.ArrayList;
import java.util.List;

/**
 * A Java only implementation of a Device, kept in a static list that the static transport
 * offers when a device is ready.
 */
abstract class ListedDevice extends BaseDevice implements ManagedDevice {

    /**
     * Shared by all instances. getDevices returns this list itself, not a copy.
     */
    private static List<ListedDevice> devices = new ArrayList<ListedDevice>();

    private static int instanceCount = 0;

    static List<ListedDevice> getDevices() {
        return devices;
    }

    /**
     * Subclasses must override this, because the base version always throws.
     */
    protected Sensor createSensor(int index) {
        throw new AbstractMethodError();
    }

    /**
     * Creates a new listed device.
     */
    protected ListedDevice() {
        super(null, null, 0);
    }

}
