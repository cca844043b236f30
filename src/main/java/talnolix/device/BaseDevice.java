package talnolix.device;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <h2 class="h2">Device Base</h2>
 * <p>
 * Base implementation shared by device types.
 *
 */
abstract class BaseDevice implements Device {

    /**
     * Used for the local broadcasts that report device events.
     */
    private final Context context;

    private ConnectionState state = ConnectionState.UNKNOWN;

    private List<Sensor> sensors = new ArrayList<Sensor>();

    private String address;

    private int transportType;

    /**
     * Integer.MIN_VALUE means no signal strength has been received yet.
     */
    private int rssi = Integer.MIN_VALUE;

    //Set when the device data becomes ready while connected; cleared when it is no longer
    //connected, so that the data ready broadcast is sent only once per connection
    private boolean dataReady = false;

    protected abstract Sensor createSensor(int index);

    protected BaseDevice(Context context, String address, int transportType) {
        this.context = context;
        this.transportType = transportType;
        this.address = address;
    }

    protected BaseDevice(Context context, String address, int transportType, ConnectionState state) {
        this(context, address, transportType);
        this.state = state;
    }

    private void broadcast(Intent intent, long timestamp) {
        // Every broadcast carries the event timestamp under this one key.
        intent.putExtra("uk.co.etiltd.talnolix.tmstmp",timestamp);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastForDevice(String action, long timestamp) {
        Intent intent = new Intent(action);
        intent.putExtra("uk.co.etiltd.talnolix.daddr", getAddress());
        broadcast(intent, timestamp);
    }

    private void broadcastWithExtra(String action, String k, String v, long timestamp) {
        Intent intent = new Intent(action);
        intent.putExtra("uk.co.etiltd.talnolix.daddr", getAddress());
        intent.putExtra(k, v);
        broadcast(intent,timestamp);
    }

    public abstract int getSensorCount();

    public int getRssi() {
        return rssi;
    }

    final public List<Sensor> getSensors() {
        return sensors;
    }

    protected Context getContext() {
        return context;
    }

    protected void broadcastUpdate(long timestamp) {
        broadcastForDevice("uk.co.etiltd.talnolix.dupd", timestamp);
    }

    /**
     * Creates sensors up to getSensorCount() and drops any sensors beyond it.
     */
    protected final void updateSensors() {
        // Keeps the first n existing sensors and creates only the missing ones, so indexes stay
        // stable when the count grows.
        List<Sensor> s = getSensors();
        int n = getSensorCount();
        for (int i=0;i<n;i++) {
            if (i >= s.size()) {
                addSensor(createSensor(i));
            }
        }
        int size = s.size();
        // Trims from the end, e.g. five sensors with a count of three removes indexes 4 and 3.
        while (size > n) {
            size--;
            s.remove(size);
        }
    }

    protected void broadcastRssi(int rssi,long timestamp) {
        Intent intent = new Intent("uk.co.etiltd.talnolix.drssi");
        intent.putExtra("uk.co.etiltd.talnolix.daddr", getAddress());
        intent.putExtra("uk.co.etiltd.talnolix.drssival",rssi);
        broadcast(intent,timestamp);
    }

    protected void broadcastNotification(int id, byte payload[],long timestamp) {
        Intent intent = new Intent("uk.co.etiltd.talnolix.dnot");
        intent.putExtra("uk.co.etiltd.talnolix.daddr", getAddress());
        intent.putExtra("uk.co.etiltd.talnolix.dnotid",id);
        intent.putExtra("uk.co.etiltd.talnolix.dnotpyld", payload);
        broadcast(intent,timestamp);
    }

    protected void broadcastDataReady() {
        broadcastForDevice("uk.co.etiltd.talnolix.drdy", System.currentTimeMillis());
    }

    protected void broadcastBattery(int level, long timestamp) {
        Intent intent = new Intent("uk.co.etiltd.talnolix.dbat");
        intent.putExtra("uk.co.etiltd.talnolix.daddr", getAddress());
        intent.putExtra("uk.co.etiltd.talnolix.dbatlev", level);
        broadcast(intent,timestamp);
    }

    protected void broadcastUnsupported(String message,long millisUtc) {
        // The state change is broadcast before the message, so listeners see UNSUPPORTED first.
        setState(ConnectionState.UNSUPPORTED, millisUtc);
        broadcastWithExtra("uk.co.etiltd.talnolix.dmsg", "uk.co.etiltd.talnolix.dmsgcontent", message, millisUtc);
    }

    protected void broadcastDisconnection(String sysMessage, DeviceManager.DeviceListener.DisconnectReason reason) {
        Intent intent = new Intent("uk.co.etiltd.talnolix.unxdscn");
        intent.putExtra("uk.co.etiltd.talnolix.daddr", getAddress());
        intent.putExtra("uk.co.etiltd.talnolix.ddr", reason);
        if(sysMessage != null)
            intent.putExtra("uk.co.etiltd.talnolix.sysmsg", sysMessage);
        broadcast(intent, System.currentTimeMillis());
    }



    protected void broadcastCacheUpdate(Sensor sensor,byte type,int count,long timestamp) {
        Intent intent = new Intent("uk.co.etiltd.talnolix.cacheup");
        intent.putExtra("uk.co.etiltd.talnolix.daddr",getAddress());
        intent.putExtra("uk.co.etiltd.talnolix.sensindex",sensor.getIndex());
        intent.putExtra("uk.co.etiltd.talnolix.uptype",type);
        intent.putExtra("uk.co.etiltd.talnolix.upcount",count);
        broadcast(intent,timestamp);
    }

    protected void broadcastRefreshComplete(boolean refreshStatus) {
        Intent intent = new Intent("uk.co.etiltd.talnolix.drfrcmplt");
        intent.putExtra("uk.co.etiltd.talnolix.daddr", getAddress());
        intent.putExtra("uk.co.etiltd.talnolix.usrref", refreshStatus);
        broadcast(intent, System.currentTimeMillis());
    }


    /*package*/
    void setState(ConnectionState newState, long timestamp) {
        ConnectionState old = this.state;
        this.state = newState;
        // Setting the same state again broadcasts nothing.
        if (old != newState)  broadcastForDevice("uk.co.etiltd.talnolix.dcnxchng", timestamp);
    }

    /*package*/
    void logAction(String action) {
        Logger.logTiming(this, "Device." + action);
    }



    /**
     * @return true if connected and false if not
     */
    @Override
    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    protected void setRssi(int rssi) {
        this.rssi = rssi;
    }



    /**
     * Set to true when the first complete set of sensor values has been received and resets
     * to false as soon as the device is disconnected.
     */
    void setReady(boolean ready) {
        // Clearing is always allowed; setting only takes effect while connected and not already
        // ready, so the ready broadcast goes out once per connection.
        if (!ready) dataReady = false;
        else {
            if (!dataReady && (state == ConnectionState.CONNECTED)) {
                dataReady = true;
                broadcastDataReady();
            }
        }
    }

    @Override
    public void disconnect() throws IllegalStateException {
        // Only logs the request here; subclasses carry out the disconnection.
        logAction("requestDisconnection");
    }

    public boolean isDataReady() {
        // Reading the flag while disconnected also clears it, so the next connection sends the
        // ready broadcast again.
        if (state != ConnectionState.CONNECTED) {
            //Just in case - reset ready flag
            //so we broadcast the event when it reconnects.
            dataReady = false;
        }

        return dataReady;
    }

    protected final void addSensor(Sensor s) {
        sensors.add(s);
    }

    @Override
    public ConnectionState getStatus() {
        return state;
    }

    @Override
    public final Sensor getSensor(int sensorIndex) {
        // Sensors beyond getSensorCount() give null even while still in the list, e.g. before
        // updateSensors trims it.
        return ((sensorIndex < 0) || (sensorIndex >= sensors.size()) || (sensorIndex >= getSensorCount()))
                ? null
                : sensors.get(sensorIndex);
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getIdentifier() {
        return getAddress();
    }

    @Override
    public int getTransportType() {
        return transportType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Requires the exact same class, so two device types with equal address and transport type are not
        // equal.
        if (obj == null || obj.getClass() != this.getClass()) return false;
        Device bobj = (Device) obj;
        return getTransportType() == bobj.getTransportType()
                && getAddress().equals(bobj.getAddress());
    }

    /**
     * Returns a hash specifically using the address.
     *
     * @return a hashcode for thie object.
     */
    @Override
    public int hashCode() {
        // Uses only the address, which fits equals since equal devices share it; devices differing
        // only by transport type share a hash.
        return getAddress().hashCode();
    }

    /**
     * @return map with device sensor to value, or null in this base implementation
     */
    protected HashMap<Sensor, Object> getSensorValues() {
        return null;
    }

}
