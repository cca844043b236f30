/*
 * Provides one process-wide client for the contamination endpoints, exposed through the
 * ContaminationAPI interface. Construction runs init, which builds the ContaminationService proxy
 * through the parent's createService. Each endpoint method then returns an unexecuted Call: most
 * come from that proxy, while getUsers and postDevice come from getBaseService. Callers get the
 * object from getInstance, or from renewInstance to replace it, and must execute or enqueue each
 * returned Call themselves.
 */
package com.norvolin.contamination.network;

import com.norvolin.contamination.core.models.AndroidDevice;
import com.norvolin.contamination.core.models.DefaultComment;
import com.norvolin.contamination.core.models.User;
import com.norvolin.contamination.core.network.client.NorvolinRestClient;
import com.norvolin.contamination.models.ContaminationMeasurementMulti;
import com.norvolin.contamination.models.ContaminationMeasurementSingle;
import com.norvolin.contamination.models.ContaminationTargetMulti;
import com.norvolin.contamination.models.ContaminationTargetSimple;
import com.norvolin.contamination.models.ContaminationTargetType;
import com.norvolin.contamination.models.DataChangeResponse;
import com.norvolin.contamination.network.services.ContaminationAPI;
import com.norvolin.contamination.network.services.ContaminationService;

import java.util.List;

import retrofit2.Call;

public class ContaminationHttpClient extends NorvolinRestClient implements ContaminationAPI {
    /**
     * Volatile, so the double-checked read in getInstance cannot see a half-built client published
     * by another thread.
     */
    private static volatile ContaminationHttpClient instance;
    /**
     * Set once in init during construction; every ContaminationService endpoint below goes through
     * it.
     */
    private ContaminationService service;

    private ContaminationHttpClient() {
        init();
    }

    public static ContaminationHttpClient getInstance() {
        // The first check skips the lock once an instance exists. The second check, made under the
        // lock, stops two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (ContaminationHttpClient.class) {
                if (instance == null) {
                    instance = new ContaminationHttpClient();
                }
            }
        }
        return instance;
    }

    private void init() {
        service = createService(ContaminationService.class);
    }

    /**
     * Builds a fresh client every time, even when one already exists. Code that still holds the
     * old reference keeps using it; only this return value and later getInstance calls see the new
     * one.
     */
    public static ContaminationHttpClient renewInstance() {
        synchronized (ContaminationHttpClient.class) {
            instance = new ContaminationHttpClient();
        }
        return instance;
    }

    @Override
    public Call<List<DataChangeResponse>> checkUpdates() {
        return service.checkUpdates();
    }

    @Override
    public Call<List<DefaultComment>> fetchDefaultComments() {
        return service.fetchDefaultComments();
    }

    @Override
    public Call<List<ContaminationTargetMulti>> fetchMultiTargets() {
        return service.fetchMultiTargets();
    }

    @Override
    public Call<List<ContaminationTargetSimple>> fetchSimpleTargets() {
        return service.fetchSimpleTargets();
    }

    @Override
    public Call<List<ContaminationTargetType>> fetchTargetTypes() {
        return service.fetchTargetTypes();
    }


    @Override
    public Call<List<User>> fetchUsers() {
        return service.fetchUsers();
    }

    @Override
    public Call<List<User>> getUsers() {
        // Served by the parent's base service rather than ContaminationService, unlike fetchUsers.
        return getBaseService().getUsers();
    }

    @Override
    public Call<String> postDevice(AndroidDevice device) {
        return getBaseService().postDevice(device);
    }

    @Override
    public Call<List<String>> sendMultiMeasurements(List<ContaminationMeasurementMulti> cmList) {
        return service.sendMultiMeasurements(cmList);
    }

    @Override
    public Call<List<String>> sendSimpleMeasurements(List<ContaminationMeasurementSingle> cmList) {
        return service.sendSimpleMeasurements(cmList);
    }
}
