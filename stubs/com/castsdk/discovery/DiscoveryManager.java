// Replacement for the unavailable castsdk library: finds TVs by a UDP search and reads each TV's description.
package com.castsdk.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.DeviceService;
import com.castsdk.service.command.ServiceCommandError;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * Sends a search to each address in the system property castsdk.discovery.address (host:port,
 * comma-separated; by default the local-network device-search group 239.255.255.250:1900) every
 * ROUND_MS, and reads the description at the LOCATION each answer gives; a TV's address is the
 * host:port of its LOCATION. A TV silent for three rounds is removed.
 */
public class DiscoveryManager {
    public enum PairingLevel { OFF, ON }

    public static final String ADDRESS_PROPERTY = "castsdk.discovery.address";
    public static final String TV_SEARCH_TARGET = "urn:castsdk:device:tv:1";
    private static final long ROUND_MS = 3000;
    private static DiscoveryManager instance;
    private final WifiManager.MulticastLock lock;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> searchTargets = new CopyOnWriteArraySet<>();
    private final Map<String, ConnectableDevice> devices = new ConcurrentHashMap<>();
    private final Map<String, Integer> lastAnswer = new ConcurrentHashMap<>();
    private volatile PairingLevel pairingLevel = PairingLevel.OFF;
    private volatile Thread thread;
    private volatile DatagramSocket socket;

    private DiscoveryManager(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock = wifi == null ? null : wifi.createMulticastLock("castsdk");
    }

    public static synchronized void init(Context context) {
        if (instance == null) instance = new DiscoveryManager(context);
    }

    public static DiscoveryManager getInstance() {
        return instance;
    }

    public void registerDefaultDeviceTypes() {
        searchTargets.add(TV_SEARCH_TARGET);
    }

    public void setPairingLevel(PairingLevel level) {
        pairingLevel = level;
    }

    public PairingLevel getPairingLevel() {
        return pairingLevel;
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    private void tell(Consumer<DiscoveryManagerListener> event) {
        main.post(() -> {
            for (DiscoveryManagerListener l : listeners) event.accept(l);
        });
    }

    public synchronized void start() {
        if (thread != null) return;
        List<InetSocketAddress> targets = new ArrayList<>();
        for (String a : System.getProperty(ADDRESS_PROPERTY, "239.255.255.250:1900").split(",")) {
            String[] address = a.trim().split(":");
            targets.add(new InetSocketAddress(address[0], Integer.parseInt(address[1])));
        }
        if (lock != null) lock.acquire();
        thread = new Thread(() -> search(targets), "castsdk-discovery");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops searching and forgets the TVs found. */
    public synchronized void onDestroy() {
        thread = null;
        if (socket != null) socket.close();
        if (lock != null && lock.isHeld()) lock.release();
        devices.clear();
        lastAnswer.clear();
    }

    private void search(List<InetSocketAddress> targets) {
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            s.setSoTimeout(500);
            for (int round = 0; thread == Thread.currentThread(); round++) {
                for (InetSocketAddress target : targets) for (String st : searchTargets) {
                    byte[] m = ("M-SEARCH * HTTP/1.1\r\nHOST: " + target.getHostString() + ":" + target.getPort()
                            + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + st + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    s.send(new DatagramPacket(m, m.length, target));
                }
                long end = System.currentTimeMillis() + ROUND_MS;
                while (System.currentTimeMillis() < end && thread == Thread.currentThread()) {
                    DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                    try {
                        s.receive(p);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    answer(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), round);
                }
                for (Iterator<Map.Entry<String, Integer>> it = lastAnswer.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Integer> e = it.next();
                    if (e.getValue() > round - 3) continue;
                    it.remove();
                    ConnectableDevice gone = devices.remove(e.getKey());
                    if (gone != null) tell(l -> l.onDeviceRemoved(this, gone));
                }
            }
        } catch (IOException e) {
            if (thread == Thread.currentThread()) {
                thread = null;
                tell(l -> l.onDiscoveryFailed(this, new ServiceCommandError("Discovery failed: " + e)));
            }
        }
    }

    /** A TV's answer: its LOCATION names its description, read once per TV. */
    private void answer(String text, int round) {
        String location = null;
        for (String line : text.split("\r\n")) {
            if (line.toUpperCase().startsWith("LOCATION:")) location = line.substring(9).trim();
        }
        if (location == null) return;
        lastAnswer.put(location, round);
        if (devices.containsKey(location)) return;
        try {
            URL url = new URL(location);
            ConnectableDevice device = new ConnectableDevice(url.getAuthority(), url.getProtocol() + "://" + url.getAuthority(), DeviceService.request("GET", location));
            devices.put(location, device);
            tell(l -> l.onDeviceAdded(this, device));
        } catch (Exception e) {
            Log.w("castsdk", "description at " + location + ": " + e);
        }
    }
}
