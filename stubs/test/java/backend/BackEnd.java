/*
 * Stand-in for the SDK's back end (service, pay, CDN, channel and stats hosts) and the game's update
 * host: one HTTP server on 127.0.0.1, reached through the JVM's proxy setting whatever host a URL
 * names, so it routes by path. Users, tickets, orders, resources and files live in memory; every answer
 * is computed from the request and what the run put in.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class BackEnd implements HttpHandler {
	private static BackEnd instance;

	private final ObjectMapper json = new ObjectMapper();
	private final AtomicLong ids = new AtomicLong(10000);
	/** "channel/tid" -> user id */
	public final Map<String, Long> users = new ConcurrentHashMap<String, Long>();
	/** live ticket -> user id */
	public final Map<String, Long> tickets = new ConcurrentHashMap<String, Long>();
	public final List<Map<String, String>> orders = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> stats = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> heartbeats = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> serverLogins = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> collections = new CopyOnWriteArrayList<Map<String, String>>();
	private final List<Map<String, Object>> resources = new CopyOnWriteArrayList<Map<String, Object>>();
	private final Map<String, String> prompts = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	/** Starts the server once and points the JVM's HTTP proxy at it. */
	public static synchronized BackEnd start() throws IOException {
		if (instance == null) {
			instance = new BackEnd();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", instance);
			server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		}
		return instance;
	}

	public void reset() {
		for (Map<?, ?> m : new Map<?, ?>[] { users, tickets, prompts, files }) {
			m.clear();
		}
		for (List<?> l : new List<?>[] { orders, stats, heartbeats, serverLogins, collections, resources }) {
			l.clear();
		}
	}

	/** A file served at the path of url, whatever its host. */
	public void putFile(String url, byte[] data) {
		files.put(path(url), data);
	}

	/** A library resource listed by sdkresources.html, its file served at url. */
	public void putResource(long id, String name, int version, String url, byte[] data) {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("id", id);
		res.put("name", name);
		res.put("version", version);
		res.put("filePath", url);
		resources.add(res);
		putFile(url, data);
	}

	public void putPrompt(String channel, String message) {
		prompts.put(channel, message);
	}

	private static String path(String url) {
		return url.replaceFirst("^\\w+://[^/]*", "");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(readAll(ex.getRequestBody()), "UTF-8")));
			Object answer = answer(path, p);
			if (answer == null) {
				byte[] file = files.get(path);
				send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
			} else {
				send(ex, 200, json.writeValueAsBytes(answer));
			}
		} catch (RuntimeException e) {
			send(ex, 500, String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private Object answer(String path, Map<String, String> p) {
		Long user = p.get("ticket") == null ? null : tickets.get(p.get("ticket"));
		if (path.endsWith("/thirduser/newlogin.html")) {
			String tid = p.get("tid");
			if (tid == null || tid.isEmpty()) {
				return refuse(1001, "tid is required");
			}
			String key = p.get("promptChannel") + "/" + tid;
			users.putIfAbsent(key, ids.incrementAndGet());
			String ticket = UUID.randomUUID().toString().replace("-", "");
			tickets.put(ticket, users.get(key));
			Map<String, Object> r = ok(users.get(key));
			r.put("ticket", ticket);
			return r;
		} else if (path.endsWith("/service/logout.html")) {
			return tickets.remove(String.valueOf(p.get("ticket"))) == null ? refuse(1002, "not logged in") : ok(null);
		} else if (path.endsWith("/order/create.html")) {
			if (user == null) {
				return refuse(2001, "Please log in before paying");
			}
			Map<String, String> order = new LinkedHashMap<String, String>();
			order.put("orderId", "ORD" + ids.incrementAndGet());
			order.put("gameServerId", p.get("gameServerId"));
			order.put("spId", p.get("spId"));
			order.put("extInfo", p.get("extInfo"));
			orders.add(order);
			return ok(order);
		} else if (path.endsWith("/loginserver.html")) {
			return record(serverLogins, user, p);
		} else if (path.endsWith("/heartbeat.html")) {
			return record(heartbeats, user, p);
		} else if (path.endsWith("/promptchannel.html")) {
			return ok(prompts.get(String.valueOf(p.get("promptChannel"))));
		} else if (path.endsWith("/sdkresources.html")) {
			return ok("1".equals(p.get("type")) ? resources : Collections.emptyList());
		} else if (path.endsWith("/checkdownload.html")) {
			collections.add(p);
			return ok(null);
		} else if (path.equals("/") && "put".equals(p.get("action"))) {
			stats.add(p);
			return ok(null);
		}
		return null;
	}

	private Map<String, Object> record(List<Map<String, String>> list, Long user, Map<String, String> p) {
		if (user == null) {
			return refuse(1002, "not logged in");
		}
		list.add(p);
		return ok(user);
	}

	private static Map<String, Object> ok(Object result) {
		Map<String, Object> r = new HashMap<String, Object>();
		r.put("success", true);
		r.put("businessResult", result);
		return r;
	}

	private static Map<String, Object> refuse(int code, String msg) {
		Map<String, Object> error = new HashMap<String, Object>();
		error.put("code", code);
		error.put("msg", msg);
		Map<String, Object> r = new HashMap<String, Object>();
		r.put("success", false);
		r.put("errorCode", error);
		return r;
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
