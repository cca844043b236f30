/*
 * Single-scan camera screen. It inflates its layout, gives the shared barcode view wrapper the
 * camera view and pause overlay, then starts one decode with the presenter as the result callback.
 * Taps on the overlay are reported to the presenter. It sets no list or snackbar container, so the
 * base class's list and undo features stay inactive here.
 */
package com.norvolin.android.core.barcodescan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.joanzapata.iconify.widget.IconTextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.norvolin.android.core.R;
import com.norvolin.android.core.barcodescan.BarcodeScanContract;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CameraScan extends AbstractScanFragment {
    public static final CameraScan.Companion Companion = new CameraScan.Companion(null);

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_camera_scan, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        DecoratedBarcodeViewWrapper barcodeView = this.getBarcodeView();
        DecoratedBarcodeView decoratedBarcodeView = (DecoratedBarcodeView) this.getView().findViewById(R.id.decoratedBarcodeView);
        Intrinsics.checkExpressionValueIsNotNull(decoratedBarcodeView, "decoratedBarcodeView");
        IconTextView pauseOverlay = (IconTextView) this.getView().findViewById(R.id.barcodePauseOverlay);
        Intrinsics.checkExpressionValueIsNotNull(pauseOverlay, "barcodePauseOverlay");
        // Views must be set before decoding, because the wrapper skips decodeSingle while it has
        // no view; a null presenter also skips it.
        barcodeView.setViews(decoratedBarcodeView, pauseOverlay);
        this.getBarcodeView().decodeSingle(this.getPresenter());
        ((IconTextView) this.getView().findViewById(R.id.barcodePauseOverlay)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                BarcodeScanContract.Presenter presenter = CameraScan.this.getPresenter();
                if (presenter != null) {
                    presenter.onPauseButtonClicked();
                }

            }
        });
    }

    /**
     * Static shortcut to the companion factory; the fragment takes no arguments.
     */
    public static final CameraScan newInstance() {
        return CameraScan.Companion.newInstance();
    }

    public static final class Companion {
        public final CameraScan newInstance() {
            return new CameraScan();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
