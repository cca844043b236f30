package com.norvolin.contamination.core.barcodescan.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputEditText;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class KeyboardInputExtensionKt {

    /**
     * The callback runs after every edit with the full current text, not only the changed part; a
     * null Editable is skipped.
     */
    public static final void afterTextChanged(final TextInputEditText textInputEditText, final Function1<? super String, Unit> function1) {
        Intrinsics.checkNotNullParameter(textInputEditText, "<this>");

        Intrinsics.checkNotNullParameter(function1, "afterTextChanged");

        textInputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable editable) {
                if (editable != null) {
                    function1.invoke(editable.toString());
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
        });
    }
}
