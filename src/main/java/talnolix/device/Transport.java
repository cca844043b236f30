package talnolix.device;

/**
 * Marker interface for transports.
 */
interface Transport {
}
