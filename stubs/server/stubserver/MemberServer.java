/*
 * Stand-in for the member server, which cannot be had here. Pure JDK (com.sun.net.httpserver),
 * bound to 127.0.0.1 only. It answers the app's three member calls from the request and the
 * member data file (stubs/data/members.tsv) and the sign-up URL file beside it
 * (new_entry_url.txt):
 *   POST /member/IF0201          REQUEST_IF0201 (MEMBER_ID, PASSWORD) -> RESULT_CODE 1 with
 *                                MEMBER_ID, NAME1, NAME2, STATUS_DIV; 3 invalid member;
 *                                7 lapsed member; 8 unknown id or wrong password
 *   POST /member/IF0202          REQUEST_IF0202 (MEMBER_ID, NOW_DATE yyyy/MM/dd) -> RESULT_CODE 1
 *                                with NOW_POINT and KIGENGIRE_POINT and/or KIGENGIRE1_POINT
 *                                (the cells the data fills); 3, 7 or 8 as for the login
 *   POST /member/NewEntryBridge  -> the sign-up URL as plain text (503 when the file has none)
 * Any other path is 404. A body that is not the expected request is 400.
 *
 * Start alone: java stubs/server/stubserver/MemberServer.java   (from the repository root)
 * System properties: stub.member.port (default 18080), stub.member.data (default
 * stubs/data/members.tsv, relative to the working directory).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MemberServer {

	/** System property holding the port while a server runs (shared by every class loader). */
	static final String RUNNING_PROPERTY = "stub.member.running";
	/** Name of the daemon thread that owns the server; stop() finds it from any class loader. */
	static final String THREAD_NAME = "stub-member-server";

	static final int OK = 1, INVALID = 3, LAPSE = 7, FAILURE = 8;

	/**
	 * Starts the server once per JVM: later calls, from this or another class loader (Robolectric
	 * loads classes per sandbox), find the running flag in the system properties and return.
	 */
	public static synchronized void ensureStarted() {
		if (System.getProperty(RUNNING_PROPERTY) != null) {
			return;
		}
		int port = Integer.getInteger("stub.member.port", 18080);
		Path data = Paths.get(System.getProperty("stub.member.data", "stubs/data/members.tsv")).toAbsolutePath();
		final HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("member stub cannot bind 127.0.0.1:" + port, e);
		}
		server.createContext("/", exchange -> handle(exchange, data));
		final CountDownLatch started = new CountDownLatch(1);
		// The server's dispatcher thread is made by start() and inherits this thread's daemon flag.
		Thread owner = new Thread(() -> {
			server.start();
			started.countDown();
			try {
				new CountDownLatch(1).await();
			} catch (InterruptedException e) {
				// stop() asked for it
			}
			server.stop(0);
			System.clearProperty(RUNNING_PROPERTY);
		}, THREAD_NAME);
		owner.setDaemon(true);
		System.setProperty(RUNNING_PROPERTY, String.valueOf(port));
		owner.start();
		try {
			started.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Stops the running server, whichever class loader started it; waits until the port is free. */
	public static synchronized void stop() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (THREAD_NAME.equals(t.getName())) {
				t.interrupt();
				try {
					t.join(10000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("member stub on http://localhost:" + System.getProperty(RUNNING_PROPERTY)
				+ "/member/ (IF0201, IF0202, NewEntryBridge)");
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (THREAD_NAME.equals(t.getName())) {
				t.join();
			}
		}
	}

	static void handle(HttpExchange ex, Path data) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			if (!path.equals("/member/IF0201") && !path.equals("/member/IF0202") && !path.equals("/member/NewEntryBridge")) {
				send(ex, 404, "text/plain", "not found");
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", "POST only");
				return;
			}
			// The app's Content-Type header is garbled ("UTF-8; charset=text/xml"): the body is read as UTF-8 regardless.
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/member/NewEntryBridge")) {
				String url = newEntryUrl(data.resolveSibling("new_entry_url.txt"));
				if (url == null) {
					send(ex, 503, "text/plain", "no sign-up URL in the stub data");
				} else {
					send(ex, 200, "text/plain; charset=UTF-8", url);
				}
				return;
			}
			boolean auth = path.equals("/member/IF0201");
			Map<String, String> req = readRequest(body, auth ? "REQUEST_IF0201" : "REQUEST_IF0202");
			String id = req == null ? null : req.get("MEMBER_ID");
			String second = req == null ? null : req.get(auth ? "PASSWORD" : "NOW_DATE");
			if (id == null || second == null || (!auth && !isDate(second))) {
				send(ex, 400, "text/plain", "bad request");
				return;
			}
			String[] m = findMember(data, id.trim());
			Map<String, String> reply = new LinkedHashMap<>();
			int code;
			if (m == null || (auth && !m[1].equals(second))) {
				code = FAILURE;
			} else if (m[4].equals("invalid")) {
				code = INVALID;
			} else if (m[4].equals("lapsed")) {
				code = LAPSE;
			} else {
				code = OK;
			}
			reply.put("RESULT_CODE", String.valueOf(code));
			if (code == OK && auth) {
				reply.put("MEMBER_ID", m[0]);
				reply.put("NAME1", m[2]);
				reply.put("NAME2", m[3]);
				reply.put("STATUS_DIV", m[5]);
			} else if (code == OK) {
				reply.put("NOW_POINT", m[6]);
				putIfFilled(reply, "KIGENGIRE_POINT", m[7]);
				putIfFilled(reply, "KIGENGIRE1_POINT", m[8]);
			}
			send(ex, 200, "text/xml; charset=UTF-8", toXml(auth ? "RESPONSE_IF0201" : "RESPONSE_IF0202", reply));
		}
	}

	/** The child elements of the expected root element, or null when the body is not that request. */
	static Map<String, String> readRequest(byte[] body, String root) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element e = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
			if (!root.equals(e.getTagName())) {
				return null;
			}
			Map<String, String> values = new LinkedHashMap<>();
			NodeList children = e.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node n = children.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					values.put(n.getNodeName(), n.getTextContent());
				}
			}
			return values;
		} catch (Exception ex) {
			return null;
		}
	}

	static boolean isDate(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
		f.setLenient(false);
		try {
			f.parse(s.trim());
			return s.trim().length() == 10;
		} catch (ParseException e) {
			return false;
		}
	}

	/** The data line of this member id as 9 cells, or null. The file is read on every request. */
	static String[] findMember(Path data, String id) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.isBlank()) {
				continue;
			}
			String[] cells = java.util.Arrays.copyOf(line.split("\t", -1), 9);
			if (cells[0].equals(id)) {
				for (int i = 0; i < cells.length; i++) {
					cells[i] = cells[i] == null ? "" : cells[i].trim();
				}
				return cells;
			}
		}
		return null;
	}

	static String newEntryUrl(Path file) throws IOException {
		if (!Files.exists(file)) {
			return null;
		}
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		for (String line : lines) {
			if (!line.startsWith("#") && !line.isBlank()) {
				return line.trim();
			}
		}
		return null;
	}

	static void putIfFilled(Map<String, String> reply, String name, String value) {
		if (!value.isEmpty()) {
			reply.put(name, value);
		}
	}

	static String toXml(String root, Map<String, String> values) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(root).append('>');
		for (Map.Entry<String, String> e : values.entrySet()) {
			sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
					.append("</").append(e.getKey()).append('>');
		}
		return sb.append("</").append(root).append('>').toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
