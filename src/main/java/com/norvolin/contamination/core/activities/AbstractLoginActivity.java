/*
 * Permission handling runs in two steps. checkRuntimePermissions stores the request code, the
 * denial warning and the exit flag, collects the permissions not yet granted and requests them,
 * first showing a rationale dialog if a rationale is given. onRequestPermissionsResult then judges
 * the outcome, shows the warning once and may finish the screen. isApplicationUpToDate lets login
 * go ahead only when no update is pending or the update was discarded. Otherwise it shows a dialog
 * whose continue button calls logIn. onDestroy stops the probe provider and the countdown service.
 * Subclasses must assign requestBuilder and sharedPreferences before using sendDeviceInfo or
 * checkInitialLaunch.
 */
package com.norvolin.contamination.core.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvolin.contamination.R;
import com.norvolin.contamination.core.devices.ProbeManager;
import com.norvolin.contamination.core.devices.ProbeManagerFactory;
import com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.contamination.core.models.AndroidDevice;
import com.norvolin.contamination.core.network.RequestBuilder;
import com.norvolin.contamination.core.services.CountdownService;
import com.norvolin.contamination.core.utils.DownloadStatus;
import com.norvolin.contamination.core.utils.VersionUpdateHelper;
import com.norvolin.contamination.core.utils.VersionUpdateHelperImpl;
import com.norvolin.contamination.core.views.widgets.NorvolinDialog;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * Login screen base: handles runtime permissions, the first-launch redirect, update prompts and
 * sending device info. Login screens must check a PIN, fetching users first when needed, and then
 * log in.
 */
public abstract class AbstractLoginActivity extends AbstractBTConnectionActivity {

    /**
     * Set per request by checkRuntimePermissions. When true, the OK button on the denial dialog
     * finishes the activity.
     */
    protected boolean exitOnPermissionDenial = false;

    protected RequestBuilder requestBuilder;
    protected SharedPreferences sharedPreferences;
    /**
     * Stays -1 until the first request, so any earlier result is logged as an unknown code.
     */
    protected int mPermissionRQCode = -1;
    /**
     * Text shown after a denial. It is replaced by the never-ask text when needed and cleared
     * after display, so it appears at most once per request.
     */
    protected String permissionDenialWarning;

    // Initialization
    // *****************************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    // *****************************************************************************************************************

    // Lifecycle
    // *****************************************************************************************************************
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a known request with all results granted counts as granted
        boolean permissionsGranted = false;

