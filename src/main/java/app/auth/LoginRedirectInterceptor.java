/*
 * Turns any response whose final request URL contains "login?auth=", meaning the call ended on the
 * login page, into a 403 so that callers treat it as forbidden.
 */
package app.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class LoginRedirectInterceptor implements Interceptor {
  public final boolean isLoginRedirect(Response response) {
    String url = response.request().url().toString();
    return url.contains("login?auth=");
  }

  @Override public Response intercept(Chain chain) throws IOException {
    Response response = chain.proceed(chain.request());
    return isLoginRedirect(response) ? response.newBuilder().code(403).build() : response;
  }
}
