package com.norvolin.contamination.core.activities;

/**
 * Login screens must check a PIN, fetching users first when needed, and then log in.
 */
public abstract class AbstractLoginActivity extends AbstractBTConnectionActivity {

    protected abstract void fetchUsersAndVerifyPin(String pin);

    protected abstract void logIn();

    protected abstract void startSettingsActivity();

    protected abstract boolean verifyPin(String pin);
}
