/*
 * Drives BarcodeScanActivity through its single and continuous scan actions and checks the codes
 * it returns under RESULT_BARCODE with RESULT_OK. In keyboard input the accept button is enabled
 * only once text is typed. Camera frames are passed straight to the callback held by the barcode
 * surface. The EMDK path is used after the test sets Build.MANUFACTURER, with codes injected by
 * Scanner.trigger and polled for until they are listed. In continuous mode the newest code is
 * listed first, and a deleted row can be brought back from the snackbar. Unsupported formats are
 * left out, and recreating the screen keeps both the codes and the chosen mode.
 */
package com.norvolin.contamination.core.barcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.contamination.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.symbol.emdk.barcode.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The scan screen in its modes: keyboard input, the camera (zxing's callback) and the EMDK scanner. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanActivityTest {

    @Before
    public void setUp() {
        // The beep of each scan: Robolectric's media player plays a sound it is told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void singleScanByKeyboardReturnsTheTypedCode() {
        BarcodeScanActivity activity = start(BarcodeScanActivity.ACTION_SCAN);

        activity.findViewById(R.id.bottomToolbarKeyboardButton).performClick();
        idle();
        View accept = activity.findViewById(R.id.acceptButton);
        // Accept stays disabled while the input is empty, so an empty code cannot be returned.
        assertFalse(accept.isEnabled());
        ((TextView) activity.findViewById(R.id.keyboardInputEditText)).setText("4006381333931");
        assertTrue(accept.isEnabled());
        accept.performClick();
        idle();

        // Accepting a single code finishes the screen at once.
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Even one code comes back as a string array list.
        assertEquals(Arrays.asList("4006381333931"),
                shadow.getResultIntent().getStringArrayListExtra(BarcodeScanActivity.RESULT_BARCODE));
    }

    @Test
    public void continuousEmdkScanListsDeletesUndoesAndSendsBoth() {
        // With this manufacturer value, the continuous screen lists scans in emdkRecyclerView,
        // which the assertions below read.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Zebra Technologies");
        BarcodeScanActivity activity = start(BarcodeScanActivity.ACTION_CONTINUOUS_SCAN);
        RecyclerView list = activity.findViewById(R.id.emdkRecyclerView);

        // Each scan waits until the list has the given row count, so the first code is listed
        // before the next scan starts.
        scan(activity, "1001", 1);
        // A format the scanner is not set up for is not listed.
        assertTrue(Scanner.trigger("https://example.org", "QRCODE"));
        // An expected count of 2 here confirms that the QR code above, though triggered, added no
        // row.
        scan(activity, "1002", 2);
        // The newest code is at position 0.
        assertEquals("1002", rowText(list, 0));
        assertEquals("1001", rowText(list, 1));

        // Deletes the top row, "1002", leaving one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deletable_string_item_delete_button).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // The snackbar sits in the decor view, so its undo action is looked up there rather than
        // in the activity's content.
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        // Undo brings the count back to two.
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.bottomToolbarSendButton).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result keeps the list's order, newest first.
        assertEquals(Arrays.asList("1002", "1001"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(BarcodeScanActivity.RESULT_BARCODE));
    }

    @Test
    public void continuousCameraScanListsTheSupportedFormatsOnly() {
        BarcodeScanActivity activity = start(BarcodeScanActivity.ACTION_CONTINUOUS_SCAN);
        // What the camera view hands its decoded frames to, as zxing delivers them.
        BarcodeCallback camera = ReflectionHelpers.getField(activity.findViewById(R.id.decoratedBarcodeView)
                .findViewById(com.google.zxing.client.android.R.id.zxing_barcode_surface), "callback");

        // EAN_13 is listed; the QR_CODE result on the next line is not, leaving one row.
        camera.barcodeResult(new BarcodeResult(new Result("4006381333931", null, null, BarcodeFormat.EAN_13), null));
        camera.barcodeResult(new BarcodeResult(new Result("https://example.org", null, null, BarcodeFormat.QR_CODE), null));
        // Idled once after both results, so work they posted to the main looper has run before the
        // count.
        idle();

        RecyclerView list = activity.findViewById(R.id.cameraScanRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("4006381333931", rowText(list, 0));
    }

    @Test
    public void rotationKeepsTheScannedCodesAndTheChosenMode() {
        // Starts in the EMDK mode, where the soft scan key is shown.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Zebra Technologies");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeScanActivity.class)
                .setAction(BarcodeScanActivity.ACTION_CONTINUOUS_SCAN);
        ActivityController<BarcodeScanActivity> controller = Robolectric.buildActivity(BarcodeScanActivity.class, intent).setup();
        // One code is scanned in EMDK mode before the switch.
        scan(controller.get(), "1001", 1);
        // The user switches from the EMDK scanner to the camera.
        shadowOf(controller.get()).clickMenuItem(R.id.switchScanMode);
        idle();

        // recreate destroys and rebuilds the activity as a rotation does, so the list and mode
        // must come back from saved state.
        controller.recreate();
        idle();

        BarcodeScanActivity activity = controller.get();
        // The soft scan key is hidden in camera mode, so GONE shows the camera mode survived.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomToolbarScanButton).getVisibility());
        RecyclerView list = activity.findViewById(R.id.cameraScanRecyclerView);
        // The code scanned in EMDK mode is now in the camera list.
        assertEquals(1, list.getAdapter().getItemCount());
        activity.findViewById(R.id.bottomToolbarSendButton).performClick();
        assertEquals(Arrays.asList("1001"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(BarcodeScanActivity.RESULT_BARCODE));
    }

    private static BarcodeScanActivity start(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeScanActivity.class).setAction(action);
        BarcodeScanActivity activity = Robolectric.buildActivity(BarcodeScanActivity.class, intent).setup().get();
        // Runs anything setup posted to the main looper before the test goes on.
        idle();
        return activity;
    }

    /** The soft scan key, then the stand-in's trigger; delivery goes through an AsyncTask. */
    private static void scan(BarcodeScanActivity activity, String code, int expectedRows) {
        activity.findViewById(R.id.bottomToolbarScanButton).performClick();
        assertTrue(Scanner.trigger(code, "CODE128"));
        RecyclerView list = activity.findViewById(R.id.emdkRecyclerView);
        // Waits for exactly expectedRows; a code that is never listed leaves the count short and
        // fails once the deadline passes.
        waitFor(() -> list.getAdapter().getItemCount() == expectedRows);
    }

    private static String rowText(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw here.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.deletable_string_item)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // A 5 s deadline. Idling and Thread.yield alternate, so the main looper handles deliveries
        // while the other thread produces them.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.yield();
        }
        // Checked again after the loop, so a timeout fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }
}
