package com.norvolin.contamination.core.barcodescanner;

import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Lifecycle-aware scanner; register it as an observer so pause, resume and destroy reach the
 * hardware.
 */
public interface BarcodeScanner extends LifecycleObserver {

    /**
     * @return {@code true} if the device has official EMDK support, otherwise {@code false}
     */
    boolean hasEmdkSupport();

    /**
     * Keeps the scanner alive over the next {@code onDestroy} lifecycle event.
     */
    void keepHandlerReferenceOverNextOnDestroy();

    /**
     * Called when the EMDK connection closes; the implementation drops all listeners and the
     * singleton so the next factory call builds a fresh one.
     */
    void onClosed();

    /**
     * Skipped once after keepHandlerReferenceOverNextOnDestroy, and while listeners are still
     * queued.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy();

    /**
     * Returns true only when the key is a scanner key, not a repeat, and a read was started.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    /**
     * Removes the oldest registered listener and releases the barcode feature.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume();

    /**
     * To be used with a software button that will have a similar behaviour of a hardware scanner key<br>
     * Has the same behaviour of {@link #onKeyDown}
     */
    void onSoftKeyScan();

    void registerListener(BarcodeScannerListener listener);
}
