package com.norvolin.android.core.barcodescanner;

import android.app.Activity;
import android.os.AsyncTask;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;

/**
 * Module for handling hardware barcode scan events for Motorola devices, using the {@link com.symbol.emdk.barcode.Scanner}
 */
final class EmdkBarcodeWrapper implements Scanner.DataListener, EMDKManager.EMDKListener {

    /**
     * Log tag for this wrapper.
     */
    private static final String TAG = "EMDKHandler";

    /**
     * Supported Barcode Formats: Code128, Code39 and EAN13
     **/
    private static final String SUPPORTED_BARCODE_FORMATS = "CODE128|CODE39|EAN13";

    /**
     * Listener to attach context once it is opened.
     */
    private HardwareEventListener eventListener;

    /**
     * EMDK Manager instance
     */
    private EMDKManager emdkManager = null;

    /**
     * BarcodeManager instance
     */
    private BarcodeManager barcodeManager = null;

    /**
     * Scanner instance
     */
    private Scanner scanner = null;

    /**
     * Barcode scanner change data holder
     */
    private static volatile String scannedEmdkData = "";
    /**
     * Static so the last result is shared with the static AsyncDataUpdate, which clears both
     * fields after delivery.
     */
    private static volatile String scannedTimeStamp = "";

    private BarcodeScannerListener listener;

    /**
     * Constructor, initialises EMDK
     *
     * @param context       app context where EMDKManager can be instantiated from
     * @param eventListener class that partially implement emdk/barcode lifecycle events
     */
    EmdkBarcodeWrapper(final Activity context, final HardwareEventListener eventListener) {
        // The manager arrives asynchronously through onOpened; until then emdkManager is null and
        // onResume returns early.
        final EMDKResults results = EMDKManager.getEMDKManager(context.getApplicationContext(), this);
        // Check the return status of getEMDKManager
        if (results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
        }
        this.eventListener = eventListener;
    }

    /**
     * It is not useful to keep the scanner alive when the wrapper is supposed to be paused
     */
    private void disableScanner() {
        // Safe to call repeatedly; after the first call scanner is null and this returns at once.
        if (null == scanner) {
            return;
        }
        // Disable and release are tried separately so a failure in cancelRead or disable still
        // leads to the listener being removed and the scanner released.
        try {
            scanner.cancelRead();
            scanner.disable();
        } catch (ScannerException e) {
        }
        scanner.removeDataListener(this);
        // Clearing the listener means a registerListener call is needed after each pause.
        listener = null;
        try {
            scanner.release();
        } catch (ScannerException e) {
        }
        scanner = null;
    }

