package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the clinic backend: one HTTP server on 127.0.0.1:80 and the same handlers over TLS
 * on 127.0.0.1:443, with the self-signed certificate of stubs/tls/stand-in.p12 for the command
 * endpoint's hosts (stubs/hosts points every host the app names here). It keeps its state in
 * memory, loaded from stubs/server/seed, and answers POST /cmd.php by the cmd parameter, the
 * upload endpoint, the image store (404 for a name that is neither seeded nor uploaded) and the
 * web pages.
 */
public class Backend {
	/** A cmd handler: reads the form parameters, changes the store, returns the reply. */
	public interface Command {
		Map<String, Object> run(Map<String, String> p);
	}

	/** A page handler: the query parameters (a POST's form) in, the HTML out. */
	public interface Page {
		String render(Map<String, String> q);
	}

	public static final Map<String, Command> commands = new ConcurrentHashMap<String, Command>();
	public static final Map<String, Page> pages = new ConcurrentHashMap<String, Page>();
	/** Tables of records by name, each record a map of field to value. */
	public static final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	public static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	/** The image names that the seed data holds: the store answers them with the placeholder. */
	static final Set<String> seededImages = ConcurrentHashMap.newKeySet();
	/** The SMS gateway: the last code sent to each mobile. */
	public static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private static final Gson gson = new Gson();
	private static final Random random = new Random();
	private static HttpServer server;
	/** The password of stubs/tls/stand-in.p12, which the tests' JVM also takes as its trust store. */
	private static final char[] TLS_PASSWORD = "stand-in".toCharArray();
	private static int nextId = 1000;

	/** A 1x1 grey PNG, the picture of every seeded image name. */
	static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC");

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			load(new File("stubs/server/seed"));
			AccountCommands.register();
			DynamicCommands.register();
			PatientCommands.register();
			AllianceCommands.register();
			MessageCommands.register();
			MineCommands.register();
			ReceptionCommands.register();
			AllianceManageCommands.register();
			FriendCommands.register();
			IncomeCommands.register();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			server.createContext("/", Backend::handle);
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream("stubs/tls/stand-in.p12")) {
				keys.load(in, TLS_PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, TLS_PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls));
			secure.createContext("/", Backend::handle);
			secure.setExecutor(Executors.newFixedThreadPool(4));
			secure.start();
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("backend stand-in cannot start", e);
		}
	}

	private static void load(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (!f.getName().endsWith(".json")) {
				continue;
			}
			try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
				List<Map<String, Object>> rows = gson.fromJson(r, new TypeToken<List<LinkedHashMap<String, Object>>>() {
				}.getType());
				tables.put(f.getName().replace(".json", ""), new ArrayList<Map<String, Object>>(rows));
				for (Map<String, Object> row : rows) {
					for (Object v : row.values()) {
						for (String name : String.valueOf(v).split(",")) {
							if (name.matches("[\\w.-]+\\.(jpg|png)")) {
								seededImages.add(name);
							}
						}
					}
				}
			}
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.endsWith("/cmd.php") && "POST".equals(ex.getRequestMethod())) {
				out = gson.toJson(command(form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/androidGeneralUpload.do")) {
				out = gson.toJson(upload(ex)).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/v1/tfs/")) {
				String name = path.substring("/v1/tfs/".length());
				out = images.get(name);
				if (out == null && seededImages.contains(name)) {
					out = PLACEHOLDER;
				} else if (out == null) {
					status = 404;
					out = "not found".getBytes(StandardCharsets.UTF_8);
				}
				type = "image/png";
			} else {
				Page page = pages.get(path);
				if (page == null) {
					status = 404;
					out = "not found".getBytes(StandardCharsets.UTF_8);
				} else {
					String params = "POST".equals(ex.getRequestMethod())
							? new String(read(ex.getRequestBody()), StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
					out = page.render(form(params)).getBytes(StandardCharsets.UTF_8);
				}
				type = "text/html; charset=utf-8";
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// One request a connection: the app's clients keep no pooled connection that the server may have dropped.
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static Map<String, Object> command(Map<String, String> p) {
		Command c = commands.get(String.valueOf(p.get("cmd")));
		if (c == null) {
			return error("unknown cmd " + p.get("cmd"));
		}
		return c.run(p);
	}

	/** Multipart parts "data" and "file": the file's bytes are kept under a new name. */
	private static Map<String, Object> upload(HttpExchange ex) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = read(ex.getRequestBody());
		byte[] file = null;
		if (ct != null && ct.contains("boundary=")) {
			// httpmime's MultipartEntity adds "; charset=US-ASCII" after the boundary.
			String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
			file = part(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), "name=\"file\"");
		}
		if (file == null) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("status", "fail");
			r.put("msg", "no file");
			return r;
		}
		String name = "up" + newId() + ".jpg";
		images.put(name, file);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("imgName", name);
		data.put("picurl", "http://img.clinic.example/v1/tfs/" + name);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("status", "success");
		r.put("data", data);
		return r;
	}

	private static byte[] part(byte[] body, byte[] boundary, String header) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String b = new String(boundary, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(b))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0 || !part.substring(0, end).contains(header)) {
				continue;
			}
			String content = part.substring(end + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			return content.getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		return bo.toByteArray();
	}

	// ---- helpers the command classes share ----

	public static synchronized String newId() {
		return String.valueOf(++nextId);
	}

	public static List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<Map<String, Object>>());
	}

	/** The records of a table whose field equals the value. */
	public static List<Map<String, Object>> where(String table, String field, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(value).equals(String.valueOf(row.get(field)))) {
				out.add(row);
			}
		}
		return out;
	}

	public static Map<String, Object> first(String table, String field, Object value) {
		List<Map<String, Object>> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds a record with a new "id" and returns it. */
	public static Map<String, Object> insert(String table, Map<String, Object> row) {
		row.put("id", newId());
		table(table).add(row);
		return row;
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("errcode", "0");
		r.put("msg", "成功");
		r.put("data", data);
		return r;
	}

	public static Map<String, Object> error(String msg) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("errcode", "1");
		r.put("msg", msg);
		r.put("data", new ArrayList<Object>());
		return r;
	}

	/** cmd 0101's gateway: a new six-digit code for the mobile, kept and printed. */
	public static String sendSms(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		return code;
	}
}
