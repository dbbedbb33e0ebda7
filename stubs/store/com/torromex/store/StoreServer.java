/*
 * Stand-in for the remote store API: the servlet the app's DBHelper posts to (form fields methodName
 * and methodBody, the XStream XML of the call's parameters; the answer is the XStream XML of the
 * result, or <error>text</error>). It keeps, in memory only, users and their tokens, carts, session
 * orders, orders with their status tracks, favourites, addresses, feedback and group-buy orders, over
 * the catalogue in seed.json (places, categories, products and merchants, comments, banks and payment
 * methods, group-buys, adverts, web pages). The calls themselves are in StoreApi. On GET it also
 * serves placeholder images (/img/*), the verify-code images, the client update file (/download/*)
 * and the few web pages the app opens. It is not a payment host: nothing is paid here.
 */
package com.torromex.store;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StoreServer {
	private final HttpServer http;
	private final StoreApi api;
	private final XStream xstream = new XStream(new DomDriver());

	private StoreServer(HttpServer http, StoreApi api) {
		this.http = http;
		this.api = api;
		xstream.allowTypesByWildcard(new String[] { "com.prinevo.**", "java.**" });
	}

	/** Starts the stand-in on 127.0.0.1; port 0 takes any free port. */
	public static StoreServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final StoreServer server = new StoreServer(http, new StoreApi(loadSeed(), http.getAddress().getPort()));
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The server's state, with the calls tests may make directly (setClientVersion, advanceOrder ...). */
	public StoreApi api() {
		return api;
	}

	public void stop() {
		http.stop(0);
	}

	/** Runs on its own: args [port], 8080 by default. */
	public static void main(String[] args) throws IOException {
		StoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("store stand-in at http://127.0.0.1:" + s.getPort() + "/");
	}

	/** seed.json: the file named by -Dstore.seed, else stubs/store/seed.json, else /seed.json on the class path. */
	static StoreApi.Seed loadSeed() throws IOException {
		String path = System.getProperty("store.seed", "stubs/store/seed.json");
		InputStream in = new File(path).exists() ? new FileInputStream(path) : StoreServer.class.getResourceAsStream("/seed.json");
		if (in == null)
			throw new IOException("seed.json not found");
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(r, StoreApi.Seed.class);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				send(ex, 200, "text/xml; charset=UTF-8", call(f.get("methodName"), f.get("methodBody")).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				String name = path.substring(5).replace(".png", "");
				send(ex, 200, "image/png", png(160, 160, Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f), null));
			} else if (path.startsWith("/verifycode/")) {
				String code = api.verifyCode(path.substring(12).replace(".png", ""));
				send(ex, code == null ? 404 : 200, "image/png", code == null ? new byte[0] : png(100, 40, Color.WHITE, code));
			} else if (path.startsWith("/download/") && api.download(path.substring(10)) != null) {
				sendSlowly(ex, api.download(path.substring(10)));
			} else {
				String html = api.page(path, query);
				send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8",
						("<html><head><meta charset='utf-8'></head><body>" + (html == null ? "404" : html) + "</body></html>").getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Runs one remote call: the StoreApi method of that name, with the parameters XStream reads from the body. */
	String call(String name, String body) {
		Method m;
		try {
			m = StoreApi.class.getMethod(String.valueOf(name), Object[].class);
		} catch (NoSuchMethodException e) {
			return error("unknown method " + name);
		}
		try {
			Object[] params = body == null || body.isEmpty() ? new Object[0] : (Object[]) xstream.fromXML(body);
			Object result;
			synchronized (api) {
				result = m.invoke(api, (Object) params);
			}
			return xstream.toXML(result);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof StoreApi.Refusal)
				return error(e.getCause().getMessage());
			e.getCause().printStackTrace();
			return error("服务器错误: " + e.getCause());
		} catch (Exception e) {
			return error("请求无法读取: " + e);
		}
	}

	static String error(String text) {
		return "<error>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</error>";
	}

	static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null)
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The update file goes out in four parts 150 ms apart, as over a slow network, so a client sees its progress. */
	private static void sendSlowly(HttpExchange ex, byte[] body) throws IOException, InterruptedException {
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			for (int i = 0, n = body.length / 4; i < 4; i++) {
				Thread.sleep(i == 0 ? 0 : 150);
				out.write(body, i * n, i < 3 ? n : body.length - 3 * n);
				out.flush();
			}
		}
	}

	/** A solid image; with digits, they are drawn on it as seven-segment figures. */
	static byte[] png(int w, int h, Color color, String digits) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.DARK_GRAY);
		// segments a-g of a 14x24 figure: top, upper right, lower right, bottom, lower left, upper left, middle
		int[][] seg = { { 0, 0, 14, 3 }, { 11, 0, 3, 12 }, { 11, 12, 3, 12 }, { 0, 21, 14, 3 }, { 0, 12, 3, 12 }, { 0, 0, 3, 12 }, { 0, 11, 14, 3 } };
		int[] bits = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		for (int i = 0; digits != null && i < digits.length(); i++)
			for (int s = 0; s < 7; s++)
				if ((bits[digits.charAt(i) - '0'] >> s & 1) != 0)
					g.fillRect(10 + i * 22 + seg[s][0], 8 + seg[s][1], seg[s][2], seg[s][3]);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
