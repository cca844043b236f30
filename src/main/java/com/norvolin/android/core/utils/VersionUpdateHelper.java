/*
 * Sets the contract for fetching published version info, checking and tracking an update download,
 * and installing or discarding it. It also holds constants shared by implementations: preference
 * keys for a download's APK name and id, and a filename suffix pattern. APK_SUFFIX_PATTERN matches
 * a dash and three underscore-separated numbers ending in apk, e.g. "-1_4_12.apk". Companion
 * repeats the same constants as static fields behind a single instance.
 */
package com.norvolin.android.core.utils;

public interface VersionUpdateHelper {

    String APK_SUFFIX_PATTERN = "-[0-9]+_[0-9]+_[0-9]+.apk";
    String APK_EXTENSION = ".apk";
    String APK_APP_NAME_DELIM = "-";
    String KEY_DOWNLOAD_APK_NAME = "com.norvolin.android.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME";
    String KEY_DOWNLOAD_ID = "com.norvolin.android.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_ID";
    Companion COMPANION = Companion.INSTANCE;

    void installUpdate(long downloadId);

    void removePendingUpdate(long downloadId);

    /**
     * The url and app name meanings are left to implementations.
     */
    String fetchPublishedVersionInfo(String url, String appName);

    DownloadStatus getDownloadStatus(String currentVersion);

    boolean isUpdateNewer(String installedVersion, String publishedVersion);

    final class Companion {
        public static final String APK_SUFFIX_PATTERN = "-[0-9]+_[0-9]+_[0-9]+.apk";
        public static final String APK_EXTENSION = ".apk";
        public static final String APK_APP_NAME_DELIM = "-";
        public static final String KEY_DOWNLOAD_APK_NAME = "com.norvolin.android.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME";
        public static final String KEY_DOWNLOAD_ID = "com.norvolin.android.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_ID";
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
