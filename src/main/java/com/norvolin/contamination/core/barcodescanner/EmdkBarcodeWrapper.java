/*
 * Connects the EMDK barcode library to one BarcodeScannerListener. The constructor requests the
 * EMDK manager, and onOpened receives it. onResume then fetches the BarcodeManager, enables the
 * default scanner, sets its trigger type and turns on three decoders. startScan and stopScan issue
 * read and cancelRead. onData filters each result and hands it to the listener through an
 * AsyncTask. onPause and onDestroy undo the setup.
 */
package com.norvolin.contamination.core.barcodescanner;

import android.app.Activity;
import android.os.AsyncTask;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;

final class EmdkBarcodeWrapper implements Scanner.DataListener, EMDKManager.EMDKListener {
    private static final String TAG = "EMDKHandler";
    /**
     * Matched with String.matches against the whole label type name, so EAN13 passes but EAN8 does
     * not.
     */
    private static final String SUPPORTED_BARCODE_FORMATS = "CODE128|CODE39|EAN13";
    /**
     * Static and shared across instances: the last accepted scan, kept until delivery resets both
     * fields to empty.
     */
    private static volatile String scannedData = "";
    private static volatile String scannedTimeStamp = "";

    private EMDKManager emdkManager = null;
    private BarcodeManager barcodeManager = null;
    private Scanner scanner = null;
    private BarcodeScannerListener listener;
    private HardwareEventListener eventListener;

    EmdkBarcodeWrapper(Activity activity, HardwareEventListener eventListener) {
        // The manager arrives later in onOpened; until then emdkManager is null and onResume
        // returns at once.
        EMDKResults.STATUS_CODE statusCode = EMDKManager.getEMDKManager(activity.getApplicationContext(), this).statusCode;
        this.eventListener = eventListener;
    }

    static void setScannedData(String scannedData) {
        EmdkBarcodeWrapper.scannedData = scannedData;
    }

    static void setScannedTimeStamp(String scannedTimeStamp) {
        EmdkBarcodeWrapper.scannedTimeStamp = scannedTimeStamp;
    }

    /**
     * A failure in cancelRead or disable does not stop the later listener removal and release.
     * Clearing the listener means one must be registered again after a pause.
     */
    private void disableScanner() {
        if (scanner == null)
            return;

        try {
            scanner.cancelRead();
            scanner.disable();
        } catch (ScannerException e) {
            new StringBuilder().append("Could not onPause scanner: ").append(e.getLocalizedMessage());
        }

        scanner.removeDataListener(this);
        listener = null;

        try {
            scanner.release();
        } catch (final ScannerException e) {
            new StringBuilder().append("Could not release scanner: ").append(e.getLocalizedMessage());
        }

        scanner = null;
    }

    private void enableScanner() {
        // Does nothing while a scanner is held or before a BarcodeManager exists, so repeated
        // calls never open a second device.
        if (scanner != null || barcodeManager == null) {
            return;
        }

        scanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);

        if (scanner == null)
            return;

        // DataListener registrieren
        scanner.addDataListener(this);

