package com.norvolin.android.probeif;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * the data class of a single LP Probe info.
 */
public class NorvolinTemperProbe implements Parcelable {

    /**
     * Parcelable record of one probe's temperature settings; field order must match between write
     * and read.
     */
    public static final Creator<NorvolinTemperProbe> CREATOR = new NorvolinTemperProbeCreator();

    public int channel;
    public byte mode;
    public byte status;
    public double minTemperature;
    public double maxTemperature;
    public int type;
    public double defaultTemperature;
    public String name;
    public String identifier;


    /**
     * fill fields
     */
    public NorvolinTemperProbe()
    {
        channel = 0;
        mode = 0;
        status = 0;
        // min and max both start at -300, the same value, until real limits are set.
        minTemperature = -300;
        maxTemperature = -300;
        type = 0;
        // The default temperature starts at 25.
        defaultTemperature = 25;
        name = null;
        identifier = null;
    }

    /**
     * Save at destination for parcel
     * @param dest - destination
     * @param flags - not used
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channel);
        // Written as single bytes; the constructor must read them with readByte in this same
        // position.
        dest.writeByte(mode);
        dest.writeByte(status);
        dest.writeDouble(minTemperature);
        dest.writeDouble(maxTemperature);
        dest.writeInt(type);
        dest.writeDouble(defaultTemperature);
        dest.writeString(name);
        dest.writeString(identifier);
    }

    /**
     * ctor - create from parcel
     * @param in - source
     */
    public NorvolinTemperProbe(Parcel in) {
        channel = in.readInt();
        mode = in.readByte();
        status = in.readByte();
        minTemperature = in.readDouble();
        maxTemperature = in.readDouble();
        type = in.readInt();
        defaultTemperature = in.readDouble();
        name = in.readString();
        identifier = in.readString();
    }

    /**
     * no special content to describe
     * @return - always 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
