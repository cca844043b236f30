package com.norvolin.android.core.models;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Android specific data from the current device
 */
@SuppressWarnings({"unused", "FieldCanBeLocal", "ConstantConditions"})
public final class AndroidDevice implements Serializable {

    public static final String REQUEST_ID = "DEVICE_RQ";

    public static final String NORVOLIN_APPS_PREFIX = "com.norvolin.";

    public static final String APP_INFO_DELIMITER = "-";
    public static final String APP_LIST_DELIMITER = ";";

    public static final Companion Companion = new Companion(null);

    private String currentApplication;

    // Android ID
    /**
     * Your Android unique device ID
     */
    private String id;

    // BluetoothAdapter
    /**
     * Your device name
     */
    private String name;

    // Build.MODEL
    /**
     * Your Device Model
     */
    private String modelNumber;

    // For each com.norvolin.* packages
    /**
     * Installed applications as "package-version" entries separated by ";"
     */
    private String installedApps;

    // Build.VERSION.SDK_INT
    /**
     * Your Android device SDK/API version
     */
    private String androidVersion;

    /**
     * Your Android device kernel version
     */
    private String kernelVersion;

    private Integer userId;

    /**
     * The API key.
     */
    private String apiKey;

    public final String getApiKey() {
        return this.apiKey;
    }

    public final String getCurrentApplication() {
        return this.currentApplication;
    }

    public final Integer getUserId() {
        return this.userId;
    }

    public final void setApiKey(String apiKey) {
        Intrinsics.checkParameterIsNotNull(apiKey, "<set-?>");
        this.apiKey = apiKey;
    }

    public final void setCurrentApplication(String currentApplication) {
        this.currentApplication = currentApplication;
    }

    public final void setUserId(Integer userId) {
        this.userId = userId;
    }

    private void gatherApplicationsData(Context context) {
        Iterable installedPackages = context.getPackageManager().getInstalledPackages(0);
        Intrinsics.checkExpressionValueIsNotNull(installedPackages, "context.packageManager.getInstalledPackages(0)");
        Collection arrayList = new ArrayList();
        for (Object installedPackage : installedPackages) {
            String packageName = ((PackageInfo) installedPackage).packageName;
            Intrinsics.checkExpressionValueIsNotNull(packageName, "it.packageName");
            // Keeps only packages whose name starts with "com.norvolin.".
            if (StringsKt.startsWith(packageName, NORVOLIN_APPS_PREFIX, false)) {
                arrayList.add(installedPackage);
            }
        }

        for (PackageInfo packageInfo : (ArrayList<PackageInfo>) arrayList) {
            String packageName = packageInfo.packageName;
            Intrinsics.checkExpressionValueIsNotNull(packageName, "it.packageName");
            String versionName = packageInfo.versionName;
            Intrinsics.checkExpressionValueIsNotNull(versionName, "it.versionName");
            saveApplicationData(packageName, versionName);
        }
    }

    // installedApps is a ";"-separated list of "package-version" entries. For example, adding
    // "com.norvolin.b" at "2.0.1" to "com.norvolin.a-1.0.0" gives
    // "com.norvolin.a-1.0.0;com.norvolin.b-2.0.1".
    private void saveApplicationData(String packageName, String versionName) {
        String appInfo = packageName + APP_INFO_DELIMITER + versionName;

        // A package already named in the list has its entry rewritten in place. The pattern only
        // matches three-part numeric versions, so an entry like "pkg-1.0" is left unchanged. The
        // containment test includes the delimiter, so a name that is a prefix of another listed
        // package does not take this branch.
        if (StringsKt.contains(this.installedApps, packageName + APP_INFO_DELIMITER, false)) {
            // Replaces the stored version of an already listed package
            String appInfoPattern = packageName + "-[0-9]+.[0-9]+.[0-9]+";
            CharSequence currentApps = this.installedApps;
            this.installedApps = new Regex(appInfoPattern).replace(currentApps, appInfo);
        } else {
            String currentApps = this.installedApps;
            boolean isEmpty = this.installedApps.length() == 0;
            // The delimiter goes in only between entries, so the list never starts with ";".
            this.installedApps = currentApps + (isEmpty ? "" : APP_LIST_DELIMITER);
            currentApps = this.installedApps;
            this.installedApps = currentApps + appInfo;
        }
    }

    public final String toJsonString() {
        String toJson = new Gson().toJson(this);
        Intrinsics.checkExpressionValueIsNotNull(toJson, "Gson().toJson(this)");
        return toJson;
    }

    // installedApps is appended to, not reset, so calling this twice on one instance matches
    // existing entries rather than duplicating them.
    @SuppressLint("HardwareIds")
    public final void gatherData(Context context) {
        String deviceName;
        Intrinsics.checkParameterIsNotNull(context, "context");
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intrinsics.checkExpressionValueIsNotNull(androidId, "Settings.Secure.getStrin…ttings.Secure.ANDROID_ID)");
        this.id = androidId;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth may be absent, or may report no name; the name then stays empty.
        if (defaultAdapter == null || (deviceName = defaultAdapter.getName()) == null) {
            deviceName = "";
        }

        this.name = deviceName;
        String model = Build.MODEL;
        Intrinsics.checkExpressionValueIsNotNull(model, "Build.MODEL");
        this.modelNumber = model;
        this.androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        this.kernelVersion = System.getProperty("os.version");
        gatherApplicationsData(context);
    }

    // Every string field starts empty so saveApplicationData can append without null checks.
    public AndroidDevice() {
        this.id = "";
        this.name = "";
        this.modelNumber = "";
        this.installedApps = "";
        this.androidVersion = "";
        this.kernelVersion = "";
        this.apiKey = "";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
