package api;

/**
 * Where the server is and the credentials the client logs in with.
 */
public interface ApiDetails {
    String getUrl();

    String getUsername();

    String getPassword();
}
