// Stand-in for the ERP server's .jsp pages, for the tests and the start (not part of the app).
// It answers each page by its .jsp file name, whatever the host and folder in the URL, from data held in memory
// that is seeded from stubs/data.json (other file: -Derp.data=...). It listens on port 80 at the address of the host
// name erp.example (the JVM's -Djdk.net.hosts.file maps it), and on 443 for https with its own certificate
// (stubs/erp.p12, which the JVM is told to trust). The pages live in one class per area (LoginPages, ...), each
// registering its pages in register(); registerAll() below names the areas.
package erp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ErpServer {

    /** A page: computes its answer (a JSONObject, JSONArray or String) from the request and the data. */
    public interface Page {
        Object answer(Req r) throws Exception;
    }

    /** A request: its params (query string and form body), method, content type and raw body. */
    public static final class Req {
        public final Map<String, String> params = new HashMap<>();
        public String method, contentType;
        public byte[] body;

        /** The param's value, "" when it is missing. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private static final Map<String, Page> PAGES = new HashMap<>();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("d-M-yyyy");
    private static final Pattern TODAY = Pattern.compile("today([+-]\\d+)?");
    private static JSONObject data;
    // a JDK object that every class loader's copy of this class sees: its handler stops the running server on close()
    private static final Logger RUNNING = Logger.getLogger("erp.stand-in.running");

    static {
        registerAll();
    }

    private static void registerAll() {
        LoginPages.register();
        ServicePages.register();
        SalesPages.register();
        CustomerPages.register();
        DsrPages.register();
        FollowUpPages.register();
        EnquiryPages.register();
        PaymentPages.register();
        RequisitionPages.register();
    }

    private ErpServer() {
    }

    /** Registers a page under its .jsp file name. */
    public static void page(String jspName, Page page) {
        PAGES.put(jspName, page);
    }

    /** Starts the server with fresh data from the seed file (stopping a server that still runs). */
    public static synchronized HttpServer start() throws Exception {
        stop();
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("erp.data", "stubs/data.json"))),
                StandardCharsets.UTF_8);
        data = (JSONObject) resolveDates(new JSONObject(seed));
        InetAddress address = InetAddress.getByName("erp.example");
        HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        server.createContext("/", ErpServer::handle);
        server.start();
        // the same pages over https on 443, for the screens whose URLs say https; the JVM trusts stubs/erp.p12
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.createContext("/", ErpServer::handle);
        secure.start();
        RUNNING.addHandler(new Handler() {
            public void close() {
                server.stop(0);
                secure.stop(0);
            }

            public void publish(LogRecord record) {
            }

            public void flush() {
            }
        });
        return server;
    }

    /** The stand-in's own certificate for the placeholder hosts (stubs/erp.p12, made with keytool). */
    private static SSLContext tls() throws Exception {
        char[] password = "stand-in".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/erp.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    /** Stops the server, also one that another class loader's copy of this class started (another sandbox). */
    public static synchronized void stop() {
        for (Handler h : RUNNING.getHandlers()) {
            RUNNING.removeHandler(h);
            h.close();
        }
    }

    /** The data in memory (tests may change it after start()). */
    public static JSONObject data() {
        return data;
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("jdk.net.hosts.file") == null) System.setProperty("jdk.net.hosts.file", "stubs/hosts");
        HttpServer s = start();
        System.out.println("ERP stand-in listening on " + s.getAddress() + " with pages " + PAGES.keySet());
    }

    private static void handle(HttpExchange ex) {
        int status = 200;
        String answer;
        try {
            String path = ex.getRequestURI().getRawPath();
            Page page = PAGES.get(path.substring(path.lastIndexOf('/') + 1));
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8.name(), r.params);
            if (r.contentType == null || r.contentType.startsWith("application/x-www-form-urlencoded")) {
                Matcher cs = Pattern.compile("charset=([^;\\s]+)").matcher(r.contentType == null ? "" : r.contentType);
                parseForm(new String(r.body, StandardCharsets.ISO_8859_1), cs.find() ? cs.group(1) : "UTF-8", r.params);
            }
            if (page == null) {
                status = 404;
                answer = "no such page: " + path;
                System.err.println("erp stand-in: 404 " + path);
            } else {
                answer = String.valueOf(page.answer(r));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = String.valueOf(e);
        }
        try {
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            String type = status != 200 ? "text/plain" : answer.startsWith("<") ? "text/html" : "application/json";
            ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String form, String charset, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq), charset), eq < 0 ? "" : decode(pair.substring(eq + 1), charset));
        }
    }

    /** Decodes a form value; one that the code left unencoded and holds a stray '%' stays as it came. */
    private static String decode(String s, String charset) throws Exception {
        try {
            return URLDecoder.decode(s, charset);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- helpers for the pages ----

    /** The rows of a table in data.json (a new, empty table when it is missing). */
    public static JSONArray table(String name) throws Exception {
        if (!data.has(name)) data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }

    /** The rows of a table that pass the test, in table order. */
    public static List<JSONObject> rows(String table, Predicate<JSONObject> test) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) {
            if (test.test(t.optJSONObject(i))) found.add(t.optJSONObject(i));
        }
        return found;
    }

    /** The first row whose key holds the value (as a string), or an empty object. */
    public static JSONObject find(String table, String key, String value) throws Exception {
        List<JSONObject> found = rows(table, row -> value.equals(row.optString(key)));
        return found.isEmpty() ? new JSONObject() : found.get(0);
    }

    /** The user of the centre with that user id, or null. */
    public static JSONObject user(String centcode, String userid) throws Exception {
        List<JSONObject> found = rows("users",
                u -> u.optString("centcode").equals(centcode) && u.optString("userid").equalsIgnoreCase(userid.trim()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Page n (the clickcount param; 1 = first, below 1 counts as 1) of the rows, pageSize rows a page. */
    public static List<JSONObject> paged(List<JSONObject> all, String clickcount) {
        int size = data.optInt("pageSize", 10), n;
        try {
            n = Math.max(1, Integer.parseInt(clickcount.trim()));
        } catch (NumberFormatException e) {
            n = 1;
        }
        int from = Math.min(all.size(), (n - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** A date as the app writes it (d-M-yyyy or dd-MM-yyyy), or null when it is no date. */
    public static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim(), DAY_IN);
        } catch (Exception e) {
            return null;
        }
    }

    /** A date as the server writes it: dd-MM-yyyy. */
    public static String day(LocalDate d) {
        return DAY.format(d);
    }

    /** A money amount as the server writes it. */
    public static String money(double amount) {
        return String.format(java.util.Locale.ROOT, "%.2f", amount);
    }

    /** In the seed, "today", "today+N" and "today-N" stand for dates relative to the day the server starts. */
    private static Object resolveDates(Object v) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (String k : new ArrayList<>(o.keySet())) o.put(k, resolveDates(o.get(k)));
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) a.put(i, resolveDates(a.get(i)));
        } else if (v instanceof String && TODAY.matcher((String) v).matches()) {
            Matcher m = TODAY.matcher((String) v);
            m.matches();
            return day(LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))));
        }
        return v;
    }
}
