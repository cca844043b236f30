/*
 * Measurement with ten indexed channels, 0 through 9, each holding an alpha value, a beta value,
 * an alpha CPM and a beta CPM in its own boxed Float field. The index-taking methods use a switch
 * to route each index to the fixed-name getter or setter, so callers can loop over channels. Out
 * of range, the getters return null and the setters do nothing. Every field starts as a boxed
 * zero, and Gson writes each one under its own name, for example alphaValue3, together with the
 * target object.
 */
package com.norvolin.contamination.models;

import com.norvolin.contamination.core.models.User;

public class ContaminationMeasurementMulti extends ContaminationMeasurement
{
	// #####################################################
	// # Fields
	// #####################################################

	private Float alphaValue0 = new Float(0.0f);

	/**
	 * Each index owns four fields in the same order: alphaValueN, betaValueN, alphaCPMN, betaCPMN.
	 * Starting them at 0.0 means the indexed getters return zero, not null, before anything is
	 * set.
	 */
	private Float betaValue0 = new Float(0.0f);

	private Float alphaCPM0 = new Float(0.0f);

	private Float betaCPM0 = new Float(0.0f);

	/**
	 * Fields for index 1 follow the same four-field pattern as index 0, and this repeats through
	 * index 9.
	 */
	private Float alphaValue1 = new Float(0.0f);

	private Float betaValue1 = new Float(0.0f);

	private Float alphaCPM1 = new Float(0.0f);

	private Float betaCPM1 = new Float(0.0f);

	private Float alphaValue2 = new Float(0.0f);

	private Float betaValue2 = new Float(0.0f);

	private Float alphaCPM2 = new Float(0.0f);

	private Float betaCPM2 = new Float(0.0f);

	private Float alphaValue3 = new Float(0.0f);

	private Float betaValue3 = new Float(0.0f);

	private Float alphaCPM3 = new Float(0.0f);

	private Float betaCPM3 = new Float(0.0f);

	private Float alphaValue4 = new Float(0.0f);

	private Float betaValue4 = new Float(0.0f);

	private Float alphaCPM4 = new Float(0.0f);

	private Float betaCPM4 = new Float(0.0f);

	private Float alphaValue5 = new Float(0.0f);

	private Float betaValue5 = new Float(0.0f);

	private Float alphaCPM5 = new Float(0.0f);

	private Float betaCPM5 = new Float(0.0f);

	private Float alphaValue6 = new Float(0.0f);

	private Float betaValue6 = new Float(0.0f);

	private Float alphaCPM6 = new Float(0.0f);

	private Float betaCPM6 = new Float(0.0f);

	private Float alphaValue7 = new Float(0.0f);

	private Float betaValue7 = new Float(0.0f);

	private Float alphaCPM7 = new Float(0.0f);

	private Float betaCPM7 = new Float(0.0f);

	private Float alphaValue8 = new Float(0.0f);

	private Float betaValue8 = new Float(0.0f);

	private Float alphaCPM8 = new Float(0.0f);

	private Float betaCPM8 = new Float(0.0f);

	private Float alphaValue9 = new Float(0.0f);

	private Float betaValue9 = new Float(0.0f);

	private Float alphaCPM9 = new Float(0.0f);

	private Float betaCPM9 = new Float(0.0f);

	/**
	 * The multi-channel target for this record, supplied at construction and replaceable with
	 * setTarget. Gson writes it as a nested object.
	 */
	private ContaminationTargetMulti target;

	// #####################################################
	// # Constructor
	// #####################################################

	public ContaminationMeasurementMulti(User user, ContaminationTargetMulti target)
	{
		// The base constructor stores the user; only the target is specific to this subclass.
		super(user);
		this.target = target;
	}

	/**
	 * Returns the alpha CPM for a channel by routing to the matching fixed getter. For example,
	 * getAlphaCPM(3) returns alphaCPM3, while -1 or 10 returns null, so check before unboxing.
	 */
	public Float getAlphaCPM(int index)
	{
		switch (index)
		{
		case 0: return this.getAlphaCPM0();
		case 1: return this.getAlphaCPM1();
		case 2: return this.getAlphaCPM2();
		case 3: return this.getAlphaCPM3();
		case 4: return this.getAlphaCPM4();
		case 5: return this.getAlphaCPM5();
		case 6: return this.getAlphaCPM6();
		case 7: return this.getAlphaCPM7();
		case 8: return this.getAlphaCPM8();
		case 9: return this.getAlphaCPM9();
		// Any index outside 0–9 ends here and gives null, not an exception.
		default: return null;
		}
	}

	/**
	 * Fixed accessor behind index 0 of getAlphaCPM; both paths read the same field.
	 */
	public Float getAlphaCPM0()
	{
		return alphaCPM0;
	}

