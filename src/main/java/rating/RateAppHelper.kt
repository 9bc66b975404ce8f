package rating

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.elbelio.smartremote.rokuremote.R

/**
 * Asks the user to rate the app. Rate opens the app's store page, in the store app when there is
 * one, else in the browser; onClosed runs when the prompt goes away.
 */
object RateAppHelper {
    fun show(activity: Activity, onClosed: (() -> Unit)?) {
        // onClosed hangs on the dismiss listener, so it runs after Rate, after Later, and on back
        // or an outside tap.
        AlertDialog.Builder(activity)
            .setTitle(R.string.str_rate_app_title)
            .setMessage(R.string.str_rate_app_msg)
            .setPositiveButton(R.string.str_rate_now) { _, _ ->
                val page = "details?id=" + activity.packageName
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://$page")))
                } catch (e: ActivityNotFoundException) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/$page")))
                }
            }
            .setNegativeButton(R.string.str_rate_later, null)
            .setOnDismissListener { onClosed?.invoke() }
            .show()
    }
}
