/*
 * Talks to the cloud service through abstract request hooks that subclasses implement, and decodes
 * what comes back. Requests are built with buildRequest, given parameters plus an authentication
 * token, and sent through executeRequest. Each token is a SHA-512 hash over the two shared
 * credential UUIDs and the request data, so every call that builds one needs both UUIDs set.
 * getCachedInstrument turns a settings response into a DeviceSettings through typed Setting
 * readers that share one error log. downloadPackets fetches base64 packets, matches each to a
 * known device by its serial and hands record packets to RecordDecoder. Packet integers are
 * little-endian, and each sensor record is seven bytes: a three-byte reading followed by a
 * four-byte packed timestamp.
 */
package talnolix.device;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Declares the interface for accessing the cloud service.
 */
abstract class CloudService {

    /**
     * Builder for one cloud call: subclasses collect parameters through withParameter, which
     * returns the same object so calls chain, and build produces the body; send hands the request
     * to the enclosing service's executeRequest, so a request only exists inside a CloudService
     * instance.
     */
    abstract class ServiceRequest {
        private final String operationName;
        private final String responseName;

        /**
         * Create a service request object.
         *
         * @param operationName  The name of the operation
         * @param responseName   The name of the message to be returned
         */
        ServiceRequest(String operationName, String responseName) {
            this.operationName = operationName;
            this.responseName = responseName;
        }

        /**
         * Builds the request body.
         *
         * @return      The request body to be posted.
         */
        abstract Object build();

        /**
         * Adds a parameter.
         *
         * @param parameterName     Name of the parameter to add.
         * @param value             Value of the parameter.
         * @return                  This object.
         */
        abstract ServiceRequest withParameter(String parameterName, Object value);

        final String getOperationName() {
            return this.operationName;
        }

        final String getResponseName() {
            return this.responseName;
        }

        Object send() throws Exception {
            return CloudService.this.executeRequest(this);
        }
    }

    // ================================================

    static class DeviceEntry {
        /**
         * An entry in the list of devices on the cloud.
         * @param name name of the entry
         * @param value value of the entry
         */
        DeviceEntry(String name, String value) {
            this.value = value;
            this.name = name;
        }

        String getValue() {
            return this.value;
        }

        String getName() {
            return this.name;
        }

        private String value;
        private String name;
    }

    /**
     * Subclass hook that collects the string values found under layerName in a response;
     * downloadPackets calls it with "base64Binary" to get the encoded packets.
     */
    abstract List<String> extractStringList(Object response, String layerName);

    /**
     * Subclass hook that performs the call; failures arrive as CloudException, which
     * getCachedInstrument and discoverDevices let propagate.
     */
    abstract Object executeRequest(ServiceRequest request) throws CloudException;

    abstract ServiceRequest buildRequest(String operationName, String responseName);

    /**
     * Converts a device-list response; discoverDevices returns this result unchanged.
     */
    abstract List<DeviceEntry> toDeviceList(Object response);

    // ===========================================

    boolean enabled = true;

    enum LogLevel { NONE, SELECTIVE, ALL };
    static final LogLevel loggingLevel = LogLevel.NONE;
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Number of items in a response; getCachedInstrument treats zero as a failed lookup.
     */
    abstract int getItemCount(Object response);

    /**
     * Raw text of a named response field; every Setting reader calls it, and applySettings also
     * calls it directly for FirmwareVersion.
     */
    abstract String getSettingString(Object response, String name);

    /**
     * Formats the first four bytes as unsigned decimals joined by dots; the & 0xff masks undo
     * Java's signed bytes, so 0xC8 prints as 200 rather than -56. An array shorter than four bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String toIpString(byte[] ipField) {
        return (ipField[0] & 0xFF) + "." + (ipField[1] & 0xff) + "." + (ipField[2] & 0xff) + "." + (ipField[3] & 0xff);
    }

    /**
     * Collects parse failures for one settings read, keyed by field name, so a field that fails
     * twice counts once and only its latest exception class is kept.
     */
    private static class ParseErrorLog {
        private Map<String, Class> errors = new HashMap<>();

        private int getErrorCount() {
            return this.errors.size();
        }

