/*
 * Runs the remote-control screen: a tab pager of remote fragments plus a countdown for an ad
 * reward. Every key press comes in through onKeyClicked(), either directly or as a KeyEvent2
 * posted on EventBus. It counts presses in GlobalState.launchCount and, inside Logger's time
 * window, may show a rewarded or interstitial ad before sending the key to the single registered
 * FragmentListener. A reward is saved as an epoch-millis deadline in prefs. updateCountdown() in
 * onResume() starts FreeAccessServices and registers for its countdown broadcasts, which onPause()
 * unregisters and onDestroy() stops.
 */
package com.elbelio.smartremote.rokuremote.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.adapters.MainPagerAdapter
import app.audio.AppsFragment
import com.google.android.material.tabs.TabLayout
import com.elbelio.smartremote.rokuremote.R
import com.elbelio.smartremote.rokuremote.app.MyApplication
import com.elbelio.smartremote.rokuremote.service.FreeAccessServices
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager
import com.elbelio.smartremote.rokuremote.utils.DialogHelper
import com.elbelio.smartremote.rokuremote.utils.GlobalState
import com.elbelio.smartremote.rokuremote.utils.Logger
import com.elbelio.smartremote.rokuremote.views.ViewPagerNoSwipe
import listeners.FragmentListener
import events.KeyEvent2
import java.text.ParseException
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The deprecated calls below, Handler() without a Looper, Vibrator.vibrate(Long) and
 * onBackPressed(), fall under this suppression.
 */
@Suppress("DEPRECATION")
class RemoteActivity : AppCompatActivity() {

    /**
     * Handles countdown broadcasts sent by [FreeAccessServices].
     */
    private val countdownReceiver = object : BroadcastReceiver() {
        // A receiver registered with registerReceiver() and no Handler gets onReceive() on the
        // main thread, so handleCountdownIntent() can update the views directly.
        override fun onReceive(context: Context, intent: Intent) {
            handleCountdownIntent(intent)
        }
    }

    /**
     * Shows the remaining reward time from the prefs, or hides it when no reward is active.
     * While a reward is active, starts FreeAccessServices and listens for its countdown.
     * Called in onResume() and after a rewarded ad is dismissed.
     */
    private fun updateCountdown() {
        try {
            // The countdown shows only outside the time window; inside it, the view is hidden and
            // no service is started or listened to.
            if (Logger.isWithinTimeWindow()) {
                findViewById<TextView>(R.id.countdown).visibility = View.GONE
                return
            }

            // The !! needs both the application and its prefs to exist; otherwise a
            // NullPointerException leaves this method, since only ParseException is caught.
            val time: Long = MyApplication.application?.prefs?.rewardTime!!
            // Example: a deadline 3,723,000 ms ahead gives 3723 % 60 = 3 seconds, 62 % 60 = 2
            // minutes and 1 hour, joined as hours:minutes:seconds. The % 24 drops whole days, and
            // a deadline already past gives a negative diff and negative parts.
            val diff = time - System.currentTimeMillis()
            val seconds = diff / 1000 % 60
            val minutes = diff / (60 * 1000) % 60
            val hours = diff / (60 * 60 * 1000) % 24
            val text = Logger.twoDigits(hours) + ":" + Logger.twoDigits(minutes) + ":" + Logger.twoDigits(seconds)

            findViewById<TextView>(R.id.countdown).visibility = View.VISIBLE
            findViewById<TextView>(R.id.countdown).text = text

            FreeAccessServices()
            serviceIntent = Intent(this, FreeAccessServices::class.java)
            // The running check keeps a countdown that is already going from being started again
            // on each resume.
            if (!Logger.isServiceRunning(this, FreeAccessServices::class.java)) {
                startService(serviceIntent)
            }
            // This runs on every call while a reward is active, including every onResume();
            // onPause() unregisters it.
            registerReceiver(countdownReceiver, IntentFilter(FreeAccessServices.FREE_ACCESS_ACTION))
        } catch (e: ParseException) {
            e.printStackTrace()
            findViewById<TextView>(R.id.countdown).visibility = View.GONE
        }
    }

