package com.norvolin.contamination.core.barcodescanner;

/**
 * Receives one non-empty barcode per accepted scan on the main thread.
 */
public interface BarcodeScannerListener {
    /**
     * Called when a barcode is scanned
     *
     * @param barcode scanned barcode
     */
    void onBarcodeScanResult(String barcode);
}
