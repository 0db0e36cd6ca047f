// Stand-in for the app's backend: one in-memory store seeded from seed.json, answering the user app, the admin module, giftinglib, facefeaturelib, the version checker, twitter4j's OAuth/REST calls and the Graph link lookup.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {
    interface Act { Object run(Req r) throws Exception; }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    final Map<String, List<JSONObject>> db = new HashMap<>();
    final Map<String, Object[]> acts = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    JSONObject cfg;
    HttpServer http;
    ExecutorService pool;
    int seq = 1000;

    public static Server start() throws IOException { return start(Paths.get("stubs/server/seed.json")); }

    public static Server start(Path seed) throws IOException {
        Server s = new Server();
        s.load(new String(Files.readAllBytes(seed), UTF_8));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The stored rows of one table, for tests to read what the app sent. */
    public synchronized List<JSONObject> rows(String name) { return new ArrayList<>(c(name)); }

    void load(String seed) {
        try {
            JSONObject j = new JSONObject(seed);
            cfg = j.optJSONObject("config") != null ? j.getJSONObject("config") : new JSONObject();
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                JSONArray a = j.optJSONArray(k);
                for (int i = 0; a != null && i < a.length(); i++) c(k).add(a.getJSONObject(i));
            }
            for (JSONObject e : c("events")) if (!e.has("eventImageUpdateDate")) e.put("eventImageUpdateDate", now());
        } catch (JSONException e) { throw new IllegalArgumentException("bad seed", e); }
        routes();
    }

    // ------------------------------------------------------------------ store
    List<JSONObject> c(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

    static boolean match(JSONObject o, Object[] kv) {
        for (int i = 0; i < kv.length; i += 2)
            if (!String.valueOf(o.opt((String) kv[i])).equals(String.valueOf(kv[i + 1]))) return false;
        return true;
    }

    List<JSONObject> q(String name, Object... kv) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : c(name)) if (match(o, kv)) l.add(o);
        return l;
    }

    JSONObject one(String name, Object... kv) { List<JSONObject> l = q(name, kv); return l.isEmpty() ? null : l.get(0); }

    JSONObject add(String name, JSONObject o) { c(name).add(o); return o; }

    void del(String name, Object... kv) { c(name).removeIf(o -> match(o, kv)); }

    /** Merges o into the row that has the same values under keys, or adds it. */
    JSONObject up(String name, JSONObject o, String... keys) throws JSONException {
        Object[] kv = new Object[keys.length * 2];
        for (int i = 0; i < keys.length; i++) { kv[2 * i] = keys[i]; kv[2 * i + 1] = o.opt(keys[i]); }
        JSONObject old = one(name, kv);
        if (old == null) return add(name, o);
        for (Iterator<String> it = o.keys(); it.hasNext(); ) { String k = it.next(); old.put(k, o.get(k)); }
        return old;
    }

    static JSONObject o(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

    static JSONArray arr(List<?> l) { JSONArray a = new JSONArray(); for (Object x : l) a.put(x); return a; }

    String id() { return Integer.toString(++seq); }

    static String now() { return fmt("yyyyMMddHHmmss").format(new Date()); }

    static SimpleDateFormat fmt(String f) {
        SimpleDateFormat s = new SimpleDateFormat(f, Locale.US);
        s.setTimeZone(TimeZone.getTimeZone("UTC"));
        return s;
    }

    // ------------------------------------------------------------------ requests
    class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> f = new HashMap<>();
        final Map<String, String> fname = new HashMap<>();
        final HttpExchange x;
        JSONObject u;

        Req(HttpExchange x) throws IOException {
            this.x = x;
            form(x.getRequestURI().getRawQuery());
            byte[] b = x.getRequestBody().readAllBytes();
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (ct.contains("multipart/")) multipart(b, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
            else form(new String(b, UTF_8));
            if (s("eventId") == null && s("multimediaEventId") != null) p.put("eventId", p.get("multimediaEventId"));
        }

        void form(String s) {
            for (String kv : s == null ? new String[0] : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        }

        void multipart(byte[] body, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(ISO_8859_1);
            for (int i = find(body, sep, 0); i >= 0; ) {
                int start = i + sep.length, next = find(body, sep, start), head = find(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
                if (next < 0 || head < 0 || head > next) break;
                String h = new String(body, start, head - start, UTF_8), name = attr(h, "name"), file = attr(h, "filename");
                byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
                if (file != null) { f.put(name, data); fname.put(name, file); }
                else if (name != null) p.put(name, new String(data, UTF_8));
                i = next;
            }
        }

        /** The value, or null when absent, empty or "null". */
        String s(String... keys) {
            for (String k : keys) { String v = p.get(k); if (v != null && !v.isEmpty() && !v.equals("null")) return v; }
            return null;
        }

        String need(String k) { String v = s(k); if (v == null) throw new Fail(0, "missing " + k); return v; }

        int i(String k, int def) { try { return Integer.parseInt(s(k).trim()); } catch (Exception e) { return def; } }

        double d(String k) { try { return Double.parseDouble(s(k).trim()); } catch (Exception e) { return 0; } }

        boolean b(String k) { return "true".equalsIgnoreCase(s(k)); }

        JSONObject me() { if (u == null) throw new Fail(4, "invalid accessToken"); return u; }

        String uid() { return me().optString("id"); }

        JSONObject ev() {
            JSONObject e = one("events", "eventId", s("eventId"));
            if (e == null) throw new Fail(3, "invalid eventId");
            return e;
        }

        String eid() { return ev().optString("eventId"); }
    }

    static String dec(String s) { try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; } }

    static String attr(String head, String k) {
        Matcher m = Pattern.compile("[; ]" + k + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int find(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    void handle(HttpExchange x) throws IOException {
        try {
            Req r = new Req(x);
            String path = x.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
            Object[] a = name.endsWith(".do") ? acts.get(name.substring(0, name.length() - 3)) : null;
            if (a != null) send(x, 200, "application/json; charset=utf-8", envelope((Character) a[0], (Act) a[1], r));
            else synchronized (this) { page(x, r, path, name); }
        } catch (Exception e) {
            send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    byte[] envelope(char mode, Act act, Req r) {
        JSONObject env;
        try {
            synchronized (this) {
                JSONObject t = one("tokens", "token", r.s("accessToken"));
                r.u = t == null ? null : one("users", "id", t.optString("userId"));
                if (mode != 'P') r.me();
                if (mode == 'A' && !isAdmin(r.uid(), r.eid())) throw new Fail(7, "not an admin of this event");
                Object res = act.run(r);
                env = o("status", 1, "response", String.valueOf(res));
                // The payload keys are mirrored beside "response" for callers that read the envelope itself.
                if (res instanceof JSONObject)
                    for (Iterator<String> it = ((JSONObject) res).keys(); it.hasNext(); ) { String k = it.next(); env.put(k, ((JSONObject) res).get(k)); }
            }
        } catch (Fail f) {
            env = o("status", 2, "statusMsg", f.code + " ;;; " + f.getMessage());
        } catch (Exception e) {
            env = o("status", 2, "statusMsg", "0 ;;; " + e);
        }
        return env.toString().getBytes(UTF_8);
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    static void redirect(HttpExchange x, String to) throws IOException {
        x.getResponseHeaders().set("Location", to);
        x.sendResponseHeaders(302, -1);
        x.close();
    }

    void on(String name, char mode, Act a) { acts.put(name, new Object[]{mode, a}); }

    // ------------------------------------------------------------------ shared views of the state
    boolean isAdmin(String uid, String ev) { return one("admins", "eventId", ev, "userId", uid) != null; }

    boolean joined(String uid, String ev) { return one("joined", "eventId", ev, "userId", uid) != null; }

    JSONObject user(String id) { return one("users", "id", id); }

    String name(String id) { JSONObject u = user(id); return u == null ? "" : u.optString("name"); }

    JSONObject userByEmail(String email, String name) throws JSONException {
        for (JSONObject u : c("users")) if (email.equalsIgnoreCase(u.optString("email"))) {
            if (name != null && u.optString("name").isEmpty()) u.put("name", name);
            return u;
        }
        return add("users", o("id", "U" + id(), "email", email, "name", name != null ? name : email.split("@")[0],
                "profileImageURL", cfg.optString("defaultProfileImage")));
    }

    List<JSONObject> attendees(String ev) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject j : q("joined", "eventId", ev)) { JSONObject u = user(j.optString("userId")); if (u != null) l.add(u); }
        return l;
    }

    /** A user as the user app's lists read it (UserDAO.updateUserDetails). */
    JSONObject appUser(JSONObject u, String ev) throws JSONException {
        JSONObject j = o("id", u.optString("id"), "name", u.optString("name"), "profileImageURL", u.optString("profileImageURL", cfg.optString("defaultProfileImage")),
                "fbProfileURL", u.optString("fbProfileURL"), "twitterProfileURL", u.optString("twitterProfileURL"), "isLocationVisible", false);
        JSONObject l = one("locations", "eventId", ev, "userId", u.optString("id"));
        if (l != null && l.optBoolean("isLocationVisible", true) && l.has("latVal"))
            j.put("isLocationVisible", true).put("latVal", l.getDouble("latVal")).put("lngVal", l.getDouble("lngVal")).put("timestamp", l.optString("timestamp"));
        return j;
    }

    /** A user as the admin module reads it (lib UserDAO.updateUsers, AdminDAO). */
    JSONObject adminUser(JSONObject u, String ev) {
        JSONObject c = one("eventUsers", "eventId", ev, "userId", u.optString("id"));
        return o("SecondaryUserId", u.optString("id"), "UserName", u.optString("name"), "UserEmailId", u.optString("email"),
                "UserPhoneNumber", u.optString("phone", " - "), "UserPassword", c == null ? "" : c.optString("password"));
    }

    List<JSONObject> sessions(String ev) {
        List<JSONObject> l = q("sessions", "eventId", ev);
        l.sort((a, b) -> Long.compare(a.optLong("sessionDate") * 10000 + a.optInt("startTime"), b.optLong("sessionDate") * 10000 + b.optInt("startTime")));
        return l;
    }

    JSONObject sessionJson(JSONObject s) throws JSONException {
        JSONObject j = copy(s);
        if (s.optBoolean("isCheckin")) {
            JSONObject v = one("venues", "eventId", s.optString("eventId"), "venueId", s.optString("checkinVenueId"));
            j.put("checkinVenueId", s.optInt("checkinVenueId")).put("checkinVenueName", v == null ? "" : v.optString("venueName"));
        }
        return j;
    }

    JSONObject itinerary(String ev) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject s : sessions(ev)) a.put(sessionJson(s));
        return o("sessions", a);
    }

    JSONObject eventJson(JSONObject e, JSONObject u, boolean admin) throws JSONException {
        String id = e.optString("eventId"), uid = u == null ? "" : u.optString("id");
        int level = e.optInt("eventAccessLevel", 2);
        JSONObject j = o("eventId", id, "eventName", e.optString("eventName"), "eventDetails", e.optString("eventDetails"),
                "eventAccessLevel", level, "eventEndDate", e.optInt("eventEndDate"),
                "eventDefaultUserAccess", level == 2 || one("grants", "eventId", id, "userId", uid) != null || isAdmin(uid, id),
                "eventImageRelativeURL", e.optString("eventImageRelativeURL"), "eventImageUpdateDate", e.optString("eventImageUpdateDate"),
                "eventTags", e.optString("eventTags"), "isCustomLook", one("looks", "eventId", id) != null,
                "isCustomProfile", one("profileFormats", "eventId", id) != null, "isCustomFeedback", one("feedbackFormats", "eventId", id) != null,
                "eventJoined", joined(uid, id), "appVersion", e.optString("appVersion"),
                "featureSwitches", e.has("featureSwitches") ? String.valueOf(e.get("featureSwitches")) : "{}",
                "numAttendees", q("joined", "eventId", id).size(), "itineraryFeedback", e.optString("itineraryFeedback"));
        JSONObject v = one("venues", "eventId", id);
        if (v != null) j.put("firstVenueName", v.optString("venueName")).put("firstVenueId", v.optInt("venueId"));
        List<JSONObject> s = sessions(id);
        if (!s.isEmpty()) j.put("firstItinerarySessionTimestamp", String.format("%08d%04d", s.get(0).optInt("sessionDate"), s.get(0).optInt("startTime")));
        if (admin) j.put("eventGenericPassword", e.optString("eventGenericPassword")).put("shortURL", url() + "/e/" + id);
        return j;
    }

    String store(Req r, String dir, String base) {
        String fmt = r.s("multimediaFormat") != null ? r.s("multimediaFormat").toLowerCase() : ext(String.valueOf(r.fname.get("multimediaFile")));
        byte[] b = r.f.get("multimediaFile");
        if (b == null) throw new Fail(0, "missing multimediaFile");
        String path = dir + base + "." + fmt;
        files.put(path, b);
        return path;
    }

    static String ext(String p) { return p.contains(".") ? p.substring(p.lastIndexOf('.') + 1).toLowerCase() : ""; }

    static boolean isImage(String p) { return Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "webp").contains(ext(p)); }

    // ------------------------------------------------------------------ multimedia, polls, messages
    JSONObject mediaJson(JSONObject m) {
        JSONObject u = user(m.optString("uploaderId"));
        JSONObject j = o("multimediaId", m.optString("multimediaId"), "eventId", m.optString("eventId"), "multimediaServerPath", m.optString("path"),
                "multimediaThumbnailServerPath", m.optString("thumbPath"), "multimediaMessage", m.optString("message"),
                "multimediaLikes", q("likes", "multimediaId", m.optString("multimediaId")).size(), "isDownloaded", false, "isLocal", false,
                "uploadMultimediaId", m.opt("uploadMultimediaId"));
        if (u != null) try {
            j.put("uploadUserName", u.optString("name")).put("uploadSecondaryUserId", u.optString("id")).put("uploadUserProfileImage", u.optString("profileImageURL"));
        } catch (JSONException ignored) { }
        return j;
    }

    JSONObject upload(Req r, boolean published) throws JSONException {
        String ev = r.eid(), mid = id(), clientId = r.s("uploadMultimediaId");
        JSONObject old = clientId == null ? null : one("multimedia", "uploadMultimediaId", clientId);
        if (old != null) return old;
        String path = store(r, "/CityConnector/multimedia/", mid), thumb = "/CityConnector/multimedia/" + mid + "_thumb." + (isImage(path) ? ext(path) : "png");
        files.put(thumb, isImage(path) ? files.get(path) : png(thumb));
        return add("multimedia", o("multimediaId", mid, "eventId", ev, "uploaderId", r.uid(), "message", r.p.getOrDefault("multimediaTitle", ""),
                "path", path, "thumbPath", thumb, "published", published, "uploadMultimediaId", clientId, "timestamp", now()));
    }

    JSONObject userPolls(String ev, String uid) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : q("polls", "eventId", ev)) {
            JSONArray opts = new JSONArray();
            for (int i = 0; i < p.getJSONArray("pollOptions").length(); i++) {
                JSONObject op = p.getJSONArray("pollOptions").getJSONObject(i);
                opts.put(o("id", op.getInt("id"), "option", op.getString("option"), "numRespondees", q("pollAnswers", "pollId", p.optString("pollId"), "option", op.getInt("id")).size()));
            }
            JSONObject ans = one("pollAnswers", "pollId", p.optString("pollId"), "userId", uid);
            a.put(o("pollId", p.optString("pollId"), "pollQuestion", p.optString("pollQuestion"), "userResponseOption", ans == null ? 0 : ans.optInt("option"),
                    "eventId", ev, "pollOptions", opts));
        }
        return o("eventPolls", a);
    }

    boolean marker(String id, String key, String def) { return id != null && id.toLowerCase().contains(cfg.optString(key, def)); }

    boolean isHelp(String id) { return marker(id, "helpMarker", "help"); }

    boolean isBroadcast(String id) { return marker(id, "broadcastMarker", "broadcast"); }

    boolean sees(JSONObject m, String uid, String ev) {
        String rc = m.optString("receiverSecondaryUserId"), sd = m.optString("senderSecondaryUserId");
        if (uid.equals(rc) || uid.equals(sd)) return true;
        if (isBroadcast(rc)) {
            JSONObject g = one("subgroups", "eventId", ev, "id", m.optInt("subgroupId", -1));
            return g == null || g.optJSONArray("users") != null && g.optJSONArray("users").toString().contains("\"" + uid + "\"");
        }
        return isHelp(rc) && isAdmin(uid, ev);
    }

    JSONObject messages(List<JSONObject> l) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject m : l) a.put(copy(m));
        return o("messages", a);
    }

    /** Help messages as the admin module reads them: a reply comes from the admin who wrote it. */
    JSONObject helpMessages(List<JSONObject> l) throws JSONException {
        JSONObject j = messages(l);
        for (int i = 0; i < l.size(); i++)
            if (l.get(i).has("repliedBy")) j.getJSONArray("messages").getJSONObject(i).put("senderSecondaryUserId", l.get(i).getString("repliedBy")).put("senderUserName", name(l.get(i).getString("repliedBy")));
        return j;
    }

    JSONObject addMessage(String ev, String sender, String senderName, String receiver, String text, String clientId, int subgroup) throws JSONException {
        JSONObject old = clientId == null ? null : one("messages", "senderSecondaryUserId", sender, "clientMessageId", clientId);
        if (old != null) return old;
        JSONObject g = one("subgroups", "eventId", ev, "id", subgroup);
        String rname = user(receiver) != null ? name(receiver) : isHelp(receiver) ? "Help" : g != null ? g.optString("name") : "Broadcast";
        return add("messages", o("messageId", "M" + id(), "clientMessageId", clientId, "message", text, "senderSecondaryUserId", sender, "senderUserName", senderName,
                "receiverSecondaryUserId", receiver, "receiverUserName", rname, "timestamp", now(), "eventId", ev, "subgroupId", subgroup, "isNew", true));
    }

    JSONObject adminSubgroups(String ev) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject g : q("subgroups", "eventId", ev)) {
            JSONArray us = new JSONArray(), ids = g.optJSONArray("users");
            for (int i = 0; ids != null && i < ids.length(); i++) us.put(o("secondaryUserId", ids.getString(i), "name", name(ids.getString(i))));
            a.put(o("subgroupId", g.optString("id"), "subgroupName", g.optString("name"), "users", us));
        }
        return o("subgroups", a);
    }

    static JSONArray ids(String s) {
        JSONArray a = new JSONArray();
        for (String x : s == null ? new String[0] : s.split("[\\s,;]+")) if (!x.isEmpty()) a.put(x);
        return a;
    }

    JSONObject eventUsers(String ev) {
        List<String> seen = new ArrayList<>();
        JSONArray a = new JSONArray();
        List<JSONObject> rows = new ArrayList<>(q("eventUsers", "eventId", ev));
        rows.addAll(q("joined", "eventId", ev));
        for (JSONObject r : rows) {
            JSONObject u = user(r.optString("userId"));
            if (u != null && !seen.contains(u.optString("id"))) { seen.add(u.optString("id")); a.put(adminUser(u, ev)); }
        }
        return o("users", a);
    }

    JSONObject admins(String ev) {
        JSONArray a = new JSONArray();
        for (JSONObject ad : q("admins", "eventId", ev)) {
            JSONObject u = user(ad.optString("userId"));
            if (u != null) a.put(o("UserEmailId", u.optString("email"), "UserName", u.optString("name"), "SecondaryUserId", u.optString("id")));
        }
        return o("EventUsers", a);
    }

    // ------------------------------------------------------------------ gifting
    boolean available(String ev, String code, String uid) {
        JSONObject l = one("locks", "eventId", ev, "code", code);
        return one("purchases", "eventId", ev, "code", code) == null
                && (l == null || l.optString("userId").equals(uid) || System.currentTimeMillis() - l.optLong("time") > cfg.optLong("lockMinutes", 30) * 60000);
    }

    JSONObject wishlists(String ev, String uid, boolean all) throws JSONException {
        JSONArray ws = new JSONArray();
        for (JSONObject w : q("wishlists", "eventId", ev)) {
            JSONArray items = new JSONArray(), src = w.optJSONArray("items");
            for (int i = 0; src != null && i < src.length(); i++)
                if (all || available(ev, src.getJSONObject(i).optString("code"), uid)) items.put(src.getJSONObject(i));
            ws.put(o("id", w.getInt("id"), "name", w.optString("name"), "url", w.optString("url"), "provider", w.optInt("provider", 1), "items", items));
        }
        List<JSONObject> s = sessions(ev);
        return o("wishlists", ws, "notificationMessage", event(ev).optString("giftNotificationMessage"),
                "notificationInterval", o("interval", cfg.optString("giftingInterval", "7, 3, 1"), "itinerarySessionId", s.isEmpty() ? 0 : s.get(0).optInt("sessionId")).toString());
    }

    /** Item i of a field that joins the items' values with ";". */
    static String part(String joined, int i) {
        String[] parts = joined == null ? new String[0] : joined.split(";", -1);
        return i < parts.length ? parts[i] : "";
    }

    JSONObject event(String ev) { JSONObject e = one("events", "eventId", ev); return e == null ? new JSONObject() : e; }

    // ------------------------------------------------------------------ actions
    void routes() {
        Act signup = r -> {
            String email = r.s("userEmailId", "emailId");
            if (email == null) throw new Fail(13, "missing e-mail");
            JSONObject u = userByEmail(email, r.s("userName"));
            String tok = r.s("accessToken") != null ? r.s("accessToken") : UUID.randomUUID().toString();
            up("tokens", o("token", tok, "userId", u.getString("id")), "token");
            u.put("signedUp", true);
            return o("secondaryUserId", u.get("id"), "accessToken", tok);
        };
        on("Signup_android", 'P', signup);
        on("Signup_adminApp", 'P', signup);
        on("UpdateGCMId", 'U', r -> { r.me().put("fcmId", r.s("fcmId")); return o("fcmId", r.s("fcmId")); });
        on("UpdateGCMId_admin", 'U', r -> { r.me().put("fcmIdAdmin", r.s("fcmId")); return o("fcmId", r.s("fcmId")); });
        Act error = r -> { add("errors", params(r).put("userId", r.u == null ? "" : r.u.optString("id")).put("received", now())); return "Success"; };
        on("SendError", 'P', error);
        on("SendError_admin", 'P', error);
        on("SendSignOfLfe", 'U', r -> up("signsOfLife", params(r).put("userId", r.uid()), "userId"));

        // events
        on("GetAllEvents", 'P', r -> {
            List<JSONObject> l = new ArrayList<>();
            String f = r.s("filterStr"), e = r.s("eventId");
            for (JSONObject x : c("events"))
                if ((e == null || e.equals(x.optString("eventId"))) && (f == null || x.optString("eventName").toLowerCase().contains(f.toLowerCase())))
                    l.add(eventJson(x, r.u, false));
            int size = cfg.optInt("pageSize", 20), from = Math.min(l.size(), (e == null ? Math.max(0, r.i("pageNum", 0)) : 0) * size);
            return o("events", arr(l.subList(from, Math.min(l.size(), from + size))));
        });
        on("GetEventsForEventAdmin", 'U', r -> {
            JSONArray a = new JSONArray();
            for (JSONObject ad : q("admins", "userId", r.uid())) { JSONObject e = one("events", "eventId", ad.optString("eventId")); if (e != null) a.put(eventJson(e, r.u, true)); }
            return o("adminStatus", a.length() > 0 ? 1 : 0, "events", a);
        });
        on("Login_event", 'U', r -> {
            JSONObject e = r.ev();
            String email = r.s("eventEmailId", "emailId", "userEmailId"), pwd = r.s("eventPassword", "password");
            JSONObject who = null;
            for (JSONObject u : c("users")) if (email != null && email.equalsIgnoreCase(u.optString("email"))) who = u;
            boolean ok = e.optInt("eventAccessLevel", 2) == 2
                    || pwd != null && who != null && one("eventUsers", "eventId", r.eid(), "userId", who.optString("id"), "password", pwd) != null
                    || pwd != null && pwd.equals(e.optString("eventGenericPassword")) && email != null && email.equalsIgnoreCase(r.me().optString("email"));
            if (!ok) throw new Fail(12, "Credentials Mismatch");
            up("grants", o("eventId", r.eid(), "userId", r.uid()), "eventId", "userId");
            return o("eventId", r.eid(), "isUserAccess", true, "eventDefaultUserAccess", true);
        });
        on("UpdateEventAccess", 'U', r -> up("joined", o("eventId", r.eid(), "userId", r.uid(), "since", now()), "eventId", "userId"));
        on("NotifyAdminToJoinMainEvent", 'A', r -> up("joined", o("eventId", r.eid(), "userId", r.uid(), "since", now()), "eventId", "userId"));
        on("ExitEvent", 'U', r -> { del("joined", "eventId", r.eid(), "userId", r.uid()); return o("eventId", r.eid()); });
        on("StartDemo", 'U', r -> up("demos", o("eventId", r.eid(), "userId", r.uid(), "timestamp", now()), "eventId", "userId"));
        on("GetDefaultUsers", 'U', r -> {
            List<JSONObject> l = attendees(r.eid());
            JSONArray a = new JSONArray();
            for (JSONObject u : l.subList(0, Math.min(l.size(), cfg.optInt("defaultUsers", 5)))) a.put(o("id", u.optString("id"), "profileImageURL", u.optString("profileImageURL")));
            return o("users", a, "numAttendees", l.size());
        });
        on("GetEventLookParams", 'U', r -> {
            JSONObject l = one("looks", "eventId", r.eid());
            if (l == null) throw new Fail(3, "no custom look");
            return o("LookParams", l.getJSONObject("LookParams"));
        });
        on("GetEventTimelines", 'U', r -> {
            DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
            LocalDate end = LocalDate.parse(String.format("%08d", r.ev().optInt("eventEndDate", 20991231)), f), start = end;
            List<JSONObject> s = sessions(r.eid());
            if (!s.isEmpty()) start = LocalDate.parse(String.format("%08d", s.get(0).optInt("sessionDate")), f);
            if (start.isAfter(end) || start.plusDays(366).isBefore(end)) start = end;
            JSONArray days = new JSONArray();
            for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) days.put(o(d.format(f), 0));
            return o("before", new JSONArray().put(o(start.format(f), -1)), "default", days, "after", new JSONArray().put(o(end.format(f), -1)));
        });
        on("ChangeEventDetailsAdmin", 'A', r -> {
            String key = Map.of("EventName", "eventName", "EventDetails", "eventDetails", "eventGenericPassword", "eventGenericPassword").get(r.need("paramName"));
            if (key == null) throw new Fail(0, "unknown paramName");
            r.ev().put(key, r.p.getOrDefault("paramValue", ""));
            return o("shortURL", url() + "/e/" + r.eid());
        });
        on("UploadEventImage_app", 'A', r -> {
            String path = store(r, "/eventImages/", r.eid());
            r.ev().put("eventImageRelativeURL", path).put("eventImageUpdateDate", now());
            return o("eventImageRelativeURL", path);
        });

        // admins, invites, announcements
        on("GetEventAdmins", 'A', r -> admins(r.eid()));
        on("AddEventAdmin", 'A', r -> {
            String email = r.need("newEventAdminEmailId").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(9, "Invalid e-mail " + email);
            JSONObject u = userByEmail(email, null);
            if (isAdmin(u.optString("id"), r.eid())) throw new Fail(0, email + " is already an admin");
            add("admins", o("eventId", r.eid(), "userId", u.optString("id")));
            return admins(r.eid());
        });
        on("DeleteEventAdmin", 'A', r -> { del("admins", "eventId", r.eid(), "userId", r.need("deleteSecondaryUserId")); return admins(r.eid()); });
        on("GetInviteMessage", 'A', r -> o("inviteMsg", r.ev().optString("inviteMsg"), "inviteMsgDefault", cfg.optString("inviteMsgDefault")));
        on("InsertInviteMessage", 'A', r -> { r.ev().put("inviteMsg", r.p.getOrDefault("inviteMessage", "")); return o("inviteMsg", r.ev().optString("inviteMsg")); });
        Act announcements = r -> {
            List<JSONObject> l = q("announcements", "eventId", r.eid());
            l.sort((a, b) -> b.optString("timestamp").compareTo(a.optString("timestamp")));
            JSONArray a = new JSONArray();
            for (JSONObject x : l) a.put(o("id", x.optString("id"), "text", x.optString("text"), "timestamp", x.optString("timestamp")));
            return o("announcements", a);
        };
        on("GetAllEventAnnouncements", 'U', announcements);
        on("GetAllEventAnnouncements_admin", 'A', announcements);
        on("SendEventAnnouncement", 'A', r -> add("announcements", o("id", id(), "eventId", r.eid(), "text", r.need("eventAnnouncement"), "timestamp", now())));

        // venues, itinerary
        Act venues = r -> { JSONArray a = new JSONArray(); for (JSONObject v : q("venues", "eventId", r.eid())) a.put(copy(v)); return o("venues", a); };
        on("GetVenues", 'U', venues);
        on("GetVenues_admin", 'A', venues);
        on("AddNewVenue", 'A', r -> add("venues", o("venueId", id(), "eventId", r.eid(), "venueName", r.p.getOrDefault("venueName", ""),
                "venueComments", r.p.getOrDefault("venueComments", ""), "latVal", r.d("latVal"), "lngVal", r.d("lngVal"))));
        on("MoveVenue", 'A', r -> {
            JSONObject v = one("venues", "eventId", r.eid(), "venueId", r.need("venueId"));
            if (v == null) throw new Fail(0, "unknown venue");
            return v.put("latVal", r.d("newLatVal")).put("lngVal", r.d("newLngVal"));
        });
        on("DeleteVenue", 'A', r -> { del("venues", "eventId", r.eid(), "venueId", r.need("venueId")); return venues.run(r); });
        on("GetItinerary_app", 'U', r -> itinerary(r.eid()));
        on("GetItinerary_admin", 'A', r -> itinerary(r.eid()));
        Act session = r -> {
            JSONObject s;
            if (r.s("sessionId") == null) s = add("sessions", o("eventId", r.eid(), "sessionId", Integer.parseInt(id()), "sessionName", "", "sessionDetails", "", "sessionDate", 0,
                    "sessionEndDate", 0, "startTime", 0, "endTime", 0, "colorHexCode", "", "isCheckin", false, "isSessionFeedback", false));
            else if ((s = one("sessions", "eventId", r.eid(), "sessionId", r.i("sessionId", -1))) == null) throw new Fail(0, "unknown session");
            if (r.b("isDelete")) { c("sessions").remove(s); return itinerary(r.eid()); }
            for (String k : new String[]{"sessionName", "sessionDetails", "colorHexCode"}) if (r.p.containsKey(k)) s.put(k, r.p.get(k));
            for (String k : new String[]{"sessionDate", "sessionEndDate", "startTime", "endTime", "checkinVenueId"}) if (r.s(k) != null) s.put(k, r.i(k, 0));
            for (String k : new String[]{"isCheckin", "isSessionFeedback"}) if (r.s(k) != null) s.put(k, r.b(k));
            return itinerary(r.eid());
        };
        on("InsertNewSessionInItinerary", 'A', r -> { r.p.remove("sessionId"); return session.run(r); });
        on("UpdateSessionInItinerary", 'A', r -> { r.need("sessionId"); return session.run(r); });
        on("SendItinerarySessionFeedback", 'U', r -> up("sessionFeedback", o("eventId", r.eid(), "sessionId", r.i("itinerarySessionId", -1), "userId", r.uid(),
                "feedback", r.p.getOrDefault("itinerarySessionFeedback", ""), "rating", r.d("itinerarySessionRating"), "timestamp", now()), "eventId", "sessionId", "userId"));

        // check-in, registration
        on("Checkin", 'U', r -> up("checkins", o("eventId", r.eid(), "checkinId", r.i("checkinId", -1), "userId", r.uid(), "timestamp", now()), "eventId", "checkinId", "userId"));
        on("CheckinUserViaVolunteer", 'A', r -> {
            JSONObject s = one("sessions", "eventId", r.eid(), "sessionId", r.i("checkinId", -1));
            if ((s == null || s.optBoolean("isUniqueCheckin", true)) && one("checkins", "eventId", r.eid(), "checkinId", r.i("checkinId", -1), "userId", r.need("secondaryUserId")) != null)
                throw new Fail(0, "already checked in");
            return up("checkins", o("eventId", r.eid(), "checkinId", r.i("checkinId", -1), "userId", r.need("secondaryUserId"), "timestamp", now(), "byUserId", r.uid()), "eventId", "checkinId", "userId");
        });
        Act checkins = r -> {
            JSONArray a = new JSONArray();
            for (JSONObject ci : q("checkins", "eventId", r.eid())) {
                JSONObject u = user(ci.optString("userId"));
                a.put(o("checkinId", ci.optInt("checkinId"), "eventId", r.eid(), "secondaryUserId", ci.optString("userId"), "userName", u == null ? "" : u.optString("name"),
                        "userEmail", u == null ? "" : u.optString("email"), "phoneNumber", u == null ? "" : u.optString("phone"), "timestamp", ci.optString("timestamp")));
            }
            return o("checkins", a);
        };
        on("GetAllEventCheckins", 'U', checkins);
        on("GetEventCheckins_admin", 'A', r -> {
            JSONArray a = new JSONArray();
            for (JSONObject s : sessions(r.eid())) if (s.optBoolean("isCheckin"))
                a.put(o("id", s.optInt("sessionId"), "name", s.optString("sessionName"), "details", s.optString("sessionDetails"), "isUnique", s.optBoolean("isUniqueCheckin", true)));
            return o("checkins", a);
        });
        on("GetCheckedinAndNonCheckedinUsers", 'A', r -> {
            JSONArray in = new JSONArray(), out = new JSONArray();
            List<Integer> sessionIds = new ArrayList<>();
            if (r.i("checkinId", -1) >= 0) sessionIds.add(r.i("checkinId", -1));
            else for (JSONObject s : sessions(r.eid())) if (s.optBoolean("isCheckin")) sessionIds.add(s.optInt("sessionId"));
            for (int sid : sessionIds)
                for (JSONObject u : attendees(r.eid()))
                    (one("checkins", "eventId", r.eid(), "checkinId", sid, "userId", u.optString("id")) != null ? in : out).put(o("checkinId", sid,
                            "userEmail", u.optString("email"), "secondaryUserId", u.optString("id"), "userName", u.optString("name"), "phoneNumber", u.optString("phone")));
            return o("checkedinUsers", in, "nonCheckedinUsers", out);
        });
        on("UserRegistration", 'U', r -> {
            if (one("registrationCodes", "eventId", r.eid(), "code", r.s("registrationCode")) == null) throw new Fail(12, "invalid registration code");
            up("joined", o("eventId", r.eid(), "userId", r.uid(), "since", now()), "eventId", "userId");
            up("registrations", o("eventId", r.eid(), "userId", r.uid(), "code", r.s("registrationCode"), "numAttendees", r.i("numAttendees", 1)), "eventId", "userId");
            return o("eventId", r.eid(), "registrationCode", r.s("registrationCode"), "numAttendees", r.i("numAttendees", 1));
        });

        // RSVP
        on("GetRSVPLeaderList", 'U', r -> {
            JSONArray a = new JSONArray();
            for (JSONObject l : q("rsvpLeaders", "eventId", r.eid())) a.put(o("leaderId", l.optString("leaderId"), "leaderName", l.optString("leaderName")));
            return o("leaderList", a);
        });
        on("GetRSVP", 'U', r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : q("rsvpRequests", "eventId", r.eid(), "leaderId", r.need("leaderId")))
                a.put(o("id", x.optString("id"), "itinerarySessionId", x.optString("itinerarySessionId"), "itinerarySessionName", x.optString("itinerarySessionName")));
            return o("rsvp", a);
        });
        on("InsertFollower", 'U', r -> o("leaderId", up("rsvpFollowers", o("eventId", r.eid(), "userId", r.uid(), "leaderId", r.need("leaderId")), "eventId", "userId").optString("leaderId")));
        on("InsertRSVP", 'U', r -> up("rsvps", o("eventId", r.eid(), "userId", r.uid(), "itinerarySessionId", r.need("itinerarySessionId"),
                "leaderId", r.s("leaderId"), "numAttendees", r.i("numAttendees", -1)), "eventId", "userId", "itinerarySessionId"));

        // location
        on("UpdateUserLocation", 'U', r -> up("locations", o("eventId", r.eid(), "userId", r.uid(), "latVal", r.d("latVal"), "lngVal", r.d("lngVal"),
                "timestamp", r.s("timestamp") != null ? r.s("timestamp") : now()), "eventId", "userId"));
        on("UpdateLocationVisibility", 'U', r -> up("locations", o("eventId", r.eid(), "userId", r.uid(), "isLocationVisible", r.b("isLocationVisible")), "eventId", "userId"));
        on("GetSpecificUserLocations", 'U', r -> {
            JSONArray a = new JSONArray(), want = ids(r.s("filterSecondaryUserId", "secondaryUserIds", "userIds"));
            for (int i = 0; i < want.length(); i++) if (user(want.getString(i)) != null) a.put(appUser(user(want.getString(i)), r.eid()));
            return o("users", a);
        });
        on("GetSharedUserDetails", 'U', r -> {
            JSONArray a = new JSONArray();
            for (JSONObject u : attendees(r.eid())) { JSONObject j = appUser(u, r.eid()); if (j.getBoolean("isLocationVisible")) a.put(j); }
            return o("users", a);
        });

        // users, followers
        on("GetEventUsers_app", 'U', r -> {
            String f = r.s("filterStr");
            JSONArray want = ids(r.s("filterSecondaryUserId"));
            List<JSONObject> l = new ArrayList<>();
            if (want.length() > 0) { for (int i = 0; i < want.length(); i++) if (user(want.getString(i)) != null) l.add(user(want.getString(i))); }
            else for (JSONObject u : attendees(r.eid()))
                if (!u.optString("id").equals(r.uid()) && (f == null || u.optString("name").toLowerCase().contains(f.toLowerCase()))) l.add(u);
            int size = cfg.optInt("pageSize", 20), from = Math.min(l.size(), Math.max(0, r.i("pageNum", 0)) * size);
            JSONArray a = new JSONArray();
            for (JSONObject u : l.subList(from, Math.min(l.size(), from + size))) a.put(appUser(u, r.eid()));
            return o("users", a);
        });
        on("FollowUser", 'U', r -> up("follows", o("eventId", r.eid(), "userId", r.uid(), "followId", r.need("followSecondaryUserId")), "eventId", "userId", "followId"));
        on("GetFollowers", 'U', r -> {
            JSONArray a = new JSONArray();
            for (JSONObject fo : q("follows", "eventId", r.eid(), "followId", r.uid())) {
                JSONObject u = user(fo.optString("userId"));
                if (u != null) a.put(o("id", u.optString("id"), "name", u.optString("name"), "profileImageURL", u.optString("profileImageURL")));
            }
            return o("users", a);
        });

        // profile
        on("GetConfigurableProfile", 'U', r -> {
            JSONObject f = one("profileFormats", "eventId", r.eid());
            if (f == null) throw new Fail(3, "no custom profile");
            return o("fields", f.getJSONArray("fields"));
        });
        on("InsertConfigurableProfile", 'U', r -> up("profiles", o("eventId", r.eid(), "userId", r.uid(), "profileValue", r.need("profileValue")), "eventId", "userId"));
        on("GrantPrivateProfileAccess", 'U', r -> {
            del("privateRequests", "eventId", r.eid(), "userId", r.need("requestingSecondaryUserId"), "receiverSecondaryUserId", r.uid());
            return up("privateGrants", o("eventId", r.eid(), "userId", r.uid(), "requestingSecondaryUserId", r.need("requestingSecondaryUserId"),
                    "emailId", r.s("emailId"), "phoneNumber", r.s("phoneNumber")), "eventId", "userId", "requestingSecondaryUserId");
        });
        on("RequestPrivateProfile", 'U', r -> up("privateRequests", o("eventId", r.eid(), "userId", r.uid(), "receiverSecondaryUserId", r.need("receiverSecondaryUserId"),
                "timestamp", now()), "eventId", "userId", "receiverSecondaryUserId"));
        on("InsertFBProfileDetails", 'U', r -> { r.me().put("fbUserId", r.s("fbUserId")).put("fbProfileURL", r.s("fbProfileURL")).put("fbProfileImageURL", r.s("fbProfileImageURL")); return appUser(r.u, ""); });
        on("InsertTwitterProfileDetails", 'U', r -> { r.me().put("twitterUserId", r.s("twitterUserId")).put("twitterProfileURL", r.s("twitterProfileURL")).put("twitterProfileImageURL", r.s("twitterProfileImageURL")); return appUser(r.u, ""); });
        on("InsertPrivateProfileDetails", 'U', r -> {
            if (r.s("userName") != null) r.me().put("name", r.s("userName"));
            r.me().put("statusMessage", r.p.getOrDefault("statusMessage", "")).put("phone", r.s("telephoneNumber")).put("contactEmail", r.s("emailId"));
            return appUser(r.u, "");
        });
        on("UploadProfileImage", 'U', r -> {
            String path = store(r, "/CityConnector/profileImages/", r.uid() + "_" + id());
            r.me().put("profileImageURL", path);
            return o("profileImageURL", path);
        });
        on("ViewedProfile", 'U', r -> add("profileViews", o("eventId", r.s("eventId"), "userId", r.uid(), "viewedId", r.need("viewedProfileSecondaryUserId"), "timestamp", now())));

        // feedback
        on("GetCustomFeedbackFormat", 'U', r -> {
            JSONObject f = one("feedbackFormats", "eventId", r.eid());
            if (f == null) throw new Fail(3, "no custom feedback");
            return o("fields", f.getJSONArray("fields"));
        });
        on("InsertCustomFeedback_user", 'U', r -> up("feedback", o("eventId", r.eid(), "userId", r.uid(), "feedbackValue", r.s("feedbackValue")), "eventId", "userId"));
        on("InsertEventFeedback", 'U', r -> up("feedback", o("eventId", r.eid(), "userId", r.uid(), "feedback", r.p.getOrDefault("eventFeedback", ""), "rating", r.d("eventRating"),
                "isShareContactWithAdmin", r.b("isShareContactWithAdmin"), "feedbackValue", r.s("feedbackValue"), "timestamp", now()), "eventId", "userId"));
        on("GetEventFeedbackOverview", 'A', r -> {
            List<JSONObject> l = q("feedback", "eventId", r.eid());
            double sum = 0;
            for (JSONObject f : l) sum += f.optDouble("rating", 0);
            JSONArray ss = new JSONArray();
            for (JSONObject s : sessions(r.eid())) {
                List<JSONObject> sf = q("sessionFeedback", "eventId", r.eid(), "sessionId", s.optInt("sessionId"));
                double t = 0;
                for (JSONObject f : sf) t += f.optDouble("rating", 0);
                ss.put(o("sessionId", s.optInt("sessionId"), "sessionName", s.optString("sessionName"), "avgRating", sf.isEmpty() ? 0 : t / sf.size(), "actualCount", sf.size()));
            }
            return o("avgRating", l.isEmpty() ? 0 : sum / l.size(), "actualCount", l.size(), "totalCount", attendees(r.eid()).size(), "sessions", ss);
        });
        Act feedbackList = r -> {
            boolean perSession = r.s("sessionId") != null;
            JSONArray a = new JSONArray();
            for (JSONObject f : perSession ? q("sessionFeedback", "eventId", r.eid(), "sessionId", r.i("sessionId", -1)) : q("feedback", "eventId", r.eid())) {
                JSONObject j = o("rating", (int) f.optDouble("rating", 0), "ratingValue", f.optDouble("rating", 0), "feedback", f.optString("feedback"),
                        "feedbackValue", f.optString("feedbackValue"), "timestamp", f.optString("timestamp"));
                if (perSession || f.optBoolean("isShareContactWithAdmin")) j.put("secondaryUserId", f.optString("userId")).put("userName", name(f.optString("userId")));
                a.put(j);
            }
            return o(perSession ? "itinerarySessionFeedback" : "eventFeedback", a);
        };
        on("GetEventFeedbackDetails", 'A', feedbackList);
        on("GetItinerarySessionFeedback", 'A', r -> { r.need("sessionId"); return feedbackList.run(r); });
        Act notify = r -> add("notifications", o("eventId", r.eid(), "kind", r.x.getRequestURI().getPath(), "byUserId", r.uid(), "recipients", attendees(r.eid()).size(), "timestamp", now()));
        on("SendFeedbackNotification", 'A', notify);
        on("NotifyEventAttendeesOfItineraryChange", 'A', notify);
        on("SendPollNotification", 'A', notify);

        // speakers and questions
        on("GetSpeakers", 'U', r -> {
            JSONArray a = new JSONArray();
            for (JSONObject s : q("speakers", "eventId", r.eid())) a.put(o("id", s.optString("id"), "name", s.optString("name")));
            return o("speakers", a);
        });
        Act questions = r -> {
            JSONArray a = new JSONArray();
            for (JSONObject qn : q("questions", "eventId", r.eid())) {
                JSONArray votes = new JSONArray();
                for (JSONObject v : q("votes", "questionId", qn.optString("id"))) votes.put(o("secondaryUserId", v.optString("userId"), "name", name(v.optString("userId")), "vote", v.optInt("vote")));
                JSONObject sp = one("speakers", "eventId", r.eid(), "id", qn.optString("speakerId"));
                a.put(o("speakerId", qn.optString("speakerId"), "speaker", sp == null ? "" : sp.optString("name"), "id", qn.optString("id"), "question", qn.optString("question"),
                        "askerUserName", name(qn.optString("askerId")), "askerSecondaryUserId", qn.optString("askerId"), "status", qn.optInt("status"), "votes", votes));
            }
            return o("questions", a);
        };
        on("GetQuestions", 'U', questions);
        on("InsertQuestion", 'U', r -> {
            String cid = r.s("clientQuestionId");
            JSONObject qn = cid == null ? null : one("questions", "askerId", r.uid(), "clientQuestionId", cid);
            if (qn == null) qn = add("questions", o("id", "Q" + id(), "eventId", r.eid(), "speakerId", r.need("speakerId"), "question", r.need("question"),
                    "askerId", r.uid(), "status", 0, "clientQuestionId", cid, "timestamp", now()));
            return o("clientQuestionId", cid, "serverQuestionId", qn.optString("id"));
        });
        on("VoteQuestion", 'U', r -> {
            if (one("questions", "eventId", r.eid(), "id", r.need("questionId")) == null) throw new Fail(0, "unknown question");
            up("votes", o("questionId", r.s("questionId"), "userId", r.uid(), "vote", r.i("vote", 0) < 0 ? -1 : 1), "questionId", "userId");
            return questions.run(r);
        });

        // polls
        on("GetEventPollsAndUserResponses", 'U', r -> userPolls(r.eid(), r.uid()));
        on("SendPollResponse", 'U', r -> {
            JSONObject p = one("polls", "eventId", r.eid(), "pollId", r.need("pollId"));
            boolean known = false;
            for (int i = 0; p != null && i < p.getJSONArray("pollOptions").length(); i++) known |= p.getJSONArray("pollOptions").getJSONObject(i).optInt("id") == r.i("pollResponse", -1);
            if (!known) throw new Fail(0, "unknown poll or option");
            up("pollAnswers", o("pollId", p.optString("pollId"), "userId", r.uid(), "option", r.i("pollResponse", -1)), "pollId", "userId");
            return userPolls(r.eid(), r.uid());
        });
        on("GetPollsAndResponses", 'A', r -> {
            JSONArray a = new JSONArray();
            JSONObject overview = new JSONObject();
            for (JSONObject p : q("polls", "eventId", r.eid())) {
                JSONArray opts = p.getJSONArray("pollOptions");
                for (int i = 0; i < opts.length(); i++) {
                    int oid = opts.getJSONObject(i).getInt("id");
                    overview.put(r.eid() + "_" + p.optString("pollId") + "_" + oid, q("pollAnswers", "pollId", p.optString("pollId"), "option", oid).size());
                }
                a.put(o("pollId", p.optString("pollId"), "pollQuestion", p.optString("pollQuestion"), "pollOptions", opts));
            }
            return o("eventPolls", a, "allPollsOverview", overview);
        });
        on("CreatePoll", 'A', r -> {
            JSONArray opts = new JSONArray();
            for (String t : r.need("pollOptions").split(" ;;; ")) if (!t.trim().isEmpty()) opts.put(o("id", opts.length() + 1, "option", t.trim()));
            return add("polls", o("pollId", id(), "eventId", r.eid(), "pollQuestion", r.need("pollQuestion"), "pollOptions", opts));
        });

        // multimedia
        on("GetMultimediaListForEvent", 'U', r -> {
            JSONArray a = new JSONArray();
            for (JSONObject m : q("multimedia", "eventId", r.eid())) if (m.optBoolean("published") || m.optString("uploaderId").equals(r.uid())) a.put(mediaJson(m));
            return o("eventMultimedia", a);
        });
        on("GetUserMultimedia", 'U', r -> {
            JSONArray a = new JSONArray();
            for (JSONObject m : q("multimedia", "eventId", r.eid(), "uploaderId", r.need("requestUserSecondaryUserId")))
                if (m.optBoolean("published") || m.optString("uploaderId").equals(r.uid())) a.put(mediaJson(m));
            return o("eventMultimedia", a);
        });
        on("LikeMultimedia", 'U', r -> {
            if (r.b("isLikeOrUnlike")) up("likes", o("multimediaId", r.need("multimediaId"), "userId", r.uid()), "multimediaId", "userId");
            else del("likes", "multimediaId", r.need("multimediaId"), "userId", r.uid());
            return o("multimediaId", r.s("multimediaId"), "multimediaLikes", q("likes", "multimediaId", r.s("multimediaId")).size());
        });
        on("UploadMultimedia_user", 'U', r -> mediaJson(upload(r, false)));
        on("UploadMultimedia_app", 'A', r -> o("multimediaId", upload(r, false).optString("multimediaId")));
        on("PostMultimedia", 'A', r -> {
            JSONObject m = one("multimedia", "eventId", r.eid(), "multimediaId", r.need("multimediaId"));
            if (m == null) throw new Fail(0, "unknown multimedia");
            return mediaJson(m.put("published", true));
        });
        on("DeleteMultimedia", 'A', r -> { del("multimedia", "eventId", r.eid(), "multimediaId", r.need("multimediaId")); return o("multimediaId", r.s("multimediaId")); });
        on("GetMultimedia", 'A', r -> {
            JSONArray sent = new JSONArray(), unsent = new JSONArray();
            for (JSONObject m : q("multimedia", "eventId", r.eid()))
                (m.optBoolean("published") ? sent : unsent).put(o("multimediaId", m.optString("multimediaId"), "eventId", r.eid(), "multimediaMessage", m.optString("message"),
                        "multimediaPath", m.optString("path"), "multimediaThumbnailPath", m.optString("thumbPath")));
            return o("unsentMultimedia", unsent, "sentMultimedia", sent);
        });

        // messages and subgroups
        on("SendMessage", 'U', r -> {
            JSONObject m = addMessage(r.eid(), r.uid(), r.me().optString("name"), r.need("receiverSecondaryUserId"), r.p.getOrDefault("message", ""), r.s("messageId"), r.i("subgroupId", -1));
            return o("clientMessageId", m.opt("clientMessageId"), "messageId", m.optString("messageId"), "timestamp", m.optString("timestamp"), "messages", new JSONArray().put(copy(m)));
        });
        on("GetAllMessages", 'U', r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : q("messages", "eventId", r.eid())) if (sees(m, r.uid(), r.eid())) l.add(m);
            return messages(l);
        });
        on("GetMessages", 'U', r -> {
            List<JSONObject> l = new ArrayList<>();
            String mid = r.s("messageId"), from = r.s("senderSecondaryUserId");
            for (JSONObject m : q("messages", "eventId", r.eid()))
                if (sees(m, r.uid(), r.eid()) && (mid != null ? mid.equals(m.optString("messageId")) : from == null || from.equals(m.optString("senderSecondaryUserId"))
                        || from.equals(m.optString("receiverSecondaryUserId")))) l.add(m);
            return messages(l);
        });
        on("GetAllHelpMessagesForEvent", 'A', r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : q("messages", "eventId", r.eid())) if (isHelp(m.optString("receiverSecondaryUserId")) || isHelp(m.optString("senderSecondaryUserId"))) l.add(m);
            return helpMessages(l);
        });
        on("GetUserHelpMessages", 'A', r -> {
            String who = r.need("senderSecondaryUserId");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : q("messages", "eventId", r.eid()))
                if (who.equals(m.optString("senderSecondaryUserId")) && isHelp(m.optString("receiverSecondaryUserId"))
                        || who.equals(m.optString("receiverSecondaryUserId")) && isHelp(m.optString("senderSecondaryUserId"))) l.add(m);
            return helpMessages(l);
        });
        on("SendHelpMessageReply", 'A', r -> {
            String to = r.s("receiverSecondaryUserId", "senderSecondaryUserId"), help = "help_" + r.eid();
            if (user(to) == null) throw new Fail(1, "unknown user");
            for (JSONObject m : q("messages", "eventId", r.eid(), "senderSecondaryUserId", to)) if (isHelp(m.optString("receiverSecondaryUserId"))) help = m.optString("receiverSecondaryUserId");
            JSONObject m = addMessage(r.eid(), help, "Help", to, r.need("message"), r.s("messageId"), -1).put("repliedBy", r.uid());
            return helpMessages(Arrays.asList(m)).put("messageId", m.optString("messageId")).put("timestamp", m.optString("timestamp"));
        });
        on("GetSubgroupUsers", 'U', r -> {
            JSONArray a = new JSONArray();
            for (JSONObject g : q("subgroups", "eventId", r.eid())) {
                JSONArray ids = g.optJSONArray("users") == null ? new JSONArray() : g.getJSONArray("users"), us = new JSONArray();
                if (r.s("subgroupId") != null ? r.i("subgroupId", -1) != g.optInt("id") : !ids.toString().contains("\"" + r.uid() + "\"") && !isAdmin(r.uid(), r.eid())) continue;
                for (int i = 0; i < ids.length(); i++) us.put(o("secondaryUserId", ids.getString(i), "name", name(ids.getString(i))));
                a.put(o("id", g.optInt("id"), "name", g.optString("name"), "users", us));
            }
            return o("subgroups", a);
        });
        on("GetSubgroups_admin", 'A', r -> adminSubgroups(r.eid()));
        Act subgroup = r -> {
            JSONObject g = r.s("subgroupId") == null ? null : one("subgroups", "eventId", r.eid(), "id", r.i("subgroupId", -1));
            if (g == null && r.s("subgroupId") != null) throw new Fail(0, "unknown subgroup");
            if (g == null) g = add("subgroups", o("id", Integer.parseInt(id()), "eventId", r.eid(), "name", r.need("subgroupName"), "users", new JSONArray()));
            if (r.s("subgroupName") != null) g.put("name", r.s("subgroupName"));
            JSONArray added = ids(r.p.get("subgroupSecondaryUserIds"));
            for (int i = 0; i < added.length(); i++) if (!g.getJSONArray("users").toString().contains("\"" + added.getString(i) + "\"")) g.getJSONArray("users").put(added.getString(i));
            return adminSubgroups(r.eid()).put("subgroupId", g.optString("id"));
        };
        on("CreateSubgroup", 'A', r -> { r.p.remove("subgroupId"); return subgroup.run(r); });
        on("AddUsersToSubgroup", 'A', r -> { r.need("subgroupId"); return subgroup.run(r); });
        on("UpdateSubgroupName", 'A', r -> { r.need("subgroupId"); r.need("subgroupName"); return subgroup.run(r); });
        on("DeleteSubgroup", 'A', r -> { del("subgroups", "eventId", r.eid(), "id", r.i("subgroupId", -1)); return adminSubgroups(r.eid()); });

        // admin user management
        on("GetEventUsers", 'A', r -> eventUsers(r.eid()));
        on("InsertNewUser", 'A', r -> {
            String email = r.s("emailId", "userEmailId", "email");
            JSONObject u = email != null ? userByEmail(email, r.s("name")) : add("users", o("id", "U" + id(), "name", r.p.getOrDefault("name", ""), "profileImageURL", cfg.optString("defaultProfileImage")));
            if (r.s("phoneNumber") != null) u.put("phone", r.s("phoneNumber"));
            u.put("createdByAdmin", true);
            up("eventUsers", o("eventId", r.eid(), "userId", u.optString("id"), "password", r.s("password") != null ? r.s("password") : password()), "eventId", "userId");
            return eventUsers(r.eid()).put("secondaryUserId", u.optString("id"));
        });
        on("ChangeEventUserDetails", 'A', r -> {
            JSONObject u = user(r.need("secondaryUserId"));
            if (u == null) throw new Fail(1, "unknown user");
            if (r.b("isDelete")) { del("eventUsers", "eventId", r.eid(), "userId", u.optString("id")); del("joined", "eventId", r.eid(), "userId", u.optString("id")); return eventUsers(r.eid()); }
            if (r.s("name") != null) u.put("name", r.s("name"));
            if (r.s("phoneNumber") != null) u.put("phone", r.s("phoneNumber"));
            JSONObject c = up("eventUsers", o("eventId", r.eid(), "userId", u.optString("id")), "eventId", "userId");
            if (r.s("password") != null) c.put("password", r.s("password"));
            return eventUsers(r.eid());
        });
        on("GenerateRandomPassword", 'A', r -> {
            JSONObject all = eventUsers(r.eid());
            for (int i = 0; i < all.getJSONArray("users").length(); i++) {
                String uid = all.getJSONArray("users").getJSONObject(i).getString("SecondaryUserId");
                JSONObject c = up("eventUsers", o("eventId", r.eid(), "userId", uid), "eventId", "userId");
                if ((r.s("secondaryUserId") == null ? c.optString("password").isEmpty() : uid.equals(r.s("secondaryUserId")))) c.put("password", password());
            }
            return eventUsers(r.eid()).put("password", password());
        });
        on("GetTmpSecondaryUserIds", 'A', r -> {
            JSONArray a = new JSONArray();
            for (JSONObject u : c("users")) if (u.optBoolean("createdByAdmin") && u.optBoolean("signedUp"))
                a.put(o("secondaryUserId_tmp", u.optString("id"), "secondaryUserId_permanent", u.optString("id")));
            return o("tmpSecondaryUserIds", a);
        });

        // vendors and vendor planning
        on("GetVendors", 'U', seeded("vendors"));
        on("ConnectUserVendor", 'U', r -> up("vendorLeads", o("eventId", r.eid(), "vendorId", r.need("vendorId"), "userId", r.uid(), "userPhoneNumber", r.s("userPhoneNumber"),
                "userEmailId", r.s("userEmailId"), "timestamp", now()), "eventId", "vendorId", "userId"));
        on("GetVendorPlannerCategories", 'U', r -> o("categories", arr(c("vendorPlannerCategories"))));
        Act plans = r -> {
            JSONArray a = new JSONArray();
            for (JSONObject v : q("vendorPlanners", "eventId", r.eid())) {
                JSONObject cat = one("vendorPlannerCategories", "categoryId", v.optString("categoryId"));
                a.put(copy(v).put("categoryName", cat == null ? "" : cat.optString("categoryName")));
            }
            return o("vendorPlanners", a);
        };
        on("GetVendorPlannersEvent", 'A', plans);
        on("InsertVendorPlanner", 'A', r -> {
            JSONObject v = r.s("vendorPlannerId") == null ? null : one("vendorPlanners", "eventId", r.eid(), "vendorPlannerId", r.s("vendorPlannerId"));
            if (v == null) v = add("vendorPlanners", o("vendorPlannerId", id(), "eventId", r.eid()));
            v.put("vendorName", r.p.getOrDefault("vendorName", "")).put("vendorPhone", r.p.getOrDefault("vendorPhone", ""))
                    .put("categoryId", r.need("categoryId")).put("itinerarySessionId", r.p.getOrDefault("itinerarySessionId", ""));
            return ((JSONObject) plans.run(r)).put("vendorPlannerId", v.optString("vendorPlannerId"));
        });

        // seeded event content
        on("GetTravelInfo", 'U', seeded("travelInfo"));
        on("GetDocuments", 'U', seeded("documents"));
        on("GetWeddingDetails", 'U', r -> {
            JSONObject w = one("wedding", "eventId", r.eid());
            if (w == null) throw new Fail(3, "no wedding details");
            return o("nameLeft", w.optString("nameLeft"), "imageLeft", w.optString("imageLeft"), "nameRight", w.optString("nameRight"), "imageRight", w.optString("imageRight"));
        });
        on("GetEventFeatures", 'U', r -> {
            JSONObject f = one("features", "eventId", r.eid());
            if (f == null) throw new Fail(3, "no features");
            return o("name", f.optString("name"), "details", String.valueOf(f.get("details")), "notificationMessage", f.optString("notificationMessage"),
                    "introductionMessage", f.optString("introductionMessage"), "shareMessage", f.optString("shareMessage"), "eventId", r.eid());
        });

        // gifting
        on("GetGiftingFormatterStr", 'P', r -> {
            JSONObject f = cfg.optJSONObject("giftingFormatter") == null ? new JSONObject() : cfg.getJSONObject("giftingFormatter"), out = new JSONObject();
            for (Iterator<String> it = f.keys(); it.hasNext(); ) { String k = it.next(); out.put(k, String.valueOf(f.get(k))); }
            return out;
        });
        on("GetGiftingWishlist", 'U', r -> wishlists(r.eid(), r.uid(), r.b("isAdmin") && isAdmin(r.uid(), r.eid())));
        on("GetGiftingWishlist_admin", 'A', r -> {
            JSONObject w = wishlists(r.eid(), r.uid(), true), lists = new JSONObject();
            for (JSONObject p : q("purchases", "eventId", r.eid())) {
                JSONObject wl = one("wishlists", "eventId", r.eid(), "id", p.optString("wishlistId"));
                String cat = wl == null ? "Gifts" : wl.optString("name");
                if (!lists.has(cat)) lists.put(cat, new JSONArray());
                lists.getJSONArray(cat).put(o("code", p.optString("code"), "name", p.optString("name"), "image", p.optString("image"), "price", p.optString("price"),
                        "message", p.optString("message"), "purchaserSecondaryUserId", p.optString("userId"), "purchaserUserName", name(p.optString("userId")), "timestamp", p.optString("timestamp")));
            }
            return w.put("giftlists", lists);
        });
        on("InsertGiftingWishlist", 'A', r -> {
            String url = r.need("wishlistURL"), path = url.replaceAll("[?#].*", "").replaceAll("/+$", "");
            if (one("wishlists", "eventId", r.eid(), "url", url) == null) add("wishlists", o("id", Integer.parseInt(id()), "eventId", r.eid(), "name", dec(path.substring(path.lastIndexOf('/') + 1)), "url", url, "provider", 1, "items", new JSONArray()));
            if (r.s("notificationMessage") != null) r.ev().put("giftNotificationMessage", r.s("notificationMessage"));
            return wishlists(r.eid(), r.uid(), true);
        });
        on("DeleteWishlist", 'A', r -> {
            JSONObject w = one("wishlists", "eventId", r.eid(), "id", r.i("wishlistId", -1));
            if (w == null) throw new Fail(0, "unknown wishlist");
            c("wishlists").remove(w);
            JSONArray items = w.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) del("locks", "eventId", r.eid(), "code", items.getJSONObject(i).optString("code"));
            return wishlists(r.eid(), r.uid(), true);
        });
        on("UpdateWishlistItems", 'A', r -> {
            JSONObject w = one("wishlists", "eventId", r.eid(), "id", r.i("id", -1));
            if (w == null) throw new Fail(0, "unknown wishlist");
            w.put("items", new JSONArray(r.need("items")));
            if (r.s("provider") != null) w.put("provider", r.i("provider", 1));
            return wishlists(r.eid(), r.uid(), true);
        });
        on("AccessWishlistItem", 'U', r -> {
            String code = r.need("wishlistItemCode");
            if (!r.b("isBlockOrRelease")) {
                del("locks", "eventId", r.eid(), "code", code, "userId", r.uid());
                return o("released", true);
            }
            boolean ok = available(r.eid(), code, r.uid());
            if (ok) up("locks", o("eventId", r.eid(), "code", code, "userId", r.uid(), "time", System.currentTimeMillis()), "eventId", "code");
            return o("isAccess", ok);
        });
        on("SendGiftDetails", 'U', r -> {
            // Gifts bought together come as one request, each field joined with ";": one purchase per item.
            String[] codes = r.need("purchasedWishlistItemCode").split(";");
            for (String code : codes)
                if (one("purchases", "eventId", r.eid(), "code", code) != null || !available(r.eid(), code, r.uid())) throw new Fail(0, "item is not available");
            JSONArray bought = new JSONArray();
            for (int i = 0; i < codes.length; i++) {
                del("locks", "eventId", r.eid(), "code", codes[i]);
                bought.put(add("purchases", o("eventId", r.eid(), "code", codes[i], "name", part(r.s("purchasedWishlistItemName"), i), "image", part(r.s("purchasedWishlistItemImageURL"), i),
                        "price", part(r.s("purchasedWishlistItemPrice"), i), "message", r.s("giftMessage"), "wishlistId", part(r.s("wishlistId"), i), "userId", r.uid(), "timestamp", now())));
            }
            return o("purchases", bought);
        });
    }

    /** The event's rows of a seeded collection, under the collection's name. */
    Act seeded(String coll) {
        return r -> { JSONArray a = new JSONArray(); for (JSONObject x : q(coll, "eventId", r.eid())) a.put(copy(x)); return o(coll, a); };
    }

    static JSONObject params(Req r) {
        JSONObject j = new JSONObject(r.p);
        for (String k : new String[]{"accessToken", "randomize"}) j.remove(k);
        return j;
    }

    static String password() { return UUID.randomUUID().toString().substring(0, 8); }

    // ------------------------------------------------------------------ pages, files, Twitter, Graph
    void page(HttpExchange x, Req r, String path, String name) throws Exception {
        JSONObject pages = cfg.optJSONObject("pages") == null ? new JSONObject() : cfg.getJSONObject("pages");
        String key = path + (r.s("id") != null ? "?id=" + r.s("id") : "");
        if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) twitter(x, r, path);
        else if (path.startsWith("/v2.5/")) {
            // Any id gets an answer, and no access token is needed; the Graph API requires a token
            // and rejects ids it does not know.
            JSONObject u = one("users", "fbUserId", name);
            send(x, 200, "application/json", o("id", name, "link", u != null && u.has("fbProfileURL") ? u.getString("fbProfileURL")
                    : "https://www.facebook.com/app_scoped_user_id/" + name + "/").toString().getBytes(UTF_8));
        } else if (pages.has(key) || pages.has(path)) {
            Object pg = pages.has(key) ? pages.get(key) : pages.get(path);
            send(x, 200, pg instanceof String ? "text/html; charset=utf-8" : "application/json", String.valueOf(pg).getBytes(UTF_8));
        } else if (name.equals("EventDetails.jsp") && one("events", "eventId", r.s("eventId")) != null) {
            JSONObject e = one("events", "eventId", r.s("eventId"));
            send(x, 200, "text/html; charset=utf-8", ("<html><head><title>" + esc(e.optString("eventName")) + "</title></head><body><h1>" + esc(e.optString("eventName"))
                    + "</h1><p>" + esc(e.optString("eventDetails")) + "</p><p>Attendees: " + q("joined", "eventId", e.optString("eventId")).size() + "</p></body></html>").getBytes(UTF_8));
        } else if (path.startsWith("/e/") && one("events", "eventId", name) != null) redirect(x, url() + "/CityConnector/EventDetails.jsp?eventId=" + name);
        else if (files.containsKey(path)) send(x, 200, isImage(path) ? "image/" + ext(path) : "application/octet-stream", files.get(path));
        else if (known(path)) send(x, 200, "application/octet-stream", ext(path).equals("svg") ? svg(path) : isImage(path) ? png(path) : ("Placeholder file " + path).getBytes(UTF_8));
        else send(x, 404, "text/plain", ("no " + path).getBytes(UTF_8));
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** True for paths that the state names (seeded images, documents, QR images of events). */
    boolean known(String path) {
        if (path.startsWith("/eventQRImages/")) return one("events", "eventId", path.substring(15).replaceAll("\\.png$", "")) != null;
        List<String> names = Arrays.asList(path, path.startsWith("/CityConnector/") ? path.substring(15) : path, url() + path);
        for (List<JSONObject> l : db.values()) for (JSONObject o : l) if (refers(o, names)) return true;
        return refers(cfg, names);
    }

    static boolean refers(Object o, List<String> names) {
        if (o instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) o).keys(); it.hasNext(); ) if (refers(((JSONObject) o).opt(it.next()), names)) return true;
        } else if (o instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) o).length(); i++) if (refers(((JSONArray) o).opt(i), names)) return true;
        } else if (o instanceof String) return names.contains(o) || ((String) o).contains("\"" + names.get(0) + "\"");
        return false;
    }

    static int colour(String path) { return path.hashCode() & 0xFFFFFF; }

    static byte[] svg(String path) {
        return String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\" viewBox=\"0 0 64 64\"><rect width=\"64\" height=\"64\" fill=\"#%06X\"/></svg>", colour(path)).getBytes(UTF_8);
    }

    /** A 16x16 PNG in one colour taken from the path. */
    static byte[] png(String path) {
        try {
            int rgb = colour(path);
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) { raw.write(0); for (int x = 0; x < 16; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); } }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        d.writeInt(data.length);
        d.write(type.getBytes(ISO_8859_1));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** OAuth 1.0a token endpoints, the sign-in page and the two REST calls twitter4j makes for the app. */
    void twitter(HttpExchange x, Req r, String path) throws Exception {
        Map<String, String> oa = new HashMap<>(r.p);
        // The OAuth fields are only collected here. The signature, consumer key, nonce and
        // timestamp are never checked, so a request with any secret passes, where Twitter rejects
        // a request whose signature does not verify.
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(x.getRequestHeaders().getFirst("Authorization")));
        while (m.find()) oa.put(m.group(1), dec(m.group(2)));
        String form = null;
        JSONObject json = null;
        switch (path) {
            case "/oauth/request_token": {
                JSONObject t = add("twRequestTokens", o("token", "rt" + id() + password(), "secret", password(), "callback", oa.getOrDefault("oauth_callback", "oob")));
                form = "oauth_token=" + t.get("token") + "&oauth_token_secret=" + t.get("secret") + "&oauth_callback_confirmed=true";
                break;
            }
            case "/oauth/authenticate":
            case "/oauth/authorize": {
                JSONObject t = one("twRequestTokens", "token", r.s("oauth_token"));
                if (t == null) break;
                String sn = r.s("screen_name");
                // Unlike Twitter's sign-in page, this form asks for a screen name only, with no
                // password, and a screen name not seen before creates a new user on the spot.
                if (sn == null) {
                    send(x, 200, "text/html; charset=utf-8", ("<html><body><form method=\"get\" action=\"" + path + "\"><input type=\"hidden\" name=\"oauth_token\" value=\""
                            + t.get("token") + "\"/>Screen name <input name=\"screen_name\"/><input type=\"submit\" value=\"Authorize app\"/></form></body></html>").getBytes(UTF_8));
                    return;
                }
                JSONObject u = one("twUsers", "screen_name", sn);
                if (u == null) u = add("twUsers", o("id", 7000000000L + ++seq, "screen_name", sn, "name", sn, "created_at", fmt("EEE MMM dd HH:mm:ss Z yyyy").format(new Date())));
                u.put("profile_image_url", url() + "/CityConnector/profileImages/tw_" + u.get("id") + ".png");
                t.put("verifier", password()).put("twUserId", u.get("id"));
                String cb = t.optString("callback");
                // With the default oob callback this redirects to a URL that starts with oob,
                // where Twitter would instead show the user a PIN to type into the app.
                redirect(x, cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + t.get("token") + "&oauth_verifier=" + t.get("verifier"));
                return;
            }
            case "/oauth/access_token": {
                JSONObject t = one("twRequestTokens", "token", oa.get("oauth_token"));
                if (t == null || !t.optString("verifier").equals(oa.get("oauth_verifier"))) break;
                c("twRequestTokens").remove(t);
                JSONObject u = one("twUsers", "id", t.get("twUserId"));
                JSONObject a = add("twAccessTokens", o("token", u.get("id") + "-" + password(), "secret", password(), "twUserId", u.get("id")));
                form = "oauth_token=" + a.get("token") + "&oauth_token_secret=" + a.get("secret") + "&user_id=" + u.get("id") + "&screen_name=" + u.get("screen_name");
                break;
            }
            // No access token is needed here, although Twitter's REST API requires an
            // authenticated request for users/show.
            case "/1.1/users/show.json": {
                json = r.s("user_id") != null ? one("twUsers", "id", r.s("user_id")) : one("twUsers", "screen_name", r.s("screen_name"));
                if (json != null) json = copy(json).put("id_str", String.valueOf(json.get("id"))).put("profile_image_url_https", json.optString("profile_image_url"));
                break;
            }
            case "/1.1/statuses/update.json": {
                // Only the existence of the access token is checked. A status that repeats an
                // earlier one is stored again, although Twitter refuses duplicate statuses.
                JSONObject a = one("twAccessTokens", "token", oa.get("oauth_token"));
                if (a == null || r.s("status") == null) break;
                long sid = 8000000000L + ++seq;
                json = add("tweets", o("id", sid, "id_str", String.valueOf(sid), "text", r.s("status"), "created_at", fmt("EEE MMM dd HH:mm:ss Z yyyy").format(new Date()),
                        "user", copy(one("twUsers", "id", a.get("twUserId")))));
                break;
            }
        }
        if (form != null) send(x, 200, "application/x-www-form-urlencoded", form.getBytes(UTF_8));
        else if (json != null) send(x, 200, "application/json; charset=utf-8", json.toString().getBytes(UTF_8));
        else send(x, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}".getBytes(UTF_8));
    }
}
