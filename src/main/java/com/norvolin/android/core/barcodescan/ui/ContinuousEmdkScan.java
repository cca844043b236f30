/*
 * List-only scan screen with no camera view. It stores the snackbar container, the list and the
 * empty view, then lets the base class build the list. The barcode view wrapper never receives
 * views here, so the inherited flash, pause and resume calls change nothing on screen.
 */
package com.norvolin.android.core.barcodescan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.norvolin.android.core.R;
import com.norvolin.android.core.views.recycler.EmptyRecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ContinuousEmdkScan extends AbstractScanFragment {
    public static final ContinuousEmdkScan.Companion Companion = new ContinuousEmdkScan.Companion(null);

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View root = inflater.inflate(R.layout.fragment_continuous_emdk_scan, container, false);
        // Found on the root, since getView is not yet available until onCreateView returns.
        this.setSnackbarContainer(root.findViewById(R.id.emdkScanSnackbarContainer));
        return root;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.setRecyclerView((EmptyRecyclerView) this.getView().findViewById(R.id.emdkRecyclerView));
        this.setEmptyView((LinearLayoutCompat) this.getView().findViewById(R.id.emdkScanEmptyView));
        // Runs after both setters; the list is built only when the presenter reports continuous
        // scanning.
        this.initializeRecyclerViewAndAdapter();
    }

    public static final ContinuousEmdkScan newInstance() {
        return ContinuousEmdkScan.Companion.newInstance();
    }

    public static final class Companion {
        public final ContinuousEmdkScan newInstance() {
            return new ContinuousEmdkScan();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
