/*
 * Stand-in backend for the app (test source; not the real service). A small HTTP/1.1 server on a
 * JDK ServerSocket that keeps everything in memory (Store) and answers every endpoint the app calls
 * under Common.GAGAURL with UTF-8 JSON carrying an int "Code" (files and the help page excepted).
 * It runs inside tests (new StubServer().start(0)) and alone:
 *   java -cp <test-classes>:<android-all jar> stubserver.StubServer [port] [demo]
 * (org.json comes from android-all; "demo" seeds sample members, see Store.seedDemo).
 *
 * Why not com.sun.net.httpserver.HttpServer: the app builds every URL as GAGAURL + "/x", and
 * GAGAURL ends with "/", so requests arrive as "POST //author". HttpServer reads "//author" as a
 * URI with authority "author" and an empty path, finds no context and answers 404 before any
 * handler runs. Reading the request line here lets the path be taken as sent.
 *
 * Paths: doubled "/" are collapsed; the first segment picks the area, the method and the count of
 * the other segments pick the job. Codes are indexes into the app's R.array.status (constants below).
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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
	private final Map<String, List<Route>> routes = new HashMap<String, List<Route>>();
	private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
	private ServerSocket socket;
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
		routes.computeIfAbsent(method + " " + first, k -> new ArrayList<Route>()).add(route);
	}

	/** Starts on 127.0.0.1 at the port (0 = any free one) and returns the port bound. */
	public synchronized int start(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.port = socket.getLocalPort();
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		final ServerSocket listening = socket;
		executor.execute(() -> {
			while (!listening.isClosed()) {
				try {
					final Socket s = listening.accept();
					open.add(s);
					executor.execute(() -> connection(s));
				} catch (IOException e) {
					// closed by stop()
				} catch (java.util.concurrent.RejectedExecutionException e) {
					return;
				}
			}
		});
		return this.port;
	}

	public synchronized void stop() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			synchronized (open) {
				for (Socket s : open) {
					try {
						s.close();
					} catch (IOException e) {
						// already closed
					}
				}
				open.clear();
			}
			executor.shutdownNow();
			socket = null;
		}
	}

	/** The base URL the app uses as Common.GAGAURL (ends with "/"). */
	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	// ------------------------------------------------------------------ HTTP

	/** Serves the requests of one connection (keep-alive) until it closes. */
	private void connection(Socket s) {
		try {
			s.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				String requestLine = line(in);
				if (requestLine == null)
					break;
				if (requestLine.length() == 0)
					continue;
				String[] parts = requestLine.split(" ");
				if (parts.length < 2)
					break;
				Map<String, String> headers = new HashMap<String, String>();
				String h;
				while ((h = line(in)) != null && h.length() > 0) {
					int colon = h.indexOf(':');
					if (colon > 0)
						headers.put(h.substring(0, colon).trim().toLowerCase(Locale.US), h.substring(colon + 1).trim());
				}
				if (h == null)
					break;
				byte[] body = body(in, headers);
				boolean close = "close".equalsIgnoreCase(headers.get("connection"))
						|| (parts.length > 2 && parts[2].equals("HTTP/1.0") && !"keep-alive".equalsIgnoreCase(headers.get("connection")));
				Req r = new Req(store, parts[0].toUpperCase(Locale.US), parts[1], headers, body, port, out, close);
				serve(r);
				out.flush();
				if (close)
					break;
			}
		} catch (SocketException e) {
			// closed
		} catch (IOException e) {
			// timed out or gone
		} finally {
			open.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** A CRLF (or LF) ended header line as ISO-8859-1; null at the end of the stream. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n')
				break;
			if (c != '\r')
				b.write(c);
		}
		if (c == -1 && b.size() == 0)
			return null;
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (headers.containsKey("content-length")) {
			copy(in, b, Long.parseLong(headers.get("content-length")));
		}
		return b.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream b, long n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int k = in.read(buf, 0, (int) Math.min(buf.length, n));
			if (k < 0)
				throw new IOException("body cut short");
			b.write(buf, 0, k);
			n -= k;
		}
	}

	/** Routes one request and makes sure it gets an answer. */
	private void serve(Req r) {
		try {
			String path = decode(r.rawPath());
			List<String> segs = new ArrayList<String>();
			for (String seg : path.split("/+"))
				if (seg.length() > 0)
					segs.add(seg);
			r.path(segs);
			boolean done = false;
			synchronized (store) {
				List<Route> list = segs.isEmpty() ? null : routes.get(r.method + " " + segs.get(0));
				if (list != null) {
					for (Route route : list) {
						if (done = route.handle(r))
							break;
					}
				}
			}
			if (!done)
				r.send(404, "application/json; charset=UTF-8", J.o("Code", NOT_FOUND, "Message", "no such endpoint: "
						+ r.method + " " + path).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			r.send(500, "application/json; charset=UTF-8",
					J.o("Code", OP_FAILED, "Message", String.valueOf(t)).toString().getBytes(StandardCharsets.UTF_8));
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

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = new StubServer();
		for (String a : args)
			if ("demo".equals(a))
				s.store().seedDemo();
		s.start(port);
		System.out.println("stub server on " + s.baseUrl());
		Thread.currentThread().join();
	}
}
