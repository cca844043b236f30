/*
 * Manages an app update delivered as an APK. It scans a published page for the first file name
 * that matches the app and reads a dotted version from it. It tracks one DownloadManager download
 * through two SharedPreferences entries, the download id and the APK name, and compares the stored
 * version with the running one. Before any install intent is sent, the SHA-1 of the downloaded
 * APK's first signer must equal the running app's. installUpdate splits by API level: from API 29
 * it gets a content URI from DownloadManager, and below that it resolves a file path and wraps it
 * with FileProvider.
 */
package com.norvolin.contamination.core.utils

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import logging.Logger
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * sharedPrefs and downloadManager both come from the constructor's context, so that Context must
 * give access to preferences, the package manager and the download service.
 */
internal class VersionUpdateHelperImpl(val context: Context) : VersionUpdateHelper {

    // Private functions --------------------------------------------------------------------------

    private fun getAppShortName(): String? {
        // Null when the package info can't be read, and then getAuthority and getFileURI return
        // null as well.
        val appName = getPackageInfo()?.packageName
        // The last segment of the package name: "com.norvolin.x" gives "x", so the authority below
        // is "com.norvolin.x.fileprovider". That authority must match the provider declared in the
        // manifest.
        return appName?.substring(appName.lastIndexOf(".") + 1)
    }

    private fun getAuthority(): String? {
        val shortName = getAppShortName()
        return if (shortName != null) "com.norvolin.$shortName.fileprovider" else null
    }

    /**
     * Used only below API 29. Returns null when no row matches the id, the status is anything but
     * successful, or the local URI column is null.
     */
    private fun getDownloadedFilePath(downloadId: Long): String? {
        val query = DownloadManager.Query().apply {
            setFilterById(downloadId)
        }

        val cursor = downloadManager.query(query)

        if (cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                val uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                // Closed here because the return below skips the close at the end of the method.
                cursor.close()
                return uriString?.let {
                    val uri = Uri.parse(it)
                    uri.path
                }
            }
        }
        cursor.close()

