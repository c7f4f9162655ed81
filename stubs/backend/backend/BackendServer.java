// Stand-in for the app's backend (web_series_4_9.php): a small in-memory server for tests and by hand.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.CRC32;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves one JSON API on two paths at 127.0.0.1. Each request names its method in the me query
 * parameter and carries a JSON body signed by a CRC32 in the checksum parameter. Each reply is
 * signed with a checksum field. Per-user favourites, last-watched urls, reports and logs exist
 * only in memory, and all request handling runs under the instance lock in answer.
 */
public final class BackendServer {
    private final HttpServer http;
    private final String minVersion;
    private final List<JSONObject> series;
    /**
     * featured holds cards built once in the constructor. getSeries passes stars and ads from the
     * catalogue through as they are.
     */
    private final JSONArray featured = new JSONArray(), stars, ads;
    // State, keyed by UID (added views are global)
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, Map<String, String>> lastWatched = new HashMap<>(); // UID -> sid -> url
    /**
     * Views that updateSeries counts per series id; views() adds them to the catalogue's VIEWS
     * figure.
     */
    private final Map<String, Integer> viewsCounted = new HashMap<>();
    /**
     * The last REPORT each UID sent with getSeries; a later one replaces it.
     */
    private final Map<String, String> reports = new HashMap<>();
    /**
     * gvLog lines in arrival order; logs() hands out copies.
     */
    private final List<String> logs = new ArrayList<>();

