package banner

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A strip with a title and a message, laid over the activity's content at the given gravity and
 * removed after the given time.
 */
class Banner private constructor() {

    companion object {
        val instance = Banner()
    }

    fun show(activity: Activity, title: String, message: String?, type: BannerType, gravity: Int, durationMs: Long, typeface: Typeface?) {
        // Throws NullPointerException if the activity has no content view.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val view = TextView(activity)
        // A null or empty message shows the title alone. Otherwise title and message go on two
        // lines.
        view.text = if (message.isNullOrEmpty()) title else "$title\n$message"
        view.setBackgroundColor(type.color)
        view.setTextColor(Color.WHITE)
        view.setPadding(32, 24, 32, 24)
        if (typeface != null) view.typeface = typeface
        content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity))
        // Each call adds its own view, so banners shown close together stack, each removed on its
        // own timer.
        view.postDelayed({ content.removeView(view) }, durationMs)
    }
}
