/*
 * Bound service that drives device discovery through the shared DiscoveryManager. onStartCommand
 * initializes the manager, registers default device types and turns pairing on; that is the only
 * place init is called, so binding alone does not set it up. A bound client gets the service
 * through CastBinder, sets its listener, then calls startDiscovery; stopDiscovery removes that
 * same listener and tears the manager down.
 */
package com.elbelio.smartremote.rokuremote.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.elbelio.smartremote.rokuremote.app.MyApplication;
import com.elbelio.smartremote.rokuremote.utils.Logger;

public final class CastDeviceSearchServices extends Service {
    private final IBinder binder = new CastBinder();
    /**
     * Set by the client through setListener; startDiscovery and stopDiscovery both use whatever
     * value is held at that moment.
     */
    private DiscoveryManagerListener listener;

    public final void stopDiscovery() {
        DiscoveryManager.getInstance().removeListener(listener);
        // After this the manager must be initialized again, in onStartCommand, before discovery is
        // restarted.
        DiscoveryManager.getInstance().onDestroy();
    }

    public final void startDiscovery() {
        // setListener has to come first; otherwise the listener held at this point is null.
        DiscoveryManager.getInstance().addListener(listener);
        DiscoveryManager.getInstance().start();
    }


    public final void setListener(DiscoveryManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    public final class CastBinder extends Binder {

        public final CastDeviceSearchServices getService() {
            return CastDeviceSearchServices.this;
        }
    }

    @Override
    public void onCreate() {
        Logger.log("servicelifecycle123_onCreate", "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DiscoveryManager.init(MyApplication.Companion.getAppContext());
        DiscoveryManager.getInstance().registerDefaultDeviceTypes();
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        // START_STICKY has the system recreate the service after it is killed; it is restarted
        // with a null intent, which this method does not read.
        return START_STICKY;
    }
}
