package com.norvolin.android.probeif;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * the data class of a single CSP Probe info.
 */
public class NorvolinCSPProbe implements Parcelable {

  public static final Creator<NorvolinCSPProbe> CREATOR = new NorvolinCSPProbeCreator();

  public int channel;
  public String identifier;
  public String name;
  public int probeType;
  public double primaryValue;
  public double secondaryValue;
  public double tertiaryValue;
  public double quaternaryValue;

  /**
   * ctor - init fields
   */
  public NorvolinCSPProbe() {
    // Starts the channel at 0xFFFF rather than 0, so that a default probe has a channel value that
    // is set apart from channel 0.
    channel = 0xFFFF;
    probeType = 0;
    primaryValue = 0.0;
    secondaryValue = 0.0;
    tertiaryValue = 0.0;
    quaternaryValue = 0.0;
    name = null;
    identifier = null;
  }

  /**
   * Save at destination for parcel
   *
   * @param dest  - destination
   * @param flags - not used
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The field order must match the Parcel constructor exactly; Parcel stores no field names.
    dest.writeInt(channel);
    dest.writeInt(probeType);
    dest.writeDouble(primaryValue);
    dest.writeDouble(secondaryValue);
    dest.writeDouble(tertiaryValue);
    dest.writeDouble(quaternaryValue);
    dest.writeString(name);
    dest.writeString(identifier);
  }

  /**
   * ctor - create from parcel
   *
   * @param in - source
   */
  public NorvolinCSPProbe(Parcel in) {
    // Reads in the same order writeToParcel writes; reordering either one corrupts every field
    // after it.
    channel = in.readInt();
    probeType = in.readInt();
    primaryValue = in.readDouble();
    secondaryValue = in.readDouble();
    tertiaryValue = in.readDouble();
    quaternaryValue = in.readDouble();
    name = in.readString();
    identifier = in.readString();
  }

  /**
   * no special content to describe
   *
   * @return - always 0
   */
  @Override
  public int describeContents() {
    return 0;
  }

}
