package com.norvolin.contamination.models;

/**
 * One changed data set as the server lists it (name and time of the change).
 */
public class DataChangeResponse {
	private String name;
	/**
	 * The time of the change is kept as the server's text, not parsed.
	 */
	private String changed;
}
