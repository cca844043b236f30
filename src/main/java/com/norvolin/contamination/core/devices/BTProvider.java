/*
 * Base class for the Bluetooth probe providers. It holds the state that subclasses fill in: the
 * preferences, the connection flag and the listener that receives their results. It also defines
 * the connection-state codes, the provider-type codes and the preference keys for the selected
 * probe type and device. A subclass implements start and stop, reports its own provider type, and
 * maps its raw states to CONNECTION_ST_* codes through fixConnectionST before passing them to the
 * listener.
 */
package com.norvolin.contamination.core.devices;

import android.content.SharedPreferences;

public abstract class BTProvider {
    public static final int CONNECTION_ST_UNKNOWN = 0;
    public static final int CONNECTION_ST_UNAVAILABLE = 1;
    public static final int CONNECTION_ST_AVAILABLE = 2;
    public static final int CONNECTION_ST_DISCONNECTED = 3;
    public static final int CONNECTION_ST_DISCONNECTING = 4;
    public static final int CONNECTION_ST_CONNECTING = 5;
    public static final int CONNECTION_ST_CONNECTED = 6;
    public static final int CONNECTION_ST_UNSUPPORTED = 7;
    public static final int PROVIDER_UNKNOWN = 0;
    public static final int PROVIDER_PROBEIF = 1;
    public static final int PROVIDER_TALNOLIX = 2;
    /**
     * Passed by ProbeManagerImpl as the duration argument of the talnolix startScan call.
     */
    public static final int SCANNING_DURATION = 10;
    public static final String SELECTED_PROBETYPE = "selected-probetype";
    public static final String SELECTED_DEVICE = "selected-bluetooth-device";
    /**
     * Default returned when no device has been stored; ProbeManagerImpl also writes it back to
     * clear the selection.
     */
    public static final String SELECTED_DEVICE_NONE = "None";
    SharedPreferences mSharedPreferences;
    /**
     * Subclasses set this when their service link is up; it is read back through isConnected.
     */
    boolean mIsConnected = false;
    Listener mListener;

    boolean isConnected() {
        return this.mIsConnected;
    }

    // Returns the text between the last '(' and the following ')' of the device name, or "" if absent.
    String getMac(String btDeviceName) {
        String btMAC = "";
        // Both indexes are last occurrences. For "A (x) (y" the last '(' lies after the last ')',
        // so the result is "".
        int open = btDeviceName.lastIndexOf("(");
        int close = btDeviceName.lastIndexOf(")");
        // open must be above 0, so a '(' at index 0 also gives "". For "Probe (AB)", open is 6 and
        // close is 9, so substring(7, 9) gives "AB".
        if (open > 0 && close > open) {
            btMAC = btDeviceName.substring(open + 1, close);
        }
        return btMAC;
    }

    /**
     * Maps a provider-specific raw state to one of the CONNECTION_ST_* codes above.
     */
    protected abstract int fixConnectionST(int state);

    abstract int getType();

    protected abstract void start(int probeType, String deviceName);

    protected abstract void stop();

    public interface Listener {
        void notifyConnectionListeners(int newStatus);

        void updateContamination(double alphaBqPerCm2, double betaBqPerCm2, double alphaCps, double betaCps, int status);

        void updateStatus(int status);

        void updateType(int type);

        void updateTemperature(double temperature);

        void notifyButtonEvent(double time);

        void updateBatteryLevel(int level);

        void notifyUnsupportedProbe();
    }
}
