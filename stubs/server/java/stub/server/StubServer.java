// Stand-in for the app's backend (not the real service), on the JDK's built-in HTTP server: it serves
// the config, pages, login, history, playlists, EPG, feed, media and report endpoints the app calls,
// from the data files in stubs/server/data (read from the classpath). Tests run it in-process:
// StubServer.start(0) returns its base URL http://127.0.0.1:PORT.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stub.server.Json.arr;
import static stub.server.Json.obj;
import static stub.server.Json.of;
import static stub.server.Json.str;

public final class StubServer {
    /** The caseId the token endpoint refuses with: the subscription is not valid (every purchase is unpaid). */
    static final String TOKEN_SUBSCRIPTION_NOT_VALID = "FAILED_TO_GET_TOKEN_SUBSCRIPTION_NOT_VALID";

    private static HttpServer server;
    private static String base = "";
    private static Map<String, Object> config, kscore, measurements;
    private static Catalogue catalogue;
    private static volatile boolean abroad;
    private static final SecureRandom random = new SecureRandom();
    /** Mail → the one-time PIN last sent to it. */
    private static final Map<String, String> pins = new ConcurrentHashMap<>();
    /** Account id → {name, email}; device id → the account logged in on it. */
    private static final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Watch history per account (or per device while logged out), newest first. */
    private static final Map<String, List<Map<String, Object>>> history = new ConcurrentHashMap<>();
    /** Every request as {path, query, body}. */
    private static final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> failing = new CopyOnWriteArraySet<>();
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private StubServer() {}

    /** Starts the server on a loopback port (0 = any free one) with fresh state; returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        config = obj(load("main-config.json"));
        kscore = obj(load("kscore-config.json"));
        measurements = obj(load("measurements.json"));
        catalogue = new Catalogue(base, obj(load("catalogue.json")));
        abroad = false;
        for (Map<?, ?> m : List.of(pins, accounts, sessions, history)) m.clear();
        requests.clear();
        failing.clear();
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StubServer::handle);
        server.start();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static String baseUrl() { return base; }

    /** The PIN last sent to this mail (also written to the log), or null. */
    public static String lastPin(String mail) { return pins.get(mail.trim().toLowerCase(Locale.ROOT)); }

    /** What the requests whose path starts with pathPrefix carried, oldest first: the body, or the query when there is no body. */
    public static List<String> received(String pathPrefix) {
        List<String> out = new ArrayList<>();
        synchronized (requests) {
            for (String[] r : requests) if (r[0].startsWith(pathPrefix)) out.add(r[2].isEmpty() ? r[1] : r[2]);
        }
        return out;
    }

    /**
     * Changes one value of the main config by a dotted path such as "versionControlAlert.mandatory.maxAppVersion",
     * or of the kscore config when the path starts with "kscore." (e.g. "kscore.adRules.vod.preroll").
     */
    public static void setConfig(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> m = keys[0].equals("kscore") ? kscore : config;
        for (int k = keys[0].equals("kscore") ? 1 : 0; k < keys.length - 1; k++) m = obj(m.computeIfAbsent(keys[k], x -> new LinkedHashMap<>()));
        m.put(keys[keys.length - 1], value);
    }

    /** Whether the device counts as abroad (isAbroad and the IP service); false on start. */
    public static void setAbroad(boolean value) { abroad = value; }

    /** Requests whose path starts with pathPrefix answer HTTP 500 until clearFailures(). */
    public static void failRequests(String pathPrefix) { failing.add(pathPrefix); }

    public static void clearFailures() { failing.clear(); }

