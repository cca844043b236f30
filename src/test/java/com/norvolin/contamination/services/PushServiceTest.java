package com.norvolin.contamination.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.norvolin.contamination.activities.MeasurementTestSupport;
import com.norvolin.contamination.application.ContaminationRequestBuilder;
import com.norvolin.contamination.application.handlers.ContaminationApplicationHandler;
import com.norvolin.contamination.core.helpers.response.ResponseHelperFactory;
import com.norvolin.contamination.core.models.AndroidDevice;
import com.norvolin.contamination.core.models.User;
import com.norvolin.contamination.core.utils.database.RequestQueueDAO;
import com.norvolin.contamination.models.ContaminationMeasurementMulti;
import com.norvolin.contamination.models.ContaminationMeasurementSingle;
import com.norvolin.contamination.models.ContaminationTargetMulti;
import com.norvolin.contamination.models.ContaminationTargetSimple;
import com.norvolin.contamination.services.CallResultData.Companion.Result;
import com.norvolin.contamination.services.receivers.QueueReceiver;
import com.norvolin.standin.ContaminationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The queue pushed to the server stand-in, and how call results are classified. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> results = new ArrayList<>();
    private ContaminationServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = MeasurementTestSupport.startLoggedIn(app, "5678");
        user = ContaminationApplicationHandler.getInstance().getCurrentUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Accepted rows leave the queue; in a rejected batch the good one is resent alone, the bad one dropped. */
    @Test
    public void acceptedRowsLeaveTheQueueAndARejectedOneIsDropped() {
        ContaminationRequestBuilder queue = ContaminationRequestBuilder.getInstance(app);
        queue.saveMeasurement(simple("S-001", 0.25f));
        ContaminationTargetSimple unknown = new Gson().fromJson("{\"code\":\"X-999\",\"targetTypeId\":1}", ContaminationTargetSimple.class);
        queue.saveMeasurement(new ContaminationMeasurementSingle(user, unknown));
        ContaminationMeasurementMulti multi = new ContaminationMeasurementMulti(user, multiTarget("M-001"));
        multi.setBetaValue(2, 0.3f);
        queue.saveMeasurement(multi);
        AndroidDevice device = new AndroidDevice();
        device.gatherData(app);
        queue.saveDeviceInfo(device);

        push();

        assertEquals(List.of(ContaminationPushService.RESULT_SENDING, ContaminationPushService.RESULT_ERROR), results);
        assertEquals(0, new RequestQueueDAO(app).findAll().size());
        assertEquals(1, server.posted("simple").size());
        assertTrue(server.posted("simple").get(0).contains("\"alphaValue\":0.25"));
        assertEquals(1, server.posted("multi").size());
        assertTrue(server.posted("multi").get(0).contains("\"betaValue2\":0.3"));
        assertEquals(1, server.posted("devices").size());
    }

    /** An unreachable server keeps every row; the next push sends them and reports OK. */
    @Test
    public void unreachableServerKeepsTheQueueUntilTheNextPush() throws Exception {
        ContaminationRequestBuilder.getInstance(app).saveMeasurement(simple("S-002", 0.03f));
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();

        push();
        assertEquals(List.of(ContaminationPushService.RESULT_SENDING, ContaminationPushService.RESULT_ERROR), results);
        assertEquals(1, new RequestQueueDAO(app).findAll().size());

        server.start(port);
        results.clear();
        push();
        assertEquals(List.of(ContaminationPushService.RESULT_SENDING, ContaminationPushService.RESULT_OK), results);
        assertEquals(0, new RequestQueueDAO(app).findAll().size());
        assertEquals(1, server.posted("simple").size());
    }

    /** 2xx success (ids, or none), 4xx permanent, other codes and IO errors temporary, other errors permanent. */
    @Test
    public void callResultsAreClassified() {
        HttpCallRunner runner = new HttpCallRunner();
        CallResultData ok = runner.executeListCall(new FakeCall<>(Response.success(List.of("a", "b")), null));
        assertEquals(Result.SUCCESS, ok.getResult());
        assertEquals(List.of("a", "b"), ok.getData());
        CallResultData empty = runner.executeListCall(new FakeCall<>(Response.success((List<String>) null), null));
        assertEquals(Result.SUCCESS, empty.getResult());
        assertEquals(List.of(), empty.getData());
        assertEquals(Result.PERMANENT_FAILURE, runner.executeListCall(new FakeCall<>(error(400), null)).getResult());
        assertEquals(Result.PERMANENT_FAILURE, runner.executeListCall(new FakeCall<>(error(499), null)).getResult());
        assertEquals(Result.TEMPORARY_FAILURE, runner.executeListCall(new FakeCall<>(error(500), null)).getResult());
        assertEquals(Result.TEMPORARY_FAILURE, runner.executeListCall(new FakeCall<>(null, new IOException("reset"))).getResult());
        assertEquals(Result.PERMANENT_FAILURE, runner.executeListCall(new FakeCall<>(null, new IllegalStateException("not a list"))).getResult());

        assertEquals(Result.SUCCESS, runner.executeItemCall(new FakeCall<>(Response.success("OK"), null)).getResult());
        assertEquals(Result.PERMANENT_FAILURE, runner.executeItemCall(new FakeCall<>(error(403), null)).getResult());
        assertEquals(Result.TEMPORARY_FAILURE, runner.executeItemCall(new FakeCall<>(error(503), null)).getResult());
        assertEquals(Result.TEMPORARY_FAILURE, runner.executeItemCall(new FakeCall<>(null, new IOException("timeout"))).getResult());
    }

    private void push() {
        QueueReceiver receiver = new QueueReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver((code, data) -> results.add(code));
        Intent intent = new Intent(app, ContaminationPushService.class).putExtra("receiver", receiver);
        Robolectric.buildIntentService(ContaminationPushService.class, intent).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    private ContaminationMeasurementSingle simple(String code, float alpha) {
        ContaminationTargetSimple target = ResponseHelperFactory.getResponseHelper(app)
                .getMap("targetSimple", ContaminationTargetSimple.class).get(code);
        ContaminationMeasurementSingle m = new ContaminationMeasurementSingle(user, target);
        m.setAlphaValue(alpha);
        return m;
    }

    private ContaminationTargetMulti multiTarget(String code) {
        return ResponseHelperFactory.getResponseHelper(app).getMap("targetMulti", ContaminationTargetMulti.class).get(code);
    }

    private static <T> Response<T> error(int code) {
        return Response.error(code, ResponseBody.create("{}", MediaType.get("application/json")));
    }

    /** A call that answers with the given response or throws the given error. */
    private static final class FakeCall<T> implements Call<T> {
        private final Response<T> response;
        private final Exception error;

        FakeCall(Response<T> response, Exception error) {
            this.response = response;
            this.error = error;
        }

        @Override
        public Response<T> execute() throws IOException {
            if (error instanceof IOException) {
                throw (IOException) error;
            }
            if (error != null) {
                throw (RuntimeException) error;
            }
            return response;
        }

        @Override public void enqueue(Callback<T> callback) { throw new UnsupportedOperationException(); }
        @Override public boolean isExecuted() { return false; }
        @Override public void cancel() { }
        @Override public boolean isCanceled() { return false; }
        @Override public Call<T> clone() { return this; }
        @Override public Request request() { return new Request.Builder().url("http://127.0.0.1/").build(); }
        @Override public Timeout timeout() { return Timeout.NONE; }
    }
}
