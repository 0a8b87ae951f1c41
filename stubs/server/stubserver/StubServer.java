/*
 * Stand-in backend for the app (test source; not the real service). A JDK HttpServer that keeps
 * everything in memory (Store) and answers every endpoint the app calls under Common.GAGAURL with
 * UTF-8 JSON carrying an int "Code" (files and the help page excepted). It runs inside tests
 * (new StubServer().start(0)) and alone: java -cp <test-classes>:<android-all jar> stubserver.StubServer [port] [demo]
 * (org.json comes from android-all; "demo" seeds two members, see Store.seedDemo).
 *
 * Paths: a doubled "/" is collapsed; the first segment picks the area (exact spelling first,
 * then ignoring case), the method and the count of the other segments pick the job.
 * Codes are indexes into the app's R.array.status (see Codes below).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	/** Reply codes (indexes into R.array.status). */
	public static final int FAIL = 0, OK = 1, OP_FAILED = 2, SESSION = 3, NO_USER = 4, LOGIN_WRONG = 5, MISSING = 6,
			INVALID = 7, NAME_TAKEN = 8, ALREADY_FRIENDS = 9, NOT_ACCEPTED = 10, GOLD_SHORT = 11, UPLOAD_FAILED = 12,
			NOT_FOUND = 13, WAIT_VERIFY = 15, REFUSES_FRIENDS = 16, ACCOUNT_EXISTS = 24, SELF = 25, NOT_FRIEND = 26,
			CARD_NOT_ADDED = 30, DECLINED = 31, PAY_PASSWORD_WRONG = 32, PAY_PASSWORD_UNSET = 33, NOT_PAID = 34;

	/** One job; answers true when it took the request. */
	public interface Route {
		boolean handle(Req r) throws Exception;
	}

	private final Store store;
	private final Map<String, List<Route>> exact = new HashMap<String, List<Route>>();
	private final Map<String, List<Route>> loose = new HashMap<String, List<Route>>();
	private HttpServer server;
	private ExecutorService executor;
	private int port;

	public StubServer() {
		this(new Store());
	}

	public StubServer(Store store) {
		this.store = store;
		AccountApi.register(this);
		PayApi.register(this);
		ChatApi.register(this);
		FindApi.register(this);
		NewsApi.register(this);
		MeApi.register(this);
		ShopApi.register(this);
	}

	public Store store() {
		return store;
	}

	/** Adds a job for the method and first path segment. */
	public void on(String method, String first, Route route) {
		add(exact, method + " " + first, route);
		add(loose, method + " " + first.toLowerCase(Locale.US), route);
	}

	private static void add(Map<String, List<Route>> map, String key, Route route) {
		List<Route> list = map.get(key);
		if (list == null) {
			list = new ArrayList<Route>();
			map.put(key, list);
		}
		list.add(route);
	}

	/** Starts on the port (0 = any free one) and returns the port bound. */
	public synchronized int start(int port) throws java.io.IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		this.port = server.getAddress().getPort();
		return this.port;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int port() {
		return port;
	}

	/** The base URL the app uses as Common.GAGAURL (ends with "/"). */
	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	private void serve(HttpExchange ex) {
		Req r = null;
		try {
			String path = decode(ex.getRequestURI().getRawPath());
			List<String> segs = new ArrayList<String>();
			for (String s : path.split("/+"))
				if (s.length() > 0)
					segs.add(s);
			byte[] body = readAll(ex.getRequestBody());
			r = new Req(ex, store, segs, body);
			boolean done = false;
			synchronized (store) {
				if (segs.size() > 0) {
					String method = ex.getRequestMethod().toUpperCase(Locale.US);
					List<Route> tried = new ArrayList<Route>();
					List<Route> first = exact.get(method + " " + segs.get(0));
					if (first != null) {
						for (Route route : first) {
							tried.add(route);
							if (done = route.handle(r))
								break;
						}
					}
					List<Route> second = done ? null : loose.get(method + " " + segs.get(0).toLowerCase(Locale.US));
					if (second != null) {
						for (Route route : second) {
							if (!tried.contains(route) && (done = route.handle(r)))
								break;
						}
					}
				}
			}
			if (!done)
				r.send(404, "application/json; charset=UTF-8", J.o("Code", NOT_FOUND, "Message", "no such endpoint: "
						+ ex.getRequestMethod() + " " + path).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				byte[] b = J.o("Code", OP_FAILED, "Message", String.valueOf(t)).toString().getBytes(StandardCharsets.UTF_8);
				if (r != null && !r.sent)
					r.send(500, "application/json; charset=UTF-8", b);
			} catch (Exception e) {
				// the client has gone
			}
		} finally {
			ex.close();
		}
	}

	/** Percent-decodes a raw path as UTF-8 (raw non-ASCII bytes are taken as UTF-8 too). */
	static String decode(String raw) {
		byte[] in = raw.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '%' && i + 2 < in.length) {
				try {
					out.write(Integer.parseInt(new String(in, i + 1, 2, StandardCharsets.US_ASCII), 16));
					i += 2;
					continue;
				} catch (NumberFormatException e) {
					// a lone '%'
				}
			}
			out.write(in[i]);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = new StubServer();
		for (String a : args)
			if ("demo".equals(a))
				s.store().seedDemo();
		s.start(port);
		System.out.println("stub server on " + s.baseUrl());
	}
}
