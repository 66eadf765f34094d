/*
 * Stand-in for the shop's servers (mall.example, shop.example, static.shop.example, ...): a small working
 * replacement on the JDK's com.sun.net.httpserver, HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80.
 * The hosts file (-Djdk.net.hosts.file) maps the app's host names here; the PKCS12 key store made by keytool at
 * build time is the server's key and the app's trust store. Routes by Host header, then path (see ShopApi).
 */
package com.branoro.mall.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ShopServer implements AutoCloseable {
    public static final String DEFAULT_DATA = "stubs/server/shop-data.json";

    private final HttpsServer https;
    private final HttpServer http;
    private final ExecutorService pool;
    /** The server's state: catalogue, users, carts, posts. Tests may read it to check what the server now holds. */
    public final ShopApi api;

    private ShopServer(HttpsServer https, HttpServer http, ExecutorService pool, ShopApi api) {
        this.https = https;
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Starts on 127.0.0.1:443 (https) and :80 (http), seeded from stubs/server/shop-data.json. */
    public static ShopServer start() throws Exception {
        return start(System.getProperty("shop.data", DEFAULT_DATA), 443, 80);
    }

    public static ShopServer start(String dataFile, int httpsPort, int httpPort) throws Exception {
        ShopApi api = new ShopApi(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        char[] pass = System.getProperty("shop.keyStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("shop.keyStore", "target/shop-tls/shop.p12")))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        initSunJsse(ctx);

        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("shop.bind", "127.0.0.1"), httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(System.getProperty("shop.bind", "127.0.0.1"), httpPort), 0);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        ShopServer server = new ShopServer(https, http, pool, api);
        for (HttpServer s : new HttpServer[] {https, http}) {
            s.createContext("/", server::handle);
            s.setExecutor(pool);
            s.start();
        }
        return server;
    }

    /**
     * Under Robolectric, Conscrypt is the first provider; SunJSSE's static init then fails for the whole JVM. Run it
     * once with Conscrypt out of the list (remove, create an SSLEngine, put it back at position 1).
     */
    private static synchronized void initSunJsse(SSLContext ctx) {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try {
            ctx.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        }
    }

    @Override public void close() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    /** One request as the routes see it: host, path, method, merged parameters, cookies, uploaded files. */
    public static final class Req {
        public final String host, path, method;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Req(String host, String path, String method) {
            this.host = host;
            this.path = path;
            this.method = method;
        }

        public String get(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0).trim();
        }

        public String get(String key, String def) {
            String v = get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        public long num(String key, long def) {
            try {
                return Long.parseLong(get(key, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Values of a list parameter sent as repeated keys, key[], a comma list or a JSON array. */
        public List<String> list(String key) {
            List<String> out = new ArrayList<>();
            List<String> raw = new ArrayList<>(params.getOrDefault(key, List.of()));
            raw.addAll(params.getOrDefault(key + "[]", List.of()));
            for (String v : raw) {
                for (String s : v.replaceAll("[\\[\\]\"]", "").split(",")) {
                    if (!s.trim().isEmpty()) out.add(s.trim());
                }
            }
            return out;
        }
    }

    /** An answer: status, content type, body and cookies to set. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final List<String> cookies = new ArrayList<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String body) {
            return new Reply(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            Req req = new Req(host, ex.getRequestURI().getPath(), ex.getRequestMethod());
            addForm(req, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                addMultipart(req, body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (body.length > 0) {
                addForm(req, new String(body, StandardCharsets.UTF_8));
            }
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String c : header.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) req.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
            reply = api.route(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain", String.valueOf(e));
        }
        for (String c : reply.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    static void addForm(Req req, String form) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            req.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** Multipart parts: named fields, files, and the app's nameless urlencoded part holding the plain parameters. */
    static void addMultipart(Req req, byte[] body, String boundary) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4).replaceFirst("\r\n$", "");
            String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (name.equals(head)) {
                addForm(req, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (head.contains("filename=")) {
                req.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                req.params.computeIfAbsent(name, x -> new ArrayList<>())
                        .add(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A solid-colour w x h PNG, the colour taken from the name, for every picture the data points at. */
    static byte[] png(String name, int w, int h) throws IOException {
        int rgb = name.hashCode() | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
