/*
 * Turns model objects into pending POST requests and stores them through a RequestQueueDAO, so
 * they wait in a queue instead of being sent here. buildPost fills a RestRequest with the Gson
 * body, the base URL from the settings helper and an endpoint. saveDeviceInfo is the one concrete
 * caller, and subclasses use the protected helpers to add, find and update queued rows.
 */
package com.norvolin.contamination.core.network;

import android.content.Context;

import com.google.gson.Gson;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.contamination.core.models.AndroidDevice;
import com.norvolin.contamination.core.network.services.BaseService;
import com.norvolin.contamination.core.utils.database.RequestQueueDAO;

public abstract class RequestBuilder {

    protected RequestQueueDAO requestQueueDAO;
    protected NetworkSettingsHelper networkSettingsHelper;
    protected Gson gson = new Gson();

    public RequestBuilder(Context context) {
        this.requestQueueDAO = new RequestQueueDAO(context);
        this.networkSettingsHelper = NetworkSettingsHelperFactory.getNetworkSettingsHelper();
    }

    protected void addRequestToQueue(RestRequest restRequest) {
        requestQueueDAO.saveRequest(restRequest);
    }

    /**
     * A null object throws NullPointerException, because its class is read; only the simple class
     * name is kept, without the package.
     */
    protected RestRequest buildPost(Object object, String url, String endpoint) {

        RestRequest restRequest;

        String body = gson.toJson(object);

        restRequest = new RestRequest();
        restRequest.setClassName(object.getClass().getSimpleName());
        restRequest.setBody(body);
        restRequest.setBaseUrl(url);
        restRequest.setEndpoint(endpoint);
        restRequest.setType(RestRequest.POST);
        restRequest.setStatus(RestRequest.STATUS_PENDING);

        return restRequest;
    }

    public int deleteAllRequests() {
        return requestQueueDAO.deleteAllRows();
    }

    protected RestRequest findRequestByGuid(String guid) {
        return requestQueueDAO.findById(guid);
    }

    public void saveDeviceInfo(AndroidDevice androidDevice) {
        RestRequest restRequest = buildPost(androidDevice, networkSettingsHelper.getBaseUrl(), BaseService.POST_DEVICE);
        // The fixed id replaces the random UUID, and the delete before saving removes any earlier
        // device request with that id, so repeated calls do not pile up copies.
        restRequest.setId(AndroidDevice.REQUEST_ID);
        requestQueueDAO.deleteById(AndroidDevice.REQUEST_ID);
        addRequestToQueue(restRequest);
    }

    protected void updateRequest(RestRequest restRequest) {
        requestQueueDAO.updateRequest(restRequest);
    }
}