    /**
     * Attach to corresponding methods in lifecycle to ensure listener etc. set
     */
    private void enableScanner() {
        // A scanner is created only while the barcode feature is held; after onPause,
        // barcodeManager is null and this does nothing until onResume.
        if (null == scanner && null != barcodeManager) {
            scanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);
            if (null != scanner) {
                scanner.addDataListener(this);
                try {
                    scanner.enable();
                } catch (ScannerException e) {
                    // A scanner that could not be enabled is dropped, so the next call tries again.
                    scanner.removeDataListener(this);
                    scanner = null;
                }
            }
        }
    }

    private boolean isSupportedFormat(final ScanDataCollection.ScanData scanData) {
        return scanData.getLabelType().name().matches(SUPPORTED_BARCODE_FORMATS);
    }

    /**
     * Checks that the scan differs from the previous one in both timestamp and data.
     *
     * @param scanData trivial data object
     * @return true which holds data is unique.
     */
    private boolean isUniqueResult(final ScanDataCollection.ScanData scanData) {
        // Both timestamp and data must differ; a repeat of the same barcode with a new timestamp
        // is still dropped until the last result has been delivered and cleared.
        return !scanData.getTimeStamp().equals(scannedTimeStamp) && !scanData.getData().equals(scannedEmdkData);
    }

    private boolean isValid(final ScanDataCollection scanDataCollection) {
        // Collections that are null, empty or hold more than one barcode are ignored.
        return null != scanDataCollection.getScanData() && 1 == scanDataCollection.getScanData().size();
    }

    private void setDecoders() {
        if (null == scanner) {
            enableScanner();
        }

        if (null != scanner) {
            try {
                final ScannerConfig config = scanner.getConfig();
                config.decoderParams.ean13.enabled = true;
                config.decoderParams.code39.enabled = true;
                config.decoderParams.code128.enabled = true;
                scanner.setConfig(config);
            } catch (ScannerException e) {
            }

        }
    }

    private void setTrigger() {
        if (null == scanner) {
            enableScanner();
        }
        // SOFT_ALWAYS lets read() from startScan turn the scanner on even without the hardware
        // trigger.
        if (null != scanner) scanner.triggerType = Scanner.TriggerType.SOFT_ALWAYS;
    }

    @Override
    public final void onClosed() {
        // This callback will be issued when the EMDK closes unexpectedly.
        if (null != emdkManager) {

            // Remove connection listener
            if (barcodeManager != null) {
                barcodeManager = null;
            }

            // Release all the resources
            emdkManager.release();
            emdkManager = null;
        }
        // Runs even when the manager was already gone, so the owner always drops its references.
        eventListener.onClosed();
    }

    @Override
    public final void onData(final ScanDataCollection scanDataCollection) {
        // Invalid collections are dropped before get(0) is called, which would fail on an empty
        // list.
        if (!isValid(scanDataCollection)) return;

        // First index is the scanned data
        final ScanDataCollection.ScanData scanData = scanDataCollection.getScanData().get(0);

        // Check the data format
        if (!isSupportedFormat(scanData)) {
            final String labelType = scanData.getLabelType().name();
            final String data = scanData.getData();
            return;
        }

        // Consecutive same results cannot be accepted.
        if (!isUniqueResult(scanData)) return;

        // Deliver the result on the UI thread
        scannedTimeStamp = scanData.getTimeStamp();
        // Stored before delivery so a second callback with the same data is filtered by
        // isUniqueResult.
        scannedEmdkData = scanData.getData();
        final AsyncDataUpdate asyncDataUpdate = new AsyncDataUpdate();
        // The listener is captured now; it is used later on the main thread, even if a pause has
        // cleared the field in the meantime.
        asyncDataUpdate.listener = listener;
        asyncDataUpdate.execute(scannedEmdkData);
    }

    public final void onDestroy() {
        // Stop the scanner
        disableScanner();
        // Remove connection listener
        if (barcodeManager != null) {
            barcodeManager = null;
        }

        // Release the barcode manager resources
        if (emdkManager != null) {
            emdkManager.release();
            emdkManager = null;
        }
    }

    @Override
    public final void onOpened(final EMDKManager emdkOpenedManager) {
        emdkManager = emdkOpenedManager;
        // Acquire the barcode manager resources
        barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
        // Reuses onResume to take the barcode feature and enable the scanner as soon as the
        // manager opens.
        onResume();
    }

    /**
     * Stops the scanner and releases the barcode feature
     */
    public final void onPause() {
        // Stop the scanner
        disableScanner();

        // Remove connection listener
        if (null != barcodeManager) {
            barcodeManager = null;
        }

        // Release the barcode manager resources
        if (null != emdkManager) {
            // Releases only the barcode feature and keeps the manager itself, so onResume can take
            // the feature again.
            emdkManager.release(EMDKManager.FEATURE_TYPE.BARCODE);
        }
    }

    /**
     * Reacquires the barcode feature and enables the scanner
     */
    public final void onResume() {
        // Before onOpened, or after onDestroy or onClosed, there is no manager and nothing is
        // acquired.
        if (null == emdkManager) return;
        // Acquire the barcode manager resources
        barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
        // Enable the scanner
        enableScanner();
        // Trigger type and decoders are set after enableScanner so they apply to the new scanner.
        setTrigger();
        setDecoders();
    }

    public final void registerListener(final BarcodeScannerListener listener) {
        this.listener = listener;
    }

    public final boolean startScan() {
        // Starts an asynchronous Scan. The method will not turn ON the scanner. It will, however,
        // put the scanner in a state in which the scanner can be turned ON either by pressing a hardware
        // trigger or by turning on the scanner dynamically or by calling read().
        if (null == scanner) {
            enableScanner();
        }
        if (null != scanner) {
            try {
                scanner.read();
                return true;
            } catch (ScannerException e) {
            }
        }
        return false;
    }

    /**
     * stopScan method will stop input requests from the scanner.
     */
    public final boolean stopScan() {
        if (null != scanner) {
            try {
                scanner.cancelRead();
                return true;
            } catch (ScannerException e) {

            }
        }
        return false;
    }

    /**
     * AsyncTask that delivers the scanned data to the listener.
     */
    private static class AsyncDataUpdate extends AsyncTask<String, Void, String> {
        protected BarcodeScannerListener listener;

        @Override
        protected String doInBackground(final String... strings) {
            // The background step only passes the string through; the useful work is in
            // onPostExecute on the main thread.
            return strings[0];
        }

        @Override
        protected void onPostExecute(final String result) {
            // Empty results are not delivered, and they also leave the duplicate filter state
            // unchanged.
            if (null != result && 0 < result.length()) {
                // Pass the result to the listener
                listener.onBarcodeScanResult(result);
                // Resetting lets the same barcode be accepted again on the next trigger.
                scannedTimeStamp = "";
                scannedEmdkData = "";
            }
        }
    }
}
