/*
 * Lists the supported instrument models; each constant keeps a display label, which toString
 * returns, plus two integer codes.
 */
package talnolix.device;

/**
 * Enumeration of the instrument models.
 */
public enum ThermometerModel {
    UNKNOWN("Unknown", 0xff, 0),
    BT_ONE("BlueTherm® One", 1, 0x09),
    Q_BLUE("ThermaQ® Blue", 1, 0x29),
    PEN_BLUE("Thermapen® Blue", 1, 0x01),
    /**
     * WIFI_Q and WIFI_TD carry identical codes, so the codes alone cannot tell the two models
     * apart.
     */
    WIFI_Q("ThermaQ® WiFi", 2, 0x3a),
    WIFI_TD("ThermaData® WiFi", 2, 0x3a),
    RT_BLUE("RayTemp Blue", 1, 0x0d),
    SIMULATED("Simulated", 0x80, 0);

    private final String label;
    private final int typeCode;
    private final int modelCode;

    ThermometerModel(String label, int typeCode, int modelCode) {
        this.label = label;
        this.typeCode = typeCode;
        this.modelCode = modelCode;
    }

    @Override
    public String toString() {
        return this.label;
    }


}
