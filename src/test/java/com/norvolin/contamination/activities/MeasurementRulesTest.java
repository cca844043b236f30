package com.norvolin.contamination.activities;

import static com.norvolin.contamination.activities.MeasurementTestSupport.click;
import static com.norvolin.contamination.activities.MeasurementTestSupport.idle;
import static com.norvolin.contamination.activities.MeasurementTestSupport.text;
import static com.norvolin.contamination.activities.MeasurementTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvolin.contamination.R;
import com.norvolin.contamination.application.handlers.ContaminationApplicationHandler;
import com.norvolin.contamination.application.handlers.ContaminationMeasurementHandler;
import com.norvolin.contamination.core.devices.ProbeManager;
import com.norvolin.contamination.core.devices.ProbeManagerFactory;
import com.norvolin.contamination.core.helpers.response.ResponseHelperFactory;
import com.norvolin.contamination.core.utils.database.RequestQueueDAO;
import com.norvolin.contamination.models.ContaminationMeasurementMulti;
import com.norvolin.contamination.models.ContaminationMeasurementSingle;
import com.norvolin.contamination.models.ContaminationTarget;
import com.norvolin.contamination.models.ContaminationTargetMulti;
import com.norvolin.contamination.models.ContaminationTargetSimple;
import com.norvolin.standin.ContaminationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The wizard's rules, with readings handed to the probe manager as the probe provider hands them:
 * limits and verdict, the average over the cycle, retry and abort.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContaminationServer server;
    /**
     * The manager from the factory for this application. No probe is connected in setUp, so every
     * reading comes from the reading helper.
     */
    private ProbeManager probe;

    @Before
    public void setUp() throws Exception {
        server = MeasurementTestSupport.startLoggedIn(app, "1234");
        probe = ProbeManagerFactory.getManager(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A value at its limit counts as exceeded; a later run starts with a clean verdict. */
    @Test
    public void limitsMarkValuesAndDecideTheVerdict() {
        // S-002: alpha limit 0.04, beta limit 0.4, 3 s cycle.
        MeasurementActivity a = start(simple("S-002"));
        click(a, 0, R.id.StartMeasureButton);
        // Alpha 0.04 equals its limit, so it is flagged and drawn in red. Beta 0.39 is under its
        // 0.4 limit, so it is shown plainly.
        reading(0.04, 0.39, 1, 10);
        assertEquals("0.04 !", text(a, 1, R.id.alpha_value));
        assertEquals(Color.RED, ((TextView) view(a, 1, R.id.alpha_value)).getCurrentTextColor());
        assertEquals("0.39", text(a, 1, R.id.beta_value));

        click(a, 1, R.id.MeasureButton);
        // This reading arrives after Measure, so it is the one averaged. Beta 0.4 equals its
        // limit.
        reading(0.01, 0.4, 1, 10);
        finishCycle(a, 3000);
        assertEquals("0.01", text(a, 2, R.id.alpha_value));
        assertEquals("0.40 !", text(a, 2, R.id.beta_value));
        click(a, 2, R.id.ContinueMeasureResultButton);
        // The beta value at its limit makes the run bad.
        assertVerdict(a, false);
        click(a, 3, R.id.ContinueMeasureCompleteButton);

        MeasurementActivity b = start(simple("S-002"));
        click(b, 0, R.id.StartMeasureButton);
        click(b, 1, R.id.MeasureButton);
        // 0.039 is under the 0.04 limit, so it has no marker even though it is shown rounded as
        // "0.04". The comparison uses the raw value, not the shown one.
        reading(0.039, 0.39, 1, 10);
        finishCycle(b, 3000);
        assertEquals("0.04", text(b, 2, R.id.alpha_value));
        click(b, 2, R.id.ContinueMeasureResultButton);
        // The second run on the same target is judged only on its own reading.
        assertVerdict(b, true);
    }

    /** Readings before Measure are left out; the average takes the last cycle/250 readings. */
    @Test
    public void averageIsTakenOverTheCycleAfterMeasure() {
        MeasurementActivity a = start(simple("S-002"));
        click(a, 0, R.id.StartMeasureButton);
        // This reading arrives before Measure and does not enter the average.
        reading(9, 9, 900, 900);
        click(a, 1, R.id.MeasureButton);
        // 3000 ms / 250 = 12 readings count: the first two of these fourteen fall out.
        reading(5, 5, 500, 500);
        reading(5, 5, 500, 500);
        // The twelve readings that count alternate 0.01 and 0.03 for alpha, averaging 0.02. Beta
        // 0.1 and 0.3 average 0.2, and the rates 1 and 3, and 10 and 30, average 2 and 20.
        for (int i = 0; i < 6; i++) {
            reading(0.01, 0.1, 1, 10);
            reading(0.03, 0.3, 3, 30);
        }
        // The number of readings does not end the cycle; only the clock does, so the page is still
        // the live one.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        finishCycle(a, 3000);

        ContaminationMeasurementSingle m = (ContaminationMeasurementSingle) ContaminationMeasurementHandler.getInstance().getMeasurement();
        assertEquals(0.02f, m.getAlphaValue(), 1e-6);
        assertEquals(0.2f, m.getBetaValue(), 1e-6);
        // The averaged rates are stored as the measurement's CPM values.
        assertEquals(2f, m.getAlphaCPM(), 1e-6);
        assertEquals(20f, m.getBetaCPM(), 1e-6);
        assertEquals("0.02", text(a, 2, R.id.alpha_value));
    }

    /** Retry from the summary measures every sub-target again and shows only the new results. */
    @Test
    public void retryRepeatsTheRunWithFreshResults() {
        // M-001: slots 0 and 1 glove (0.04 / 0.4, 2 s), slot 2 bench (0.04 / 0.4, 3 s).
        MeasurementActivity a = start(multi("M-001"));
        // Slot 1 reads 0.05, over its 0.04 limit, so the first run is bad.
        measureAll(a, new double[]{0.01, 0.05, 0.02}, new long[]{2000, 2000, 3000});
        assertVerdict(a, false);

        click(a, 3, R.id.RetryMeasureCompleteButton);
        // Retry from the summary asks first. Confirming goes back to the start page.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        idle();
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());

        // Every value in the second run is under 0.04, so it passes.
        measureAll(a, new double[]{0.011, 0.012, 0.013}, new long[]{2000, 2000, 3000});
        assertVerdict(a, true);
        RecyclerView rows = (RecyclerView) view(a, 3, R.id.multiTargetStatus);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals(3, rows.getAdapter().getItemCount());
        // The row for slot 1 shows the new 0.012 as "0.01". The stored value below is 0.012, not
        // the 0.05 from the first run.
        assertEquals("0.01", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.alpha_value)).getText().toString());
        ContaminationMeasurementMulti m = (ContaminationMeasurementMulti) ContaminationMeasurementHandler.getInstance().getMeasurement();
        assertEquals(0.012f, m.getAlphaValue(1), 1e-6);
    }

    /** Quit, Abort and back ask first; cancel stays; OK ends unsaved and frees the probe. */
    @Test
    public void abortAsksThenEndsWithoutSaving() {
        ActivityController<MeasurementActivity> c = controller(simple("S-001"));
        MeasurementActivity a = c.get();
        // Quit on the start page opens a dialog. Cancelling it leaves the activity running.
        click(a, 0, R.id.QuitMeasureButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());

        click(a, 0, R.id.StartMeasureButton);
        // After Start the manager holds a data listener, read here through its private field.
        assertNotNull(ReflectionHelpers.getField(probe, "dataListener"));
        // Back on the live page opens the abort dialog, checked here by its title.
        a.onBackPressed();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.measurement_abort_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Confirming the abort finishes with RESULT_CANCELED, clears the manager's listener and
        // queues nothing.
        assertNull(ReflectionHelpers.getField(probe, "dataListener"));
        assertEquals(0, new RequestQueueDAO(app).findAll().size());
    }

    private void measureAll(MeasurementActivity a, double[] alphas, long[] cycles) {
        click(a, 0, R.id.StartMeasureButton);
        for (int i = 0; i < alphas.length; i++) {
            click(a, 1, R.id.MeasureButton);
            reading(alphas[i], 0.1, 1, 10);
            finishCycle(a, cycles[i]);
            // Retry moves on to the next sub-target and Continue ends the last one. Every
            // sub-target uses beta 0.1 and rates 1 and 10.
            click(a, 2, i < alphas.length - 1 ? R.id.RetryMeasureResultButton : R.id.ContinueMeasureResultButton);
        }
    }

    private void reading(double alpha, double beta, double alphaCps, double betaCps) {
        ((com.norvolin.contamination.core.devices.BTProvider.Listener) probe).updateContamination(alpha, beta, alphaCps, betaCps, 0);
        // Draining the looper runs the main-thread updates the reading queued.
        idle();
    }

    private static void finishCycle(MeasurementActivity a, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The cycle must have ended on the result page.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }

    private static void assertVerdict(MeasurementActivity a, boolean ok) {
        TextView status = (TextView) view(a, 3, R.id.contCompleteResultSummaryStatus);
        assertEquals(a.getString(ok ? R.string.fragment_contamination_complete_result_ok
                : R.string.fragment_contamination_complete_result_bad), status.getText().toString());
        assertEquals(ContextCompat.getColor(a, ok ? R.color.norvolin_common_ok : R.color.norvolin_common_error),
                status.getCurrentTextColor());
    }

    private ContaminationTarget simple(String code) {
        return ResponseHelperFactory.getResponseHelper(app).getMap("targetSimple", ContaminationTargetSimple.class).get(code);
    }

    private ContaminationTarget multi(String code) {
        return ResponseHelperFactory.getResponseHelper(app).getMap("targetMulti", ContaminationTargetMulti.class).get(code);
    }

    private MeasurementActivity start(ContaminationTarget target) {
        return controller(target).get();
    }

    /** As the target list does on a tap. */
    private ActivityController<MeasurementActivity> controller(ContaminationTarget target) {
        ContaminationApplicationHandler.getInstance().setCurrentTarget(target);
        // The intent carries no target. The activity gets it through the current target set on the
        // application handler just before.
        ActivityController<MeasurementActivity> c = Robolectric.buildActivity(MeasurementActivity.class,
                new Intent(app, MeasurementActivity.class)).setup();
        // Runs the main-thread work queued during setup before the test clicks anything.
        idle();
        return c;
    }
}
