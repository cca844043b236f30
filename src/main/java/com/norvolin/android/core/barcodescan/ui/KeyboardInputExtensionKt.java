/*
 * Lets a caller react to a text field's content with a single function instead of a full
 * TextWatcher.
 */
package com.norvolin.android.core.barcodescan.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class KeyboardInputExtensionKt {
    /**
     * Each call adds one more listener, so calling it twice on one field runs both functions on
     * every change.
     */
    public static final void afterTextChanged(TextInputEditText $this$afterTextChanged, final Function1<? super String, Unit> afterTextChanged) {
        Intrinsics.checkParameterIsNotNull($this$afterTextChanged, "$this$afterTextChanged");
        Intrinsics.checkParameterIsNotNull(afterTextChanged, "afterTextChanged");
        $this$afterTextChanged.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Passes the whole current text, not just the changed part; a null editable is
                // skipped.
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
