/*
 * Holds one shared zero-length byte array for empty payloads.
 */
package talnolix.device;

class EmptyBytes {
    static final byte[] EMPTY = new byte[0];
}
