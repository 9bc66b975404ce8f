package com.elbelio.smartremote.rokuremote.activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.elbelio.smartremote.rokuremote.service.ConnectionService
import com.elbelio.smartremote.rokuremote.utils.Logger
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import databinding.ActivityBaseBinding
import com.elbelio.smartremote.rokuremote.R

open class BaseActivity : AppCompatActivity() {

    private var contentFrame: FrameLayout? = null
    private var lastContentFrame: FrameLayout? = null
    private lateinit var appContext: Context

    var binding: ActivityBaseBinding? = null
        private set

    override fun onBackPressed() {
        // An expanded panel takes Back first (it is hidden only while the connection service is
        // not running); otherwise Back goes on as usual and closes the activity.
        if (binding?.slidingLayout?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (!Logger.isServiceRunning(appContext, ConnectionService::class.java)) {
                binding?.slidingLayout?.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored for the service check in onBackPressed, which must run after onCreate.
        appContext = this@BaseActivity

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        binding = ActivityBaseBinding(this)
        // Goes through the framework overload taking a view, not the layout-id override below.
        setContentView(binding!!.root())
    }

    // Layouts of subclasses are placed inside the base layout's content frame
    override fun setContentView(layoutResID: Int) {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Requires the base layout to be set already; otherwise the frame is null and nothing is
        // added.
        contentFrame = findViewById(R.id.contentFrame)
        lastContentFrame = contentFrame

        contentFrame?.apply {
            // Clears earlier content so repeated calls replace the layout instead of stacking it.
            removeAllViews()
            addView(inflater.inflate(layoutResID, null))
        }
    }

}
