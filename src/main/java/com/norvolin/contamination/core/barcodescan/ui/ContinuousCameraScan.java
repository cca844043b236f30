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

/**
 * Camera fragment that keeps scanning and lists scanned items with swipe-to-delete and undo.
 */
public final class ContinuousCameraScan
        extends AbstractScanFragment {
    public static final Companion Companion = new Companion(null);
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
        FragmentContinuousCameraScanBinding fragmentContinuousCameraScanBinding = null;
        // Assigned just above, so the uninitialized checks below cannot trigger here.
        this.binding = inflate;

        FragmentContinuousCameraScanBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }

        // The snackbar container is set during view creation so the undo snackbar can be shown
        // once the view exists.
        setSnackbarContainer(binding.cameraScanSnackbarContainer);

        FragmentContinuousCameraScanBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            fragmentContinuousCameraScanBinding = binding2;
        }

        return fragmentContinuousCameraScanBinding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);
        DecoratedBarcodeViewWrapper barcodeView = getBarcodeView();

        FragmentContinuousCameraScanBinding binding = this.binding;
        FragmentContinuousCameraScanBinding fragmentContinuousCameraScanBinding = null;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }

        DecoratedBarcodeView decoratedBarcodeView = binding.decoratedBarcodeView;
        Intrinsics.checkNotNullExpressionValue(decoratedBarcodeView, "decoratedBarcodeView");

        FragmentContinuousCameraScanBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }

        IconTextView iconTextView = binding2.barcodePauseOverlay;
        Intrinsics.checkNotNullExpressionValue(iconTextView, "barcodePauseOverlay");
        // The views must be set on the wrapper before decodeContinuous, which skips the call while
        // the view is null.
        barcodeView.setViews(decoratedBarcodeView, iconTextView);

        getBarcodeView().decodeContinuous(getPresenter());

        FragmentContinuousCameraScanBinding binding3 = this.binding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding3 = null;
        }

        binding3.barcodePauseOverlay.setOnClickListener(view1 -> {
            BarcodeScanContract.Presenter presenter = getPresenter();
            if (presenter != null) {
                presenter.onPauseButtonClicked();
            }
        });

        FragmentContinuousCameraScanBinding binding4 = this.binding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding4 = null;
        }

        // The recycler and empty views must both be set before initializeRecyclerViewAndAdapter,
        // which returns early on a null recycler.
        setRecyclerView(binding4.cameraScanRecyclerView);

        FragmentContinuousCameraScanBinding binding5 = this.binding;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            fragmentContinuousCameraScanBinding = binding5;
        }

        setEmptyView(fragmentContinuousCameraScanBinding.cameraScanEmptyView);
        // Has an effect only if the presenter reports continuous scan mode.
        initializeRecyclerViewAndAdapter();
    }

    public static ContinuousCameraScan newInstance() {
        return Companion.newInstance();
    }
}
