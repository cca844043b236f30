/*
 * Declares the contamination REST endpoints as a Retrofit interface. Each method maps to one GET
 * or POST path built from the shared version prefix and returns a Call that does nothing until it
 * is executed.
 */
package com.norvolin.contamination.network.services;

import com.norvolin.contamination.core.models.DefaultComment;
import com.norvolin.contamination.core.models.User;
import com.norvolin.contamination.models.ContaminationMeasurementMulti;
import com.norvolin.contamination.models.ContaminationMeasurementSingle;
import com.norvolin.contamination.models.ContaminationTargetMulti;
import com.norvolin.contamination.models.ContaminationTargetSimple;
import com.norvolin.contamination.models.ContaminationTargetType;
import com.norvolin.contamination.models.DataChangeResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ContaminationService {
    /**
     * Changing this one value moves every path built from it to another API version, for example
     * from rest/v2/... to rest/v3/....
     */
    String API_VERSION = "v2";
    String BASE_URL = "rest/" + API_VERSION + "/mobile/contamination/";
    String GET_DEFAULT_COMMENTS = "rest/" + API_VERSION + "/mobile/contamination/default-comments";
    String GET_MULTI_TARGETS = "rest/" + API_VERSION + "/mobile/contamination/targets/multi";
    String GET_SIMPLE_TARGETS = "rest/" + API_VERSION + "/mobile/contamination/targets/simple";
    String GET_TARGET_TYPES = "rest/" + API_VERSION + "/mobile/contamination/targets/types";
    String GET_USERS = "rest/" + API_VERSION + "/mobile/contamination/users";
    String GET_UPDATES = "rest/" + API_VERSION + "/mobile/contamination/data-changes";

    /**
     * The paths have no leading slash, so Retrofit resolves them relative to the Retrofit
     * instance's base URL and keeps any path that base URL already carries.
     */
    String POST_MEASUREMENTS_MULTI = "rest/" + API_VERSION + "/mobile/contamination/measurements/multi";
    String POST_MEASUREMENTS_SIMPLE = "rest/" + API_VERSION + "/mobile/contamination/measurements/simple";

    /**
     * The Retrofit converter serializes the whole list as the request body, and the response is
     * read back as a list of strings.
     */
    @POST(POST_MEASUREMENTS_MULTI)
    Call<List<String>> sendMultiMeasurements(@Body List<ContaminationMeasurementMulti> cmList);

    @POST(POST_MEASUREMENTS_SIMPLE)
    Call<List<String>> sendSimpleMeasurements(@Body List<ContaminationMeasurementSingle> cmList);

    @GET(GET_DEFAULT_COMMENTS)
    Call<List<DefaultComment>> fetchDefaultComments();

    @GET(GET_MULTI_TARGETS)
    Call<List<ContaminationTargetMulti>> fetchMultiTargets();

    @GET(GET_SIMPLE_TARGETS)
    Call<List<ContaminationTargetSimple>> fetchSimpleTargets();

    @GET(GET_TARGET_TYPES)
    Call<List<ContaminationTargetType>> fetchTargetTypes();

    @GET(GET_USERS)
    Call<List<User>> fetchUsers();

    @GET(GET_UPDATES)
    Call<List<DataChangeResponse>> checkUpdates();

}