	public Float getAlphaCPM1()
	{
		return alphaCPM1;
	}

	public Float getAlphaCPM2()
	{
		return alphaCPM2;
	}

	public Float getAlphaCPM3()
	{
		return alphaCPM3;
	}

	public Float getAlphaCPM4()
	{
		return alphaCPM4;
	}

	public Float getAlphaCPM5()
	{
		return alphaCPM5;
	}

	public Float getAlphaCPM6()
	{
		return alphaCPM6;
	}

	public Float getAlphaCPM7()
	{
		return alphaCPM7;
	}

	public Float getAlphaCPM8()
	{
		return alphaCPM8;
	}

	public Float getAlphaCPM9()
	{
		return alphaCPM9;
	}

	/**
	 * Same dispatch as getAlphaCPM, but over the alphaValueN fields; getAlphaValue(9) returns
	 * alphaValue9.
	 */
	public Float getAlphaValue(int index)
	{
		switch (index)
		{
		case 0: return this.getAlphaValue0();
		case 1: return this.getAlphaValue1();
		case 2: return this.getAlphaValue2();
		case 3: return this.getAlphaValue3();
		case 4: return this.getAlphaValue4();
		case 5: return this.getAlphaValue5();
		case 6: return this.getAlphaValue6();
		case 7: return this.getAlphaValue7();
		case 8: return this.getAlphaValue8();
		case 9: return this.getAlphaValue9();
		default: return null;
		}
	}

	/**
	 * Backing getter for getAlphaValue(0); a null stored by setAlphaValue0(null) comes back here
	 * and through the indexed form.
	 */
	public Float getAlphaValue0()
	{
		return alphaValue0;
	}

	public Float getAlphaValue1()
	{
		return alphaValue1;
	}

	public Float getAlphaValue2()
	{
		return alphaValue2;
	}

	public Float getAlphaValue3()
	{
		return alphaValue3;
	}

	public Float getAlphaValue4()
	{
		return alphaValue4;
	}

	public Float getAlphaValue5()
	{
		return alphaValue5;
	}

	public Float getAlphaValue6()
	{
		return alphaValue6;
	}

	public Float getAlphaValue7()
	{
		return alphaValue7;
	}

	public Float getAlphaValue8()
	{
		return alphaValue8;
	}

	public Float getAlphaValue9()
	{
		return alphaValue9;
	}

	/**
	 * Routes an index to the betaCPMN fields; for example, getBetaCPM(0) returns betaCPM0, and an
	 * index outside 0–9 gives null.
	 */
	public Float getBetaCPM(int index)
	{
		switch (index)
		{
		case 0: return this.getBetaCPM0();
		case 1: return this.getBetaCPM1();
		case 2: return this.getBetaCPM2();
		case 3: return this.getBetaCPM3();
		case 4: return this.getBetaCPM4();
		case 5: return this.getBetaCPM5();
		case 6: return this.getBetaCPM6();
		case 7: return this.getBetaCPM7();
		case 8: return this.getBetaCPM8();
		case 9: return this.getBetaCPM9();
		default: return null;
		}
	}

	/**
	 * Fixed accessor used by getBetaCPM when the index is 0.
	 */
	public Float getBetaCPM0()
	{
		return betaCPM0;
	}

	public Float getBetaCPM1()
	{
		return betaCPM1;
	}

	public Float getBetaCPM2()
	{
		return betaCPM2;
	}

	public Float getBetaCPM3()
	{
		return betaCPM3;
	}

	public Float getBetaCPM4()
	{
		return betaCPM4;
	}

	public Float getBetaCPM5()
	{
		return betaCPM5;
	}

	public Float getBetaCPM6()
	{
		return betaCPM6;
	}

	public Float getBetaCPM7()
	{
		return betaCPM7;
	}

	public Float getBetaCPM8()
	{
		return betaCPM8;
	}

	public Float getBetaCPM9()
	{
		return betaCPM9;
	}

	/**
	 * Routes an index to the betaValueN fields, with the same null result outside 0–9 as the other
	 * indexed getters.
	 */
	public Float getBetaValue(int index)
	{
		switch (index)
		{
		case 0: return this.getBetaValue0();
		case 1: return this.getBetaValue1();
		case 2: return this.getBetaValue2();
		case 3: return this.getBetaValue3();
		case 4: return this.getBetaValue4();
		case 5: return this.getBetaValue5();
		case 6: return this.getBetaValue6();
		case 7: return this.getBetaValue7();
		case 8: return this.getBetaValue8();
		case 9: return this.getBetaValue9();
		default: return null;
		}
	}

