/*
 * Splash screen that fetches a remote JSON config, copies its fields into an AppConfig, saves that
 * as JSON in the app prefs and then decides where the user goes. The request's callbacks drive the
 * flow: onResponse fills adConfig, then onSuccess (or onError when a stored config exists) saves
 * it, may patch an ad unit key and routes. That route is either the terms sheet or requestConsent,
 * whose open-ad callback runs checkVersion to choose between the update dialog and
 * SearchDeviceActivity. The companion keeps the running activity, which TermsSheet casts back to
 * PlashActivity to reach requestConsent, startSearchDeviceActivity and finishAffinity. The sheet
 * and update dialog read the stored config through MyApplication.loadAppConfig, while checkVersion
 * and onUpdateClicked read the in-memory adConfig.
 */
package com.elbelio.smartremote.rokuremote.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.elbelio.smartremote.rokuremote.R
import com.elbelio.smartremote.rokuremote.app.MyApplication
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager
import com.elbelio.smartremote.rokuremote.utils.GlobalState
import com.elbelio.smartremote.rokuremote.utils.RequestTask
import com.elbelio.smartremote.rokuremote.utils.Logger
import com.microsoft.appcenter.analytics.Analytics
import config.AppConfig
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Entry screen of the app; it finishes itself once it hands over to SearchDeviceActivity.
 */
@SuppressLint("CustomSplashScreen")
class PlashActivity : AppCompatActivity() {
    /**
     * Config built from the latest response, or restored from prefs; null when the response was
     * empty and nothing was stored, which makes checkVersion skip every version rule.
     */
    private var adConfig: AppConfig? = null
    /**
     * Only one update dialog is kept; showUpdateDialog dismisses a showing one before building the
     * next.
     */
    private var updateDialog: Dialog? = null
    /**
     * Last terms sheet shown, readable from outside but replaced only by showTermsSheet.
     */
    var termsSheet: BottomSheetDialogFragment? = null
        private set
    /**
     * Request code passed with both download intents in onUpdateClicked.
     */
    private val requestCode = 0x64