        private void recordError(String fieldName, Exception e) {
            this.errors.put(fieldName, e.getClass());
        }
    }

    /**
     * Typed reader bound to one response and one shared error log; subclasses supply only
     * parseValue, while readSetting handles absent values and failures the same way for every
     * type.
     */
    private abstract class Setting<T> {
        private final Object source;
        private final T defaultValue;
        private final ParseErrorLog errorLog;

        Setting(ParseErrorLog errorLog, Object source, T defaultValue) {
            this.source = source;
            this.defaultValue = defaultValue;
            this.errorLog = errorLog;
        }

        /**
         * Returns the parsed field value. When Logger.isNotEmpty rejects the raw text, or fetching
         * or parsing throws, it returns defaultIfNotPresent instead; a failure is also recorded,
         * so applySettings can report all failures after every field has been tried.
         */
        final T readSetting(String fieldName, T defaultIfNotPresent) {
            try {
                String encodedValue = getSettingString(this.source, fieldName);
                if (Logger.isNotEmpty(encodedValue)) {
                    return parseValue(encodedValue);
                }
            } catch (Exception ex) {
                String.format("Error reading settings from incoming XML: field %s", fieldName);
                this.errorLog.recordError(fieldName, ex);
            }
            return defaultIfNotPresent;
        }

        abstract T parseValue(String encodedValue) throws Exception;

        /**
         * Same as readSetting, but falls back to the default given at construction.
         */
        final T getSetting(String fieldName) {
            return this.readSetting(fieldName, this.defaultValue);
        }
    }

    private class BooleanSetting extends Setting<Boolean> {
        private BooleanSetting(ParseErrorLog errorLog, Object source, boolean defaultValue) {
            super(errorLog, source, defaultValue);
        }

        @Override
        Boolean parseValue(String encodedValue) throws Exception {
            return this.parseBoolean(encodedValue);
        }

        /**
         * Boolean.parseBoolean never throws: "true" in any letter case gives true and anything
         * else gives false, so a boolean field never logs an error.
         */
        Boolean parseBoolean(String encodedValue) {
            return Boolean.parseBoolean(encodedValue);
        }
    }

    private class IntegerSetting extends Setting<Integer> {
        private IntegerSetting(ParseErrorLog errorLog, Object source, int defaultValue) {
                super(errorLog, source, defaultValue);
            }

        @Override
        Integer parseValue(String encodedValue) throws Exception {
            return this.parseInteger(encodedValue);
        }

        /**
         * Integer.parseInt throws NumberFormatException on text such as "12.5" or values beyond
         * the int range; readSetting logs that and returns the default.
         */
        Integer parseInteger(String encodedValue) {
            return Integer.parseInt(encodedValue);
        }
    }

    private class LongSetting extends Setting<Long> {
        private LongSetting(ParseErrorLog errorLog, Object source, long defaultValue) {
            super(errorLog, source, defaultValue);
        }

        @Override
        Long parseValue(String encodedValue) throws Exception {
            return parseLong(encodedValue);
        }

        /**
         * Throws NumberFormatException for non-integer text or values beyond the long range,
         * handled like the integer case.
         */
        Long parseLong(String encodedValue) {
            return Long.parseLong(encodedValue);
        }
    }

    private class DateSetting extends Setting<Date> {
        /**
         * Each DateSetting owns its own formatter, set to UTC in the constructor, so the parsed
         * instant does not depend on the phone's time zone.
         */
        @SuppressLint("SimpleDateFormat")
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        private DateSetting(ParseErrorLog errorLog, Object source, Date defaultValue) {
            super(errorLog, source, defaultValue);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        /**
         * Only the first 19 characters, the seconds-resolution part the pattern covers, are
         * parsed, so any fraction or zone suffix is ignored; shorter text throws
         * StringIndexOutOfBoundsException, which readSetting logs as a failure.
         */
        private Date parseTimestamp(String timestamp) throws ParseException {
            return this.dateFormat.parse(timestamp.substring(0, 19));
        }

        @Override
        Date parseValue(String encodedValue) throws Exception {
            return parseDate(encodedValue);
        }

        Date parseDate(String encodedValue) throws ParseException {
            return this.parseTimestamp(encodedValue);
        }
    }

