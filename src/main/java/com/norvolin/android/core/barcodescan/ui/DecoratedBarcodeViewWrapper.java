/*
 * Null-safe holder for the camera scan view and its pause overlay, shared by the scan fragments.
 * Every method checks for missing views, so calls made before setViews or after destroy do
 * nothing. As a lifecycle observer it pauses and resumes the camera with its owner and drops both
 * views on destroy. The explicit pause and resume also show or hide the overlay.
 */
package com.norvolin.android.core.barcodescan.ui;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.joanzapata.iconify.widget.IconTextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.norvolin.android.core.barcodescan.BarcodeScanContract;

import kotlin.jvm.internal.Intrinsics;

public final class DecoratedBarcodeViewWrapper implements LifecycleObserver {
    private DecoratedBarcodeView view;
    private IconTextView pauseOverlay;

    /**
     * Passes the presenter as the decode callback; skipped when either the presenter or the view
     * is missing.
     */
    public final void decodeContinuous(BarcodeScanContract.Presenter presenter) {
        if (presenter != null) {
            DecoratedBarcodeView view = this.view;
            if (view != null) {
                view.decodeContinuous(presenter);
            }
        }

    }

    public final void decodeSingle(BarcodeScanContract.Presenter presenter) {
        if (presenter != null) {
            DecoratedBarcodeView view = this.view;
            if (view != null) {
                view.decodeSingle(presenter);
            }
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void destroy() {
        view = null;
        pauseOverlay = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onLifecyclePause() {
        DecoratedBarcodeView view = this.view;
        if (view != null) {
            view.pause();
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onLifecycleResume() {
        DecoratedBarcodeView view = this.view;
        if (view != null) {
            view.resume();
        }

    }

    /**
     * Requested pause: the overlay is shown first, then the camera stops.
     */
    public final void pause() {
        IconTextView pauseOverlay = this.pauseOverlay;
        if (pauseOverlay != null) {
            pauseOverlay.setVisibility(View.VISIBLE);
        }

        DecoratedBarcodeView view = this.view;
        if (view != null) {
            view.pause();
        }

    }

    public final void resume() {
        IconTextView pauseOverlay = this.pauseOverlay;
        if (pauseOverlay != null) {
            pauseOverlay.setVisibility(View.GONE);
        }

        DecoratedBarcodeView view = this.view;
        if (view != null) {
            view.resume();
        }

    }

    public final void setTorchOff() {
        DecoratedBarcodeView view = this.view;
        if (view != null) {
            view.setTorchOff();
        }

    }

    public final void setTorchOn() {
        DecoratedBarcodeView view = this.view;
        if (view != null) {
            view.setTorchOn();
        }

    }

    /**
     * Both views are required; replaces any views set earlier.
     */
    public final void setViews(DecoratedBarcodeView view, IconTextView pauseOverlay) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(pauseOverlay, "pauseOverlay");
        this.view = view;
        this.pauseOverlay = pauseOverlay;
    }
}
