/*
 * Builds a Retrofit client for the configured server and creates BaseService from it. The
 * constructor first checks the base URL from the network settings and appends a trailing slash. It
 * then builds an OkHttp client from a ClientBuilderFactory given ApiDetails, with 60-second read
 * and write timeouts, and adds Gson conversion. The Retrofit instance is static, so each new
 * NorvolinRestClient replaces the one that createService uses.
 */
package com.norvolin.contamination.core.network.client;

import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.contamination.core.network.services.BaseService;

import logging.Logger;

import api.ApiDetails;
import api.ClientBuilderFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NorvolinRestClient {

    private static final int HTTP_SESSION_READ_TIMEOUT = 1000 * 60; //Millis
    private static final int HTTP_SESSION_WRITE_TIMEOUT = 1000 * 60; //Millis
    private String apiUrl = "";
    /**
     * Field initializers run before the constructor body, so this is set before changeApiUrl reads
     * it.
     */
    private ApiDetails apiDetails = getApiDetails();
    private BaseService baseService;

    protected static Retrofit client;

    public NorvolinRestClient() {
        changeApiUrl();
        OkHttpClient okHttpClient = new ClientBuilderFactory(apiDetails).createBuilder()
                .readTimeout(HTTP_SESSION_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HTTP_SESSION_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        client = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        baseService = createService(BaseService.class);
    }

    private void changeApiUrl() {

        String url = apiDetails.getUrl();

        boolean matches = url.matches("\\b(https?|ftp|file|ldap)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]");
        // On a failed match apiUrl keeps its empty default, which Retrofit's baseUrl rejects with
        // an IllegalArgumentException.
        if (!matches) {
            Logger.log("Invalid url: %s", url);
            return;
        }
        // Retrofit requires a base URL ending in "/", so "B" becomes "B/" while "B/" is kept as it
        // is.
        if (!url.endsWith("/")) {
            url += "/";
        }
        setApiUrl(url);
    }

    protected static <S> S createService(Class<S> service) {
        return client.create(service);
    }

    private ApiDetails getApiDetails() {

        // Each getter queries the settings helper on every call, so the values follow the current
        // settings rather than a snapshot.
        return new ApiDetails() {
            @Override
            public String getUrl() {
                return NetworkSettingsHelperFactory.getNetworkSettingsHelper().getBaseUrl();
            }

            @Override
            public String getUsername() {
                return NetworkSettingsHelperFactory.getNetworkSettingsHelper().getUsername();
            }

            @Override
            public String getPassword() {
                return NetworkSettingsHelperFactory.getNetworkSettingsHelper().getPassword();
            }
        };
    }

    private void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    protected BaseService getBaseService() {
        return baseService;
    }
}
