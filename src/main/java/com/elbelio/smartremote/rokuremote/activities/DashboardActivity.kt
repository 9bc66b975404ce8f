/*
 * Runs the home screen: it loads interstitial and native ads, wires a navigation drawer and tile
 * buttons to other screens, and routes Back through an ad and then an exit dialog. The media tiles
 * for videos, images, audios and documents open MediaActivity directly when storage read access is
 * held. Otherwise they open PermissionActivity with the same title and request extras. The context
 * and dialogHelper fields are set in onCreate before any listener can use them.
 */
package com.elbelio.smartremote.rokuremote.activities

import ads.NativeAdStyles
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.navigation.NavigationView
import com.elbelio.smartremote.rokuremote.R
import com.elbelio.smartremote.rokuremote.app.MyApplication
import com.elbelio.smartremote.rokuremote.nativeTemplate.TemplateView
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager
import com.elbelio.smartremote.rokuremote.utils.DialogHelper
import com.elbelio.smartremote.rokuremote.utils.GlobalState
import com.elbelio.smartremote.rokuremote.utils.Logger
import rating.RateAppHelper

class DashboardActivity : AppCompatActivity() {
    private val logTag: String = "DashboardActivity"
    /**
     * Assigned in onCreate; the permission check and the intents read it, so using it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Null until onCreate, so the Back path's ?. call skips the dialog in that case.
     */
    var dialogHelper: DialogHelper? = null
        private set
    /**
     * Matches the list in PermissionActivity, so both screens decide alike whether media may open.
     */
    private val permissions = arrayOf("android.permission.READ_EXTERNAL_STORAGE")

    // Returns true when a permission is still missing
    private fun hasUngrantedPermission(): Boolean {
        // Before API 23 permissions are granted at install, so none counts as missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        // Stops at the first ungranted entry; an empty list would give false.
        for (permission in this.permissions) {
            // Anything but PERMISSION_GRANTED means denied.
            if (ContextCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true
            }
        }
        return false
    }

    /**
     * The request string is one of the tile names such as "Videos"; a null title is stored as a
     * null extra.
     */
    private fun openMediaActivity(pageTitle: String?, fragmentRequest: String) {
        Intent(this.context, MediaActivity::class.java).apply {
            putExtra(GlobalState.fragmentRequestKey, fragmentRequest)
            putExtra(GlobalState.titleKey, pageTitle)
            startActivity(this)
        }
    }

    private fun openPrivacyPolicy() {
        // A null config gives a null URL, which takes the logging branch just like an empty one.
        val privacy = MyApplication.loadAppConfig()?.privacyPolicyUrl()
        if (privacy.isNullOrEmpty()) {
            Log.e(this.logTag, "privacy is null")
        } else {
            startActivity(Intent("android.intent.action.VIEW", Uri.parse(privacy)))
        }
    }

