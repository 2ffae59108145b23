/*
 * Stand-in for the app's video site, which can't be had here: HTTPS on 127.0.0.1, origin
 * https://localhost:<port>, key made by keytool in the folder of system property siteserver.keys
 * (temp when unset); the running JVM is made to trust it. Serves API + "config" ({"ok":true} +
 * config), API + "notifications?since=N" (items with id > N), /video/index.m3u8 (HLS, `segments`
 * (3) segments /video/segN.aac of ADTS AAC, ~1 s each) and /poster.png. failing: the API answers HTTP 500.
 * requests: path?query of each request; lastReferer/lastUserAgent/segmentRequests: video requests.
 * main: [--config f.json] [--notifications f.json (array)] [--port N]; prints origin, trust options.
 */
package stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.*;

public final class SiteServer {
    static final String API = "/wp-json/pian-app/v1/", PW = "siteserver";
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> notifications = new CopyOnWriteArrayList<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final AtomicInteger segmentRequests = new AtomicInteger();
    public volatile int segments = 3;
    public volatile boolean failing;
    public volatile String lastReferer, lastUserAgent;
    final HttpsServer server;

    public SiteServer() throws Exception { this(0); }

    public SiteServer(int port) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys(), PW.toCharArray());
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sc));
        server.createContext("/", this::handle);
        server.start();
        config.put("primary_domain", origin());
        config.put("backup_domains", List.of());
        config.put("notify_poll_minutes", 60);
        config.put("android", Map.of("latest_code", 1, "latest_version", "1.0.0", "changelog", "",
                "apk_url", origin() + "/app.apk", "force_update", false, "min_code", 1));
    }

    public String origin() { return "https://localhost:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public void addNotification(long id, String title, String body, String url) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id); m.put("title", title); m.put("body", body); m.put("url", url);
        notifications.add(m);
    }

    /** Makes the key once per folder, and has this JVM trust (only) its certificate. */
    static synchronized KeyStore keys() throws Exception {
        String dir = System.getProperty("siteserver.keys");
        if (dir == null) System.setProperty("siteserver.keys", dir = Files.createTempDirectory("siteserver").toString());
        File key = new File(Files.createDirectories(Paths.get(dir)).toFile(), "key.p12");
        if (!key.exists() && new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "site", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=localhost", "-ext",
                "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", key.getPath(),
                "-storepass", PW, "-keypass", PW).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) { ks.load(in, PW.toCharArray()); }
        // The key store serves as trust store too: its one certificate is the trusted one.
        System.setProperty("javax.net.ssl.trustStore", key.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PW);
        // The default context may already be made, so the property alone is not enough. "TLS" from the
        // first provider: under Robolectric that is Conscrypt, where the JDK's own TLS fails to start.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(ks);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return ks;
    }

    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery(), type = "application/json";
            requests.add(q == null ? path : path + "?" + q);
            Object body = null;
            if (path.startsWith(API) && failing) {
                body = "{\"ok\":false}";
            } else if (path.equals(API + "config")) {
                Map<String, Object> m = new LinkedHashMap<>(Map.of("ok", true));
                m.putAll(config);
                body = json(m);
            } else if (path.equals(API + "notifications")) {
                long since = q != null && q.matches("since=-?\\d+") ? Long.parseLong(q.substring(6)) : 0;
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> n : notifications) if (((Number) n.get("id")).longValue() > since) items.add(n);
                body = json(Map.of("ok", true, "items", items));
            } else if (path.startsWith("/video/")) {
                lastReferer = ex.getRequestHeaders().getFirst("Referer");
                lastUserAgent = ex.getRequestHeaders().getFirst("User-Agent");
                if (path.equals("/video/index.m3u8")) {
                    type = "application/vnd.apple.mpegurl";
                    StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n");
                    for (int i = 0; i < segments; i++) list.append("#EXTINF:0.998,\nseg").append(i).append(".aac\n");
                    body = list.append("#EXT-X-ENDLIST\n");
                } else if (path.matches("/video/seg\\d+\\.aac") && Integer.parseInt(path.replaceAll("\\D", "")) < segments) {
                    segmentRequests.incrementAndGet();
                    type = "audio/aac";
                    // 43 ADTS frames (AAC-LC, 44.1 kHz, mono, 1024 samples each: ~1 s), zeroed payloads.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (int i = 0; i < 43; i++) out.write(Arrays.copyOf(new byte[] {-1, -15, 80, 64, 2, -1, -4}, 23));
                    body = out;
                }
            } else if (path.equals("/poster.png")) {
                type = "image/png";
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 18, 1);
                for (int x = 0; x < 32; x++) for (int y = 0; y < 18; y++) img.setRGB(x, y, x < 16 ? 0x3366cc : 0xcc6633);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(img, "png", out);
                body = out;
            }
            byte[] bytes = body instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) body).toByteArray()
                    : (body == null ? "{\"ok\":false}" : body.toString()).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(body == null ? 404 : failing && path.startsWith(API) ? 500 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    static String json(Object v) {
        boolean map = v instanceof Map;
        if (map) v = ((Map<?, ?>) v).entrySet();
        if (v instanceof Collection) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object o : (Collection<?>) v) j.add(o instanceof Map.Entry ? json(((Map.Entry<?, ?>) o).getKey().toString())
                    + ":" + json(((Map.Entry<?, ?>) o).getValue()) : json(o));
            String s = j.toString();
            return map ? "{" + s.substring(1, s.length() - 1) + "}" : s;
        }
        if (!(v instanceof String)) return String.valueOf(v);
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) v).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : "" + c);
        return b.append('"').toString();
    }

    /** Minimal JSON reader for main's files (no exponents, no \\u escapes); ']' answers t itself. */
    static Object read(StreamTokenizer t) throws IOException {
        switch (t.nextToken()) {
            case '{':
                Map<String, Object> m = new LinkedHashMap<>();
                while (t.nextToken() != '}') if (t.ttype == '"') { String k = t.sval; t.nextToken(); m.put(k, read(t)); }
                return m;
            case '[':
                List<Object> l = new ArrayList<>();
                for (Object o; (o = read(t)) != t; ) l.add(o);
                return l;
            case ']': return t;
            case ',': return read(t);
            case '"': return t.sval;
            case StreamTokenizer.TT_NUMBER: return t.nval == (long) t.nval ? (Object) (long) t.nval : t.nval;
            default: return Boolean.valueOf(t.sval);
        }
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] a) throws Exception {
        Map<String, Object> opt = new HashMap<>();
        for (int i = 0; i + 1 < a.length; i += 2) {
            StreamTokenizer t = new StreamTokenizer(a[i].equals("--port") ? new StringReader(a[i + 1])
                    : Files.newBufferedReader(Paths.get(a[i + 1])));
            t.resetSyntax(); t.whitespaceChars(0, ' '); t.wordChars('a', 'z'); t.quoteChar('"'); t.parseNumbers();
            opt.put(a[i], read(t));
        }
        SiteServer s = new SiteServer(((Long) opt.getOrDefault("--port", 0L)).intValue());
        s.config.putAll((Map<String, Object>) opt.getOrDefault("--config", Map.of()));
        s.notifications.addAll((List<Map<String, Object>>) opt.getOrDefault("--notifications", List.of()));
        System.out.println(s.origin() + "\ntrust: -Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore")
                + " -Djavax.net.ssl.trustStorePassword=" + PW);
        Thread.currentThread().join();
    }
}
