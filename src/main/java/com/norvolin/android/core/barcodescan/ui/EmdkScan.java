package com.norvolin.android.core.barcodescan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvolin.android.core.R;

import d.f.b.g_2;
import d.f.b.j;

/**
 * Single-read screen that uses hardware reader input. It shows only a help text and has no camera
 * view.
 */
public final class EmdkScan extends AbstractScanFragment {
    public static final EmdkScan.Companion Companion = new EmdkScan.Companion((g_2) null);

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        j.b(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_emdk_scan, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        j.b(view, "view");
        super.onViewCreated(view, savedInstanceState);
        TextView helpTextView = (TextView) this.getView().findViewById(R.id.emdkHelpTextView);
        j.a(helpTextView, "emdkHelpTextView");
        // Uses getText so that any styling in the string resource is kept.
        helpTextView.setText((CharSequence) this.getText(R.string.barcode_read_with_emdk));
    }

    public static final EmdkScan newInstance() {
        return EmdkScan.Companion.newInstance();
    }

    public static final class Companion {
        public final EmdkScan newInstance() {
            return new EmdkScan();
        }

        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }
    }
}
