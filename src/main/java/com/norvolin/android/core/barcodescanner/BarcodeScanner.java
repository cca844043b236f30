package com.norvolin.android.core.barcodescanner;

import android.view.KeyEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Implementations are registered as lifecycle observers of a host activity, so the annotated
 * methods below are driven by that activity's ON_PAUSE, ON_RESUME and ON_DESTROY events.
 */
public interface BarcodeScanner extends LifecycleObserver {
    /**
     * Indicates android device is capable of emdk support.
     * @return true if device supports emdk, otherwise false.
     */
    boolean hasEmdkSupport();

    /**
     * Ensures that the next onDestroy in the queue will not dispose emdk.
     */
    void keepHandlerReferenceOverNextOnDestroy();

    /**
     * Called when the underlying scanner service closes on its own; the implementation drops its
     * state so the next lookup starts fresh.
     */
    void onClosed();

    /**
     * Method that is executed on ON_DESTROY event on parent activity.
     * The implementation decides if disposing is allowed or not.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    void onDestroy();

    /**
     * Provides capability of passing key down events.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * Provides capability of passing key up events.
     */
    boolean onKeyUp(int keyCode, KeyEvent event);

    /**
     * Method that is executed on ON_PAUSE event on parent activity.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    void onPause();

    /**
     * Method that is executed on ON_RESUME event on parent activity.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    void onResume();

    /**
     * Provides emulation functionality for a soft key scan press.
     */
    void onSoftKeyScan();

    /**
     * Registers a listener that receives scan results.
     */
    void registerListener(BarcodeScannerListener listener);
}
