/*
 * Single-scan screen with no camera or list; it only fills a help text view from a string
 * resource. No views reach the barcode view wrapper, and no list or snackbar container is set. The
 * inherited camera, list and undo calls therefore do nothing here.
 */
package com.norvolin.android.core.barcodescan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvolin.android.core.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EmdkScan extends AbstractScanFragment {
    public static final EmdkScan.Companion Companion = new EmdkScan.Companion(null);

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_emdk_scan, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        TextView helpTextView = (TextView) this.getView().findViewById(R.id.emdkHelpTextView);
        Intrinsics.checkExpressionValueIsNotNull(helpTextView, "emdkHelpTextView");
        // getText keeps any styling in the resource, which getString would drop.
        helpTextView.setText(this.getText(R.string.barcode_read_with_emdk));
    }

    /**
     * Factory returning a fresh fragment.
     */
    public static final EmdkScan newInstance() {
        return EmdkScan.Companion.newInstance();
    }

    public static final class Companion {
        public final EmdkScan newInstance() {
            return new EmdkScan();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
