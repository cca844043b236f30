package com.norvolin.android.core.utils

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import androidx.core.content.FileProvider
import com.norvolin.android.core.utils.DownloadStatus.Companion.Status
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request

class VersionUpdateHelperImpl(val context: Context) : VersionUpdateHelper {

    // MARK: - private constant definitions

    private val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    // MARK: - private helpers

    /** Returns the fingerprint (hash value) of a signature. */
    private fun extractFingerprint(signature: Signature): String {
        // Stays empty if the digest algorithm is unavailable. Callers treat an empty fingerprint
        // as invalid.
        val sb = StringBuilder()
        val bytes: ByteArray = signature.toByteArray()
        try {
            val md = MessageDigest.getInstance("SHA1")
            md.update(bytes)
            val digest = md.digest()
            for (b in digest) {
                // Masking with 0xFF stops negative bytes from sign-extending. Padding to two
                // digits means a 20-byte SHA-1 digest always becomes 40 hex characters.
                var hex = Integer.toHexString(b.toInt() and 0xFF)
                if (hex.length == 1) hex = "0$hex"
                sb.append(hex)
            }
        }
        catch (e:NoSuchAlgorithmException) {
            Logger.error(e.toString())
        }
        return sb.toString()
    }

    private fun getAppShortName(): String? {
        val packageInfo = getPackageInfo()
        // Keeps the text after the last dot of the package name. For example, "com.norvolin.foo"
        // gives "foo".
        return packageInfo?.packageName?.substring(packageInfo.packageName.lastIndexOf(".") + 1)
    }

