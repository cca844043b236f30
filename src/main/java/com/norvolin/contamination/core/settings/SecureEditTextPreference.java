package com.norvolin.contamination.core.settings;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.norvolin.contamination.core.utils.StringCipher;

/**
 * EditTextPreference whose value is stored encrypted with StringCipher; getText returns the plain
 * text.
 */
public class SecureEditTextPreference extends EditTextPreference {
    private final StringCipher stringCipher;

    public SecureEditTextPreference(Context context) {
        super(context);
        stringCipher = new StringCipher(context);
    }

    public SecureEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        stringCipher = new StringCipher(context);
    }

    public SecureEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stringCipher = new StringCipher(context);
    }

    @Override
    protected boolean persistString(String value) {
        if (value == null || value.isEmpty()) {
            return super.persistString(value);
        }
        return super.persistString(stringCipher.encryptString(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        String stored = super.getPersistedString(null);
        if (stored == null) {
            return defaultReturnValue;
        }
        return stored.isEmpty() ? stored : stringCipher.decryptString(stored);
    }
}
