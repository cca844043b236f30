package talnolix.device;

import java.text.ParseException;

/**
 * Decodes records from incoming packets.
 */
class RecordDecoder {

    /**
     * Parse records from the packet and notify the device of checkpoints and cached records.
     * @param packet Packet to parse.
     * @param device Device that sent the packet.
     */
    static void decodeRecords(byte[] packet, BaseDevice device) {
        // Bytes 5 and 6 hold the record count, so a shorter packet has nothing to read.
        if (packet.length < 7) {
            return;
        }
        // Records start at byte 60 and take 7 bytes each. A 130-byte packet holds (130 - 60) / 7 =
        // 10 records.
        int recordsInPacket = Math.max(0, (packet.length - (0x3d - 1)) / 7);
        // Capping the declared count at what the packet holds keeps every parseRecord call inside
        // the array.
        int numberOfRecords = Math.min(CloudService.readUInt16(packet, 5), recordsInPacket);
        int[] recordTypeCount = new int[device.getSensors().size()];
        for (int record = 0; record < numberOfRecords; record++) {
            /**
             * A record that fails to parse is printed and skipped; the later records still decode.
             */
            try {
                // Decode the record
                AbstractSensor.Reading recordread = CloudService.parseRecord(packet, record, 0x3d);
                if (recordread != null) {
                    // An error value of 8888 with quality 0 marks a checkpoint, not a reading.
                    if (recordread.getValue() == 8888 && recordread.getQuality() == 0) {
                        device.broadcastNotification(7, null, recordread.getTimestamp());
                        new StringBuilder().append("Checkpoint added for ").append(String.valueOf(recordread.getTimestamp()));
                    } else {
                        // If the record is not a checkpoint and the channel exists,
                        // count it for that channel.
                        if (device.getSensor(recordread.getQuality()) != null) {
                            // Quality is 0 or 1 and is used as the sensor index.
                            recordTypeCount[recordread.getQuality()]++;
                        }
                    }
                }
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }
        // One cache update per sensor that received records, and none for sensors with no records.
        for (int sensor = 0; sensor < recordTypeCount.length; sensor++) {
            if (recordTypeCount[sensor] > 0) {
                device.broadcastCacheUpdate(device.getSensor(sensor), (byte) 4, recordTypeCount[sensor], System.currentTimeMillis());
            }
        }
    }

}
