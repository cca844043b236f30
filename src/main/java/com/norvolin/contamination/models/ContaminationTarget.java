/*
 * Base class for measurement targets, holding an id, a code, English and Finnish names, a change
 * comment and an active flag. It declares no constructor, so fields keep Java defaults until set.
 * toJsonString serializes the runtime class with Gson.
 */
package com.norvolin.contamination.models;

import com.google.gson.Gson;

public abstract class ContaminationTarget
{
	// #####################################################
	// # Fields
	// #####################################################

	private int id;

	private String code;

	private String nameEng;

	private String nameFin;

	private String changeComment;

	/**
	 * Stays false until setActive(true) is called, because there is no constructor to set it.
	 */
	private boolean active;

	// #####################################################
	// # Methods
	// #####################################################

	public String getChangeComment()
	{
		return this.changeComment;
	}

	public String getCode()
	{
		return this.code;
	}

	public int getId()
	{
		return this.id;
	}

	public String getNameEng()
	{
		return this.nameEng;
	}

	public String getNameFin()
	{
		return this.nameFin;
	}

	/**
	 * Boolean getter uses the is prefix, but Gson still writes the field name active.
	 */
	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setChangeComment(String changeComment)
	{
		this.changeComment = changeComment;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setNameEng(String nameEng)
	{
		this.nameEng = nameEng;
	}

	public void setNameFin(String nameFin)
	{
		this.nameFin = nameFin;
	}

	public String toJsonString()
	{
		Gson gson = new Gson();
		// Because the runtime class is serialized, a subclass's own fields also appear in the
		// output.
		return gson.toJson(this);
	}

}
