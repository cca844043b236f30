/*
 * Describes one measuring input of a device. Quantity pairs a measured quantity with its
 * Device.Unit, and each InputType carries a display label, an inclusive measurable Range and a
 * Quantity. getDevice and getIndex link a sensor back to its owner and to its position there.
 */
package talnolix.device;

public interface Sensor {

    static enum Quantity {
        // No quantity to be associated with the item
        UNKNOWN(Device.Unit.UNKNOWN),

        // Quantity is temperature expressed in degrees Celsius
        TEMPERATURE(Device.Unit.CELSIUS),

        // Quantity is relative humidity
        HUMIDITY(Device.Unit.RELATIVEHUMIDITY),

        // Quantity is acidity, expressed as pH
        ACIDITY(Device.Unit.PH);

        Device.Unit unit;
        Quantity(Device.Unit u) {
            unit = u;
        }
    }



    /**
     * min and max are public and non-final, so a caller can change a Range after it is built.
     */
    static class Range {

        //Inclusive range values
        public float min, max;

       Range(float min, float max) {
            this.min = min;
            this.max = max;
        }
    }

    /**
     * Each constant builds its own Range; for example, the detachable type-K input spans -200 to
     * 1372 degrees Celsius.
     */
    enum InputType{

        INPUT_TYPE_UNKNOWN("(Unknown type)", -273, 500, Quantity.UNKNOWN),

        INPUT_TYPE_K_THERMOCOUPLE("Detachable type-K Thermocouple", -200, 1372, Quantity.TEMPERATURE),

        INPUT_TYPE_K_THERMOCOUPLE_FIXED("Fixed type-K Thermocouple", -50, 300, Quantity.TEMPERATURE),

        INPUT_TYPE_INFRARED_TYPE_1("Infrared (Type 1)", -50, 350, Quantity.TEMPERATURE),

        INPUT_TYPE_SIMULATED("Simulated", -200, 1372, Quantity.TEMPERATURE),

        INPUT_TYPE_INTERNAL_THERMISTOR("Internal Thermistor", 0, 50, Quantity.TEMPERATURE),

        INPUT_TYPE_EXTERNAL_THERMISTOR("External Thermistor", -40, 125, Quantity.TEMPERATURE),

        INPUT_TYPE_T_THERMOCOUPLE("T Thermocouple", -100, 400, Quantity.TEMPERATURE),

        INPUT_TYPE_HUMIDITY_TEMPERATURE("Humidity Temperature", -20, 85, Quantity.TEMPERATURE),

        INPUT_TYPE_HUMIDITY("Humidity", 0, 100, Quantity.HUMIDITY),

        /**
         * This has the same label and range as the external thermistor above, so toString cannot
         * tell the two apart.
         */
        INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR("External Thermistor", -40, 125, Quantity.TEMPERATURE);


        //Range of values the sensor can measure.
        private Range range;

        //This is the sensor description
        private String label;

        private Quantity quantity;

        InputType(String label, float min, float max, Quantity q) {
            this.label = label;
            this.range = new Range(min, max);
            this.quantity = q;
        }

        @Override
        public String toString() {
            // Returns the label, not the constant name, so printing a value shows text such as
            // "Humidity".
            return label;
        }
    }
    Device getDevice();

    public abstract int getIndex();
}
