package com.norvolin.contamination.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Results per sub-target in the order they were measured; a sub-target measured again replaces
 * its earlier results.
 */
public class ContaminationMeasurementSummary {
	/**
	 * A LinkedHashMap keeps first-insertion order, so putting an existing sub-target again
	 * replaces its results but keeps its original position.
	 */
	private final Map<String, List<Boolean>> subTargetResults = new LinkedHashMap<>();

	public ContaminationMeasurementSummary() {}

	public void setSubTargetResult(String subTargetName, List<Boolean> results) {
		subTargetResults.put(subTargetName, results);
	}

	public List<String> getSubTargetNames() {
		return new ArrayList<>(subTargetResults.keySet());
	}

	/**
	 * One value per sub-target: true when every result of it is true (below its limit).
	 */
	public List<Boolean> getSubTargetResultValues() {
		List<Boolean> values = new ArrayList<>();
		for (List<Boolean> results : subTargetResults.values()) {
			// A sub-target with an empty result list counts as true, because it holds no false.
			values.add(!results.contains(false));
		}
		return values;
	}
}
