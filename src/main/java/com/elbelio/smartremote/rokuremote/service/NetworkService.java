package com.elbelio.smartremote.rokuremote.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elbelio.smartremote.rokuremote.utils.Logger;

/**
 * Started by NetJobService: reports the local network's state to ConnectionService with a
 * "net_connectivity_local_check" broadcast, status 2 while on Wi-Fi and 0 otherwise.
 */
public class NetworkService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent status = new Intent("net_connectivity_local_check");
        // 2 while on Wi-Fi and 0 otherwise. There is no other value.
        status.putExtra("status", Logger.isWifiConnected(this) ? 2 : 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(status);
        // Stops only for this startId, so a later start that arrives meanwhile keeps the service
        // running.
        stopSelf(startId);
        // If the service is killed it is not restarted until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
