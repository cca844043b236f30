/*
 * Connects to one device chosen by address and turns library callbacks into status codes 0 to 7,
 * temperature readings, battery levels and unsupported-probe notices for mListener. start resets
 * state, finds the device whose address matches getMac(id), registers mTalnolixCallbacks and
 * connects; stop either only unregisters or sets deviceDisconnecting so the next connection state
 * callback finishes the cleanup. Each state change passes through fixConnectionST and
 * handleConnectionStateEvent, which adjusts it against the previous state, sets mIsConnected and
 * reports it twice to the listener. The temperature sensor index is shared between onDeviceReady
 * and getTemperature and is reset by init.
 */
package com.norvolin.android.core.devices;

import android.content.Context;

import com.norvolin.android.core.BaseApplication;

import g.a.a.a.d_2;
import g.a.a.a.l;
import g.a.a.a.n;
import g.a.a.a.o;

import java.util.Objects;

/**
 * The provider of type 2, built on the Talnolix library. It turns library callbacks into status
 * codes and temperature readings for the listener.
 */
class TalnolixProvider extends BTProvider {
    private final String TAG = TalnolixProvider.class.getSimpleName();
    /**
     * -1 means no temperature sensor index has been found; an index returned by getIndex is
     * compared against it.
     */
    private final int TEMPERATURE_SENSOR_UNAVAILABLE = -1;
    /**
     * Last status code reported; 0 until the first connection event and again after init.
     */
    private int mCurrentConnState = 0;
    private int temperatureSensorIndex = TEMPERATURE_SENSOR_UNAVAILABLE;
    /**
     * Set by stop when the device was connected; the next connection state change then
     * unregisters, clears mDevice and reports 1, whatever state it carries.
     */
    private boolean deviceDisconnecting = false;
    /**
     * Cached enum values so fixConnectionST can turn an ordinal back into a state.
     */
    private d_2.a_2[] mConnStates = d_2.a_2.values();

    // Talnolix specific members.
    private n mTalnoLix;
    /**
     * Non-null only while the callbacks are registered; removeCallback unregisters with it.
     */
    private Object mTalnoLixCallbackHandle;
    private d_2 mDevice;
    private n.a_2 mTalnolixCallbacks = new n.b_2() {
        @Override
        public void onDeviceReady(d_2 device, long timestamp) {
            // We need to verify if we have access to the needed sensors.
            temperatureSensorIndex = getTemperatureSensorIndex(device);
            // The index stays -1 here, so getTemperature searches the sensors again on the next
            // reading.
            if (TEMPERATURE_SENSOR_UNAVAILABLE == temperatureSensorIndex){
                mListener.notifyUnsupportedProbe();
            }
        }

        @Override
        public void onDeviceDeleted(String address, int nofDevices) {
            handleConnectionStateEvent(1);
        }

        @Override
        public void onDeviceUpdated(d_2 device, long timestamp) {
            try {
                // getTemperature throws when no temperature sensor exists, so that case becomes an
                // unsupported-probe notice instead of a reading.
                mListener.updateTemperature(getTemperature(device));
            } catch (RuntimeException ex) {
                mListener.notifyUnsupportedProbe();
            }

        }

        @Override
        public void onDeviceConnectionStateChanged(d_2 device, d_2.a_2 state, long timestamp) {

            if (deviceDisconnecting) {
                removeCallback();
                mDevice = null;
                handleConnectionStateEvent(1);
            } else {
                // For example, a CONNECTED state reaches handleConnectionStateEvent as 6.
                handleConnectionStateEvent(fixConnectionST(state.ordinal()));
            }
        }

        @Override
        public void onDeviceNotificationReceived(d_2 device, int notification, byte[] data, long timestamp) {
            if (1 == notification) {
                // The user pressed on a button on the device.
                try {
                    mListener.notifyButtonEvent(getTemperature(device));
                } catch (RuntimeException ex) {
                    mListener.notifyUnsupportedProbe();
                }
            } else if (2 == notification) {
                // Drop the device and report it as gone.
                mTalnoLix.a(device);
                handleConnectionStateEvent(1);
            } else if (5 == notification) {
                // Drop the device and report it as gone.
                mTalnoLix.a(device);
                handleConnectionStateEvent(1);
            }
        }

        @Override
        public void onBatteryLevelReceived(d_2 device, int batteryLevel, long timestamp) {
            mListener.updateBatteryLevel(batteryLevel);
        }

        @Override
        public void onUnexpectedDeviceDisconnection(d_2 device, long timestamp) {
            mTalnoLix.a(device);
            handleConnectionStateEvent(1);
        }
};