    /**
     * Updates the countdown from a FreeAccessServices broadcast; once the time is up,
     * stops the service and hides the countdown.
     */
    @SuppressLint("SetTextI18n")
    private fun handleCountdownIntent(intent: Intent) {
        // With no extras nothing changes; with extras but no "Time" entry, the default of 0 takes
        // the time-up branch.
        intent.extras?.let {
            val time = intent.getLongExtra("Time", 0)


                // A nonzero value is the remaining time in milliseconds, split the same way as in
                // updateCountdown(). For example, 90,000 shows as 0 hours, 1 minute and 30
                // seconds.
                if (time != 0L) {
                    findViewById<TextView>(R.id.countdown).visibility = View.VISIBLE
                    Logger.log(TAG,"Countdown seconds remaining: $time")

                    val seconds = time / 1000 % 60
                    val minutes = time / (60 * 1000) % 60
                    val hours = time / (60 * 60 * 1000) % 24
                    val text = Logger.twoDigits(hours) + ":" + Logger.twoDigits(minutes) + ":" + Logger.twoDigits(seconds)

                    findViewById<TextView>(R.id.countdown).text = "$text"



                } else {
                    findViewById<TextView>(R.id.countdown).setText(R.string.str_reward_ended_hint)

                    // The service is stopped once time reaches zero; a failure to stop it is only
                    // printed.
                    if (Logger.isServiceRunning(this,  FreeAccessServices::class.java)) {
                        try {
                            stopService(Intent(this,  FreeAccessServices::class.java))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    findViewById<TextView>(R.id.countdown).visibility = View.GONE
                }

        }
    }

    /**
     * Set by updateCountdown() each time a reward is active; nothing in this class reads it.
     */
    private lateinit var serviceIntent: Intent

    /**
     * Set in onCreate(); until then vibrate() does nothing.
     */
    private var vibrator: Vibrator? = null
    var dialogHelper: DialogHelper? = null



    /**
     * Taken when the activity object is built; only onAppsFragment() uses it for its transaction.
     */
    private val fragmentManager: FragmentManager = supportFragmentManager

    /**
     * Holds one listener; a new registration replaces the old one, and while it is null key
     * presses are dropped without notice.
     */
    private var fragmentListener: FragmentListener? = null

    val TAG = "RemoteActivity"

    /**
     * Gives a 50 ms buzz as feedback on every key press, before any ad check.
     */
    private fun vibrate() {
        vibrator?.vibrate(50)
    }

    /**
     * After a short delay, shows the dialog that sends the user to the Wi-Fi settings.
     */
    fun scheduleWifiSettingsDialog() {
        // Handler() binds to the calling thread's Looper, the main thread for UI callers, so the
        // dialog is posted there after 500 ms; nothing is shown if dialogHelper is null.
        val handler = Handler()
        handler.postDelayed({
            dialogHelper?.showWifiDisconnectedDialog(this, object : DialogHelper.DismissCallback {
                override fun onGoToSettings(dialog: Dialog?) {
                    dialog?.dismiss()
                    Logger.openWifiSettings(this@RemoteActivity)
                }
            })

        },500)

    }

    /**
     * msg is only logged, to tell which onKeyClicked() branch sent the key; only keyCode reaches
     * the listener.
     */
    fun notifyFragmentKey(keyCode: Int, msg: String) {
        Logger.log(TAG, "TV Fragments Key... $keyCode.....$msg")
        fragmentListener?.onKeyEvent(keyCode)
    }

    fun registerFragmentListener(listener: FragmentListener) {
        fragmentListener = listener
    }

    /**
     * Outside the time window, a key goes straight to the fragment if Wi-Fi and the device are
     * connected, and nothing is counted. Inside it, each press that takes no ad raises
     * launchCount. With a count of 19, a press raises it to 20 and sends the key, and the next
     * press sees 20 > 19 and takes the ad path. There the key is held until the ad's callback
     * runs.
     */
    fun onKeyClicked(keyCode: Int) {
        vibrate()
        try {

              Logger.log(TAG, "onKeyClicked: ${GlobalState.launchCount} ")

              if (Logger.isWithinTimeWindow()) {


                  if(Logger.isWifiConnected(this)){
                    // Counts above 19 take an ad path; both of them reset the count to 0.
                    if (GlobalState.launchCount > 19) {

                        // A preloaded rewarded ad leads to a dialog offering it; otherwise an
                        // interstitial is shown at once.
                        if (GlobalState.rewardedAd != null) {

                            val msg = resources.getString(R.string.str_to_add_more_time_for_ads_block)
                            dialogHelper?.showRewardsDialog(
                                this,
                                msg,
                                object : DialogHelper.ChoiceCallback {
                                    override fun onWatchNow(dialog: Dialog?) {
                                        CustomAdsManager.instance.showRewardedAd(this@RemoteActivity,
                                            object : CustomAdsManager.CustomAdsLoader.RewardCallback {
                                                // Nothing happens here, so within this callback the
                                                // key is sent only from onRewardFailed() or
                                                // onRewardGranted().
                                                override fun onRewardDismissed() {

                                                }

                                                // On failure the press is still honoured: the count
                                                // resets, any reward deadline is cleared, and the
                                                // key goes out if the device is connected.
                                                override fun onRewardFailed() {
                                                    GlobalState.launchCount = 0
                                                    MyApplication.application?.prefs?.launchCount = GlobalState.launchCount
                                                    Logger.log(TAG, "failedToLoad: ")
                                                    MyApplication.application?.prefs?.rewardTime = 0
                                                  if (!Logger.isWifiConnected(this@RemoteActivity)) {
                                                    scheduleWifiSettingsDialog()
                                                    } else {
                                                    if (GlobalState.connectedDevice?.isConnected == true) {
                                                        notifyFragmentKey(keyCode," failed reward")
                                                    } else {
                                                        dialogHelper?.showDeviceConnectionDialog(this@RemoteActivity, resources.getString(R.string.str_remote_connection_issue_msg), object : DialogHelper.DialogDismissListener {
                                                            override fun onCancel(dialog: Dialog?) {
                                                            }
                                                        })
                                                    }
                                                    }


                                                    // A new rewarded ad is requested so that the next
                                                    // time the count passes 19, the dialog path can run
                                                    // again.
                                                    CustomAdsManager.instance.loadRewardedAd(this@RemoteActivity)
                                                }

                                                override fun onRewardGranted() {
                                                    GlobalState.launchCount = 0
                                                    MyApplication.application?.prefs?.launchCount = GlobalState.launchCount

                                                    val calendar = Calendar.getInstance()
                                                    Logger.log(TAG, "dismissAds currentTime: " + calendar.timeInMillis)
                                                    // The reward lasts Logger.lookbackMinutes from
                                                    // now. It is stored as an absolute epoch-millis
                                                    // deadline, which updateCountdown() later turns into
                                                    // a remaining time.
                                                    calendar.add(Calendar.MINUTE, Logger.lookbackMinutes)
                                                    // Example: if lookbackMinutes were 30, a reward
                                                    // granted at 10:00 would be saved with a 10:30
                                                    // deadline.
                                                    Logger.log(TAG, "dismissAds add 2 minute: " + calendar.timeInMillis)

                                                    MyApplication.application?.prefs?.rewardTime = calendar.timeInMillis

                                                    // Shows the new deadline at once and starts the
                                                    // countdown service; this goes through
                                                    // updateCountdown()'s time-window check, like
                                                    // onResume() does.
                                                    updateCountdown()



                                                    // After a reward, the held key is sent, or the Wi-Fi
                                                    // or connection dialog is shown.
                                                    if (!Logger.isWifiConnected(this@RemoteActivity)) {
                                                        scheduleWifiSettingsDialog()
                                                        } else {
                                                        if (GlobalState.connectedDevice?.isConnected == true) {
                                                            notifyFragmentKey(keyCode,"get Reward")
                                                        } else {
                                                            dialogHelper?.showDeviceConnectionDialog(this@RemoteActivity, resources.getString(R.string.str_remote_connection_issue_msg), object : DialogHelper.DialogDismissListener {
                                                                override fun onCancel(dialog: Dialog?) {
                                                                }
                                                            })
                                                        }

                                                    }

                                                }
                                            })


                                    }
                                })

                        } else {
                            // The count resets before the interstitial, so counting starts again
                            // whether or not the ad shows.
                            GlobalState.launchCount = 0
                            MyApplication.application?.prefs?.launchCount = GlobalState.launchCount
                            // The held key is sent only from onAdClosed() below.
                            CustomAdsManager.instance.showInterstitial(this, true, object : CustomAdsManager.CustomAdsLoader.AdClosedListener {
                                override fun onAdClosed() {

                                    // Closing the interstitial clears any saved reward deadline.
                                    MyApplication.application?.prefs?.rewardTime = 0
                                    if (!Logger.isWifiConnected(this@RemoteActivity)) {
                                        scheduleWifiSettingsDialog()
                                        } else {
                                        if (GlobalState.connectedDevice?.isConnected == true) {
                                            notifyFragmentKey(keyCode,"from interstitial")
                                        } else {
                                            dialogHelper?.showDeviceConnectionDialog(this@RemoteActivity, resources.getString(R.string.str_remote_connection_issue_msg), object : DialogHelper.DialogDismissListener {
                                                override fun onCancel(dialog: Dialog?) {
                                                }
                                            })
                                        }
                                        }


                                    // Asks for a rewarded ad so that a later press past the limit
                                    // can offer the reward dialog instead.
                                    CustomAdsManager.instance.loadRewardedAd(this@RemoteActivity)
                                }
                            })


                        }

                    } else {

                        // The count moves one ahead and the new count is saved.
                        MyApplication.application?.prefs?.launchCount = ++GlobalState.launchCount
                        // Because of the pre-increment, prefs gets the new count; the key is sent
                        // only if the device reports a connection.
                        if (GlobalState.connectedDevice?.isConnected == true) {
                            notifyFragmentKey(keyCode,"from < 19 counter")
                            } else {
                            dialogHelper?.showDeviceConnectionDialog(this@RemoteActivity, resources.getString(R.string.str_remote_connection_issue_msg), object : DialogHelper.DialogDismissListener {
                                override fun onCancel(dialog: Dialog?) {
                                }
                            })
                        }

                    }

                      }else {
                      // Even with Wi-Fi off, a press inside the window still counts toward the ad
                      // limit.
                      MyApplication.application?.prefs?.launchCount = ++GlobalState.launchCount
                      scheduleWifiSettingsDialog()
                   }

            } else {


                 // No counting or ads here; only Wi-Fi and the device connection decide what
                 // happens.
                 if (Logger.isWifiConnected(this)) {
                     if (GlobalState.connectedDevice?.isConnected == true) {
                         notifyFragmentKey(keyCode,"from last else part")
                         } else {
                         dialogHelper?.showDeviceConnectionDialog(this@RemoteActivity, resources.getString(R.string.str_remote_connection_issue_msg), object : DialogHelper.DialogDismissListener {
                             override fun onCancel(dialog: Dialog?) {
                             }
                         })
                     }
                    } else {
                    scheduleWifiSettingsDialog()
                 }

            }

        } catch (e: ParseException) {
            // A ParseException drops the press after logging; nothing is sent and no dialog is
            // shown.
            e.printStackTrace()
            Logger.log(TAG, "onKeyClicked: ${e.message}")
        }

    }

    /**
     * Onclick event when user move To AppsFragment
     **/
    fun onAppsFragment(view: View) {
        // The remote layouts are hidden behind the apps container before the fragment goes in.
        findViewById<ConstraintLayout>(R.id.appsContainer)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.mainLayout).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.optionsLayout).visibility = View.GONE

        // Show the apps fragment
        val ft = fragmentManager.beginTransaction()
        // Each call puts a new AppsFragment into frameLayout and adds the change to the back
        // stack.
        ft.replace(R.id.frameLayout, AppsFragment())
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * Back finishes this activity directly, without calling super, so fragment back-stack entries
     * close with it instead of being popped one at a time.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote)
        Logger.applyStatusBarColor(this)

