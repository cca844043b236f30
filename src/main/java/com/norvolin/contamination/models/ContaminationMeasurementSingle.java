/*
 * Measurement with a single set of readings: alpha value, beta value, alpha CPM and beta CPM, kept
 * as primitive floats that start at zero, plus a simple target. Being primitives, the readings can
 * never be null, and Gson writes them as plain numbers through the base toJsonString.
 */
package com.norvolin.contamination.models;

import com.norvolin.contamination.core.models.User;

public class ContaminationMeasurementSingle extends ContaminationMeasurement
{
	// #####################################################
	// # Fields
	// #####################################################

	private float alphaValue = 0.0f;

	private float betaValue = 0.0f;

	private float alphaCPM = 0.0f;

	private float betaCPM = 0.0f;

	/**
	 * Target supplied at construction; setTarget can swap it later.
	 */
	private ContaminationTargetSimple target;

	// #####################################################
	// # Constructor
	// #####################################################

	public ContaminationMeasurementSingle(User user, ContaminationTargetSimple target)
	{
		// The base class keeps the user; this class adds only the target.
		super(user);
		this.target = target;
	}

	// #####################################################
	// # Methods
	// #####################################################

	public float getAlphaCPM()
	{
		return this.alphaCPM;
	}

	public float getAlphaValue()
	{
		return this.alphaValue;
	}

	public float getBetaCPM()
	{
		return this.betaCPM;
	}

	public float getBetaValue()
	{
		return this.betaValue;
	}

	public ContaminationTargetSimple getTarget()
	{
		return this.target;
	}

	/**
	 * Primitive parameter, so any float, including NaN, is stored as given.
	 */
	public void setAlphaCPM(float alphaCPM)
	{
		this.alphaCPM = alphaCPM;
	}

	public void setAlphaValue(float alphaValue)
	{
		this.alphaValue = alphaValue;
	}

	public void setBetaCPM(float betaCPM)
	{
		this.betaCPM = betaCPM;
	}

	public void setBetaValue(float betaValue)
	{
		this.betaValue = betaValue;
	}

	/**
	 * Replaces the target that Gson nests in this measurement's JSON.
	 */
	public void setTarget(ContaminationTargetSimple target)
	{
		this.target = target;
	}

}
