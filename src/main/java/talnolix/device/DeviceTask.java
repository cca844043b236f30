package talnolix.device;

/**
 * A task running on a device; BleDevice only holds a field of this type.
 */
class DeviceTask {
}
