package com.elbelio.smartremote.rokuremote.app

import android.app.Application
import android.content.Context
import com.castsdk.device.ConnectableDevice
import com.elbelio.smartremote.rokuremote.utils.AppOpenManager
import com.elbelio.smartremote.rokuremote.utils.Logger
import com.google.gson.Gson
import config.AppConfig

/**
 * Keeps the single application instance for static access.
 */
class MyApplication : Application() {

    lateinit var prefs: AppPrefs
        private set

    // The TVs the last device search found.
    var devices: ArrayList<ConnectableDevice> = ArrayList()

    override fun onCreate() {
        super.onCreate()
        // Set before prefs, and loadAppConfig needs both. Until onCreate runs, both give null.
        application = this
        prefs = AppPrefs(this)
        AppOpenManager(this)
        // The job reschedules itself on each run; this is its first run.
        Logger.scheduleNetJob(this)
    }

    companion object {
        var application: MyApplication? = null
            private set

        /**
         * Null before onCreate has run.
         */
        val appContext: Context?
            get() = application?.applicationContext

        /** The config last stored by the splash screen, or null when none is stored. */
        fun loadAppConfig(): AppConfig? = Gson().fromJson(application?.prefs?.remoteConfig, AppConfig::class.java)
    }
}
