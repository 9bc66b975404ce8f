/*
 * Gates the media screens behind storage read access. It receives a title and request string and
 * goes straight to MediaActivity if access is already held; otherwise it waits for the button to
 * request it. A grant forwards the extras and finishes this screen, but only while prefs report
 * isInstallAppFirstTime as true. A denial shows a non-cancelable dialog that can ask again.
 */
package com.elbelio.smartremote.rokuremote.activities

import ads.NativeAdStyles
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.nativead.NativeAd
import com.elbelio.smartremote.rokuremote.R
import com.elbelio.smartremote.rokuremote.app.MyApplication
import com.elbelio.smartremote.rokuremote.nativeTemplate.TemplateView
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager
import com.elbelio.smartremote.rokuremote.utils.GlobalState
import com.elbelio.smartremote.rokuremote.utils.Logger

class PermissionActivity : AppCompatActivity() {

    /**
     * Both are overwritten in onCreate with the intent extras, which are null if the caller left
     * them out.
     */
    private var fragmentRequest: String? = ""
    private var titleRequest: String? = ""
    /**
     * Compared in onRequestPermissionsResult so that only this activity's own request is handled.
     */
    private val requestCode: Int = 1002
    private val permissions = arrayOf("android.permission.READ_EXTERNAL_STORAGE")
    private lateinit var context: Context
    private var permissionDialog: AlertDialog?=null


    private fun hasUngrantedPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true
                }
            }

        }
        return false
    }

    private fun proceedToMedia() {
        // Navigation happens only when this is exactly true; false, or a null application, prefs
        // or result, leaves the user on this screen.
        if (MyApplication.application?.prefs?.isInstallAppFirstTime() == true) {
            Intent(context, MediaActivity::class.java).apply {
                putExtra(GlobalState.fragmentRequestKey, fragmentRequest)
                putExtra(GlobalState.titleKey,titleRequest)
                startActivity(this)
                // Finishing removes this screen, so Back from MediaActivity does not return here.
                finish()
            }
        }
    }

    private fun onCheckPermission() {
        Logger.log("permission_request12", "checkpermission")

            if (hasUngrantedPermission()) {
                requestMissingPermissions()
            } else {
                Logger.log("Else", "Else")
                proceedToMedia()
            }

    }

    /**
     * Requests only the entries still ungranted; it calls the API 23 Activity method directly and
     * is reached only after hasUngrantedPermission found a missing entry on API 23 or later.
     */
    private fun requestMissingPermissions() {
        val needPermissions = mutableListOf<String>()
        for (permission in permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission)
            }
        }
        requestPermissions(needPermissions.toTypedArray(), requestCode)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        fragmentRequest = intent.getStringExtra(GlobalState.fragmentRequestKey)
        titleRequest = intent.getStringExtra(GlobalState.titleKey)

        // proceedToMedia may start MediaActivity and call finish here, but the rest of onCreate
        // still runs on this instance.
        if (!hasUngrantedPermission())
            proceedToMedia()

        setContentView(R.layout.permission_activity)
        Logger.applyStatusBarColor(this@PermissionActivity)
        loadNativeAds()
        findViewById<RelativeLayout>(R.id.permissionButton).setOnClickListener {
            onCheckPermission()
        }

    }

    private fun loadNativeAds() {
        CustomAdsManager.instance.loadNativeAdFallback(this,object: CustomAdsManager.CustomAdsLoader.NativeAdCallback {
                override fun onNativeFailed() {
                    // INVISIBLE keeps the template's space in the layout, unlike the GONE used on
                    // the dashboard.
                    findViewById<TemplateView>(R.id.myTemplate).visibility = View.INVISIBLE
                }
                override fun onNativeLoaded(nativeAd: NativeAd?) {
                    findViewById<TemplateView>(R.id.myTemplate).apply {
                        visibility = View.VISIBLE
                        val styles = NativeAdStyles.NativeAdStyleBuilder().build()
                        this.setStyles(styles)
                        if (nativeAd != null) {
                            this.setNativeAd(nativeAd)
                        }
                    }
                }
            })

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.requestCode) {
            // A grant calls proceedToMedia, and the first denial shows the dialog and ends the
            // loop. With one permission there is a single result; an empty array, as after an
            // interrupted request, does nothing.
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    proceedToMedia()
                } else {
                    // Not cancelable: Yes asks for the permission again, No closes the dialog and
                    // stays on this screen (the system may deny again without asking).
                    permissionDialog = AlertDialog.Builder(context)
                        .setTitle(R.string.str_required_permission)
                        .setCancelable(false)
                        .setMessage(getString(R.string.str_required_permission_msg))
                        .setPositiveButton(resources.getString(R.string.yes)) { _, _ ->
                            permissionDialog?.dismiss()
                            // Runs the same check again, which goes straight to media if access
                            // was granted in the meantime.
                            onCheckPermission()
                        }
                        .setNegativeButton(resources.getString(R.string.no)) { _, _ ->
                            permissionDialog?.dismiss()
                        }
                        .create()
                    permissionDialog?.show()
                    break
                }
            }

        }
    }

}
