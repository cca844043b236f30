package talnolix.device;

/**
 * <h2 class="h2">Application View</h2>
 * A Device that reports whether it is ready.
 */
public interface ManagedDevice extends Device {

    /**
     * Reports whether the device is ready.
     */
    boolean isReady();
}
