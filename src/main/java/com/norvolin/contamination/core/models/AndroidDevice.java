/*
 * Collects a description of the running Android device and serializes it to JSON with Gson. The
 * description holds the Android ID, the Bluetooth adapter name, the model, the SDK level, the
 * kernel version and the versions of installed packages whose names start with "com.norvolin.".
 * gatherData fills these fields from the system and has to run before toJsonString for the output
 * to carry real values; callers set apiKey, userId and currentApplication. The app list is one
 * delimited string, and saveApplicationData rewrites an entry when its package is already listed.
 */
package com.norvolin.contamination.core.models;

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
import java.util.Iterator;
import java.util.List;

public final class AndroidDevice implements Serializable {

    private String androidVersion;
    private String apiKey;
    /**
     * currentApplication and userId are not set in the constructor, so they stay null until their
     * setters are called.
     */
    private String currentApplication;
    private String id;
    private String installedApps;
    private String kernelVersion;
    private String modelNumber;
    private String name;
    private Integer userId;

    /**
     * installedApps has the form "name-version;name-version", for example
     * "com.norvolin.a-1.2.3;com.norvolin.b-0".
     */
    public static final String APP_INFO_DELIMITER = "-";
    public static final String APP_LIST_DELIMITER= ";";
    public static final String REQUEST_ID= "DEVICE_RQ";
    public static final String NORVOLIN_APPS_PREFIX = "com.norvolin.";

    /**
     * Static members, including these constants and Companion, are left out of toJsonString's
     * output, because Gson skips static fields by default.
     */
    public static final Companion Companion = new Companion(null);


    /**
     * Every String field except currentApplication starts as "", so a device serialized before
     * gatherData runs gives empty strings rather than nulls for them.
     */
    public AndroidDevice() {
        id = "";
        name = "";
        modelNumber = "";
        installedApps = "";
        androidVersion = "";
        kernelVersion = "";
        apiKey = "";
    }

    /**
     * Records every installed package whose name starts with NORVOLIN_APPS_PREFIX into
     * installedApps.
     */
    private final void gatherApplicationsData(Context context) {
        // Flag 0 asks for basic package info, which already includes packageName and versionName.
        List<PackageInfo> applications = context.getPackageManager().getInstalledPackages(0);
        Intrinsics.checkNotNullExpressionValue(applications, "getInstalledPackages(...)");

        Iterable filteredApps = getApplicationsForThisApp(applications);
        Iterator filteredAppsRecords = filteredApps.iterator();

        while(filteredAppsRecords.hasNext()) {
            PackageInfo applicationPackageInfo = (PackageInfo)filteredAppsRecords.next();
            String versionName = applicationPackageInfo.versionName;
            // A package with no version name is recorded as "0", for example "com.norvolin.b-0".
            if (versionName == null) {
                versionName = "0";
            }

            Intrinsics.checkNotNull(versionName);
            (new StringBuilder()).append("packageName:").append(applicationPackageInfo.packageName).append(", versionName:").append(versionName);
            String packageName = applicationPackageInfo.packageName;
            Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
            this.saveApplicationData(packageName, versionName);
        }

    }

    private final List<PackageInfo> getApplicationsForThisApp(
         List<PackageInfo> applicationsOnPhone) {
        // Builds a new list and leaves the system's list untouched; the prefix match is
        // case-sensitive because ignoreCase is passed as false.
        List thisAppsApplications = new ArrayList();
        for (PackageInfo applicationPackageInfo : applicationsOnPhone){
            String packageName = applicationPackageInfo.packageName;
            Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
            if (StringsKt.startsWith(packageName, NORVOLIN_APPS_PREFIX, false)) {
                thisAppsApplications.add(applicationPackageInfo);
            }
        }
        return thisAppsApplications;
    }

    private final void saveApplicationData(String appName, String version) {
        // An entry is name, then "-", then version, so "com.norvolin.a" with "1.2.3" gives
        // "com.norvolin.a-1.2.3".
        String app = appName + APP_INFO_DELIMITER  + version;
        // Tested with the delimiter, so "com.norvolin.a" does not match inside "com.norvolin.ab".
        boolean appExists = StringsKt.contains(installedApps,
                appName + APP_INFO_DELIMITER, false);
        if (appExists) {
            // An existing entry is replaced by pattern. With installedApps "com.norvolin.a-1.2.3"
            // and version "1.2.4", the match covers the name and the three number groups, and the
            // result is "com.norvolin.a-1.2.4".
            String regex = appName + APP_INFO_DELIMITER + "[0-9]+.[0-9]+.[0-9]+";
            installedApps = (new Regex(regex)).replace(installedApps, app);
        } else {
            // The delimiter is added only after the first entry: "" becomes
            // "com.norvolin.a-1.2.3", and adding b then gives
            // "com.norvolin.a-1.2.3;com.norvolin.b-0".
            installedApps = installedApps + (installedApps.length() == 0 ? "" : APP_LIST_DELIMITER) + app;
        }
    }

    @SuppressLint("HardwareIds")
    public final void gatherData(Context context) {
        Intrinsics.checkNotNullParameter( context, "context");

        // Reads ANDROID_ID from secure settings, the same value SettingsHelperImpl.getDeviceId
        // returns.
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // getDefaultAdapter returns null on a device without Bluetooth; that case and an adapter
        // with no name both give an empty name.
        String deviceName = BluetoothAdapter.getDefaultAdapter() != null ? BluetoothAdapter.getDefaultAdapter().getName() : null;
        if (deviceName == null) {
            deviceName = "";
        }

        name = deviceName;
        String modelNumber = Build.MODEL;
        Intrinsics.checkNotNullExpressionValue(modelNumber, "MODEL");
        this.modelNumber = modelNumber;
        // Stores the SDK level as text, so level 33 becomes "33".
        androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        // Taken from the JVM system property, which on Android holds the kernel release.
        kernelVersion = System.getProperty("os.version");
        // Apps are added to the existing installedApps string, so calling gatherData again updates
        // or appends entries rather than starting over.
        gatherApplicationsData(context);
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getCurrentApplication() {
        return currentApplication;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setApiKey(String apiKey) {
        // Rejects null, so apiKey stays non-null once this setter has been used.
        Intrinsics.checkNotNullParameter(apiKey, "<set-?>");
        this.apiKey = apiKey;
    }

    public void setCurrentApplication(String currentApplication) {
        this.currentApplication = currentApplication;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public final String toJsonString() {

        // Gson writes the instance fields, with installedApps as one string; fields that are null,
        // such as an unset userId, are left out by default.
        String jsonString = (new Gson()).toJson(this);
        Intrinsics.checkNotNullExpressionValue(jsonString, "toJson(...)");
        return jsonString;
    }

    public static final class Companion {
        private Companion() {
        }


        /**
         * The marker argument is ignored; it lets outside code create an instance while the
         * no-argument constructor stays private.
         */
        @SuppressWarnings("unused")
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {

        }
    }
}
