/*
 * Builds and shows the app's full-screen modal dialogs: device disconnected, exit, rewards, sort
 * order, device connection and Wi-Fi disconnected. Each show method first dismisses any dialog
 * still showing. It then creates a new Dialog with R.style.ThemeDialog, inflates its layout, finds
 * its buttons, wires their handlers and shows it. The open dialog lives in a companion field, so
 * every DialogHelper instance shares it, and showing a dialog from one instance closes a dialog
 * opened by another. Button clicks close the dialog and, for most buttons, report the choice
 * through one of the nested listener interfaces.
 */
package com.elbelio.smartremote.rokuremote.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.elbelio.smartremote.rokuremote.R
import com.elbelio.smartremote.rokuremote.activities.SearchDeviceActivity
import com.elbelio.smartremote.rokuremote.app.MyApplication
import java.io.UnsupportedEncodingException

class DialogHelper(private val context: Context) {

    companion object {
        /**
         * Single slot for the dialog on screen. Because it sits in the companion, it outlives any
         * one helper, and each show call replaces it rather than stacking a new dialog. dismiss()
         * and every click handler act on whatever the slot holds at the moment they run.
         */
        private var currentDialog: Dialog? = null
    }

    // Callback for Yes/No dialogs
    interface StopServiceDialogListener {
        fun onNo(dialog: Dialog?)
        fun onYes(dialog: Dialog?)
    }

    interface ExitDialogListener {
        fun onYes(dialog: Dialog?)
        fun onNo(dialog: Dialog?)
    }

    interface ChoiceCallback {
        fun onWatchNow(dialog: Dialog?)
    }

    /**
     * Called by showSortByDialog: onName for radio_name, onDate for radio_date and onDateDesc for
     * radio_date_desc. Cancelling the dialog calls none of them.
     */
    interface StorageChoiceListener {
        fun onDateDesc(dialog: Dialog?)
        fun onDate(dialog: Dialog?)
        fun onName(dialog: Dialog?)
    }

    /**
     * Only the Cancel button of showDeviceConnectionDialog calls onCancel; the Search Device
     * button starts an activity instead.
     */
    interface DialogDismissListener {
        fun onCancel(dialog: Dialog?)
    }

    /**
     * Called only from the Go To Settings button of the Wi-Fi dialog; its Cancel button just
     * closes the dialog.
     */
    interface DismissCallback {
        fun onGoToSettings(dialog: Dialog?)
    }

    /**
     * Shows the disconnected prompt, which back and outside touches can't close, so it ends only
     * through Yes or No. A null context leaves currentDialog null, so every later safe call does
     * nothing and no dialog appears, though any previous dialog has already been closed.
     */
    fun showDeviceDisconnectedDialog(context: Context?, listener: StopServiceDialogListener?) {
        if (currentDialog?.isShowing == true) currentDialog?.dismiss()

        currentDialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        currentDialog?.setContentView(R.layout.dialog_device_disconnected)
        currentDialog?.setCancelable(false)

        val btnYes = currentDialog?.findViewById<FrameLayout>(R.id.btnYes)
        val btnNo = currentDialog?.findViewById<FrameLayout>(R.id.btnNo)

        // Yes starts highlighted; the touch listeners below move the highlight to whichever button
        // the finger goes down on.
        btnYes?.isSelected = true
        btnNo?.isSelected = false

        // Returning false leaves the touch unconsumed, so the click listener still fires after the
        // highlight changes.
        btnYes?.setOnTouchListener { _, _ ->
            btnYes?.isSelected = true
            btnNo?.isSelected = false
            false
        }
        btnNo?.setOnTouchListener { _, _ ->
            btnYes?.isSelected = false
            btnNo?.isSelected = true
            false
        }

        btnNo?.setOnClickListener {
            // Dismissing before the callback means the listener gets a closed dialog and can open
            // another without this one still on screen.
            currentDialog?.dismiss()
            listener?.onNo(currentDialog)
        }

        btnYes?.setOnClickListener {
            currentDialog?.dismiss()
            // Only UnsupportedEncodingException from onYes is caught and printed; any other
            // exception still propagates out of the click.
            try { listener?.onYes(currentDialog) } catch (e: UnsupportedEncodingException) { e.printStackTrace() }
        }

        // MATCH_PARENT for both width and height, so the dialog window fills the screen.
        currentDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        currentDialog?.show()
    }