    public static void main(String[] args) throws Exception {
        System.out.println("Stand-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- files

    private static InputStream open(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/" + name);
        return in != null ? in : Files.newInputStream(Path.of(System.getProperty("stub.data", "stubs/server/data"), name));
    }

    private static Object load(String name) throws IOException {
        try (InputStream in = open(name)) {
            Object data = Json.parse(new String(in.readAllBytes(), UTF_8).replace("{{baseRegex}}", base.replace(".", "\\\\.")).replace("{{base}}", base));
            obj(data).remove("_note");
            return data;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            requests.add(new String[]{path, query == null ? "" : query, body});
            for (String f : failing)
                if (path.startsWith(f)) { send(ex, 500, "text/plain", "failure set by the test".getBytes(UTF_8)); return; }
            Map<String, String> p = params(query, body, ex.getRequestHeaders().getFirst("Content-Type"));
            Object answer = route(ex, path, p, body);
            if (answer == null) send(ex, 404, "text/plain", ("no such thing: " + path).getBytes(UTF_8));
            else if (answer != Boolean.TRUE) send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    /** The JSON answer of a request, TRUE when it was answered already, or null for 404. */
    private static Object route(HttpExchange ex, String path, Map<String, String> p, String body) throws IOException {
        long now = System.currentTimeMillis();
        if (path.equals("/config") || path.contains("mainConfig") && path.endsWith(".json")) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"footer", "params", "sources", "versionControlAlert"}) m.put(k, config.get(k));
            return m;
        }
        if (path.startsWith("/page/")) return catalogue.page(path.substring(5), now);
        if (path.startsWith("/playlist/")) return catalogue.playlist(path.substring(10));
        if (path.startsWith("/promo/")) return catalogue.promo(path.substring(7));
        if (path.startsWith("/feed/item/")) return catalogue.feedShort(path.substring(11), now);
        if (path.startsWith("/media/")) return media(ex, path.substring(7), now);
        if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", images.computeIfAbsent(path.substring(5), StubServer::png));
            return Boolean.TRUE;
        }
        if (path.startsWith("/web/")) {
            String html = "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + path.substring(5)
                    + "</title></head><body><h1>" + path.substring(5) + "</h1><p>עמוד של השרת החלופי.</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
            return Boolean.TRUE;
        }
        if (path.startsWith("/report/") || path.startsWith("/sendLog")) return of("status", "ok");
        switch (path) {
            case "/isAbroad": return of("isAbroad", abroad ? 1 : 0);
            case "/routing": return of("routing", config.get("routing"));
            case "/settings": return of("settings", config.get("settings"));
            case "/userGroup": return of("userGroup", userGroup(p.getOrDefault("du", "")));
            case "/gdt": return gdt(p.getOrDefault("du", ""), p.getOrDefault("dac", ""));
            case "/entitlements": return entitlements(p);
            case "/history/get": return of("vods", historyOf(p));
            case "/history/add": return addHistory(p);
            case "/kscore/config": return kscore;
            case "/kscore/keys": return measurements.get("keys");
            case "/kscore/schemas": return measurements.get("schemas");
            case "/kscore/externalEvents": return measurements.get("externalEvents");
            case "/ip": return of("query", ex.getRemoteAddress().getAddress().getHostAddress(), "city", abroad ? "London" : "Tel Aviv",
                    "country", abroad ? "United Kingdom" : "Israel", "proxy", false);
            case "/epg": return catalogue.epg(now);
            case "/token": return token(body);
            case "/pausead": return of("image", base + "/img/pause-ad.png", "imp_url", base + "/report/pauseAdImpression?iu=" + p.getOrDefault("iu", ""));
            case "/audience": return of("userGroup", userGroup(p.getOrDefault("uid", "")), "controlGroup", false, "experimentId", "");
            case "/preload": return of("preload", true);
            case "/vast":
                send(ex, 200, "application/xml", "<VAST version=\"3.0\"/>".getBytes(UTF_8));
                return Boolean.TRUE;
            case "/feed": return catalogue.feed(Integer.parseInt(p.getOrDefault("page", "1")), now);
            default: return null;
        }
    }

