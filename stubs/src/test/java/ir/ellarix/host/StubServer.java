/*
 * Stand-in for every backend server the app calls: the content backend (prod.backend.example), ads
 * (ads.service.example), the promo catalog (promo.catalog.example), push registration (https://push.example),
 * feedback (https://feedback.service.example), Shenasa registration (https://shenasa.service.example) and the server
 * log (https://log.service.example); their dev hosts answer the same. One small server on 127.0.0.1:80 and :443 (TLS
 * with stubserver.jks; the https services answer only there), answering from stubserver.json and from what it is
 * sent. The state lives in JDK types kept in the system properties, so every class loader that loads this class
 * (Robolectric sandboxes) sees the same server.
 */
package ir.ellarix.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class StubServer {
    private static final String STATE_KEY = "ir.ellarix.host.StubServer.state";
    private static final String STARTED_KEY = "ir.ellarix.host.StubServer.started";
    private static final char[] PASSWORD = "ghasedak".toCharArray();
    private static final int PAGE_SIZE = 20;
    private static final long TREND_WINDOW = 30L * 86400;
    private static final String[][] HOSTS = {
            {"backend", "prod.backend.example", "dev.backend.example"},
            {"ads", "ads.service.example", "ads-dev.example"},
            {"promo", "promo.catalog.example"},
            {"push", "push.example", "push-local.example"},
            {"feedback", "feedback.service.example", "feedback-dev.example"},
            {"shenasa", "shenasa.service.example", "shenasa-dev.example"},
            {"log", "log.service.example", "log-dev.example"}};
    private static final Set<String> TLS_ONLY = Set.of("push", "feedback", "shenasa", "log");

    private static byte[] sPng, sJpeg;

    public static void main(String[] args) {
        start();
        System.out.println("StubServer: listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    /** Starts the server once per JVM; a port already bound means it is already up. */
    public static synchronized void start() {
        synchronized (System.getProperties()) {
            if (System.setProperty(STARTED_KEY, "true") != null)
                return;
        }
        try {
            System.setProperty("java.awt.headless", "true");
            sPng = image("png", 48, 48);
            sJpeg = image("jpg", 64, 32);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            HttpServer http = HttpServer.create();
            HttpsServer https = HttpsServer.create();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = StubServer.class.getResourceAsStream("/stubserver.jks")) {
                keyStore.load(in, PASSWORD);
            }
            // the JDK's own TLS, whatever providers a Robolectric sandbox put first
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // the JDK's TLS sets up its EC groups once; Robolectric's Conscrypt, first for "EC", can't do binary curves
            Provider conscrypt = Security.getProvider("Conscrypt");
            if (conscrypt != null) {
                Security.removeProvider("Conscrypt");
            }
            try {
                ssl.createSSLEngine();
            } finally {
                if (conscrypt != null) {
                    Security.insertProviderAt(conscrypt, 1);
                }
            }
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", StubServer::handle);
                server.setExecutor(executor);
                try {
                    server.bind(new InetSocketAddress(InetAddress.getByName("prod.backend.example"), server == http ? 80 : 443), 0);
                    server.start();
                } catch (BindException e) {
                    System.out.println("StubServer: port in use, assuming the server is already up: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("StubServer could not start", e);
        }
    }

    /** Forgets everything recorded and reloads stubserver.json. */
    public static void reset() {
        Map<String, Object> s = state();
        synchronized (s) {
            s.clear();
            load(s);
        }
    }

    /** Params of every request of a kind: content, activity, share, feedback, push_delivery, push_register, shenasa_register, log. */
    public static List<Map<String, String>> recorded(String kind) {
        synchronized (state()) {
            return new ArrayList<>(records(kind));
        }
    }

    /** Texts sent in with POST /api/v2.1/content. */
    public static List<String> sentTexts() {
        List<String> texts = new ArrayList<>();
        for (Map<String, String> p : recorded("content"))
            texts.add(p.get("text"));
        return texts;
    }

    /** The server's like count of a message: its count in stubserver.json plus the devices that like it now. */
    public static int likeCount(int messageId) {
        synchronized (state()) {
            return likes(messageId);
        }
    }

    public static int shareCount(int messageId) {
        synchronized (state()) {
            return shares(messageId);
        }
    }

    /** Ids of the messages a device (its device_id, else its serial) likes on the server. */
    public static Set<Integer> likedBy(String device) {
        synchronized (state()) {
            return new HashSet<>(liked(device));
        }
    }

    /** A device's feedback thread: maps with id, text, timestamp, type (1 user, 0 admin), category_id. */
    public static List<Map<String, Object>> feedbackThread(String device) {
        synchronized (state()) {
            return new ArrayList<>(thread(device));
        }
    }

    public static void deleteMessage(int messageId) {
        changeMessage(messageId, null);
    }

    /** Changes a message's text (deletes it when text is null); GET /changed reports it once to each device. */
    public static void changeMessage(int messageId, String text) {
        Map<String, Object> s = state();
        synchronized (s) {
            find(messageId).put("text", text);
            messages().removeIf(m -> m.get("text") == null);
            ((List<Object>) s.get("events")).add(map("kind", text == null ? "deleted" : "changed", "id", messageId));
        }
    }

    /** Switches the Shenasa new-version notice (stubserver.json "notify") on or off. */
    public static void setNotify(boolean on) {
        synchronized (state()) {
            data().put("notify_on", on);
        }
    }

    /** Takes every server down (on) or up (off): while down each request is answered 503, as to a device without network. */
    public static void setDown(boolean on) {
        synchronized (state()) {
            state().put("down", on);
        }
    }

    /** Answers every request for a path with this body (null: the real answer again), as a faulty server would. */
    public static void setRawAnswer(String path, String body) {
        synchronized (state()) {
            StubServer.<String, String>table("raw").put(path, body);
        }
    }

    private static Map<String, Object> state() {
        Properties props = System.getProperties();
        synchronized (props) {
            Map<String, Object> s = (Map<String, Object>) props.get(STATE_KEY);
            if (s == null) {
                props.put(STATE_KEY, s = new HashMap<>());
                load(s);
            }
            return s;
        }
    }

    private static void load(Map<String, Object> s) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver.json")) {
            Map<String, Object> data = (Map<String, Object>) new Parser(new String(in.readAllBytes(), StandardCharsets.UTF_8)).value();
            s.put("data", data);
            s.put("events", new ArrayList<>());
            for (Object id : (List<Object>) data.get("deleted"))
                deleteMessage((int) num(id));
        } catch (IOException e) {
            throw new RuntimeException("stubserver.json could not be read", e);
        }
    }

    private static Map<String, Object> data() {
        return (Map<String, Object>) state().get("data");
    }

    private static List<Map<String, Object>> messages() {
        return (List<Map<String, Object>>) data().get("messages");
    }

    /** A map of the state (records, likes, shares, threads, devices, delivered), made when first used. */
    private static <K, V> Map<K, V> table(String name) {
        return (Map<K, V>) state().computeIfAbsent(name, k -> new HashMap<>());
    }

    private static List<Map<String, String>> records(String kind) {
        return StubServer.<String, List<Map<String, String>>>table("records").computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private static Set<Integer> liked(String device) {
        return StubServer.<String, Set<Integer>>table("likes").computeIfAbsent(device, k -> new HashSet<>());
    }

    private static List<Map<String, Object>> thread(String device) {
        return StubServer.<String, List<Map<String, Object>>>table("threads").computeIfAbsent(device, k -> {
            List<Map<String, Object>> t = new ArrayList<>();
            for (Object f : (List<Object>) data().get("feedback"))
                t.add(new LinkedHashMap<>((Map<String, Object>) f));
            return t;
        });
    }

    private static Map<String, Object> find(int messageId) {
        for (Map<String, Object> m : messages())
            if (id(m) == messageId)
                return m;
        return new HashMap<>();
    }

    private static <T> List<T> page(List<T> list, int page) {
        return list.subList(Math.min(list.size(), Math.max(0, (page - 1) * PAGE_SIZE)), Math.min(list.size(), Math.max(0, page * PAGE_SIZE)));
    }

    private static Object record(String kind, Map<String, String> p, Object answer) {
        records(kind).add(p);
        return answer;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = first(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        Object answer;
        try {
            String service = "";
            for (String[] h : HOSTS)
                for (int i = 1; i < h.length; i++)
                    if (h[i].equals(host))
                        service = h[0];
            if (TLS_ONLY.contains(service) && !(ex instanceof HttpsExchange))
                service = "";
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String device = first(p.get("device_id"), ex.getRequestHeaders().getFirst("X-Sh-device-id"),
                    p.get("serial"), ex.getRequestHeaders().getFirst("X-Sh-device-serial"));
            synchronized (state()) {
                // While down, each request still reaches this server and gets an HTTP 503 with no
                // body. A device without network gets no response at all, because its connection
                // fails with an I/O error, so the app sees a server error status here rather than
                // a failed connection.
                if (Boolean.TRUE.equals(state().get("down"))) {
                    ex.sendResponseHeaders(503, -1);
                    ex.close();
                    return;
                }
                answer = answer(service + " " + ex.getRequestMethod() + " " + path, host, p, device);
                String raw = StubServer.<String, String>table("raw").get(path);
                if (raw != null)
                    answer = raw.getBytes(StandardCharsets.UTF_8);
            }
            if (!service.isEmpty() && (path.endsWith(".png") || path.endsWith(".jpg")))
                answer = path.endsWith(".png") ? sPng : sJpeg;
        } catch (Exception e) {
            e.printStackTrace();
            answer = e;
        }
        byte[] body = answer instanceof byte[] ? (byte[]) answer
                : (answer == null ? "no such endpoint: " + host + path : json(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer == sPng ? "image/png" : answer == sJpeg ? "image/jpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : answer instanceof Exception ? 500 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(String request, String host, Map<String, String> p, String device) {
        Map<String, Object> data = data();
        switch (request) {
            case "backend GET /api/v2.1/category":
                return categories(host);
            case "backend GET /api/v2.1/content":
                return content((int) num(p.get("category_id")), (int) num(p.get("page")), p.getOrDefault("type", "all"), device);
            case "backend POST /api/v2.1/content":
                return record("content", p, map("status", true, "message", "ok"));
            case "backend GET /api/v2.1/activity":
                return activity((int) num(p.get("category_id")), (int) num(p.get("page")));
            case "backend POST /api/v2.1/activity":
                return postActivity(p, device);
            case "backend GET /api/v2.1/changed":
                return changed(device);
            case "backend GET /api/v2.1/theme":
                return data.get("theme");
            case "ads GET /api/v2/advertisement":
                Object ads = ((Map<String, Object>) data.get("ads")).get(p.get("key"));
                return map("success", true, "data", map("advertisement", ads == null ? new ArrayList<>() : ads));
            case "promo GET /api/products":
                return data.get("other_apps");
            case "push POST /api/register":
                return record("push_register", p, map("status", first(p.get("reg_id")).isEmpty() ? "ERROR" : "OK"));
            case "feedback GET /api/v1/feedback":
                return thread(device);
            case "feedback POST /api/v1/feedback":
                records("feedback").add(p);
                thread(device).add(map("id", 1000 + records("feedback").size(), "text", p.get("text"),
                        "timestamp", Instant.now().getEpochSecond(), "type", 1, "category_id", (int) num(p.get("category_id"))));
                return map("status", true, "message", "ok");
            case "feedback GET /api/v1/announce":
                return data.get("announcements");
            case "feedback GET /api/v1/feedback_category":
                return data.get("feedback_categories");
            case "feedback POST /api/v1/push_delivery":
                return record("push_delivery", p, map("status", true));
            case "shenasa POST /api/v1/register":
                records("shenasa_register").add(p);
                Map<String, String> devices = table("devices");
                String deviceId = devices.computeIfAbsent(first(p.get("imei")), k -> "sh-" + (devices.size() + 1));
                return map("status", true, "device_id", deviceId, "store_code", data.get("store_code"), "setting", data.get("setting"),
                        "notify", Boolean.TRUE.equals(data.get("notify_on")) ? data.get("notify") : null);
            case "log POST /api/v1/log":
                return record("log", p, map("status", true));
            default:
                return null;
        }
    }

    private static List<Object> categories(String host) {
        List<Object> result = new ArrayList<>();
        for (Object o : (List<Object>) data().get("categories")) {
            Map<String, Object> c = new LinkedHashMap<>((Map<String, Object>) o);
            c.put("icon", "http://" + host + "/icons/" + c.get("id") + ".png");
            c.put("cnt_all", inCategory((int) num(c.get("id"))).size());
            result.add(c);
        }
        return result;
    }

    /** The categories a message is in: its own, and the all-category when one of them is free and published. */
    private static List<Integer> categoriesOf(Map<String, Object> m) {
        List<Integer> result = new ArrayList<>();
        int all = 0;
        boolean inAll = false;
        for (Object o : (List<Object>) data().get("categories")) {
            Map<String, Object> c = (Map<String, Object>) o;
            int id = (int) num(c.get("id"));
            if (Boolean.TRUE.equals(c.get("all"))) {
                all = id;
            } else if (((List<Object>) m.get("categories")).contains((long) id)) {
                result.add(id);
                inAll |= num(c.get("price")) == 0 && "Published".equals(c.get("status"));
            }
        }
        if (inAll)
            result.add(all);
        return result;
    }

    /** A category's messages in its paging order: oldest first, so new messages land on the last page. */
    private static List<Map<String, Object>> inCategory(int categoryId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> m : messages())
            if (categoriesOf(m).contains(categoryId))
                result.add(m);
        result.sort(Comparator.comparingLong((Map<String, Object> m) -> num(m.get("create_time"))).thenComparingInt(StubServer::id));
        return result;
    }

    private static Map<String, Object> content(int categoryId, int page, String type, String device) {
        List<Map<String, Object>> list = inCategory(categoryId);
        Comparator<Map<String, Object>> byScore = Comparator.comparingInt((Map<String, Object> m) -> likes(id(m)) + shares(id(m)))
                .thenComparingInt(StubServer::id).reversed();
        switch (type) {
            case "hot":
                list.sort(byScore);
                break;
            case "trend":
                long from = messages().stream().mapToLong(m -> num(m.get("create_time"))).max().orElse(0) - TREND_WINDOW;
                list.removeIf(m -> num(m.get("create_time")) < from);
                list.sort(byScore);
                break;
            case "new":
                Collections.reverse(list);
                break;
            case "liked":
                Set<Integer> liked = liked(device);
                list.removeIf(m -> !liked.contains(id(m)));
                Collections.reverse(list);
                break;
        }
        List<Object> content = new ArrayList<>();
        for (Map<String, Object> m : page(list, page))
            content.add(message(m));
        return map("content", content, "last_page", Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    private static Map<String, Object> message(Map<String, Object> m) {
        List<Object> categories = new ArrayList<>();
        for (int categoryId : categoriesOf(m))
            categories.add(map("id", categoryId, "create_time", String.valueOf(num(m.get("create_time"))),
                    "page", inCategory(categoryId).indexOf(m) / PAGE_SIZE + 1));
        return map("id", id(m), "text", m.get("text"), "cnt_like", likes(id(m)), "cnt_dislike", num(m.get("cnt_dislike")),
                "cnt_share", shares(id(m)), "categories", categories);
    }

    private static Map<String, Object> activity(int categoryId, int page) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map<String, Object> m : page(inCategory(categoryId), page))
            result.put(String.valueOf(id(m)), map("cnt_like", likes(id(m)), "cnt_dislike", num(m.get("cnt_dislike")), "cnt_share", shares(id(m))));
        return result;
    }

    /** liked/unliked are JSON arrays of ids (order lost, so each id's likes minus unlikes decides), shared is {id: app}. */
    private static Map<String, Object> postActivity(Map<String, String> p, String device) {
        records("activity").add(p);
        Map<Integer, Integer> net = new HashMap<>();
        for (Object id : (List<Object>) new Parser(first(p.get("liked"), "[]")).value())
            net.merge((int) num(id), 1, Integer::sum);
        for (Object id : (List<Object>) new Parser(first(p.get("unliked"), "[]")).value())
            net.merge((int) num(id), -1, Integer::sum);
        Set<Integer> liked = liked(device);
        net.forEach((id, n) -> {
            if (n > 0)
                liked.add(id);
            else if (n < 0)
                liked.remove(id);
        });
        Map<Integer, Integer> shares = table("shares");
        for (Map.Entry<String, Object> e : ((Map<String, Object>) new Parser(first(p.get("shared"), "{}")).value()).entrySet()) {
            shares.merge(Integer.valueOf(e.getKey()), 1, Integer::sum);
            records("share").add((Map<String, String>) (Map<String, ?>) map("message_id", e.getKey(), "app", String.valueOf(e.getValue()), "device", device));
        }
        return map("status", true, "message", "ok");
    }

    private static int likes(int messageId) {
        int count = (int) num(find(messageId).get("cnt_like"));
        for (Set<Integer> liked : StubServer.<String, Set<Integer>>table("likes").values())
            if (liked.contains(messageId))
                count++;
        return count;
    }

    private static int shares(int messageId) {
        return (int) num(find(messageId).get("cnt_share")) + StubServer.<Integer, Integer>table("shares").getOrDefault(messageId, 0);
    }

    /** Deletions and changes this device has not been told of yet. */
    private static Map<String, Object> changed(String device) {
        List<Map<String, Object>> events = (List<Map<String, Object>>) state().get("events");
        Map<String, Integer> delivered = table("delivered");
        Set<Integer> deleted = new LinkedHashSet<>(), changed = new LinkedHashSet<>();
        for (Map<String, Object> e : events.subList(delivered.getOrDefault(device, 0), events.size()))
            ("deleted".equals(e.get("kind")) ? deleted : changed).add((Integer) e.get("id"));
        delivered.put(device, events.size());
        List<Object> changedMessages = new ArrayList<>();
        for (Map<String, Object> m : messages())
            if (changed.contains(id(m)))
                changedMessages.add(message(m));
        return map("deleted", new ArrayList<>(deleted), "changed", changedMessages);
    }

    private static int id(Map<String, Object> m) {
        return (int) num(m.get("id"));
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : o == null || o.toString().isEmpty() ? 0 : Long.parseLong(o.toString());
    }

    private static String first(String... values) {
        for (String v : values)
            if (v != null && !v.isEmpty())
                return v;
        return "";
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A plain black image. */
    private static byte[] image(String format, int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map || o instanceof Collection) {
            boolean isMap = o instanceof Map;
            b.append(isMap ? '{' : '[');
            int start = b.length();
            for (Object v : isMap ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                if (b.length() > start)
                    b.append(',');
                if (isMap) {
                    write(b, String.valueOf(((Map.Entry<?, ?>) v).getKey()));
                    b.append(':');
                    v = ((Map.Entry<?, ?>) v).getValue();
                }
                write(b, v);
            }
            b.append(isMap ? '}' : ']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            b.append('"');
        } else {
            b.append(o);
        }
    }

    /** Just enough JSON for stubserver.json and the activity params (commas and colons count as blanks). */
    private static final class Parser {
        private final String mText;
        private int mPos;

        Parser(String text) {
            mText = text;
        }

        Object value() {
            char c = mText.charAt(skip());
            mPos++;
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                while (mText.charAt(skip()) != (c == '{' ? '}' : ']')) {
                    if (c == '{')
                        map.put((String) value(), value());
                    else
                        list.add(value());
                }
                mPos++;
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (char d; (d = mText.charAt(mPos++)) != '"'; b.append(d)) {
                    if (d == '\\') {
                        int escape = "nrtbfu".indexOf(d = mText.charAt(mPos++));
                        if (escape == 5) {
                            d = (char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16);
                            mPos += 4;
                        } else if (escape >= 0) {
                            d = "\n\r\t\b\f".charAt(escape);
                        }
                    }
                }
                return b.toString();
            }
            int start = mPos - 1;
            while (mPos < mText.length() && ",:]} \t\r\n".indexOf(mText.charAt(mPos)) < 0)
                mPos++;
            String word = mText.substring(start, mPos);
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word)
                    : word.matches("-?\\d+") ? (Object) Long.valueOf(word) : Double.valueOf(word);
        }

        /**
         * Commas and colons are skipped like whitespace and never checked for. So unlike a
         * standard JSON parser, which rejects text such as [1 2] or {"a" 1}, this one reads them
         * as a two-item list and a one-entry map.
         */
        private int skip() {
            while (mPos < mText.length() && " \t\r\n,:".indexOf(mText.charAt(mPos)) >= 0)
                mPos++;
            return mPos;
        }
    }
}
