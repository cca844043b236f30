/*
 * Base activity that ends an idle usage session across all its subclasses. The remaining time and
 * last-use time are static, so every activity shares them. Each resume, menu open and menu item
 * choice resets that time and starts the countdown service. It also registers a local receiver for
 * tick and finish broadcasts; onPause unregisters it, so only the activity in front reacts. When
 * the countdown finishes, or a resume comes too long after the last use, any activity other than
 * the registered initial one closes itself and brings the initial activity back. The loader and
 * toast helpers rely on onCreate having run first.
 */
package com.norvolin.android.core.activities;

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

import logging.Logger;

import com.norvolin.android.core.helpers.settings.SettingsHelper;
import com.norvolin.android.core.helpers.settings.SettingsHelperFactory;
import com.norvolin.android.core.services.CountdownService;
import com.norvolin.android.core.views.ToastMaker;
import com.norvolin.android.core.views.widgets.LoadingDialog;
import com.norvolin.android.core.views.widgets.NorvolinDialog;

public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * Both dialogs are assigned by subclasses and dismissed in onPause when set.
     */
    protected NorvolinDialog infoDialog;
    protected AlertDialog alertDialog;

    /**
     * Shared by every subclass and set once through setInitialActivity. While it is null, an
     * expired session only resets the timers.
     */
    private static Class<?> initialActivity;
    protected SettingsHelper settings;
    protected ToastMaker toastMaker;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Static so the remaining time and last-use time carry over between activities; the last-use
     * time is checked in onResume.
     */
    protected static long loginTimeLeft = CountdownService.COUNTDOWN_TIME;
    protected static long lastUsedAt = System.currentTimeMillis();
    protected LoadingDialog loader;
    /**
     * Put on the intent that reopens the initial activity, so that activity can tell it was
     * reached because a session expired.
     */
    protected String ACTION_CLEAR_USAGE_SESSION = "com.norvolin.android.core.activities.ACTION_CLEAR_USAGE_SESSION";

    // Methods related to the broadcast receiver
    // *****************************************************************************************************************
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A finish broadcast ends the session. A tick only updates the remaining time, and
            // only when the extra is present: -1 marks it as absent, so a real value of -1 is also
            // skipped.
            if ("com.norvolin.android.core.services.action_countdown_finished".equals(intent.getAction())) {
                usageSessionExpired();
            } else if ("com.norvolin.android.core.services.action_countdown_tick".equals(intent.getAction())) {
                if(intent.getLongExtra("com.norvolin.android.core.services.countdown_time_left", -1) != -1) {
                    loginTimeLeft = intent.getLongExtra("com.norvolin.android.core.services.countdown_time_left", -1);
                }
            }
        }
    };
    // *****************************************************************************************************************

    // Activity lifecycle
    // *****************************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is created here, so showLoader and dismissLoader must not run before
        // onCreate.
        initUIWidgets(this);
        initApplicationHandlers();
        settings = SettingsHelperFactory.getSettingsHelper(getApplicationContext());
        toastMaker = new ToastMaker(this);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Opening a menu counts as use, so the idle timer starts again.
        startCountdownService();
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Choosing a menu item also counts as use and resets the timer.
        startCountdownService();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in startCountdownService, which onResume calls again when
        // the activity returns.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

        // The info dialog is always dismissed when set; the alert dialog only when it is showing.
        if(infoDialog != null)
            infoDialog.dismiss();

        if(alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();

        if(loader != null)
                loader.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers time spent away from the app. For example, with the last use longer ago than the
        // countdown, the session ends before the countdown restarts.
        if(usageTimeExpired()) {
            usageSessionExpired();
        }

        startCountdownService();
    }
    // *****************************************************************************************************************

    // Helper methods
    // *****************************************************************************************************************
    protected String getVersion() {
        // Stays empty when the package info cannot be found; the error is logged.
        String version = "";

        try {
            PackageInfo pInfo = null;
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e.toString());
        }

        return version;
    }

    protected void startCountdownService() {
        // The timer is reset before the service starts, so the first tick counts down from the
        // full time. Calling startService on a running service delivers a new start command rather
        // than creating a second one.
        initUsageTimeParams();
        IntentFilter countDownIntentFilter = new IntentFilter();
        countDownIntentFilter.addAction("com.norvolin.android.core.services.action_countdown_finished");
        countDownIntentFilter.addAction("com.norvolin.android.core.services.action_countdown_tick");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(countDownIntentFilter));
        startService(new Intent(this, CountdownService.class));
    }

    protected void usageSessionExpired() {
        initUsageTimeParams();
        // The initial activity itself never finishes here; only other activities close.
        if(initialActivity != null && this.getClass() != initialActivity) {
            // The current activity finishes first. The initial activity is then started with
            // FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the task, every activity above it is
            // removed.
            finish();
            Intent intent = new Intent(this, initialActivity);
            intent.setAction(ACTION_CLEAR_USAGE_SESSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private boolean usageTimeExpired() {
        // Strictly greater than, so elapsed time equal to the countdown does not yet count as
        // expired.
        return (System.currentTimeMillis() - lastUsedAt) > CountdownService.COUNTDOWN_TIME;
    }

    /**
     * Both shared fields are reset together, so the expiry check and the remaining time begin from
     * the same moment.
     */
    protected void initUsageTimeParams() {
        lastUsedAt = System.currentTimeMillis();
        loginTimeLeft = CountdownService.COUNTDOWN_TIME;
    }

    protected void showSuccessToast(int resourceId) {
        toastMaker.showSuccessToast(getString(resourceId));
    }

    protected void showWarningToast(int resourceId) {
        toastMaker.showWarningToast(getString(resourceId));
    }

    protected void showErrorToast(int resourceId) {
        toastMaker.showErrorToast(getString(resourceId));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the string through the resources; showLoadingMessage uses it for the loader text.
     */
    protected String resolveString(int resourceId) {
        return getResources().getString(resourceId);
    }
    // *****************************************************************************************************************

    // Handler initialization
    // *****************************************************************************************************************
    private void initUIWidgets(Context context) {
        loader = new LoadingDialog(context);
    }

    private void initApplicationHandlers() {
    }
    // *****************************************************************************************************************

    // Setters/Getters
    // *****************************************************************************************************************
    public static void setInitialActivity(final Class<?> clazz) {
        // Static, so one call sets the return target for every activity that extends this class.
        initialActivity = clazz;
    }

    public void showLoader(final int messageId) {
        // Posted to the UI thread, so background work can call this directly.
        runOnUiThread(() -> showLoadingMessage(messageId));
    }

    public void dismissLoader() {
        // Also posted to the UI thread, because the dialog may only be touched there.
        runOnUiThread(() -> hideLoadingDialog());
    }

    private void hideLoadingDialog() {
        loader.dismiss();
    }

    private void showLoadingMessage(final int messageId) {
        loader.show(resolveString(messageId));
    }
    // *****************************************************************************************************************
}
