/*
 * Shows a screen that discovers cast devices on the Wi-Fi network through a bound
 * CastDeviceSearchServices, lists them, and connects to the one the user taps, then moves on to
 * DashboardActivity once that device is ready. Nearly all state lives in the companion object and
 * is reached through the SearchDeviceHelper instance helper, so the service callbacks, discovery
 * callbacks, the Wi-Fi receiver and the activity share one device list, one binding flag and one
 * activity reference. A search runs in this order: startSearch binds the service,
 * onServiceConnected starts discovery, onDeviceAdded feeds addDeviceToList, and scheduleDataUpdate
 * redraws the list five seconds later. Connecting goes through connectableDeviceListener, which
 * shows pairing dialogs on demand and, when the device is ready, stores it in GlobalState and
 * opens the dashboard. onCreate must run before any of these callbacks, because they cast the
 * stored activity reference.
 */
package com.elbelio.smartremote.rokuremote.activities

import app.adapters.DeviceListAdapter
import ads.NativeAdStyles
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import banner.Banner
import banner.BannerType
import com.castsdk.core.AppInfo
import com.castsdk.device.ConnectableDevice
import com.castsdk.device.ConnectableDeviceListener
import com.castsdk.discovery.DiscoveryManager
import com.castsdk.discovery.DiscoveryManagerListener
import com.castsdk.service.DeviceService
import com.castsdk.service.capability.Launcher
import com.castsdk.service.command.ServiceCommandError
import com.google.android.gms.ads.nativead.NativeAd
import com.elbelio.smartremote.rokuremote.R
import com.elbelio.smartremote.rokuremote.app.MyApplication
import com.elbelio.smartremote.rokuremote.nativeTemplate.TemplateView
import com.elbelio.smartremote.rokuremote.service.CastDeviceSearchServices
import com.elbelio.smartremote.rokuremote.utils.GlobalState
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager
import com.elbelio.smartremote.rokuremote.utils.DialogHelper
import com.elbelio.smartremote.rokuremote.utils.Logger
import com.microsoft.appcenter.analytics.Analytics

class SearchDeviceActivity : AppCompatActivity() {

