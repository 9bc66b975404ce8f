// Replacement for the unavailable castsdk library: a TV found on the network, its description, connection and pairing.
package com.castsdk.device;

import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.service.DeviceService;
import com.castsdk.service.capability.KeyControl;
import com.castsdk.service.capability.Launcher;
import com.castsdk.service.capability.MouseControl;
import com.castsdk.service.capability.PowerControl;
import com.castsdk.service.capability.VolumeControl;
import com.castsdk.service.command.ServiceCommandError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class ConnectableDevice {
    private final String ipAddress;
    private final DeviceService service;
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String friendlyName, serviceName;
    private volatile List<String> capabilities = new ArrayList<>();
    private volatile boolean connected, connecting;
    private volatile ScheduledFuture<?> pairingPoll;

    /** A device at ipAddress whose service answers at baseUrl, as its description tells. */
    public ConnectableDevice(String ipAddress, String baseUrl, JSONObject description) throws JSONException {
        this.ipAddress = ipAddress;
        this.service = new DeviceService(baseUrl);
        describe(description);
    }

    private void describe(JSONObject d) throws JSONException {
        friendlyName = d.getString("friendlyName");
        serviceName = d.getString("serviceName");
        JSONArray caps = d.getJSONArray("capabilities");
        List<String> now = new ArrayList<>();
        for (int i = 0; i < caps.length(); i++) now.add(caps.getString(i));
        List<String> added = new ArrayList<>(now), removed = new ArrayList<>(capabilities);
        added.removeAll(capabilities);
        removed.removeAll(now);
        capabilities = now;
        if (!added.isEmpty() || !removed.isEmpty()) tell(l -> l.onCapabilityUpdated(this, added, removed));
    }

    private void tell(Consumer<ConnectableDeviceListener> event) {
        service.onMain(() -> {
            for (ConnectableDeviceListener l : listeners) event.accept(l);
        });
    }

    private void fail(Exception e) {
        connecting = false;
        ServiceCommandError err = DeviceService.error(e);
        tell(l -> l.onConnectionFailed(this, err));
    }

    /** Reads the TV's description again, then asks it to connect; the TV may ask for pairing first. */
    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        service.worker.execute(() -> {
            try {
                describe(service.call("GET", "/description"));
                answer(service.call("POST", "/connect"));
            } catch (Exception e) {
                fail(e);
            }
        });
    }

    /** Handles the TV's pairing status: ready, or waiting for a PIN or for confirmation on the TV. */
    private void answer(JSONObject status) throws JSONException, ServiceCommandError {
        String s = status.getString("status");
        if (s.equals("ready")) {
            if (pairingPoll != null) pairingPoll.cancel(false);
            pairingPoll = null;
            connecting = false;
            connected = true;
            tell(l -> l.onDeviceReady(this));
            return;
        }
        if (DiscoveryManager.getInstance().getPairingLevel() == DiscoveryManager.PairingLevel.OFF) {
            throw new ServiceCommandError("The TV asks for pairing and pairing is off");
        }
        DeviceService.PairingType type = s.equals("pin") ? DeviceService.PairingType.PIN_CODE : DeviceService.PairingType.FIRST_SCREEN;
        tell(l -> l.onPairingRequired(this, service, type));
        if (type == DeviceService.PairingType.FIRST_SCREEN && pairingPoll == null) {
            pairingPoll = service.worker.scheduleWithFixedDelay(() -> {
                try {
                    JSONObject poll = service.call("GET", "/pair");
                    if (poll.getString("status").equals("ready")) answer(poll);
                } catch (Exception e) {
                    if (pairingPoll != null) pairingPoll.cancel(false);
                    pairingPoll = null;
                    fail(e);
                }
            }, 500, 500, TimeUnit.MILLISECONDS);
        }
    }

    public void sendPairingKey(String pin) {
        service.worker.execute(() -> {
            try {
                answer(service.call("POST", "/pair?pin=" + DeviceService.enc(pin)));
            } catch (Exception e) {
                fail(e);
            }
        });
    }

    /** Tells the TV and the listeners at once; does nothing when neither connected nor connecting. */
    public void disconnect() {
        if (!connected && !connecting) return;
        connected = connecting = false;
        if (pairingPoll != null) pairingPoll.cancel(false);
        pairingPoll = null;
        service.unsubscribe();
        service.worker.execute(() -> {
            try {
                service.call("POST", "/disconnect");
            } catch (Exception e) {
                android.util.Log.w("castsdk", "disconnect: " + e);
            }
        });
        tell(l -> l.onDeviceDisconnected(this));
    }

    public boolean isConnected() {
        return connected;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public boolean hasCapability(String capability) {
        return capabilities.contains(capability);
    }

    /** The service as the given capability, when the TV has any capability of that kind. */
    public <T> T getCapability(Class<T> capabilityClass) {
        for (String c : capabilities) {
            if (c.startsWith(capabilityClass.getSimpleName() + ".")) return capabilityClass.cast(service);
        }
        return null;
    }

    public String getConnectedServiceNames() {
        return serviceName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Launcher getLauncher() {
        return service;
    }

    public KeyControl getKeyControl() {
        return service;
    }

    public PowerControl getPowerControl() {
        return service;
    }

    public VolumeControl getVolumeControl() {
        return service;
    }

    public MouseControl getMouseControl() {
        return service;
    }

    /** The service itself, whose play, pause, rewind and fastForward throw no JSONException. */
    public DeviceService getMediaControl() {
        return service;
    }
}
