package com.iflytek.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's server (commands, files, uploads, a website page) and the TTS engine behind
 * its synth server: real logic over the data folder it is given.
 */
public class StubServer {
	private static final File UPLOADS = new File(System.getProperty("java.io.tmpdir"), "uploads");
	private static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

	private HttpServer http;
	private ExecutorService pool;
	private File dataDir;
	private String host;
	private JSONArray works;
	private JSONArray scenes;
	private JSONArray templates;
	private JSONArray servers;
	private JSONArray sensitiveWords;
	private long ringDelay;
	private final Set<String> favourites = ConcurrentHashMap.newKeySet();
	private final Map<String, String> ringWorks = new ConcurrentHashMap<String, String>();
	private final Map<String, Long> ringRequested = new ConcurrentHashMap<String, Long>();

	private StubServer(File dataDir, int port) throws IOException, JSONException {
		this.dataDir = dataDir;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		host = "http://127.0.0.1:" + port();
		works = new JSONArray(read("works.json", "[]"));
		scenes = new JSONArray(read("scenes.json", "[]"));
		templates = new JSONArray(read("templates.json", "[]"));
		servers = new JSONArray(read("synth_servers.json", "[]"));
		sensitiveWords = new JSONArray(read("sensitive_words.json", "[]"));
		ringDelay = new JSONObject(read("config.json", "{}")).optLong("ring_delay_ms", 1500);
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StubServer start(File dataDir, int port) throws IOException, JSONException {
		return new StubServer(dataDir, port);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18080);
		System.out.println("StubServer on " + server.host);
		Thread.currentThread().join();
	}

