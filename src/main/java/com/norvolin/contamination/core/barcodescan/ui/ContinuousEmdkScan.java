/*
 * List screen for continuous scanning with no camera view. It inflates its layout, registers the
 * snackbar container for undo and hands the recycler view and empty view to the base class. No
 * views are given to the DecoratedBarcodeViewWrapper, so its torch, pause and resume calls do
 * nothing here. The rows shown come from the adapter built on the presenter.
 */
package com.norvolin.contamination.core.barcodescan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvolin.contamination.databinding.FragmentContinuousEmdkScanBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ContinuousEmdkScan
        extends AbstractScanFragment
{

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ContinuousEmdkScan newInstance() {
            return new ContinuousEmdkScan();
        }
    }

    public static final Companion Companion = new Companion(null);
    private FragmentContinuousEmdkScanBinding _binding;

    /**
     * Fails with a null check if called before onCreateView has assigned _binding.
     */
    private FragmentContinuousEmdkScanBinding getBinding() {
        FragmentContinuousEmdkScanBinding fragmentContinuousEmdkScanBinding = _binding;
        Intrinsics.checkNotNull(fragmentContinuousEmdkScanBinding);

        return fragmentContinuousEmdkScanBinding;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        _binding = FragmentContinuousEmdkScanBinding.inflate(inflater, viewGroup, false);
        // Without this container the base class would skip the undo snackbar after an item is
        // removed.
        setSnackbarContainer(getBinding().emdkScanSnackbarContainer);

        return getBinding().getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        setRecyclerView(getBinding().emdkRecyclerView);
        setEmptyView(getBinding().emdkScanEmptyView);
        // Must follow the two setters above, and it installs an adapter only when the presenter is
        // in continuous mode.
        initializeRecyclerViewAndAdapter();
    }

    public static ContinuousEmdkScan newInstance() {
        return Companion.newInstance();
    }
}
