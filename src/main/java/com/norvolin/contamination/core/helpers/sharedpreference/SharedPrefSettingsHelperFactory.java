/*
 * Returns a new helper on each call; each instance holds only the context it was given.
 */
package com.norvolin.contamination.core.helpers.sharedpreference;

import android.content.Context;

public class SharedPrefSettingsHelperFactory {

    public static SharedPrefSettingsHelper getSharedPrefSettingsHelper(Context context) {
        return new SharedPrefSettingsHelperImpl(context);
    }
}
