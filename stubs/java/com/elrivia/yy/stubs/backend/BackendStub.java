// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that answers the app's ApiClient
// calls from its own in-memory state (seeded from stubs/backend-seed.json). Not part of the app.
package com.elrivia.yy.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in. Every app call is POST /{method} with form parameters (UTF-8); the handler
 * registered under that method name answers with a Map or object that gson turns into the JSON reply
 * ("code" "0000" on success, else another code and "errorMsg").
 *
 * Area handlers live in one class per area, each with a static register(BackendStub); add the
 * call to the constructor below.
 */
public class BackendStub {

	/** One server method: gets the form parameters, returns the reply object. */
	public interface Handler {
		Object handle(Map<String, String> params) throws Exception;
	}

	/** Thrown by handlers and helpers; becomes fail(code, msg). */
	public static class ApiError extends RuntimeException {
		public final String code;

		public ApiError(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A doctor's account. tel is the key and the XMPP user name. */
	public static class Account {
		public String tel;
		public String password; // HTTP password; null until set (SMS-only sign-up)
		public String name;
		public String state; // "1" approved, "2" under review, "3" no identity info yet
		public String userType;
		public String inviteCode;
		public String title;
		public String workAt;
		public String goodAt;
		public String areaCode;
		public String address;
		public String headUrl;
		public String authImgList;
		public Map<String, String> certification; // last title-certification request
	}

	/** An invitation code; kind "2" = invited by a doctor, "1" = by a promoter. */
	public static class Invitation {
		public String code;
		public String kind;
		public String inviterTel;
		public String inviterName;
	}

	public static final String OK = "0000";
	/** Generic failure: bad or missing parameter, unknown item. */
	public static final String ERR = "0001";
	/** No signed-in user (param user missing or unknown). */
	public static final String ERR_NO_USER = "0002";
	/** Wrong SMS code or password. */
	public static final String ERR_CHECK = "0003";
	/** No handler for the method. */
	public static final String ERR_NO_METHOD = "9999";

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();

	// ---- state (guarded by this) ----
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final Map<String, Invitation> invitations = new LinkedHashMap<>();
	/** Area tree: provinces -> cities -> districts, each {areaName, areaCode, areaList}. */
	public final JsonArray areas;
	/** Clinics by area code, each {addressId, clinicName, detailAddress}. */
	public final Map<String, List<JsonObject>> clinics = new LinkedHashMap<>();
	/** The pharmacopoeia: MedicineInfoEntity fields. */
	public final List<JsonObject> herbs = new ArrayList<>();
	private final Map<String, String> smsCodes = new HashMap<>(); // tel + "/" + type -> code
	private final Map<String, String> boundMacs = new HashMap<>(); // tel -> mac
	private final Map<String, byte[]> images = new HashMap<>();
	/** Static web pages by file name (e.g. the agreement pages), served at GET /{name}. */
	public final Map<String, String> pages = new HashMap<>();
	private int nextImageId = 1;

	/** The prescriptions area, whose advice entries the patients area's case records name; it keeps the orders. */
	public RxApi rx;
	/** The appointments, which the patients area lists and counts. */
	public ScheduleApi schedule;
	/** The doctor's fees (a case-book prescription's price) and the wallet. */
	public WalletApi wallet;
	/** The patients' own accounts (name, sex, age). */
	public ContactsApi contacts;
	private final Map<String, Handler> handlers = new HashMap<>();
	private HttpServer server;
	private ExecutorService executor;

	public BackendStub(Path seed) throws IOException {
		JsonObject root = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject();
		areas = root.has("areas") ? root.getAsJsonArray("areas") : new JsonArray();
		if (root.has("clinics")) {
			for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("clinics").entrySet()) {
				List<JsonObject> list = new ArrayList<>();
				e.getValue().getAsJsonArray().forEach(c -> list.add(c.getAsJsonObject()));
				clinics.put(e.getKey(), list);
			}
		}
		if (root.has("herbs")) {
			root.getAsJsonArray("herbs").forEach(h -> herbs.add(h.getAsJsonObject()));
		}
		if (root.has("invitations")) {
			for (JsonElement e : root.getAsJsonArray("invitations")) {
				Invitation inv = GSON.fromJson(e, Invitation.class);
				invitations.put(inv.code, inv);
			}
		}
		if (root.has("doctors")) {
			for (JsonElement e : root.getAsJsonArray("doctors")) {
				Account a = GSON.fromJson(e, Account.class);
				accounts.put(a.tel, a);
			}
		}
		// one line per area
		SigninApi.register(this);
		PatientsApi.register(this);
		ChatApi.register(this);
		ContactsApi.register(this);
		ScheduleApi.register(this);
		WalletApi.register(this);
		ProfileApi.register(this);
		RxApi.register(this);
	}

