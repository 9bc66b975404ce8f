/*
 * Stateless helpers, exposed to Java as static calls through @JvmStatic, and holding only
 * constants. They cover network and Wi-Fi checks, service and process queries, the rewarded
 * ad-free window read from the app prefs, text formatting of times and sizes, content row counts,
 * touch dimming, and scheduling a one-off job. formatDuration goes through formatMillisToHms,
 * which pads each part with twoDigits. NetworkService reports Wi-Fi state through isWifiConnected.
 */
package com.elbelio.smartremote.rokuremote.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.text.format.DateUtils
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.elbelio.smartremote.rokuremote.app.MyApplication
import com.elbelio.smartremote.rokuremote.service.NetJobService
import java.text.DecimalFormat
import java.text.ParseException
import java.util.Locale

/**
 * Several platform calls below, such as activeNetworkInfo, TYPE_WIFI and getRunningServices, are
 * deprecated; this silences those warnings for the whole object.
 */
@Suppress("DEPRECATION")
object Logger {

    // How long a rewarded ad keeps the remote free of ads.
    const val lookbackMinutes = 2

    /**
     * Fixed job id, so scheduling again with the same id replaces a pending job instead of adding
     * a second one.
     */
    private const val NET_JOB_ID = 1001
    private const val NET_JOB_DELAY_MS = 10_000L

    @JvmStatic
    fun log(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun isWifiConnected(context: Context?): Boolean {
        // A null context or no active network leaves info null, which reads as not connected.
        val info = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    @JvmStatic
    fun openWifiSettings(context: Context?) {
        // NEW_TASK lets a non-activity context, such as a service or the application, start the
        // settings screen; a null context does nothing.
        context?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Colours the status bar with the theme's dark primary colour. */
    @JvmStatic
    fun applyStatusBarColor(activity: Activity) {
        val value = TypedValue()
        // If the theme lacks the attribute, the bar keeps its current colour.
        if (activity.theme.resolveAttribute(android.R.attr.colorPrimaryDark, value, true)) {
            activity.window.statusBarColor = value.data
        }
    }

    @JvmStatic
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE puts no cap on the list; services are matched by fully qualified class
        // name.
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }

    @JvmStatic
    fun isAppInBackground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Counts as background unless a process named like the package is at foreground
        // importance; a null process list counts as background.
        return manager.runningAppProcesses.orEmpty().none {
            it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    /** True while no rewarded free access is running, that is once the stored reward time has passed. */
    @JvmStatic
    @Throws(ParseException::class)
    fun isWithinTimeWindow(): Boolean {
        // Without the application or its prefs the time is 0, so the check passes and no reward is
        // treated as running.
        val rewardTime = MyApplication.application?.prefs?.rewardTime ?: 0L
        return System.currentTimeMillis() >= rewardTime
    }

    /** Two digits, zero padded: 7 gives "07". */
    @JvmStatic
    fun twoDigits(value: Long): String = String.format(Locale.US, "%02d", value)

    /** "MM:SS", or "HH:MM:SS" from one hour on. */
    @JvmStatic
    fun formatMillisToHms(millis: Long): String {
        // Integer division drops the milliseconds. For example, 3,725,000 ms is 3725 s, giving
        // minutes 62 % 60 = 2 and seconds 5; since 3725 ≥ 3600, the hour 1 is prefixed, giving
        // "01:02:05".
        val seconds = millis / 1000
        val minutesAndSeconds = twoDigits(seconds / 60 % 60) + ":" + twoDigits(seconds % 60)
        return if (seconds >= 3600) twoDigits(seconds / 3600) + ":" + minutesAndSeconds else minutesAndSeconds
    }

    @JvmStatic
    fun formatDuration(millis: Int): String = formatMillisToHms(millis.toLong())

    @JvmStatic
    fun formatFileSize(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var size = bytes.toDouble()
        var unit = 0
        // Divides by 1024 until the size is below 1024 or the unit is TB. For example, 1,572,864
        // bytes becomes 1536 KB, then 1.5 MB, printed as "1.5 MB".
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return DecimalFormat("#,##0.#").format(size) + " " + units[unit]
    }

    /** "5 minutes ago" style text for an epoch-millis time. */
    @JvmStatic
    fun timeAgo(time: Long): String =
        DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()

    /** Number of rows of [uri] matching [selection] with its one argument. */
    @JvmStatic
    fun countRows(context: Context, uri: Uri, selection: String, selectionArg: String?): Int =
        context.contentResolver.query(uri, null, selection, arrayOf(selectionArg), null)?.use { it.count } ?: 0

    /** Dims a touched view while the finger is down. */
    @JvmStatic
    fun applyTouchState(event: MotionEvent, view: View) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> view.alpha = 0.6f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = 1f
        }
    }

    /** Schedules [NetJobService] to run once after a short delay. */
    @JvmStatic
    fun scheduleNetJob(context: Context) {
        val job = JobInfo.Builder(NET_JOB_ID, ComponentName(context, NetJobService::class.java))
            .setMinimumLatency(NET_JOB_DELAY_MS)
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
    }
}