    /**
     * Any missing catalogue key throws JSONException. A featured id that is not among the series
     * makes byId return null, so s.get fails.
     */
    private BackendServer(JSONObject data, int port, String minVersion) throws IOException, JSONException {
        this.minVersion = minVersion;
        series = list(data.getJSONArray("series"));
        stars = data.getJSONArray("stars");
        ads = data.getJSONArray("ads");
        JSONArray ids = data.getJSONArray("featured");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject s = byId(ids.getString(i));
            featured.put(new JSONObject().put("SERIES_ID", s.get("ID")).put("TITLE", s.get("TITLE")).put("SERIES_THUM", s.get("THUMB1")));
        }
        System.setProperty("sun.net.httpserver.nodelay", "true"); // else replies wait ~40 ms for an ACK
        // Listens on the loopback address only. Port 0 lets the system pick a free port, which
        // port() then reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Both paths share one handler, so the test path answers exactly like the normal one.
        http.createContext("/app/web_series_4_9.php", this::handle);
        http.createContext("/app/web_series_test_4_9.php", this::handle);
        http.start();
    }

    public static BackendServer start(int port, String minVersion) throws IOException {
        try {
            // The catalogue path is relative, so it resolves against the working directory. A JSON
            // error is rewrapped so that callers handle only IOException.
            return new BackendServer(new JSONObject(Files.readString(Path.of("stubs/backend/catalogue.json"))), port, minVersion);
        } catch (JSONException e) {
            throw new IOException("bad catalogue.json", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); }
    // For tests: the device report (base64) a UID sent last; gvLog lines "UID SERIESID VLOG"
    public synchronized String report(String uid) { return reports.get(uid); }
    public synchronized List<String> logs() { return new ArrayList<>(logs); }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "4.0.0");
        System.out.println("Backend stand-in on http://127.0.0.1:" + s.port() + "/app/web_series_4_9.php");
    }

    private void handle(HttpExchange ex) throws IOException {
        // The preset reply for any exception below. It carries no checksum field.
        String text = "{\"status\":\"fail\",\"error\":\"server error\"}";
        try {
            // The raw, still-encoded query is parsed here, and the whole body is read, so the CRC
            // covers exactly the bytes that were sent.
            JSONObject reply = answer(query(ex.getRequestURI().getRawQuery()), ex.getRequestBody().readAllBytes());
            // Utils.verifyChecksum removes "checksum", re-serialises and compares the CRC32
            text = reply.put("checksum", crc(reply.toString().getBytes(UTF_8))).toString();
        } catch (Exception ignored) { // answered with the unsigned fail above
        }
        byte[] out = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // The status is always 200 with a fixed length. Success or failure shows only in the JSON
        // status field.
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized JSONObject answer(Map<String, String> q, byte[] body) throws JSONException {
        // The checksum parameter must equal the decimal CRC32 of the raw body. A missing parameter
        // also fails, because crc never returns null.
        if (!crc(body).equals(q.get("checksum"))) return fail("checksum mismatch");
        JSONObject req;
        try { req = new JSONObject(new String(body, UTF_8)); } catch (JSONException e) { return fail("bad request"); }
        // UID comes from the body and sid from the query. A missing UID becomes the empty string,
        // so every call without one shares a single state bucket.
        String uid = req.optString("UID"), sid = q.get("sid");
        // A missing me parameter falls through to unknown method.
        switch (q.getOrDefault("me", "")) {
            case "getSeries": return getSeries(q, req, uid);
            case "getEpi": return getEpi(sid, uid);
            case "addInterest": return addInterest(req.optString("SERIESID"), req.optString("ITS"), uid);
            case "getSeriesType": return getSeriesType(q.getOrDefault("t", ""), uid);
            case "searchWB": return search(q.getOrDefault("s", ""));
            case "updateSeries": return updateSeries(sid, q.getOrDefault("eid", ""), uid);
            case "gvLog": // the app sends SERIESID and VLOG in the query
                // Query values win over body fields. For example, ?me=gvLog&SERIESID=103&VLOG=x
                // with UID y1 logs "y1 103 x".
                logs.add(uid + " " + q.getOrDefault("SERIESID", req.optString("SERIESID"))
                        + " " + q.getOrDefault("VLOG", req.optString("VLOG")));
                return ok();
            default: return fail("unknown method");
        }
    }

    private JSONObject getSeries(Map<String, String> q, JSONObject req, String uid) throws JSONException {
        // A client whose v is below minVersion gets error 1010 before anything else, so its REPORT
        // is not stored.
        if (older(q.getOrDefault("v", ""), minVersion)) return fail("1010");
        if (req.has("REPORT")) reports.put(uid, req.getString("REPORT"));
        // l filters on LANGUAGE. Absent, empty or "100" all mean every language.
        String l = q.getOrDefault("l", "100");
        List<JSONObject> picked = new ArrayList<>();
        for (JSONObject s : series)
            if (l.isEmpty() || l.equals("100") || l.equals(s.optString("LANGUAGE"))) picked.add(s);
        JSONObject rows = new JSONObject(); // category -> cards, in data order
        for (JSONObject s : picked) {
            String c = s.getString("CATEGORY");
            if (!rows.has(c)) rows.put(c, new JSONArray());
            rows.getJSONArray(c).put(card(s));
        }
        for (Iterator<String> it = rows.keys(); it.hasNext(); ) {
            String c = it.next(); // category names are genre names, so searchWB finds the whole row
            // The appended card has an empty ID, so byId finds no series for it.
            rows.getJSONArray(c).put(new JSONObject().put("ID", "").put("TITLE", "View all").put("CAST", c).put("THUMB1", ""));
        }
        // top5 ranks the filtered series by views, counted ones included, and keeps at most five.
        // featured, stars and ads ignore the language filter.
        return ok().put("series", rows).put("top5", cards(sorted(picked, "VIEWS"), 5))
                .put("FLT", featured).put("SS", stars).put("FAD", ads);
    }

    private JSONObject getEpi(String sid, String uid) throws JSONException {
        JSONObject s = byId(sid);
        if (s == null) return fail("unknown series");
        JSONArray episodes = s.getJSONArray("EPISODES"), seasons = new JSONArray();
        // The url that updateSeries last stored for this user and series, or null.
        String watched = watched(uid).get(sid);
        // LEV is 1 with that url as LATEST if the user watched something here. Otherwise LEV is 0
        // and LATEST is the last episode's url. An empty EPISODES array makes getJSONObject(-1)
        // throw, and handle turns that into the fail reply.
        JSONObject head = pick(s, "TITLE", "SEASON", "CAST", "GENRE", "DESC", "THUMB1").put("LEV", watched != null ? "1" : "0")
                .put("LATEST", watched != null ? watched : episodes.getJSONObject(episodes.length() - 1).getString("url"))
                .put("RATING", s.getString("RATING")).put("VIEWS", String.valueOf(views(s)))
                .put("FAV", favs(uid).contains(sid) ? "1" : "0");
        // Series match on SHOW, which falls back to their own ID. A series without SHOW therefore
        // lists no other seasons unless another entry has the same ID.
        for (JSONObject o : series) // the other seasons of the same show
            if (o != s && show(o).equals(show(s))) seasons.put(pick(o, "ID", "TITLE", "SEASON", "THUMB1"));
        return ok().put("series", head).put("episodes", episodes).put("season", seasons);
    }

    private JSONObject addInterest(String sid, String its, String uid) throws JSONException {
        if (byId(sid) == null) return fail("unknown series");
        // ITS 1 adds and 0 removes. Repeating either leaves the set unchanged, and removing a
        // series that was never added still succeeds.
        if (its.equals("1")) favs(uid).add(sid);
        else if (its.equals("0")) favs(uid).remove(sid);
        else return fail("bad ITS");
        return ok();
    }

    private JSONObject getSeriesType(String t, String uid) throws JSONException {
        List<JSONObject> picked = new ArrayList<>();
        // t 0 lists favourites in the order they were added. t 1 puts the newest ADDED first, and
        // t 2 puts the most viewed first. cards then cuts each list to 99.
        if (t.equals("0")) for (String id : favs(uid)) picked.add(byId(id));
        else if (t.equals("1") || t.equals("2")) picked = sorted(series, t.equals("1") ? "ADDED" : "VIEWS");
        else return fail("unknown type");
        return ok().put("series", cards(picked, 99));
    }

    private JSONObject search(String s) throws JSONException {
        String word = s.substring(s.lastIndexOf('|') + 1).trim().toLowerCase(Locale.ROOT); // "t|Title" -> "title"
        List<JSONObject> found = new ArrayList<>();
        // A match is a substring of title, cast and genre joined by "|". An empty word matches
        // nothing, so s="t|" returns an empty list.
        for (JSONObject o : series)
            if (!word.isEmpty() && (o.getString("TITLE") + "|" + o.getString("CAST") + "|" + o.getString("GENRE"))
                    .toLowerCase(Locale.ROOT).contains(word)) found.add(o);
        return ok().put("series", cards(found, 99));
    }

    private JSONObject updateSeries(String sid, String eid, String uid) throws JSONException {
        JSONObject s = byId(sid);
        if (s == null) return fail("unknown series");
        // The first episode whose label ends in a space plus eid wins, so eid 2 matches "Episode
        // 2" but not "Episode 12".
        for (JSONObject e : list(s.getJSONArray("EPISODES")))
            if (e.getString("EPISODE").endsWith(" " + eid)) { // eid: the last word, "Episode 2" -> "2"
                // Overwrites any earlier url for this series, so getEpi's LATEST follows the most
                // recent call.
                watched(uid).put(sid, e.getString("url"));
                // Every matched call adds one view, even when the same user repeats the same
                // episode.
                viewsCounted.merge(sid, 1, Integer::sum);
                return ok();
            }
        return fail("unknown episode");
    }

    private JSONObject byId(String id) {
        // A linear scan in catalogue order. The first match wins, and null means no series;
        // callers turn that into "unknown series".
        for (JSONObject s : series) if (s.optString("ID").equals(id)) return s;
        return null;
    }

    private static String show(JSONObject s) { return s.optString("SHOW", s.optString("ID")); }
    /**
     * The catalogue's VIEWS (0 when it is absent or not numeric) plus the views counted in this
     * run.
     */
    private int views(JSONObject s) { return s.optInt("VIEWS") + viewsCounted.getOrDefault(s.optString("ID"), 0); }
    /**
     * Creates an empty set on first use, so reading a new UID's favourites also registers that
     * UID.
     */
    private Set<String> favs(String uid) { return favourites.computeIfAbsent(uid, k -> new LinkedHashSet<>()); }
    private Map<String, String> watched(String uid) { return lastWatched.computeIfAbsent(uid, k -> new HashMap<>()); }

    // Highest first: by "VIEWS" (with counted views) or "ADDED" (ISO dates)
    private List<JSONObject> sorted(List<JSONObject> in, String key) {
        List<JSONObject> out = new ArrayList<>(in);
        // ADDED sorts as text, which orders ISO dates correctly. Ties keep input order because
        // List.sort is stable.
        out.sort(key.equals("VIEWS") ? Comparator.comparingInt(this::views).reversed()
                : Comparator.comparing((JSONObject s) -> s.optString(key)).reversed());
        return out;
    }

    private static JSONArray cards(List<JSONObject> in, int max) throws JSONException {
        JSONArray a = new JSONArray();
        // The count is capped at max: max 5 on 3 series gives 3 cards, and no series gives an
        // empty array.
        for (JSONObject s : in.subList(0, Math.min(max, in.size()))) a.put(card(s));
        return a;
    }

    private static JSONObject card(JSONObject s) throws JSONException { return pick(s, "ID", "TITLE", "CAST", "THUMB1"); }

    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        // getString throws when a key is missing, so an entry without one of the picked fields
        // fails the whole request.
        for (String k : keys) o.put(k, src.getString(k));
        return o;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("status", "success"); }
    private static JSONObject fail(String e) throws JSONException { return new JSONObject().put("status", "fail").put("error", e); }

    /**
     * The decimal text of the unsigned 32-bit CRC, the same form the checksum parameter must have.
     */
    private static String crc(byte[] b) { CRC32 c = new CRC32(); c.update(b); return String.valueOf(c.getValue()); }

    // True when dotted version v is below min; missing or non-numeric parts count as 0
    static boolean older(String v, String min) {
        String[] a = v.split("\\."), b = min.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++)
            if (num(a, i) != num(b, i)) return num(a, i) < num(b, i);
        return false;
    }

    private static int num(String[] parts, int i) {
        // Catches both an index past the last part and NumberFormatException, so "4.x" counts as
        // 4.0.
        try { return Integer.parseInt(parts[i].trim()); } catch (RuntimeException e) { return 0; }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        // A null query gives an empty map. A key without "=" maps to "", and a repeated key keeps
        // its last value.
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = p.split("=", 2);
            m.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return m;
    }

    private static String decode(String s) {
        // A malformed escape, such as a lone %, leaves the text undecoded rather than failing the
        // request.
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }
}
