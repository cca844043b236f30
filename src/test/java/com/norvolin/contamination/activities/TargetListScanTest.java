/*
 * Checks that the target list's scan menu action picks a target from the cached simple targets by
 * its scanned code. setUp saves one active target in the response helper's "targetSimple" map
 * before the list is built, so no sync is needed. The scan helper runs the real
 * BarcodeScanActivity with keyboard input and passes its result back to the list with
 * receiveResult, as the system would. A known code must start MeasurementActivity for
 * REQUEST_MEASUREMENT and set the current target; an unknown code must start nothing and show the
 * unknown-target toast.
 */
package com.norvolin.contamination.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.norvolin.contamination.R;
import com.norvolin.contamination.application.handlers.ContaminationApplicationHandler;
import com.norvolin.contamination.core.barcodescan.BarcodeScanActivity;
import com.norvolin.contamination.core.helpers.response.ResponseHelperFactory;
import com.norvolin.contamination.models.ContaminationTargetSimple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The target list's scan action: the scanned code picks the target from the synced cache. */
@RunWith(RobolectricTestRunner.class)
public class TargetListScanTest {
    private TargetListActivity targetList;

    @Before
    public void setUp() {
        // Gives every data source empty media info, so Robolectric's media player can prepare the
        // sound the scan screen plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ContaminationTargetSimple target = new ContaminationTargetSimple();
        target.setId(7);
        target.setCode("T-100");
        target.setNameEng("Glove box");
        target.setActive(true);
        Map<String, Object> cache = new HashMap<>();
        // The cache is keyed by target code, so "T-100" matches this entry and "NO-SUCH-CODE"
        // matches no key.
        cache.put(target.getCode(), target);
        // Saved before the activity is built, so the list can read the target when it is created.
        ResponseHelperFactory.getResponseHelper(RuntimeEnvironment.getApplication()).persistMap(cache, "targetSimple");
        targetList = Robolectric.buildActivity(TargetListActivity.class).setup().get();
    }

    @Test
    public void scannedTargetCodeOpensItsMeasurement() {
        scan("T-100");

        // getNextStartedActivityForResult removes the oldest recorded start. The scan screen's
        // start was already taken inside scan, so this is whatever the list started after it got
        // the result.
        ShadowActivity.IntentForResult next = shadowOf(targetList).getNextStartedActivityForResult();
        assertEquals(MeasurementActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(TargetListActivity.REQUEST_MEASUREMENT, next.requestCode);
        // The handler singleton is cleared by the test application before each test, so this
        // current target can only come from this scan.
        assertEquals("T-100", ContaminationApplicationHandler.getInstance().getCurrentTarget().getCode());
    }

    @Test
    public void unknownCodeIsRefused() {
        scan("NO-SUCH-CODE");

        // Null means the list started nothing after the scan screen, so an unknown code opened no
        // measurement.
        assertNull(shadowOf(targetList).getNextStartedActivityForResult());
        // The toast has a custom view, so its text is read from the toast_text view.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(targetList.getString(R.string.barcode_unknown_target), text.getText().toString());
    }

    /** The scan action opens the scan screen; the code is typed there and its result comes back. */
    private void scan(String code) {
        // The menu click only records the scan screen's start. The next line takes the recorded
        // request so the screen can be built by hand.
        shadowOf(targetList).clickMenuItem(R.id.action_scan_barcode);
        ShadowActivity.IntentForResult request = shadowOf(targetList).getNextStartedActivityForResult();
        assertEquals(BarcodeScanActivity.REQUEST_BARCODE_SCAN, request.requestCode);

        // Built from the recorded intent, so the scanner gets the same action and extras the list
        // sent.
        BarcodeScanActivity scanner = Robolectric.buildActivity(BarcodeScanActivity.class, request.intent).setup().get();
        // Keyboard mode is switched on, and the looper idled, before the input field and the
        // accept button are used.
        scanner.findViewById(R.id.bottomToolbarKeyboardButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) scanner.findViewById(R.id.keyboardInputEditText)).setText(code);
        scanner.findViewById(R.id.acceptButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // receiveResult matches the pending request by its intent, so the list gets
        // REQUEST_BARCODE_SCAN with the scanner's result code and data.
        shadowOf(targetList).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}