    /**
     * Same Yes/No flow as the disconnected dialog, but the context is non-null and the !! lookups
     * expect dialogYes and dialogNo in the layout. The annotation silences the lint warning about
     * touch listeners that don't call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showExitDialog(mContext: Context, listener: ExitDialogListener?) {
        if (currentDialog?.isShowing == true) currentDialog?.dismiss()

        currentDialog = Dialog(mContext, R.style.ThemeDialog)
        currentDialog!!.setContentView(R.layout.dialog_exit)
        currentDialog?.setCancelable(false)

        val btnYes = currentDialog!!.findViewById<FrameLayout>(R.id.dialogYes)
        val btnNo = currentDialog!!.findViewById<FrameLayout>(R.id.dialogNo)

        btnYes.isSelected = true
        btnNo.isSelected = false

        btnYes.setOnTouchListener { _, _ ->
            btnYes.isSelected = true
            btnNo.isSelected = false
            false
        }
        btnNo.setOnTouchListener { _, _ ->
            btnYes.isSelected = false
            btnNo.isSelected = true
            false
        }

        btnYes.setOnClickListener {
            // Selection is set again here because a click can arrive without a touch, for example
            // from a keyboard or D-pad, and then the touch listener never runs.
            btnYes.isSelected = true
            btnNo.isSelected = false
            currentDialog?.dismiss()
            listener?.onYes(currentDialog)
        }
        btnNo.setOnClickListener {
            btnYes.isSelected = false
            btnNo.isSelected = true
            currentDialog?.dismiss()
            listener?.onNo(currentDialog)
        }

        currentDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        currentDialog?.show()
    }

    fun showRewardsDialog(
        context: Context?,
        msg: String,
        listener: ChoiceCallback?
    ) {
        if (currentDialog?.isShowing == true) currentDialog?.dismiss()

        // context must be non-null here: with null, currentDialog stays null and the !! lookups
        // below throw NullPointerException.
        currentDialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        currentDialog?.setContentView(R.layout.dialog_rewards)
        currentDialog?.setCancelable(false)

        val btnWatchNow = currentDialog!!.findViewById<FrameLayout>(R.id.dialogWatchNowBtn)
        val txtClose = currentDialog!!.findViewById<TextView>(R.id.txtCloseDialog)
        val txtMsgInfo = currentDialog!!.findViewById<TextView>(R.id.txtMsg)

        txtMsgInfo.text = msg
        btnWatchNow.isSelected = true

        // Close only dismisses the dialog; onWatchNow is reported solely through the Watch Now
        // button.
        txtClose.setOnClickListener { currentDialog?.dismiss() }
        btnWatchNow.setOnClickListener {
            currentDialog?.dismiss()
            listener?.onWatchNow(currentDialog)
        }

        currentDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        currentDialog?.show()
    }

    /**
     * Lets the user pick a sort order for one media tab and preselects the stored order. Unlike
     * the other dialogs, it keeps Dialog's default cancelability, so back or an outside touch
     * closes it without calling the listener.
     */
    fun showSortByDialog(
        context: Context?,
        tab: Int,
        listener: StorageChoiceListener?
    ) {
        if (currentDialog?.isShowing == true) currentDialog?.dismiss()

        currentDialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        currentDialog?.setContentView(R.layout.dialog_sort_by)

        val radioDate = currentDialog!!.findViewById<RadioButton>(R.id.radio_date)
        val radioDateDesc = currentDialog!!.findViewById<RadioButton>(R.id.radio_date_desc)
        val radioName = currentDialog!!.findViewById<RadioButton>(R.id.radio_name)
        val btnCancel = currentDialog!!.findViewById<FrameLayout>(R.id.btnCancel)

        btnCancel.isSelected = true
        // MyApplication.application may be null; then every type read below is null and no radio
        // is changed.
        val myApplication = MyApplication.application

        // tab picks which saved sort type to show: 1 video, 2 image, 3 audio, 4 document. Any
        // other value leaves the radios as the layout defines them.
        when (tab) {
            1 -> {
                // Stored type codes map 1 to name, 2 to date (radio_date) and 3 to date
                // descending; null or any other code changes nothing. Example: tab 1 with
                // videoSortingType 3 checks only radioDateDesc.
                val type = myApplication?.prefs?.videoSortingType
                if (type == 2) { radioDate.isChecked = true; radioDateDesc.isChecked = false; radioName.isChecked = false }
                else if (type == 1) { radioName.isChecked = true; radioDate.isChecked = false; radioDateDesc.isChecked = false }
                else if (type == 3) { radioDateDesc.isChecked = true; radioDate.isChecked = false; radioName.isChecked = false }
            }
            2 -> {
                val type = myApplication?.prefs?.imageSortingType
                if (type == 2) { radioDate.isChecked = true; radioDateDesc.isChecked = false; radioName.isChecked = false }
                else if (type == 1) { radioName.isChecked = true; radioDate.isChecked = false; radioDateDesc.isChecked = false }
                else if (type == 3) { radioDateDesc.isChecked = true; radioDate.isChecked = false; radioName.isChecked = false }
            }
            3 -> {
                val type = myApplication?.prefs?.audioSortingType
                if (type == 2) { radioDate.isChecked = true; radioDateDesc.isChecked = false; radioName.isChecked = false }
                else if (type == 1) { radioName.isChecked = true; radioDate.isChecked = false; radioDateDesc.isChecked = false }
                else if (type == 3) { radioDateDesc.isChecked = true; radioDate.isChecked = false; radioName.isChecked = false }
            }
            4 -> {
                val type = myApplication?.prefs?.documentSortingType
                if (type == 2) { radioDate.isChecked = true; radioDateDesc.isChecked = false; radioName.isChecked = false }
                else if (type == 1) { radioName.isChecked = true; radioDate.isChecked = false; radioDateDesc.isChecked = false }
                else if (type == 3) { radioDateDesc.isChecked = true; radioDate.isChecked = false; radioName.isChecked = false }
            }
        }

        // Radio clicks call the listener before dismissing, the reverse of the other dialogs. The
        // listener learns only which option was picked, and this code writes nothing back to
        // prefs.
        radioDateDesc.setOnClickListener {
            radioDateDesc.isChecked = true
            radioDate.isChecked = false
            radioName.isChecked = false
            listener?.onDateDesc(currentDialog)
            currentDialog?.dismiss()
        }

        radioDate.setOnClickListener {
            radioDate.isChecked = true
            radioName.isChecked = false
            listener?.onDate(currentDialog)
            currentDialog?.dismiss()
        }

        radioName.setOnClickListener {
            radioDate.isChecked = false
            radioName.isChecked = true
            listener?.onName(currentDialog)
            currentDialog?.dismiss()
        }

        // btnCancel only closes the dialog and calls no listener method.
        btnCancel.setOnClickListener { currentDialog?.dismiss() }

        currentDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        currentDialog?.show()
    }

