// Test application: Robolectric runs it in place of the manifest's BaseApplication ("Test" + name).
// It does what a device does before Application.onCreate and Robolectric 4.18.1 does not.
package com.norvolin.contamination.core;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.norvolin.contamination.core.activities.AbstractActivity;
import com.norvolin.contamination.core.services.CountdownService;
import com.norvolin.contamination.core.utils.database.DatabaseHelper;
import com.norvolin.standin.keystore.AndroidKeyStoreStandIn;

import net.sqlcipher.database.SQLiteDatabase;

import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;

/**
 * Robolectric creates this application for each test. onCreate resets process-wide state and
 * registers the manifest's providers before BaseApplication's own start, so that start sees what a
 * newly started process would.
 */
public class TestBaseApplication extends BaseApplication {
    /** Static singletons of the program and its libraries: a new process starts without them. */
    private static final String[] SINGLETONS = {
            "com.norvolin.contamination.core.helpers.settings.SettingsHelperFactory#instance",
            "com.norvolin.contamination.core.helpers.network.settings.NetworkSettingsHelperFactory#instance",
            "com.norvolin.contamination.core.helpers.response.ResponseHelperFactory#instance",
            "com.norvolin.contamination.core.utils.database.DatabaseHelper#instance",
            "com.norvolin.contamination.core.network.client.NorvolinRestClient#client",
            "com.norvolin.contamination.core.devices.ProbeManagerFactory#probeManagerInstance",
            "com.norvolin.contamination.core.barcodescanner.EmdkBarcodeScannerImpl#INSTANCE",
            "com.norvolin.contamination.network.ContaminationHttpClient#instance",
            "com.norvolin.contamination.application.handlers.ContaminationApplicationHandler#instance",
            "com.norvolin.contamination.application.handlers.ContaminationMeasurementHandler#instance",
            "com.norvolin.contamination.application.ContaminationRequestBuilder#instance",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager#mInstance",
            "androidx.startup.AppInitializer#sInstance",
            "androidx.work.impl.WorkManagerImpl#sDelegatedInstance",
            "androidx.work.impl.WorkManagerImpl#sDefaultInstance",
    };

    @Override
    public void onCreate() {
        // Installed before anything else in onCreate runs, including BaseApplication's start.
        AndroidKeyStoreStandIn.install();
        try {
            newProcess();
            installContentProviders();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // A class or field in SINGLETONS that cannot be found makes the application fail to
            // start, so every test fails instead of running with old state.
            throw new IllegalStateException(e);
        }
        // Runs last, so it rebuilds its singletons from cleared fields.
        super.onCreate();
    }

    /** Robolectric keeps one class loader across tests; clear what a fresh process would not have. */
    private static void newProcess() throws ReflectiveOperationException {
        // The end of a process closes the database it left open.
        Object helper = field(DatabaseHelper.class, "instance").get(null);
        // Read before the loop below clears DatabaseHelper's instance; after that, the open
        // database could no longer be reached to close it.
        Object database = helper == null ? null : field(DatabaseHelper.class, "database").get(helper);
        if (database != null) {
            ((SQLiteDatabase) database).close();
        }
        // Each entry is "class#field" naming a static field, so set(null, null) clears it. A wrong
        // name throws from Class.forName or getDeclaredField.
        for (String singleton : SINGLETONS) {
            String[] parts = singleton.split("#");
            field(Class.forName(parts[0]), parts[1]).set(null, null);
        }
        // Restarts the idle clock and the login countdown, so a test does not inherit the time
        // left by the previous one.
        field(AbstractActivity.class, "lastUsedAt").set(null, System.currentTimeMillis());
        field(AbstractActivity.class, "loginTimeLeft").set(null, CountdownService.COUNTDOWN_TIME);
        // Cleared here; a test that needs an initial activity, such as the session timeout test,
        // sets it itself.
        AbstractActivity.setInitialActivity(null);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that class itself; setAccessible allows
        // private ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The manifest's providers (androidx.startup's InitializationProvider starts WorkManager). */
    private void installContentProviders() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        // providers is null when the manifest declares none.
        if (providers == null) {
            return;
        }
        for (ProviderInfo info : providers) {
            // Each provider needs a no-argument constructor. attachInfo then calls its onCreate,
            // which for androidx.startup runs the initializers.
            ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
            provider.attachInfo(this, info);
            // Registered under its authority, so content resolver calls for that authority reach
            // this instance.
            ShadowContentResolver.registerProviderInternal(info.authority, provider);
        }
    }
}
