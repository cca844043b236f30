package talnolix.scan;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A BLE advertisement (scan record) split into its AD structures: each is a length byte, a type
 * byte and length-1 data bytes. Type 0x08/0x09 is the (short/complete) local name; type 0xFF is
 * manufacturer data: a 16-bit little-endian company id, then the payload.
 */
public class AdvertisementData {

    private final Map<Integer, byte[]> payloads = new HashMap<>();
    private String name;

    public static AdvertisementData parse(byte[] scanRecord) {
        AdvertisementData data = new AdvertisementData();
        int i = 0;
        // A null record gives an empty result with a null name.
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            // A zero length ends the record. A structure running past the end is dropped, along
            // with everything after it.
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            int start = i + 2;
            int end = i + 1 + length;
            if (type == 0x08 || type == 0x09) {
                // A later name structure replaces an earlier one.
                data.name = new String(scanRecord, start, end - start, StandardCharsets.UTF_8);
            } else if (type == 0xFF && end - start >= 2) {
                // Little-endian: the bytes 0x59 0x00 give company id 0x0059.
                int manufacturerId = (scanRecord[start] & 0xFF) | ((scanRecord[start + 1] & 0xFF) << 8);
                byte[] payload = new byte[end - start - 2];
                System.arraycopy(scanRecord, start + 2, payload, 0, payload.length);
                // A repeated company id keeps only the last payload.
                data.payloads.put(manufacturerId, payload);
            }
            i = end;
        }
        return data;
    }

    /**
     * @return the manufacturer data for this company id, or null when the advertisement has none.
     */
    public byte[] getPayload(int manufacturerId) {
        return payloads.get(manufacturerId);
    }

    public String getName() {
        return name;
    }
}
