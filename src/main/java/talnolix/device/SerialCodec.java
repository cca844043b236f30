package talnolix.device;

// Helpers for device serial numbers: byte reordering and the "D" prefix.
final class SerialCodec
{
    /**
     * Exchanges two bytes in place; indexes outside the array throw.
     */
    private static void swap(byte[] serial, int i0, int i1)
    {
        byte temp = serial[i1]; serial[i1] = serial[i0]; serial[i0] = temp;
    }

    //
    // Reorders the first eight bytes of the serial in place
    //
    static void scramble(byte[] serial)
    {
        // Each swap is its own inverse, so calling scramble twice restores the order; arrays
        // shorter than eight bytes throw.
        swap(serial,0,3);
        swap(serial,1,2);
        swap(serial,4,5);
        swap(serial,6,7);
    }

    //
    // Prepends "D" unless the serial already starts with it
    //
    static String addPrefix(String serial)
    {
        return serial.startsWith("D") ? serial : "D"+serial;
    }

    //
    // Removes the leading "D" when the serial starts with one
    //
    static String removePrefix(String serial)
    {
        // Only the leading "D" goes, e.g. "D12D3" gives "12D3".
        return serial.startsWith("D") ? serial.substring(1) : serial;
    }
}
