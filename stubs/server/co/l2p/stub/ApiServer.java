/*
 * A stand-in for the L2P app's API server, for running and testing the app on this machine.
 *
 * It answers every endpoint that co.l2p.app2.api.AppService declares, over state it keeps in
 * memory (fresh for each server), and serves uploaded files back under /files/{name}. This file
 * is the HTTP side: the JDK's HttpServer, routing, JSON bodies (Gson) and multipart bodies
 * (commons-fileupload2). The endpoints and their rules are in Api.java, the records in
 * Records.java, the learning goal catalogue in learning-goals.json (read from the classpath).
 *
 * ApiServer.start(port) (0 = any free port) and stop(); main() serves on 127.0.0.1:8089, the
 * address in the app's res/values/settings.xml, until the process ends.
 */
package co.l2p.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.fileupload2.core.AbstractFileUpload;
import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.core.DiskFileItemFactory;
import org.apache.commons.fileupload2.core.FileItemInput;
import org.apache.commons.fileupload2.core.FileItemInputIterator;
import org.apache.commons.fileupload2.core.RequestContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "l2p-stub-api");
        t.setDaemon(true);
        return t;
    });
    private final Api api = new Api();
    private final List<Object[]> routes = new ArrayList<>(); // {method, pattern, path parameter names, handler}
    private volatile boolean log;

    private ApiServer(int port) throws IOException {
        api.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server with its own empty state on 127.0.0.1:port (0 picks a free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL for the app's Retrofit client, e.g. http://127.0.0.1:8089/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Asks every learner's dashboard to show this notice to update the app (null withdraws it). */
    public void announceUpdate(String notice) {
        api.updateNotice = notice;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Serves on 127.0.0.1:8089 (or the port given as the first argument) until killed. */
    public static void main(String[] args) throws Exception {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        s.log = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("L2P stub API server on " + s.baseUrl() + ", files under " + s.baseUrl() + "files/");
        new CountDownLatch(1).await();
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Adds an endpoint; {name} in the path is a parameter. The first match wins. */
    void on(String method, String template, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
        while (m.find()) names.add(m.group(1));
        routes.add(new Object[]{method, Pattern.compile(template.replaceAll("\\{\\w+}", "([^/]+)")), names, handler});
    }

    /** A refusal: the HTTP status and the message the screens show. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String error;

        ApiError(int status, String error, String message) {
            super(message);
            this.status = status;
            this.error = error;
        }

        ApiError(int status, String message) {
            this(status, status == 401 ? "Unauthorized" : status == 403 ? "Forbidden" : status == 404 ? "Not found"
                    : status == 409 ? "Conflict" : "Bad request", message);
        }
    }

    /** An answer with its own status. */
    static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** One request: path and query parameters, headers, and a JSON body or multipart fields and files. */
    static final class Req {
        final HttpExchange ex;
        final Map<String, String> p = new HashMap<>(), query = new HashMap<>(), form = new HashMap<>();
        final Map<String, Records.Upload> files = new HashMap<>();
        JsonObject json = new JsonObject();

        Req(HttpExchange ex) {
            this.ex = ex;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A body value (JSON or multipart field) as text, or null when absent. */
        String str(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? form.get(key) : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A body value trimmed, "" when absent. */
        String text(String key) {
            String s = str(key);
            return s == null ? "" : s.trim();
        }

        /** A number sent as JSON or as text; null when absent or blank. */
        Double number(String key, String label) {
            try {
                return text(key).isEmpty() ? null : Double.valueOf(text(key));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "The " + label + " must be a number.");
            }
        }

        Double number(String key) {
            return number(key, key.replace('_', ' '));
        }

        Integer integer(String key, String label) {
            Double d = number(key, label);
            return d == null ? null : (int) Math.round(d);
        }

        /** A list sent as a JSON array, or as a multipart field holding one; null when absent. */
        List<String> list(String key) {
            String s = str(key);
            if (s == null || s.trim().isEmpty()) return null;
            JsonElement e;
            try {
                e = new JsonParser().parse(s);
            } catch (RuntimeException ex) {
                throw new ApiError(400, "'" + key + "' must be a list.");
            }
            List<String> out = new ArrayList<>();
            for (JsonElement x : e.isJsonArray() ? e.getAsJsonArray() : java.util.Collections.singletonList(e)) {
                if (!x.isJsonNull()) out.add(x.getAsString());
            }
            return out;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        int status = 200;
        Object body;
        try {
            if (method.equals("GET") && path.startsWith("/files/")) {
                Records.Upload file;
                synchronized (api) {
                    file = api.files.get(path.substring(7));
                }
                if (file == null) throw new ApiError(404, "No such file.");
                send(ex, 200, file.type, file.data);
                return;
            }
            Req r = parse(ex);
            Handler found = null;
            boolean otherMethod = false;
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (!m.matches()) continue;
                otherMethod = true;
                if (!route[0].equals(method)) continue;
                List<?> names = (List<?>) route[2];
                for (int i = 0; i < names.size(); i++) r.p.put((String) names.get(i), m.group(i + 1));
                found = (Handler) route[3];
                break;
            }
            if (found == null) throw otherMethod ? new ApiError(405, "Method not allowed", method + " is not allowed on " + path)
                    : new ApiError(404, "No such endpoint: " + method + " " + path);
            synchronized (api) {
                body = found.handle(r);
            }
            if (body instanceof Reply) {
                status = ((Reply) body).status;
                body = ((Reply) body).body;
            }
        } catch (Exception e) {
            ApiError err = e instanceof ApiError ? (ApiError) e : new ApiError(500, "Server error", String.valueOf(e));
            if (!(e instanceof ApiError)) e.printStackTrace();
            status = err.status;
            body = api.obj("success", false, "status_code", status, "error", err.error,
                    "description", err.getMessage(), "message", err.getMessage());
        }
        if (log) System.out.println(method + " " + ex.getRequestURI() + " -> " + status);
        send(ex, status, "application/json; charset=utf-8", api.gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            r.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = r.header("Content-Type");
        if (body.length == 0) return r;
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(r, type, body);
            return r;
        }
        try {
            r.json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "The body must be a JSON object.");
        }
        return r;
    }

    /** commons-fileupload2's streaming parser, fed from a RequestContext over the bytes read. */
    private static final class Multipart extends AbstractFileUpload<byte[], DiskFileItem, DiskFileItemFactory> {
        @Override public FileItemInputIterator getItemIterator(byte[] body) { throw new UnsupportedOperationException(); }
        @Override public Map<String, List<DiskFileItem>> parseParameterMap(byte[] body) { throw new UnsupportedOperationException(); }
        @Override public List<DiskFileItem> parseRequest(byte[] body) { throw new UnsupportedOperationException(); }
    }

    private static void parseMultipart(Req r, String type, byte[] body) {
        RequestContext ctx = new RequestContext() {
            @Override public String getCharacterEncoding() { return "UTF-8"; }
            @Override public long getContentLength() { return body.length; }
            @Override public String getContentType() { return type; }
            @Override public InputStream getInputStream() { return new ByteArrayInputStream(body); }
            @Override public boolean isMultipartRelated() { return false; }
        };
        try {
            for (FileItemInputIterator it = new Multipart().getItemIterator(ctx); it.hasNext(); ) {
                FileItemInput item = it.next();
                byte[] data = readAll(item.getInputStream());
                if (item.isFormField()) r.form.put(item.getFieldName(), new String(data, StandardCharsets.UTF_8));
                else if (data.length > 0) r.files.put(item.getFieldName(), new Records.Upload(item.getName(), item.getContentType(), data));
            }
        } catch (IOException e) {
            throw new ApiError(400, "The multipart body could not be read: " + e.getMessage());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