    /**
     * Fetches the cached settings of the given device from the cloud.
     *
     * @return      DeviceSettings representing the current device settings, or null without credentials.
     * @throws CloudException
     * @throws ParseException
     */
    DeviceSettings getCachedInstrument(BaseDevice device) throws CloudException, ParseException {
        String.format("getCachedInstrument(%s)", device.getSerialNumber());
        DeviceSettings inst = null;
        // Without both credential UUIDs no request is sent and null is returned.
        if (credentials.isComplete()) {
            // The serial number is both the lookup key and the data hashed into the token, so the
            // token is bound to this device.
            String deviceId = device.getSerialNumber();
            // Submit the request
            Object response = this.executeRequest(
                    this.buildRequest("GetCachedInstrumentInfo", "GetCachedInstrumentInfoResult")
                            .withParameter("serialNumber", deviceId)
                            .withParameter("authenticate", buildAuthTokenWithString(credentials, deviceId))
            );
            // A response with no items is reported as CloudException code 0 rather than producing
            // a settings object full of defaults.
            if (this.getItemCount(response) == 0) {
                throw new CloudException(0, "No items in service status response");
            }
            // Compose a DeviceSettings object from the response
            inst = new DeviceSettings();
            applySettings(inst, response);
            // commit runs only after applySettings returns; a ParseException from applySettings
            // skips commit, and the partly filled object is never returned.
            inst.commit();
        }
        return inst;
    }

    private class FloatSetting extends Setting<Float> {
        FloatSetting(ParseErrorLog errorLog, Object source, Float defaultValue) {
            super(errorLog, source, defaultValue);
        }

        @Override
        Float parseValue(String encodedValue) throws Exception { return this.parseFloat(encodedValue);}

        /**
         * Trim values arrive as base64 bytes, and decodeProbeValue reads the first two of them.
         */
        Float parseFloat(String encodedValue) throws Exception {
            return decodeProbeValue(base64Decode(encodedValue));
        }
    }

    private class StatusSetting extends Setting<AbstractSensor.Reading> {

        private StatusSetting(ParseErrorLog errorLog, Object source, AbstractSensor.Reading defaultValue) {
            super(errorLog, source, defaultValue);
        }

        @Override
        AbstractSensor.Reading parseValue(String encodedValue) throws Exception {
            return parseStatus(encodedValue);
        }

        AbstractSensor.Reading parseStatus(String encodedValue) throws Exception {
            // The decoded status bytes hold a single seven-byte record starting at the first byte.
            return CloudService.parseStatus(base64Decode(encodedValue));
        }
    }

    /**
     * Record 0 with offset 1 puts index 0 in parseRecord, so the record starts at the first byte;
     * the result is null when the reading is the overflow marker.
     */
    private static AbstractSensor.Reading parseStatus(byte[] bytes) throws ParseException {
        return parseRecord(bytes, 0, 1);
    }

    /**
     * Builds a 12-bit unsigned value from byte 0 (low eight bits) and the low nibble of byte 1
     * (high four bits), then divides by 300 and subtracts 6. Example: bytes 0x08, 0x07 give 0x708
     * = 1800, and 1800 / 300.0 - 6 = 0.0; the full range runs from -6.0 to 4095 / 300 - 6 = 7.65.
     * At least two bytes are needed.
     */
    private static float decodeProbeValue(byte[] input) {
        int high = ((input[1] & 0xf) & 0xff) * 256;
        return (float) (((input[0] & 0xff) | high) / 300.0 - 6.0);
    }

    private class TemperatureSetting extends Setting<Float> {
        private TemperatureSetting(
                ParseErrorLog errorLog, Object source, float defaultValue) {
            super(errorLog, source, defaultValue);
        }

        @Override
        Float parseValue(String encodedValue) throws Exception {
            return parseTemperature(encodedValue);
        }

        /**
         * Limit values decode as the same three-byte reading format used in records.
         */
        Float parseTemperature(String encodedValue) throws Exception {
            return decodeReading(base64Decode(encodedValue));
        }
    }

    private class StringSetting extends Setting<String> {
        StringSetting(ParseErrorLog errorLog, Object source, String defaultValue) {
            super(errorLog, source, defaultValue);
        }

