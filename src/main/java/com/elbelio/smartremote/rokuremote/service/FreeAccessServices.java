/*
 * Started service that broadcasts the remaining free-access time once a second. A Timer runs a
 * task that reads the reward time from the app preferences, subtracts the current time and sends
 * the result as the "Time" extra of a TIME_FREE_ACCESS broadcast. Once Logger.isWithinTimeWindow
 * reports true, the task resets the reward time to 0, broadcasts 0 and cancels the timer.
 * onDestroy also cancels it.
 */
package com.elbelio.smartremote.rokuremote.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elbelio.smartremote.rokuremote.app.MyApplication;
import com.elbelio.smartremote.rokuremote.utils.Logger;

import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

public class FreeAccessServices extends Service {

    /**
     * Built in startTimer and reused for every broadcast; sendTime overwrites its "Time" extra
     * each tick.
     */
    Intent broadcastIntent;
    public static String FREE_ACCESS_ACTION = "TIME_FREE_ACCESS";

    private Timer timer;
    private TimerTask timerTask;

    private void sendTime(long time) {
        broadcastIntent.putExtra("Time", time);
        sendBroadcast(broadcastIntent);
    }

    // Broadcasts the remaining free-access time; once it has run out, resets it and stops the timer.
    public void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (Logger.isWithinTimeWindow()) {
                        MyApplication.Companion.getApplication().getPrefs().setRewardTime(0);
                        sendTime(0);
                        stopTimer();
                    } else {
                        // Example: if the reward time is 60000 ms past now, 60000 is sent, and
                        // each later tick sends about 1000 less.
                        long remainingTime = MyApplication.Companion.getApplication().getPrefs().getRewardTime() - System.currentTimeMillis();
                        sendTime(remainingTime);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void startTimer() {
        timer = new Timer();
        createTimerTask();
        // The first run comes 1 s after scheduling, then once every 1 s on the timer's own thread.
        timer.schedule(timerTask, 1000, 1000);
        broadcastIntent = new Intent(FREE_ACCESS_ACTION);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // Nulling the field makes a repeat call, from the task or from onDestroy, do nothing.
            timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startTimer();
        return START_STICKY;

    }

}
