/*
 * Builds a Retrofit client for a REST API whose base URL, username and password are read from the
 * network settings helper. The constructor first normalizes the stored URL, then builds an OkHttp
 * client from the API details with 60-second read and write timeouts, then a Gson-converting
 * Retrofit instance, and finally a BaseService proxy. The Retrofit instance is static, so
 * constructing a new NorvolinRestClient replaces the one that createService hands to every caller.
 */
package com.norvolin.android.core.network.client;

import common.logging.core.Logger;
import common.network.auth.api.ApiClientBuilder;
import common.network.auth.api.ApiDetails;

import com.norvolin.android.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.android.core.network.services.BaseService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NorvolinRestClient {
    private static final int HTTP_SESSION_READ_TIMEOUT = 60000;
    private static final int HTTP_SESSION_WRITE_TIMEOUT = 60000;
    protected static Retrofit client;
    private String apiUrl = "";
    private BaseService baseService;
    /**
     * Field initializers run before the constructor body, so apiDetails is ready when changeApiUrl
     * reads it. Its getters ask the settings helper on every call, so each call returns the
     * current stored value.
     */
    private ApiDetails apiDetails = getApiDetails();


    public NorvolinRestClient() {
        // Must run before the Retrofit builder reads apiUrl. If validation fails, apiUrl keeps its
        // empty default and that value is passed to baseUrl.
        changeApiUrl();

        OkHttpClient httpClient = new ApiClientBuilder(apiDetails)
                .createBuilder()
                .readTimeout(HTTP_SESSION_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HTTP_SESSION_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();

        client = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        baseService = createService(BaseService.class);
    }

    private void changeApiUrl() {
        String currentURL = apiDetails.getUrl();

        // Regex for a valid URL with protocol (http, https, ftp, file, ldap)
        String validateURLRegex = "\\b(https?|ftp|file|ldap)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]";

        if (currentURL.matches(validateURLRegex)) { // URL pattern is valid

            if (currentURL.endsWith("/")) {
                setApiUrl(currentURL);
            }
            else {
                setApiUrl(currentURL + "/");
            }
        } else {
            Logger.error("Invalid url: %s", currentURL);
        }
    }

    /**
     * Requires a NorvolinRestClient to have been constructed first, since the static client is
     * null until then.
     */
    protected static <S> S createService(Class<S> serviceClass) {
        return client.create(serviceClass);
    }

    private ApiDetails getApiDetails() {
        return new ApiDetails() {
            @Override
            public String getPassword() {
                return NetworkSettingsHelperFactory.getNetworkSettingsHelper().getPassword();
            }

            @Override
            public String getUrl() {
                return NetworkSettingsHelperFactory.getNetworkSettingsHelper().getBaseUrl();
            }

            @Override
            public String getUsername() {
                return NetworkSettingsHelperFactory.getNetworkSettingsHelper().getUsername();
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
