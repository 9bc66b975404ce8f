/*
 * Handles the dashboard exit dialog: No only dismisses it, and Yes finishes the dashboard along
 * with the activities below it in its task.
 */
package com.elbelio.smartremote.rokuremote.activities

import android.app.Dialog
import com.elbelio.smartremote.rokuremote.utils.DialogHelper

class DashboardExitCallback(private val activity: DashboardActivity) : DialogHelper.ExitDialogListener {
    override fun onNo(dialog: Dialog?) {
        dialog?.dismiss()
    }

    override fun onYes(dialog: Dialog?) {
        activity.finishAffinity()
    }
}