        @Override
        String parseValue(String encodedValue) throws Exception {
            return parseString(encodedValue);
        }

        /**
         * Strings are returned unchanged; only empty text falls back to the default.
         */
        String parseString(String encodedValue) throws Exception {
            return encodedValue;
        }
    }

    private class SensorTypeSetting extends Setting<Sensor.InputType> {
        SensorTypeSetting(
            ParseErrorLog errorLog,
            Object source,
            Sensor.InputType defaultValue) {
            super(errorLog, source, defaultValue);
        }

        @Override
        Sensor.InputType parseValue(String encodedValue) throws Exception {
            return parseSensorType(encodedValue);
        }

        /**
         * Returns the static parser's result as is, so "NotPresent" yields null rather than the
         * reader's default.
         */
        Sensor.InputType parseSensorType(String encodedValue) throws Exception {
            return CloudService.parseSensorType(encodedValue);
        }
    }

    /**
     * Assembles a 20-bit little-endian value from byte 0, byte 1 and the low nibble of byte 2;
     * isFlagSet reads the high nibble of byte 2 separately. Three raw values are markers returned
     * as fixed numbers, and every other value maps as raw / 300 - 400. Example: 0x01D4C0 = 120000
     * gives 120000 / 300 - 400 = 0.0, and raw 0 gives -400.0.
     */
    private static float decodeReading(byte[] input) {
        int rawvalue = ((input[2] & 0x0f) << 16) + ((input[1] & 0xff) << 8) + (input[0]
        & 0xff);
        final int noValue = 0x0fffff;
        final int error = 0x0ffffe;
        final int overflow = 0x0ffffd;
        // Markers are checked before scaling; parseRecord drops the overflow result 11111, and
        // RecordDecoder treats 8888 with quality 0 as a checkpoint.
        if (rawvalue == noValue) {
            return -9999;
        } else if (rawvalue == error) {
            return 8888;
        } else if (rawvalue == overflow) {
            return 11111;
        } else {
            return rawvalue / 300.0f - 400;
        }
    }

    /**
     * Malformed text makes Base64.decode throw IllegalArgumentException; Setting readers log it,
     * while the direct FirmwareVersion read lets it escape.
     */
    private static byte[] base64Decode(String encodedBytes) {
        return Base64.decode(encodedBytes, Base64.NO_WRAP);
    }

    /**
     * Reads record bytes 3 to 6 as a little-endian int and unpacks its bit fields in UTC: bits 0-4
     * are the day of the month, bits 5-8 the 1-based month (reduced by 1 for Calendar's zero-based
     * months), bits 9-14 the years after 2015, bits 15-20 the second, bits 21-26 the minute and
     * bits 27-31 the hour. Milliseconds are zeroed so the same packed value always gives the same
     * epoch milliseconds.
     */
    private static long decodeTimestamp(byte[] data) throws ParseException {
        int dataField = readInt32(data, 3);
        Calendar data_calendar;
        data_calendar = Calendar.getInstance();
        data_calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        data_calendar.set(Calendar.MILLISECOND, 0);
        data_calendar.set(
        (((dataField & 0x007e00) >> 9) & 0xff) + 2015,
        (((dataField & 0x0001e0) >> 5) & 0xff) - 1,
        (dataField & 0x00001f) & 0xff,         // day of month
        ((dataField & 0xf8000000) >> 27) & 0x1f,
        ((dataField & 0x07e00000) >> 21) & 0xff,
        ((dataField & 0x001f8000) >> 15) & 0xff);
        return (data_calendar.getTime()).getTime();
    }

    /**
     * Returns 1 when the byte's top bit is set and 0 otherwise, since (b & 0xf0) < 0x80 holds
     * exactly for high nibbles 0 to 7; for example 0x8F gives 1 and 0x7F gives 0.
     */
    private static int isFlagSet(byte byteOfReading) {
        return ((byteOfReading & 0xf0) < 0x80) ? 0 : 1;
    }

