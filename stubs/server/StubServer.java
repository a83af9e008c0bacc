/*
 * Stand-in for the app's remote server (the wallpaper database scripts, config, images and app lists
 * that the native library `test` asks for). It replaces that server only: a small data set held in
 * this file, every answer computed from it, counters kept in memory while it runs.
 *
 * Start: java stubs/server/StubServer.java [port]   (JDK 17, no build step; 127.0.0.1 only, port 8765)
 *
 * Every request is /<key>/<path>, <key> a server id (1, 2, -1) or a server name (funpok, idomob, ...);
 * all keys answer alike. Main version (JSON as the Java code parses it):
 *   config_pro.json, config.json (the same plus the ad settings), apps.json (appsURL = .../icons/), icons/<pkg>.png,
 *   db_sync_new_remote.php?topid=N                      rows with _id > N
 *   db_set_downloads.php?filename=F, db_set_favorite.php?filename=F   count the row's downloads / ratings up
 *   db_sync_ratings_remote.php, db_sync_downloads_remote.php   ?startIndex=&category=&totalNums=
 *   thumb/<filename>.jpg, big/<filename>.jpg            generated JPEGs, one colour per file name
 * Other version (plain text, read only by the native code; fields split by tabs):
 *   acv/servers                       a ServerUnit: mainServer, appsServer, showInfo, updatePKGName, updateLevel
 *   acv/apps, acv/public_apps         pkg, name, icon URL, rank per line
 *   acv/pages/<category>/<bigPage>    the category's number of walls, then the URLs of up to 3 pages
 *   acv/page/<category>/<page>        up to 36 walls: name, thumb URL, big URL per line
 *   acv/thumb/<wall>.jpg, acv/big/<wall>[.jpg]
 * Control, for tests:
 *   /_control/down?key=K, /_control/up?key=K   requests under key K (or K/path) answer 503 (or normally again)
 *   /_control/config?name=value                sets a key of config_pro.json / config.json (updateLevel: acv/servers)
 *   /_control/counts?filename=F                {"filename":..,"downloads":..,"ratings":..} of a row
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * main fills ROWS and WALLS from the fixed arrays, then serves every path through handle on an
 * eight-thread pool. handle takes the first path segment as the key and passes the rest to control
 * for _control, or to answer, which hands acv/ paths on to acv. A null body becomes 404 and an
 * exception becomes 500. send picks the content type from the body: JSON for strings that start
 * with a brace, plain text for other strings, and PNG or JPEG by the path for bytes. Threads share
 * ROWS, whose counters change only under a lock on it; the two config maps, which _control/config
 * rewrites; and IMAGES, which caches each generated image by name, width and format.
 */
public class StubServer {
    static final String[] CATEGORIES = {"Stockings", "Legs", "Heels", "Fashion"};
    static final String[][] TITLES = {
        {"black lace stockings", "white silk stockings", "red fishnet stockings", "sheer nude stockings",
         "striped knee_stockings", "grey patterned stockings", "classic seamed stockings", "pink mesh stockings",
         "navy opaque stockings", "floral lace stockings", "thigh high stockings", "argyle knit stockings"},
        {"long legs on stairs", "crossed legs by window", "legs in sunlight", "legs on beach sand",
         "legs with red dress", "dancer legs stretch", "legs on sofa", "legs in park", "legs at poolside", "legs on street",
         "legs in the rain", "legs on the pier"},
        {"red high heels", "black stiletto heels", "silver party heels", "nude pointed heels", "blue suede heels",
         "gold strap heels", "white wedding heels", "leopard print heels", "black platform heels", "pink satin heels",
         "green velvet heels", "brown ankle heels"},
        {"autumn street fashion", "summer dress fashion", "office style fashion", "evening gown fashion",
         "winter coat fashion", "denim look fashion", "runway walk fashion", "vintage skirt fashion",
         "casual weekend fashion", "party night fashion", "spring garden fashion", "rainy day fashion"}};
    static final String[][] APPS = { // name, pkg, rank
        {"Sunset Wallpapers", "org.stub.apps.sunset", "1"}, {"Ocean Wallpapers", "org.stub.apps.ocean", "2"},
        {"City Lights", "org.stub.apps.citylights", "3"}, {"Flower Garden", "org.stub.apps.flowers", "4"},
        {"Mountain Views", "org.stub.apps.mountains", "5"}, {"Night Sky", "org.stub.apps.nightsky", "6"}};
    static final String[] ACV_CATEGORIES = {"3D", "Abstract", "Aircrafts & Planes", "Animals", "Anime & Animated",
        "Brands", "Cars", "Cities", "Computers", "Design", "Digital Art", "Fantasy", "Female Celebrities",
        "Food & Drink", "Funny", "Games", "Holidays", "iPhone & iPad", "Love", "Male Celebrities", "Minimalistic",
        "Motorcycles", "Movies", "Music", "Nature", "Others", "Sports", "Supermodel Girls", "World & Travel"};
    static final String[] WORDS = {"Blue", "Golden", "Misty", "Bright", "Calm", "Bold", "Silver", "Green", "Red", "Quiet"};

