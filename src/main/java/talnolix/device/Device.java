package talnolix.device;

/**
 * Irrespective of capabilities or communication style, the device model is common.
 * The device has a manufacturer, a name, and is connected, disconnected or available
 * (for connection).   Each device has between 1 and two sensors, which provide temperature,
 * humidity or pH readings and which may have low and high alarms.
 */

public interface Device {
    /**
     * Gets the device serial number.
     * @return The serial number.
     */
    String getSerialNumber();

    /**
     * Gets the device network address.
     * @return The network address.
     */
    String getAddress();

    /**
     * Whether the device is currently connected.
     * @return Is the device connected?
     */
    boolean isConnected();

    /**
     * The device identifier: its network address.
     * @return The identifier
     */
    String getIdentifier();

    /**
     * The advertised name of the device.
     * @return The device name
     */
    String getDeviceName();

    /**
     * The transport type the device was found on.
     * @return The transport type
     */
    int getTransportType();

    /**
     * The battery level of the device.
     * @return battery level
     */
    int getBatteryLevel();

    /**
     * The connection status of the device.
     * @return Connection status
     */
    ConnectionState getStatus();


    /** A device may have one or two sensors. The first sensor is index 0. */
    Sensor getSensor(int index);

    /**
     * Each unit carries a display label and a symbol. Reordering the constants changes ordinal()
     * and the natural sort order; UNKNOWN currently sits before PH.
     */
    enum Unit {
        FAHRENHEIT("Fahrenheit", "°F"),
        CELSIUS("Celsius", "°C"),
        RELATIVEHUMIDITY("Relative Humidity", "%rh"),
        UNKNOWN("Unknown", "(Unknown unit)"),
        PH("Acidity", "pH");

        private final String label;
        private final String symbol;

        Unit(String label, String symbol) {
            this.label = label;
            this.symbol = symbol;
        }
    }

    /** The state of the connection */
    enum ConnectionState {
        UNKNOWN("Unknown"),
        UNAVAILABLE("Unavailable"),     // not in range
        AVAILABLE("Available"),         // available to connect
        DISCONNECTED("Disconnected"),   // was connected and now is not
        DISCONNECTING("Disconnecting"), // disconnecting at user request
        CONNECTING("Connecting"),       // in process of connecting at user request
        CONNECTED("Connected"),         // connected
        UNSUPPORTED("Unsupported"),     // in range but Bluetooth LE not available
        UNREGISTERED("Unregistered"); // cloud device but not (no longer) known to server

        /**
         * Set only in the constructor, so each state's label is fixed.
         */
        private String label;

        ConnectionState(String label) {
            this.label = label;
        }

        /**
         * Returns the label, so string conversion gives "Connected" rather than "CONNECTED"; use
         * name() when the constant name is needed.
         */
        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Close the connection to the device and release resources.
     * Once the connection is closed this object may no longer be used to connect to the device.
     */
    void disconnect() throws IllegalStateException;



}
