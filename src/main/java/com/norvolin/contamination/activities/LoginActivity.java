package com.norvolin.contamination.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.norvolin.contamination.R;
import com.norvolin.contamination.application.ContaminationRequestBuilder;
import com.norvolin.contamination.application.handlers.ContaminationApplicationHandler;
import com.norvolin.contamination.core.activities.AbstractLoginActivity;
import com.norvolin.contamination.core.devices.ProbeManagerFactory;
import com.norvolin.contamination.core.helpers.response.ResponseHelper;
import com.norvolin.contamination.core.helpers.response.ResponseHelperFactory;
import com.norvolin.contamination.core.models.User;
import com.norvolin.contamination.core.services.receivers.ProgressDialogReceiver;
import com.norvolin.contamination.core.settings.SettingsActivity;
import com.norvolin.contamination.databinding.ActivityLoginBinding;
import com.norvolin.contamination.network.ContaminationHttpClient;
import com.norvolin.contamination.services.ContaminationFetchService;

/**
 * The launcher: a user logs in with a PIN; the users are fetched when the PIN is not among the
 * cached ones.
 */
public class LoginActivity extends AbstractLoginActivity {
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_SETTINGS = 2;

    private ActivityLoginBinding binding;
    private ContaminationApplicationHandler app;
    private ResponseHelper responseHelper;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setInitialActivity(LoginActivity.class);
        app = ContaminationApplicationHandler.getInstance();
        responseHelper = ResponseHelperFactory.getResponseHelper(getApplicationContext());
        requestBuilder = ContaminationRequestBuilder.getInstance(getApplicationContext());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        binding.labelVersion.setText(getVersion());
        binding.loginLoginButton.setOnClickListener(view -> onLoginClicked());

        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
        checkRuntimePermissions(REQUEST_PERMISSIONS, true, false, getString(R.string.permissions_rationale),
                getString(R.string.permissions_denied), permissions);
        checkInitialLaunch();
        connectPreviouslyUsedProbe();
    }

    private void onLoginClicked() {
        hideKeyboard();
        String pin = binding.inputPinCode.getText().toString().trim();
        if (pin.isEmpty()) {
            showErrorToast(R.string.login_pin_empty);
            return;
        }
        fetchUsersAndVerifyPin(pin);
    }

    /**
     * An up-to-date app logs in at once; otherwise the update dialog continues the login.
     */
    private void verifiedLogIn() {
        if (isApplicationUpToDate()) {
            logIn();
        }
    }

    @Override
    protected void fetchUsersAndVerifyPin(String pin) {
        if (verifyPin(pin)) {
            verifiedLogIn();
            return;
        }
        ProgressDialogReceiver receiver = new ProgressDialogReceiver(new Handler(Looper.getMainLooper()), this);
        receiver.setListener(new ProgressDialogReceiver.Listener() {
            @Override public void onStart() {}
            @Override public void onUpdate() {}
            @Override public void onFinish() {
                if (verifyPin(pin)) {
                    verifiedLogIn();
                } else {
                    showErrorToast(R.string.login_pin_wrong);
                }
            }
            @Override public void onError() {}
            @Override public void onSuccess() {}
            @Override public void onFailure() {}
        });
        Intent intent = new Intent(this, ContaminationFetchService.class);
        intent.putExtra("receiver", receiver);
        intent.putExtra(ContaminationFetchService.FETCH_MOBILE_USERS, true);
        startService(intent);
    }

    /**
     * The cached users are keyed by their PIN.
     */
    @Override
    protected boolean verifyPin(String pin) {
        user = (User) responseHelper.findByIdAndKey(pin, "users", User.class);
        return user != null;
    }

    @Override
    protected void logIn() {
        app.setCurrentUser(user);
        sendDeviceInfo(user.getId(), ProbeManagerFactory.getManager(this).getSelectedBTDevice(), "");
        binding.inputPinCode.setText("");
        startActivity(new Intent(this, TargetListActivity.class));
    }

    @Override
    protected void startSettingsActivity() {
        startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The client is rebuilt with whatever connection settings were saved.
        if (requestCode == REQUEST_SETTINGS) {
            ContaminationHttpClient.renewInstance();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_measurement, menu);
        menu.findItem(R.id.action_bluetooth).setIcon(bluetoothIcon);
        return true;
    }
}
