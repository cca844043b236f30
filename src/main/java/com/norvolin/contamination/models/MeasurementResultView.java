/*
 * Holds display-ready strings for one measurement row: a target name, formatted alpha and beta
 * values with their count-rate summaries, and a threshold flag. The two-argument constructor fills
 * these strings from a single measurement, using format patterns from the app's string resources.
 */
package com.norvolin.contamination.models;

import android.content.Context;

import com.norvolin.contamination.R;

public class MeasurementResultView {
	
	
	private String name;
	private String alpha;
	private String alphaCps;
	private String beta;
	private String betaCps;
	private boolean thresholdExceeded;

	
	
	
	/**
	 * Leaves every string null and the flag false, so the fields must be filled through the
	 * setters.
	 */
	public MeasurementResultView() {}
	
	
	/**
	 * Takes the target's Finnish name and applies one measurement pattern to both alpha and beta
	 * and one summary pattern to both CPM values. thresholdExceeded is not set here and stays
	 * false until setThresholdExceeded is called.
	 */
	public MeasurementResultView(Context context, ContaminationMeasurementSingle single) {
		this.name = single.getTarget().getNameFin();

		this.alpha = String.format(context.getString(R.string.measurement_format), single.getAlphaValue());
		this.alphaCps = String.format(context.getString(R.string.cps_summary_format), single.getAlphaCPM());
		this.beta = String.format(context.getString(R.string.measurement_format), single.getBetaValue());
		this.betaCps = String.format(context.getString(R.string.cps_summary_format), single.getBetaCPM());
	}

	
	public String getAlpha() {
		return alpha;
	}

	public String getAlphaCps() {
		return alphaCps;
	}

	public String getBeta() {
		return beta;
	}

	public String getBetaCps() {
		return betaCps;
	}

	public String getName() {
		return name;
	}

	public boolean isThresholdExceeded() {
		return thresholdExceeded;
	}

	
	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	public void setAlphaCps(String alphaCps) {
		this.alphaCps = alphaCps;
	}

	public void setBeta(String beta) {
		this.beta = beta;
	}

	public void setBetaCps(String betaCps) {
		this.betaCps = betaCps;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setThresholdExceeded(boolean thresholdExceeded) {
		this.thresholdExceeded = thresholdExceeded;
	}
	
	
	
	
	
	
	
	
	
	
}