    /** Returns the fingerprint of the archived package or      an empty string ("") if invalid. */
    private fun getArchivedPkgFingerprint(filePath: String): String {
        var signature: Signature? = null
        // Only the first signer is read, on both API paths.
        if (Build.VERSION.SDK_INT < 28) {
            // deprecated since API 28
            signature = context.packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES)
                ?.signatures?.get(0)
        } else {
            signature = context.packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNING_CERTIFICATES)
                ?.signingInfo?.apkContentsSigners?.get(0)
        }
        return signature?.let { extractFingerprint(it) } ?: ""
    }

    private fun getAuthority(): String? {
        // get app short name
        val appShortName = getAppShortName()
        // For example, the short name "foo" gives "com.norvolin.foo.fileprovider". The result is
        // null when package info cannot be read.
        return appShortName?.let { "com.norvolin.${it}.fileprovider" }
    }

    private fun getFileURI(path: String): Uri? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // deprecated, but necessary pre API 24
            Uri.parse("file://$path")
        } else {
            val authority = getAuthority()
            authority?.let { FileProvider.getUriForFile(context, it, File(path)) }
        }
    }

    /** Returns the fingerprint of the own package or      an empty string ("") if invalid. */
    private fun getOwnPkgFingerPrint(): String {
        var signature: Signature? = null
        try {
            if (Build.VERSION.SDK_INT < 28) {
                // deprecated since API 28
                signature = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                    ?.signatures?.get(0)
            } else {
                signature = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    ?.signingInfo?.apkContentsSigners?.get(0)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error(e.toString())
        }
        return signature?.let{ extractFingerprint(it)} ?: ""
    }

    private fun getPackageInfo(): PackageInfo? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e:PackageManager.NameNotFoundException) {
            Logger.error(e.toString())
            null
        }
    }

    private fun getVersionFromApkName(apkName: String): String {
        // Apk name is expected in format "<App Name>-<version>.apk"
        return apkName.substring(apkName.indexOf("-") + 1, apkName.indexOf(".")).replace("_", ".")
    }

    /** Returns true if the fingerprint of the given      installation package matches the fingerprint of the own app package. */
    private fun isFingerprintValid(path: String): Boolean {
        val ownFingerprint = getOwnPkgFingerPrint()
        val fingerprintToCheck = getArchivedPkgFingerprint(path)
        // An empty own fingerprint never counts as a match, so two unreadable signatures are not
        // treated as equal.
        return (ownFingerprint.isNotEmpty() && ownFingerprint == fingerprintToCheck)
    }

    // MARK: - public functions (VersionUpdateHelper interface)

    override fun fetchPublishedVersionInfo(url: String, appName: String): String {
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        val response = client.newCall(request).execute()
        // use closes the body, and with it the response, on every return.
        response.body?.use {
            val reader = BufferedReader(InputStreamReader(it.byteStream()))
            var line: String? = reader.readLine()
            // Apk name is expected in format "<App Name>-<version>.apk"
            val pattern = Pattern.compile(appName + "-[0-9]+_[0-9]+_[0-9]+.apk")
            while (line != null) {
                val matcher = pattern.matcher(line)
                if(matcher.find()) {
                    val index = matcher.start()
                    // The matched name ends the cut, whatever other names the line holds; it
                    // includes the extension.
                    val endIndex = matcher.end()

                    val apkName = line.substring(index, endIndex)
                    return apkName.substring(apkName.indexOf("-") + 1, apkName.indexOf(".")).replace("_", ".")
                }
                line = reader.readLine()
            }
        }
        return ""
    }

    override fun getDownloadStatus(currentVersion: String): DownloadStatus {
        var status: Status = Status.NOT_STARTED
        // The defaults -1 and "" both mean no pending download is recorded.
        val id = sharedPrefs.getLong("com.norvolin.android.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_ID", -1)
        val apkName = sharedPrefs.getString("com.norvolin.android.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME", "") ?: ""
        if (id != (-1).toLong() && !apkName.isEmpty()) {
            val version = getVersionFromApkName(apkName)
            // A recorded download that is not newer than the running version is removed and
            // reported as DISCARDED.
            if (isUpdateNewer(currentVersion, version)) {
                val query: DownloadManager.Query = DownloadManager.Query()
                    .setFilterById(id)
                    .setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
                val cursor = downloadManager.query(query)
                // The query keeps only successful downloads, so any row means the download is
                // ready. Every other state is reported as IN_PROGRESS; use closes the cursor.
                status = cursor.use { if (it.count > 0) Status.READY else Status.IN_PROGRESS }
            } else { // mark as download is discarded
                removePendingUpdate(id)
                status = Status.DISCARDED
            }
        }
        return DownloadStatus(id, status)
    }

    override fun installUpdate(id: Long) {
        val downloadPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/"
        val apkName = sharedPrefs.getString("com.norvolin.android.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME", "") ?: ""
        val path = downloadPath + apkName
        if (!apkName.isEmpty() && File(path).exists()) {
            // The update is installed only if it carries the same signing fingerprint as this app.
            // Every failing path removes both the stored record and the download.
            if (isFingerprintValid(path)) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // The two flags use distinct bits, so adding them gives the same result as
                    // or-ing them.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_ACTIVITY_NEW_TASK
                }
                val uri = getFileURI(path)
                uri?.let {
                    intent.setDataAndType(it, downloadManager.getMimeTypeForDownloadedFile(id))
                    context.startActivity(intent)
                } ?: removePendingUpdate(id)
            } else {
                Logger.error("Signature of downloaded APK doesn't match. APK won't be installed!")
                // mark as download is discarded
                removePendingUpdate(id)
            }
        } else {
            Logger.error("Downloaded update lost. Installation not possible!")
            // mark as download is discarded
            removePendingUpdate(id)
        }
    }

    override fun isUpdateNewer(current: String, update: String): Boolean {
        val updateParts: Array<String>
        val currentParts: Array<String>
        updateParts = update.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() // pattern: 1.1.1
        currentParts = current.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Only versions with exactly three dot-separated parts are compared. Anything else is
        // never reported as newer.
        if (updateParts.size != 3 || currentParts.size != 3) return false
        try {
            // The first part that differs decides the result, compared as numbers, so 1.10.0 is
            // newer than 1.9.9. Equal versions and non-numeric parts return false.
            for (i in currentParts.indices) {
                val currentPart = currentParts[i].toInt()
                val updatePart = updateParts[i].toInt()
                if (updatePart > currentPart) {
                    return true
                } else if (updatePart < currentPart) {
                    return false
                }
            }
        }
        catch (e:NumberFormatException) {
            Logger.error(e.toString())
        }
        return false
    }

    override fun removePendingUpdate(id: Long) {
        val editor = sharedPrefs.edit()
        editor.remove("com.norvolin.android.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_ID")
        editor.remove("com.norvolin.android.core.utils.VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME")
        editor.apply()
        // The stored record is cleared first, so later status checks report NOT_STARTED even if
        // removing the download fails.
        downloadManager.remove(id)
    }
}
