/*
 * Declares the Retrofit endpoints, resolved against the client's base URL; POST_DEVICE is also the
 * endpoint string stored in queued device requests.
 */
package com.norvolin.contamination.core.network.services;

import com.norvolin.contamination.core.models.AndroidDevice;
import com.norvolin.contamination.core.models.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface BaseService {

    String POST_DEVICE = "rest/v2/mobile/devices";
    String GET_USERS = "rest/v1/mobile/users";

    @GET(GET_USERS)
    Call<List<User>> getUsers();

    @POST(POST_DEVICE)
    Call<String> postDevice(@Body AndroidDevice device);

}
