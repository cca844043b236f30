/*
 * Declares the two Retrofit calls used to log in: a GET of the login page, whose X-CSRF-TOKEN
 * response header yields a token, and a form-encoded POST that sends that token with the
 * credentials.
 */
package app.auth;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AuthService {
  @Headers({"Content-Type:application/x-www-form-urlencoded", "Connection: keep-alive"})
  @POST("/loginprocess")
  @FormUrlEncoded
  Call<ResponseBody> submitLogin(@Header("X-CSRF-TOKEN") String csrfToken,
      @Field("username") String username, @Field("password") String password);

  @GET("/login") Call<ResponseBody> getCsrfToken();
}