	/**
	 * Backing getter for getBetaValue(0).
	 */
	public Float getBetaValue0()
	{
		return betaValue0;
	}

	public Float getBetaValue1()
	{
		return betaValue1;
	}

	public Float getBetaValue2()
	{
		return betaValue2;
	}

	public Float getBetaValue3()
	{
		return betaValue3;
	}

	public Float getBetaValue4()
	{
		return betaValue4;
	}

	public Float getBetaValue5()
	{
		return betaValue5;
	}

	public Float getBetaValue6()
	{
		return betaValue6;
	}

	public Float getBetaValue7()
	{
		return betaValue7;
	}

	public Float getBetaValue8()
	{
		return betaValue8;
	}

	public Float getBetaValue9()
	{
		return betaValue9;
	}

	/**
	 * Returns the target given to the constructor or the last one passed to setTarget.
	 */
	public ContaminationTargetMulti getTarget()
	{
		return this.target;
	}

	/**
	 * Takes a primitive float, which Java autoboxes into the Float parameter of the fixed setter.
	 * There is no default branch, so an index like 10 stores nothing and raises no error.
	 */
	public void setAlphaCPM(int index, float value)
	{
		switch (index)
		{
		case 0: this.setAlphaCPM0(value); break;
		case 1: this.setAlphaCPM1(value); break;
		case 2: this.setAlphaCPM2(value); break;
		case 3: this.setAlphaCPM3(value); break;
		case 4: this.setAlphaCPM4(value); break;
		case 5: this.setAlphaCPM5(value); break;
		case 6: this.setAlphaCPM6(value); break;
		case 7: this.setAlphaCPM7(value); break;
		case 8: this.setAlphaCPM8(value); break;
		case 9: this.setAlphaCPM9(value); break;
		}
	}

	/**
	 * Unlike the indexed setter, this accepts a Float and so can store null, after which
	 * getAlphaCPM(0) returns null.
	 */
	public void setAlphaCPM0(Float alphaCPM0)
	{
		this.alphaCPM0 = alphaCPM0;
	}

	public void setAlphaCPM1(Float alphaCPM1)
	{
		this.alphaCPM1 = alphaCPM1;
	}

	public void setAlphaCPM2(Float alphaCPM2)
	{
		this.alphaCPM2 = alphaCPM2;
	}

	public void setAlphaCPM3(Float alphaCPM3)
	{
		this.alphaCPM3 = alphaCPM3;
	}

	public void setAlphaCPM4(Float alphaCPM4)
	{
		this.alphaCPM4 = alphaCPM4;
	}

	public void setAlphaCPM5(Float alphaCPM5)
	{
		this.alphaCPM5 = alphaCPM5;
	}

	public void setAlphaCPM6(Float alphaCPM6)
	{
		this.alphaCPM6 = alphaCPM6;
	}

	public void setAlphaCPM7(Float alphaCPM7)
	{
		this.alphaCPM7 = alphaCPM7;
	}

	public void setAlphaCPM8(Float alphaCPM8)
	{
		this.alphaCPM8 = alphaCPM8;
	}

	public void setAlphaCPM9(Float alphaCPM9)
	{
		this.alphaCPM9 = alphaCPM9;
	}

	/**
	 * Stores a value into alphaValueN for index 0–9; setAlphaValue(2, 1.5f) sets alphaValue2 to
	 * 1.5, and other indices are ignored.
	 */
	public void setAlphaValue(int index, float value)
	{
		switch (index)
		{
		case 0: this.setAlphaValue0(value); break;
		case 1: this.setAlphaValue1(value); break;
		case 2: this.setAlphaValue2(value); break;
		case 3: this.setAlphaValue3(value); break;
		case 4: this.setAlphaValue4(value); break;
		case 5: this.setAlphaValue5(value); break;
		case 6: this.setAlphaValue6(value); break;
		case 7: this.setAlphaValue7(value); break;
		case 8: this.setAlphaValue8(value); break;
		case 9: this.setAlphaValue9(value); break;
		}
	}

	/**
	 * Fixed setter reached by setAlphaValue(0, ...); it also accepts null directly.
	 */
	public void setAlphaValue0(Float alphaValue0)
	{
		this.alphaValue0 = alphaValue0;
	}

	public void setAlphaValue1(Float alphaValue1)
	{
		this.alphaValue1 = alphaValue1;
	}

	public void setAlphaValue2(Float alphaValue2)
	{
		this.alphaValue2 = alphaValue2;
	}

	public void setAlphaValue3(Float alphaValue3)
	{
		this.alphaValue3 = alphaValue3;
	}

	public void setAlphaValue4(Float alphaValue4)
	{
		this.alphaValue4 = alphaValue4;
	}

	public void setAlphaValue5(Float alphaValue5)
	{
		this.alphaValue5 = alphaValue5;
	}

