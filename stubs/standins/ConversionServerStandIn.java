// Stand-in for the document conversion server RemoteConverter calls: upload, pdfToImages, getStatus, downloadJobResult, rendering pages with PDFBox, on 127.0.0.1.
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One path, {@link #PATH}, with the calls told apart by the {@code action} query parameter:
 * <ul>
 * <li>POST {@code ?action=upload}, multipart/form-data with part {@code file}: keeps the file, answers
 * {@code [{"file": id, "name": file name, "size": bytes}]}.</li>
 * <li>POST {@code ?action=pdfToImages}, JSON {@code {files, outputFileType: "jpg", imageQuality}}: opens each
 * uploaded PDF, starts rendering its pages to JPEGs in the background, answers {@code {"jobId": id}}.</li>
 * <li>GET {@code ?action=getStatus&jobId=}: {@code {"status": "working"|"done", "jobId", "job": {"0.in.name", ...,
 * "out.name" once done}}}.</li>
 * <li>GET {@code ?mode=download&action=downloadJobResult&jobId=}: the ZIP of the pages, entries
 * {@code <input name without extension>-<page>.jpg}.</li>
 * </ul>
 * Anything unknown or invalid gets an HTTP error status (400, 404, 405, 409, 500) with a plain-text body.
 */
public class ConversionServerStandIn {
    public static final String PATH = "/client.php";
    private static final float DPI = 72f;

    public final int port;
    /** Requests received, as "METHOD /path?query", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final ExecutorService renderer = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ConversionServerStandIn-render");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    /** For tests: when set, the status every getStatus answers (e.g. "failed", a job the server gave up on). */
    public volatile String status;

    private static class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private static class Job {
        final List<Upload> inputs;
        final Future<byte[]> zip;

        Job(List<Upload> inputs, Future<byte[]> zip) {
            this.inputs = inputs;
            this.zip = zip;
        }
    }

    private static class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ConversionServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    public static ConversionServerStandIn start() throws IOException {
        return new ConversionServerStandIn();
    }

    /** The base URL the converter's calls go to: http://127.0.0.1:port/client.php */
    public String url() {
        return "http://127.0.0.1:" + port + PATH;
    }

    public void stop() {
        server.stop(0);
        renderer.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        requests.add(request);
        System.out.println("ConversionServerStandIn: " + request);
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath()))
                throw new HttpError(404, "Not found: " + exchange.getRequestURI().getPath());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String action = query.getOrDefault("action", "");
            switch (action) {
                case "upload":
                    requireMethod(exchange, "POST");
                    sendJson(exchange, upload(exchange));
                    break;
                case "pdfToImages":
                    requireMethod(exchange, "POST");
                    sendJson(exchange, convert(exchange.getRequestBody().readAllBytes()));
                    break;
                case "getStatus":
                    requireMethod(exchange, "GET");
                    sendJson(exchange, status(query.get("jobId")));
                    break;
                case "downloadJobResult":
                    requireMethod(exchange, "GET");
                    if (!"download".equals(query.get("mode")))
                        throw new HttpError(400, "mode=download expected");
                    byte[] zip = result(query.get("jobId"));
                    exchange.getResponseHeaders().set("Content-Type", "application/zip");
                    send(exchange, 200, zip);
                    break;
                default:
                    throw new HttpError(400, "Unknown action: " + action);
            }
        } catch (HttpError e) {
            send(exchange, e.code, e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String upload(HttpExchange exchange) throws IOException, HttpError {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType == null || !contentType.startsWith("multipart/form-data")
                ? null : headerParam(contentType, "boundary");
        if (boundary == null)
            throw new HttpError(400, "multipart/form-data with a boundary expected");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length;
            if (headersStart + 2 <= body.length && body[headersStart] == '-' && body[headersStart + 1] == '-')
                break; // closing delimiter
            headersStart += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0)
                break;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
            if (next < 0)
                break;
            String disposition = null;
            for (String line : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:"))
                    disposition = line;
            }
            if (disposition != null && "file".equals(headerParam(disposition, "name"))) {
                String name = headerParam(disposition, "filename");
                if (name == null || name.isEmpty())
                    throw new HttpError(400, "Part 'file' has no filename");
                byte[] bytes = new byte[next - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, bytes, 0, bytes.length);
                String id = "f" + ids.incrementAndGet();
                uploads.put(id, new Upload(name, bytes));
                JsonObject file = new JsonObject();
                file.addProperty("file", id);
                file.addProperty("name", name);
                file.addProperty("size", bytes.length);
                JsonArray files = new JsonArray();
                files.add(file);
                return files.toString();
            }
            at = next + 2;
        }
        throw new HttpError(400, "No part named 'file'");
    }

    private String convert(byte[] body) throws HttpError, IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "JSON object expected");
        }
        if (!request.has("outputFileType") || !"jpg".equals(request.get("outputFileType").getAsString()))
            throw new HttpError(400, "outputFileType must be jpg");
        float quality;
        try {
            quality = request.has("imageQuality") ? request.get("imageQuality").getAsFloat() : 0.75f;
        } catch (RuntimeException e) {
            throw new HttpError(400, "imageQuality must be a number");
        }
        if (quality <= 0 || quality > 1)
            throw new HttpError(400, "imageQuality must be in (0, 1]");
        if (!request.has("files") || !request.get("files").isJsonArray() || request.getAsJsonArray("files").size() == 0)
            throw new HttpError(400, "files must be a non-empty array");
        List<Upload> inputs = new ArrayList<>();
        List<PDDocument> documents = new ArrayList<>();
        try {
            for (JsonElement element : request.getAsJsonArray("files")) {
                String id = element.isJsonObject() && element.getAsJsonObject().has("file")
                        ? element.getAsJsonObject().get("file").getAsString() : null;
                Upload upload = id == null ? null : uploads.get(id);
                if (upload == null)
                    throw new HttpError(400, "Unknown file: " + element);
                try {
                    documents.add(PDDocument.load(upload.bytes));
                } catch (IOException e) {
                    throw new HttpError(400, "Not a PDF: " + upload.name);
                }
                inputs.add(upload);
            }
        } catch (HttpError e) {
            closeAll(documents);
            throw e;
        }
        Future<byte[]> zip = renderer.submit(() -> {
            try {
                return render(inputs, documents, quality);
            } finally {
                closeAll(documents);
            }
        });
        String jobId = String.valueOf(ids.incrementAndGet());
        jobs.put(jobId, new Job(inputs, zip));
        JsonObject answer = new JsonObject();
        answer.addProperty("jobId", jobId);
        return answer.toString();
    }

    private static byte[] render(List<Upload> inputs, List<PDDocument> documents, float quality) throws IOException {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            for (int i = 0; i < documents.size(); i++) {
                PDFRenderer pdfRenderer = new PDFRenderer(documents.get(i));
                String base = baseName(inputs.get(i).name);
                for (int page = 0; page < documents.get(i).getNumberOfPages(); page++) {
                    BufferedImage image = pdfRenderer.renderImageWithDPI(page, DPI, ImageType.RGB);
                    zip.putNextEntry(new ZipEntry(base + "-" + (page + 1) + ".jpg"));
                    zip.write(jpeg(image, quality));
                    zip.closeEntry();
                }
            }
        }
        return zipBytes.toByteArray();
    }

    private static byte[] jpeg(BufferedImage image, float quality) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    private String status(String jobId) throws HttpError {
        Job job = job(jobId);
        JsonObject details = new JsonObject();
        for (int i = 0; i < job.inputs.size(); i++)
            details.addProperty(i + ".in.name", job.inputs.get(i).name);
        String status = "working";
        if (job.zip.isDone()) {
            finishedZip(job);
            status = "done";
            details.addProperty("out.name", baseName(job.inputs.get(0).name) + ".zip");
        }
        if (this.status != null)
            status = this.status;
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("jobId", jobId);
        answer.add("job", details);
        return answer.toString();
    }

    private byte[] result(String jobId) throws HttpError {
        Job job = job(jobId);
        if (!job.zip.isDone())
            throw new HttpError(409, "Job " + jobId + " is not done");
        return finishedZip(job);
    }

    private Job job(String jobId) throws HttpError {
        Job job = jobId == null ? null : jobs.get(jobId);
        if (job == null)
            throw new HttpError(404, "Unknown job: " + jobId);
        return job;
    }

    private static byte[] finishedZip(Job job) throws HttpError {
        try {
            return job.zip.get();
        } catch (Exception e) {
            throw new HttpError(500, "Conversion failed: " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    private static void requireMethod(HttpExchange exchange, String method) throws HttpError {
        if (!method.equals(exchange.getRequestMethod()))
            throw new HttpError(405, method + " expected");
    }

    private static void closeAll(List<PDDocument> documents) throws IOException {
        for (PDDocument document : documents)
            document.close();
    }

    private static String baseName(String name) {
        String last = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        int dot = last.lastIndexOf('.');
        return dot > 0 ? last.substring(0, dot) : last;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** A parameter of a header value, e.g. boundary of a Content-Type or filename of a Content-Disposition. */
    private static String headerParam(String header, String name) {
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                String value = p.substring(name.length() + 1);
                return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs alone: prints the base URL; stops when the process ends. */
    public static void main(String[] args) throws IOException {
        System.out.println("ConversionServerStandIn: " + start().url());
    }
}
