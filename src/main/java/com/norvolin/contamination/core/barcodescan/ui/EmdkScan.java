/*
 * Single-scan screen with no camera preview. It inflates its layout and fills in the help text
 * from a string resource. It sets no barcode views, list or snackbar container, so the base
 * class's camera and list calls do nothing here. Only the title, finish and bottom-toolbar
 * behaviour inherited from the base class applies.
 */
package com.norvolin.contamination.core.barcodescan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvolin.contamination.R;
import com.norvolin.contamination.databinding.FragmentEmdkScanBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EmdkScan
        extends AbstractScanFragment
{
    public static final Companion Companion = new Companion(null);
    private FragmentEmdkScanBinding _binding;

    public static final class Companion {

        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final EmdkScan newInstance() {
            return new EmdkScan();
        }
    }

    /**
     * Fails with a null check if called before onCreateView has assigned _binding.
     */
    private FragmentEmdkScanBinding getBinding() {
        FragmentEmdkScanBinding fragmentEmdkScanBinding = _binding;
        Intrinsics.checkNotNull(fragmentEmdkScanBinding);

        return fragmentEmdkScanBinding;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        _binding = FragmentEmdkScanBinding.inflate(inflater, viewGroup, false);

        return getBinding().getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);

        // getText keeps any styling spans in the resource, whereas getString would return plain
        // text.
        getBinding().emdkHelpTextView.setText(getText(R.string.barcode_read_with_emdk));
    }

    public static EmdkScan newInstance() {
        return Companion.newInstance();
    }
}