    /**
     * Record iRecord starts at byte iRecord * 7 + offsetToRecords - 1, so offsetToRecords is a
     * 1-based position: with 0x3d, record 0 starts at index 60 and record 2 at 74. It throws
     * ParseException if the index is negative or fewer than seven bytes remain. It returns null
     * for the overflow marker, and otherwise a Reading with the value, the decoded timestamp and
     * the top bit of reading byte 2 as its quality.
     */
    static AbstractSensor.Reading parseRecord(byte[] packet, int iRecord, int offsetToRecords)
    throws ParseException {
        int index = iRecord * 7 + offsetToRecords - 1;
        if (index < 0 || packet.length - index < 7) {
            throw new ParseException("Record extends beyond end of data", index);
        }
        // The record is copied out, so decodeReading sees only its first three bytes and
        // decodeTimestamp reads from index 3 of the copy.
        byte[] recordData = ByteBuffer.allocate(7).put(packet, index, 7).array();
        byte[] readingBytes = ByteBuffer.allocate(3).put(recordData, 0, 3).array();
        float reading = decodeReading(readingBytes);
        AbstractSensor.Reading result = null;
        if (reading != 11111) {
            result = new AbstractSensor.Reading(reading, decodeTimestamp(recordData));
            result.setQuality(isFlagSet(readingBytes[2]));
        }
        return result;
    }

    /**
     * toHexString's end index is inclusive, so this encodes bytes 0 to 3 as eight lowercase hex
     * digits, for example 0x0A 0x1B 0x2C 0x3D gives "0a1b2c3d"; downloadPackets looks that string
     * up as a device name.
     */
    static String getSerialHex(byte[] packet) {
        return toHexString(packet, 0, 3);
    }

    /**
     * Processes a packet from the cloud.
     *
     * @param packet  The packet received from the cloud.
     * @param device  The device that sent the packet.
     */
    private static void processPacket(byte[] packet, BaseDevice device) {
        // packet[4] is sign-extended, so ids of 0x80 and above become negative and reach the
        // default; only id 0x03 leads to any work, and other packets are dropped.
        int packetId = packet[4];
        switch (packetId) {
            case 0x03: RecordDecoder.decodeRecords(packet, device);
            break;
            default: break;
        }
    }
    /**
     * Download and disseminate outstanding packets.
     * Packets from unknown devices are skipped.
     */
    void downloadPackets(CloudTransport manager, List<Long> thermoIds) throws Exception {
        // No request is made without both credentials; the token hashes the integer 30, the same
        // value sent as maxConnection.
        if (credentials.isComplete()) {
            List<String> packets = this.extractStringList(
                this.buildRequest("GetPackets", "GetPacketsResponse")
                .withParameter("maxConnection", 30)
                .withParameter("authenticate", buildAuthTokenWithInt(credentials, 30))
                .send(), "base64Binary");
                new StringBuilder().append("We have ").append(packets.size()).append(" new packets.");
                for (int i = 0; i < packets.size(); i++) {
                    byte[] packet = Base64.decode(packets.get(i), Base64.NO_WRAP);
                    // A shorter packet cannot hold the four-byte serial and the id byte at index
                    // 4, so it is skipped before any indexing.
                    if (packet.length < 5) {
                        continue;
                    }
                    String serial = CloudService.getSerialHex(packet);
                    BaseDevice device = findInstrument(serial, manager);
                    // Packets whose serial matches no device known to DeviceManager are skipped.
                    if (device != null) {
                        new StringBuilder().append("packet id : ").append(packet[4] & 0xff);
                        processPacket(packet, device);
                    }
                }
        }
    }

    /**
     * The lookup uses the transport's context, and the result is cast to BaseDevice.
     */
    private static BaseDevice findInstrument(String serialNumber, CloudTransport manager) {
        return (BaseDevice) DeviceManager.getInstance(manager.getContext()).getDeviceByName(serialNumber);
    }

    /**
     * Static, so all CloudService instances share one pair of UUIDs; both fields start null, and
     * getCachedInstrument and downloadPackets check isComplete() before they build a token.
     */
    static AuthIds credentials = new AuthIds();

    boolean hasCredentials() {
        return credentials.isComplete();
    }

