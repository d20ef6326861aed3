/*
 * Stand-in for the catalog web API (catalog.api.2gis.ru), its statistics host (stat.api.2gis.ru)
 * and the log server (logs.example), none of which can be had here. A small HTTP server on
 * 127.0.0.1 that answers requests sent to it as an HTTP proxy (absolute URI, Host header), so the
 * JVM's http.proxyHost/http.proxyPort settings point the app's fixed addresses at it. It works on
 * the data in catalog.json beside it and the app's own src/main/assets/projects.json.
 *
 * Start: java stubs/server/CatalogServer.java [port]   (from the project's root; default 8089)
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class CatalogServer {
    static final String CATALOG_HOST = "catalog.api.2gis.ru";
    static final String STAT_HOST = "stat.api.2gis.ru";
    static final String LOG_HOST = "logs.example";
    static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    private final HttpServer server;
    private final List<Map<String, Object>> companies;
    private final List<Map<String, Object>> places;
    private final List<Object> projects;
    /** Each view registered on the statistics host, as its query. */
    public final List<String> views = Collections.synchronizedList(new ArrayList<String>());
    /** Each log message received, as the client sent it. */
    public final List<Map<String, Object>> logs = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    @SuppressWarnings("unchecked")
    public CatalogServer(int port) throws IOException {
        Map<String, Object> catalog = (Map<String, Object>) parse(new String(Files.readAllBytes(Paths.get("stubs/server/catalog.json")), StandardCharsets.UTF_8));
        companies = (List<Map<String, Object>>) (List<?>) catalog.get("companies");
        places = (List<Map<String, Object>>) (List<?>) catalog.get("places");
        Map<String, Object> asset = (Map<String, Object>) parse(new String(Files.readAllBytes(Paths.get("src/main/assets/projects.json")), StandardCharsets.UTF_8));
        projects = (List<Object>) asset.get("result");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CatalogServer server = new CatalogServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Catalog stand-in listening on 127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        Map<String, String> q = query(uri.getRawQuery());
        int status = 200;
        String body;
        try {
            if (STAT_HOST.equals(host)) {
                body = registerView(q);
            } else if (LOG_HOST.equals(host) && uri.getPath().endsWith("/log/v1/add")) {
                body = addLog(exchange);
                status = body.startsWith("{\"error\"") ? 400 : 200;
            } else if (CATALOG_HOST.equals(host)) {
                body = write(catalog(uri.getPath(), q));
            } else {
                status = 404;
                body = "unknown host " + host;
            }
        } catch (RuntimeException e) {
            body = write(error(400, "incorrectParameter", String.valueOf(e.getMessage())));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    Map<String, Object> catalog(String path, Map<String, String> q) {
        String key = q.get("key");
        if (key == null || key.isEmpty() || "null".equals(key)) {
            return error(400, "keyMissing", "API key is missing");
        }
        switch (path) {
            case "/project/list":
                return list(projects, projects.size());
            case "/city/list":
                return cities(q.get("project_id"));
            case "/search":
                return search(q);
            case "/geo/search":
                return geoSearch(q);
            case "/firmsByFilialId":
                return group(q);
            case "/profile":
                return profile(q.get("id"), q.get("hash"));
            default:
                return error(404, "incorrectMethod", "Unknown method " + path);
        }
    }

    private Map<String, Object> cities(String projectId) {
        Map<String, Object> project = project(p -> String.valueOf(p.get("id")).equals(projectId));
        if (project == null) {
            return error(404, "projectNotFound", "Unknown project " + projectId);
        }
        List<Object> result = new ArrayList<>();
        result.add(obj("id", projectId, "name", project.get("name")));
        for (Object settlement : (List<?>) project.get("settlements")) {
            result.add(obj("id", projectId + "-" + result.size(), "name", settlement));
        }
        return list(result, result.size());
    }

    private Map<String, Object> search(Map<String, String> q) {
        List<Map<String, Object>> found = new ArrayList<>();
        double[] point = point(q.get("point"));
        for (Map<String, Object> company : companies) {
            if (matches(words(q.get("what")), text(company, "name", "rubrics"))
                    && (point != null ? near(company, point, number(q.get("radius"), 0)) : inCity(company, q.get("where")))
                    && openAt(company, q.get("filters[worktime]"))) {
                found.add(company);
            }
        }
        if (point != null && "distance".equals(q.get("sort"))) {
            found.sort(Comparator.comparingDouble(c -> distance(c, point)));
        } else if ("name".equals(q.get("sort"))) {
            found.sort(Comparator.comparing(c -> (String) c.get("name")));
        }
        int page = number(q.get("page"), 1);
        Map<String, Object> reply = page(found, page, number(q.get("pagesize"), 20));
        List<Object> ads = new ArrayList<>();
        for (Map<String, Object> company : found) {
            if (page == 1 && company.containsKey("ad")) {
                ads.add(obj("firm_id", company.get("id"), "hash", hash(company), "title", company.get("name"),
                        "text", company.get("ad"), "fas_warning", company.get("fas"), "lat", company.get("lat"), "lon", company.get("lon")));
            }
        }
        reply.put("advertising", ads);
        return reply;
    }

    private Map<String, Object> group(Map<String, String> q) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> company : companies) {
            if (q.get("firmid") != null && q.get("firmid").equals(company.get("group"))) {
                found.add(company);
            }
        }
        if (found.isEmpty()) {
            return error(404, "groupNotFound", "Unknown firm group " + q.get("firmid"));
        }
        return page(found, number(q.get("page"), 1), number(q.get("pagesize"), 20));
    }

    private Map<String, Object> page(List<Map<String, Object>> found, int page, int pageSize) {
        List<Object> result = new ArrayList<>();
        for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(found.size(), page * pageSize); i++) {
            result.add(company(found.get(i)));
        }
        return list(result, found.size());
    }

    private Map<String, Object> company(Map<String, Object> company) {
        Map<String, Object> result = obj("id", company.get("id"), "hash", hash(company), "name", company.get("name"),
                "city_name", company.get("city"), "address", company.get("address"), "lat", company.get("lat"),
                "lon", company.get("lon"), "rubrics", company.get("rubrics"), "micro_comment", company.get("micro"));
        if (company.containsKey("group")) {
            int count = 0;
            for (Map<String, Object> other : companies) {
                count += company.get("group").equals(other.get("group")) ? 1 : 0;
            }
            result.put("firm_group", obj("id", company.get("group"), "count", count));
        }
        return result;
    }

    private Map<String, Object> profile(String id, String hash) {
        for (Map<String, Object> company : companies) {
            if (company.get("id").equals(id) && hash(company).equals(hash)) {
                Map<String, Object> result = company(company);
                result.putAll(obj("api_version", "1.3", "response_code", "200", "comment", company.get("comment"),
                        "article", company.get("article"), "fas_warning", company.get("fas"),
                        "register_bc_url", "http://" + STAT_HOST + "/?v=1.3&hash=" + hash + "&profile=" + id));
                List<Object> contacts = new ArrayList<>();
                for (Object contact : list(company.get("contacts"))) {
                    List<?> c = (List<?>) contact;
                    contacts.add(obj("type", c.get(0), "value", c.get(1), "alias", c.get(2), "comment", c.get(3)));
                }
                result.put("contacts", Collections.singletonList(obj("name", "", "contacts", contacts)));
                if (company.containsKey("link")) {
                    List<?> link = (List<?>) company.get("link");
                    result.put("link", obj("link", link.get(0), "text", link.get(1)));
                }
                if (company.containsKey("pay")) {
                    result.put("payoptions", company.get("pay"));
                }
                Map<String, Object> schedule = new LinkedHashMap<>();
                List<?> hours = (List<?>) company.get("hours");
                for (int day = 0; day < 7; day++) {
                    Map<String, Object> intervals = new LinkedHashMap<>();
                    for (String interval : ((String) hours.get(day)).split(",")) {
                        if (!interval.isEmpty()) {
                            String[] times = interval.split("-");
                            intervals.put("working_hours-" + intervals.size(), obj("from", times[0], "to", times[1]));
                        }
                    }
                    if (!intervals.isEmpty()) {
                        schedule.put(DAYS[day], intervals);
                    }
                }
                result.put("schedule", schedule);
                return result;
            }
        }
        return error(404, "firmNotFound", "Unknown company " + id);
    }

    private Map<String, Object> geoSearch(Map<String, String> q) {
        String text = q.get("q");
        double[] point = point(text);
        int radius = number(q.get("radius"), 250);
        List<String> types = q.get("types") == null ? null : Arrays.asList(q.get("types").split(","));
        List<Object> result = new ArrayList<>();
        int total = 0;
        for (Map<String, Object> place : places) {
            if ((point != null ? near(place, point, radius) : matches(words(text), text(place, "name", "city", "purpose", "buildingname")))
                    && (types == null || types.contains(place.get("type")))) {
                if (total++ < number(q.get("limit"), 100)) {
                    result.add(obj("id", place.get("id"), "project_id", project(place).get("id"), "type", place.get("type"),
                            "name", place.get("name"), "short_name", place.get("short_name"),
                            "centroid", "POINT(" + place.get("lon") + " " + place.get("lat") + ")",
                            "attributes", obj("city", place.get("city"), "district", place.get("district"),
                                    "street", place.get("street"), "number", place.get("number"), "index", place.get("index"),
                                    "buildingname", place.get("buildingname"), "purpose", place.get("purpose"),
                                    "firmcount", place.get("firmcount"))));
                }
            }
        }
        return list(result, total);
    }

    /** The statistics host: 1 for a hash (and profile) it knows, 0 otherwise. */
    private String registerView(Map<String, String> q) {
        for (Map<String, Object> company : companies) {
            if (hash(company).equals(q.get("hash")) && (q.get("profile") == null || q.get("profile").equals(company.get("id")))) {
                views.add(q.toString());
                return "1";
            }
        }
        return "0";
    }

    @SuppressWarnings("unchecked")
    private String addLog(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        Map<String, Object> message = (Map<String, Object>) parse(bytes.toString("UTF-8"));
        for (String field : new String[]{"appName", "appVersion", "deviceName", "timestamp"}) {
            if (message.get(field) == null) {
                return "{\"error\":{\"code\":400,\"message\":\"" + field + " is missing\"}}";
            }
        }
        if (message.get("message") == null && message.get("stackTrace") == null) {
            return "{\"error\":{\"code\":400,\"message\":\"message and stackTrace are missing\"}}";
        }
        logs.add(message);
        System.out.println("LOG " + message.get("timestamp") + " " + message.get("appName") + " " + message.get("appVersion")
                + " on " + message.get("deviceName") + ": " + message.get("message")
                + (message.get("stackTrace") != null ? "\n" + message.get("stackTrace") : ""));
        return write(obj("result", "OK"));
    }

    // --- rules

    private boolean inCity(Map<String, Object> company, String where) {
        Map<String, Object> project = project(company);
        return where != null && (where.equalsIgnoreCase((String) company.get("city"))
                || project != null && where.equalsIgnoreCase((String) project.get("name")));
    }

    private boolean near(Map<String, Object> item, double[] point, int radius) {
        return item.get("lat") != null && distance(item, point) <= radius;
    }

    /** Metres between an item and a point given as lon, lat. */
    static double distance(Map<String, Object> item, double[] point) {
        double lat1 = Math.toRadians((Double) item.get("lat")), lat2 = Math.toRadians(point[1]);
        double dLat = lat2 - lat1, dLon = Math.toRadians(point[0] - (Double) item.get("lon"));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A filter such as "mon,14:30": open when one of that day's intervals holds the time. */
    static boolean openAt(Map<String, Object> company, String filter) {
        if (filter == null) {
            return true;
        }
        String[] dayTime = filter.split(",");
        int day = Arrays.asList("mon", "tue", "wed", "thu", "fri", "sat", "sun").indexOf(dayTime[0]);
        if (day < 0 || dayTime.length < 2) {
            throw new IllegalArgumentException("Bad worktime filter " + filter);
        }
        for (String interval : ((String) ((List<?>) company.get("hours")).get(day)).split(",")) {
            String[] times = interval.split("-");
            if (times.length == 2 && minutes(times[0]) <= minutes(dayTime[1]) && minutes(dayTime[1]) < minutes(times[1])) {
                return true;
            }
        }
        return false;
    }

    private static int minutes(String time) {
        String[] hm = time.split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    /** Each query word must start a word of the text. */
    private static boolean matches(List<String> words, String text) {
        for (String word : words) {
            if (!(" " + text).matches("(?s).*[\\s,(\\[\"«№-]" + java.util.regex.Pattern.quote(word) + ".*")) {
                return false;
            }
        }
        return !words.isEmpty();
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : (text == null ? "" : text.toLowerCase()).split("[\\s,]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static String text(Map<String, Object> item, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            text.append(' ').append(item.get(field));
        }
        return text.toString().toLowerCase();
    }

    /** "lon,lat" as two numbers, or null for words. */
    private static double[] point(String text) {
        if (text == null || !text.matches("-?[\\d.]+,-?[\\d.]+")) {
            return null;
        }
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private Map<String, Object> project(Map<String, Object> item) {
        return project(p -> p.get("name").equals(item.get("city")) || ((List<?>) p.get("settlements")).contains(item.get("city")));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> project(java.util.function.Predicate<Map<String, Object>> test) {
        for (Object project : projects) {
            if (test.test((Map<String, Object>) project)) {
                return (Map<String, Object>) project;
            }
        }
        return null;
    }

    static String hash(Map<String, Object> company) {
        return Integer.toHexString(("catalog" + company.get("id")).hashCode());
    }

    private static int number(String value, int otherwise) {
        return value == null ? otherwise : Integer.parseInt(value);
    }

    private static List<?> list(Object value) {
        return value == null ? Collections.emptyList() : (List<?>) value;
    }

    private static Map<String, Object> list(List<Object> result, int total) {
        return obj("api_version", "1.3", "response_code", "200", "total", total, "result", result);
    }

    private static Map<String, Object> error(int code, String errorCode, String message) {
        return obj("api_version", "1.3", "response_code", String.valueOf(code), "error_code", errorCode, "error_message", message);
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    // --- JSON

    static String write(Object value) {
        if (value instanceof Map) {
            StringBuilder s = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                s.append(s.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
            }
            return s.append('}').toString();
        } else if (value instanceof List) {
            StringBuilder s = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                s.append(s.length() > 1 ? "," : "").append(write(item));
            }
            return s.append(']').toString();
        } else if (value instanceof String) {
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t") + '"';
        }
        return String.valueOf(value);
    }

    static Object parse(String json) {
        int[] at = {0};
        return value(json, at);
    }

    private static Object value(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) at[0]++;
        char c = s.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            at[0]++;
            while (next(s, at) != '}') {
                String key = (String) value(s, at);
                next(s, at);
                at[0]++;
                map.put(key, value(s, at));
                if (next(s, at) == ',') at[0]++;
            }
            at[0]++;
            return map;
        } else if (c == '[') {
            List<Object> list = new ArrayList<>();
            at[0]++;
            while (next(s, at) != ']') {
                list.add(value(s, at));
                if (next(s, at) == ',') at[0]++;
            }
            at[0]++;
            return list;
        } else if (c == '"') {
            StringBuilder str = new StringBuilder();
            for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
                char ch = s.charAt(at[0]);
                if (ch == '\\') {
                    ch = s.charAt(++at[0]);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
                        at[0] += 4;
                    } else {
                        ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch;
                    }
                }
                str.append(ch);
            }
            at[0]++;
            return str.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",}] \n\r\t".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String word = s.substring(start, at[0]);
        return word.equals("null") ? null : word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word)
                : word.matches("-?\\d+") ? (Object) Integer.valueOf(word) : (Object) Double.valueOf(word);
    }

    private static char next(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) at[0]++;
        return s.charAt(at[0]);
    }
}
