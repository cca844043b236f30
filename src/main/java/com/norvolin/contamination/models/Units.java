/*
 * Holds shared time constants; the private constructor leaves INSTANCE as the only instance.
 */
package com.norvolin.contamination.models;

public final class Units {

	
	public static final Units INSTANCE = new Units();
	
	
	/**
	 * 5 * 1000 gives 5000 ms.
	 */
	public static final int DEFAULT_MEASUREMENT_CYCLE_MILLIS = 5*Units.ONE_SECOND_MILLIS;
	
	public static final int ONE_SECOND_MILLIS = 1000;
	

	private Units() {
		// Restrict instance creation
	}
	
	
}
