/*
 * Passes each request down the chain unchanged and returns its response as is.
 */
package app.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimingInterceptor implements Interceptor {

  @Override public Response intercept(Chain chain) throws IOException {
    final Request request = chain.request();
    System.nanoTime();
    return chain.proceed(request);
  }
}
