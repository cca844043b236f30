/*
 * Camera fragment for continuous scanning that also shows a list of scanned items. onCreateView
 * inflates the binding and registers the snackbar container used for undo. onViewCreated wires the
 * wrapper to the camera view and overlay, starts continuous decoding, installs the overlay click
 * and hands the recycler view and empty view to the base class. setRecyclerView and setEmptyView
 * must come before initializeRecyclerViewAndAdapter, which returns early while the recycler view
 * is null.
 */
package com.norvolin.contamination.core.barcodescan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.joanzapata.iconify.widget.IconTextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.norvolin.contamination.core.barcodescan.BarcodeScanContract;
import com.norvolin.contamination.databinding.FragmentContinuousCameraScanBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ContinuousCameraScan
        extends AbstractScanFragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Assigned in onCreateView and read directly in onViewCreated, which the fragment framework
     * calls after onCreateView.
     */
    private FragmentContinuousCameraScanBinding binding;

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ContinuousCameraScan newInstance() {
            return new ContinuousCameraScan();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        FragmentContinuousCameraScanBinding inflate = FragmentContinuousCameraScanBinding.inflate(inflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        this.binding = inflate;

        // Registered here so that showUndoRemoveSnackbar has a view to attach the undo snackbar
        // to.
        setSnackbarContainer(binding.cameraScanSnackbarContainer);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);
        DecoratedBarcodeViewWrapper barcodeView = getBarcodeView();

        DecoratedBarcodeView decoratedBarcodeView = binding.decoratedBarcodeView;
        Intrinsics.checkNotNullExpressionValue(decoratedBarcodeView, "decoratedBarcodeView");

        IconTextView iconTextView = binding.barcodePauseOverlay;
        Intrinsics.checkNotNullExpressionValue(iconTextView, "barcodePauseOverlay");
        barcodeView.setViews(decoratedBarcodeView, iconTextView);

        // Unlike decodeSingle in CameraScan, this keeps delivering decoded results to the
        // presenter. It does nothing if the presenter is null.
        getBarcodeView().decodeContinuous(getPresenter());

        binding.barcodePauseOverlay.setOnClickListener(view1 -> {
            BarcodeScanContract.Presenter presenter = getPresenter();
            // Fetched at click time, so a click after detach does nothing.
            if (presenter != null) {
                presenter.onPauseButtonClicked();
            }
        });

        setRecyclerView(binding.cameraScanRecyclerView);

        setEmptyView(binding.cameraScanEmptyView);
        // Builds the adapter only if the presenter reports continuous scanning. Otherwise the list
        // stays without an adapter.
        initializeRecyclerViewAndAdapter();
    }

    public static ContinuousCameraScan newInstance() {
        return Companion.newInstance();
    }
}
