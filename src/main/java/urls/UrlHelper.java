package urls;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;

/**
 * Turns a phone file path into an address the TV can fetch: the file is served over HTTP by a
 * small server in the app, started on first use, at the phone's Wi-Fi address.
 */
public class UrlHelper {

    /**
     * Assigned only after start succeeds, so a failed start leaves it null and the next call tries
     * again; the synchronized method keeps two callers from starting two servers.
     */
    private static FileServer server;

    /** Paths that are not local files (already URLs, or empty) are returned as given. */
    public static synchronized String getStreamUrl(Context context, String path) {
        if (path != null && path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (path == null || !path.startsWith("/")) {
            return path;
        }
        if (server == null) {
            try {
                FileServer fileServer = new FileServer();
                // The true argument runs the server's threads as daemons.
                fileServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                server = fileServer;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        server.paths.add(path);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String host = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        // Slashes stay and other unsafe characters are escaped, so /a b.mp4 becomes /a%20b.mp4,
        // which NanoHTTPD decodes back to the stored path before serve sees it.
        return "http://" + host + ":" + server.getListeningPort() + Uri.encode(path, "/");
    }

    /** Serves only the files handed out by getStreamUrl, whole or by byte range. */
    private static class FileServer extends NanoHTTPD {
        final Set<String> paths = Collections.synchronizedSet(new HashSet<>());

        FileServer() {
            // Port 0 lets the system choose a free port, read back through getListeningPort.
            super(0);
        }

        @Override
        public Response serve(IHTTPSession session) {
            File file = new File(session.getUri());
            if (!paths.contains(session.getUri()) || !file.isFile()) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
            long length = file.length(), start = 0, end = length - 1;
            String range = session.getHeaders().get("range");
            if (range != null && range.startsWith("bytes=")) {
                // With a 1000-byte file, bytes=100-199 gives start 100 and end 199, bytes=100-
                // leaves end at 999, and an end past 999 is cut to 999.
                String[] bounds = range.substring("bytes=".length()).split("-", 2);
                start = Long.parseLong(bounds[0].trim());
                if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                    end = Math.min(Long.parseLong(bounds[1].trim()), end);
                }
            }
            try {
                FileInputStream in = new FileInputStream(file);
                in.skip(start);
                Response response = newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                        getMimeTypeForFile(file.getName()), in, end - start + 1);
                response.addHeader("Accept-Ranges", "bytes");
                if (range != null) {
                    response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
                }
                return response;
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
        }
    }
}