    /** Maps a Talnolix connection state ordinal to the status code passed to the listener:
     *  <p>UNAVAILABLE -> 1, AVAILABLE -> 2, DISCONNECTED -> 3, DISCONNECTING -> 4,
     *  <p>CONNECTING -> 5, CONNECTED -> 6, UNSUPPORTED -> 7, anything else -> 0
     */
    @Override
    protected int fixConnectionST(int originalENUMVAL){
        int enumVal;

        // An ordinal outside the enum range, such as -1, gives 0 instead of an array index
        // exception.
        if (originalENUMVAL < mConnStates.length && originalENUMVAL >= 0) {
            d_2.a_2 connectionState = mConnStates[originalENUMVAL];
            switch (connectionState) {
                case AVAILABLE:
                    enumVal = 2;
                    break;
                case CONNECTED:
                    enumVal = 6;
                    break;
                case UNAVAILABLE:
                    enumVal = 1;
                    break;
                case CONNECTING:
                    enumVal = 5;
                    break;
                case DISCONNECTED:
                    enumVal = 3;
                    break;
                case DISCONNECTING:
                    enumVal = 4;
                    break;
                case UNSUPPORTED:
                    enumVal = 7;
                    break;
                default:
                    enumVal = 0;
                    break;
            }
        } else {
            enumVal = 0;
        }
        return enumVal;
    }

    @Override
    int getType() {
        return 2;
    }

    TalnolixProvider(Context context, BTProvider.Listener listener) {
        this.mListener = listener;
        mSharedPreferences = context.getSharedPreferences(BaseApplication.DEVICE_PREFERENCES, Context.MODE_PRIVATE);
        mTalnoLix = n.a(context);
    }

    @Override
    protected void start(int type, String id) {
        // Starting while connected does nothing; otherwise all state is reset first so nothing
        // from an earlier start is reused.
        if (!isConnected()) {
            init();
            setDevice(id);
            startDevice();
        }
    }

    @Override
    protected void stop() {
        // With no device found or no connection, only the callbacks are unregistered and no status
        // is reported.
        if (mDevice == null || !mDevice.isConnected()) {
            // We're not connected, just clean up
            removeCallback();
        } else if (mDevice.isConnected()){
            mDevice.i();
            deviceDisconnecting = true;
        }
    }

    private void setDevice(String id){
        for (d_2 device : mTalnoLix.a()) {
            // If no address matches getMac(id), mDevice stays null after init, so startDevice does
            // nothing and no status is reported.
            if (getMac(id).equals(device.b())) {
                String message = "start(), device name:" + device.e() + ", address:" + device.b();

                mDevice= device;
                break;
            }
        }
    }

    /** Registers the callbacks and connects to the selected device if it isn't connected yet.
     */
    private void startDevice(){
        if (mDevice != null && !mDevice.isConnected()) {
            // The callbacks are registered before g() is called so connection events from it reach
            // this provider.
            mTalnoLixCallbackHandle = mTalnoLix.a(mTalnolixCallbacks, TAG);

            try {
                mDevice.g();
            } catch (o exception) {
                String message = Objects.toString(exception.getMessage());
                // The connect failed: drop the callbacks and report the device as unavailable.
                removeCallback();
                handleConnectionStateEvent(1);
            }
        }
    }

    private float getTemperature(d_2 device) throws RuntimeException{
        // A cached index is reused; a -1 triggers one more search, and the exception lets each
        // caller report an unsupported probe.
        if (TEMPERATURE_SENSOR_UNAVAILABLE == temperatureSensorIndex) {
            temperatureSensorIndex = getTemperatureSensorIndex(device);

            if (TEMPERATURE_SENSOR_UNAVAILABLE == temperatureSensorIndex) {
                throw new RuntimeException("Unsupported probe");
            }
        }
        l sensor = device.d().get(temperatureSensorIndex);
        return sensor.c();
    }

    private int getTemperatureSensorIndex(d_2 device) {

        // The first sensor of type TEMPERATURE is used; a device with no sensors gives -1.
        for (l sensor : device.d()) {
            if (sensor.b() == l.a_2.TEMPERATURE) {
                return sensor.getIndex();
            }
        }
        return TEMPERATURE_SENSOR_UNAVAILABLE;
    }

    /** The previous and current connection state are considered in this method.
     */
    private void handleConnectionStateEvent(int newConnState) {
        // A connecting device that doesn't end up connected, and a disconnect after
        // an unavailable state, are both kept at 1.
        if (mCurrentConnState == 5 && newConnState != 6) {
            // For example, 5 followed by 3 is reported as 1, while 5 followed by 6 is reported as
            // 6.
            mCurrentConnState = 1;
        } else if (mCurrentConnState == 1 && newConnState == 3){
            // For example, 1 followed by 3 stays 1.
            mCurrentConnState = 1;
        } else {
            mCurrentConnState = newConnState;
        }

        // True only for status 6.
        mIsConnected = !(mCurrentConnState != 6);

        mListener.updateStatus(mCurrentConnState);
        // When the listener is ProbeManagerImpl, status 7 or a code it doesn't map makes it clear
        // the selected device and stop this provider.
        mListener.notifyConnectionListeners(mCurrentConnState);
    }

    private void init() {
        mDevice = null;
        mCurrentConnState = 0;
        temperatureSensorIndex = TEMPERATURE_SENSOR_UNAVAILABLE;
        deviceDisconnecting = false;
        // Drops callbacks left from an earlier start so they are not registered twice.
        removeCallback();
    }

    private void removeCallback(){
        if (mTalnoLixCallbackHandle != null){
            mTalnoLix.a(mTalnoLixCallbackHandle);
            // Clearing the handle makes a second call do nothing.
            mTalnoLixCallbackHandle = null;
        }
    }
}
