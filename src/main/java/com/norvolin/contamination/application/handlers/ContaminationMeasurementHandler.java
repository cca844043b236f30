/*
 * Tracks one measurement run. It holds the measurement object, a fresh summary of per-sub-target
 * results and a walk over a map from sub-target key to name. Callers set the measurement (which
 * creates the summary) and the index map (which creates the iterator). They then loop with
 * hasNextEntryIndex and nextEntryIndex, reading currentIndex and currentValue and recording
 * results and the threshold flag. retryMeasurement restarts the walk over the same map. reset
 * nulls everything, so setMeasurement and setIndexMap must be called again before the next run.
 */
package com.norvolin.contamination.application.handlers;

import com.norvolin.contamination.models.ContaminationMeasurement;
import com.norvolin.contamination.models.ContaminationMeasurementSummary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContaminationMeasurementHandler {
    private static volatile ContaminationMeasurementHandler instance;
    private ContaminationMeasurement measurement;
    private ContaminationMeasurementSummary measurementSummary;
    private List<String> subTargetNameList;
    /**
     * The iteration order of the walk, and of the name list, is whatever the supplied Map
     * implementation gives.
     */
    private Map<Integer, String> indexMap;
    /**
     * index counts the entries consumed so far (1 after the first nextEntryIndex), while
     * currentIndex holds the map key of the latest entry.
     */
    private int index = 0;
    private int currentIndex;
    private String currentValue;
    private boolean thresholdExceeded = false;
    private Iterator iterator;

    private ContaminationMeasurementHandler() {}

    /**
     * Rebuilt on every getSubTargetNameList call in map iteration order, so position i is the i-th
     * entry, not key i. For example, map {3:"A", 7:"B"} gives ["A","B"], and getSubTargetName(1)
     * returns "B".
     */
    private void generateSubTargetNameList() {
        subTargetNameList = new ArrayList<String>();
        for (Map.Entry<Integer, String> entry : indexMap.entrySet()) {
            String subTargetName = entry.getValue();
            subTargetNameList.add(subTargetName);
        }
    }

    public static ContaminationMeasurementHandler getInstance() {
        if(instance == null) {
            synchronized (ContaminationMeasurementHandler.class) {
                if (instance == null) {
                    instance = new ContaminationMeasurementHandler();
                }
            }
        }
        return instance;
    }

    private boolean isValidComment(String comment) {
        if(comment == null || comment.trim().isEmpty()) {
            return false;
        }
        return true;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * Needs an index map; after reset indexMap is null and this call throws.
     */
    public int getEntryCount() {
        return indexMap.size();
    }

    public int getIndex() {
        return index;
    }

    public Map<Integer, String> getIndexMap() {
        return indexMap;
    }

    public ContaminationMeasurement getMeasurement() {
        return measurement;
    }

    public ContaminationMeasurementSummary getMeasurementSummary() {
        return measurementSummary;
    }

    /**
     * Reads the list built by the last getSubTargetNameList call. An index outside 0..size-1
     * throws IndexOutOfBoundsException.
     */
    public String getSubTargetName(int subTargetIndex) {
        return subTargetNameList.get(subTargetIndex);
    }

    public List<String> getSubTargetNameList() {
        generateSubTargetNameList();
        return subTargetNameList;
    }

    public boolean hasNextEntryIndex() {
        return iterator.hasNext();
    }

    public boolean isThresholdExceeded() {
        return thresholdExceeded;
    }

    /**
     * Throws NoSuchElementException if called when hasNextEntryIndex is false. The key is unboxed
     * from Integer into currentIndex.
     */
    public void nextEntryIndex() {
        Map.Entry entry = (Map.Entry) iterator.next();
        currentIndex = (int) entry.getKey();
        currentValue = (String) entry.getValue();
        index++;
    }

    public void reset() {
        measurement = null;
        currentIndex = 0;
        index = 0;
        currentValue = null;
        indexMap = null;
        measurementSummary = null;
        iterator = null;
        thresholdExceeded = false;
    }

    /**
     * Keeps the measurement, the summary and the map, and only restarts the iteration and clears
     * the flag. Results already stored in the summary stay until overwritten.
     */
    public void retryMeasurement() {
        currentIndex = 0;
        index = 0;
        iterator = indexMap.entrySet().iterator();
        thresholdExceeded = false;
    }

    /**
     * Null, empty or whitespace-only comments are ignored, leaving any earlier comment on the
     * measurement. Requires setMeasurement first.
     */
    public void setComment(String comment) {
        if(isValidComment(comment)) {
            measurement.setComment(comment);
        }
    }

    public void setIndexMap(Map<Integer, String> updatedMap) {
        indexMap = updatedMap;
        iterator = indexMap.entrySet().iterator();
    }

    /**
     * A new summary per measurement keeps sub-target results from an earlier measurement out of
     * this one.
     */
    public void setMeasurement(ContaminationMeasurement measurementInstance) {
        measurement = measurementInstance;
        measurementSummary = new ContaminationMeasurementSummary();
    }

    public void setSubTargetResults(String subTargetName, List<Boolean> singleSubTargetMeasurements) {
        measurementSummary.setSubTargetResult(subTargetName, singleSubTargetMeasurements);
    }

    /**
     * Acts as a running OR. Calls with false, true, false leave the flag true. retryMeasurement
     * also clears it.
     */
    public void setThresholdExceeded(boolean results) {
        if(!thresholdExceeded) {
            // once exceeded, the flag stays set until reset
            thresholdExceeded = results;
        }
    }

    public void setTimeStamp(String timeStamp) {
        measurement.setTimeStamp(timeStamp);
    }
}
