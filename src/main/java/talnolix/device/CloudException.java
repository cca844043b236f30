/*
 * Checked cloud-service exception carrying an integer error code with either a message or a
 * wrapped cause; code 0 marks an empty response.
 */
package talnolix.device;

/**
 * Exception raised by the cloud service.
 */
class CloudException extends Exception {
    private final int errorCode;

    CloudException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    CloudException(int errorCode, Throwable t) {
        super(t);
        this.errorCode = errorCode;
    }

    int getErrorCode() {
        return this.errorCode;
    }
}
