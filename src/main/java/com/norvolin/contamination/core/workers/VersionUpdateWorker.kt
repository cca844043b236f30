/*
 * Schedules and runs a periodic WorkManager job that looks for a newer published build of the app
 * and downloads its APK through DownloadManager. initUpdateRequests reads the installed version
 * name and the last package-name segment, derives the download page URL, and enqueues a unique,
 * network-constrained 12-hour request carrying these as input data. Each doWork run reads that
 * input and skips the check when a download id is already stored in the default shared preferences
 * or write permission is missing. Otherwise requestUpdate fetches and compares the published
 * version, and startAPKDownLoad stores the new download id and APK name back into those same
 * preferences.
 */
package com.norvolin.contamination.core.workers

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.norvolin.contamination.core.utils.VersionUpdateHelper
import com.norvolin.contamination.core.utils.VersionUpdateHelperImpl
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import logging.Logger

class VersionUpdateWorker (context : Context, workerParams : WorkerParameters): Worker(context, workerParams) {
    companion object {
        const val TAG = "VersionUpdateWorker"
        private const val VERSION_UPDATE_WORK_TAG = "com.norvolin.contamination.core.workers"
        const val DOWNLOAD_PAGE_URL = "com.norvolin.contamination.core.workers.VersionUpdateWorker.DOWNLOAD_PAGE_URL"
        const val APP_SIMPLE_NAME = "com.norvolin.contamination.core.workers.VersionUpdateWorker.APP_SIMPLE_NAME"
        const val CURRENT_APP_VERSION = "com.norvolin.contamination.core.workers.VersionUpdateWorker.CURRENT_APP_VERSION"
        const val PERMISSIONS_GRANTED = "com.norvolin.contamination.core.workers.VersionUpdateWorker.PERMISSIONS_GRANTED"

        fun initUpdateRequests(context: Context, baseUrl: String) {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0)
            val versionName = packageInfo.versionName
            // Takes the text after the last dot, so "a.b.myapp" gives "myapp"; a name with no dot
            // gives lastIndexOf -1 and the whole name is used.
            val appSimpleName = packageInfo.packageName.substring(packageInfo.packageName.lastIndexOf(".") + 1)
            // baseUrl is joined with no separator, so "base/" plus "myapp" gives "base/myapp/",
            // which later has the APK file name appended directly.
            val downloadPageUrl = baseUrl + appSimpleName + "/"
            // No PERMISSIONS_GRANTED value is put here, so doWork reads its default of false and
            // falls back to the runtime permission check.
            val data: Data = Data.Builder()
                .putString(DOWNLOAD_PAGE_URL, downloadPageUrl)
                .putString(APP_SIMPLE_NAME, appSimpleName)
                .putString(CURRENT_APP_VERSION, versionName)
                .build()

            val periodicWorkRequest =
                PeriodicWorkRequest.Builder(VersionUpdateWorker::class.java, 12, TimeUnit.HOURS)
                    .addTag(VERSION_UPDATE_WORK_TAG)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .setInputData(data)
                    .build()

            // The package name is the unique work name and REPLACE swaps out any existing request
            // under it, so repeated calls leave only one schedule with fresh input data.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                context.packageName, ExistingPeriodicWorkPolicy.REPLACE,
                periodicWorkRequest
            )
        }
    }

    private lateinit var versionUpdateHelper : VersionUpdateHelper

    /**
     * Dots in the version become underscores, e.g. "myapp" and "1.2.3" give "myapp-1_2_3.apk".
     */
    private fun getApkName(appName: String, versionName: String) = appName + "-" + versionName.replace("\\.".toRegex(), "_") + ".apk"

    /**
     * doWork treats any stored id of zero or more as a pending download and stops checking, so
     * writing here suppresses later version checks.
     */
    private fun saveDownloadToPreference(downloadId: Long, apkName: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = preferences.edit()
        editor.run {
            putLong(VersionUpdateHelper.KEY_DOWNLOAD_ID, downloadId)
            putString(VersionUpdateHelper.KEY_DOWNLOAD_APK_NAME, apkName)
            apply()
        }
    }

    private fun requestUpdate(downloadPageUrl: String, appSimpleName: String, currentAppVersion: String): Result {
        Logger.log("downloadPageURL: $downloadPageUrl")
        Logger.log("appName: $appSimpleName")
        Logger.log("appVersion: $currentAppVersion")

        return try {
            val publishedVersion = versionUpdateHelper.fetchPublishedVersionInfo(downloadPageUrl, appSimpleName)
            // An empty published version ends the run as failure without comparing versions.
            if(publishedVersion.isEmpty()) {
                Result.failure()
            } else {
                val isUpdateNewer = versionUpdateHelper.isUpdateNewer(currentAppVersion, publishedVersion)
                if(isUpdateNewer) {
                    val apkName = getApkName(appSimpleName, publishedVersion)
                    val downloadManager = ContextCompat.getSystemService(applicationContext, DownloadManager::class.java)
                    startAPKDownLoad(downloadManager, downloadPageUrl, apkName)
                    Result.success()
                } else {
                    Logger.log("Current version (${currentAppVersion}) up to date with published version (${publishedVersion}).")
                    // Being up to date returns retry rather than success, so WorkManager reruns
                    // the work with backoff in addition to the periodic schedule.
                    Result.retry()
                }
            }
        } catch(e: IOException) {
            Logger.log("${e}")
            Result.retry()
        } catch(e: Exception) {
            Logger.error("${e}")
            Result.failure()
        }
    }

    private fun startAPKDownLoad(downloadManager: DownloadManager?, downloadPageUrl:String, apkName:String ) {
        requireNotNull(downloadManager)

        val url = "$downloadPageUrl$apkName"
        // The APK lands in the public Downloads directory under its versioned name, which is also
        // how an earlier copy is found.
        val localPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/$apkName"
        var downloadId = 0L
        val localFile = File(localPath)
        // An existing file is registered as an already completed download instead of being fetched
        // again, so an id is still obtained and saved.
        if(localFile.exists()) {
            downloadId = downloadManager.addCompletedDownload(
                apkName,
                apkName,
                false,
                "application/vnd.android.package-archive",
                localPath,
                localFile.length(),
                false
            )
        } else {
            val fileUri: Uri = Uri.parse("file://$localPath")
            val mRequest: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
            mRequest.setDestinationUri(fileUri)
            downloadId = downloadManager.enqueue(mRequest)
        }
        saveDownloadToPreference(downloadId, apkName)
    }

    override fun doWork(): Result {
        // A missing key reads as false.
        val permissionsGranted = inputData.getBoolean(PERMISSIONS_GRANTED, false)
        var versionCheckResult = Result.failure()
        try {
            // A missing input value makes requireNotNull throw IllegalArgumentException, caught
            // below, leaving the result as failure.
            val downloadPageUrl: String = requireNotNull(inputData.getString(DOWNLOAD_PAGE_URL))
            val appSimpleName: String = requireNotNull(inputData.getString(APP_SIMPLE_NAME))
            val currentAppVersion: String = requireNotNull(inputData.getString(CURRENT_APP_VERSION))

            versionUpdateHelper = VersionUpdateHelperImpl(applicationContext)
            val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val reference = preferences.getLong(
                VersionUpdateHelper.KEY_DOWNLOAD_ID,
                -1
            )
            // -1 is the default for an absent key, so only a stored id of zero or more counts as a
            // queued or running download.
            val queuedOrRunningDownload = reference >-1
            // An explicit grant in the input short-circuits the check; otherwise the API level
            // decides between checkCallingOrSelfPermission and checkSelfPermission for external
            // storage writes.
            val isReadWriteGranted = permissionsGranted || if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                applicationContext.checkCallingOrSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
            } else {
                //check if need to request permission
                ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && applicationContext.checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED )
            }

            // Both a pending download and missing permission give failure without any network
            // call.
            versionCheckResult = if( !queuedOrRunningDownload && isReadWriteGranted ) {
                 requestUpdate(downloadPageUrl, appSimpleName, currentAppVersion)
            } else {
                Result.failure()
            }
        } catch (e: IllegalArgumentException) {
            // Only the rejection reason is logged, and the failure set before the try is returned.
            Logger.log("Version update request (check/download) rejected: ${e.message}")
        }

        return versionCheckResult
    }
}