	public void register(String method, Handler handler) {
		handlers.put(method, handler);
	}

	// ---- start / stop ----

	/** Starts on 127.0.0.1:port (0 = any free port) with the seed from YY_BACKEND_SEED or stubs/backend-seed.json. */
	public static BackendStub start(int port) throws IOException {
		return start(port, seedPath());
	}

	public static BackendStub start(int port, Path seed) throws IOException {
		BackendStub stub = new BackendStub(seed);
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		stub.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		});
		stub.server.setExecutor(stub.executor);
		stub.server.createContext("/", stub::serve);
		stub.server.start();
		log("listening on http://127.0.0.1:" + stub.getPort() + "/ (seed " + seed.toAbsolutePath().normalize() + ")");
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	static Path seedPath() {
		String env = System.getenv("YY_BACKEND_SEED");
		if (env != null && !env.isEmpty()) {
			return Paths.get(env);
		}
		// from the repo root, from stubs/, or from a subfolder of the repo
		for (String candidate : new String[] {"stubs/backend-seed.json", "backend-seed.json", "../stubs/backend-seed.json"}) {
			Path p = Paths.get(candidate);
			if (Files.isRegularFile(p)) {
				return p;
			}
		}
		throw new IllegalStateException("backend-seed.json not found from " + Paths.get("").toAbsolutePath()
				+ "; set YY_BACKEND_SEED");
	}

	public static void main(String[] args) throws Exception {
		String env = System.getenv("YY_BACKEND_PORT");
		BackendStub stub = start(env == null || env.isEmpty() ? 8088 : Integer.parseInt(env));
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		Thread.currentThread().join();
	}

	// ---- reply helpers ----

