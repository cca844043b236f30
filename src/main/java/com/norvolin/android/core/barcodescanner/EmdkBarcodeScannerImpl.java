package com.norvolin.android.core.barcodescanner;

import android.app.Activity;
import android.os.Build;
import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Intended to instantiate {@link com.symbol.emdk.barcode.Scanner} for handling hardware barcode scan events for
 * Motorola devices. Keeps one instance on runtime.
 * Releases references when there is no caller alive in parent activity's lifecycle methods.
 * <p>Initialization of EmdkBarcodeWrapper is created by parent activity. This class is singleton.</p>
 */
final class EmdkBarcodeScannerImpl implements BarcodeScanner, HardwareEventListener {


    /**
     * EmdkBarcodeWrapper instance
     */
    private static volatile BarcodeScanner INSTANCE = null;

    /**
     * Hard keys that trigger a scan: the two gamepad shoulder buttons plus two raw key codes given
     * as plain numbers.
     */
    private static final List<Integer> SCANNER_HARD_KEYS = Arrays.asList(KeyEvent.KEYCODE_BUTTON_L1,
            KeyEvent.KEYCODE_BUTTON_R1, 285, 286);
    /**
     * EMDK-specific wrapper instance
     */
    private EmdkBarcodeWrapper emdk;

    /**
     * Flag used to indicate if we should preserve a reference to the EmdkBarcodeWrapper when the next onDestroy is called
     */
    private boolean keepHandlerReferenceOverNextOnDestroy = false;

    /**
     * This quick check is to see if android device is equipped with physical barcode scanner.
     * EMDK capable devices contain manufacturer names 'Zebra Technologies' or 'Motorola Solutions'
     */
    private boolean emdkSupport = Build.MANUFACTURER.contains("Zebra Technologies") || Build.MANUFACTURER.contains("Motorola Solutions");

    /**
     * keep callers to avoid disposing the hardware layer.
     */
    private Queue<BarcodeScannerListener> callers = new LinkedList<>();

    /**
     * Constructor. Initializes emdk on creation
     *
     * @param context host activity context
     */
    private EmdkBarcodeScannerImpl(final Activity context) {
        // On devices without EMDK support emdk stays null, and every method below becomes a no-op
        // or returns false.
        if (emdkSupport) {
            emdk = new EmdkBarcodeWrapper(context, this);
        }
    }

    /**
     * @param context host activity context
     * @return the single scanner instance
     */
    static BarcodeScanner getInstance(final Activity context) {
        // Double-checked locking; the volatile INSTANCE makes the unlocked first read see a fully
        // built object.
        if (null == INSTANCE) {
            synchronized (EmdkBarcodeScannerImpl.class) {
                if (null == INSTANCE) {
                    // Only the first caller's activity is used; later calls get this instance
                    // whatever context they pass.
                    INSTANCE = new EmdkBarcodeScannerImpl(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * @param event
     * @return true if this is the initial press, false if the event is a repeat
     */
    private boolean isNotRepeatedPress(final KeyEvent event) {
        // Auto-repeat events while a key is held have a repeat count above zero, so holding the
        // trigger does not restart the scan.
        return 0 == event.getRepeatCount();
    }

    /**
     * Scanner keys include KEYCODE_BUTTON_L1 and KEYCODE_BUTTON_R1,
     * which are handled here.
     *
     * @param keyCode
     * @return true if keyCode refers to a barcode hardware hard key
     */
    private boolean isScannerHardKey(final int keyCode) {
        return SCANNER_HARD_KEYS.contains(keyCode);
    }

    @Override
    public boolean hasEmdkSupport() {
        return emdkSupport;
    }

    @Override
    public void keepHandlerReferenceOverNextOnDestroy() {
        keepHandlerReferenceOverNextOnDestroy = true;
    }

    @Override
    public void onClosed() {
        // Clearing INSTANCE makes the next getInstance build a new scanner and wrapper instead of
        // reusing a closed one.
        callers.clear();
        emdk = null;
        INSTANCE = null;
    }

    @Override
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Disposal happens only when no keep request is pending and no listener is queued;
        // otherwise one pending keep request is used up and emdk survives this destroy.
        if (!keepHandlerReferenceOverNextOnDestroy && callers.isEmpty()) {
            if (null != emdk) {
                emdk.onDestroy();
                emdk = null;
                INSTANCE = null;
            }
        } else {
            keepHandlerReferenceOverNextOnDestroy = false;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Key down starts scanning
        return null != emdk && isScannerHardKey(keyCode) && isNotRepeatedPress(event) && emdk.startScan();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Key up stops scanning
        return null != emdk && isScannerHardKey(keyCode) && isNotRepeatedPress(event) && emdk.stopScan();
    }

    @Override
    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (null != emdk) {
            // Each pause removes one queued listener, so a destroy after as many pauses as
            // registrations can dispose emdk.
            callers.poll();
            emdk.onPause();
        }
    }

    @Override
    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (null != emdk) {
            emdk.onResume();
        }
    }

    @Override
    public void onSoftKeyScan() {
        if (null != emdk) {
            emdk.startScan();
        }
    }

    @Override
    public void registerListener(final BarcodeScannerListener listener) {
        if (null != emdk) {
            // Duplicate listeners are queued only once, so one pause is enough to release them.
            if (!callers.contains(listener)) {
                callers.add(listener);
            }
            emdk.registerListener(listener);
        }
    }

}
