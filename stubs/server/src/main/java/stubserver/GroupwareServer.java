/*
 * Stand-in for the groupware server the app talks to (not available here): a small working
 * replacement on loopback, in memory, seeded from stubs/server/data.json. It really signs in,
 * stores, updates, deletes and filters; every answer is computed from the data and what the
 * app sent. Tests and the start run it in the same JVM before the app's first request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Keeps named tables of string rows, sessions, uploaded files and a log of request paths in
 * memory, and serves them over the JDK HttpServer on four threads. The constructor loads the seed
 * file through reset and lets each endpoint class register its paths; start must run before any
 * request is answered. serve reads the JSESSIONID cookie into sessionUser, merges query,
 * urlencoded or multipart fields into the Request, and logs the path. It then tries a registered
 * endpoint, then a stored upload, then a generated placeholder PNG for other /upload/ paths, and
 * otherwise answers 404. A null answer also gives 404, and any exception gives 500. insert numbers
 * each new row one past the largest numeric id in that column, so the first row of an empty table
 * gets 1.
 */
public class GroupwareServer {

    /** One row of a table: column name to text value. */
    public static class Row extends LinkedHashMap<String, String> {
        public Row() {
        }

        public Row(Map<String, String> m) {
            super(m);
        }

        public JSONObject json() {
            return new JSONObject(this);
        }
    }

    /** A file part of a multipart request. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** A request as the endpoints see it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<Part> files = new ArrayList<>();
        /** The signed-in user of the session cookie, or null. */
        public final String sessionUser;

        Request(String method, String path, String sessionUser) {
            this.method = method;
            this.path = path;
            this.sessionUser = sessionUser;
        }

        public String field(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }

        /** A field the app URL-encodes before it puts it in the multipart body. */
        public String decoded(String name) {
            try {
                return URLDecoder.decode(field(name), "UTF-8");
            } catch (Exception e) {
                return field(name);
            }
        }
    }

    /** An answer: a content type and a body. */
    public static class Answer {
        final String type;
        final byte[] body;
        String cookie;
        /** Further response headers, e.g. Content-Disposition of a download. */
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public static Answer json(Object o) {
            return new Answer("application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Answer html(String page) {
            return new Answer("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Endpoint {
        Answer handle(Request r) throws Exception;
    }

    private final Map<String, List<Row>> tables = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final List<String> requestLog = new ArrayList<>();
    private final File data;
    private HttpServer http;

    public GroupwareServer() throws Exception {
        this(new File(System.getProperty("stub.data", "stubs/server/data.json")));
    }

    public GroupwareServer(File data) throws Exception {
        this.data = data;
        reset();
        CoreEndpoints.register(this);
        DeptEndpoints.register(this);
        FavoriteEndpoints.register(this);
        ScheduleEndpoints.register(this);
        ReservationEndpoints.register(this);
        ClientEndpoints.register(this);
        WebEndpoints.register(this);
    }

    /** Back to the seed data: stored rows, sessions, uploads and the request log are dropped. */
    public void reset() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        tables.clear();
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String table = it.next();
            JSONArray rows = seed.getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject o = rows.getJSONObject(i);
                Row row = new Row();
                for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                    String key = k.next();
                    row.put(key, o.getString(key));
                }
                table(table).add(row);
            }
        }
        sessions.clear();
        uploads.clear();
        synchronized (requestLog) {
            requestLog.clear();
        }
    }

    // ---- tables -------------------------------------------------------------------------

    public List<Row> table(String name) {
        return tables.computeIfAbsent(name, n -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    public List<Row> select(String table, String column, String value) {
        List<Row> out = new ArrayList<>();
        synchronized (table(table)) {
            for (Row r : table(table)) {
                if (value.equals(r.get(column))) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public Row first(String table, String column, String value) {
        List<Row> rows = select(table, column, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row, giving it the next number in column idColumn; returns that number. */
    public String insert(String table, String idColumn, Row row) {
        synchronized (table(table)) {
            int max = 0;
            for (Row r : table(table)) {
                try {
                    max = Math.max(max, Integer.parseInt(r.get(idColumn)));
                } catch (NumberFormatException | NullPointerException ignored) {
                    // a row without a number takes none
                }
            }
            String id = String.valueOf(max + 1);
            row.put(idColumn, id);
            table(table).add(row);
            return id;
        }
    }

    public boolean delete(String table, String column, String value) {
        return table(table).removeIf(r -> value.equals(r.get(column)));
    }

    private static final java.util.regex.Pattern RELATIVE_DAY = java.util.regex.Pattern.compile("([+-]\\d+)(m(\\d\\d)?)?");

    /**
     * A seed day as yyyyMMdd: "+N" / "-N" is N days from today, "+Nm" the same day N months on,
     * "+NmDD" day DD of that month; anything else is a date already.
     */
    public static String day(String d) {
        java.util.regex.Matcher m = RELATIVE_DAY.matcher(d);
        if (!m.matches()) {
            return d;
        }
        java.time.LocalDate t = java.time.LocalDate.now();
        int n = Integer.parseInt(m.group(1));
        t = m.group(2) == null ? t.plusDays(n) : t.plusMonths(n);
        if (m.group(3) != null) {
            t = t.withDayOfMonth(Integer.parseInt(m.group(3)));
        }
        return t.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    public static Comparator<Row> byNumber(String column) {
        return Comparator.comparingInt(r -> Integer.parseInt(r.get(column)));
    }

    // ---- files ------------------------------------------------------------------------

    /** Keeps an uploaded file and returns the path it is served under. */
    public String store(String folder, Part part) {
        String path = "/upload/" + folder + "/" + UUID.randomUUID() + "_" + part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(path, part.data);
        return path;
    }

    public byte[] uploaded(String path) {
        return uploads.get(path);
    }

    // ---- sessions ---------------------------------------------------------------------

    /** Starts a session for the user; the answer carries its cookie. */
    public Answer signIn(String userId, Answer answer) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, userId);
        answer.cookie = "JSESSIONID=" + id + "; Path=/";
        return answer;
    }

    /** Ends every session, as a server restart or a time-out would. */
    public void expireSessions() {
        sessions.clear();
    }

    public List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    // ---- http -------------------------------------------------------------------------

    /** Answers the path with the endpoint; returns the one it replaces, if any. */
    public Endpoint register(String path, Endpoint e) {
        return endpoints.put(path, e);
    }

    /** Listens on a free loopback port and returns the address to give the app. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
        return host();
    }

    public String host() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String sessionUser = null;
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                        sessionUser = sessions.get(kv[1]);
                    }
                }
            }
            Request r = new Request(ex.getRequestMethod(), path, sessionUser);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                parseForm(query, r);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), r);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), r);
            }
            synchronized (requestLog) {
                requestLog.add(path);
            }
            Answer a;
            Endpoint e = endpoints.get(path);
            if (e != null) {
                a = e.handle(r);
            } else if (uploads.containsKey(path)) {
                a = new Answer(path.endsWith(".png") ? "image/png" : "application/octet-stream", uploads.get(path));
            } else if (path.startsWith("/upload/")) {
                a = new Answer("image/png", placeholderImage(path));
            } else {
                a = null;
            }
            if (a == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", a.type);
            if (a.cookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", a.cookie);
            }
            a.headers.forEach(ex.getResponseHeaders()::set);
            ex.sendResponseHeaders(200, a.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(a.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String form, Request r) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            r.fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                r.files.add(new Part(name, fileName, data));
            } else if (name != null) {
                r.fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A photo or logo that was never uploaded: one solid square, its colour from its path. */
    private static byte[] placeholderImage(String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
