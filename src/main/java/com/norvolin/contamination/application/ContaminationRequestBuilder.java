/*
 * Sends contamination measurements to the backend as POST requests, with the endpoint chosen by
 * the measurement's runtime subtype. One lazily created instance reuses the inherited request
 * queue. saveMeasurement takes the base URL from the inherited settings helper, builds the POST
 * and queues it.
 */
package com.norvolin.contamination.application;

import android.content.Context;

import com.norvolin.contamination.core.network.RequestBuilder;
import com.norvolin.contamination.models.ContaminationMeasurement;
import com.norvolin.contamination.models.ContaminationMeasurementMulti;
import com.norvolin.contamination.models.ContaminationMeasurementSingle;

public class ContaminationRequestBuilder extends RequestBuilder {
    private static volatile ContaminationRequestBuilder instance;

    private ContaminationRequestBuilder(Context context) {
        super(context);
    }

    /**
     * Double-checked locking on the volatile field creates one instance. Only the context passed
     * on the very first call is used; contexts passed on later calls are ignored.
     */
    public static ContaminationRequestBuilder getInstance(Context context) {
        if(instance == null) {
            synchronized (ContaminationRequestBuilder.class) {
                if (instance == null) {
                    instance = new ContaminationRequestBuilder(context);
                }
            }
        }
        return instance;
    }

    public void saveMeasurement(ContaminationMeasurement measurement) throws IllegalStateException {
        String endpoint;
        String url;
        // Only the single and multi subtypes have endpoints. A null measurement fails both
        // instanceof tests and, like any other subtype, throws before anything is queued.
        if(measurement instanceof ContaminationMeasurementSingle) {
            url = networkSettingsHelper.getBaseUrl();
            endpoint = "rest/v2/mobile/contamination/measurements/simple";
        } else if(measurement instanceof ContaminationMeasurementMulti) {
            url = networkSettingsHelper.getBaseUrl();
            endpoint = "rest/v2/mobile/contamination/measurements/multi";
        } else {
            throw new IllegalStateException("Invalid measurement instance");
        }

        addRequestToQueue(buildPost(measurement, url, endpoint));
    }
}
