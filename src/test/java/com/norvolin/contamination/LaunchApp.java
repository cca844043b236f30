package com.norvolin.contamination;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvolin.contamination.activities.MeasurementActivity;
import com.norvolin.contamination.core.activities.ProbeListActivity;
import com.norvolin.contamination.core.barcodescan.BarcodeScanActivity;
import com.norvolin.contamination.core.services.CountdownService;
import com.norvolin.contamination.core.settings.SettingsActivity;
import com.norvolin.contamination.core.settings.SettingsScreen;
import com.norvolin.contamination.core.utils.database.SettingsDAO;
import com.norvolin.contamination.core.views.recycler.adapter.ProbeListAdapter;
import com.norvolin.standin.ContaminationServer;
import com.norvolin.standin.UpdateRun;
import com.norvolin.standin.probe.CspProbeStandIn;
import com.norvolin.standin.probe.ThermometerStandIn;
import com.symbol.emdk.barcode.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.norvolin.contamination.activities.MeasurementTestSupport.click;
import static com.norvolin.contamination.activities.MeasurementTestSupport.tapTarget;
import static com.norvolin.contamination.activities.MeasurementTestSupport.text;
import static com.norvolin.contamination.activities.MeasurementTestSupport.view;
import static com.norvolin.contamination.activities.MeasurementTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the server stand-in on a free loopback port, the app pointed at it through
 * its own stored settings row, then the manifest's launcher activity (first launch: its settings
 * screen is opened and left with back, as a user would), with a CSP probe and a BLE thermometer
 * stand-in installed. Options walk a user through the jobs (see the README): -Dtyped the user
 * types the connection settings on that screen instead of the stored row;
 * -Dupdate=VERSION the server publishes that version and the update worker is pointed at it;
 * -Dpin=PIN logs in (the target list opens and is synchronized); -Dprobe opens the probe list
 * from the Bluetooth icon and picks the probe; -Dthermometer taps scan there first; -Dvalues=a,b,aCps,bCps
 * are the probe's readings; -Dmeasure=NAME,... measures those targets of the list, -Dcomment=TEXT
 * comments each; -Dscan=CODE scans a target code by keyboard, -Demdk=CODE (a Zebra phone) by the
 * hardware scanner; -Didle leaves the phone idle past the session window.
 * Prints the view tree of the last screen and writes a PNG.
 * Not matched by Surefire's default includes; run: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LaunchApp {
    /**
     * Robolectric's application for this test run; it is only valid inside the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CspProbeStandIn probe;
    /** The probe's readings: alpha Bq/cm2, beta Bq/cm2, alpha cps, beta cps. */
    private final String[] values = System.getProperty("values", "0.12,1.5,3.25,41").split(",");

    @Test
    public void launch() throws Exception {
        ContaminationServer server = new ContaminationServer();
        String url = server.start();
        System.out.println("server stand-in: " + url);
        // The devices a user would have: a bonded CSP probe and a BLE thermometer in range.
        probe = CspProbeStandIn.install("CSP Probe", "00:11:22:33:44:55");
        ThermometerStandIn thermometer = ThermometerStandIn.install("Thermo 1", "C0:FF:EE:00:00:01");
        probe.setValues(Double.parseDouble(values[0]), Double.parseDouble(values[1]),
                Double.parseDouble(values[2]), Double.parseDouble(values[3]), 0);
        if (System.getProperty("emdk") != null) {
            // This is set before the app restarts and the screens are built, so code that reads
            // MANUFACTURER sees it.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Zebra Technologies");
        }
        // The beep of each scan: Robolectric's media player plays a sound it is told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        boolean typed = System.getProperty("typed") != null;
        if (!typed) {
            JSONObject settings = new JSONObject();
            settings.put("username", server.username());
            settings.put("password", server.password());
            settings.put("baseurl", url);
            // The row is written before app.onCreate so that the restart reads it.
            new SettingsDAO(app).saveOrUpdate(settings);
        }
        // A restart of the app reads the stored settings row.
        app.onCreate();
        String update = System.getProperty("update");
        if (update != null) {
            server.setPublishedVersion(update);
            // The update is published and run before the launcher screen opens, so login sees it.
            System.out.println("update worker: download id " + UpdateRun.run(app, server.downloadsUrl()));
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launch);
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches a window so the views get a size; drawing them needs it.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        // Idling lets a start posted during launch, such as the first-launch settings screen,
        // happen before it is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("first launch opened: " + next.getComponent().getClassName() + " (left with back)");
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            if (typed) {
                // -Dtyped: the user types the connection settings here (the URL row unlocks after
                // seven taps on the device id).
                SettingsScreen screen = new SettingsScreen((SettingsActivity) opened.get());
                screen.type(R.string.user_credentials_name_key, server.username());
                screen.type(R.string.user_credentials_pswd_key, server.password());
                screen.unlockBaseUrl();
                screen.type(R.string.user_credentials_base_url_key, url);
                System.out.println("settings typed: " + server.username() + " / " + url);
            }
            // Back first, then teardown, then RESULT_CANCELED to the launcher, as the system
            // reports a screen left with back.
            opened.get().onBackPressed();
            opened.pause().stop().destroy();
            shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
        }
        Activity shown = activity;
        boolean dialogShown = false;
        String pin = System.getProperty("pin");
        if (pin != null) {
            // -Dpin=1234: the user logs in; the target list opens and is synchronized.
            ((TextView) activity.findViewById(R.id.input_pin_code)).setText(pin);
            // The dialog shown before the click is kept so that only a new dialog counts as the
            // update dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            activity.findViewById(R.id.login_login_button).performClick();
            // Login starts its services here; they run now so the list or the dialog exists below.
            AppTestSupport.runStartedServices();
            Intent list = shadowOf(activity).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.label_dialog_title)).getText()
                        + " / " + ((TextView) dialog.findViewById(R.id.label_dialog_message)).getText());
                show("the update dialog", dialog.getWindow().getDecorView());
                dialogShown = true;
            } else if (list == null) {
                System.out.println("login refused: " + toastText());
            } else {
                shown = Robolectric.buildActivity(
                        Class.forName(list.getComponent().getClassName()).asSubclass(Activity.class), list).setup().visible().get();
                // The sync action starts services, and running them fills the list counted below.
                shadowOf(shown).clickMenuItem(R.id.action_sync);
                AppTestSupport.runStartedServices();
                System.out.println("target list synchronized: " + ((RecyclerView) shown.findViewById(R.id.rvTargets)).getAdapter().getItemCount() + " rows");
            }
        }
        if (System.getProperty("probe") != null || System.getProperty("thermometer") != null) {
            pickProbe(shown);
        }
        if (System.getProperty("measure") != null) {
            for (String name : System.getProperty("measure").split(",")) {
                // Each target is measured from the intent its row tap started.
                measure(shown, tapTarget(shown, name).intent);
            }
            System.out.println("server holds simple: " + server.posted("simple"));
            System.out.println("server holds multi: " + server.posted("multi"));
        }
        scan(shown, System.getProperty("scan"), false);
        scan(shown, System.getProperty("emdk"), true);
        if (System.getProperty("idle") != null) {
            // The system runs the countdown the last screen started (each start restarts it).
            Robolectric.buildService(CountdownService.class).create().startCommand(0, 1);
            // Earlier starts are drained so that the start read after idling is the one caused by
            // the idle window.
            while (shadowOf(app).getNextStartedActivity() != null) {
                // screens started before the user walked away
            }
            // Ten hours and one minute is 36,060,000 ms of looper time, one minute past a ten-hour
            // window.
            ShadowLooper.idleMainLooper(Duration.ofHours(10).plusMinutes(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent back = shadowOf(app).getNextStartedActivity();
            System.out.println("after the idle window: " + shown.getClass().getSimpleName() + " finishing=" + shown.isFinishing()
                    + ", started " + (back == null ? null : back.getComponent().getClassName()));
        }
        // The update dialog was already drawn; drawing the screen would overwrite its PNG.
        if (!dialogShown) {
            show(shown);
        }
        probe.stop();
        thermometer.stop();
        server.stop();
    }

    /** The Bluetooth icon opens the probe list; a tap on the probe connects it, scan lists thermometers. */
    private void pickProbe(Activity screen) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.action_bluetooth);
        ProbeListActivity list = Robolectric.buildActivity(ProbeListActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.btDevicesRecyclerView);
        ProbeListAdapter adapter = (ProbeListAdapter) rows.getAdapter();
        // Scanning is refused while a probe is connected: scan first.
        if (System.getProperty("thermometer") != null) {
            shadowOf(list).clickMenuItem(R.id.action_scan_devices);
            // For one second of real time the main looper is idled every 20 ms, so results
            // arriving from other threads are handled.
            long end = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // Then ten seconds of looper time run the delayed main-thread work.
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                System.out.println("probe list after scan: " + adapter.getItems().get(i).getName()
                        + " (" + adapter.getItems().get(i).getIdentifier() + ")");
            }
        }
        if (System.getProperty("probe") != null) {
            // Measure and layout make the RecyclerView create holders; without them
            // findViewHolderForAdapterPosition returns null.
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 800);
            int row = 0;
            // This expects "CSP Probe" to be listed; otherwise get() runs past the end of the
            // list.
            while (!"CSP Probe".equals(adapter.getItems().get(row).getName())) {
                row++;
            }
            rows.findViewHolderForAdapterPosition(row).itemView.performClick();
            // Clicking only starts the connection; the test waits until the adapter reports it
            // connected.
            waitFor(() -> adapter.getConnectionStatus() == ProbeListAdapter.STATUS_CONNECTED);
            System.out.println("probe list: " + adapter.getItems().get(row).getName() + " connected");
        }
        show(list);
        list.finish();
    }

    /** Start, then each (sub-)target: Measure, one cycle, next; the summary, a comment; the push. */
    private void measure(Activity targetList, Intent intent) throws Exception {
        MeasurementActivity a = Robolectric.buildActivity(MeasurementActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        click(a, 0, R.id.StartMeasureButton);
        ViewPager pager = a.findViewById(R.id.pager);
        // Page 1 is the measuring page; the loop runs once per (sub-)target for as long as the
        // pager returns to it.
        while (pager.getCurrentItem() == 1) {
            // The live values of the probe, then one measurement cycle in real time.
            waitFor(() -> text(a, 1, R.id.alpha_value).startsWith(String.format("%.2f", Double.parseDouble(values[0]))));
            click(a, 1, R.id.MeasureButton);
            // Real sleep plus looper time, so both background threads and delayed main-thread work
            // advance.
            while (pager.getCurrentItem() == 1) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            System.out.println("result: " + text(a, 1, R.id.contMeasuringTarget) + " alpha " + text(a, 2, R.id.alpha_value)
                    + " beta " + text(a, 2, R.id.beta_value));
            // Continue when it is shown; otherwise Retry measures the same target again.
            click(a, 2, view(a, 2, R.id.ContinueMeasureResultButton).getVisibility() == View.VISIBLE
                    ? R.id.ContinueMeasureResultButton : R.id.RetryMeasureResultButton);
        }
        System.out.println("summary: " + text(a, 3, R.id.contCompleteResultSummaryStatus));
        String comment = System.getProperty("comment");
        if (comment != null) {
            click(a, 3, R.id.CommentMeasurement);
            // The first default comment from the server, then the user's own words.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(dialog.getListView()).performItemClick(0);
            ShadowLooper.idleMainLooper();
            ((EditText) view(a, 4, R.id.comment_edit_box)).append(", " + comment);
            click(a, 4, R.id.send_comment_button);
        } else {
            click(a, 3, R.id.ContinueMeasureCompleteButton);
        }
        // The list gets the result and starts the push service.
        shadowOf(targetList).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        AppTestSupport.runStartedServices();
    }

    /** The scan action opens the scan screen; the code is typed, or read by the Zebra scanner. */
    private void scan(Activity targetList, String code, boolean emdk) {
        if (code == null) {
            return;
        }
        shadowOf(targetList).clickMenuItem(R.id.action_scan_barcode);
        ShadowActivity.IntentForResult request = shadowOf(targetList).getNextStartedActivityForResult();
        BarcodeScanActivity scanner = Robolectric.buildActivity(BarcodeScanActivity.class, request.intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        if (emdk) {
            scanner.findViewById(R.id.bottomToolbarScanButton).performClick();
            Scanner.trigger(code, "CODE128");
            // The hardware scan completes on its own; the test waits until the scan screen
            // finishes.
            waitFor(scanner::isFinishing);
        } else {
            scanner.findViewById(R.id.bottomToolbarKeyboardButton).performClick();
            ShadowLooper.idleMainLooper();
            ((TextView) scanner.findViewById(R.id.keyboardInputEditText)).setText(code);
            scanner.findViewById(R.id.acceptButton).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Only what the result starts is taken, not an older request still queued.
        shadowOf(targetList).clearNextStartedActivities();
        shadowOf(targetList).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        ShadowActivity.IntentForResult opened = shadowOf(targetList).getNextStartedActivityForResult();
        // No started measurement means the scan was refused; the toast says why.
        if (opened == null) {
            System.out.println((emdk ? "EMDK" : "keyboard") + " scan of " + code + ": no measurement opened: " + toastText());
            return;
        }
        MeasurementActivity a = Robolectric.buildActivity(MeasurementActivity.class, opened.intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        System.out.println((emdk ? "EMDK" : "keyboard") + " scan of " + code + ": measurement opened for "
                + text(a, 0, R.id.contStartTargetId));
        a.finish();
    }

    private static CharSequence toastText() {
        // This expects the latest toast to use a custom view holding toast_text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText();
    }

    static void show(Activity activity) throws Exception {
        show(activity.getClass().getName(), activity.getWindow().getDecorView());
    }

    static void show(String name, View root) throws Exception {
        System.out.println("---- view hierarchy of " + name + " ----");
        dump(root, 0);
        // createBitmap throws for a zero width or height, so the root must have been laid out
        // (visible()).
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Every call writes the same file unless -Dscreenshot is given, so the last screen drawn
        // wins.
        File out = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless; the quality 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot " + bmp.getWidth() + "x" + bmp.getHeight() + " -> " + out.getAbsolutePath());
    }

    private static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (Resources.NotFoundException e) { sb.append(" #0x").append(Integer.toHexString(v.getId())); }
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) sb.append(" visibility=").append(v.getVisibility());
        if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    /** Same thing from a plain main(): java -cp <test classpath> com.norvolin.contamination.LaunchApp */
    public static void main(String[] args) {
        // JUnitCore still goes through RobolectricTestRunner, so the Android environment is set
        // up.
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code is 0 only when the test passed.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