    private fun shareApp() {
        try {
            val shareIntent = Intent("android.intent.action.SEND")
            shareIntent.type = "text/plain"
            shareIntent.putExtra("android.intent.extra.SUBJECT", resources.getString(R.string.app_name))
            // trimIndent and then trim strip the surrounding newlines and spaces, leaving the
            // recommendation line, a blank line and the store link.
            shareIntent.putExtra("android.intent.extra.TEXT", "\n            ${"\nLet me recommend you this application\n\n"}https://play.google.com/store/apps/details?id=com.elbelio.smartremote.rokuremote        \n            ".trimIndent().trim())
            // Exceptions from building or starting the chooser are caught and only printed.
            startActivity(Intent.createChooser(shareIntent, "choose one"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Back does not finish the activity directly: the exit dialog opens only from the
        // ad-closed callback, after the interstitial step.
        CustomAdsManager.instance.showInterstitial(this,  true, object: CustomAdsManager.CustomAdsLoader.AdClosedListener {
            override fun onAdClosed() {
                // Yes in this callback ends the activity stack through finishAffinity, and No only
                // dismisses the dialog.
                dialogHelper?.showExitDialog(this@DashboardActivity, DashboardExitCallback(this@DashboardActivity))
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dash)
        Logger.applyStatusBarColor(this@DashboardActivity)
        this.context = this
        dialogHelper = DialogHelper(this)

        val customAdsManager = CustomAdsManager.instance
        // Both ad loads start here; their callbacks find views by id, which works because
        // setContentView has already run.
        customAdsManager.loadInterstitialFallback(this@DashboardActivity)
        customAdsManager.loadNativeAdFallback(this@DashboardActivity,object: CustomAdsManager.CustomAdsLoader.NativeAdCallback{
            override fun onNativeFailed() {
                Logger.log(SearchDeviceActivity.tag(), "failedToLoad: ")
                // On failure the container is removed from the layout rather than left blank.
                findViewById<TemplateView>(R.id.adsContainer).visibility=View.GONE
            }

            override fun onNativeLoaded(nativeAd: NativeAd?) {
                Logger.log(SearchDeviceActivity.tag(),"loadNativeAds: ")
                findViewById<TemplateView>(R.id.adsContainer).apply {
                    visibility = View.VISIBLE
                    val styles = NativeAdStyles.NativeAdStyleBuilder().build()
                    this.setStyles(styles)
                    // A null ad still leaves the container visible with styles applied but no ad
                    // content.
                    if (nativeAd != null) {
                        this.setNativeAd(nativeAd)
                    }
                }
            }
        })


        findViewById<ImageView>(R.id.menuButton)?.setOnClickListener {
            // Opens with Gravity.LEFT, but the listener below closes with GravityCompat.START;
            // these are the same edge only in left-to-right layouts.
            findViewById<DrawerLayout>(R.id.drawerLayout)?.openDrawer(Gravity.LEFT)
        }

        // The !! throws during onCreate if the layout has no navigationView.
        findViewById<NavigationView>(R.id.navigationView)!!.apply {
            setNavigationItemSelectedListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.nav_rate_app -> RateAppHelper.show(this@DashboardActivity, null)
                    R.id.nav_share_app -> this@DashboardActivity.shareApp()
                    R.id.nav_privacy_policy -> this@DashboardActivity.openPrivacyPolicy()
                    R.id.nav_add_device -> {
                        startActivity(Intent(this@DashboardActivity.context, SearchDeviceActivity::class.java).apply {
                            // CLEAR_TASK takes effect only with NEW_TASK, so the next line ORs it
                            // in; together they discard this task and make device search its root.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                            flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK
                        })
                    }
                }
                // Runs after every item, including ids not matched above.
                this@DashboardActivity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
                // Returning true marks the item as selected in the drawer.
                true
            }
            // A null tint list shows the menu icons in their own colors instead of the default
            // tint.
            itemIconTintList = null
        }
        findViewById<ImageView>(R.id.remoteButton)?.setOnClickListener {
            startActivity(Intent(this, RemoteActivity::class.java))

        }
        findViewById<ImageView>(R.id.videosButton)?.setOnClickListener {
            // The four media tiles repeat this pattern and differ only in title resource and
            // request string.
            if (!this.hasUngrantedPermission()) {
                openMediaActivity(resources?.getString(R.string.menu_videos), "Videos")
            } else {
                // Without access, the same extras go to PermissionActivity, which can pass them on
                // to MediaActivity once access is granted.
                Intent(this, PermissionActivity::class.java).apply {
                    putExtra(GlobalState.titleKey, resources?.getString(R.string.menu_videos))
                    putExtra(GlobalState.fragmentRequestKey, "Videos")
                    startActivity(this)
                }
            }
        }
        findViewById<ImageView>(R.id.imagesButton)?.setOnClickListener {
            if (!this.hasUngrantedPermission()) {
                openMediaActivity(resources?.getString(R.string.menu_images), "Images")
            } else {
                Intent(this, PermissionActivity::class.java).apply {
                    putExtra(GlobalState.titleKey, resources?.getString(R.string.menu_images))
                    putExtra(GlobalState.fragmentRequestKey, "Images")
                    startActivity(this)
                }
            }
        }
        findViewById<ImageView>(R.id.audiosButton)?.setOnClickListener {
            if (!this.hasUngrantedPermission()) {
                openMediaActivity(resources?.getString(R.string.menu_audios), "Audios")
            } else {
                Intent(this, PermissionActivity::class.java).apply {
                    putExtra(GlobalState.titleKey, resources?.getString(R.string.menu_audios))
                    putExtra(GlobalState.fragmentRequestKey, "Audios")
                    startActivity(this)
                }
            }
        }
        findViewById<ImageView>(R.id.documentsButton)?.setOnClickListener {
            if (!this.hasUngrantedPermission()) {
                openMediaActivity(resources?.getString(R.string.menu_documents), "Documents")
            } else {
                Intent(this, PermissionActivity::class.java).apply {
                    putExtra(GlobalState.titleKey, resources?.getString(R.string.menu_documents))
                    putExtra(GlobalState.fragmentRequestKey, "Documents")
                    startActivity(this)
                }
            }
        }
        findViewById<ImageView>(R.id.screenMirroringButton)?.setOnClickListener {
            startActivity(Intent(this, ScreenMirroringActivity::class.java))
        }
        findViewById<ImageView>(R.id.addDeviceButton)?.setOnClickListener {

            // Uses the same clear-task start as the drawer's add-device item.
            startActivity(Intent(context, SearchDeviceActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // dialogHelper is null only if onCreate never reached its assignment; the ?. then skips
        // the call.
        dialogHelper?.dismiss()

    }

}
