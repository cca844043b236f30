/*
 * Null-guarded holder for a DecoratedBarcodeView and its pause overlay, so fragments can issue
 * scan, torch and pause commands before the views exist or after they are dropped. Every method
 * checks the fields it uses and does nothing while they are null. As a lifecycle observer it
 * pauses and resumes the camera with the owner's lifecycle and clears both references on destroy.
 * The explicit pause and resume also show or hide the overlay.
 */
package com.norvolin.contamination.core.barcodescan.ui;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.joanzapata.iconify.widget.IconTextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.norvolin.contamination.core.barcodescan.BarcodeScanContract;

import kotlin.jvm.internal.Intrinsics;

public final class DecoratedBarcodeViewWrapper implements LifecycleObserver {
    /**
     * Null until setViews is called, and set back to null by destroy.
     */
    private DecoratedBarcodeView view;
    private IconTextView pauseOverlay;

    public final void decodeContinuous(final BarcodeScanContract.Presenter presenter) {
        if (presenter != null && view != null) {
            view.decodeContinuous(presenter);
        }
    }

    public final void decodeSingle(final BarcodeScanContract.Presenter presenter) {
        if (presenter != null && view != null) {
            view.decodeSingle(presenter);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void destroy() {
        view = null;
        pauseOverlay = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onLifecyclePause() {
        if (view != null) {
            view.pause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onLifecycleResume() {
        if (view != null) {
            view.resume();
        }
    }

    /**
     * Shows the overlay over the paused preview. resume hides it with GONE, so it takes no layout
     * space.
     */
    public final void pause() {
        if (pauseOverlay != null) {
            pauseOverlay.setVisibility(View.VISIBLE);
        }
        if (view != null) {
            view.pause();
        }
    }

    public final void resume() {
        if (pauseOverlay != null) {
            pauseOverlay.setVisibility(View.GONE);
        }
        if (view != null) {
            view.resume();
        }
    }

    public final void setTorchOff() {
        if (view != null) {
            view.setTorchOff();
        }
    }

    public final void setTorchOn() {
        if (view != null) {
            view.setTorchOn();
        }
    }

    public final void setViews(DecoratedBarcodeView view, IconTextView pauseOverlay) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(pauseOverlay, "pauseOverlay");

        this.view = view;
        this.pauseOverlay = pauseOverlay;
    }
}