        try {
            scanner.enable();
        } catch (ScannerException e) {
            new StringBuilder().append("Could not onResume scanner: ").append(e.getLocalizedMessage());
            // A scanner that could not be enabled is dropped, so the next call tries again.
            scanner.removeDataListener(this);
            scanner = null;
        }
    }

    private boolean isSupportedFormat(ScanDataCollection.ScanData scanData) {
        return scanData.getLabelType().name().matches(SUPPORTED_BARCODE_FORMATS);
    }

    private boolean isUniqueResult(ScanDataCollection.ScanData scanData) {
        // Both timestamp and data must differ from the last scan. While the same code is still
        // stored, a re-read is dropped even with a new timestamp.
        return !scanData.getTimeStamp().equals(scannedTimeStamp) && !scanData.getData().equals(scannedData);
    }

    private boolean isValid(ScanDataCollection scanDataCollection) {
        // Accepts exactly one scan item; an empty collection or two codes decoded at once are
        // ignored.
        if (scanDataCollection.getScanData() != null) {
            if (scanDataCollection.getScanData().size() == 1)
                return true;
        }

        return false;
    }

    /**
     * Turns on the three decoders named in SUPPORTED_BARCODE_FORMATS and leaves the rest of the
     * fetched config as it was.
     */
    private void setDecoders() {
        if (scanner == null)
            enableScanner();

        if (scanner != null) {
            try {
                ScannerConfig config = scanner.getConfig();
                config.decoderParams.ean13.enabled = true;
                config.decoderParams.code39.enabled = true;
                config.decoderParams.code128.enabled = true;

                scanner.setConfig(config);
            } catch (ScannerException e) {
                new StringBuilder().append("Could not set scanner decoders: ").append(e.getLocalizedMessage());
            }
        }
    }

    private void setTrigger() {
        if (scanner == null)
            enableScanner();

        if (scanner != null) {
            scanner.triggerType = Scanner.TriggerType.SOFT_ALWAYS;
        }
    }

    /**
     * EMDK callback for when the manager closes: it releases everything and tells the owner, which
     * then drops its singleton.
     */
    @Override
    public final void onClosed() {
        if (emdkManager != null) {
            if (barcodeManager != null) {
                barcodeManager = null;
            }
            emdkManager.release();
            emdkManager = null;
        }
        eventListener.onClosed();
    }

    @Override
    public final void onData(ScanDataCollection scanDataCollection) {

        if (!isValid(scanDataCollection))
            return;

        ScanDataCollection.ScanData scanData = scanDataCollection.getScanData().get(0);

        // Unsupported formats are dropped, as the camera scan drops them.
        if (!isSupportedFormat(scanData)) {
            new StringBuilder().append("Unsupported format:").append(scanData.getLabelType().name()).append(" for data:").append(scanData.getData());
            return;
        }

        if (!isUniqueResult(scanData))
            return;

        // Save current values
        scannedTimeStamp = scanData.getTimeStamp();
        scannedData = scanData.getData();

        // onPostExecute runs on the main thread, so the listener is called there; the listener is
        // captured now, not at delivery.
        AsyncDataUpdate asyncTask = new AsyncDataUpdate();
        asyncTask.listener = this.listener;
        asyncTask.execute(scannedData);
    }

    /**
     * Releases the whole EMDK manager, unlike onPause; afterwards onResume returns early for this
     * wrapper.
     */
    public final void onDestroy() {
        disableScanner();

        if (barcodeManager != null) {
            barcodeManager = null;
        }

        if (emdkManager != null) {
            emdkManager.release();
            emdkManager = null;
        }
    }

    @Override
    public final void onOpened(EMDKManager emdkManager) {
        this.emdkManager = emdkManager;

        // Hier wird das EMDKManager-Objekt übergeben
        this.barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
        this.onResume();
    }

    public final void onPause() {
        disableScanner();
        if (barcodeManager != null)
            barcodeManager = null;

        if (emdkManager != null) {
            // Releases only the barcode feature and keeps the manager, so onResume can fetch a new
            // BarcodeManager.
            emdkManager.release(EMDKManager.FEATURE_TYPE.BARCODE);
        }
    }

    public final void onResume() {
        if (emdkManager == null)
            return;

        this.barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);

        // If this leaves no scanner, setTrigger and setDecoders each call enableScanner again, so
        // the setup gets more tries.
        enableScanner();

        setTrigger();

        setDecoders();
    }

    public final void registerListener(BarcodeScannerListener listener) {
        // Holds one listener; each call replaces the previous one.
        this.listener = listener;
    }

    public final boolean startScan() {
        // Enables lazily. Returns true only when read() succeeded, and false when no scanner can
        // be enabled, such as before onOpened or after onPause.
        if (scanner == null) {
            enableScanner();
        }

        if (scanner != null) {
            try {
                scanner.read();
                return true;
            } catch (ScannerException e) {
                new StringBuilder().append("Could not execute scan: ").append(e.getLocalizedMessage());
            }
        }
        return false;
    }

    public final boolean stopScan() {
        if (scanner != null) {
            try {
                scanner.cancelRead();
                return true;
            } catch (ScannerException e) {
                new StringBuilder().append("Could not stop scan: ").append(e.getLocalizedMessage());
            }
        }
        return false;
    }

    private static class AsyncDataUpdate extends AsyncTask<String, Void, String> {

        protected BarcodeScannerListener listener;

        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            // Deliver result, then reset scanned values
            if (result != null && result.length() > 0) {
                listener.onBarcodeScanResult(result);
                EmdkBarcodeWrapper.setScannedTimeStamp("");
                EmdkBarcodeWrapper.setScannedData("");
            }
        }
    }
}
