/*
 * Stand-in for the e-book API (the outside web API that the app's common.booklive classes call).
 * The real API cannot be had; this small HTTPS server on 127.0.0.1 takes its place for the app
 * and its tests. It checks each request's HMAC-SHA256 signature, access_key and uid against
 * stubs/data/ebook_api.properties, answers item-search (by isbn) and item (by cid titleId_volNo)
 * from the catalogue stubs/data/ebooks.tsv, and serves the cover images in stubs/data/covers.
 *
 * Run alone:  java stubs/server/stubserver/EbookApiServer.java   (needs the key store, see below)
 * System properties: stub.ebook.port (18443), stub.ebook.data (stubs/data),
 * stub.tls.keystore (target/stub-tls.p12, PKCS12 made by keytool), stub.tls.password (stubpass).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EbookApiServer {

    /** Path under which the API answers (the app's booklive_api_uri is host:port + this). */
    private static final String BASE = "/bl";

    /** Catalogue value meaning "none" (title_id "-" = no e-book of this printed book). */
    private static final String NONE = "-";

    private final Path dataDir;
    private final Properties account = new Properties();
    private final List<Map<String, String>> catalogue = new ArrayList<>();

    private EbookApiServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader r = Files.newBufferedReader(dataDir.resolve("ebook_api.properties"), StandardCharsets.UTF_8)) {
            account.load(r);
        }
        String[] header = null;
        for (String line : Files.readAllLines(dataDir.resolve("ebooks.tsv"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\t", -1);
            if (header == null) {
                header = cols;
                continue;
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length && i < cols.length; i++) {
                row.put(header[i], cols[i]);
            }
            catalogue.add(row);
        }
    }

    /**
     * Starts the server once per JVM (port stub.ebook.port, data stub.ebook.data). The "running"
     * flag is a System property, so every class loader (one per Robolectric sandbox) sees it.
     */
    public static void ensureStarted() {
        int port = Integer.getInteger("stub.ebook.port", 18443);
        String flag = "stubserver.EbookApiServer.running." + port;
        synchronized (System.getProperties()) {
            if (System.getProperty(flag) != null) {
                return;
            }
            Exception[] failure = new Exception[1];
            // Threads inherit the daemon flag, so the server's own threads started from here are daemons too.
            Thread starter = new Thread(() -> {
                try {
                    start(port, Paths.get(System.getProperty("stub.ebook.data", "stubs/data")));
                } catch (Exception e) {
                    failure[0] = e;
                }
            }, "ebook-stub-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            if (failure[0] != null) {
                throw new IllegalStateException("e-book API stub did not start on port " + port, failure[0]);
            }
            System.setProperty(flag, "true");
        }
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("e-book API stub on https://localhost:" + Integer.getInteger("stub.ebook.port", 18443) + BASE + "/");
        Thread.currentThread().join();
    }

    private static void start(int port, Path dataDir) throws Exception {
        char[] password = System.getProperty("stub.tls.password", "stubpass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.tls.keystore", "target/stub-tls.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        EbookApiServer api = new EbookApiServer(dataDir);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ebook-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (!"GET".equals(ex.getRequestMethod()) || !path.startsWith(BASE + "/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String sub = path.substring(BASE.length());
            if (sub.startsWith("/images/")) {
                image(ex, sub.substring("/images/".length()));
            } else if (sub.equals("/item-search/") || sub.equals("/item-search")) {
                api(ex, sub, true);
            } else if (sub.equals("/item/") || sub.equals("/item")) {
                api(ex, sub, false);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve("covers").resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || !file.startsWith(dataDir.resolve("covers").normalize()) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(file));
    }

    /** item-search (search true) or item: checks the request, then answers from the catalogue. */
    private void api(HttpExchange ex, String signedPath, boolean search) throws IOException {
        SortedMap<String, String> params = new TreeMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(k), decode(v));
            }
        }
        String signature = params.remove("signature");
        String host = ex.getRequestHeaders().getFirst("Host");

        String error = null;
        if (!account.getProperty("access_key").equals(params.get("access_key"))) {
            error = "アクセスキーが正しくありません。";
        } else if (!account.getProperty("uid").equals(params.get("uid"))) {
            error = "UIDが正しくありません。";
        } else if (signature == null || !MessageDigest.isEqual(signature.trim().getBytes(StandardCharsets.UTF_8),
                sign("GET\n" + host + BASE + "\n" + signedPath + "\n" + canonical(params)).getBytes(StandardCharsets.UTF_8))) {
            error = "署名が正しくありません。";
        } else if (params.get(search ? "isbn" : "cid") == null || params.get(search ? "isbn" : "cid").isEmpty()) {
            error = "パラメータ " + (search ? "isbn" : "cid") + " が指定されていません。";
        }
        if (error != null) {
            reply(ex, 90000, error, null);
            return;
        }

        String imageBase = "https://" + host + BASE + "/images/";
        StringBuilder items = new StringBuilder();
        int count = 0;
        if (search) {
            String isbn = params.get("isbn");
            boolean printedOnly = false;
            for (Map<String, String> row : catalogue) {
                if (!isbn.equals(row.get("isbn"))) {
                    continue;
                }
                if (NONE.equals(row.get("title_id"))) {
                    printedOnly = true;
                    continue;
                }
                count++;
                items.append("<item order=\"").append(count).append("\">");
                for (String col : new String[] {"title_id", "vol_no", "isbn", "title_name", "title_vol_name",
                        "genre_list", "author_list", "device_list", "dt_open"}) {
                    element(items, col, row.get(col));
                }
                element(items, "image_url", imageBase + row.get("image"));
                element(items, "introduction", row.get("abst"));
                element(items, "min_price", row.get("price"));
                element(items, "max_price", row.get("price"));
                items.append("</item>");
            }
            if (count == 0 && printedOnly) {
                reply(ex, 40103, "指定されたISBNの電子書籍はありません。", null);
                return;
            }
            reply(ex, 0, "", "<all_count>" + count + "</all_count><list>" + items + "</list>");
        } else {
            for (String cid : params.get("cid").split(",")) {
                for (Map<String, String> row : catalogue) {
                    if (NONE.equals(row.get("title_id")) || !cid.equals(row.get("title_id") + "_" + row.get("vol_no"))) {
                        continue;
                    }
                    count++;
                    items.append("<item order=\"").append(count).append("\">");
                    element(items, "contents_id", cid);
                    for (String col : new String[] {"title_id", "vol_no", "isbn", "title_name", "title_vol_name",
                            "genre_list", "author_list", "abst", "annotation", "price", "device_list", "dt_open",
                            "publisher_name"}) {
                        element(items, col, row.get(col));
                    }
                    element(items, "image_url", imageBase + row.get("image"));
                    items.append("</item>");
                }
            }
            reply(ex, 0, "", "<count>" + count + "</count><list>" + items + "</list>");
        }
    }

    private void reply(HttpExchange ex, int resultCd, String message, String result) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>");
        xml.append("<result_cd>").append(resultCd).append("</result_cd>");
        element(xml, "message", message);
        if (result != null) {
            xml.append("<result>").append(result).append("</result>");
        }
        xml.append("</data>\n");
        send(ex, 200, "application/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void element(StringBuilder sb, String name, String value) {
        sb.append('<').append(name).append('>');
        sb.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        sb.append("</").append(name).append('>');
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Base64 of the HMAC-SHA256 of the text, keyed by the account's secret. */
    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(account.getProperty("secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query in key order without the signature, each part RFC 3986 percent-encoded. */
    private static String canonical(SortedMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /** Percent-decoding as RFC 3986 has it: a '+' stays a '+'. */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
