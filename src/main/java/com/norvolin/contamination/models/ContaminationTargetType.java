/*
 * Describes a target type with a name, measurement cycle, type code and optional alpha and beta
 * limits, and turns itself into JSON with Gson.
 */
package com.norvolin.contamination.models;

import com.google.gson.Gson;

public class ContaminationTargetType {

	
	public static final String KEY = "targetType";
	

	
	private String name;
	private int measCycle;
	private int type;

	/**
	 * Boxed so that a limit can be absent; Gson leaves null fields out of its output by default.
	 */
	private Float betaLimit;
	private Float alphaLimit;

	
	public Float getAlphaLimit() {
		return alphaLimit;
	}

	public Float getBetaLimit() {
		return betaLimit;
	}


	public int getMeasCycle() {
		return measCycle;
	}


	public String getName() {
		return name;
	}

	
	public int getType() {
		return type;
	}

	
	public void setAlphaLimit(Float alphaLimit) {
		this.alphaLimit = alphaLimit;
	}


	public void setBetaLimit(Float betaLimit) {
		this.betaLimit = betaLimit;
	}


	public void setMeasCycle(int measCycle) {
		this.measCycle = measCycle;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setType(int type) {
		this.type = type;
	}

	
	/**
	 * Gson reads the fields by reflection and skips static fields by default, so KEY does not
	 * appear in the output.
	 */
	public String toJsonString() {
		return new Gson().toJson(this);
	}
	
	
}
