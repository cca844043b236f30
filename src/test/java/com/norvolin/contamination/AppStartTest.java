package com.norvolin.contamination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvolin.contamination.activities.LoginActivity;
import com.norvolin.contamination.core.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndTheLauncherShowsTheLoginScreen() {
        // Robolectric builds the application class named in the manifest, so this checks the
        // manifest entry.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent must resolve to the login screen; a missing launcher entry makes
        // launch null here.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, so the layout is inflated before the views are
        // looked up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(login.findViewById(R.id.input_pin_code));
        assertNotNull(login.findViewById(R.id.login_login_button));
    }
}
