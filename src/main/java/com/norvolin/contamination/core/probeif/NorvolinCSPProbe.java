package com.norvolin.contamination.core.probeif;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * the data class of a single CSP Probe info.
 */
public class NorvolinCSPProbe implements Parcelable {

  public static final Creator<NorvolinCSPProbe> CREATOR = new Creator<NorvolinCSPProbe>() {
    @Override
    public NorvolinCSPProbe createFromParcel(Parcel in) {
      return new NorvolinCSPProbe(in);
    }

    @Override
    public NorvolinCSPProbe[] newArray(int size) {
      return new NorvolinCSPProbe[size];
    }
  };

  public int channel;
  public String identifier;
  public String name;
  public int probeType;
  public int status;
  public double alpha_bqpcm2;
  public double beta_bqpcm2;
  public double alpha_cps;
  public double beta_cps;

  /**
   * ctor - init fields
   */
  public NorvolinCSPProbe() {
    // Starts the channel at 0xFFFF rather than 0, so that a default probe has a channel value that
    // is set apart from channel 0.
    channel = 0xFFFF;
    probeType = 0;
    status = 0;
    alpha_bqpcm2 = 0.0;
    beta_bqpcm2 = 0.0;
    alpha_cps = 0.0;
    beta_cps = 0.0;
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
    dest.writeInt(status);
    dest.writeDouble(alpha_bqpcm2);
    dest.writeDouble(beta_bqpcm2);
    dest.writeDouble(alpha_cps);
    dest.writeDouble(beta_cps);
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
    status = in.readInt();
    alpha_bqpcm2 = in.readDouble();
    beta_bqpcm2 = in.readDouble();
    alpha_cps = in.readDouble();
    beta_cps = in.readDouble();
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
