/*
 * Provides one shared ResponseHelper, created on the first call. The Context passed on that first
 * call is the one the instance keeps; contexts passed on later calls are ignored.
 */
package com.norvolin.contamination.core.helpers.response;

import android.content.Context;

public class ResponseHelperFactory {
    private static volatile ResponseHelperImpl instance = null;

    private ResponseHelperFactory() {}

    public static ResponseHelper getResponseHelper(Context context) {
        if (instance == null) {
            synchronized (ResponseHelperFactory.class) {
                if (instance == null) {
                    instance = new ResponseHelperImpl(context);
                }
            }
        }
        return instance;
    }
}
