package talnolix.device;

/**
 * Both callbacks do nothing; subclasses override the ones they need.
 */
class StringEventSink {


    void onPairReceived( String key, String value)  {}

    void onPairUpdated( String key, String value) {}

}
