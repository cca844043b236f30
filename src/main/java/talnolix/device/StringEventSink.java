/*
 * Event sink whose info and warn methods accept a key and value and do nothing.
 */
package talnolix.device;

class StringEventSink {


    void info( String key, String value)  {}

    void warn( String key, String value) {}

}