	/**
	 * The data file's text with {host} replaced by this server's address, or the default if it is missing.
	 */
	private String read(String name, String missing) throws IOException {
		File file = new File(dataDir, name);
		return file.isFile() ? Files.readString(file.toPath()).replace("{host}", host) : missing;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.startsWith("files/"))
				file(exchange, path.substring("files/".length()));
			else if (path.startsWith("files-uploaded/"))
				serve(exchange, new File(UPLOADS, path.substring("files-uploaded/".length())));
			else if (path.startsWith("web/"))
				send(exchange, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><meta charset=utf-8><body><p>/"
						+ path + "</p></body></html>").getBytes(UTF_8));
			else if (path.equals("tts"))
				send(exchange, 200, "audio/wav", wav(query.get("text"), query.getOrDefault("speaker", "")));
			else if (path.equals("upload"))
				upload(exchange, query.get("name"), body);
			else
				json(exchange, answer(path, new JSONObject(new String(body, UTF_8))));
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					query.put(URLDecoder.decode(pair.substring(0, equals), UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), UTF_8));
			}
		return query;
	}

	private void upload(HttpExchange exchange, String name, byte[] body) throws IOException, JSONException {
		String fileName = new File(name).getName();
		UPLOADS.mkdirs();
		Files.write(new File(UPLOADS, fileName).toPath(), body);
		json(exchange, ok().put("url", host + "/files-uploaded/" + URLEncoder.encode(fileName, UTF_8).replace("+", "%20")));
	}

	private JSONObject answer(String command, JSONObject params) throws JSONException {
		String worksId = params.optString("works_id");
		JSONObject worksItem = find(works, "works_id", worksId);
		boolean userWorks = worksItem != null && worksItem.optBoolean("user");
		JSONObject template = find(templates, "id", params.optString("template_id", params.optString("id")));
		switch (command) {
		case "works_qry":
			return worksItem == null || userWorks ? fail("作品不存在") : ok().put("works", worksItem);
		case "user_works_qry_single":
			return userWorks ? ok().put("user_works", worksItem) : fail("作品不存在");
		case "user_favorite_qry":
			return ok().put("stored", favourites.contains(worksId) ? 1 : 0);
		case "user_store":
			return store(worksItem, worksId);
		case "user_unstore":
			return unstore(params.optJSONArray("works_ids"));
		case "scene_qry":
			JSONObject scene = find(scenes, "scene_no", params.optString("scene_no"));
			return scene == null ? fail("场景不存在") : ok().put("scene", scene);
		case "ring_h5url_gen":
			return ringLinkGen(worksItem, worksId);
		case "ring_h5url_get":
			return ringLinkGet(params.optString("gen_id"));
		case "comm_audit_text":
			return auditText(params.optString("text"));
		case "video_template_detail":
			return template == null ? fail("模板不存在") : ok().put("template", template);
		case "video_price_list":
			return template == null ? fail("模板不存在") : ok().put("price_list", new JSONArray().put(
					new JSONObject().put("amount", template.get("price"))));
		case "app_cfg_synth_server":
			return ok().put("servers", servers);
		case "pay_order_gen":
			return payOrderGen(template);
		}
		return null;
	}

	private JSONObject store(JSONObject worksItem, String worksId) throws JSONException {
		if (worksItem == null)
			return fail("作品不存在");
		favourites.add(worksId);
		return ok();
	}

	private JSONObject unstore(JSONArray worksIds) throws JSONException {
		for (int i = 0; worksIds != null && i < worksIds.length(); i++)
			favourites.remove(worksIds.getString(i));
		return ok();
	}

	private JSONObject ringLinkGen(JSONObject worksItem, String worksId) throws JSONException {
		if (worksItem == null)
			return fail("作品不存在");
		String genId = UUID.randomUUID().toString();
		ringRequested.put(genId, System.currentTimeMillis());
		ringWorks.put(genId, worksId);
		return ok().put("gen_id", genId);
	}

	private JSONObject ringLinkGet(String genId) throws JSONException {
		if (!ringWorks.containsKey(genId))
			return fail("彩铃链接不存在");
		if (System.currentTimeMillis() - ringRequested.get(genId) < ringDelay)
			return result("2001", "彩铃链接生成中");
		return ok().put("url", host + "/web/ring.html?works_id=" + ringWorks.get(genId));
	}

	private JSONObject auditText(String text) throws JSONException {
		JSONArray found = new JSONArray();
		for (int i = 0; i < sensitiveWords.length(); i++)
			if (text.contains(sensitiveWords.getString(i)))
				found.put(new JSONObject().put("text", sensitiveWords.getString(i)));
		if (found.length() == 0)
			return ok().put("audit_ret", 1);
		return ok().put("audit_ret", 0).put("mSenstiveWordList", found);
	}

	/**
	 * Publishes a free template's video as a works; a template with a price is refused, as nothing was paid.
	 */
	private static JSONObject payOrderGen(JSONObject template) throws JSONException {
		if (template == null)
			return fail("模板不存在");
		if (template.optInt("price") > 0)
			return fail("未支付");
		return ok().put("works_id", "v" + UUID.randomUUID());
	}

	private void file(HttpExchange exchange, String path) throws IOException {
		if (path.startsWith("fonts/") && path.endsWith(".ttf")) {
			serve(exchange, FONT);
			return;
		}
		File file = new File(dataDir, "files/" + path);
		if (path.startsWith("packages/") && path.endsWith(".zip") && !file.isFile()) {
			File packageDir = new File(dataDir, path.substring(0, path.length() - ".zip".length()));
			if (packageDir.isDirectory()) {
				send(exchange, 200, "application/zip", zip(packageDir));
				return;
			}
			file = new File(dataDir, path);
		}
		JSONObject worksItem = file.isFile() ? null : find(works, "audio_url", host + "/files/" + path);
		if (worksItem != null)
			send(exchange, 200, "audio/wav", wav(worksItem.optString("works_text"), worksItem.optString("speaker_no")));
		else
			serve(exchange, file);
	}

	private static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File file : dir.listFiles())
				if (file.isFile()) {
					zip.putNextEntry(new ZipEntry(file.getName()));
					zip.write(Files.readAllBytes(file.toPath()));
				}
		}
		return bytes.toByteArray();
	}

	private static void serve(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String name = file.getName();
		String extension = name.substring(name.lastIndexOf('.') + 1);
		String type = Map.of("wav", "audio/wav", "mp4", "video/mp4", "png", "image/png", "zip", "application/zip",
				"txt", "text/plain; charset=utf-8", "ttf", "font/ttf").getOrDefault(extension, "application/octet-stream");
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	/**
	 * The TTS engine: 16-bit mono 8 kHz WAV, 200 ms of a tone per character, its pitch set by the speaker.
	 */
	static byte[] wav(String text, String speaker) {
		// Unlike a real TTS engine, which speaks the text, this stub returns only a sine tone,
		// 1600 samples (200 ms at 8 kHz) per code point, so no words can be heard; for example,
		// three characters give 4800 samples and a file of 44 + 2 × 4800 = 9644 bytes.
		int samples = Math.max(1, text.codePointCount(0, text.length())) * 1600;
		ByteBuffer buffer = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put("RIFF".getBytes(UTF_8)).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes(UTF_8)).putInt(16);
		buffer.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		buffer.put("data".getBytes(UTF_8)).putInt(2 * samples);
		double frequency = 200 + Math.floorMod(speaker.hashCode(), 600);
		for (int i = 0; i < samples; i++)
			buffer.putShort((short) (8000 * Math.sin(2 * Math.PI * frequency * i / 8000)));
		return buffer.array();
	}

	private static JSONObject find(JSONArray items, String key, String value) {
		for (int i = 0; i < items.length(); i++)
			if (items.optJSONObject(i).optString(key).equals(value))
				return items.optJSONObject(i);
		return null;
	}

	private static JSONObject result(String status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message);
	}

	private static JSONObject ok() throws JSONException {
		return result("0000", "成功");
	}

	private static JSONObject fail(String message) throws JSONException {
		return result("1001", message);
	}

	private static void json(HttpExchange exchange, JSONObject answer) throws IOException {
		if (answer == null)
			send(exchange, 404, "text/plain", "unknown command".getBytes(UTF_8));
		else
			send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
