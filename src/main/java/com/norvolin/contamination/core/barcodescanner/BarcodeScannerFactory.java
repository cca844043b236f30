package com.norvolin.contamination.core.barcodescanner;

import android.app.Activity;

/**
 * Static access point; not instantiable.
 */
public class BarcodeScannerFactory {

    /**
     * Creates a new {@link BarcodeScanner} or returns an already created
     *
     * @param activity instansiating activity
     * @return registered barcodescanner
     */
    public static BarcodeScanner getBarcodeScanner(Activity activity) {
        // Always returns the process-wide singleton; the activity is only used on the first call.
        return EmdkBarcodeScannerImpl.getInstance(activity);
    }

    private BarcodeScannerFactory() {
    }
}
