/*
 * Keeps one process-wide scanner object that turns scanner key presses and a software button into
 * EMDK reads, and forwards activity lifecycle events to the EMDK wrapper. Support is decided once,
 * from the device manufacturer. Without support no wrapper exists, so each call does nothing or
 * returns false. Listeners are queued here without duplicates, and each registered one is passed
 * on to the wrapper.
 */
package com.norvolin.contamination.core.barcodescanner;

import android.app.Activity;
import android.os.Build;
import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

final class EmdkBarcodeScannerImpl implements BarcodeScanner, HardwareEventListener {

    /**
     * Key codes treated as scanner trigger keys; for any other key, onKeyDown and onKeyUp return
     * false.
     */
    private static final List<Integer> SCANNER_HARD_KEYS = Arrays.asList(102, 103, 285, 286);

    /**
     * Double-checked singleton: the activity passed on later calls is ignored until onClosed or a
     * tearing-down onDestroy clears this field.
     */
    private static volatile BarcodeScanner INSTANCE = null;
    private boolean emdkSupport;
    private Queue<BarcodeScannerListener> callers;
    private EmdkBarcodeWrapper emdk;
    private boolean keepHandlerReferenceOverNextOnDestroy = false;

    private EmdkBarcodeScannerImpl(Activity activity) {
        String manufacturer = Build.MANUFACTURER;
        emdkSupport = manufacturer.contains("Zebra Technologies") || manufacturer.contains("Motorola Solutions");
        callers = new LinkedList<>();
        if (emdkSupport) {
            emdk = new EmdkBarcodeWrapper(activity, this);
        }
    }

    static BarcodeScanner getInstance(Activity activity) {
        if (INSTANCE == null) {
            synchronized (EmdkBarcodeScannerImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new EmdkBarcodeScannerImpl(activity);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Auto-repeat events from a held key have a repeat count above zero, so holding the key starts
     * only one read.
     */
    private boolean isNotRepeatedPress(KeyEvent event) {
        return event.getRepeatCount() == 0;
    }

    private boolean isScannerHardKey(int keyCode) {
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

    /**
     * The wrapper calls this when EMDK closes; clearing the singleton lets the next getInstance
     * build a fresh object.
     */
    @Override
    public void onClosed() {
        callers.clear();
        emdk = null;
        INSTANCE = null;
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // The flag spares exactly one onDestroy, and it is reset here whether the flag or a
        // non-empty queue caused the skip.
        if (!keepHandlerReferenceOverNextOnDestroy && callers.isEmpty()) {
            if (emdk != null) {
                emdk.onDestroy();
                emdk = null;
                INSTANCE = null;
            }
        } else {
            keepHandlerReferenceOverNextOnDestroy = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return emdk != null && isScannerHardKey(keyCode) && isNotRepeatedPress(event) && emdk.startScan();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return emdk != null && isScannerHardKey(keyCode) && isNotRepeatedPress(event) && emdk.stopScan();
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (emdk != null) {
            // poll removes the earliest registered listener still queued; with A then B
            // registered, a pause leaves only B.
            callers.poll();
            emdk.onPause();
        }
    }

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (emdk != null) {
            emdk.onResume();
        }
    }

    @Override
    public void onSoftKeyScan() {
        if (emdk != null) {
            emdk.startScan();
        }
    }

    @Override
    public void registerListener(BarcodeScannerListener listener) {
        if (emdk != null) {
            if (!callers.contains(listener)) {
                callers.add(listener);
            }
            emdk.registerListener(listener);
        }
    }
}
