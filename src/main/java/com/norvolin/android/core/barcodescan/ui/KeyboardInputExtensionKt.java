package com.norvolin.android.core.barcodescan.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputEditText;

import d.f.a.b_2;
import d.f.b.j;
import d.r;

public final class KeyboardInputExtensionKt {
    /**
     * Adds a listener that passes the full text to the callback after every edit. Each call adds
     * another listener, and earlier ones are never removed.
     */
    public static final void afterTextChanged(TextInputEditText $this$afterTextChanged, final b_2<? super String, r> afterTextChanged) {
        j.b($this$afterTextChanged, "$this$afterTextChanged");
        j.b(afterTextChanged, "afterTextChanged");
        $this$afterTextChanged.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // A null Editable is skipped, so the callback never receives null.
                if (editable != null) {
                    afterTextChanged.invoke(editable.toString());
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }
}
