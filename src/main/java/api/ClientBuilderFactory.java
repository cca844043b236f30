package api;

import app.auth.AuthService;
import app.auth.CsrfInterceptor;
import app.auth.InMemoryCookieJar;
import app.auth.LoginRedirectInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds OkHttp clients that log in to the server (CSRF token + form login, session cookie) on
 * their own before the requests that need it.
 */
public class ClientBuilderFactory {
    private final ApiDetails apiDetails;

    public ClientBuilderFactory(ApiDetails apiDetails) {
        this.apiDetails = apiDetails;
    }

    public OkHttpClient.Builder createBuilder() {
        InMemoryCookieJar cookieJar = new InMemoryCookieJar();
        // The login calls share the cookie jar but not the CSRF interceptor, which would recurse.
        OkHttpClient authClient = new OkHttpClient.Builder().cookieJar(cookieJar).build();
        String url = apiDetails.getUrl();
        if (!url.endsWith("/")) {
            url += "/";
        }
        AuthService authService = new Retrofit.Builder()
                .baseUrl(url)
                .client(authClient)
                .build()
                .create(AuthService.class);
        return new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .addInterceptor(new CsrfInterceptor(authService, apiDetails))
                .addInterceptor(new LoginRedirectInterceptor());
    }
}
