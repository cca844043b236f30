/*
 * Transport holding a shared static event sink, a mode starting at Optim1, and retry and timeout
 * counts starting at zero.
 */
package talnolix.device;

class Connection implements Transport {
    static StringEventSink log = new StringEventSink();
    private Mode mode = Mode.Optim1;
    private int retries = 0;
    private int timeout = 0;

    private enum Mode { Basic, Optim1 };

    @Override
    public String toString() {
        throw null;
    }
}
