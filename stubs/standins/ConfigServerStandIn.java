// Stand-in for the app's remote config server: serves a chosen config JSON file and external-ids JSON file on 127.0.0.1.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers the config path ({@link #CONFIG_PATH}, any query) with the content of the config file and
 * {@link #EXTERNAL_PATH} with the content of the external-ids file. Each file is read on every
 * request, and {@code {base}} in it is replaced by this server's address (http://127.0.0.1:port),
 * so a config's {@code externalThirdAPI} can be written as {@code {base}/external.php}.
 */
public class ConfigServerStandIn {
    public static final String CONFIG_PATH = "/api.php";
    public static final String EXTERNAL_PATH = "/external.php";

    public final int port;
    /** Requests received, as "METHOD /path?query", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final File config;
    private final File externalIds;

    private ConfigServerStandIn(File config, File externalIds) throws IOException {
        this.config = config;
        this.externalIds = externalIds;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    public static ConfigServerStandIn start(File config, File externalIds) throws IOException {
        return new ConfigServerStandIn(config, externalIds);
    }

    public String base() {
        return "http://127.0.0.1:" + port;
    }

    /** The config URL (the path the app's config request is pointed at). */
    public String url() {
        return base() + CONFIG_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        requests.add(request);
        System.out.println("ConfigServerStandIn: " + request);
        String path = exchange.getRequestURI().getPath();
        File file = CONFIG_PATH.equals(path) ? config : EXTERNAL_PATH.equals(path) ? externalIds : null;
        if (file == null) {
            send(exchange, 404, "Not found: " + path);
        } else if (!file.isFile()) {
            send(exchange, 500, "Missing file: " + file);
        } else {
            String body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, body.replace("{base}", base()));
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs alone: {@code ConfigServerStandIn <config.json> <external-ids.json>}; stops when the process ends. */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ConfigServerStandIn <config.json> <external-ids.json>");
            System.exit(2);
        }
        ConfigServerStandIn standIn = start(new File(args[0]), new File(args[1]));
        System.out.println("ConfigServerStandIn: config at " + standIn.url()
                + ", external ids at " + standIn.base() + EXTERNAL_PATH);
    }
}