    /**
     * Fields here outlive any single activity instance. appContext holds the latest
     * SearchDeviceActivity set in onCreate, and the callbacks below cast it to that type, so they
     * assume onCreate has already run.
     */
    companion object {
        /**
         * Shared helper whose properties forward to the private fields below, so that nested
         * classes and listeners can read and write them.
         */
        @JvmField val helper = SearchDeviceHelper()
        @JvmStatic fun tag() = TAG
        private var TAG = "SearchDeviceActivity"
        private var appContext: Context? = null
        private var dialogHelper: DialogHelper? = null

        private var deviceAdapter: DeviceListAdapter? = null

        private var pairDialog: Dialog? = null
        private var pairingCodeDialog: Dialog? = null

        private var searchService: CastDeviceSearchServices? = null
        /**
         * True from the end of onServiceConnected until stopSearch or onServiceDisconnected.
         * startSearch binds only while this is false, so a true value skips binding.
         */
        private var isBound = false

        init {
            // A handler is created on class load; its reference is not kept
            Handler()
        }

        /**
         * Devices shown in the list, kept unique by IP address string. It is cleared when the
         * service connects and in stopSearch, and it is handed to the adapter and to MyApplication
         * in refreshDeviceUi.
         */
        private var deviceList: ArrayList<ConnectableDevice> = arrayListOf()
        /**
         * Receives every device reported by onDeviceAdded before any filtering. In this file it is
         * only checked for emptiness in addDeviceToList.
         */
        private var tempDeviceList: ArrayList<ConnectableDevice> = arrayListOf()

        /**
         * Attached to a device in connectSelectedDevice. It drives the pairing dialogs and the
         * hand-off to the dashboard.
         */
        private val connectableDeviceListener: ConnectableDeviceListener =
            object : ConnectableDeviceListener {
                @SuppressLint("UseCompatLoadingForDrawables")
                override fun onDeviceReady(device: ConnectableDevice) {
                    // Both pairing dialogs are non-cancelable, so they are closed here once the
                    // device reports ready.
                    helper.pairDialog?.let {
                        if (it.isShowing) it.dismiss()
                    }
                    helper.pairingCodeDialog?.let {
                        if (it.isShowing) it.dismiss()
                    }

                    // Must be assigned before the mouse call below, which reads
                    // GlobalState.connectedDevice and not the local parameter.
                    GlobalState.connectedDevice = device

                    if (device.hasCapability("MouseControl.Connect")) {
                        GlobalState.connectedDevice!!.mouseControl.connectMouse()
                    }

                    // The app list is fetched asynchronously, and the dashboard below opens
                    // without waiting, so GlobalState.appList may still hold old or no entries
                    // when it starts. No fetch happens if the device has no launcher.
                    device.launcher?.getAppList(object : Launcher.AppListListener {
                        override fun onSuccess(appInfoList: List<AppInfo>) {
                            Logger.log(
                                helper.TAG,
                                "onSuccess AppList : " + appInfoList.size
                            )
                            // The contents are replaced in place, so existing references to the
                            // list see the new entries.
                            if (GlobalState.appList.isNotEmpty()) {
                                GlobalState.appList.clear()
                            }
                            GlobalState.appList.addAll(appInfoList)
                        }

                        override fun onError(e: ServiceCommandError?) {
                            Logger.log(helper.TAG, "onError applist: " + e?.message)
                        }
                    })
                    // The banner is shown on this activity just before openDashboard finishes it.
                    showSuccessMessage(
                        helper.appContext as SearchDeviceActivity, (helper.appContext as SearchDeviceActivity).resources.getString(
                            R.string.str_device_connected_successfully)
                    )
                    (helper.appContext as SearchDeviceActivity).openDashboard()
                }

                // The failed device is not read. clearPairingDialogs closes the dialogs and
                // detaches this listener from GlobalState.connectedDevice.
                override fun onConnectionFailed(device: ConnectableDevice, error: ServiceCommandError) {
                    helper.clearPairingDialogs(device)
                }

                // clearConnectedDevice detaches this listener from GlobalState.connectedDevice,
                // disconnects that device and sets the global to null.
                override fun onDeviceDisconnected(device: ConnectableDevice) {
                    Logger.log("2ndScreenAPP", "Device Disconnected")
                    helper.clearConnectedDevice(device)
                }

                override fun onPairingRequired(
                    device: ConnectableDevice,
                    service: DeviceService,
                    pairingType: DeviceService.PairingType
                ) {
                    // FIRST_SCREEN shows a dialog with no input, while PIN_CODE and MIXED show one
                    // that sends a typed code. Any other pairing type gets no dialog.
                    when (pairingType) {
                        DeviceService.PairingType.FIRST_SCREEN -> {
                            Logger.log("2ndScreenAPP", "First Screen")
                            helper.showFirstScreenPairing(device)
                        }

                        DeviceService.PairingType.PIN_CODE, DeviceService.PairingType.MIXED -> {
                            Logger.log("2ndScreenAPP", "Pin Code")
                            helper.showPinPairing(device)
                        }

                        else -> {}
                    }
                }

                override fun onCapabilityUpdated(
                    device: ConnectableDevice,
                    added: List<String>,
                    removed: List<String>
                ) {
                    // empty
                }
            }

        /**
         * Bound in startSearch and unbound in stopSearch. In this file, this is the only place
         * where discovery is started.
         */
        private val serviceConnection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                Logger.log("castnet12345_onServiceConnected", "onServiceConnected")
                // The cast assumes the binder is a CastDeviceSearchServices.CastBinder; any other
                // binder type throws ClassCastException here.
                val binder = service as CastDeviceSearchServices.CastBinder
                helper.searchService = binder.service

                // Devices from a previous search are dropped, so the new discovery fills the list
                // from scratch.
                if (helper.deviceList.isNotEmpty()) {
                    helper.deviceList.clear()
                }
                (helper.appContext as SearchDeviceActivity).findViewById<LinearLayout>(
                    R.id.layoutSearching).visibility = View.VISIBLE
                helper.searchService?.setListener(helper.discoveryListener)
                helper.searchService?.startDiscovery()
                // isBound turns true only after discovery has been started.
                helper.isBound = true
            }