    /**
     * Closes whatever dialog the shared slot holds, even one opened through another DialogHelper;
     * it does nothing when the slot is null.
     */
    fun dismiss() {
        currentDialog?.dismiss()
    }

    /**
     * Reports a connection problem with msg and offers Cancel or a jump to device search; back and
     * outside touches can't close it. Search Device starts highlighted.
     */
    fun showDeviceConnectionDialog(
        context: Context,
        msg: String,
        listener: DialogDismissListener
    ) {
        if (currentDialog?.isShowing == true) currentDialog?.dismiss()

        currentDialog = Dialog(context, R.style.ThemeDialog)
        currentDialog?.setContentView(R.layout.device_connection_dialog)
        currentDialog?.setCancelable(false)

        val txtMessage = currentDialog!!.findViewById<TextView>(R.id.txtMessage)
        val btnCancel = currentDialog!!.findViewById<FrameLayout>(R.id.btnCancel)
        val btnSearchDevice = currentDialog!!.findViewById<FrameLayout>(R.id.btnSearchDevice)

        txtMessage?.text = msg
        btnCancel?.isSelected = false
        btnSearchDevice?.isSelected = true

        btnCancel?.setOnTouchListener { _, _ ->
            btnSearchDevice?.isSelected = false
            btnCancel?.isSelected = true
            false
        }
        btnSearchDevice?.setOnTouchListener { _, _ ->
            btnCancel?.isSelected = false
            btnSearchDevice?.isSelected = true
            false
        }

        btnCancel?.setOnClickListener {
            btnSearchDevice?.isSelected = false
            btnCancel?.isSelected = true
            currentDialog?.dismiss()
            // runCatching swallows any exception thrown by the listener, so a failing onCancel never
            // escapes the click handler.
            runCatching { listener.onCancel(currentDialog) }
        }

        btnSearchDevice?.setOnClickListener {
            btnSearchDevice?.isSelected = true
            btnCancel?.isSelected = false
            currentDialog?.dismiss()
            // CLEAR_TASK takes effect only together with NEW_TASK, so both flags are set. The
            // search screen then starts as the root of a fresh task, finishing the activities of
            // the existing one, and NEW_TASK also allows starting it from a non-activity context.
            val intent = Intent(context, SearchDeviceActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        currentDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        currentDialog?.show()
    }

    /**
     * Shows the Wi-Fi lost prompt with a Lottie animation and returns the new dialog so the caller
     * can hold or close it; the returned object is the same one kept in the shared slot.
     */
    fun showWifiDisconnectedDialog(context: Context, listener: DismissCallback?): Dialog? {
        if (currentDialog?.isShowing == true) currentDialog?.dismiss()

        // Built on the helper's own context, not on the passed one
        currentDialog = Dialog(this.context, R.style.ThemeDialog)
        currentDialog!!.setContentView(R.layout.dialog_device_wifidisconnected)
        currentDialog?.setCancelable(false)

        val animationView = currentDialog!!.findViewById<LottieAnimationView>(R.id.animationView)
        animationView?.addAnimatorUpdateListener { }
        // The animation starts before the dialog is shown, and either button stops it, so it does
        // not keep running after the dialog closes through them.
        animationView?.playAnimation()

        val btnCancel = currentDialog!!.findViewById<FrameLayout>(R.id.btnCancel)
        val dialogTextGoToSettings = currentDialog!!.findViewById<FrameLayout>(R.id.dialogTextGoToSettings)

        btnCancel.isSelected = false
        dialogTextGoToSettings.isSelected = true

        btnCancel.setOnTouchListener { _, _ ->
            btnCancel.isSelected = true
            dialogTextGoToSettings.isSelected = false
            false
        }
        dialogTextGoToSettings.setOnTouchListener { _, _ ->
            btnCancel.isSelected = false
            dialogTextGoToSettings.isSelected = true
            false
        }

        btnCancel.setOnClickListener {
            btnCancel.isSelected = true
            dialogTextGoToSettings.isSelected = false
            // isAnimating is checked first, so cancelAnimation runs only on a running animation; a
            // null view skips the check entirely.
            if (animationView?.isAnimating == true) animationView.cancelAnimation()
            currentDialog?.dismiss()
        }

        dialogTextGoToSettings.setOnClickListener {
            btnCancel.isSelected = false
            dialogTextGoToSettings.isSelected = true
            if (animationView?.isAnimating == true) animationView.cancelAnimation()
            currentDialog?.dismiss()
            // Unlike Cancel, this button hands off to the listener after closing, passing whatever
            // currentDialog holds at click time.
            listener?.onGoToSettings(currentDialog)
        }

        currentDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        currentDialog?.show()
        return currentDialog
    }

}
