/*
 * Continuous camera scan screen with a list of scanned items. onCreateView stores the snackbar
 * container used for undo. onViewCreated wires the camera view and pause overlay into the wrapper,
 * starts continuous decoding with the presenter as callback, and forwards overlay taps to the
 * presenter. Finally it hands the list and empty view to the base class before building the
 * adapter.
 */
package com.norvolin.android.core.barcodescan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.joanzapata.iconify.widget.IconTextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.norvolin.android.core.R;
import com.norvolin.android.core.barcodescan.BarcodeScanContract;
import com.norvolin.android.core.views.recycler.EmptyRecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ContinuousCameraScan extends AbstractScanFragment {
    public static final ContinuousCameraScan.Companion Companion = new ContinuousCameraScan.Companion(null);

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View root = inflater.inflate(R.layout.fragment_continuous_camera_scan, container, false);
        // Looked up on the root, because getView still returns null inside onCreateView.
        this.setSnackbarContainer(root.findViewById(R.id.cameraScanSnackbarContainer));
        return root;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        DecoratedBarcodeViewWrapper barcodeView = this.getBarcodeView();
        DecoratedBarcodeView decoratedBarcodeView = (DecoratedBarcodeView) this.getView().findViewById(R.id.decoratedBarcodeView);
        Intrinsics.checkExpressionValueIsNotNull(decoratedBarcodeView, "decoratedBarcodeView");
        IconTextView pauseOverlay = (IconTextView) this.getView().findViewById(R.id.barcodePauseOverlay);
        Intrinsics.checkExpressionValueIsNotNull(pauseOverlay, "barcodePauseOverlay");
        barcodeView.setViews(decoratedBarcodeView, pauseOverlay);
        // Unlike decodeSingle, this keeps passing each decoded result to the presenter; it does
        // nothing when the presenter is null.
        this.getBarcodeView().decodeContinuous(this.getPresenter());
        ((IconTextView) this.getView().findViewById(R.id.barcodePauseOverlay)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                BarcodeScanContract.Presenter presenter = ContinuousCameraScan.this.getPresenter();
                if (presenter != null) {
                    presenter.onPauseButtonClicked();
                }

            }
        });
        // Both setters must run before initializeRecyclerViewAndAdapter, which reads these fields
        // and then builds the list only if the presenter is in continuous mode.
        this.setRecyclerView((EmptyRecyclerView) this.getView().findViewById(R.id.cameraScanRecyclerView));
        this.setEmptyView((LinearLayoutCompat) this.getView().findViewById(R.id.cameraScanEmptyView));
        this.initializeRecyclerViewAndAdapter();
    }

    /**
     * Factory for a new instance that takes no arguments.
     */
    public static final ContinuousCameraScan newInstance() {
        return ContinuousCameraScan.Companion.newInstance();
    }

    public static final class Companion {
        public final ContinuousCameraScan newInstance() {
            return new ContinuousCameraScan();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