    static class Row { int id; String filename, title, category; int downloads, ratings; }
    static class Wall { int id, stars; String slug, category; }

    static final List<Row> ROWS = new ArrayList<>();
    static final Map<String, List<Wall>> WALLS = new LinkedHashMap<>();
    static final Set<String> DOWN = ConcurrentHashMap.newKeySet();
    // config_pro.json holds the string keys; config.json both, the ad settings as numbers
    static final Map<String, String> CONFIG = new ConcurrentHashMap<>(Map.of("serverIDX", "0", "rating", "1",
            "needUpdateVersion", "0", "pkg", "", "updateMessage", "A new version is available.", "isShowAll", "1",
            "isShowAD", "1", "isShowOtherAD", "0"));
    static final Map<String, String> AD_CONFIG = new ConcurrentHashMap<>(Map.ofEntries(Map.entry("config_success", "1"),
            Map.entry("bannerFB", "1"), Map.entry("bannerADMOB", "1"), Map.entry("bannerAMAZON", "1"),
            Map.entry("fullADCB", "1"), Map.entry("fullADAMAZON", "-1"), Map.entry("fullADFB", "-1"),
            Map.entry("fullADSort", "-1"), Map.entry("myad", "-1"), Map.entry("fullADRefreshTime", "60000"),
            Map.entry("amazonADRefreshTime", "30000"), Map.entry("adSpaceLayout", "-1")));
    static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        // 48 rows, _id 1..48, the categories in turn; wp.mp3 holds _id 1..40, so 41..48 are new to the app.
        // Its counters were taken at 100 + id * 37 % 900 and 10 + id * 53 % 90; here they have grown since.
        for (int i = 0; i < 48; i++) {
            Row r = new Row();
            r.id = i + 1;
            r.category = CATEGORIES[i % 4];
            r.filename = r.category.toLowerCase() + String.format("_%02d", i / 4 + 1);
            r.title = TITLES[i % 4][i / 4];
            r.downloads = 100 + r.id * 37 % 900 + 1 + r.id % 5;
            r.ratings = 10 + r.id * 53 % 90 + 1 + r.id % 3;
            ROWS.add(r);
        }
        // 3 to 8 walls per category, 40 in "Supermodel Girls Wallpapers" (2 pages, 7 screens)
        List<Wall> all = new ArrayList<>();
        for (int c = 0; c < ACV_CATEGORIES.length; c++) {
            String name = ACV_CATEGORIES[c] + " Wallpapers", base = ACV_CATEGORIES[c].replaceAll("[^A-Za-z0-9]+", "-");
            List<Wall> list = new ArrayList<>();
            int n = name.startsWith("Supermodel") ? 40 : 3 + c * 7 % 6;
            for (int k = 1; k <= n; k++) {
                Wall w = new Wall();
                w.id = all.size() + 1;
                w.stars = w.id * 61 % 100;
                w.category = name;
                w.slug = base + "-" + WORDS[(c + k) % WORDS.length] + "-" + k + "-1280x800";
                list.add(w);
                all.add(w);
            }
            WALLS.put(name, list);
        }
        List<Wall> latest = new ArrayList<>(all);
        Collections.reverse(latest);
        WALLS.put("All", latest);
        List<Wall> top = new ArrayList<>(all);
        top.sort((a, b) -> b.stars != a.stars ? b.stars - a.stars : a.id - b.id);
        WALLS.put("All_top", new ArrayList<>(top.subList(0, 48)));

        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String[] parts = path.substring(1).split("/", 2);
            String key = parts[0], rest = parts.length > 1 ? parts[1] : "";
            String root = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + key + "/";
            Object body;
            if (key.equals("_control")) {
                body = control(rest, q);
            } else if (DOWN.contains(key) || DOWN.contains(key + "/" + rest)) {
                send(ex, 503, "down");
                return;
            } else {
                body = answer(rest, q, root);
            }
            if (body == null) {
                send(ex, 404, "not found");
            } else {
                send(ex, 200, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "error");
        }
    }

    static Object control(String rest, Map<String, String> q) {
        switch (rest) {
            case "down": DOWN.add(q.get("key")); return "down " + q.get("key");
            case "up": DOWN.remove(q.get("key")); return "up " + q.get("key");
            case "config": // ?name=value sets a config key
                q.forEach((k, v) -> (AD_CONFIG.containsKey(k) ? AD_CONFIG : CONFIG).put(k, v));
                return "config " + q;
            case "counts": {
                Row r = row(q.get("filename"));
                synchronized (ROWS) {
                    return r == null ? null : "{\"filename\":" + s(r.filename) + ",\"downloads\":" + s("" + r.downloads)
                            + ",\"ratings\":" + s("" + r.ratings) + "}";
                }
            }
            default: return null;
        }
    }

    static Object answer(String rest, Map<String, String> q, String root) throws Exception {
        if (rest.startsWith("thumb/") || rest.startsWith("big/")) {
            String name = rest.substring(rest.indexOf('/') + 1).replaceAll("\\.jpg$", "");
            return row(name) == null ? null : rest.startsWith("thumb/") ? image(name, 320, 240, "jpg") : image(name, 1280, 800, "jpg");
        }
        if (rest.startsWith("icons/")) {
            String pkg = rest.substring(6).replaceAll("\\.png$", "");
            return Arrays.stream(APPS).anyMatch(a -> a[1].equals(pkg)) ? image(pkg, 96, 96, "png") : null;
        }
        if (rest.startsWith("acv/")) {
            return acv(rest.substring(4), root);
        }
        switch (rest) {
            case "config_pro.json":
            case "config.json":
                return "{" + CONFIG.entrySet().stream().map(e -> s(e.getKey()) + ":" + s(e.getValue()))
                        .collect(Collectors.joining(",")) + (rest.equals("config.json") ? "," + AD_CONFIG.entrySet()
                        .stream().map(e -> s(e.getKey()) + ":" + e.getValue()).collect(Collectors.joining(",")) : "") + "}";
            case "apps.json":
                return "{\"appsURL\":" + s(root + "icons/") + ",\"apps\":[" + Arrays.stream(APPS)
                        .map(a -> "{\"name\":" + s(a[0]) + ",\"pkg\":" + s(a[1]) + ",\"rank\":" + s(a[2]) + "}")
                        .collect(Collectors.joining(",")) + "]}";
            case "db_sync_new_remote.php": {
                int top = Integer.parseInt(q.getOrDefault("topid", "0"));
                return wps(ROWS.stream().filter(r -> r.id > top).collect(Collectors.toList()));
            }
            case "db_set_downloads.php":
            case "db_set_favorite.php": {
                Row r = row(q.get("filename"));
                if (r == null) {
                    return "{\"success\":\"0\"}";
                }
                synchronized (ROWS) {
                    if (rest.equals("db_set_downloads.php")) r.downloads++; else r.ratings++;
                }
                return "{\"success\":\"1\"}";
            }
            case "db_sync_ratings_remote.php":
            case "db_sync_downloads_remote.php": {
                String cat = q.getOrDefault("category", "All");
                ToIntFunction<Row> by = rest.contains("ratings") ? r -> r.ratings : r -> r.downloads;
                int start = Integer.parseInt(q.getOrDefault("startIndex", "0")), n = Integer.parseInt(q.getOrDefault("totalNums", "32"));
                synchronized (ROWS) {
                    return wps(ROWS.stream().filter(r -> cat.equals("All") || cat.equals(r.category)
                            || cat.startsWith("S_") && r.title.toLowerCase().contains(cat.substring(2).toLowerCase()))
                            .sorted((a, b) -> by.applyAsInt(b) - by.applyAsInt(a)).skip(start).limit(n).collect(Collectors.toList()));
                }
            }
            default: return null;
        }
    }

    static Object acv(String rest, String root) throws Exception {
        if (rest.equals("servers")) {
            return "funpok\tidomob\tA new version is available.\tcom.hd.desktop.beauty.stockings.girl\t"
                    + CONFIG.getOrDefault("updateLevel", "0") + "\n";
        }
        if (rest.equals("public_apps") || rest.equals("apps")) { // public: apps 1-4, other: apps 3-6
            int from = rest.equals("apps") ? 2 : 0;
            StringBuilder sb = new StringBuilder();
            for (String[] a : Arrays.copyOfRange(APPS, from, from + 4)) {
                sb.append(a[1]).append('\t').append(a[0]).append('\t').append(root).append("icons/").append(a[1])
                        .append(".png\t").append(a[2]).append('\n');
            }
            return sb.toString();
        }
        if (rest.startsWith("thumb/") || rest.startsWith("big/")) {
            String slug = rest.substring(rest.indexOf('/') + 1).replaceAll("\\.jpg$", "");
            boolean known = WALLS.values().stream().anyMatch(l -> l.stream().anyMatch(w -> w.slug.equals(slug)));
            return !known ? null : rest.startsWith("thumb/") ? image(slug, 160, 120, "jpg") : image(slug, 1280, 800, "jpg");
        }
        String[] p = rest.split("/");
        List<Wall> walls = p.length == 3 ? WALLS.get(p[1]) : null;
        if (walls == null || !p[2].matches("\\d+")) {
            return null;
        }
        int n = Integer.parseInt(p[2]);
        String cat = root + "acv/page/" + p[1].replace(" ", "%20") + "/";
        StringBuilder sb = new StringBuilder();
        if (p[0].equals("pages")) { // a big page is 18 screens of 6: pages 3n..3n+2 of 36 walls
            sb.append(walls.size()).append('\n');
            for (int page = 3 * n; page < 3 * n + 3 && page * 36 < walls.size(); page++) {
                sb.append(cat).append(page).append('\n');
            }
            return sb.toString();
        }
        if (!p[0].equals("page")) {
            return null;
        }
        for (Wall w : walls.subList(Math.min(36 * n, walls.size()), Math.min(36 * n + 36, walls.size()))) {
            sb.append(w.slug.replace("-1280x800", "").replace('-', ' ')).append('\t')
                    .append(root).append("acv/thumb/").append(w.slug).append(".jpg\t")
                    .append(root).append("acv/big/").append(w.slug).append('\n');
        }
        return sb.toString();
    }

    static Row row(String filename) {
        return ROWS.stream().filter(r -> r.filename.equals(filename)).findFirst().orElse(null);
    }

    static String wps(List<Row> rows) {
        synchronized (ROWS) {
            return "{\"success\":\"1\",\"wps\":[" + rows.stream().map(r -> "{\"_id\":" + r.id + ",\"filename\":" + s(r.filename)
                    + ",\"title\":" + s(r.title) + ",\"downloads\":" + s("" + r.downloads) + ",\"ratings\":" + s("" + r.ratings)
                    + ",\"category\":" + s(r.category) + "}").collect(Collectors.joining(",")) + "]}";
        }
    }

    static byte[] image(String name, int w, int h, String format) throws Exception {
        String k = name + w + format;
        if (!IMAGES.containsKey(k)) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            IMAGES.put(k, out.toByteArray());
        }
        return IMAGES.get(k);
    }

    static String s(String v) {
        return "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static void send(HttpExchange ex, int code, Object body) {
        try {
            byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
            String type = body instanceof String ? (((String) body).startsWith("{") ? "application/json" : "text/plain")
                    : ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "image/jpeg";
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }
}
