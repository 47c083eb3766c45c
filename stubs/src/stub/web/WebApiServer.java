/*
 * Stand-in for the vendor/site web API of the app, for local runs and tests (not the real service).
 * 127.0.0.1:80 answers the vendor API that the app reaches as main.vendor.example (mapped by
 * stubs/hosts); 127.0.0.1:8081 answers the site API, the visitor API, the update check, the APK,
 * the pages and the picture, voice and video files that messages link. It reads its data from
 * stubs/web-data.json.
 */
package stub.web;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WebApiServer {
    public static final String HOST = "127.0.0.1";
    public static final int VENDOR_PORT = 80;
    public static final int SITE_PORT = 8081;
    private static final String SITE = "http://" + HOST + ":" + SITE_PORT;

    private final JsonObject site, template, menu, menuMessages, pages, images, voices, videos, update;
    private final JsonElement indexMessage;
    private final Map<String, Function<Map<String, String>, JsonObject>> vendorApi = new HashMap<>();
    private final Map<String, Function<Map<String, String>, JsonObject>> siteApi = new HashMap<>();
    private final Map<String, String[]> visitors = new HashMap<>(); // unique_key -> {id, password}
    private final Map<Long, String> passwords = new ConcurrentHashMap<>(); // visitor id -> password
    private final Set<String> failingPages = ConcurrentHashMap.newKeySet();
    private final AtomicInteger openCount = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private volatile String checksumKey;
    private volatile String updateVersion;
    private long nextVisitorId;
    private HttpServer vendorServer, siteServer;
    private ExecutorService executor;

    public WebApiServer() throws IOException {
        this(Path.of("stubs/web-data.json"));
    }

    public WebApiServer(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile).replace("${site}", SITE))
                .getAsJsonObject();
        checksumKey = data.get("checksumKey").getAsString();
        site = data.getAsJsonObject("site");
        template = data.getAsJsonObject("template");
        menu = data.getAsJsonObject("menu");
        menuMessages = data.getAsJsonObject("menuMessages");
        indexMessage = data.get("indexMessage");
        pages = data.getAsJsonObject("pages");
        images = data.getAsJsonObject("images");
        voices = data.getAsJsonObject("voices");
        videos = data.getAsJsonObject("videos");
        update = data.getAsJsonObject("update");
        updateVersion = update.get("version").getAsString();
        nextVisitorId = site.get("firstVisitorId").getAsLong();

        vendorApi.put("/api/product!getProductInfo.do", p -> {
            JsonObject d = new JsonObject();
            d.addProperty("siteDomain", HOST + ":" + SITE_PORT);
            d.add("versionType", site.get("versionType"));
            return vendorReply(d);
        });
        vendorApi.put("/api/sysSetting!getServerInfo.do", p -> {
            JsonObject d = new JsonObject();
            d.addProperty("address", HOST);
            d.addProperty("port", String.valueOf(SITE_PORT));
            return vendorReply(d);
        });
        siteApi.put("/api/app!getTemplateMenu.do", p -> {
            if (!template.get("id").getAsString().equals(p.get("templateid"))) {
                return error(1001, "no such template");
            }
            JsonObject r = new JsonObject();
            r.add("index", template.get("index"));
            r.add("channel", template.get("channel"));
            return r;
        });
        siteApi.put("/api/app!getVchatInfo.do", p -> {
            JsonObject r = new JsonObject();
            r.addProperty("vchat_route_addr", HOST);
            r.addProperty("vchat_route_port", site.get("routePort").getAsString());
            r.addProperty("vchat_server_addr", HOST + ":" + SITE_PORT);
            r.addProperty("vchat_user_id", site.get("vchatUserId").getAsString());
            r.addProperty("siteid", site.get("siteid").getAsInt());
            return r;
        });
        siteApi.put("/api/app!addOpenCount.do", p -> {
            JsonObject r = new JsonObject();
            r.addProperty("count", openCount.incrementAndGet());
            return r;
        });
        siteApi.put("/api/app!getMenus.do", p -> {
            JsonObject r = new JsonObject();
            r.add("menu", menu);
            return r;
        });
        siteApi.put("/api/app!getMenuMsg.do", p -> message(menuMessages.get(String.valueOf(p.get("menuid"))), 1002));
        siteApi.put("/api/app!getIndexSetting.do", p -> message(indexMessage, 1003));
        siteApi.put("/api/visitor!getId.do", this::register);
    }

    /** Binds 127.0.0.1:80 (vendor API) and 127.0.0.1:8081 (everything else). */
    public synchronized void start() throws IOException {
        executor = Executors.newCachedThreadPool();
        vendorServer = HttpServer.create(new InetSocketAddress(HOST, VENDOR_PORT), 0);
        vendorServer.createContext("/", ex -> handle(ex, false));
        vendorServer.setExecutor(executor);
        siteServer = HttpServer.create(new InetSocketAddress(HOST, SITE_PORT), 0);
        siteServer.createContext("/", ex -> handle(ex, true));
        siteServer.setExecutor(executor);
        vendorServer.start();
        siteServer.start();
    }

    public synchronized void stop() {
        if (vendorServer != null) vendorServer.stop(0);
        if (siteServer != null) siteServer.stop(0);
        if (executor != null) executor.shutdownNow();
        vendorServer = siteServer = null;
    }

    /** How many times the app reported an open (app!addOpenCount.do). */
    public int openCount() {
        return openCount.get();
    }

    /** The password this server issued to each visitor id, shared with the chat replacement, which checks logins against it. */
    public Map<Long, String> visitorPasswords() {
        return passwords;
    }

    /** The version the update check holds; the app is offered it when it asks with a lower one. */
    public void setUpdateVersion(String version) {
        updateVersion = version;
    }

    public void setChecksumKey(String key) {
        checksumKey = key;
    }

    /** A failing page or package drops the connection without a reply, as a network error does. */
    public void setPageFails(String path, boolean fails) {
        if (fails) failingPages.add(path); else failingPages.remove(path);
    }

    private void handle(HttpExchange ex, boolean isSite) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Function<Map<String, String>, JsonObject> api = (isSite ? siteApi : vendorApi).get(path);
            byte[] file;
            if (isSite && failingPages.contains(path)) {
                ex.close(); // no reply at all
            } else if (api != null) {
                Map<String, String> params = params(ex);
                JsonObject reply = checksumOk(params) ? api.apply(params) : error(106, "checksum mismatch");
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
            } else if (isSite && path.equals("/CheckMplusVersion")) {
                send(ex, 200, "text/plain; charset=GBK", checkVersion(params(ex)).getBytes(Charset.forName("GBK")));
            } else if (isSite && path.equals(update.get("apk").getAsString())) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (isSite && pages.has(path)) {
                send(ex, 200, "text/html; charset=utf-8", page(pages.getAsJsonObject(path)));
            } else if (isSite && (file = media(path)) != null) {
                send(ex, 200, images.has(path) ? "image/png" : voices.has(path) ? "audio/amr" : "video/mp4", file);
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    /** Query and form fields (application/x-www-form-urlencoded, UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    /** The client's rule: md5(key + "&k=v" for each field but checksum, sorted by key). */
    private boolean checksumOk(Map<String, String> params) {
        StringBuilder signed = new StringBuilder(checksumKey);
        new TreeMap<>(params).forEach((k, v) -> {
            if (!k.equals("checksum")) signed.append('&').append(k).append('=').append(v);
        });
        try {
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(UTF_8)));
            return md5.equalsIgnoreCase(params.getOrDefault("checksum", ""));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JsonObject register(Map<String, String> params) {
        String key = params.getOrDefault("unique_key", "");
        if (key.isEmpty()) {
            return error(1, "unique_key missing");
        }
        String[] visitor = visitors.computeIfAbsent(key, k -> {
            byte[] pw = new byte[8];
            random.nextBytes(pw);
            long id = nextVisitorId++;
            passwords.put(id, HexFormat.of().formatHex(pw));
            return new String[] {String.valueOf(id), passwords.get(id)};
        });
        JsonObject r = new JsonObject();
        r.addProperty("type", params.get("type"));
        r.addProperty("visitor_id", visitor[0]);
        r.addProperty("password", visitor[1]);
        return r;
    }

    /** "0": nothing newer; "-1": bad request; else "version|apk url|remark", as UpdateManage reads it. */
    private String checkVersion(Map<String, String> params) {
        String asked = params.getOrDefault("version", "");
        String held = updateVersion;
        if (asked.isEmpty() || !site.get("siteid").getAsString().equals(params.get("siteid"))) {
            return "-1";
        }
        if (held.compareTo(asked) <= 0) {
            return "0";
        }
        return held + "|" + SITE + update.get("apk").getAsString() + "|" + update.get("remark").getAsString();
    }

    /** A menu or index message, stamped now (milliseconds, as Chat.time is kept); each file it links here gets its size. */
    private JsonObject message(JsonElement stored, int missingCode) {
        if (stored == null || !stored.isJsonObject()) {
            return error(missingCode, "no such message");
        }
        JsonObject r = stored.getAsJsonObject().deepCopy();
        r.addProperty("timestamp", System.currentTimeMillis());
        if (r.has("articles")) {
            for (JsonElement article : r.getAsJsonArray("articles")) {
                JsonElement url = article.getAsJsonObject().get("download_url");
                byte[] file = url == null ? null : media(url.getAsString().replace(SITE, ""));
                if (file != null) {
                    article.getAsJsonObject().addProperty("size", file.length);
                }
            }
        }
        return r;
    }

    /** The picture, voice or video file at this path, else null. */
    private byte[] media(String path) {
        try {
            return images.has(path) ? png(images.get(path).getAsString())
                    : voices.has(path) ? amr(voices.get(path).getAsInt())
                    : videos.has(path) ? mp4(videos.get(path).getAsInt()) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject vendorReply(JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("ret", "0");
        r.addProperty("msg", "ok");
        r.add("data", data);
        return r;
    }

    /** errcode/errmsg for the site API's readers, ret/msg for UpdateServerInfoWebApi's. */
    private static JsonObject error(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", code);
        r.addProperty("errmsg", msg);
        r.addProperty("ret", String.valueOf(code));
        r.addProperty("msg", msg);
        return r;
    }

    private static byte[] page(JsonObject page) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get("title").getAsString()
                + "</title><script>window.pageType = \"" + page.get("pageType").getAsString() + "\";</script>"
                + "</head><body>" + page.get("body").getAsString() + "</body></html>").getBytes(UTF_8);
    }

    /** A one-colour 64x64 picture. */
    private static byte[] png(String rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A voice of the given milliseconds: AMR-NB (12.2 kbit/s), one 32-byte frame each 20 ms. */
    private static byte[] amr(int millis) {
        // Unlike recorded speech, every frame is the same header byte followed by 31 zero bytes.
        // Millis is cut down to whole 20 ms frames: 1000 ms gives 6 + 50 × 32 = 1606 bytes, and
        // 1010 ms gives the same.
        ByteBuffer b = ByteBuffer.allocate(6 + millis / 20 * 32).put("#!AMR\n".getBytes(US_ASCII));
        while (b.hasRemaining()) {
            b.put((byte) 0x3C).put(new byte[31]);
        }
        return b.array();
    }

    /** A placeholder video of the given bytes: an MP4 file-type box, then a free box of zeros. */
    private static byte[] mp4(int length) {
        // Unlike a playable MP4, this has no moov or mdat box. A 24-byte ftyp box (size, type,
        // major brand, minor version, two compatible brands) is followed by one free box over the
        // rest, so 1000 bytes gives a free box of 976. Length must be at least 32, or the buffer
        // overflows.
        ByteBuffer b = ByteBuffer.allocate(length).putInt(24).put("ftypisom".getBytes(US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(US_ASCII));
        return b.putInt(length - 24).put("free".getBytes(US_ASCII)).array();
    }

    /** The update package: a zip (as an APK is) naming the version it holds. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Unlike a real APK, the zip holds only version.txt, with no manifest, code or
            // signature, so a package installer cannot install it; only its zip form and the
            // version it names match.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(updateVersion.getBytes(UTF_8));
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        WebApiServer server = args.length > 0 ? new WebApiServer(Path.of(args[0])) : new WebApiServer();
        server.start();
        System.out.println("vendor API (main.vendor.example): http://" + HOST + ":" + VENDOR_PORT);
        server.vendorApi.keySet().forEach(p -> System.out.println("  POST " + p));
        System.out.println("site API, visitor API, update, pages: " + SITE);
        server.siteApi.keySet().forEach(p -> System.out.println("  POST " + p));
        System.out.println("  GET  /CheckMplusVersion?version=..&siteid=.. (holds " + server.updateVersion + ")");
        System.out.println("  GET  " + server.update.get("apk").getAsString());
        server.pages.keySet().forEach(p -> System.out.println("  GET  " + p));
        server.images.keySet().forEach(p -> System.out.println("  GET  " + p));
        server.voices.keySet().forEach(p -> System.out.println("  GET  " + p));
        server.videos.keySet().forEach(p -> System.out.println("  GET  " + p));
        System.out.println("chat route (not served here): udp " + HOST + ":" + server.site.get("routePort").getAsString());
    }
}