    companion object {
        // The running splash screen, shared with the terms sheet
        private var appContext: Context? = null

        /**
         * Returns the activity stored by onCreate, or null before it ran; TermsSheet casts the
         * result with a plain as, which throws on null.
         */
        fun getContext(): Context? {
            return appContext
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Logger.applyStatusBarColor(this)
        // Stored before fetchAdConfig so the request and later dialogs receive a non-null context.
        appContext = this
        fetchAdConfig()
    }

    /**
     * Uses the config URL saved in prefs and falls back to the built-in URL when the app, its
     * prefs or that value is null; results arrive through configCallback.
     */
    private fun fetchAdConfig() {
        RequestTask(
            appContext,
            0,
            MyApplication.application?.prefs?.configUrl ?:
            "https://cdn.config-service.example/api.php?tenantId=YOUR_TENANT_ID&appId=YOUR_APP_ID&username=user@mail.example&password=YOUR_PASSWORD",
            null,
            configCallback
        ).execute()
    }

    /**
     * Shared callback of the main config request: onResponse only fills adConfig, and onSuccess or
     * onError then save it and route the user.
     */
    private var configCallback: RequestTask.RequestCallback = object : RequestTask.RequestCallback {
        override fun onResponse(response: String?) {
            // A fresh AppConfig per response means any key absent from the JSON keeps the
            // AppConfig default, not the value from an earlier stored config.
            adConfig = AppConfig()
            // A null or empty body skips parsing and goes to the stored-config branch below.
            if (!response.isNullOrEmpty()) {
                Analytics.trackEvent("Remote for Hitachi Roku TV for CDN API -  LOADED ")
                try {
                    val jsonObject = JSONObject(response)

                    // Every field is guarded by has(), so a missing key leaves the default; a key
                    // holding the wrong type, such as a non-boolean for getBoolean, throws
                    // JSONException into the catch.
                    if (jsonObject.has("adAppId")) {
                        adConfig?.adUnitKey = jsonObject.getString("adAppId")
                    }


                    // An empty value or the literal text null both become an empty string, which
                    // TermsSheet treats as having no privacy link.
                    if (jsonObject.has("appPrivacyUrl")) {
                        if (jsonObject.getString("appPrivacyUrl")
                                .isEmpty() || jsonObject.getString("appPrivacyUrl")
                                .equals("null", ignoreCase = true)
                        ) {
                            adConfig?.appPrivacyUrl = ""
                        } else {
                            adConfig?.appPrivacyUrl = jsonObject.getString("appPrivacyUrl")
                        }

                    }


                    // Ad unit ids are read only while ads are enabled; otherwise every ad id field
                    // keeps its AppConfig default.
                    if (GlobalState.isAdEnabled) {
                        // Each ad array follows one rule: element 0 gives the primary id, and only
                        // an array of exactly two also sets the secondary, so
                        // [{"adId":"a"},{"adId":"b"}] yields a and b, while a one- or
                        // three-element array sets only a.
                        if (jsonObject.has("adBanner")) {
                            val adBanner = jsonObject.getJSONArray("adBanner")
                            // isNull(0) is also true for an empty array, so [] leaves both ids
                            // untouched.
                            if (!adBanner.isNull(0)) {
                                if (adBanner.length() == 2) {
                                    // Elements are re-parsed from their text, so an element may be
                                    // an object or a JSON string; a missing adId throws and aborts
                                    // the whole parse.
                                    val banner = JSONObject(adBanner.get(0).toString())
                                    adConfig?.bannerAdId = banner.getString("adId")
                                    val banner2 = JSONObject(adBanner.get(1).toString())
                                    adConfig?.bannerAdIdSecondary = banner2.getString("adId")
                                } else {
                                    val banner = JSONObject(adBanner.get(0).toString())
                                    adConfig?.bannerAdId = banner.getString("adId")
                                }
                            }
                        }


                        // Same primary and secondary rule as adBanner, for the interstitial ids.
                        if (jsonObject.has("adInterstitial")) {
                            val adIntr = jsonObject.getJSONArray("adInterstitial")
                            if (!adIntr.isNull(0)) {
                                if (adIntr.length() == 2) {
                                    val interstitial = JSONObject(adIntr.get(0).toString())
                                    adConfig?.interstitialAdId = interstitial.getString("adId")
                                    val interstitial2 = JSONObject(adIntr.get(1).toString())
                                    adConfig?.interstitialAdIdSecondary =
                                        interstitial2.getString("adId")
                                } else {
                                    val interstitial = JSONObject(adIntr.get(0).toString())
                                    adConfig?.interstitialAdId = interstitial.getString("adId")
                                }
                            }
                        }
                        // Same two-slot rule, for the reward ids.
                        if (jsonObject.has("adReward")) {
                            val adReward = jsonObject.getJSONArray("adReward")
                            if (!adReward.isNull(0)) {
                                if (adReward.length() == 2) {
                                    val reward = JSONObject(adReward.get(0).toString())
                                    adConfig?.rewardAdId = reward.getString("adId")
                                    val reward2 = JSONObject(adReward.get(1).toString())
                                    adConfig?.rewardAdIdSecondary = reward2.getString("adId")
                                } else {
                                    val reward = JSONObject(adReward.get(0).toString())
                                    adConfig?.rewardAdId = reward.getString("adId")
                                }
                            }
                        }
                        // Same two-slot rule, for the app-open ids.
                        if (jsonObject.has("adAppOpen")) {
                            val adOpenApp = jsonObject.getJSONArray("adAppOpen")
                            if (!adOpenApp.isNull(0)) {
                                if (adOpenApp.length() == 2) {
                                    val open = JSONObject(adOpenApp.get(0).toString())
                                    adConfig?.appOpenAdId = open.getString("adId")
                                    val open2 = JSONObject(adOpenApp.get(1).toString())
                                    adConfig?.appOpenAdIdSecondary = open2.getString("adId")
                                } else {
                                    val open = JSONObject(adOpenApp.get(0).toString())
                                    adConfig?.appOpenAdId = open.getString("adId")
                                }
                            }
                        }
                        // Same two-slot rule, for the native ids.
                        if (jsonObject.has("adNative")) {
                            val adNative = jsonObject.getJSONArray("adNative")
                            if (!adNative.isNull(0)) {
                                if (adNative.length() == 2) {
                                    val nativeVal = JSONObject(adNative.get(0).toString())
                                    adConfig?.nativeAdId = nativeVal.getString("adId")
                                    val nativeVal2 = JSONObject(adNative.get(1).toString())
                                    adConfig?.nativeAdIdSecondary = nativeVal2.getString("adId")
                                } else {
                                    val nativeVal = JSONObject(adNative.get(0).toString())
                                    adConfig?.nativeAdId = nativeVal.getString("adId")
                                }
                            }
                        }
                    }
                    // These version fields feed checkVersion and showUpdateDialog.
                    if (jsonObject.has("versionCheck")) {
                        adConfig?.versionCheck = jsonObject.getBoolean("versionCheck")
                    }
                    if (jsonObject.has("versionCode")) {
                        // getString accepts a JSON number or string, so 3 and "3" both become 3
                        // after toInt.
                        adConfig?.versionCode = jsonObject.getString("versionCode").toInt()
                    }
                    if (jsonObject.has("versionName")) {
                        adConfig?.versionName = jsonObject.getString("versionName")
                    }
                    if (jsonObject.has("versionDownloadUrl")) {
                        adConfig?.versionDownloadUrl = jsonObject.getString("versionDownloadUrl")
                    }
                    if (jsonObject.has("versionForceUpdate")) {
                        adConfig?.versionForceUpdate = jsonObject.getBoolean("versionForceUpdate")
                    }
                    // Read back in checkVersion and showUpdateDialog as isAppSuspend.
                    if (jsonObject.has("isAppSuspend")) {
                        adConfig?.setIsAppSuspend(jsonObject.getBoolean("isAppSuspend"))
                    }
                    if (jsonObject.has("versionUpdateMsg")) {
                        adConfig?.versionUpdateMsg = jsonObject.getString("versionUpdateMsg")
                    }
                    if (jsonObject.has("externalPrimaryAPI")) {
                        adConfig?.externalPrimaryAPI = jsonObject.getString("externalPrimaryAPI")
                    }
                    // Only an array value is used; any other type of versionUpdateMsgImage is
                    // ignored.
                    if (jsonObject.has("versionUpdateMsgImage")) {
                        val updateMsgObj = jsonObject["versionUpdateMsgImage"]
                        if (updateMsgObj is JSONArray) {
                            if (!updateMsgObj.isNull(0)) {
                                // getString returns an object element's JSON text, which is parsed
                                // again to read its downloadUrl.
                                val image = updateMsgObj.getString(0)
                                val updateImage = JSONObject(image)
                                if (updateImage.has("downloadUrl")) {
                                    adConfig?.updateImageUrl = updateImage.getString("downloadUrl")
                                }
                            }
                        }
                    }
                    if (jsonObject.has("externalThirdAPI")) {
                        adConfig?.externalThirdAPI = jsonObject.getString("externalThirdAPI")
                    }


                    // Extra ad unit ids come from the external third endpoint
                    if (GlobalState.isAdEnabled) {
                        // Runs only when the config names a non-blank third endpoint.
                        val url = adConfig?.externalThirdAPI
                        if (!url.isNullOrBlank()) {
                            if (url.isNotEmpty()) {
                                // This second request runs on its own; onSuccess of the main
                                // request does not wait for it, so its own onSuccess stores the
                                // config again with the external ids.
                                RequestTask(
                                    PlashActivity.getContext(), 0,
                                    adConfig?.externalThirdAPI, null, object : RequestTask.RequestCallback {
                                        // The keys read are banner, intrestial, native and
                                        // openapp, spelled as the endpoint sends them; any of them
                                        // that is missing keeps its earlier value.
                                        override fun onResponse(response: String?) {
                                            if (!response.isNullOrBlank() && response.isNotEmpty()) {
                                                val adIdsObject = JSONObject(response)
                                                // Logs the whole response object at error level.
                                                Log.e("SplashActivity", "parseJson: $adIdsObject")
                                                if (adIdsObject.has("banner")) {
                                                    adConfig?.externalBannerId = adIdsObject.getString("banner")
                                                }
                                                if (adIdsObject.has("intrestial")) {
                                                    adConfig?.externalInterstitialId = adIdsObject.getString("intrestial")
                                                }
                                                if (adIdsObject.has("native")) {
                                                    adConfig?.externalNativeId = adIdsObject.getString("native")
                                                }
                                                if (adIdsObject.has("openapp")) {
                                                    adConfig?.externalOpenAppId = adIdsObject.getString("openapp")
                                                }
                                            }
                                        }

                                        override fun getHeaders(): HashMap<String, String>? = null

                                        override fun getParams(): RequestBody? = null

                                        override fun onPreExecute() {

                                        }

                                        // Saves adConfig again with the external ids filled in,
                                        // overwriting whatever the main onSuccess saved before.
                                        override fun onSuccess() {
                                            MyApplication.application?.prefs?.setRemoteConfig(Gson().toJson(adConfig))
                                        }

                                        override fun onError(error: String?, code: Int) {

                                        }
                                    }
                                ).execute()
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Rethrown so the request fails: onError keeps the stored config instead of
                    // onSuccess saving this half-filled one over it.
                    throw e
                }
            } else {
                // Empty response: reuse the stored config if there is one, otherwise set adConfig
                // to null so checkVersion goes straight to SearchDeviceActivity.
                if (!MyApplication.application?.prefs?.remoteConfig.isNullOrEmpty()) {
                    try {
                        // If loading throws, adConfig stays the empty AppConfig created above.
                        adConfig = MyApplication.loadAppConfig()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    adConfig = null
                }
            }
        }

        // Saves adConfig when present, may patch the ad key, then routes on whether terms were
        // accepted.
        override fun onSuccess() {
            if (adConfig != null) {
                val gson = Gson()
                // Also re-saves a config that was just restored from prefs, so stored and
                // in-memory copies match.
                MyApplication.application?.prefs?.setRemoteConfig(gson.toJson(adConfig))
                try {
                    // Replace the ad unit key in the manifest meta-data with the remote one
                    if (!GlobalState.isLoading) {
                        val appInfo =
                            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                        val bundle = appInfo.metaData
                        // The metadata key name comes from the string resource str_old_ad_mob_key;
                        // the value is logged before and after the change.
                        Logger.log("SplashActivity", "Old Ad Unit KEY ----> : " + bundle.getString(resources.getString(R.string.str_old_ad_mob_key)))
                        // Only a non-null, non-empty value other than the literal text null is
                        // written into the bundle.
                        if (adConfig?.adUnitKey != "null" && adConfig?.adUnitKey != null && adConfig?.adUnitKey!!.length > 0) {
                            bundle.putString(
                                resources.getString(R.string.str_old_ad_mob_key),
                                adConfig?.adUnitKey
                            )
                            Logger.log("SplashActivity", "New Ad Unit KEY ----> : " + bundle.getString(resources.getString(R.string.str_old_ad_mob_key)))
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            val app = MyApplication.application
            // Counts as not accepted when the app or its prefs is missing.
            val isAcceptedTerms = app?.prefs?.isAcceptTerms ?: false

            // Accepted terms go to requestConsent; otherwise the sheet is shown and its accept
            // button continues the flow.
            if (MyApplication.application != null && app?.prefs != null && isAcceptedTerms) {

                requestConsent()
            } else {
                showTermsSheet()
            }


        }

        // Without a stored config it routes directly and leaves adConfig as it is, which is null
        // if no response was handled, so checkVersion would go straight on.
        override fun onError(error: String?, code: Int) {
            Analytics.trackEvent("Remote for Hitachi Roku TV for CDN API -  FAILED ")
            if (MyApplication.application?.prefs?.remoteConfig.isNullOrEmpty()) {
                val isAcceptedTerms = MyApplication.application?.prefs?.isAcceptTerms ?: false
                if (MyApplication.application != null && MyApplication.application?.prefs != null && isAcceptedTerms) {
                    requestConsent()
                } else {
                    showTermsSheet()
                }
            } else {
                // With a stored config it reloads it and calls onSuccess, so the save, key patch
                // and routing run exactly as after a good fetch; loadAppConfig may also return
                // null here.
                adConfig = AppConfig()
                try {
                    adConfig = MyApplication.loadAppConfig()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                onSuccess()
            }
        }


        override fun getHeaders(): HashMap<String, String>? = null

        override fun getParams(): RequestBody? = null

        override fun onPreExecute() {

        }

    }

    /**
     * Terms sheet that cannot be dragged or cancelled; the user leaves it only by accepting with
     * the checkbox ticked or by exiting the app.
     */
    class TermsSheet : BottomSheetDialogFragment() {
        private var bottomSheetView: View? = null
        /**
         * View lookups keyed by id, cleared in onDestroyView so views of a destroyed layout are
         * never reused.
         */
        private val viewCache = mutableMapOf<Int, View>()

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.bottom_sheet_terms, container, false)
        }

        override fun onStart() {
            super.onStart()
            // Looks up the Material sheet container by design_bottom_sheet to switch off dragging
            // and clear its backgrounds.
            dialog?.let { dialog ->
                bottomSheetView = dialog.findViewById(R.id.design_bottom_sheet)
                bottomSheetView?.let { bottomSheetView ->
                    val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView)
                    bottomSheetBehavior.setDraggable(false)
                }
                // The window, container parent and container are all made transparent so only the
                // inflated layout's own background shows.
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                (bottomSheetView?.parent as View).setBackgroundColor(Color.TRANSPARENT)
                bottomSheetView?.setBackgroundColor(Color.parseColor("#00000000"))
                // Both outside taps and back are blocked, leaving accept and exit as the only ways
                // out.
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
            }
        }


        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Clickable and pressed state of the accept area mirror the checkbox as it is when the
            // view is created.
            val acceptLayout = findCachedView(R.id.acceptLayout) as? FrameLayout
            acceptLayout?.let {
                it.isClickable = (findCachedView(R.id.acceptCheckBox) as? CheckBox)?.isChecked ?: false
            }
            acceptLayout?.let {
                it.isPressed =
                    (findCachedView(R.id.acceptCheckBox) as? CheckBox)?.isChecked ?: false
            }
            val termsTv =
                findCachedView(R.id.termsText) as? TextView
            termsTv?.isClickable = true
            // Link colour comes from the activity's resources and is skipped when no activity
            // context is stored.
            val linkColor = PlashActivity.getContext()?.resources?.getColor(R.color.txt_color)
            if (linkColor != null) {
                findCachedView(R.id.termsText)?.let {
                    (it as TextView).setLinkTextColor(linkColor)
                }
            }
            // Reads the privacy URL from the stored config, not adConfig; an empty URL keeps the
            // layout's own text and attaches no click handler.
            if (MyApplication.loadAppConfig()?.appPrivacyUrl.isNullOrEmpty()) {
                Logger.log("DeviceDialog", "onViewCreated else....")
            } else {
                // The URL is HTML-escaped before going into the href, so a & in it becomes &amp;
                // and fromHtml restores it rather than breaking the markup.
                val text =
                    "I agree to the Terms of Service and <a href=\"${TextUtils.htmlEncode(MyApplication.loadAppConfig()?.appPrivacyUrl ?: "")}\"> Privacy Policy </a>"
                val result = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
                findCachedView(R.id.termsText)?.let {
                    (it as TextView).text = result
                }
                // A tap anywhere on the text opens the privacy URL through openPrivacyPolicy.
                findCachedView(R.id.termsText)?.let {
                    (it as TextView).setOnClickListener {
                        openPrivacyPolicy(it)
                    }
                }
            }

            // Exit closes every activity of this task through finishAffinity on the splash
            // activity.
            findCachedView(R.id.exitText)?.let {
                (it as? TextView)?.setOnClickListener {
                    exitApp(it)
                }
            }
            findCachedView(R.id.termsText)?.let {
                (it as? TextView)?.setLinksClickable(true)
            }

            findCachedView(R.id.acceptCheckBox)?.let {
                (it as? CheckBox)?.setOnCheckedChangeListener { buttonView, isChecked ->
                    onAcceptChecked(
                        buttonView,
                        isChecked
                    )
                }
            }

            // Blocks repeat taps: the first tap with the box ticked locks the button, while a tap
            // with it unticked unlocks it so the user can try again.
            var acceptClicked = false
            findCachedView(R.id.acceptLayout)?.let { layout ->
                (layout as? FrameLayout)?.setOnClickListener {
                    if (!acceptClicked) {
                        acceptClicked = true
                        if (findCachedView(R.id.acceptCheckBox)?.let {
                                (it as? CheckBox)?.isChecked
                            } == true) {
                            // Saved before routing so the next launch skips the sheet in onSuccess
                            // or onError.
                            MyApplication.application?.prefs?.setAcceptTerms(true)
                            // Without Wi-Fi it skips the ad and version check and opens
                            // SearchDeviceActivity after 1000 ms; with Wi-Fi it runs
                            // requestConsent like an earlier acceptance.
                            if (!Logger.isWifiConnected(PlashActivity.getContext())) {
                                dialog?.dismiss()
                                Handler().postDelayed({
                                    proceedToDevices()
                                }, 1000)
                            } else {
                                dialog?.dismiss()
                                (PlashActivity.getContext() as PlashActivity).requestConsent()
                            }
                        } else {
                            acceptClicked = false
                            Toast.makeText(
                                requireActivity(),
                                "Please accept our terms and conditions.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }

        private fun openPrivacyPolicy(view: View) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Opens the privacy URL from the stored config with ACTION_VIEW.
            intent.data = Uri.parse(MyApplication.loadAppConfig()?.appPrivacyUrl)
            startActivity(intent)
        }

        private fun exitApp(view: View) {
            (PlashActivity.getContext() as PlashActivity).finishAffinity()
        }

        private fun onAcceptChecked(buttonView: CompoundButton?, isChecked: Boolean) {
            findCachedView(R.id.acceptCheckBox)?.let {
                (it as? CheckBox)?.isChecked = isChecked
            }
        }

        private fun proceedToDevices() {
            (PlashActivity.getContext() as PlashActivity).startSearchDeviceActivity()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            clearViewCache()
        }

        /**
         * getOrPut with a non-local return: when the view or id is missing it returns null without
         * caching, so a later call looks again.
         */
        private fun findCachedView(id: Int): View? {
            return viewCache.getOrPut(id) {
                view?.findViewById<View?>(id) ?: return null
            }
        }

        private fun clearViewCache() {
            viewCache.clear()
        }
    }


    /**
     * Routes after the open ad: with no config it continues; a forced update or suspend always
     * shows the dialog; otherwise versionCheck compares against the fixed current values 1.1 and
     * 2. With versionCheck on, remote 3/"1.2" shows the dialog, 3/"1.1" and 2/"1.2" continue.
     */
    private fun checkVersion() {
        if (adConfig == null) {
            startSearchDeviceActivity()
        } else {
            // Current version values are fixed here and are the only ones compared with the remote
            // config.
            val currentVersionName: String = "1.1"
            val currentVersionCode: Int = 2
            if (adConfig?.versionForceUpdate!! || adConfig?.isAppSuspend!!) {
                showUpdateDialogFromApp()
            } else {
                Logger.log("version1234_default", "${currentVersionName}__-__$currentVersionCode")
                if (adConfig?.versionCheck!!) {
                    if (!adConfig?.versionName.isNullOrBlank()) {
                        if (!adConfig?.versionName.isNullOrEmpty() && adConfig?.versionName!!.length > 0) {
                            // An update is offered only when both the remote code is higher and
                            // the remote name is a higher version, e.g. code 3 > 2 and "1.2" or
                            // "1.2.0" > "1.1". A different name alone does not offer one; a
                            // non-numeric part of the name throws in toInt.
                            if (adConfig?.versionCode!! > currentVersionCode || adConfig?.versionName!! != currentVersionName) {
                                if (adConfig?.versionCode!! > currentVersionCode) {
                                    if (isNewerVersionName(adConfig?.versionName!!, currentVersionName)) {
                                        showUpdateDialogFromApp()
                                    } else {
                                        startSearchDeviceActivity()
                                    }
                                } else {
                                    startSearchDeviceActivity()
                                }
                            } else {
                                startSearchDeviceActivity()
                            }
                        } else {
                            startSearchDeviceActivity()
                        }
                    } else {
                        startSearchDeviceActivity()
                    }
                } else if (adConfig?.versionCheck!! && adConfig?.versionCode!! > currentVersionCode) {
                    showUpdateDialogFromApp()
                } else {
                    startSearchDeviceActivity()
                }
            }
        }
    }

    /** Compares dotted version names part by part as numbers: "1.2.0" > "1.1", "1.10" > "1.9". */
    private fun isNewerVersionName(remote: String, current: String): Boolean {
        val remoteParts = remote.split(".").map { it.toInt() }
        val currentParts = current.split(".").map { it.toInt() }
        // Runs to the longer list, treating a missing part as 0, so "1.1" and "1.1.0" compare
        // equal.
        for (i in 0 until maxOf(remoteParts.size, currentParts.size)) {
            val diff = remoteParts.getOrElse(i) { 0 } - currentParts.getOrElse(i) { 0 }
            // The first differing part decides; for example 10 minus 9 is positive, so newer.
            if (diff != 0) return diff > 0
        }
        // All parts equal means not newer, so an equal name never offers an update.
        return false
    }

    /**
     * Starts the device search and finishes the splash so back does not return here.
     */
    private fun startSearchDeviceActivity() {
        val intent = Intent(appContext, SearchDeviceActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    private fun showUpdateDialogFromApp() {
        // With a null stored context no dialog is created and every later step in showUpdateDialog
        // does nothing.
        showUpdateDialog(appContext)
    }

    /**
     * Dismisses any earlier sheet first; runCatching swallows an exception from that dismiss so a
     * new sheet is still shown under the tag DeviceDialog.
     */
    fun showTermsSheet() {
        if (termsSheet != null) {
            runCatching {
                termsSheet?.dismiss()
            }
        }
        termsSheet = TermsSheet()
        termsSheet?.show(supportFragmentManager, "DeviceDialog")
    }

    /**
     * Routing waits on CustomAdsManager: checkVersion runs only when onOpenAdClosed is called.
     */
    fun requestConsent() {
        CustomAdsManager.instance.loadOpenAds(
            this@PlashActivity,
            object : CustomAdsManager.CustomAdsLoader.OpenAdCallback {
                override fun onOpenAdClosed() {
                    checkVersion()
                }
            })
    }


    @SuppressLint("SetTextI18n")
    fun showUpdateDialog(context: Context?) {
        if (updateDialog != null) {
            if (updateDialog!!.isShowing) {
                updateDialog?.dismiss()
            }
        }
        // A null context leaves updateDialog null, so each following call is skipped by the safe
        // calls.
        updateDialog = if (context == null) null else Dialog(context, R.style.ThemeDialog)
        updateDialog?.apply {
            setContentView(R.layout.dialog_update_app)
            setCancelable(false)
        }
        val txtUpdateMessage = updateDialog?.findViewById<TextView>(R.id.txtUpdateMessage)
        val btnUpdate = updateDialog?.findViewById<TextView>(R.id.btnUpdate)
        val btnLater = updateDialog?.findViewById<TextView>(R.id.btnLater)
        val config = MyApplication.loadAppConfig()
        if (config != null) {
            // Later is disabled for a forced update or suspended app, leaving Update as the only
            // choice.
            btnLater?.isEnabled = !config.versionForceUpdate && !config.isAppSuspend
            if (!config.versionUpdateMsg.isNullOrBlank()) {
                if (config.versionUpdateMsg!!.isNotEmpty() && txtUpdateMessage != null) {
                    val loadedConfig = MyApplication.loadAppConfig()
                    // Visibility is tested on config, but the text comes from a freshly
                    // loaded config.
                    txtUpdateMessage.text = "" + loadedConfig?.versionUpdateMsg
                }
            }
        }
        // Update starts selected; touching either button moves the selection to it.
        btnLater?.isSelected = false
        btnUpdate?.isSelected = true
        btnLater?.setOnTouchListener { btnLaterView: View, motionEvent: MotionEvent ->
            return@setOnTouchListener selectLaterOnTouch(btnLater, btnUpdate, btnLaterView, motionEvent)
        }
        btnUpdate?.setOnTouchListener { btnUpdateView: View, motionEvent: MotionEvent ->
            return@setOnTouchListener selectUpdateOnTouch(btnLater, btnUpdate, btnUpdateView, motionEvent)
        }
        btnLater?.setOnClickListener {
            onLaterClicked(it)
        }
        btnUpdate?.setOnClickListener {
            onUpdateClicked(it)
        }
        updateDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        updateDialog?.show()
    }


    /**
     * Returns false so the touch is not consumed and the click listener still fires.
     */
    private fun selectLaterOnTouch(btnLater: TextView?, btnUpdate: TextView?, laterView: View, event: MotionEvent): Boolean {
        btnLater?.isSelected = true
        btnUpdate?.isSelected = false
        return false
    }

    /**
     * Same as selectLaterOnTouch with the selection moved to Update.
     */
    private fun selectUpdateOnTouch(btnLater: TextView?, btnUpdate: TextView?, updateView: View, event: MotionEvent): Boolean {
        btnLater?.isSelected = false
        btnUpdate?.isSelected = true
        return false
    }

    /**
     * Later just closes the dialog and continues to the device search.
     */
    private fun onLaterClicked(view: View) {
        updateDialog?.dismiss()
        startSearchDeviceActivity()
    }

    /**
     * Uses adConfig's download URL, not the stored one; a null config or empty URL continues to
     * the device search instead.
     */
    private fun onUpdateClicked(view: View) {
        updateDialog?.dismiss()
        val config = adConfig
        if (config == null) {
            startSearchDeviceActivity()
        } else {
            if (config.versionDownloadUrl.isNullOrEmpty()) {
                startSearchDeviceActivity()
            } else {
                try {
                    startActivityForResult(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(config.versionDownloadUrl)
                        ), requestCode
                    )
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    // When nothing can open the download URL, falls back to a market details URI
                    // for this package.
                    startActivityForResult(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + "com.elbelio.smartremote.rokuremote")
                        ), requestCode
                    )
                }
            }
        }
    }

}