    /**
     * Returns a list of the devices on the cloud.
     * @return The list of device entries.
     */
    List<DeviceEntry> discoverDevices() throws CloudException {
        // Authenticates with a token over empty data, unlike the serial-bound and integer-bound
        // tokens of the other calls.
        Object response = this.executeRequest(
                this.buildRequest("GetMyConnectionsEx2", "GetMyConnectionsEx2Response")
                .withParameter("authentication", this.buildAuthToken(credentials)));
        List<DeviceEntry> devices = this.toDeviceList(response);
        new StringBuilder().append("discoverDevices() Device List : ").append(devices);
        return devices;
    }

    /**
     * Generates an SHA-512 authentication hash from the keys and the data.
     * @param data The data to authenticate.
     * @param keys The keys to use for authenticating.
     * @return The authentication hash.
     */
    private byte[] computeAuthHash(AuthIds keys, byte[] data) {
        String.format("generateAuthenticationKey(%s, (data))", keys.toString());
        // Each UUID becomes 16 bytes, its most significant half first in ByteBuffer's default
        // big-endian order, then goes through SerialCodec.scramble; both UUIDs must be non-null
        // because they are dereferenced directly.
        byte[] primaryBytes = ByteBuffer.allocate(16)
                .putLong(keys.primaryUuid.getMostSignificantBits())
                .putLong(keys.primaryUuid.getLeastSignificantBits())
                .array();
        byte[] secondaryBytes = ByteBuffer.allocate(16)
                .putLong(keys.secondaryUuid.getMostSignificantBits())
                .putLong(keys.secondaryUuid.getLeastSignificantBits())
                .array();
        SerialCodec.scramble(primaryBytes);
        SerialCodec.scramble(secondaryBytes);
        // The hash input is the scrambled primary (16 bytes), the scrambled secondary (16 bytes)
        // and then the data; a 4-byte integer payload makes 36 bytes, and the SHA-512 output is 64
        // bytes.
        byte[] combinedKey = new byte[primaryBytes.length + secondaryBytes.length + data.length];
        System.arraycopy(primaryBytes, 0, combinedKey, 0, primaryBytes.length);
        System.arraycopy(secondaryBytes, 0, combinedKey, primaryBytes.length, secondaryBytes.length);
        System.arraycopy(data, 0, combinedKey, primaryBytes.length + secondaryBytes.length, data.length);
        byte[] shaResult = null;
        // If the platform offers no SHA-512 digest, the method returns null.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.reset();
            shaResult = digest.digest(combinedKey);
        } catch (NoSuchAlgorithmException ingnoredException) {
            // ignored; the result stays null
        }
        return shaResult;
    }


    private byte[] getAsciiBytes(String input) {
        // Characters outside ASCII cannot be encoded and are replaced by the charset's replacement
        // byte, '?'.
        return input.getBytes(Charset.forName("ASCII"));
    }

    /**
     * Build an authentication token for the base keys with an empty dataset.
     * @param keys Authentication keys.
     * @return Authentication token.
     */
    private String buildAuthToken(AuthIds keys) {
        // With empty data the hash depends only on the credentials, so this token is the same for
        // every call.
        byte[] data = {};
        return Base64.encodeToString(computeAuthHash(keys, data), Base64.NO_WRAP);
    }

    private String buildAuthTokenWithInt(AuthIds keys, int integer) {
        // The integer is hashed as four little-endian bytes: 30 becomes 1E 00 00 00.
        byte[] data = ByteBuffer.allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(integer)
                .array();;
        return Base64.encodeToString(computeAuthHash(keys, data), Base64.NO_WRAP);
    }

    private String buildAuthTokenWithString(AuthIds keys, String serialNumber) {
        // Hashes the serial's ASCII bytes, which binds the token to that serial.
        byte[] data = getAsciiBytes(serialNumber);
        return Base64.encodeToString(computeAuthHash(keys, data), Base64.NO_WRAP);
    }

    /**
     * Little-endian: the byte at index gives the lowest eight bits and index + 3 the highest,
     * whose top bit makes the result negative, so bytes 01 00 00 80 give 0x80000001; index + 3
     * must be within the array.
     */
    private static int readInt32(byte[] packet, int index) {
        int firstPart = packet[index] & 0xff | (packet[index + 1] & 0xff) << 8 | (packet[index + 2] & 0xff) << 16;
    return firstPart | (packet[index + 3] & 0xff) << 24;
}

