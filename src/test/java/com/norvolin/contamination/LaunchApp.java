package com.norvolin.contamination;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvolin.contamination.core.utils.database.SettingsDAO;
import com.norvolin.standin.ContaminationServer;
import com.norvolin.standin.probe.CspProbeStandIn;
import com.norvolin.standin.probe.ThermometerStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the server stand-in on a free loopback port, the app pointed at it through
 * its own stored settings row, then the manifest's launcher activity (first launch: its settings
 * screen is opened and left with back, as a user would), with a CSP probe and a BLE thermometer
 * stand-in installed. With -Dpin=PIN the user then logs in and synchronizes the target list.
 * Prints the view tree and writes a PNG.
 * Not matched by Surefire's default includes; run: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ContaminationServer server = new ContaminationServer();
        String url = server.start();
        System.out.println("server stand-in: " + url);
        // The devices a user would have: a bonded CSP probe and a BLE thermometer in range.
        CspProbeStandIn probe = CspProbeStandIn.install("CSP Probe", "00:11:22:33:44:55");
        ThermometerStandIn thermometer = ThermometerStandIn.install("Thermo 1", "C0:FF:EE:00:00:01");

        Application app = RuntimeEnvironment.getApplication();
        JSONObject settings = new JSONObject();
        settings.put("username", server.username());
        settings.put("password", server.password());
        settings.put("baseurl", url);
        new SettingsDAO(app).saveOrUpdate(settings);
        // A restart of the app reads the stored settings row.
        app.onCreate();

        Context ctx = app;
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        System.out.println("launcher intent: " + launch);
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("first launch opened: " + next.getComponent().getClassName() + " (left with back)");
            Activity opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            opened.finish();
            shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
            ShadowLooper.idleMainLooper();
        }
        String pin = System.getProperty("pin");
        if (pin != null) {
            // -Dpin=1234: the user logs in; the target list opens and is synchronized.
            ((TextView) activity.findViewById(R.id.input_pin_code)).setText(pin);
            activity.findViewById(R.id.login_login_button).performClick();
            AppTestSupport.runStartedServices();
            Intent list = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(
                    Class.forName(list.getComponent().getClassName()).asSubclass(Activity.class), list).setup().visible().get();
            shadowOf(activity).clickMenuItem(R.id.action_sync);
            AppTestSupport.runStartedServices();
        }
        show(activity);
        probe.stop();
        thermometer.stop();
        server.stop();
    }

    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("---- view hierarchy of " + activity.getClass().getName() + " ----");
        dump(root, 0);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream fos = new FileOutputStream(out)) {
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
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
