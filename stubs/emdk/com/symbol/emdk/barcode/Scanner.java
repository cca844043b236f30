// Stand-in for Zebra's EMDK SDK class com.symbol.emdk.barcode.Scanner (not served by public registries).
// No hardware here: trigger(data, labelType) plays the scanner's trigger and delivers the decoded label.
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class Scanner {
    public enum TriggerType { HARD, SOFT_ONCE, SOFT_ALWAYS }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    /** The enabled scanner, the one the trigger reaches. */
    private static Scanner enabledScanner;

    public TriggerType triggerType = TriggerType.HARD;

    private final List<DataListener> dataListeners = new ArrayList<>();
    private ScannerConfig config = new ScannerConfig();
    private boolean enabled;
    private boolean released;

    Scanner() {
    }

    /**
     * Hands a barcode to the enabled scanner, as a pull of the hardware trigger would: its data
     * listeners get one ScanData of that label type (a LabelType name; unknown names are UNDEFINED).
     *
     * @return false when no scanner is enabled, so nothing was delivered
     */
    public static boolean trigger(String data, String labelType) {
        Scanner scanner = enabledScanner;
        if (scanner == null)
            return false;
        ScanDataCollection.LabelType type;
        try {
            type = ScanDataCollection.LabelType.valueOf(labelType);
        } catch (IllegalArgumentException | NullPointerException e) {
            type = ScanDataCollection.LabelType.UNDEFINED;
        }
        ScanDataCollection collection = new ScanDataCollection();
        collection.getScanData().add(new ScanDataCollection.ScanData(data, type, String.valueOf(System.nanoTime())));
        for (DataListener listener : new ArrayList<>(scanner.dataListeners))
            listener.onData(collection);
        return true;
    }

    public void addDataListener(DataListener listener) {
        if (!dataListeners.contains(listener))
            dataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    public void enable() throws ScannerException {
        checkNotReleased();
        enabled = true;
        enabledScanner = this;
    }

    public void disable() throws ScannerException {
        checkNotReleased();
        enabled = false;
        if (enabledScanner == this)
            enabledScanner = null;
    }

    public void read() throws ScannerException {
        if (!enabled)
            throw new ScannerException("Scanner is not enabled");
    }

    public void cancelRead() throws ScannerException {
        checkNotReleased();
    }

    public ScannerConfig getConfig() throws ScannerException {
        checkNotReleased();
        return config;
    }

    public void setConfig(ScannerConfig config) throws ScannerException {
        checkNotReleased();
        this.config = config;
    }

    public void release() throws ScannerException {
        checkNotReleased();
        releaseQuietly();
    }

    void releaseQuietly() {
        enabled = false;
        released = true;
        dataListeners.clear();
        if (enabledScanner == this)
            enabledScanner = null;
    }

    boolean isReleased() {
        return released;
    }

    private void checkNotReleased() throws ScannerException {
        if (released)
            throw new ScannerException("Scanner is released");
    }
}