    private static Map<String, String> params(String query, String body, String contentType) {
        Map<String, String> p = new LinkedHashMap<>();
        if (contentType != null && contentType.contains("json") && body.trim().startsWith("{")) {
            obj(Json.parse(body)).forEach((k, v) -> p.put(k, v instanceof Map || v instanceof List ? Json.write(v) : str(v)));
            body = "";
        } else if (body.contains("=") && !body.trim().startsWith("{")) {
            // a form body (the entitlement calls and addHistory)
        } else body = "";
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    // ---------------------------------------------------------------- user, login, history

    /** Devices fall into the user groups of the kscore config's feedAds by a hash of their id. */
    private static String userGroup(String deviceId) {
        List<String> groups = new ArrayList<>(obj(kscore.get("feedAds")).keySet());
        return groups.isEmpty() ? "" : groups.get(Math.floorMod(deviceId.hashCode(), groups.size()));
    }

    /** What the app must do with its stored user: nothing, or log out when this device's session is not that account's. */
    private static List<Object> gdt(String deviceId, String accountId) {
        String action = accountId.isBlank() || accountId.equals(sessions.get(deviceId)) ? "NONE" : "NSO";
        return List.of(of("action", action));
    }

    private static Map<String, Object> entitlements(Map<String, String> p) {
        String mail = p.getOrDefault("eu", "").trim().toLowerCase(Locale.ROOT), device = p.getOrDefault("du", "");
        switch (p.getOrDefault("et", "")) {
            case "eas": {
                if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}"))
                    return of("caseId", 2, "hebrewDescription", "כתובת המייל אינה תקינה");
                if (arr(config.get("blockedDomains")).contains(mail.substring(mail.indexOf('@') + 1)))
                    return of("caseId", 3, "hebrewDescription", "כתובת המייל אינה מורשית לשירות, נא לפנות לשירות הלקוחות");
                String pin = String.format("%06d", random.nextInt(1_000_000));
                pins.put(mail, pin);
                System.out.println("PIN for " + mail + ": " + pin);
                return of("caseId", 1);
            }
            case "cv": {
                if (mail.isEmpty() || !p.getOrDefault("vc", "").equals(pins.get(mail)))
                    return of("caseId", 4, "hebrewDescription", "הקוד שהוזן שגוי, נא לנסות שוב");
                pins.remove(mail);
                String accountId = "acc-" + Integer.toHexString(mail.hashCode());
                Map<String, Object> account = accounts.computeIfAbsent(accountId, id -> of("name", nameOf(mail), "email", mail));
                sessions.put(device, accountId);
                return of("caseId", 1, "name", account.get("name"), "accountId", accountId);
            }
            case "gds": return of("transaction", new ArrayList<>());
            case "nso":
                sessions.remove(device);
                return of("caseId", 1);
            case "gup": {
                Map<String, Object> account = accounts.get(p.getOrDefault("dac", ""));
                return account == null ? of() : of("name", account.get("name"), "email", account.get("email"), "pushTags", "");
            }
            default: return of("caseId", 0, "hebrewDescription", "פעולה לא מוכרת");
        }
    }

    /** "dana.levi@x.org" → "Dana Levi". */
    private static String nameOf(String mail) {
        StringBuilder b = new StringBuilder();
        for (String w : mail.substring(0, mail.indexOf('@')).split("[._-]+"))
            if (!w.isEmpty()) b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return b.toString();
    }

    private static List<Map<String, Object>> historyOf(Map<String, String> p) {
        String account = p.getOrDefault("dac", "");
        return history.computeIfAbsent(account.isBlank() ? "device:" + p.getOrDefault("du", "") : "account:" + account,
                k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Stores the posted history object, replacing the same video's earlier entry. */
    private static Map<String, Object> addHistory(Map<String, String> p) {
        Map<String, Object> item = obj(Json.parse(p.getOrDefault("json", "{}")));
        List<Map<String, Object>> list = historyOf(p);
        synchronized (list) {
            list.removeIf(h -> str(h.get("itemVcmId")).equals(str(item.get("itemVcmId"))));
            list.add(0, item);
        }
        return of("status", "ok");
    }

    /**
     * The player's token request: Base64 of AES/CBC of the JSON {da, du, et, na, rv, lp, dv, dac} under the key note3.
     * Tokens go to subscribers only, and every purchase here is unpaid, so the answer is the refusal.
     */
    private static Map<String, Object> token(String body) {
        String key = str(obj(obj(measurements.get("keys")).get("notes")).get("note3"));
        Map<String, Object> request;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"), new IvParameterSpec("theExact16Chars=".getBytes(UTF_8)));
            request = obj(Json.parse(new String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), UTF_8)));
        } catch (Exception e) {
            return of("caseId", "FAILED_TO_READ_REQUEST");
        }
        System.out.println("Token refused for " + request.get("dv") + " (account " + request.getOrDefault("dac", "none") + "): no valid subscription");
        return of("caseId", TOKEN_SUBSCRIPTION_NOT_VALID);
    }

    // ---------------------------------------------------------------- media

    private static Object media(HttpExchange ex, String name, long now) throws IOException {
        if (name.equals("live.m3u8")) {
            send(ex, 200, "application/vnd.apple.mpegurl", catalogue.livePlaylist(now).getBytes(UTF_8));
            return Boolean.TRUE;
        }
        if (!name.matches("clip\\d*\\.(m3u8|ts)")) return null;
        try (InputStream in = open("media/" + name)) {
            send(ex, 200, name.endsWith(".ts") ? "video/mp2t" : "application/vnd.apple.mpegurl", in.readAllBytes());
        }
        return Boolean.TRUE;
    }

    /** A small solid PNG whose colour follows from its name. */
    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.5f, 0.8f);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 18; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
