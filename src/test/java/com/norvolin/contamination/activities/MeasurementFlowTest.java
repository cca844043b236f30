package com.norvolin.contamination.activities;

import static com.norvolin.contamination.activities.MeasurementTestSupport.click;
import static com.norvolin.contamination.activities.MeasurementTestSupport.idle;
import static com.norvolin.contamination.activities.MeasurementTestSupport.text;
import static com.norvolin.contamination.activities.MeasurementTestSupport.view;
import static com.norvolin.contamination.activities.MeasurementTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvolin.contamination.R;
import com.norvolin.contamination.core.devices.ProbeManagerFactory;
import com.norvolin.contamination.core.utils.database.RequestQueueDAO;
import com.norvolin.contamination.services.ContaminationPushService;
import com.norvolin.standin.ContaminationServer;
import com.norvolin.standin.probe.CspProbeStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * A target tapped in the list is measured with the probe stand-in through every page, saved to
 * the queue, pushed when the list gets the result, and found on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementFlowTest {
    /**
     * The Robolectric application, shared with the support helpers, the queue DAO and the probe
     * manager factory.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ContaminationServer server;
    private CspProbeStandIn probe;

    @Before
    public void setUp() throws Exception {
        server = MeasurementTestSupport.startLoggedIn(app, "1234");
        probe = MeasurementTestSupport.connectProbe(app);
    }

    @After
    public void tearDown() {
        // Unbinds the probe service, so its worker thread ends with the test.
        ProbeManagerFactory.getManager(app).stopProvider();
        idle();
        probe.stop();
        server.stop();
    }

    @Test
    public void simpleTargetIsMeasuredCommentedSavedAndPushed() {
        TargetListActivity list = Robolectric.buildActivity(TargetListActivity.class).setup().get();
        // tapTarget returns the intent the list started for a result. The activity is built from
        // that same intent so push can later return its result to the list under it.
        Intent intent = tapTarget(list, "Lab floor");
        MeasurementActivity a = Robolectric.buildActivity(MeasurementActivity.class, intent).setup().get();
        idle();
        assertEquals("Lab floor", text(a, 0, R.id.contStartTargetId));

        click(a, 0, R.id.StartMeasureButton);
        assertEquals("Lab floor", text(a, 1, R.id.contMeasuringTarget));
        // Page 1 shows this target's limits with two decimals, here 0.40 for alpha and 4.00 for
        // beta.
        assertEquals("Limit 0.40", text(a, 1, R.id.alpha_limit));
        assertEquals("Limit 4.00", text(a, 1, R.id.beta_limit));
        // The rates passed as alphaCps and betaCps (3.25 and 41) come back unchanged as alphaCPM
        // and betaCPM in the posted JSON.
        measure(a, 0.12, 1.5, 3.25, 41.0, 5000);

        // Both values are under their limits, so neither gets the " !" marker. beta_cps shows 41.0
        // with no decimals.
        assertEquals("0.12", text(a, 2, R.id.alpha_value));
        assertEquals("1.50", text(a, 2, R.id.beta_value));
        assertEquals("41", text(a, 2, R.id.beta_cps));
        click(a, 2, R.id.ContinueMeasureResultButton);

        assertEquals(a.getString(R.string.fragment_contamination_complete_result_ok), text(a, 3, R.id.contCompleteResultSummaryStatus));
        // A simple target gives one summary row.
        assertEquals(1, rows(a).getAdapter().getItemCount());
        click(a, 3, R.id.CommentMeasurement);

        // The default comments from the server are offered; the chosen one is added to.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Choosing the first default comment opens page 4 with its text already in the box. The
        // posted comment below shows that text followed by the appended ", dried".
        shadowOf(dialog.getListView()).performItemClick(0);
        idle();
        EditText box = (EditText) view(a, 4, R.id.comment_edit_box);
        box.append(", dried");
        click(a, 4, R.id.send_comment_button);

        // Sending the comment finishes the activity with RESULT_OK and leaves one request in the
        // queue. Nothing is posted until push runs.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, new RequestQueueDAO(app).findAll().size());
        push(list, a, intent);

        assertEquals(0, new RequestQueueDAO(app).findAll().size());
        List<String> posted = server.posted("simple");
        assertEquals(1, posted.size());
        JsonObject m = new Gson().fromJson(posted.get(0), JsonObject.class);
        assertEquals("S-001", m.getAsJsonObject("target").get("code").getAsString());
        assertEquals(0.12f, m.get("alphaValue").getAsFloat(), 1e-6);
        assertEquals(1.5f, m.get("betaValue").getAsFloat(), 1e-6);
        assertEquals(3.25f, m.get("alphaCPM").getAsFloat(), 1e-6);
        assertEquals(41f, m.get("betaCPM").getAsFloat(), 1e-6);
        assertEquals("Surface cleaned before measuring, dried", m.get("comment").getAsString());
        assertEquals("1234", m.getAsJsonObject("mobileUser").get("pin").getAsString());
        // The timestamp is posted in UTC to whole seconds, ending in Z.
        assertTrue(m.get("timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
    }

    /** Slots 0, 2 and 5: next names by list position, summary values by slot. */
    @Test
    public void gappedMultiTargetIsMeasuredSavedAndPushed() {
        TargetListActivity list = Robolectric.buildActivity(TargetListActivity.class).setup().get();
        Intent intent = tapTarget(list, "Fume hood");
        MeasurementActivity a = Robolectric.buildActivity(MeasurementActivity.class, intent).setup().get();
        idle();
        // Each sub-target name is followed by a newline, the last one included.
        assertEquals("Work surface\nFloor below\nSash handle\n", text(a, 0, R.id.contStartSubTargetNames));

        click(a, 0, R.id.StartMeasureButton);
        // The page 1 heading is the position among the three sub-targets, then the sub-target's
        // name.
        assertEquals("1 / 3 - Work surface", text(a, 1, R.id.contMeasuringTarget));
        assertEquals("Limit 0.04", text(a, 1, R.id.alpha_limit));
        measure(a, 0.01, 0.1, 1.5, 12, 3000);
        assertEquals("Floor below", text(a, 2, R.id.contResultNextTargetName));
        // While sub-targets remain, Continue is hidden and Retry on the result page moves on to
        // the next one.
        assertEquals(View.GONE, view(a, 2, R.id.ContinueMeasureResultButton).getVisibility());

        click(a, 2, R.id.RetryMeasureResultButton);
        assertEquals("2 / 3 - Floor below", text(a, 1, R.id.contMeasuringTarget));
        assertEquals("Limit 0.40", text(a, 1, R.id.alpha_limit));
        // This sub-target's alpha limit is 0.40, so 0.5 is flagged on the result page.
        measure(a, 0.5, 1.0, 20, 30, 5000);
        // 0.5 exceeds the 0.40 limit, so it is shown as "0.50 !".
        assertEquals("0.50 !", text(a, 2, R.id.alpha_value));
        assertEquals("Sash handle", text(a, 2, R.id.contResultNextTargetName));

        click(a, 2, R.id.RetryMeasureResultButton);
        assertEquals("3 / 3 - Sash handle", text(a, 1, R.id.contMeasuringTarget));
        measure(a, 0.02, 0.2, 2.5, 25, 3000);
        // On the last sub-target Retry is hidden and only Continue leads on.
        assertEquals(View.GONE, view(a, 2, R.id.RetryMeasureResultButton).getVisibility());
        click(a, 2, R.id.ContinueMeasureResultButton);

        // One flagged sub-target makes the whole run bad.
        assertEquals(a.getString(R.string.fragment_contamination_complete_result_bad), text(a, 3, R.id.contCompleteResultSummaryStatus));
        RecyclerView rows = rows(a);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Rows are indexed by list position 0, 1 and 2, while the posted keys below use the slot
        // numbers 0, 2 and 5.
        assertEquals("0.01", rowText(rows, 0, R.id.alpha_value));
        assertEquals("0.50", rowText(rows, 1, R.id.alpha_value));
        assertEquals("0.20", rowText(rows, 2, R.id.beta_value));
        // The multi summary is left with Continue, with no comment step before the result.
        click(a, 3, R.id.ContinueMeasureCompleteButton);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        push(list, a, intent);

        assertEquals(0, new RequestQueueDAO(app).findAll().size());
        List<String> posted = server.posted("multi");
        assertEquals(1, posted.size());
        JsonObject m = new Gson().fromJson(posted.get(0), JsonObject.class);
        assertEquals("M-002", m.getAsJsonObject("target").get("code").getAsString());
        assertEquals(0.01f, m.get("alphaValue0").getAsFloat(), 1e-6);
        // Slot 1 was never measured, so its value is posted as exactly zero.
        assertEquals(0f, m.get("alphaValue1").getAsFloat(), 0);
        assertEquals(0.5f, m.get("alphaValue2").getAsFloat(), 1e-6);
        // The second measured sub-target, with betaCps 30, lands in slot 2.
        assertEquals(30f, m.get("betaCPM2").getAsFloat(), 1e-6);
        assertEquals(0.02f, m.get("alphaValue5").getAsFloat(), 1e-6);
        assertEquals(2.5f, m.get("alphaCPM5").getAsFloat(), 1e-6);
    }

    private static Intent tapTarget(TargetListActivity list, String name) {
        ShadowActivity.IntentForResult started = MeasurementTestSupport.tapTarget(list, name);
        // The list must have started the measurement activity for a result under
        // REQUEST_MEASUREMENT.
        assertEquals(TargetListActivity.REQUEST_MEASUREMENT, started.requestCode);
        assertEquals(MeasurementActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Live values with the new reading shown, Measure, then one cycle of the timer. */
    private void measure(MeasurementActivity a, double alpha, double beta, double alphaCps, double betaCps, long cycleMs) {
        ViewPager pager = a.findViewById(R.id.pager);
        // Each measurement must begin on the live page.
        assertEquals(1, pager.getCurrentItem());
        probe.setValues(alpha, beta, alphaCps, betaCps, 0);
        // Formatted like the live display, for example 0.12 gives "0.12". startsWith still matches
        // when a " !" marker follows.
        String shown = String.format("%.2f", alpha);
        waitFor(() -> text(a, 1, R.id.alpha_value).startsWith(shown));
        click(a, 1, R.id.MeasureButton);
        // The progress container turning visible shows the cycle timer is running before the clock
        // is moved on.
        waitFor(() -> view(a, 1, R.id.measurement_progress_container).getVisibility() == View.VISIBLE);
        // Advancing the main looper clock by one full cycle lets the timer end the measurement,
        // which must move the pager to page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(cycleMs));
        assertEquals(2, pager.getCurrentItem());
    }

    private static RecyclerView rows(MeasurementActivity a) {
        RecyclerView rows = (RecyclerView) view(a, 3, R.id.multiTargetStatus);
        // A RecyclerView binds its rows only after measure and layout. Without this,
        // findViewHolderForAdapterPosition returns null. The 480 by 2000 box is large enough for
        // three rows to be bound.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        return rows;
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        // Throws if the row at that position was not bound by the layout in rows.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The list gets the result and starts the push service, which is run here. */
    private static void push(TargetListActivity list, MeasurementActivity a, Intent intent) {
        // Delivers the activity's result code and data to the list, as the framework would when
        // the activity finishes.
        shadowOf(list).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        Intent push;
        // Earlier started services are skipped until the push service is found. The assertion
        // fails the test if the recorded starts run out first.
        do {
            push = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("push service not started", push);
        } while (!ContaminationPushService.class.getName().equals(push.getComponent().getClassName()));
        // handleIntent runs the IntentService's work in the test thread, so the post is done
        // before the checks that follow.
        Robolectric.buildIntentService(ContaminationPushService.class, push).create().handleIntent();
        idle();
    }
}