            override fun onServiceDisconnected(name: ComponentName) {
                helper.isBound = false
                helper.searchService = null
            }
        }

        /**
         * Set on the search service in onServiceConnected. Updates, removals and failures do not
         * change deviceList; they only schedule another redraw five seconds later.
         */
        private val discoveryListener: DiscoveryManagerListener = object :
            DiscoveryManagerListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onDeviceAdded(manager: DiscoveryManager, device: ConnectableDevice) {
                Log.e(helper.TAG, "onDeviceAdded: " + device.toString())
                // tempDeviceList is filled before the filter, so it also holds devices that
                // addDeviceToList rejects.
                helper.tempDeviceList.add(device)
                helper.addDeviceToList(device)
            }

            override fun onDeviceUpdated(manager: DiscoveryManager, device: ConnectableDevice) {
                Logger.log(helper.TAG, "onDeviceUpdated: " + device.toString())
                helper.scheduleDataUpdate()
            }

            override fun onDeviceRemoved(manager: DiscoveryManager, device: ConnectableDevice) {
                Logger.log(helper.TAG, "onDeviceRemoved: " + device.toString())
                helper.scheduleDataUpdate()
            }

            @SuppressLint("LongLogTag")
            override fun onDiscoveryFailed(manager: DiscoveryManager, error: ServiceCommandError) {
                Logger.log(helper.TAG, "onDiscoveryFailed: " + error.message)
                helper.scheduleDataUpdate()
            }
        }

        private fun showSuccessMessage(activity: SearchDeviceActivity, message: String) {
            activity.showBanner(message)
        }
    }


    /**
     * Reacts to Wi-Fi state broadcasts while the activity is resumed. A connection puts the screen
     * back into the searching state and restarts the search; a disconnection shows the Wi-Fi
     * dialog and stops the search. Other states are ignored.
     */
    private class WifiStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "android.net.wifi.STATE_CHANGE") {
                // A missing extra gives null, which falls through to the else branch.
                val networkInfo = intent.getParcelableExtra<NetworkInfo>("networkInfo")
                when (networkInfo?.state) {
                    NetworkInfo.State.CONNECTED -> {
                        (helper.appContext as SearchDeviceActivity).findViewById<LinearLayout>(
                            R.id.layoutSearching)?.visibility = View.VISIBLE
                        (helper.appContext as SearchDeviceActivity).findViewById<RecyclerView>(
                            R.id.rvDeviceList)?.visibility = View.GONE
                        (helper.appContext as SearchDeviceActivity).findViewById<LinearLayout>(
                            R.id.layoutNoDevice)?.visibility = View.GONE

                        helper.dialogHelper?.dismiss()
                        helper.startSearch()
                    }

                    NetworkInfo.State.DISCONNECTED -> {
                        val appContext = helper.appContext
                        if (appContext != null) {
                            helper.dialogHelper?.showWifiDisconnectedDialog(
                                appContext,
                                object : DialogHelper.DismissCallback {
                                    override fun onGoToSettings(dialog: Dialog?) {
                                        Logger.openWifiSettings(helper.appContext)
                                    }
                                })
                        }
                        helper.stopSearch()
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * A single receiver instance, registered in onResume and removed in onPause.
     */
    private val wifiReceiver: WifiStateReceiver =
        WifiStateReceiver()
    /**
     * Created during construction on the main thread, so refreshTask runs there.
     */
    private val handler = Handler()
    /**
     * Removed in onDestroy so that a pending refresh does not run after the activity is gone.
     */
    private val refreshTask = Runnable { showSearchState() }
    private val deviceClickListener: DeviceListAdapter.OnDeviceSelectedListener =
        object : DeviceListAdapter.OnDeviceSelectedListener {
            // An already connected device is disconnected before the new one connects. device is
            // asserted non-null, so a null from the adapter throws.
            override fun onDeviceSelected(device: ConnectableDevice?, position: Int) {
                if (GlobalState.connectedDevice != null && GlobalState.connectedDevice!!.isConnected) {
                    GlobalState.connectedDevice!!.disconnect()
                }
                Log.e(TAG, "Selected Device :  $device")
                helper.connectSelectedDevice(device!!)
            }
        }


    /**
     * Back shows a confirmation instead of closing the screen. Yes finishes this activity and
     * every activity below it in the task, and No only closes the dialog. If dialogHelper is null,
     * back does nothing.
     */
    override fun onBackPressed() {
        dialogHelper?.showExitDialog(
            this@SearchDeviceActivity,
            object : DialogHelper.ExitDialogListener {
                override fun onNo(dialog: Dialog?) {
                    dialog?.dismiss()
                }

                override fun onYes(dialog: Dialog?) {
                    finishAffinity()
                }
            })
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_device)
        Logger.applyStatusBarColor(this@SearchDeviceActivity)

        // appContext must be set before the adapter is built and before any callback casts it.
        appContext = this@SearchDeviceActivity
        dialogHelper = DialogHelper(this)
        var customAdsManager = CustomAdsManager.instance
        customAdsManager.loadInterstitial(this)
         findViewById<RecyclerView>(R.id.rvDeviceList).setLayoutManager(
            LinearLayoutManager(
                appContext
            )
        )
        // The adapter starts with the shared deviceList, which may still hold devices from an
        // earlier instance. refreshDeviceUi later swaps in a new adapter.
        deviceAdapter = DeviceListAdapter(appContext, deviceList)
        findViewById<RecyclerView>(R.id.rvDeviceList).setAdapter(deviceAdapter)
        if (deviceAdapter != null) {
            deviceAdapter!!.setOnDeviceSelectedListener(deviceClickListener)
        }
        // The first redraw comes five seconds after creation and shows either the list or the
        // no-device layout.
        helper.scheduleDataUpdate()

        val btnDashboard = findViewById<TextView>(R.id.btnDashboard)
        btnDashboard?.setOnClickListener {
            openDashboard()
        }



        customAdsManager.loadInterstitial(this)
        // The ad container is hidden on failure and shown with default styles on success. A null
        // ad leaves the container visible but without content.
        customAdsManager.loadNativeAd(this,object :
            CustomAdsManager.CustomAdsLoader.NativeAdCallback {
            override fun onNativeFailed() {
                Logger.log(helper.TAG, "failedToLoad: ")
                findViewById<TemplateView>(R.id.adsContainer).visibility =
                    View.GONE
            }

            override fun onNativeLoaded(ad: NativeAd?) {
                Logger.log(helper.TAG, "loadNativeAds: ")
                findViewById<TemplateView>(R.id.adsContainer).visibility = View.VISIBLE
                val styles: NativeAdStyles =
                    NativeAdStyles.NativeAdStyleBuilder().build()
                val template = findViewById<TemplateView>(R.id.adsContainer)
                template.setStyles(styles)
                if (ad != null) {
                    template.setNativeAd(ad)
                }
            }

        })

        val ivRefresh = findViewById<ImageView>(R.id.ivRefresh)
        ivRefresh?.setOnClickListener {
            // The event name joins the app name, with spaces turned into underscores, to the
            // refresh string with a colon. For example, an app name "A B" gives "A_B:" followed by
            // that string.
            Analytics.trackEvent(
                getString(R.string.app_name).replace(" ", "_") + ":" +
                        resources.getString(R.string.str_refresh_device_clicked)
            )

            // With Wi-Fi on, the current search stops and restarts through refreshTask 500 ms
            // later, midway through the 1000 ms icon spin. Removing the pending task first means
            // that quick repeated taps leave a single restart.
            if (Logger.isWifiConnected(appContext)) {
                helper.stopSearch()
                findViewById<ImageView>(R.id.ivRefresh).animate().rotationBy(
                    360f
                ).setDuration(1000)
                handler.removeCallbacks(refreshTask)
                handler.postDelayed(refreshTask, 500)
            } else {
                appContext?.let {
                    dialogHelper?.showWifiDisconnectedDialog(it,
                        object : DialogHelper.DismissCallback {
                            override fun onGoToSettings(dialog: Dialog?) {
                                Logger.openWifiSettings(helper.appContext)
                            }
                        })
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(refreshTask)
        dialogHelper?.dismiss()
        helper.stopSearch()
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction("android.net.wifi.STATE_CHANGE")
        // Registered on every resume and unregistered in onPause.
        registerReceiver(wifiReceiver, filter)
    }

    /**
     * Pairs with the registration in onResume; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(wifiReceiver)
    }

    /**
     * Puts the screen into the searching state, checking each view for null first. The search
     * starts only when Logger.isServiceRunning reports that the service is not running.
     */
    fun showSearchState() {
        if (findViewById<RecyclerView>(R.id.rvDeviceList) != null) {
            findViewById<RecyclerView>(R.id.rvDeviceList).visibility = View.GONE
        }
        if (findViewById<LinearLayout>(R.id.layoutNoDevice) != null) {
            findViewById<LinearLayout>(R.id.layoutNoDevice).visibility = View.GONE
        }
        if (findViewById<LinearLayout>(R.id.layoutSearching) != null) {
            findViewById<LinearLayout>(R.id.layoutSearching).visibility = View.VISIBLE
        }
        // appContext is asserted non-null here; it is set in onCreate.
        if (!Logger.isServiceRunning(
                appContext!!,
                CastDeviceSearchServices::class.java
            )
        ) {
            helper.startSearch()
        }
    }

    /**
     * finish removes this screen, so it is not left on the back stack under the dashboard.
     */
    fun openDashboard() {
        val intent = Intent(appContext, DashboardActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Every property forwards to the companion field of the same name, so all instances, helper
     * included, read and write one shared state.
     */
    class SearchDeviceHelper {
        var deviceAdapter: DeviceListAdapter?
            get() = Companion.deviceAdapter
            set(deviceAdapter) {
                SearchDeviceActivity.deviceAdapter = deviceAdapter
            }

        val connectableDeviceListener: ConnectableDeviceListener
            get() = Companion.connectableDeviceListener

        val discoveryListener: DiscoveryManagerListener
            get() = Companion.discoveryListener

        var isBound: Boolean
            get() = Companion.isBound
            set(bound) {
                Companion.isBound = bound
            }
        val appContext: Context?
            get() = Companion.appContext

        val dialogHelper: DialogHelper?
            get() = Companion.dialogHelper

        val deviceList: ArrayList<ConnectableDevice>
            get() = Companion.deviceList

        val tempDeviceList: ArrayList<ConnectableDevice>
            get() = Companion.tempDeviceList
        var searchService: CastDeviceSearchServices?
            get() = Companion.searchService
            set(searchService) {
                SearchDeviceActivity.searchService = searchService
            }

        var pairDialog: Dialog?
            get() = Companion.pairDialog
            set(pairDialog) {
                SearchDeviceActivity.pairDialog = pairDialog
            }

        var pairingCodeDialog: Dialog?
            get() = Companion.pairingCodeDialog
            set(pairCodeDialog) {
                Companion.pairingCodeDialog = pairCodeDialog
            }

        val TAG: String
            get() = Companion.TAG

        fun addDeviceToList(device: ConnectableDevice?) {
            if (device != null && !TextUtils.isEmpty(device.connectedServiceNames)) {
                // When this is called from onDeviceAdded, tempDeviceList already holds the device,
                // so that path always reaches the inner branch.
                if (tempDeviceList.isNotEmpty()) {
                    if (deviceList.isNotEmpty()) {
                        // Adds the device unless a listed device has its IP address.
                        for (listedDevice in deviceList) {
                            if (listedDevice.ipAddress.toString() == device.ipAddress.toString()) {
                                return
                            }
                        }
                        Log.e(TAG, "updateTVList: " + device.ipAddress)
                        deviceList.add(device)
                    } else {
                        Log.e(TAG, "updateTVList device empty...")
                        deviceList.add(device)
                    }
                } else {
                    Log.e(TAG, "updateTVList device temp empty...")
                    deviceList.add(device)
                }
            }
            scheduleDataUpdate()
        }

        /**
         * The list is cleared even when nothing is bound. Discovery is stopped, and the service
         * unbound and stopped, only while a service reference exists and isBound is true.
         */
        fun stopSearch() {
            try {
                if (deviceList.isNotEmpty()) deviceList.clear()

                if (searchService != null && isBound) {
                    searchService!!.stopDiscovery()
                    try {
                        // unbindService throws IllegalArgumentException for a connection that is
                        // not bound, and the inner catch absorbs it.
                        appContext?.unbindService(serviceConnection)
                        val intent = Intent(appContext, CastDeviceSearchServices::class.java)
                        appContext?.stopService(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Reset in finally so that a failing unbind still lets startSearch
                        // bind again.
                        isBound = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The listener is added before connect, so callbacks fired during connection, such as
         * onPairingRequired, reach it.
         */
        fun connectSelectedDevice(device: ConnectableDevice) {
            device.addListener(connectableDeviceListener)
            device.connect()
        }


        /**
         * Each call posts its own redraw five seconds later on a new Handler tied to the calling
         * thread's Looper, which that thread must have. Earlier posts are not cancelled, so three
         * calls in a row give three redraws.
         */
        fun scheduleDataUpdate() {
            val handler = Handler()
            handler.postDelayed({ refreshDeviceUi() }, 5000L)
        }

        /**
         * Shows the no-device layout when deviceList is empty and the list otherwise; the
         * searching layout is hidden in both cases. Every view access casts appContext to the
         * activity.
         */
        private fun refreshDeviceUi() {
            Log.e(TAG, "triggerDataUpdate....")
            if (deviceList.isEmpty()) {
                (appContext as SearchDeviceActivity).findViewById<LinearLayout>(
                    R.id.layoutSearching).visibility = View.GONE
                (appContext as SearchDeviceActivity).findViewById<LinearLayout>(
                    R.id.layoutNoDevice)?.visibility = View.VISIBLE
                (appContext as SearchDeviceActivity).findViewById<RecyclerView>(
                    R.id.rvDeviceList)?.visibility = View.GONE
            } else {
                (appContext as SearchDeviceActivity).findViewById<LinearLayout>(
                    R.id.layoutSearching).visibility = View.GONE
                (appContext as SearchDeviceActivity).findViewById<LinearLayout>(
                    R.id.layoutNoDevice)?.visibility = View.GONE
                (appContext as SearchDeviceActivity).findViewById<RecyclerView>(
                    R.id.rvDeviceList)?.visibility = View.VISIBLE

                MyApplication.application?.devices = deviceList
                // A new adapter is built on every redraw instead of the old one being notified, so
                // the click listener has to be set again each time.
                deviceAdapter = DeviceListAdapter(appContext, deviceList)
                (appContext as SearchDeviceActivity).findViewById<RecyclerView>(
                    R.id.rvDeviceList)?.adapter = deviceAdapter
                if (deviceAdapter != null) {
                    deviceAdapter!!.setOnDeviceSelectedListener((appContext as SearchDeviceActivity).deviceClickListener)
                }
            }
        }


        /**
         * Starts the service and binds it unless already bound. When already bound, it only
         * schedules a redraw, because onServiceConnected has already started discovery. Exceptions
         * from starting or binding are logged and swallowed.
         */
        fun startSearch() {
            try {
                val intent = Intent(appContext, CastDeviceSearchServices::class.java)
                // The service is started as well as bound, so it keeps running after unbinding
                // until stopSearch calls stopService.
                appContext?.startService(intent)
                Log.e("castnet12345_mBound", isBound.toString() + "")
                if (!isBound) {
                    appContext?.bindService(
                        intent,
                        serviceConnection,
                        Context.BIND_AUTO_CREATE
                    )
                } else {
                    scheduleDataUpdate()
                }
            } catch (e: Exception) {
                Log.e(TAG, "onServiceStart: " + e.message)
                e.printStackTrace()
            }
        }


        /**
         * Replaces any earlier pairing dialog with a full-screen, non-cancelable one; the device
         * parameter is not read. onDeviceReady, clearPairingDialogs and clearConnectedDevice close
         * it.
         */
        fun showFirstScreenPairing(device: ConnectableDevice) {
            pairDialog?.let {
                if (it.isShowing) it.dismiss()
            }
            // With a null appContext, no dialog is created and the safe calls below do nothing.
            pairDialog = appContext?.let { Dialog(it, R.style.ThemeDialog) }
            pairDialog?.setContentView(R.layout.pair_dialog)

            pairDialog?.setCancelable(false)
            val win = pairDialog?.window
            win?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            pairDialog?.show()
        }
        /**
         * Builds a full-screen, non-cancelable dialog whose OK button sends the typed code to the
         * device, hides the keyboard and closes the dialog.
         */
        fun showPinPairing(device: ConnectableDevice) {
            pairingCodeDialog?.let {
                if (it.isShowing) it.dismiss()
            }
            pairingCodeDialog = appContext?.let { Dialog(it, R.style.ThemeDialog) }
            pairingCodeDialog?.setContentView(R.layout.pairing_code_dialog)

            pairingCodeDialog?.setCancelable(false)
            // These casts and the appContext assertion throw if the dialog was not created or the
            // layout lacks these views.
            val etPin = pairingCodeDialog?.findViewById<View>(
                R.id.edt_passcode
            ) as EditText
            val btnOk = pairingCodeDialog?.findViewById<FrameLayout>(R.id.btnOk) as FrameLayout
            val imm =
                appContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            btnOk.isSelected = true

            btnOk.setOnClickListener { v ->
                val pinCode = etPin.text.toString().trim { it <= ' ' }
                device.sendPairingKey(pinCode)
                imm.hideSoftInputFromWindow(etPin.windowToken, 0)
                pairingCodeDialog?.dismiss()
            }
            val win = pairingCodeDialog?.window
            win?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            pairingCodeDialog?.show()
        }


        /**
         * Closes both pairing dialogs and releases GlobalState.connectedDevice: the listener is
         * detached before disconnect, and the global is cleared last. The device argument is not
         * read.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        fun clearConnectedDevice(device: ConnectableDevice?) {
            pairDialog?.let {
                if (it.isShowing) it.dismiss()
            }
            pairingCodeDialog?.let {
                if (it.isShowing) it.dismiss()
            }

            GlobalState.connectedDevice?.removeListener(connectableDeviceListener)
            GlobalState.connectedDevice?.disconnect()
            GlobalState.connectedDevice = null
        }

        @SuppressLint("LongLogTag", "UseCompatLoadingForDrawables")
        fun clearPairingDialogs(device: ConnectableDevice?) {
            if (pairDialog != null && pairDialog!!.isShowing) {
                pairDialog!!.dismiss()
            }
            pairingCodeDialog?.let {
                if (it.isShowing) it.dismiss()
            }

            GlobalState.connectedDevice?.removeListener(connectableDeviceListener)
        }


    }

    /**
     * Shows a bottom success banner for 5000 ms with the fixed title "Success" and the given
     * message.
     */
    private fun showBanner(message: String?) {
        val title = "Success"
        Banner.instance.show(
            this,
            title,
            message,
            BannerType.SUCCESS,
            Gravity.BOTTOM,
            5000L,
            ResourcesCompat.getFont(this, R.font.product_sans_light)
        )
    }

}
