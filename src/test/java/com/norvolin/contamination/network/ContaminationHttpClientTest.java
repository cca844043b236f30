package com.norvolin.contamination.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.norvolin.contamination.activities.MeasurementTestSupport;
import com.norvolin.contamination.core.models.User;
import com.norvolin.contamination.models.DataChangeResponse;
import com.norvolin.standin.ContaminationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import retrofit2.Response;

/** The client's public calls that nothing in the app calls, answered by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContaminationHttpClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContaminationServer server;

    @Before
    public void setUp() throws Exception {
        // Reset first, so no client from an earlier test, still pointing at an older server, is
        // reused.
        MeasurementTestSupport.resetSingletons();
        server = new ContaminationServer();
        MeasurementTestSupport.pointAppAt(app, server, server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void checkUpdatesAndGetUsersAnswerFromTheServer() throws Exception {
        Response<List<DataChangeResponse>> changes = ContaminationHttpClient.getInstance().checkUpdates().execute();
        assertEquals(200, changes.code());
        assertEquals(5, changes.body().size());
        String json = new Gson().toJson(changes.body());
        // The JSON is the failure message, so a miss shows the whole body.
        assertTrue(json, json.contains("\"name\":\"targetType\""));
        // "changed" must come back as a string value.
        assertTrue(json, json.contains("\"changed\":\""));

        Response<List<User>> users = ContaminationHttpClient.getInstance().getUsers().execute();
        assertEquals(200, users.code());
        assertEquals(2, users.body().size());
        assertEquals("1234", users.body().get(0).getPin());
        assertEquals("Ben Berg", users.body().get(1).getName());
    }
}
