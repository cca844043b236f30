/*
 * Shared base for measurement records, holding the customer, target code, timestamp, guid, probe
 * code and state, comment and user. The values are plain get/set pairs, and toJsonString turns the
 * whole object into JSON with Gson. Only classes in this package can extend it, because the
 * constructor is package-private.
 */
package com.norvolin.contamination.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.norvolin.contamination.core.models.User;

public abstract class ContaminationMeasurement
{
	// #####################################################
	// # Fields
	// #####################################################

	protected int id;

	private int customerId;

	private String targetCode;

	private String timestamp;

	private String guid;

	private int probeCode;

	private int probeState;

	private String comment;

	/**
	 * Gson writes and reads this field under the key mobileUser instead of user.
	 */
	@SerializedName("mobileUser")
	protected User user;

	// #####################################################
	// # Constructor
	// #####################################################

	ContaminationMeasurement(User user)
	{
		super();
		// The user is set here and can later be replaced with setUser; the other fields keep Java
		// defaults (0 or null) until their setters run.
		this.user = user;
	}

	// #####################################################
	// # Methods
	// #####################################################

	public String getComment()
	{
		return this.comment;
	}

	public int getCustomerId()
	{
		return customerId;
	}

	public String getGuid()
	{
		return this.guid;
	}

	public int getId()
	{
		return this.id;
	}

	public int getProbeCode()
	{
		return this.probeCode;
	}

	public int getProbeState()
	{
		return this.probeState;
	}

	public String getTargetCode()
	{
		return this.targetCode;
	}

	/**
	 * The getter is named getTimeStamp, but Gson takes JSON keys from field names, so the key
	 * stays timestamp.
	 */
	public String getTimeStamp()
	{
		return timestamp;
	}

	public User getUser()
	{
		return this.user;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setCustomerId(int customerId)
	{
		this.customerId = customerId;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setProbeCode(int probeCode)
	{
		this.probeCode = probeCode;
	}

	public void setProbeState(int probeState)
	{
		this.probeState = probeState;
	}

	public void setTargetCode(String targetCode)
	{
		this.targetCode = targetCode;
	}

	public void setTimeStamp(String timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	public String toJsonString()
	{
		// Gson uses the runtime class of this, so a subclass's fields, such as its alpha and beta
		// readings and its target, appear in the output next to these base fields.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