        return null
    }

    /**
     * Uses the same status check as getDownloadedFilePath, but closes the cursor before asking
     * DownloadManager for a URI, and only asks for a successful download.
     */
    private fun getDownloadedFileUri(downloadId: Long): Uri? {
        val query = DownloadManager.Query().apply {
            setFilterById(downloadId)
        }

        val cursor = downloadManager.query(query)
        var result = false

        if (cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            result = status == DownloadManager.STATUS_SUCCESSFUL
        }
        cursor.close()

        if (!result) {
            return null
        }

        // For Android 10 (API 29) and above, use DownloadManager API to get the URI
        return try {
            downloadManager.getUriForDownloadedFile(downloadId)
        } catch (e: Exception) {
            Logger.error("Failed to get URI for downloaded file: ${e.message}")
            null
        }
    }

    /**
     * Turns a plain path into a content URI that the installer can open with the read grant set on
     * the intent. Returns null when no authority can be built.
     */
    private fun getFileURI(filePath: String): Uri? {

        // Implementation for Android < 10 (API < 29)
        val authority = getAuthority()
        if (authority != null) {
            return FileProvider.getUriForFile(context, authority, File(filePath))
        } else {
            return null
        }
    }

    /**
     * Returns "" when the package can't be found or has no signer, and isFingerprintValid then
     * rejects every APK.
     */
    private fun getOwnPkgFingerPrint(): String {
        var signature: Signature? = null

        try {
            // API 28 and below read the legacy signatures array, and newer levels read
            // signingInfo.apkContentsSigners. In both cases only the first entry is compared.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                // Implementation for Android 9 (API 28) and below
                @Suppress("DEPRECATION")
                signature = context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.GET_SIGNATURES
                )?.signatures?.get(0)

            } else {

                // Implementation for Android 10 (API 29) and above
                @Suppress("DEPRECATION")
                signature = context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.GET_SIGNING_CERTIFICATES
                )?.signingInfo?.apkContentsSigners?.get(0)

            }

        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error(e.toString())
        }

        return signature?.let {
            extractFingerprint(it)
        } ?: ""
    }

    /**
     * Reads the signer of an APK file on disk. getPackageArchiveInfo returns null for a file it
     * can't parse, so that case yields "".
     */
    private fun getArchivedPkgFingerprint(filePath: String): String {
        var signature: Signature? = null

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                // Implementation for Android 9 (API 28) and below
                @Suppress("DEPRECATION")
                signature = context.packageManager.getPackageArchiveInfo(
                    filePath, PackageManager.GET_SIGNATURES
                )?.signatures?.get(0)
        } else {
            @Suppress("DEPRECATION")
            signature = context.packageManager.getPackageArchiveInfo(
                filePath, PackageManager.GET_SIGNING_CERTIFICATES
            )?.signingInfo?.apkContentsSigners?.get(0)
        }

        return signature?.let {
            extractFingerprint(it)
        } ?: ""
    }

    /**
     * Writes the SHA-1 of the signature bytes as lowercase hex, two digits per byte, so a 20-byte
     * digest gives 40 characters. Returns "" if SHA1 isn't available.
     */
    private fun extractFingerprint(sig: Signature): String {
        val buffer = StringBuilder()
        val signature = sig.toByteArray()
        try {
            val md: MessageDigest = MessageDigest.getInstance("SHA1")
            md.update(signature)
            val sh: ByteArray = md.digest()
            for (c in sh) {
                // Masking turns a negative byte such as -1 into 255, which prints as "ff" rather
                // than "-1".
                val hex: String = (c.toInt() and 0xFF).toString(16)
                // A value below 16, such as 10, prints as "a", so a "0" is prepended to keep two
                // digits: "0a".
                if (hex.length == 1)
                    buffer.append("0").append(hex)
                else
                    buffer.append(hex)
            }
        } catch (e: NoSuchAlgorithmException) {
            // should never happen
            Logger.error(e.toString())
        }

        return buffer.toString()
    }

    private fun getPackageInfo(): PackageInfo? {
        var pi: PackageInfo? = null
        try {

                // Flags 0 are enough because callers only read basic fields such as packageName.
                pi = context.packageManager.getPackageInfo(context.packageName, 0)

        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error(e.toString())
        }
        return pi
    }

    private fun isFingerprintValid(filePath: String): Boolean {

        val ownFingerprint = getOwnPkgFingerPrint()
        val downloadedFingerprint = getArchivedPkgFingerprint(filePath)

        // Checking only ownFingerprint is enough. Once it is non-empty, equality forces the
        // downloaded one to be non-empty too, so two empty strings never pass.
        return ownFingerprint.isNotEmpty() && ownFingerprint == downloadedFingerprint
    }

    /**
     * getPackageArchiveInfo needs a file path, so the content URI is copied to a cache file, and
     * finally deletes that copy on every outcome.
     */
    private fun isDownloadedUriFingerprintValid(uri: Uri): Boolean {
        // Scoped storage: copy the download into the app cache to read its signature
        val copy = File(context.cacheDir, "pending_update_check.apk")
        return try {
            // The resolver can return a null stream, and that counts as a failed check. finally
            // still runs.
            val input = context.contentResolver.openInputStream(uri) ?: return false
            input.use { inStream ->
                copy.outputStream().use { outStream -> inStream.copyTo(outStream) }
            }
            isFingerprintValid(copy.absolutePath)
        } catch (e: Exception) {
            Logger.error("Failed to read downloaded APK: ${e.message}")
            false
        } finally {
            copy.delete()
        }
    }

    /**
     * Takes the text between the first "-" and the first "." and turns underscores into dots:
     * "app-2_0_1.apk" gives "2_0_1", then "2.0.1". If there is no "-", the slice starts at index
     * 0.
     */
    private fun getVersionFromApkName(filename: String): String {
        return filename.substring(filename.indexOf("-") + 1, filename.indexOf("."))
            .replace(Regex("_"), ".")
    }

    // Public functions ---------------------------------------------------------------------------

    @Throws(IOException::class)
    override fun fetchPublishedVersionInfo(url: String, appName: String): String {
        // execute() runs synchronously on the calling thread. An IOException reaches the caller,
        // and the status code is not checked, so any body returned is scanned.
        val response = OkHttpClient()
            .newCall(
                Request.Builder()
                    .url(url)
                    .build()
            ).execute()

        // use closes the body, and with it the response, on every return.
        response.body?.use {
            val bufferedReader = BufferedReader(InputStreamReader(it.byteStream()))
            var line = bufferedReader.readLine()

            // As soon as the pattern matches on the html-source the version-name is extracted
            val fileNamePattern = Pattern.compile(appName + VersionUpdateHelper.APK_SUFFIX_PATTERN)
            // Only the first matching line counts. The result is "" when no line matches or the
            // body is null.
            while (line != null) {
                val matcher = fileNamePattern.matcher(line)
                if (matcher.find()) {
                    // Cuts the matched name, so a line containing "app-2_0_1.apk" yields
                    // "app-2_0_1.apk" and then "2.0.1", whatever other names the line holds.
                    val versionInfo = line.substring(
                        matcher.start(),
                        matcher.end()
                    )

                    return versionInfo.substring(
                        versionInfo.indexOf("-") + 1,
                        versionInfo.indexOf(".")
                    ).replace(Regex("_"), ".")
                }
                line = bufferedReader.readLine()
            }
        }

        return ""
    }

    /**
     * With no stored id (-1) or an empty name, the result is NOT_STARTED. A stored APK that isn't
     * newer is removed and reported DISCARDED. Otherwise DownloadManager decides between READY and
     * IN_PROGRESS. Example: current "2.0.1" with stored "app-2_0_1.apk" is not newer, so
     * DISCARDED.
     */
    override fun getDownloadStatus(currentVersion: String): DownloadStatus {

        val downloadId = sharedPrefs
            .getLong(VersionUpdateHelper.KEY_DOWNLOAD_ID, -1)
        val apkFileName = sharedPrefs
            .getString(VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME, "") ?: ""

        return if (downloadId != -1L && apkFileName.isNotEmpty()) {
            val updateAvailable = isUpdateNewer(
                current = currentVersion,
                update = getVersionFromApkName(apkFileName)
            )
            if (updateAvailable) {
                val query = DownloadManager.Query().apply {
                    setFilterById(downloadId)
                    setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
                }
                // The query is filtered to successful rows, so any other state of this id, or no
                // row at all, is reported as IN_PROGRESS; use closes the cursor.
                downloadManager.query(query).use { cursor ->
                    if (cursor.count > 0) {
                        DownloadStatus(downloadId, DownloadStatus.Companion.Status.READY)

                    } else {
                        DownloadStatus(downloadId, DownloadStatus.Companion.Status.IN_PROGRESS)
                    }
                }
            } else {
                // Both keys are cleared here, so the next call returns NOT_STARTED.
                removePendingUpdate(downloadId)
                DownloadStatus(downloadId, DownloadStatus.Companion.Status.DISCARDED)
            }
        } else {
            DownloadStatus(downloadId, DownloadStatus.Companion.Status.NOT_STARTED)
        }
    }

    /**
     * Compares exactly three numeric parts from left to right, and the first part that differs
     * decides. For current "1.10.0" and update "1.9.5", 9 < 10 gives false. Equal versions, any
     * other part count or a non-numeric part all give false.
     */
    override fun isUpdateNewer(current: String, update: String): Boolean {
        // dropLastWhile removes trailing empty strings, so "1.2.3." still counts as three parts.
        val updateVersion = update.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        val currentVersion = current.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()

        if (updateVersion.size == 3 && currentVersion.size == 3) {
            try {
                for (i in updateVersion.indices) {
                    val currentNumber = currentVersion[i].toInt()
                    val updateNumber = updateVersion[i].toInt()

                    if (updateNumber > currentNumber) {
                        return true
                    } else
                        if (updateNumber < currentNumber) {
                            return false
                        }
                }
            } catch (e: NumberFormatException) {
                // A bad part found after earlier parts compared equal falls through to false.
                Logger.error(e.toString())
            }
        }

        return false
    }

    /**
     * Every exit that doesn't launch the installer calls removePendingUpdate. After a launch, the
     * stored keys are left in place.
     */
    override fun installUpdate(downloadId: Long) {
        // Retrieve the filename for install intent
        val downloadedFileName = sharedPrefs
            .getString(VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME, "") ?: ""
        if (downloadedFileName.isEmpty()) {
            Logger.error("No APK file name stored. Installation not possible!")
            removePendingUpdate(downloadId)
        } else {
            val downloadUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 (API 29) implementation

                val uri = getDownloadedFileUri(downloadId)

                // Ensure file is signed with the same certificate as the app instance
                if (uri != null && !isDownloadedUriFingerprintValid(uri)) {
                    Logger.error("Signature of downloaded APK doesn't match. APK won't be installed!")
                    removePendingUpdate(downloadId)
                    return
                }

                // The DownloadManager content URI goes to the intent as it is.
                uri
            } else {
                // Implementation for Android 9 (API 28) and below

                val downloadedFilePath = getDownloadedFilePath(downloadId)
                if (downloadedFilePath == null) {
                    Logger.error("Downloaded update lost. Installation not possible!")
                    removePendingUpdate(downloadId)
                    return
                }

                // Ensure file still exists
                val file = File(downloadedFilePath)
                if (!file.exists()) {
                    Logger.error("Downloaded file does not exist at path: $downloadedFilePath")
                    removePendingUpdate(downloadId)
                    return
                }

                // Ensure file is signed with the same certificate as the app instance
                if (!isFingerprintValid(downloadedFilePath)) {
                    Logger.error("Signature of downloaded APK doesn't match. APK won't be installed!")
                    removePendingUpdate(downloadId)
                    return
                }

                // File URIs can't be handed to other apps from API 24, so the verified path is
                // wrapped by FileProvider.
                getFileURI(downloadedFilePath)
            }
            if (downloadUri != null) {
                Logger.debug("Installing APK from URI: $downloadUri")

                // Launch the install action
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // NEW_TASK lets the activity start from a Context that isn't an Activity, and
                    // READ_URI_PERMISSION lets the installer open the content URI.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    // The MIME type comes from the DownloadManager record, not from the file name.
                    val mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId)
                    setDataAndType(downloadUri, mimeType)
                }

                // Try to start the intent - in a try-catch to handle potential errors
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Logger.error("Failed to start install activity: ${e.message}")
                    removePendingUpdate(downloadId)
                }
            } else {
                Logger.error("Failed to get URI for APK file. Installation not possible!")
                removePendingUpdate(downloadId)
            }
        }
    }

    override fun removePendingUpdate(downloadId: Long) {
        // Both keys are removed in one edit, so getDownloadStatus never sees only one of them.
        // apply writes asynchronously.
        with (sharedPrefs.edit()) {
            remove(VersionUpdateHelper.KEY_DOWNLOAD_ID)
            remove(VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME)
            apply()
        }
        // DownloadManager.remove also deletes the downloaded file.
        downloadManager.remove(downloadId)
    }

    // Private properties ------------------------------------------------------------------------
    private val sharedPrefs = context.getSharedPreferences(
        "${context.packageName}_preferences",
        Context.MODE_PRIVATE)

    /**
     * Declared after the methods but set during construction, before any method can run.
     */
    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

}
