/*
 * Supplies the shared base for sensors: a sensor is identified by its owning device plus its
 * index, and equals and hashCode both use that pair. Each instance creates its own Connection when
 * it is constructed. The nested Reading class holds one value and timestamp from a sensor's
 * history, with a shared sentinel for when there is no valid reading.
 */
package talnolix.device;

/**
 * Provides basic default functionality for all {@link Sensor} implementations.
 * 
 */
abstract class AbstractSensor implements Sensor {

    /**
     * <p>
     * Represents a data point in a Sensor's history.
     * </p>
     * 
     */
    static class Reading {
        /**
         * Sentinel used where no reading exists, for example as the RemoteSettings default last
         * reading; its timestamp is fixed once, when the class is first initialised, not when the
         * sentinel is used.
         */
        static Reading INVALID_READING = new Reading(-9999.0F, System.currentTimeMillis());

        private int quality;
        private float value;
        private long timestamp;

        Reading(float value, long timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }

        Reading(Reading copy) {
            this.value = copy.value;
            this.timestamp = copy.timestamp;
        }


        /**
         * Return the reading's quality indicator.
         */
        int getQuality() {
            return quality;
        }

        void setQuality(int quality) {
            this.quality = quality;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public float getValue() {
            return value;
        }

        public String toString() {
            return String.format("{v=%.1f,t=%d}", value, timestamp);
        }
    }

    private int index;
    private Transport connection;

    AbstractSensor(int index) {
        this.index = index;
        this.connection = new Connection();
    }

    public boolean equals(Object obj) {
        boolean equals = this == obj;
        // Only objects of exactly the same runtime class compare equal, so two different sensor
        // subclasses with the same device and index are still unequal.
        if (!equals && obj != null && obj.getClass() == getClass()) {
            Sensor o = (Sensor) obj;
            equals = getDevice().equals(o.getDevice());
            equals &= getIndex() == o.getIndex();
        }
        return equals;
    }

    public int hashCode() {
        return 31 * getDevice().hashCode() + getIndex();
    }

    public int getIndex() {
        return index;
    }
}
