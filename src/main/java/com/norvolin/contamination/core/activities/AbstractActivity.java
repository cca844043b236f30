/*
 * Base activity with an inactivity timeout shared by all screens through the static fields
 * lastUsedAt and loginTimeLeft. Menu opening, option selection and resume all pass through
 * startCountdownService. That resets the timers, registers a local receiver for the countdown
 * service's tick and finish broadcasts, and starts the service; onPause unregisters the receiver.
 * On the finish broadcast, or on resume after too long idle, usageSessionExpired sends the user
 * back to the activity given to setInitialActivity. It also provides a loading dialog and toast
 * helpers for subclasses.
 */
package com.norvolin.contamination.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvolin.contamination.core.helpers.settings.SettingsHelper;
import com.norvolin.contamination.core.helpers.settings.SettingsHelperFactory;
import com.norvolin.contamination.core.services.CountdownService;
import com.norvolin.contamination.core.views.ToastMaker;
import com.norvolin.contamination.core.views.widgets.LoadingDialog;
import com.norvolin.contamination.core.views.widgets.NorvolinDialog;

import logging.AppLogger;

public abstract class AbstractActivity extends AppCompatActivity {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Static, so every activity shares it. Tick broadcasts update it, and initUsageTimeParams
     * restores it to the full countdown.
     */
    protected static long loginTimeLeft = CountdownService.COUNTDOWN_TIME;
    protected static long lastUsedAt = System.currentTimeMillis();
    protected LoadingDialog loader;
    protected AlertDialog alertDialog;
    protected NorvolinDialog infoDialog;
    protected SettingsHelper settings;
    protected ToastMaker toastMaker;

    /**
     * Action set on the intent that returns to the initial activity when a session expires.
     */
    protected String ACTION_CLEAR_USAGE_SESSION = "com.norvolin.contamination.core.activities.ACTION_CLEAR_USAGE_SESSION";

    /**
     * Stays null until setInitialActivity is called. While it is null, expiry only resets the
     * timers and no screen is closed.
     */
    private static Class<?> initialActivity;

    public static void setInitialActivity(Class<?> initialActivityClass) {
        initialActivity = initialActivityClass;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(CountdownService.ACTION_COUNTDOWN_FINISHED.equals(intent.getAction())) {
                usageSessionExpired();
            } else if(CountdownService.ACTION_COUNTDOWN_TICK.equals(intent.getAction())) {
                // The -1 default marks a missing extra. A tick without the time-left extra leaves
                // loginTimeLeft unchanged.
                if(intent.getLongExtra(CountdownService.COUNTDOWN_TIME_LEFT, -1) != -1) {
                    loginTimeLeft = intent.getLongExtra(CountdownService.COUNTDOWN_TIME_LEFT, -1);
                }
            }
        }
    };

    private void initApplicationHandlers() {}

    private void initUIWidgets(Context context){
        loader = new LoadingDialog(context);
    }

    /**
     * Expired when the time since last use exceeds the countdown, both in milliseconds.
     */
    private boolean usageTimeExpired(){
        // Strictly greater. Idle time exactly equal to the countdown does not count as expired
        // yet.
        return ((System.currentTimeMillis() - lastUsedAt) > CountdownService.COUNTDOWN_TIME);
    }

    /**
     * Posting to the UI thread lets background callbacks call this. The loader exists only after
     * onCreate.
     */
    public void dismissLoader() {
        runOnUiThread(() -> {
                loader.dismiss();
        });
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    protected String getVersion() {
        String versionName = "";
        try {
            PackageInfo pInfo= getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            AppLogger.error(nameNotFoundException.toString());
        }
        return versionName;
    }

    protected void initUsageTimeParams(){
        lastUsedAt = System.currentTimeMillis();
        loginTimeLeft = CountdownService.COUNTDOWN_TIME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the loader before subclass code can call showLoader or dismissLoader.
        initUIWidgets(this);
        initApplicationHandlers();
        settings = SettingsHelperFactory.getSettingsHelper(getApplicationContext());
        toastMaker = new ToastMaker(this);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        startCountdownService();
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startCountdownService();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in startCountdownService, so broadcasts reach only the
        // resumed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // Dismisses dialogs so none stays open over a paused activity.
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (loader != null) {
            loader.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check must come before startCountdownService, which resets lastUsedAt. In the
        // reverse order the idle time would read near zero and a long absence would never expire
        // the session.
        if(usageTimeExpired()) {
            usageSessionExpired();
        }
        startCountdownService();
    }

    protected String resolveString(int id) {
        return getResources().getString(id);
    }

    protected void showErrorToast(int text) {
        toastMaker.showErrorToast(getString(text));
    }

    /**
     * The string resource is resolved on the UI thread together with showing the loader.
     */
    public void showLoader(int id) {
        runOnUiThread(() -> {
            loader.show(resolveString(id));
        });
    }

    protected void showSuccessToast(int text) {
        toastMaker.showSuccessToast(getString(text));
    }

    /**
     * Plain platform toast. The typed helpers below go through ToastMaker instead.
     */
    public void showToast(String text) {
        Toast.makeText(this, text , Toast.LENGTH_SHORT).show();
    }

    protected void showWarningToast(int text) {
        toastMaker.showWarningToast(getString(text));
    }

    /**
     * Every call resets the idle timers, registers the receiver for both countdown actions and
     * starts the service again.
     */
    protected void startCountdownService() {
        initUsageTimeParams();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CountdownService.ACTION_COUNTDOWN_FINISHED);
        intentFilter.addAction(CountdownService.ACTION_COUNTDOWN_TICK);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(intentFilter));
        startService(new Intent(this, CountdownService.class));
    }

    /**
     * Resets the timers, then, unless this screen is the initial one, finishes it and starts the
     * initial activity. FLAG_ACTIVITY_CLEAR_TOP removes activities above the initial activity in
     * the task. On the initial activity itself, only the timers are reset.
     */
    protected void usageSessionExpired() {
        initUsageTimeParams();
        if(initialActivity != null && this.getClass() != initialActivity) {
            // revert back to initial activity
            finish();
            Intent intent = new Intent(this, initialActivity);
            intent.setAction(ACTION_CLEAR_USAGE_SESSION);
            // clear the activities above the initial activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