	public void setAlphaValue6(Float alphaValue6)
	{
		this.alphaValue6 = alphaValue6;
	}

	public void setAlphaValue7(Float alphaValue7)
	{
		this.alphaValue7 = alphaValue7;
	}

	public void setAlphaValue8(Float alphaValue8)
	{
		this.alphaValue8 = alphaValue8;
	}

	public void setAlphaValue9(Float alphaValue9)
	{
		this.alphaValue9 = alphaValue9;
	}

	/**
	 * Indexed setter for betaCPMN; out-of-range indices fall through the switch and nothing
	 * changes.
	 */
	public void setBetaCPM(int index, float value)
	{
		switch (index)
		{
		case 0: this.setBetaCPM0(value); break;
		case 1: this.setBetaCPM1(value); break;
		case 2: this.setBetaCPM2(value); break;
		case 3: this.setBetaCPM3(value); break;
		case 4: this.setBetaCPM4(value); break;
		case 5: this.setBetaCPM5(value); break;
		case 6: this.setBetaCPM6(value); break;
		case 7: this.setBetaCPM7(value); break;
		case 8: this.setBetaCPM8(value); break;
		case 9: this.setBetaCPM9(value); break;
		}
	}

	/**
	 * Fixed setter reached through setBetaCPM(0, ...).
	 */
	public void setBetaCPM0(Float betaCPM0)
	{
		this.betaCPM0 = betaCPM0;
	}

	public void setBetaCPM1(Float betaCPM1)
	{
		this.betaCPM1 = betaCPM1;
	}

	public void setBetaCPM2(Float betaCPM2)
	{
		this.betaCPM2 = betaCPM2;
	}

	public void setBetaCPM3(Float betaCPM3)
	{
		this.betaCPM3 = betaCPM3;
	}

	public void setBetaCPM4(Float betaCPM4)
	{
		this.betaCPM4 = betaCPM4;
	}

	public void setBetaCPM5(Float betaCPM5)
	{
		this.betaCPM5 = betaCPM5;
	}

	public void setBetaCPM6(Float betaCPM6)
	{
		this.betaCPM6 = betaCPM6;
	}

	public void setBetaCPM7(Float betaCPM7)
	{
		this.betaCPM7 = betaCPM7;
	}

	public void setBetaCPM8(Float betaCPM8)
	{
		this.betaCPM8 = betaCPM8;
	}

	public void setBetaCPM9(Float betaCPM9)
	{
		this.betaCPM9 = betaCPM9;
	}

	/**
	 * Indexed setter for betaValueN; setBetaValue(9, v) writes betaValue9, and any other index
	 * outside 0–9 has no effect.
	 */
	public void setBetaValue(int index, float value)
	{
		switch (index)
		{
		case 0: this.setBetaValue0(value); break;
		case 1: this.setBetaValue1(value); break;
		case 2: this.setBetaValue2(value); break;
		case 3: this.setBetaValue3(value); break;
		case 4: this.setBetaValue4(value); break;
		case 5: this.setBetaValue5(value); break;
		case 6: this.setBetaValue6(value); break;
		case 7: this.setBetaValue7(value); break;
		case 8: this.setBetaValue8(value); break;
		case 9: this.setBetaValue9(value); break;
		}
	}

	/**
	 * Fixed setter reached through setBetaValue(0, ...); a null here shows up as null from
	 * getBetaValue(0).
	 */
	public void setBetaValue0(Float betaValue0)
	{
		this.betaValue0 = betaValue0;
	}

	public void setBetaValue1(Float betaValue1)
	{
		this.betaValue1 = betaValue1;
	}

	public void setBetaValue2(Float betaValue2)
	{
		this.betaValue2 = betaValue2;
	}

	public void setBetaValue3(Float betaValue3)
	{
		this.betaValue3 = betaValue3;
	}

	public void setBetaValue4(Float betaValue4)
	{
		this.betaValue4 = betaValue4;
	}

	public void setBetaValue5(Float betaValue5)
	{
		this.betaValue5 = betaValue5;
	}

	public void setBetaValue6(Float betaValue6)
	{
		this.betaValue6 = betaValue6;
	}

	public void setBetaValue7(Float betaValue7)
	{
		this.betaValue7 = betaValue7;
	}

	public void setBetaValue8(Float betaValue8)
	{
		this.betaValue8 = betaValue8;
	}

	public void setBetaValue9(Float betaValue9)
	{
		this.betaValue9 = betaValue9;
	}

	/**
	 * Replaces the target; Gson serializes whatever object is held here, null included.
	 */
	public void setTarget(ContaminationTargetMulti target)
	{
		this.target = target;
	}

}
