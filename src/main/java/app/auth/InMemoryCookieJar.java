/*
 * Stores cookies in memory keyed only by host name, and returns the unexpired ones for any request
 * to that host.
 */
package app.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class InMemoryCookieJar implements CookieJar {
  public final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

  @Override public List<Cookie> loadForRequest(HttpUrl url) {
    List<Cookie> list = new ArrayList<>();
    if (cookieStore.containsKey(url.host())) {
      List<Cookie> cookies = cookieStore.get(url.host());
      Objects.requireNonNull(cookies);
      for (Cookie cookie : cookies) {
        boolean isExpired = cookie.expiresAt() < System.currentTimeMillis();
        if (!isExpired) list.add(cookie);
      }
    }
    return list;
  }

  @Override public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    // This replaces the host's whole list, so cookies absent from the latest response are
    // forgotten; expired ones stay stored and are only filtered out on load.
    cookieStore.put(url.host(), cookies);
  }
}