        // Show connected device name
        if (GlobalState.connectedDevice != null && GlobalState.connectedDevice?.isConnected == true) {
            // The name is shown only for a device that reports a connection; otherwise the
            // layout's text stays.
            findViewById<TextView>(R.id.deviceNameView)?.text = GlobalState.connectedDevice?.friendlyName
        }
        // Built here, so the dialog calls in onKeyClicked() do nothing before onCreate().
        dialogHelper = DialogHelper(this)

        // Back arrow → return to DashboardActivity
        findViewById<ImageView>(R.id.backButton)?.setOnClickListener {
            // Starts DashboardActivity without finishing this one.
            startActivity(Intent(this, DashboardActivity::class.java))
        }
        // Initialize vibrator
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Register EventBus for fragment key events
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws if the same subscriber registers twice, so the check guards against
            // a second registration.
            EventBus.getDefault().register(this)
        }

        // Both ad types are loaded up front, so the first press past the limit can find a rewarded
        // ad or fall back to an interstitial.
        CustomAdsManager.instance.loadInterstitialFallback(this)
        CustomAdsManager.instance.loadRewardedAd(this)

        val pagerAdapter = MainPagerAdapter(supportFragmentManager)
        findViewById<ViewPagerNoSwipe>(R.id.viewPager)?.let { viewPager ->
            viewPager.adapter = pagerAdapter
            // The tabs follow the swipe-less pager and take their titles from MainPagerAdapter.
            findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(findViewById<ViewPagerNoSwipe>(R.id.viewPager))
        }
    }

    override fun onDestroy() {


       super.onDestroy()
        // Unregistering stops KeyEvent2 delivery to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        dialogHelper?.dismiss()
        try {
            // Stopping the service ends the countdown, but the deadline stays in prefs, and
            // updateCountdown() works it out again on the next resume.
            if (Logger.isServiceRunning(this,  FreeAccessServices::class.java)) {
                stopService(Intent(this,  FreeAccessServices::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Key presses posted by fragments on EventBus arrive on the main thread and go through the
     * same ad and connection checks as direct presses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFragmentKeyEvent(event: KeyEvent2?) {
        val keyCode = event?.keyCode
        if (keyCode != null) {
            onKeyClicked(keyCode)
        } else {
            // A null event or key code is only logged.
            Log.e(TAG, "onFragmentKeyEvent view null: " )
        }
    }

    override fun onPause() {
        super.onPause()
        // Not registered when no reward was active at the last updateCountdown().
        runCatching { unregisterReceiver(countdownReceiver) }
    }

    override fun onResume() {
        super.onResume()

        // Each resume works out the countdown again from the saved deadline and registers for
        // broadcasts again when a reward is active.
        updateCountdown()

    }
}
