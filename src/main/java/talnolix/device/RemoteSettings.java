/*
 * Holds one device's settings as private fields. The no-argument constructor gives every field a
 * non-null default, and the copy constructor builds a copy that shares no mutable object with its
 * source. All other members are setters that store the given value directly.
 */
package talnolix.device;

import java.util.Date;

/**
 * Holds settings values for a device: flags, name, last seen time, offset, scale, threshold,
 * date, input type and last reading.
 */
class RemoteSettings {

    private boolean autoConnect;
    private boolean notifications;
    private boolean paired;
    private String name;
    private long lastSeen;
    private float offset;
    private float scale;
    private float threshold;
    private Date date;
    private Sensor.InputType inputType;
    private AbstractSensor.Reading lastReading;

    /**
     * Defaults are: every flag false, an empty name, zero numbers, the epoch date, an unknown
     * input type and the shared invalid reading.
     */
    RemoteSettings() {
        autoConnect = false;
        notifications = false;
        paired = false;
        name = "";
        lastSeen = 0;
        offset = 0.f;
        scale = 0.f;
        threshold = 0.f;
        date = new Date(0L);
        inputType = Sensor.InputType.INPUT_TYPE_UNKNOWN;
        lastReading = AbstractSensor.Reading.INVALID_READING;
    }

    /**
     * The date is cloned and the last reading rebuilt from its value and timestamp, so later
     * changes to those objects on the source do not reach the copy. The source and its name, date
     * and last reading must be non-null.
     */
    RemoteSettings(RemoteSettings settings) {
        this.autoConnect = settings.autoConnect;
        this.notifications = settings.notifications;
        this.paired = settings.paired;
        this.name = new String(settings.name);
        this.lastSeen = settings.lastSeen;
        this.offset = settings.offset;
        this.scale = settings.scale;
        this.threshold = settings.threshold;
        this.date = (Date) settings.date.clone();
        this.inputType = settings.inputType;
        this.lastReading = new AbstractSensor.Reading(settings.lastReading);
    }

    void setScale(float scale) {
        this.scale = scale;
    }

    void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setName(String name) {
        this.name = name;
    }

    void setDate(Date date) {
        // Stores the caller's Date object itself, so any later change the caller makes to it shows
        // here.
        this.date = date;
    }

    void setInputType(Sensor.InputType inputType) {
        this.inputType = inputType;
    }

    /**
     * Stores the given Reading object, so changes the caller makes to it later show here too.
     */
    void setLastReading(AbstractSensor.Reading value) {
        this.lastReading = value;
    }

    void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    void setThreshold(float value) {
        this.threshold = value;
    }

    void setNotifications(boolean enable) {
        this.notifications = enable;
    }

    void setOffset(float offset) {
        this.offset = offset;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }
}
