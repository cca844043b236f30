/*
 * Stamps a shared CSRF token on every request. When a response shows the session is lost,
 * intercept fetches a token from the login page and logs in with the stored credentials. It then
 * replays the request once if login succeeded, or returns the first response carrying the status
 * code of the step that failed. The token is mutable state shared by all calls, and the
 * synchronized intercept keeps refreshes from overlapping.
 */
package app.auth;

import api.ApiDetails;

import kotlin.text.StringsKt;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

/** Manages CSRF token for each request, invalidating it if necessary. */
public final class CsrfInterceptor implements Interceptor {

  private static final String LOGIN_ENDPOINT = "login";
  public final AuthService authService;
  public final ApiDetails apiDetails;
  public CsrfToken currentToken;

  public CsrfInterceptor(AuthService authenticationService, ApiDetails apiDetails) {
    this.authService = authenticationService;
    this.apiDetails = apiDetails;
    // Starting with a blank token makes the first request trigger the login sequence, since a
    // blank current token always counts as a reason to reattempt.
    this.currentToken = new CsrfToken("", 200);
  }

  public final CsrfToken parseCsrfToken(Response<ResponseBody> response) {
    String csrfToken = response.headers().get("X-CSRF-TOKEN");
    return csrfToken != null && !StringsKt.isBlank(csrfToken)
        ? new CsrfToken(csrfToken, response.code())
        : new CsrfToken("", response.code());
  }

  public final Request buildRequest(Chain chain) {
    return chain.request()
        .newBuilder()
        .header("X-CSRF-TOKEN", this.currentToken.token)
        .header("Connection", "keep-alive")
        .build();
  }

  @Override
  public synchronized okhttp3.Response intercept(Chain chain) throws IOException {
    Request request = buildRequest(chain);
    okhttp3.Response response;
    try {
      response = chain.proceed(request);
    } catch (IOException exception) {
      // Blanking the token after a network failure forces a fresh login on the next call.
      this.currentToken.token = "";
      throw exception;
    }
    // The last clause catches a call that was redirected onto a path with a "login" segment, where
    // the final URL differs from the URL that was sent.
    boolean shouldReattempt = this.currentToken.isBlank() ||
        response.isRedirect() ||
        response.code() == 403 ||
        (response.request().url().pathSegments().contains(LOGIN_ENDPOINT) &&
            !request.url().equals(response.request().url()));

    if (shouldReattempt) {
      Response<ResponseBody> tokenResponse = this.authService.getCsrfToken().execute();
      CsrfToken tokenPending = tokenResponse.isSuccessful()
          ? this.parseCsrfToken(tokenResponse)
          : new CsrfToken("", tokenResponse.code());
      CsrfToken newToken;
      if (tokenPending.isNotBlank()) {
        Response<ResponseBody> loginResponse = this.authService.submitLogin(tokenPending.getToken(),
            this.apiDetails.getUsername(), this.apiDetails.getPassword()).execute();
        newToken = loginResponse.isSuccessful()
            ? this.parseCsrfToken(loginResponse)
            : new CsrfToken("", loginResponse.code());
      } else {
        newToken = new CsrfToken("", tokenPending.getCode());
      }

      // The new token replaces the old one even when blank, so a failed refresh causes another
      // attempt on the next request.
      this.currentToken = newToken;
      boolean hasNewToken = this.currentToken.isNotBlank();
      int responseCode = this.currentToken.code;
      boolean shouldAttempt = hasNewToken && responseCode >= 200 && responseCode <= 299;

      if (shouldAttempt) {
        // The first response must be closed before the chain proceeds again, or its connection and
        // body are leaked.
        response.close();
        response = chain.proceed(this.buildRequest(chain));
      } else {
        // The caller sees the failing step's status: if the token GET returned 500, tokenPending
        // is blank with code 500, and the original response is rewritten to 500.
        response = response.newBuilder().code(this.currentToken.getCode()).build();
      }
    }

    return response;
  }

  public static final class CsrfToken {
    public String token;
    public int code;

    public CsrfToken(String csrfToken, int code) {
      this.token = csrfToken;
      this.code = code;
    }

    public final String getToken() {
      return this.token;
    }

    public final int getCode() {
      return this.code;
    }

    public final boolean isBlank() {
      return StringsKt.isBlank(this.token);
    }

    public final boolean isNotBlank() {
      return !StringsKt.isBlank(this.token);
    }
  }
}