	/** {"code":"0000", k1: v1, ...} */
	public static Map<String, Object> ok(Object... keyValues) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("code", OK);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			reply.put((String) keyValues[i], keyValues[i + 1]);
		}
		return reply;
	}

	public static Map<String, Object> fail(String code, String msg) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("code", code);
		reply.put("errorMsg", msg);
		return reply;
	}

	/** The parameter's value; ApiError when missing or empty. */
	public static String need(Map<String, String> params, String name) {
		String v = params.get(name);
		if (v == null || v.isEmpty()) {
			throw new ApiError(ERR, "缺少参数 " + name);
		}
		return v;
	}

	/** The account of tel; ApiError when there is none. */
	public Account account(String tel) {
		Account a = accounts.get(tel);
		if (a == null) {
			throw new ApiError(ERR, "该手机号未注册");
		}
		return a;
	}

	/** The signed-in doctor, from param user (the app's user.tel property). */
	public Account user(Map<String, String> params) {
		Account a = accounts.get(params.get("user"));
		if (a == null) {
			throw new ApiError(ERR_NO_USER, "请先登录");
		}
		return a;
	}

	/** Gives the account, its bound mac and its invitations the new number. */
	public void moveAccount(String oldTel, String newTel) {
		Account a = accounts.remove(oldTel);
		a.tel = newTel;
		accounts.put(newTel, a);
		String mac = boundMacs.remove(oldTel);
		if (mac != null) {
			boundMacs.put(newTel, mac);
		}
		for (Invitation inv : invitations.values()) {
			if (oldTel.equals(inv.inviterTel)) {
				inv.inviterTel = newTel;
			}
		}
	}

	// ---- SMS gateway ----

	/** Makes a new 4-digit code for (tel, type), replacing the old one, and "sends" it (the log). */
	public String newSmsCode(String tel, String type) {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		smsCodes.put(tel + "/" + type, code);
		log("SMS gateway: to " + tel + " type " + type + " code " + code);
		return code;
	}

	/** Checks the code for (tel, type) and uses it up; ApiError when wrong. */
	public void useSmsCode(String tel, String type, String code) {
		String want = smsCodes.get(tel + "/" + type);
		if (want == null || !want.equals(code)) {
			throw new ApiError(ERR_CHECK, "验证码错误");
		}
		smsCodes.remove(tel + "/" + type);
	}

	// ---- stand-in calls the app never makes (tests and tries) ----

	/** The current unused SMS code for (tel, type), or null. */
	public synchronized String smsCode(String tel, String type) {
		return smsCodes.get(tel + "/" + type);
	}

	/** Approves a doctor under review (state "2" -> "1"); false when there is no such doctor. */
	public synchronized boolean approve(String tel) {
		Account a = accounts.get(tel);
		if (a == null || !"2".equals(a.state)) {
			return false;
		}
		a.state = "1";
		log("approved " + tel);
		return true;
	}

	// ---- XMPP password rule ----

	/**
	 * "(code)mac": accepted when code is tel's current type-1 SMS code (used up; mac is then bound to tel).
	 * "(password)mac": accepted when password is tel's HTTP password (mac, if any, is then bound).
	 * "mac": accepted when it equals the bound mac.
	 */
	public synchronized boolean xmppAuth(String user, String password) {
		if (user == null || password == null) {
			return false;
		}
		String tel = user.contains("@") ? user.substring(0, user.indexOf('@')) : user;
		tel = tel.trim().toLowerCase();
		int close = password.indexOf(')');
		if (password.startsWith("(") && close > 0) {
			String code = password.substring(1, close);
			String mac = password.substring(close + 1);
			String want = smsCodes.get(tel + "/1");
			if (want != null && want.equals(code) && !mac.isEmpty()) {
				smsCodes.remove(tel + "/1");
				boundMacs.put(tel, mac);
				log("xmpp: " + tel + " signed in with SMS code, bound " + mac);
				return true;
			}
			// the password sign-in (LoginActivity) sends "(password)mac"; mac may be empty there
			Account acc = accounts.get(tel);
			if (acc != null && acc.password != null && acc.password.equals(code)) {
				if (!mac.isEmpty()) {
					boundMacs.put(tel, mac);
				}
				log("xmpp: " + tel + " signed in with password");
				return true;
			}
		}
		String bound = boundMacs.get(tel);
		return bound != null && bound.equals(password);
	}

	// ---- images ----

	/** Stores a Base64 JPEG and returns its URL. */
	public String storeImage(String base64) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new ApiError(ERR, "图片数据无效");
		}
		String id = String.valueOf(nextImageId++);
		images.put(id, bytes);
		return imageUrl(id);
	}

	/** Stores params image0, image1, ... and returns their URLs in order. */
	public List<String> storeImages(Map<String, String> params) {
		List<String> urls = new ArrayList<>();
		for (int i = 0; params.containsKey("image" + i); i++) {
			urls.add(storeImage(params.get("image" + i)));
		}
		return urls;
	}

	public String imageUrl(String id) {
		return "http://127.0.0.1:" + getPort() + "/img/" + id + ".jpg";
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			}
			if (path.startsWith("/img/")) {
				serveImage(ex, path.substring("/img/".length()).replaceFirst("\\.jpg$", ""));
			} else if (path.equals("/_stub/sms")) {
				String code = smsCode(params.get("tel"), params.getOrDefault("type", "1"));
				send(ex, code == null ? 404 : 200, "text/plain", code == null ? "no code" : code);
			} else if (path.equals("/_stub/approve")) {
				boolean done = approve(params.get("tel"));
				send(ex, done ? 200 : 404, "text/plain", done ? "ok" : "no doctor under review");
			} else if (pages.containsKey(path.substring(1))) {
				send(ex, 200, "text/html; charset=UTF-8", pages.get(path.substring(1)));
			} else if (path.equals("/xmpp/auth")) {
				boolean good = xmppAuth(params.get("user"), params.get("password"));
				log("xmpp auth " + params.get("user") + " -> " + (good ? "ok" : "denied"));
				send(ex, good ? 200 : 403, "text/plain", good ? "ok" : "denied");
			} else {
				String method = path.substring(path.lastIndexOf('/') + 1);
				log(ex.getRequestMethod() + " " + method + " " + shorten(params));
				Object reply = call(method, params);
				send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** Runs the handler for method; what the HTTP path runs, callable from Java too. */
	public synchronized Object call(String method, Map<String, String> params) throws Exception {
		Handler h = handlers.get(method);
		if (h == null) {
			log("NO HANDLER for " + method);
			return fail(ERR_NO_METHOD, "backend stand-in: no method " + method);
		}
		try {
			return h.handle(params);
		} catch (ApiError e) {
			log(method + " -> " + e.code + " " + e.getMessage());
			return fail(e.code, e.getMessage());
		}
	}

	private synchronized void serveImage(HttpExchange ex, String id) throws IOException {
		byte[] bytes = images.get(id);
		if (bytes == null) {
			send(ex, 404, "text/plain", "no image " + id);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "image/jpeg");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String shorten(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			String v = e.getValue();
			sb.append(e.getKey()).append('=').append(v.length() > 60 ? "(" + v.length() + " chars)" : v).append(' ');
		}
		return sb.toString().trim();
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}
}
