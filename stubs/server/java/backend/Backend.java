// Backend replacement: stands in for the app's school server (every *.example host, through stubs/hosts).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1:80 (and :443 for the one https call), answers each endpoint the app calls in the
 * shape its caller reads, computed from the request and the server's state, which is seeded from
 * stubs/server/data.json. Uploaded files are kept in a temporary folder and served under bjweb/upload/.
 * Run alone: see README.
 */
public class Backend {
    public static final String HOME = System.getProperty("backend.home", "stubs/server");
    private static Backend instance;

    private final Map<String, Function<Req, String>> routes = new HashMap<>();
    private final HttpServer http;
    private final HttpsServer https;
    public final File uploads;
    /** The server's state: named tables (JSON arrays of objects) and counters. */
    public JsonObject db;

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            instance = new Backend();
        }
        return instance;
    }

    public static Backend get() {
        return instance;
    }

    private Backend() throws Exception {
        uploads = Files.createTempDirectory("bjweb-upload").toFile();
        reset();
        News.register(this);
        Accounts.register(this);
        Feed.register(this);
        AccountJobs.register(this);
        Background.register(this);
        Children.register(this);
        Shop.register(this);
        Chat.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.port", 80)), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.sslPort", 443)), 50);
        SSLContext ssl = sslContext();
        // Loads the JDK's TLS tables now, before an Android test environment adds its own security provider.
        ssl.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    /** Puts the state back to the seed in data.json. */
    public synchronized void reset() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(new File(HOME, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void route(String path, Function<Req, String> handler) {
        routes.put(path, handler);
    }

    private SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(HOME, "keystore.jks"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int at = path.indexOf("/bjweb/");
            String name = at >= 0 ? path.substring(at + 7) : path.substring(1);
            if (name.startsWith("upload/")) {
                File f = uploadFile(name.substring(7));
                if (f == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
                return;
            }
            Function<Req, String> handler = routes.get(name);
            if (handler == null) {
                send(ex, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(ex, this);
            String reply;
            synchronized (this) {
                reply = handler.apply(req);
            }
            send(ex, 200, reply.startsWith("<") ? "text/html;charset=utf-8" : "application/json;charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An uploaded file, or a seeded one from stubs/server/upload. */
    public File uploadFile(String name) {
        for (File dir : new File[] {uploads, new File(HOME, "upload")}) {
            File f = new File(dir, name);
            if (f.isFile() && f.getParentFile().equals(dir)) {
                return f;
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- state helpers ----

    public synchronized JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** The first row of the table whose field equals value (compared as strings), or null. */
    public synchronized JsonObject find(String table, String field, Object value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** The next id of a table: one more than the largest value of its id field. */
    public int nextId(String table, String field) {
        int max = 0;
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field)) {
                max = Math.max(max, o.get(field).getAsInt());
            }
        }
        return max + 1;
    }

    // ---- replies ----

    private static final Gson GSON = new Gson();

    public static String ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("responseStatus", 0);
        o.add("responseData", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o.toString();
    }

    public static String fail(int code, String msg) {
        JsonObject err = new JsonObject();
        err.addProperty("errorCode", code);
        err.addProperty("errorMsg", msg);
        JsonObject o = new JsonObject();
        o.addProperty("responseStatus", 1);
        o.add("responseError", err);
        return o.toString();
    }

    /** One request: query and form or multipart fields, and uploaded files (saved under bjweb/upload). */
    public static class Req {
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, java.util.List<String>> files = new LinkedHashMap<>();

        Req(HttpExchange ex, Backend backend) throws IOException {
            method = ex.getRequestMethod();
            parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), backend);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.ISO_8859_1));
            }
        }

        private void parseQuery(String q) {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            // Query strings arrive either percent-encoded or as raw UTF-8 bytes read as ISO-8859-1.
            String d = URLDecoder.decode(s, StandardCharsets.ISO_8859_1);
            return new String(d.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }

        private void parseMultipart(byte[] body, String boundary, Backend backend) throws IOException {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, headEnd);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headEnd + 4, next - 2 - (headEnd + 4));
                String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=\"")) {
                    String filename = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "";
                    String stored = System.nanoTime() + ext;
                    Files.write(new File(backend.uploads, stored).toPath(), content.toByteArray());
                    files.computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(stored);
                } else {
                    params.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend replacement listening on 127.0.0.1:"
                + Integer.getInteger("backend.port", 80) + " and :" + Integer.getInteger("backend.sslPort", 443));
        Thread.currentThread().join();
    }
}