    /**
     * Little-endian and unsigned: bytes 0x2C 0x01 at start give 0x012C = 300, and results range
     * from 0 to 65535.
     */
    static int readUInt16(byte[] data, int start) {
        return (data[start] & 0xff) | ((data[start + 1] & 0xff) << 8);
    }

    /**
     * finish is inclusive; %02x prints each Byte as two unsigned lowercase hex digits, so 0xFF
     * becomes "ff".
     */
    private static String toHexString(byte[] data, int start, int finish) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i <= finish; i++) {
            sb.append(String.format("%02x", data[i]));
        }
        return sb.toString();
    }

    /**
     * Reads every field through typed readers that share one error log, so a bad field falls back
     * to its default and the remaining fields still apply. Only after all fields are set does it
     * throw a single ParseException giving the number of failed field names, so inst has already
     * been changed when it throws.
     */
    private void applySettings(DeviceSettings inst, Object response) throws ParseException {
        ParseErrorLog errorLog = new ParseErrorLog();
        IntegerSetting intSetting = new IntegerSetting(errorLog, response, 0);
        LongSetting longValue = new LongSetting(errorLog, response, 0);
        BooleanSetting boolValue = new BooleanSetting(errorLog, response, false);
        DateSetting dateValue = new DateSetting(errorLog, response, new Date(0L));
        TemperatureSetting floatValue = new TemperatureSetting(errorLog, response, 0.0F);
        StatusSetting updateValue = new StatusSetting(errorLog, response, null);
        SensorTypeSetting typeValue = new SensorTypeSetting(errorLog, response, Sensor.InputType.INPUT_TYPE_UNKNOWN);
        StringSetting stringValue = new StringSetting(errorLog, response, "");
        FloatSetting trimValue = new FloatSetting(errorLog, response, (float) 0.0);
        // Limits use decodeReading, so a marker raw value comes through as -9999, 8888 or 11111
        // rather than as the default.
        inst.setHighLimit(0, floatValue.getSetting("XmlSerializiseSensor1HighLimit"));
        inst.setHighLimit(1, floatValue.getSetting("XmlSerializiseSensor2HighLimit"));
        inst.setLowLimit(0, floatValue.getSetting("XmlSerializiseSensor1LowLimit"));
        inst.setLowLimit(1, floatValue.getSetting("XmlSerializiseSensor2LowLimit"));
        // StatusSetting's default is null, so a missing, failed or overflow last reading is stored
        // as null.
        inst.setLastReading(0, updateValue.getSetting("XmlSerializiseSensor1LastReading"));
        inst.setLastReading(1, updateValue.getSetting("XmlSerializiseSensor2LastReading"));
        // readSetting replaces the integer default of 0 with 200, so a missing or unparsable
        // battery level both read as 200.
        inst.setBatteryLevel(intSetting.readSetting("BatteryLevel", 200));
        // A missing field, or any value other than "true" in some letter case, selects Celsius.
        inst.setUnit(boolValue.getSetting("DisplayUnitsIsF")? Device.Unit.FAHRENHEIT : Device.Unit.CELSIUS);
        inst.setManufacturer(stringValue.getSetting("InstrumentManufacturer"));
        inst.setSensorEnabled(0, boolValue.getSetting("Sensor1Enabled"));
        inst.setSensorEnabled(1, boolValue.getSetting("Sensor2Enabled"));
        inst.setHighAlarmEnabled(0, boolValue.getSetting("Sensor1HighAlarmEnabled"));
        inst.setHighAlarmEnabled(1, boolValue.getSetting("Sensor2HighAlarmEnabled"));
        inst.setLowAlarmEnabled(0, boolValue.getSetting("Sensor1LowAlarmEnabled"));
        inst.setLowAlarmEnabled(1, boolValue.getSetting("Sensor2LowAlarmEnabled"));
        inst.setAuditEnabled(boolValue.getSetting("AuditEnable"));
        // Sensor names default to "Sensor 1" and "Sensor 2" rather than to the empty string.
        inst.setSensorName(0, stringValue.readSetting("Sensor1Name", "Sensor 1"));
        inst.setSensorName(1, stringValue.readSetting("Sensor2Name", "Sensor 2"));
        inst.setSensorType(0, typeValue.getSetting("Sensor1Type"));
        // Only an explicit "NotPresent" gives null and a single sensor; a missing or failed
        // Sensor2Type yields INPUT_TYPE_UNKNOWN and still counts two sensors, and a "NotPresent"
        // Sensor1Type sets sensor 0's type to null.
        Sensor.InputType sensor2Type = typeValue.getSetting("Sensor2Type");
        if (sensor2Type == null) {
            inst.setSensorCount(1);
        } else {
            inst.setSensorCount(2);
            inst.setSensorType(1, sensor2Type);
        }
        // Trims decode through decodeProbeValue and default to 0.0.
        inst.setTrim(0, trimValue.getSetting("Sensor1Trim"));
        inst.setTrim(1, trimValue.getSetting("Sensor2Trim"));
        // Missing or unparsable dates default to the epoch, new Date(0L).
        inst.setTrimSetAt(0, dateValue.getSetting("Sensor1TrimSetAt"));
        inst.setTrimSetAt(1, dateValue.getSetting("Sensor2TrimSetAt"));
        inst.setRecordingStartedAt(dateValue.getSetting("RecordingStartedAt"));
        inst.setTotalReadings(longValue.getSetting("TotalNumberOfReadingsStored"));
        inst.setUpdatedFromBroadcast(dateValue.getSetting("UpdatedFromBroadcast"));
        inst.setUpdatedFromSettings(dateValue.getSetting("UpdatedFromSettings"));
        inst.setTransmitInterval(intSetting.getSetting("TransmitIntervalInSeconds"));
        inst.setRecordInterval(intSetting.getSetting("RecordIntervalInSeconds"));
        inst.setFirmwareVersion(toIpString((base64Decode(getSettingString(response, "FirmwareVersion")))));
        // The stored value is offset by 100: a field of 40 gives -60, and a missing field gives 0
        // - 100 = -100.
        inst.setSignalStrength(intSetting.getSetting("SignalStrength") - 100);
        inst.setAlarmDelay(0, longValue.getSetting("Sensor1AlarmDelayInSeconds"));
        inst.setAlarmDelay(1, longValue.getSetting("Sensor2AlarmDelayInSeconds"));
        // Checked last so every field gets its value or default first; the count is of distinct
        // field names.
        if (errorLog.getErrorCount() > 0) {
        String message = String.format("%d Errors decoding incoming settings XML",
        errorLog.getErrorCount());
        throw new ParseException(message, 0);
        }
    }

    /**
     * Matches cloud type names exactly, including letter case; "NotPresent" maps to null, which
     * applySettings reads as an absent second sensor, and any name not listed maps to
     * INPUT_TYPE_UNKNOWN.
     */
    static Sensor.InputType parseSensorType(String encodedValue) {
        Sensor.InputType type;
        switch (encodedValue) {
            case "NotPresent":
                type = null;
            break;
            case "InternalThermistor":
                type = Sensor.InputType.INPUT_TYPE_INTERNAL_THERMISTOR;
            break;
            case "ExternalThermistorFixed":
                type = Sensor.InputType.INPUT_TYPE_EXTERNAL_THERMISTOR;
            break;
            case "ExternalThermistorConnector":
                type = Sensor.InputType.INPUT_TYPE_EXTERNAL_THERMISTOR_CONNECTOR;
            break;
            case "HumidityTemperature":
                type = Sensor.InputType.INPUT_TYPE_HUMIDITY_TEMPERATURE;
            break;
            case "HumidtyHumidity":
                type = Sensor.InputType.INPUT_TYPE_HUMIDITY;
            break;
            case "ThermocoupleK":
                type = Sensor.InputType.INPUT_TYPE_K_THERMOCOUPLE;
            break;
            case "ThermocoupleT":
                type = Sensor.InputType.INPUT_TYPE_T_THERMOCOUPLE;
            break;
            default:
        type = Sensor.InputType.INPUT_TYPE_UNKNOWN;
        }
        return type;
    }
}
