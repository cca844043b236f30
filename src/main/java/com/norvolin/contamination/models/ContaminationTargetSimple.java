/*
 * Describes a target with a single type id and wraps its inherited English or Finnish name in a
 * one-entry map keyed 0.
 */
package com.norvolin.contamination.models;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContaminationTargetSimple extends ContaminationTarget {

	
	public static final String KEY = "targetSimple";

	private int targetTypeId;




	public int getTargetTypeId() {
		return targetTypeId;
	}

	/**
	 * Always holds key 0, even when the name is null or blank, whereas the multi-slot builders
	 * skip such names.
	 */
	public Map<Integer, String> getTargetTypeMapSimpleEN() {
		Map<Integer, String> targetTypeMap = new LinkedHashMap<Integer, String>();
		targetTypeMap.put(0, getNameEng());
		return targetTypeMap;
	}
	
	public Map<Integer, String> getTargetTypeMapSimpleFI() {
		Map<Integer, String> targetTypeMap = new LinkedHashMap<Integer, String>();
		targetTypeMap.put(0, getNameFin());
		return targetTypeMap;
	}


	public void setTargetTypeId(int targetTyeId) {
		this.targetTypeId = targetTyeId;
	}

	
	

}
