package talnolix.device;

/**
 * Thrown when a transport adapter cannot be created.
 */
class TransportException extends Exception {

    TransportException(String message) {
        super(message);
    }
}
