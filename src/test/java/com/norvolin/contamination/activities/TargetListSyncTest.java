/*
 * Runs the target list's sync menu action against a started ContaminationServer and counts the
 * list's rows. One sync gives a header and two targets for each of the simple and multi kinds. A
 * second sync must replace those rows rather than add to them. A sync after the server is stopped
 * must keep the cached rows and show an error toast in the error colour.
 */
package com.norvolin.contamination.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.contamination.AppTestSupport;
import com.norvolin.contamination.R;
import com.norvolin.standin.ContaminationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TargetListSyncTest {
    private ContaminationServer server;
    private TargetListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        activity = Robolectric.buildActivity(TargetListActivity.class).setup().visible().get();
        list = activity.findViewById(R.id.rvTargets);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void sync() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        // The click only records the fetch service's start, so the started services are run here
        // before the rows are counted.
        AppTestSupport.runStartedServices();
    }

    @Test
    public void syncListsTheSimpleAndMultiTargetsUnderTheirHeadersOnce() throws Exception {
        sync();
        // simple header, S-001, S-002, multi header, M-001, M-002
        assertEquals(6, list.getAdapter().getItemCount());
        // The same data synced again must still give six rows; twelve would mean the rows were
        // appended.
        sync();
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedSyncIsShownAsAnErrorAndKeepsTheCachedTargets() throws Exception {
        sync();
        // With the server stopped the next fetch fails, while the rows from the first sync stay
        // cached.
        server.stop();
        sync();
        assertEquals(6, list.getAdapter().getItemCount());
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.fetch_service_synchronizing_failed),
                ((TextView) toast.findViewById(R.id.toast_text)).getText().toString());
        // The cast expects the toast background to be a ColorDrawable; its colour must be the
        // error colour.
        assertEquals(ContextCompat.getColor(activity, R.color.norvolin_common_error),
                ((ColorDrawable) toast.getBackground()).getColor());
    }
}
