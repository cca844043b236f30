/*
 * Camera fragment for a single scan. It inflates its layout into a view binding, gives the shared
 * wrapper the decoding view and the pause overlay, and then starts one-shot decoding with the
 * presenter as the callback. Tapping the overlay forwards to the presenter's pause handler. It
 * sets no recycler, empty view or snackbar container, so the base class's list and undo features
 * stay inactive.
 */
package com.norvolin.contamination.core.barcodescan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.joanzapata.iconify.widget.IconTextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.norvolin.contamination.core.barcodescan.BarcodeScanContract;
import com.norvolin.contamination.databinding.FragmentCameraScanBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CameraScan
        extends AbstractScanFragment {

    /**
     * Factory holder. The static newInstance at the bottom of the class delegates to it.
     */
    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final CameraScan newInstance() {
            return new CameraScan();
        }
    }
    public static final Companion Companion = new Companion(null);
    private FragmentCameraScanBinding _binding;

    /**
     * Fails with a null check if called before onCreateView has assigned _binding.
     */
    private FragmentCameraScanBinding getBinding() {
        FragmentCameraScanBinding fragmentCameraScanBinding = _binding;
        Intrinsics.checkNotNull(fragmentCameraScanBinding);

        return fragmentCameraScanBinding;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        _binding = FragmentCameraScanBinding.inflate(inflater, viewGroup, false);

        return getBinding().getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);

        DecoratedBarcodeViewWrapper barcodeView = getBarcodeView();
        DecoratedBarcodeView decoratedBarcodeView = getBinding().decoratedBarcodeView;
        Intrinsics.checkNotNullExpressionValue(decoratedBarcodeView, "decoratedBarcodeView");
        IconTextView iconTextView = getBinding().barcodePauseOverlay;
        Intrinsics.checkNotNullExpressionValue(iconTextView, "barcodePauseOverlay");
        // setViews must run before decodeSingle, because the wrapper's decode calls do nothing
        // while its view is null.
        barcodeView.setViews(decoratedBarcodeView, iconTextView);

        // The presenter comes from onAttach. If it is null, decodeSingle does nothing and no scan
        // starts.
        getBarcodeView().decodeSingle(getPresenter());
        getBinding().barcodePauseOverlay.setOnClickListener(view1 -> {
            // Looked up at click time, so a click after detach is ignored.
            BarcodeScanContract.Presenter presenter = getPresenter();
            if (presenter != null) {
                presenter.onPauseButtonClicked();
            }
        });
    }

    public static CameraScan newInstance() {
        return Companion.newInstance();
    }
}
