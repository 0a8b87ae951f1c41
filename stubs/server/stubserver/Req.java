/*
 * Stand-in backend for the app (test source; not the real service): one request to StubServer,
 * with its path segments, JSON body (keys looked up ignoring case), the caller's member (by the ZK
 * segment) and the reply helpers. Every JSON reply has an int "Code".
 */
package stubserver;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Req {

	final Store store;
	public final String method;
	/** The request target as sent (path and query). */
	public final String target;
	/** The path segments after the first one. */
	public String[] args = new String[0];
	public final byte[] raw;
	private final Map<String, String> headers;
	private final int port;
	private final OutputStream out;
	private final boolean close;
	private JSONObject body;
	private Map<String, String> query;
	boolean sent;

	Req(Store store, String method, String target, Map<String, String> headers, byte[] raw, int port, OutputStream out,
			boolean close) {
		this.store = store;
		this.method = method;
		this.target = target;
		this.headers = headers;
		this.raw = raw;
		this.port = port;
		this.out = out;
		this.close = close;
	}

	void path(List<String> segs) {
		args = segs.isEmpty() ? new String[0] : segs.subList(1, segs.size()).toArray(new String[0]);
	}

	/** The raw path. */
	String rawPath() {
		int q = target.indexOf('?');
		return q < 0 ? target : target.substring(0, q);
	}

	String rawQuery() {
		int q = target.indexOf('?');
		return q < 0 ? "" : target.substring(q + 1);
	}

	public int argc() {
		return args.length;
	}

	public String arg(int i) {
		return i < args.length ? args[i] : "";
	}

	public int argInt(int i, int def) {
		try {
			return Integer.parseInt(arg(i).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The args from i on, joined by "/" (file keys). */
	public String rest(int i) {
		StringBuilder sb = new StringBuilder();
		for (int k = i; k < args.length; k++)
			sb.append(k > i ? "/" : "").append(args[k]);
		return sb.toString();
	}

	public String header(String name) {
		String v = headers.get(name.toLowerCase(Locale.US));
		return v == null ? "" : v;
	}

	public String query(String name) {
		if (query == null) {
			query = new HashMap<String, String>();
			String q = rawQuery();
			if (q.length() > 0) {
				for (String pair : q.split("&")) {
					int eq = pair.indexOf('=');
					String k = eq < 0 ? pair : pair.substring(0, eq);
					String v = eq < 0 ? "" : pair.substring(eq + 1);
					query.put(StubServer.decode(k), StubServer.decode(v.replace('+', ' ')));
				}
			}
		}
		String v = query.get(name);
		return v == null ? "" : v;
	}

	/** The JSON body; an empty object when there is none or it is no JSON. */
	public JSONObject body() {
		if (body == null) {
			JSONObject o = J.parse(new String(raw, StandardCharsets.UTF_8));
			body = o == null ? new JSONObject() : o;
		}
		return body;
	}

	public boolean has(String key) {
		return findKey(key) != null;
	}

	/** The first of the keys present in the body (ignoring case) as text; "" if none. */
	public String s(String... keys) {
		for (String key : keys) {
			String k = findKey(key);
			if (k != null && !body().isNull(k))
				return body().opt(k).toString();
		}
		return "";
	}

	public int n(String key, int def) {
		try {
			String v = s(key).trim();
			return v.length() == 0 ? def : (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private String findKey(String key) {
		if (body().has(key))
			return key;
		Iterator<String> it = body().keys();
		while (it.hasNext()) {
			String k = it.next();
			if (k.equalsIgnoreCase(key))
				return k;
		}
		return null;
	}

	// ------------------------------------------------------------------ urls

	/** "http://host:port/" as the caller reached us. */
	public String base() {
		String host = header("Host");
		if (host.length() == 0)
			host = "127.0.0.1:" + port;
		return "http://" + host + "/";
	}

	/** URL of a stored file ("" for none). */
	public String file(String key) {
		return key == null || key.length() == 0 ? "" : base() + "upload/" + key;
	}

	/** URL of a stored picture in a size (big, middle, small); "" for none. */
	public String img(String key, String size) {
		return key == null || key.length() == 0 ? "" : base() + "upload/" + key + "_" + size + ".jpg";
	}

	/** URL of the member's head picture in a size; "" for an unknown member. */
	public String head(String name, String size) {
		Store.User u = store.user(name);
		return u == null ? "" : img(u.head, size);
	}

	// ------------------------------------------------------------------ caller

	/** The member whose key is arg(0); when unknown it answers Code 3 and gives null. */
	public Store.User me() {
		return me(0);
	}

	public Store.User me(int index) {
		Store.User u = store.byKey(arg(index));
		if (u == null)
			code(StubServer.SESSION);
		return u;
	}

	// ------------------------------------------------------------------ replies

	/** Code 1 plus the pairs. Always true, so handlers can "return r.ok(...)". */
	public boolean ok(Object... kv) {
		JSONObject o = J.o("Code", StubServer.OK);
		for (int i = 0; i + 1 < kv.length; i += 2)
			J.put(o, (String) kv[i], kv[i + 1]);
		return json(o);
	}

	public boolean code(int code) {
		return json(J.o("Code", code));
	}

	public boolean json(JSONObject o) {
		return send(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	public boolean send(int status, String type, byte[] data) {
		if (sent)
			return true;
		sent = true;
		String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 401 ? "Unauthorized"
				: status == 400 ? "Bad Request" : "Error";
		String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length
				+ "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
		try {
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			out.write(data);
			out.flush();
		} catch (IOException e) {
			// the client has gone
		}
		return true;
	}
}
