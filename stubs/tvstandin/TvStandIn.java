// TV stand-in (a device): a TV on 127.0.0.1 answering the castsdk replacement's search and HTTP commands.
package tvstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Answers a UDP search with the location of its description, then serves over HTTP (JSON
 * answers, {"error":...} with a 4xx/5xx code on failure): the description, pairing, keys,
 * channels with icons, volume and mute, power, a pointer and a media player that fetches each
 * media URL it is given. Every request is printed and kept in requests().
 */
public class TvStandIn {
    public enum Pairing { NONE, PIN, CONFIRM }

    public static final String SEARCH_TARGET = "urn:castsdk:device:tv:1";
    static final List<String> KEYS = List.of("Up", "Down", "Left", "Right", "OK", "Back", "Home", "Info");
    static final String[][] CHANNELS = {{"11", "News"}, {"12", "Movies"}, {"13", "Music"}, {"14", "Weather"}};
    /** Play time the player gives each fetched byte: 16000 bytes a second (128 kbit/s). */
    static final long BYTES_PER_SECOND = 16000;

    private final Pairing pairing;
    private final DatagramSocket udp;
    private final HttpServer http;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Long> fetched = Collections.synchronizedMap(new LinkedHashMap<>());
    private String pin, app, mediaUrl, state = "Idle";
    private boolean paired, on = true, muted, loop;
    private int volume = 20, session;
    private long duration, position, playingSince;
    /** Knobs read with each description: the TV's service name, and capabilities it lacks. */
    public volatile String serviceName = "Roku";
    public final java.util.Set<String> lacks = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private TvStandIn(Pairing pairing, int udpPort, int httpPort) throws IOException {
        this.pairing = pairing;
        InetAddress local = InetAddress.getLoopbackAddress();
        // The socket is a plain unicast socket on the loopback address and joins no multicast
        // group, unlike an SSDP device, which listens on 239.255.255.250. A search therefore
        // reaches this TV only when it is sent straight to discoveryAddress().
        udp = new DatagramSocket(new InetSocketAddress(local, udpPort));
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tv-standin-http");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    /** Starts a TV on 127.0.0.1 (port 0 = any free port). */
    public static TvStandIn start(Pairing pairing, int udpPort, int httpPort) throws IOException {
        TvStandIn tv = new TvStandIn(pairing, udpPort, httpPort);
        tv.http.start();
        Thread t = new Thread(tv::answerSearches, "tv-standin-udp");
        t.setDaemon(true);
        t.start();
        tv.log("TV on: search answered at udp 127.0.0.1:" + tv.udpPort() + ", http 127.0.0.1:" + tv.httpPort() + ", pairing " + pairing);
        return tv;
    }

    public static TvStandIn start(Pairing pairing) throws IOException {
        return start(pairing, 0, 0);
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** host:port to set as the castsdk.discovery.address system property. */
    public String discoveryAddress() {
        return "127.0.0.1:" + udpPort();
    }

    /** Every request received, as "UDP M-SEARCH ..." or "POST /key/Up", in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Bytes read from each media URL the player fetched. */
    public Map<String, Long> fetched() {
        return new LinkedHashMap<>(fetched);
    }

    /** The PIN shown on the TV's screen, while it asks for one. */
    public synchronized String pin() {
        return pin;
    }

    /** The viewer allows the phone on the TV's screen. */
    public synchronized void confirmPairing() {
        log("pairing confirmed on the TV");
        if (pairing == Pairing.CONFIRM) paired = true;
    }

    public void stop() {
        udp.close();
        http.stop(0);
    }

    private void log(String line) {
        System.out.println("[TV " + httpPort() + "] " + line);
    }

    private void answerSearches() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                requests.add("UDP " + text.split("\r\n")[0]);
                log("UDP from " + p.getSocketAddress() + ": " + text.replace("\r\n", " | "));
                if (!text.startsWith("M-SEARCH") || !(text.contains("ST: " + SEARCH_TARGET) || text.contains("ST: ssdp:all"))) continue;
                byte[] a = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: " + SEARCH_TARGET + "\r\nUSN: uuid:standin-" + httpPort()
                        + "::" + SEARCH_TARGET + "\r\nLOCATION: http://127.0.0.1:" + httpPort() + "/description\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (!udp.isClosed()) log("UDP: " + e);
            }
        }
    }

    static String q(String s) {
        if (s == null) return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String line = ex.getRequestMethod() + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        requests.add(line);
        log(line);
        Map<String, String> qs = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) {
            for (String kv : uri.getRawQuery().split("&")) {
                String[] p = kv.split("=", 2);
                qs.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        int code = 200;
        byte[] body;
        String type = "application/json";
        try {
            String path = uri.getPath();
            if (path.startsWith("/icon/")) {
                body = icon(path.substring(6));
                type = "image/png";
            } else {
                body = answer(ex.getRequestMethod() + " " + path, qs).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure | RuntimeException f) {
            code = f instanceof Failure ? ((Failure) f).code : 400;
            body = ("{\"error\":" + q(f.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
            log("-> " + code + " " + f.getMessage());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private String answer(String request, Map<String, String> qs) throws Failure {
        synchronized (this) {
            switch (request) {
                case "GET /description": return description();
                case "POST /connect": return connect();
                case "POST /pair":
                    if (pairing != Pairing.PIN || pin == null || !pin.equals(qs.get("pin"))) throw new Failure(403, "Wrong PIN");
                    paired = true;
                    pin = null;
                    return "{\"status\":\"ready\"}";
                case "GET /pair": return "{\"status\":" + (paired ? "\"ready\"" : pairing == Pairing.PIN ? "\"pin\"" : "\"confirm\"") + "}";
                case "POST /disconnect": paired = false; return "{}";
                default:
            }
            if (!paired) throw new Failure(401, "Not paired");
            if (!on) throw new Failure(503, "The TV is off");
        }
        if (request.equals("POST /media/play") || request.equals("POST /media/image")) return load(request.endsWith("image"), qs);
        synchronized (this) {
            tick();
            String[] seg = request.split("/", 3);
            String arg = seg.length > 2 ? seg[2] : "";
            switch (seg[0] + "/" + seg[1]) {
                // A key is only checked against KEYS and changes no state, so the stub answers {}
                // for a valid key but acts on none.
                case "POST /key":
                    if (!KEYS.contains(arg)) throw new Failure(404, "No key " + arg);
                    return "{}";
                case "GET /apps": return apps();
                case "POST /launch":
                    for (String[] c : CHANNELS) if (c[0].equals(arg)) app = arg;
                    if (!arg.equals(app)) throw new Failure(404, "No channel " + arg);
                    return "{\"session\":" + q("app-" + arg) + "}";
                case "POST /volume":
                    if (arg.equals("up")) volume = Math.min(100, volume + 1);
                    else if (arg.equals("down")) volume = Math.max(0, volume - 1);
                    else if (arg.equals("mute")) muted = Boolean.parseBoolean(qs.get("on"));
                    else throw new Failure(404, "No volume command " + arg);
                    return volume();
                case "GET /volume": return volume();
                case "POST /power": on = false; return "{}";
                // Mouse requests are accepted and ignored; nothing here tracks a pointer.
                case "POST /mouse": return "{}";
                case "GET /media": return media();
                case "POST /media": return control(arg, qs);
                default: throw new Failure(404, "Unknown request " + request);
            }
        }
    }

    private String description() {
        List<String> caps = new ArrayList<>();
        for (String k : KEYS) caps.add(q("KeyControl." + k));
        for (String c : ("Launcher.App Launcher.App.List VolumeControl.UpDown VolumeControl.Mute.Set VolumeControl.Get PowerControl.Off"
                + " MouseControl.Connect MediaPlayer.Play.Video MediaPlayer.Play.Audio MediaPlayer.Display.Image MediaPlayer.Close"
                + " MediaControl.Play MediaControl.Pause MediaControl.Rewind MediaControl.FastForward MediaControl.Replay"
                + " MediaControl.Seek MediaControl.Duration MediaControl.Position MediaControl.PlayState").split(" ")) {
            if (!lacks.contains(c)) caps.add(q(c));
        }
        return "{\"friendlyName\":\"Stand-in TV\",\"serviceName\":" + q(serviceName) + ",\"capabilities\":" + caps + "}";
    }

    private String connect() {
        paired = pairing == Pairing.NONE;
        if (pairing == Pairing.PIN) {
            pin = String.format("%04d", new SecureRandom().nextInt(10000));
            log("PIN on screen: " + pin);
        } else if (pairing == Pairing.CONFIRM) {
            log("asks on screen to allow the phone (confirmPairing(), or Enter when run alone)");
        }
        return "{\"status\":\"" + (paired ? "ready" : pairing == Pairing.PIN ? "pin" : "confirm") + "\"}";
    }

    private String apps() {
        List<String> list = new ArrayList<>();
        for (String[] c : CHANNELS) {
            list.add("{\"id\":" + q(c[0]) + ",\"name\":" + q(c[1]) + ",\"icon\":" + q("http://127.0.0.1:" + httpPort() + "/icon/" + c[0]) + "}");
        }
        return "{\"apps\":" + list + "}";
    }

    /** A plain square PNG, its shade taken from the channel id. */
    private byte[] icon(String id) throws Failure, IOException {
        for (String[] c : CHANNELS) {
            if (!c[0].equals(id)) continue;
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, id.hashCode() * 0x2f4a7d);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        }
        throw new Failure(404, "No channel " + id);
    }

    private String volume() {
        return "{\"volume\":" + volume + ",\"mute\":" + muted + "}";
    }

    /** Fetches the URL as a TV would (Buffering meanwhile), then plays it or shows the image. */
    private String load(boolean image, Map<String, String> qs) throws Failure {
        String url = qs.getOrDefault("url", "");
        if (!url.startsWith("http://") && !url.startsWith("https://")) throw new Failure(400, "The TV cannot fetch " + url);
        synchronized (this) {
            state = "Buffering";
            mediaUrl = url;
        }
        long bytes = 0;
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes += n;
        } catch (IOException e) {
            synchronized (this) {
                state = "Idle";
            }
            throw new Failure(502, "The TV could not fetch " + url + ": " + e);
        }
        fetched.merge(url, bytes, Long::sum);
        log("fetched " + bytes + " bytes of " + url);
        synchronized (this) {
            session++;
            loop = Boolean.parseBoolean(qs.get("loop"));
            // The duration comes from the fetched byte count at BYTES_PER_SECOND, not from the
            // media's own timing, which a real player reads from the file. For example, 160000
            // bytes gives 10000 ms.
            duration = image ? 0 : bytes * 1000 / BYTES_PER_SECOND;
            position = 0;
            playingSince = System.currentTimeMillis();
            state = image ? "Idle" : "Playing";
            return "{\"session\":" + q("media-" + session) + "}";
        }
    }

    /** Brings the play position up to now; the end of the media finishes it or, looping, starts it again. */
    private void tick() {
        if (!state.equals("Playing")) return;
        long now = System.currentTimeMillis();
        position += now - playingSince;
        playingSince = now;
        if (position < duration) return;
        if (loop && duration > 0) position %= duration;
        else {
            position = duration;
            state = "Finished";
        }
    }

    private String media() {
        return "{\"state\":" + q(state) + ",\"position\":" + position + ",\"duration\":" + duration + ",\"url\":" + q(mediaUrl) + "}";
    }

    private String control(String command, Map<String, String> qs) throws Failure {
        if (mediaUrl == null) throw new Failure(409, "No media");
        switch (command) {
            case "pause": if (state.equals("Playing")) state = "Paused"; break;
            case "resume": if (state.equals("Paused")) state = "Playing"; break;
            case "seek": position = Math.max(0, Math.min(duration, Long.parseLong(qs.get("ms")))); break;
            case "forward": position = Math.min(duration, position + 10000); break;
            case "rewind": position = Math.max(0, position - 10000); break;
            case "replay": position = 0; state = "Playing"; break;
            case "stop":
                if (!("media-" + session).equals(qs.get("session"))) throw new Failure(404, "No session " + qs.get("session"));
                mediaUrl = null;
                state = "Idle";
                position = duration = 0;
                break;
            default: throw new Failure(404, "No media command " + command);
        }
        playingSince = System.currentTimeMillis();
        return media();
    }

    /** Runs a TV alone: java -cp target/classes tvstandin.TvStandIn [none|pin|confirm] [udpPort] [httpPort] */
    public static void main(String[] args) throws IOException {
        Pairing p = args.length > 0 ? Pairing.valueOf(args[0].toUpperCase()) : Pairing.NONE;
        TvStandIn tv = start(p, args.length > 1 ? Integer.parseInt(args[1]) : 1900, args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("Set -D" + "castsdk.discovery.address=" + tv.discoveryAddress() + "; Enter confirms pairing on the TV, Ctrl-D stops it.");
        while (System.in.read() >= 0) tv.confirmPairing();
        tv.stop();
    }
}
