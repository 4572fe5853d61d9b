/*
 * ShopServer: a stand-in replacement of the shop's server, for local runs and tests.
 *
 * The real shop server is not available. This small server (plain Java 8, JDK only) speaks XML as the app
 * expects it (NetworkClient, PalletImageData): every request is an HTTP POST to <server_url><TAG> with the
 * app's params string as body, every reply is a UTF-8 XML <response> document (status, maintenance_text,
 * result, and records whose leaf names are those the app's data classes parse).
 * Data lives in memory only; it is seeded from shop.xml at start, and every reply is built from that data and
 * from what earlier requests stored. Request handling is serialised on one lock (this object).
 *
 * Usage: java jp.gartador.oakhair.server.ShopServer <seed.xml> <port>
 */
package jp.gartador.oakhair.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ShopServer {

    /** Names a user property may have (it becomes an XML element name in replies). */
    private static final Pattern LEAF_NAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_.\\-]*");

    /** One record: leaves in insertion order; a leaf may hold several values. */
    static final class Rec {
        final LinkedHashMap<String, List<String>> leaves = new LinkedHashMap<String, List<String>>();

        String get(String name) {
            List<String> values = leaves.get(name);
            return values == null || values.isEmpty() ? "" : values.get(0);
        }

        boolean has(String name) {
            return leaves.containsKey(name);
        }

        /** Replaces all values of the leaf (an existing leaf keeps its position). */
        Rec set(String name, String value) {
            List<String> values = new ArrayList<String>();
            values.add(value);
            leaves.put(name, values);
            return this;
        }

        Rec add(String name, String value) {
            List<String> values = leaves.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                leaves.put(name, values);
            }
            values.add(value);
            return this;
        }
    }

    /** A reply document under construction. */
    private static final class Reply {
        private String result;
        private final StringBuilder records = new StringBuilder();

        Reply result(boolean ok) {
            result = ok ? "ok" : "ng";
            return this;
        }

        /** Appends a record; with names only those leaves (in that order, absent ones skipped), else all. */
        Reply record(String element, Rec rec, String... names) {
            records.append("  <").append(element).append(">\n");
            Iterable<String> keys = names.length == 0 ? rec.leaves.keySet() : Arrays.asList(names);
            for (String name : keys) {
                List<String> values = rec.leaves.get(name);
                if (values == null) {
                    continue;
                }
                for (String value : values) {
                    records.append("    <").append(name).append('>').append(escape(value))
                            .append("</").append(name).append(">\n");
                }
            }
            records.append("  </").append(element).append(">\n");
            return this;
        }

        String toXml(boolean maintenance, String maintenanceText) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n");
            sb.append("  <status>").append(maintenance ? "maintenance" : "ok").append("</status>\n");
            sb.append("  <maintenance_text>").append(escape(maintenanceText)).append("</maintenance_text>\n");
            if (!maintenance) {
                if (result != null) {
                    sb.append("  <result>").append(result).append("</result>\n");
                }
                sb.append(records);
            }
            return sb.append("</response>\n").toString();
        }
    }

    private final Map<String, List<Rec>> tables = new LinkedHashMap<String, List<Rec>>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, Long> lastIds = new HashMap<String, Long>();
    private final Object life = new Object();
    private HttpServer http;
    private ExecutorService executor;

    /** Loads the seed file; image files are read relative to the seed file's folder. */
    public ShopServer(File seed) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        Document doc = factory.newDocumentBuilder().parse(seed);
        File dir = seed.getAbsoluteFile().getParentFile();
        for (Element element : children(doc.getDocumentElement())) {
            Rec rec = new Rec();
            for (Element leaf : children(element)) {
                rec.add(leaf.getTagName(), leaf.getTextContent());
            }
            if (element.getTagName().equals("images")) {
                images.put(rec.get("id"), Files.readAllBytes(new File(dir, rec.get("file")).toPath()));
                rec = new Rec().set("id", rec.get("id"));
            }
            table(element.getTagName()).add(rec);
        }
        if (table("apps").isEmpty()) {
            table("apps").add(new Rec());
        }
        if (table("maintenance").isEmpty()) {
            table("maintenance").add(new Rec().set("flag", "0").set("text", ""));
        }
    }

    // ---------------------------------------------------------------- public API

    /** Starts the HTTP server on 127.0.0.1:port; requests are handled on pool threads. */
    public void start(int port) throws IOException {
        synchronized (life) {
            if (http != null) {
                return;
            }
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext("/", this::exchange);
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
            http = server;
        }
    }

    /** Stops the HTTP server at once. */
    public void stop() {
        synchronized (life) {
            if (http != null) {
                http.stop(0);
                executor.shutdownNow();
                http = null;
                executor = null;
            }
        }
    }

    /** Runs one request in-process exactly as the HTTP path does; returns the reply XML. */
    public String handle(String tag, String params) {
        return process(tag, params, null);
    }

    public synchronized void setMaintenance(boolean on) {
        table("maintenance").get(0).set("flag", on ? "1" : "0");
    }

    /** Sets one leaf of the apps record, replacing all its values. */
    public synchronized void setApp(String name, String value) {
        table("apps").get(0).set(name, value);
    }

    /** Snapshot copy of a table: one map per record, first value of each leaf. */
    public synchronized List<Map<String, String>> rows(String table) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        List<Rec> recs = tables.get(table);
        if (recs != null) {
            for (Rec rec : recs) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (String name : rec.leaves.keySet()) {
                    row.put(name, rec.get(name));
                }
                out.add(row);
            }
        }
        return out;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ShopServer <seed.xml> <port>");
            System.exit(2);
        }
        ShopServer server = new ShopServer(new File(args[0]));
        server.start(Integer.parseInt(args[1]));
        System.out.println("ShopServer (stand-in) listening on http://127.0.0.1:" + args[1] + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String tag = path.substring(path.lastIndexOf('/') + 1);
            String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            if (tag.equals("IMAGE_REQUEST")) {
                String xml = null;
                byte[] bytes = null;
                synchronized (this) {
                    if (maintenance()) {
                        xml = new Reply().toXml(true, maintenanceText());
                    } else {
                        bytes = images.get(parseParams(query).get("id"));
                    }
                }
                if (xml != null) {
                    send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
                } else if (bytes == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
                } else {
                    send(ex, 200, "application/octet-stream", bytes);
                }
                return;
            }
            String xml = tag.equals("IMAGE_REGIST")
                    ? process(tag, query, body)
                    : process(tag, query + "&" + new String(body, StandardCharsets.UTF_8), null);
            send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- requests

    /** Runs one request; body is the raw upload of IMAGE_REGIST (null otherwise). */
    private synchronized String process(String tag, String params, byte[] body) {
        Reply r = new Reply();
        if (maintenance()) {
            return r.toXml(true, maintenanceText());
        }
        Map<String, String> p = parseParams(params);
        String usersId = p.get("users_id");
        switch (tag == null ? "" : tag) {
            case "BASE_REQUEST":
                all(r, "themas", "themas");
                all(r, "button_themas", "button_themas");
                break;
            case "APPS_REQUEST":
                all(r, "apps", "apps");
                all(r, "top_images", "top_images");
                all(r, "shops", "shops");
                all(r, "coupons", "coupons");
                break;
            case "MENU_REQUEST":
                all(r, "menus", "root");
                break;
            case "USER_REGIST": {
                Rec user = new Rec().set("id", nextId("users", 1000000));
                table("users").add(user);
                r.record("users", user);
                break;
            }
            case "USER_REQUEST": {
                Rec user = find("users", p.get("id"));
                if (user != null) {
                    r.record("users", user);
                }
                break;
            }
            case "USER_UPDATE_REQUEST":
                userUpdate(r, p);
                break;
            case "USER_CHECK_REQUEST":
                userCheck(r, p.get("name"), p.get("value"));
                break;
            case "USER_INVITE_REQUEST": {
                Rec user = find("users", p.get("id"));
                if (user != null) {
                    insert("invites", "users_id", user.get("id"), "created", now());
                }
                r.result(user != null);
                break;
            }
            case "FIRSTBOOT_REGIST":
                insert("firstboots", "apps_id", value(p, "apps_id"), "created", now());
                r.result(true);
                break;
            case "STAMP_REQUEST": {
                String author = p.get("author");
                for (Rec stamp : table("stamps")) {
                    if (stamp.get("users_id").equals(usersId) && stamp.get("used_flag").equals("0")
                            && (author == null || author.isEmpty() || author.equals(stamp.get("author")))) {
                        r.record("root", stamp, "id", "users_id", "author", "created");
                    }
                }
                break;
            }
            case "STAMP_ADD_REQUEST":
                stampAdd(r, p);
                break;
            case "STAMP_USE_REQUEST": {
                int left = toInt(p.get("number"), 0);
                for (Rec stamp : table("stamps")) {
                    if (left > 0 && stamp.get("users_id").equals(usersId) && stamp.get("used_flag").equals("0")) {
                        stamp.set("used_flag", "1");
                        left--;
                    }
                }
                r.result(true);
                break;
            }
            case "TIMELINE_REQUEST":
                byUser(r, "timeline", usersId,
                        "id", "users_id", "year", "month", "date", "content", "image_files_id", "created");
                break;
            case "TIMELINE_ADD_REQUEST":
                timelineAdd(r, p);
                break;
            case "RESERVE_REQUEST":
                byUser(r, "reserves", usersId, "id", "users_id", "year", "month", "date", "start", "end", "content");
                break;
            case "RESERVE_ADD_REQUEST":
                reserveAdd(r, p);
                break;
            case "COUPON_REQUEST":
                byUser(r, "user_coupons", usersId, "id", "coupons_id", "created", "scratched_flag", "used_flag");
                break;
            case "COUPON_ADD_REQUEST": {
                boolean ok = find("users", usersId) != null && find("coupons", p.get("coupons_id")) != null;
                if (ok) {
                    insert("user_coupons", "users_id", usersId, "coupons_id", p.get("coupons_id"),
                            "created", now(), "scratched_flag", "0", "used_flag", "0");
                }
                r.result(ok);
                break;
            }
            case "COUPON_USE_REQUEST": {
                Rec coupon = find("user_coupons", p.get("id"));
                boolean ok = coupon != null && !coupon.get("used_flag").equals("1");
                if (ok) {
                    coupon.set("used_flag", "1");
                }
                r.result(ok);
                break;
            }
            case "COUPON_SCRATCH_REQUEST": {
                Rec coupon = find("user_coupons", p.get("id"));
                if (coupon != null) {
                    String flag = value(p, "scratched_flag");
                    coupon.set("scratched_flag", flag.isEmpty() ? "1" : flag);
                }
                r.result(coupon != null);
                break;
            }
            case "NEWS_REQUEST":
                all(r, "news", "root");
                break;
            case "NEWS_READ_REQUEST": {
                boolean ok = find("news", p.get("news_id")) != null;
                if (ok) {
                    insert("news_reads", "news_id", p.get("news_id"), "users_id", value(p, "users_id"), "created", now());
                }
                r.result(ok);
                break;
            }
            case "FAVORITE_REQUEST":
                byUser(r, "favorites", usersId, "id", "users_id", "shops_id");
                break;
            case "FAVORITE_REGIST_REQUEST": {
                boolean ok = find("users", usersId) != null && find("shops", p.get("shops_id")) != null;
                if (ok && favorite(usersId, p.get("shops_id")) == null) {
                    insert("favorites", "users_id", usersId, "shops_id", p.get("shops_id"));
                }
                r.result(ok);
                break;
            }
            case "FAVORITE_DELETE_REQUEST": {
                Rec favorite = favorite(usersId, p.get("shops_id"));
                if (favorite != null) {
                    table("favorites").remove(favorite);
                }
                r.result(favorite != null);
                break;
            }
            case "BEACON_AD_REQUEST":
                all(r, "ads", "root");
                break;
            case "BEACON_REQUEST":
                all(r, "beacons", "root");
                break;
            case "BEACON_NOTICE_REQUEST": {
                boolean ok = find("users", usersId) != null && find("beacons", p.get("ibeacons_id")) != null;
                if (ok) {
                    insert("notices", "users_id", usersId, "ibeacons_id", p.get("ibeacons_id"), "created", now());
                }
                r.result(ok);
                break;
            }
            case "IMAGE_REGIST":
                if (body != null && body.length > 0) {
                    String id = nextId("images", 0);
                    images.put(id, body.clone());
                    Rec image = new Rec().set("id", id);
                    table("images").add(image);
                    r.record("root", image);
                }
                break;
            default:
                r.result(false);
        }
        return r.toXml(false, maintenanceText());
    }

    private void userUpdate(Reply r, Map<String, String> p) {
        Rec user = find("users", p.get("id"));
        if (user != null) {
            for (Map.Entry<String, String> e : p.entrySet()) {
                String name = e.getKey();
                if (!name.equals("id") && !name.equals("apps_id") && LEAF_NAME.matcher(name).matches()) {
                    user.set(name, e.getValue());
                }
            }
        }
        r.result(user != null);
    }

    private void userCheck(Reply r, String name, String value) {
        if (name == null || name.equals("id") || value == null || value.isEmpty()) {
            return;
        }
        for (Rec user : table("users")) {
            if (user.has(name) && user.get(name).equals(value)) {
                String id = user.get("id");
                r.record("root", new Rec().set("id", id).set("users_id", id).set("name", name).set("value", value));
            }
        }
    }

    private void stampAdd(Reply r, Map<String, String> p) {
        String usersId = p.get("users_id");
        String quantity = value(p, "quantity");
        int count = quantity.isEmpty() ? 1 : toInt(quantity, -1);
        boolean ok = find("users", usersId) != null && count >= 0;
        for (int i = 0; ok && i < count; i++) {
            insert("stamps", "users_id", usersId, "author", value(p, "author"), "created", now(), "used_flag", "0");
        }
        r.result(ok);
    }

    private void timelineAdd(Reply r, Map<String, String> p) {
        String usersId = p.get("users_id");
        String id = value(p, "id");
        boolean delete = "1".equals(p.get("delete"));
        Rec entry;
        if (find("users", usersId) == null || (id.isEmpty() && delete)) {
            entry = null;
        } else if (id.isEmpty()) {
            entry = insert("timeline", "users_id", usersId, "year", "", "month", "", "date", "", "content", "");
            entry.set("created", now());
        } else {
            entry = find("timeline", id);
            if (entry != null && !entry.get("users_id").equals(usersId)) {
                entry = null;
            }
        }
        if (entry == null) {
            r.result(false);
            return;
        }
        r.result(true);
        if (delete) {
            table("timeline").remove(entry);
            return;
        }
        for (String name : new String[] {"year", "month", "date", "content"}) {
            if (p.containsKey(name)) {
                entry.set(name, p.get(name));
            }
        }
        if (p.containsKey("image_files_id")) {
            entry.leaves.remove("image_files_id");
            for (String imageId : p.get("image_files_id").split(",")) {
                if (!imageId.trim().isEmpty()) {
                    entry.add("image_files_id", imageId.trim());
                }
            }
        }
        r.record("root", entry, "id");
    }

    private void reserveAdd(Reply r, Map<String, String> p) {
        String usersId = p.get("users_id");
        String id = value(p, "id");
        Rec entry = null;
        if (find("users", usersId) != null) {
            if (id.isEmpty()) {
                entry = insert("reserves", "users_id", usersId,
                        "year", "", "month", "", "date", "", "start", "", "end", "", "content", "");
            } else {
                entry = find("reserves", id);
                if (entry != null && !entry.get("users_id").equals(usersId)) {
                    entry = null;
                }
            }
        }
        if (entry != null) {
            for (String name : new String[] {"year", "month", "date", "start", "end", "content"}) {
                if (p.containsKey(name)) {
                    entry.set(name, p.get(name));
                }
            }
        }
        r.result(entry != null);
    }

    // ---------------------------------------------------------------- data helpers

    private List<Rec> table(String name) {
        List<Rec> recs = tables.get(name);
        if (recs == null) {
            recs = new ArrayList<Rec>();
            tables.put(name, recs);
        }
        return recs;
    }

    private Rec find(String table, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (Rec rec : table(table)) {
            if (rec.get("id").equals(id)) {
                return rec;
            }
        }
        return null;
    }

    private Rec favorite(String usersId, String shopsId) {
        for (Rec rec : table("favorites")) {
            if (rec.get("users_id").equals(usersId) && rec.get("shops_id").equals(shopsId)) {
                return rec;
            }
        }
        return null;
    }

    /** Adds a record with a new id and the given name/value pairs. */
    private Rec insert(String table, String... pairs) {
        Rec rec = new Rec().set("id", nextId(table, 0));
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            rec.set(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        table(table).add(rec);
        return rec;
    }

    /** Next id of a table: one above the highest ever given (or seeded), at least floor + 1. */
    private String nextId(String table, long floor) {
        Long last = lastIds.get(table);
        if (last == null) {
            last = floor;
            for (Rec rec : table(table)) {
                last = Math.max(last, toLong(rec.get("id"), 0));
            }
        }
        last = last + 1;
        lastIds.put(table, last);
        return String.valueOf(last);
    }

    private void all(Reply r, String table, String element) {
        for (Rec rec : table(table)) {
            r.record(element, rec);
        }
    }

    private void byUser(Reply r, String table, String usersId, String... names) {
        for (Rec rec : table(table)) {
            if (rec.get("users_id").equals(usersId)) {
                r.record("root", rec, names);
            }
        }
    }

    private boolean maintenance() {
        return table("maintenance").get(0).get("flag").equals("1");
    }

    private String maintenanceText() {
        return table("maintenance").get(0).get("text");
    }

    // ---------------------------------------------------------------- small utilities

    /** Splits the raw params string on "&", each pair on the first "="; the last of repeated names wins. */
    static Map<String, String> parseParams(String params) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (params == null) {
            return out;
        }
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = decode(pair.substring(0, eq));
            if (!name.isEmpty()) {
                out.put(name, decode(pair.substring(eq + 1)));
            }
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a stray "%" is kept as written
        }
    }

    private static String value(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long toLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** XML-escapes text and drops characters XML 1.0 cannot hold. */
    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    if (c >= 0x20 || c == '\t' || c == '\n') {
                        if (c != 0xFFFE && c != 0xFFFF) {
                            sb.append(c);
                        }
                    }
            }
        }
        return sb.toString();
    }

    private static List<Element> children(Element parent) {
        List<Element> out = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                out.add((Element) n);
            }
        }
        return out;
    }
}