        if (requestCode == mPermissionRQCode) {
            // An empty result array, as when the request is interrupted, counts as not granted.
            if (grantResults.length > 0) {
                permissionsGranted = true;
                int i = 0;
                for (int permissionGrantedResult : grantResults) {
                    if (permissionGrantedResult != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                        // After a denial, a false rationale flag means the system will not ask
                        // again, so the warning switches to the never-ask text. For results
                        // [GRANTED, DENIED], the loop stops with i = 1 and checks permissions[1].
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            permissionDenialWarning = getString(R.string.never_ask_permission_denial_warning);
                        }
                        break;
                    }
                    // Keeps i in step with grantResults so that permissions[i] names the
                    // permission being checked.
                    i++;
                }
            }
        } else {
            Logger.error("Unknown permission request code!");
        }

        // With no warning text, a denial is silent and exitOnPermissionDenial has no effect.
        boolean hasPermissionDenialWarning = permissionDenialWarning != null && permissionDenialWarning.length()>0;
        if (!permissionsGranted && hasPermissionDenialWarning) {
            NorvolinDialog norvolinDialog = new NorvolinDialog(this, getString(R.string.permissions), permissionDenialWarning);
            norvolinDialog.setButtonPositiveText(getString(R.string.common_ok));
            norvolinDialog.build(new NorvolinDialog.DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    if(exitOnPermissionDenial) {
                        finish();
                    }
                }
                @Override
                public void onNegativeButtonClicked() {}
            });
            norvolinDialog.hideNegativeButton();
            norvolinDialog.show();
            // Clearing the text means a later result for the same request shows no dialog unless
            // checkRuntimePermissions sets a warning again.
            permissionDenialWarning = "";
        }
    }

    protected void checkInitialLaunch() {
        // A missing key reads as true, so only the first launch opens settings. The flag is
        // written before settings start, which stops the redirect from repeating.
        if(sharedPreferences.getBoolean("initialLaunch", true)) {
            sharedPreferences.edit().putBoolean("initialLaunch", false).apply();
            startSettingsActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already removed this activity's connection listener.
        ProbeManager manager = ProbeManagerFactory.getManager(this);
        // The provider is stopped only when a probe device was chosen.
        if(manager.isDeviceSelected()) {
            manager.stopProvider();
        }
        // Stopping the countdown service here ends the idle timer along with the login screen.
        stopService(new Intent(this, CountdownService.class));
    }
    // *****************************************************************************************************************

    // Helper methods
    // *****************************************************************************************************************
    protected void checkRuntimePermissions(int mPermissionRQCode, boolean showDialog, boolean exitOnPermissionDenial,
                                           String rationale, String notAllowedWarning, String[] permissions) {
        // Stored in fields because the result callback arrives later, without these arguments.
        this.mPermissionRQCode = mPermissionRQCode;
        this.permissionDenialWarning = notAllowedWarning;
        this.exitOnPermissionDenial = exitOnPermissionDenial;
        final int myRQId = mPermissionRQCode;
        final List<String> RQList = new ArrayList<>();
        boolean granted;

        // Below API 23 permissions are granted at install, so nothing is requested and no result
        // callback follows.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String s : permissions) {
                granted = ContextCompat.checkSelfPermission(getApplicationContext(), s) == PackageManager.PERMISSION_GRANTED;
                if(!granted) {
                    RQList.add(s);
                }
            }
            handlePendingPermissions(showDialog, myRQId, rationale, RQList);
        }
    }

    /**
     * Does nothing when every permission is already granted or showDialog is false. In the second
     * case missing permissions are never requested.
     */
    private void handlePendingPermissions(boolean showDialog, final int myRQId, String rationale, final List<String> RQList) {
        if(RQList.size() > 0 && showDialog) {
            if(rationale != null && rationale.length() > 0) {
                NorvolinDialog norvolinDialog = new NorvolinDialog(this, getString(R.string.permissions), rationale);
                norvolinDialog.setButtonPositiveText(getString(R.string.common_ok));
                final AbstractLoginActivity myActivity = this;
                norvolinDialog.build(new NorvolinDialog.DialogListener() {
                    public void onPositiveButtonClicked() {
                        // The system request is made only after the user taps OK on the rationale.
                        ActivityCompat.requestPermissions(myActivity, RQList.toArray(new String[0]), myRQId);
                    }
                    public void onNegativeButtonClicked() {}
                });
                norvolinDialog.hideNegativeButton();
                norvolinDialog.show();
            } else {
                ActivityCompat.requestPermissions(this, RQList.toArray(new String[0]), myRQId);
            }
        }
    }

    /**
     * Returns true when login may proceed. NOT_STARTED and DISCARDED proceed directly. IN_PROGRESS
     * and READY show a dialog and return false, leaving logIn to the dialog's continue button. An
     * unknown status removes the pending update and proceeds.
     */
    protected boolean isApplicationUpToDate() {
        final VersionUpdateHelper helper = new VersionUpdateHelperImpl(this);
        final DownloadStatus downloadStatus = helper.getDownloadStatus(getVersion());
        switch (downloadStatus.getUpdateStatus()) {
            case NOT_STARTED:
            case DISCARDED:
                return true;
            case IN_PROGRESS:
                showUpdateDialog(false, helper, downloadStatus.getUpdateId());
                break;
            case READY:
                showUpdateDialog(true, helper, downloadStatus.getUpdateId());
                break;
            default:
                Logger.error("Unknown version update status.");
                helper.removePendingUpdate(downloadStatus.getUpdateId());
                return true;
        }
        return false;
    }

    /**
     * In the download-in-progress case the positive button shows the quit text and its listener
     * does nothing, while continue calls logIn. When the update is ready, continue is hidden, so
     * installing is the only action.
     */
    protected void showUpdateDialog(final boolean installUpdate, final VersionUpdateHelper versionUpdateHelper, final long upDateId) {
        String message = getString(R.string.common_downloading_update);
        String negativeButtonText = getString(R.string.common_quit);
        if (installUpdate) {
            message = getString(R.string.common_update_installation_required);
            negativeButtonText = getString(R.string.common_update);
        }

        NorvolinDialog norvolinDialog = new NorvolinDialog(this, getString(R.string.common_version_update), message);
        // The text held in negativeButtonText is placed on the positive button.
        norvolinDialog.setButtonPositiveText(negativeButtonText);
        norvolinDialog.setButtonNegativeText(getString(R.string.common_continue));
        norvolinDialog.build(new NorvolinDialog.DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (installUpdate)
                    versionUpdateHelper.installUpdate(upDateId);
            }
            @Override
            public void onNegativeButtonClicked() {
                logIn();
            }
        });
        if (installUpdate)
            norvolinDialog.hideNegativeButton();
        norvolinDialog.show();

    }

    /**
     * Fetches users and then checks the PIN against them.
     */
    protected abstract void fetchUsersAndVerifyPin(String pin);

    protected abstract void logIn();

    protected abstract void startSettingsActivity();

    /**
     * Returns whether the PIN matches a known user.
     */
    protected abstract boolean verifyPin(String pin);

    /**
     * Does nothing when no view has focus.
     */
    protected void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * requestBuilder must already be assigned by the subclass. The network username is sent as the
     * API key, and selectedDevice is stored as the current application.
     */
    protected void sendDeviceInfo(int userId, String selectedDevice, String configInfo) {
        AndroidDevice androidDevice = new AndroidDevice();
        androidDevice.setUserId(userId);
        androidDevice.setCurrentApplication(selectedDevice);
        androidDevice.setApiKey(NetworkSettingsHelperFactory.getNetworkSettingsHelper().getUsername());
        androidDevice.gatherData(getApplicationContext());
        requestBuilder.saveDeviceInfo(androidDevice);
    }
    // *****************************************************************************************************************
}
