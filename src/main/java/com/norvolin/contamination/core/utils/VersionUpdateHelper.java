/*
 * Defines an app-update helper: it compares installed and published versions, fetches published
 * version info, reports a download's status, and installs or removes a downloaded update by its
 * id. The same download keys and APK file-name patterns are exposed both as interface constants
 * and on a Companion singleton, with identical values.
 */
package com.norvolin.contamination.core.utils;

import java.io.IOException;

public interface VersionUpdateHelper {
    boolean isUpdateNewer(String installedVersion, String publishedVersion);

    void installUpdate(long downloadId);

    void removePendingUpdate(long downloadId);

    DownloadStatus getDownloadStatus(String currentVersion);

    String fetchPublishedVersionInfo(String url, String appName) throws IOException;

    public static final VersionUpdateHelper.Companion INSTANCE = VersionUpdateHelper.Companion.INSTANCE;
    public static final String KEY_DOWNLOAD_ID = "com.norvolin.contamination.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_ID";
    public static final String KEY_DOWNLOAD_APK_NAME = "com.norvolin.contamination.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME";
    /**
     * Matches a name ending in a hyphen, three digit groups joined by underscores, and then "apk",
     * such as "-1_2_3.apk". The dot is not escaped, so it matches any character.
     */
    public static final String APK_SUFFIX_PATTERN = "-[0-9]+_[0-9]+_[0-9]+.apk";
    public static final String APK_APP_NAME_DELIM = "-";
    public static final String APK_EXTENSION = ".apk";

    /**
     * Holds copies of the interface constants; its single instance is reachable through the
     * interface's INSTANCE field.
     */
    public static final class Companion {
        public static final String APK_APP_NAME_DELIM = "-";
        public static final String APK_EXTENSION = ".apk";
        public static final String APK_SUFFIX_PATTERN = "-[0-9]+_[0-9]+_[0-9]+.apk";
        public static final String KEY_DOWNLOAD_APK_NAME = "com.norvolin.contamination.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME";
        public static final String KEY_DOWNLOAD_ID = "com.norvolin.contamination.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_ID";

        static final Companion INSTANCE = new Companion();

        private Companion() {
            super();
        }

    }
}
