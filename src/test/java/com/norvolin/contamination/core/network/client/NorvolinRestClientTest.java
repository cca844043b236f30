/*
 * Tests NorvolinRestClient against a ContaminationServer, covering the first login, a login after
 * the server loses its sessions, and a rejected password. clientFor writes the username, password
 * and base URL into the shared network settings before it builds the client, because the client
 * reads them there. Each test starts a server, and the @After method stops the one started last.
 */
package com.norvolin.contamination.core.network.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.contamination.core.models.User;
import com.norvolin.standin.ContaminationServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.List;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class NorvolinRestClientTest {
    /**
     * Holds the server started last; in the restart test the first server is stopped by hand, and
     * stopServer stops the second.
     */
    private ContaminationServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstRequestLogsInWithTheCsrfFormAndSucceeds() throws Exception {
        // Port 0 lets the server choose a free port; startServer returns the URL it listens on.
        NorvolinRestClient client = clientFor(startServer(0), "mobile-pass");
        Response<List<User>> users = client.getBaseService().getUsers().execute();
        assertTrue(users.isSuccessful());
        assertFalse(users.body().isEmpty());
    }

    @Test
    public void lostSessionLogsInAgainAndRetries() throws Exception {
        String url = startServer(0);
        NorvolinRestClient client = clientFor(url, "mobile-pass");
        // This first call logs in and leaves the client with a session cookie and token.
        assertTrue(client.getBaseService().getUsers().execute().isSuccessful());

        // a server restart drops every session; the client's cookie and token are stale
        server.stop();
        // Reusing the same port keeps the client's base URL valid for the new server.
        startServer(URI.create(url).getPort());
        Response<List<User>> users = client.getBaseService().getUsers().execute();
        assertTrue(users.isSuccessful());
        assertFalse(users.body().isEmpty());
    }

    @Test
    public void wrongPasswordGivesTheLoginFailure() throws Exception {
        NorvolinRestClient client = clientFor(startServer(0), "wrong");
        Response<List<User>> users = client.getBaseService().getUsers().execute();
        assertFalse(users.isSuccessful());
        // A failed login is returned as a 401 response, not thrown.
        assertEquals(401, users.code());
    }

    private String startServer(int port) throws Exception {
        server = new ContaminationServer();
        return server.start(port);
    }

    /** The client reads the network settings, as the settings screen or the app start leave them. */
    private static NorvolinRestClient clientFor(String url, String password) {
        NetworkSettingsHelper settings = NetworkSettingsHelperFactory.getNetworkSettingsHelper();
        settings.setUsername("mobile");
        settings.setPassword(password);
        settings.setBaseUrl(url);
        // Built only after the settings are written, since it reads them.
        return new NorvolinRestClient();
    }
}
