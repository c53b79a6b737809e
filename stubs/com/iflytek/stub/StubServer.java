package com.iflytek.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;
import java.util.zip.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Stands in for the app's server (API, files, TTS synth server): real logic over the data folder it is given. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class StubServer {
  private HttpServer http;
  private ExecutorService pool;
  private File dir, up = new File(System.getProperty("java.io.tmpdir"), "uploads");
  private String host;
  private List works, scenes, templates, servers, words;
  private long delay = 1500;
  private final Set<String> fav = ConcurrentHashMap.newKeySet();
  private final Map<String, Object[]> gens = new ConcurrentHashMap<>();

  public static StubServer start(File dataDir, int port) throws IOException {
    StubServer s = new StubServer();
    s.dir = dataDir;
    s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    s.host = "http://127.0.0.1:" + s.port();
    s.works = s.list("works.json");
    s.scenes = s.list("scenes.json");
    s.templates = s.list("templates.json");
    s.servers = s.list("synth_servers.json");
    s.words = s.list("sensitive_words.json");
    Object c = s.load("config.json");
    if (c != null) s.delay = ((Number) ((Map) c).getOrDefault("ring_delay_ms", 1500L)).longValue();
    s.pool = Executors.newFixedThreadPool(4);
    s.http.setExecutor(s.pool);
    s.http.createContext("/", s::handle);
    s.http.start();
    return s;
  }

  public void stop() { http.stop(0); pool.shutdownNow(); }

  public int port() { return http.getAddress().getPort(); }

  public static void main(String[] a) throws Exception {
    StubServer s = start(new File(a[0]), a.length > 1 ? Integer.parseInt(a[1]) : 18080);
    System.out.println("StubServer on " + s.host);
    Thread.currentThread().join();
  }

  private Object load(String n) throws IOException {
    File f = new File(dir, n);
    return f.isFile() ? new J(Files.readString(f.toPath()).replace("{host}", host)).v() : null;
  }

  private List list(String n) throws IOException {
    Object o = load(n);
    return o == null ? new ArrayList() : (List) o;
  }

  private void handle(HttpExchange x) throws IOException {
    try {
      URI u = x.getRequestURI();
      byte[] b = x.getRequestBody().readAllBytes();
      String p = u.getPath().substring(1), t = new String(b, UTF_8).trim();
      Map q = new HashMap();
      form(q, u.getRawQuery());
      if (p.contains("..")) send(x, 404, "text/plain", new byte[0]);
      else if (p.startsWith("files/")) file(x, p.substring(6));
      else if (p.startsWith("files-uploaded/")) serve(x, new File(up, p.substring(15)), p);
      else if (p.startsWith("web/"))
        send(x, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><meta charset=utf-8><body><p>/" + p + "</p></body></html>").getBytes(UTF_8));
      else if (p.equals("tts")) {
        if (t.startsWith("{")) q.putAll((Map) new J(t).v());
        else form(q, t);
        send(x, 200, "audio/wav", wav(s(q.get("text")), s(q.get("speaker"))));
      } else if (p.equals("upload") || p.equals("video_upload")) {
        String n = new File(s(q.getOrDefault("name", "video.mp4"))).getName();
        up.mkdirs();
        Files.write(new File(up, n).toPath(), b);
        json(x, ok("url", host + "/files-uploaded/" + URLEncoder.encode(n, UTF_8).replace("+", "%20")));
      } else {
        Object r = cmd(p, t.isEmpty() ? q : (Map) new J(t).v());
        if (r == null) send(x, 404, "text/plain", "unknown command".getBytes());
        else json(x, r);
      }
    } catch (Exception e) {
      send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
    }
  }

  private Object cmd(String p, Map q) {
    String id = s(q.get("works_id"));
    Map w = find(works, "works_id", id), t;
    boolean user = w != null && Boolean.TRUE.equals(w.get("user"));
    switch (p) {
      case "works_qry": return w == null || user ? fail("作品不存在") : ok("works", w);
      case "user_works_qry_single": return user ? ok("user_works", w) : fail("作品不存在");
      case "user_favorite_qry": return ok("stored", fav.contains(id) ? 1 : 0);
      case "user_store":
        if (w == null) return fail("作品不存在");
        fav.add(id);
        return ok();
      case "user_unstore":
        for (Object o : (List) q.getOrDefault("works_ids", List.of())) fav.remove(s(o));
        return ok();
      case "scene_qry":
        t = find(scenes, "scene_no", s(q.get("scene_no")));
        return t == null ? fail("场景不存在") : ok("scene", t);
      case "ring_h5url_gen":
        if (w == null) return fail("作品不存在");
        String g = UUID.randomUUID().toString();
        gens.put(g, new Object[]{System.currentTimeMillis(), id});
        return ok("gen_id", g);
      case "ring_h5url_get":
        Object[] r = gens.get(s(q.get("gen_id")));
        if (r == null) return fail("彩铃链接不存在");
        if (System.currentTimeMillis() - (Long) r[0] < delay) return res("2001", "彩铃链接生成中");
        return ok("url", host + "/web/ring.html?works_id=" + r[1]);
      case "comm_audit_text":
        List l = new ArrayList();
        for (Object o : words) if (s(q.get("text")).contains((String) o)) l.add(m("text", o));
        return l.isEmpty() ? ok("audit_ret", 1) : ok("audit_ret", 0, "mSenstiveWordList", l);
      case "video_template_detail":
        t = find(templates, "id", s(q.get("id")));
        return t == null ? fail("模板不存在") : ok("template", t);
      case "video_price_list":
        t = find(templates, "id", s(q.get("template_id")));
        return t == null ? fail("模板不存在") : ok("price_list", List.of(m("pay_type", t.get("pay_type"), "amount", t.get("price"))));
      case "app_cfg_synth_server": return ok("servers", servers);
      case "pay_order_gen":
        t = find(templates, "id", s(q.get("template_id")));
        return t == null ? fail("模板不存在") : ok("order_id", UUID.randomUUID().toString(), "works_id", "v" + UUID.randomUUID());
    }
    return null;
  }

  private void file(HttpExchange x, String p) throws IOException {
    if (p.startsWith("fonts/") && p.endsWith(".ttf")) {
      Path f = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
      if (!Files.isRegularFile(f)) try (Stream<Path> s = Files.walk(Paths.get("/usr/share/fonts"))) {
        f = s.filter(z -> z.toString().endsWith(".ttf")).findFirst().get();
      }
      send(x, 200, "font/ttf", Files.readAllBytes(f));
      return;
    }
    File f = new File(dir, "files/" + p), d = new File(dir, p.replaceAll("\\.zip$", ""));
    if (p.startsWith("packages/") && p.endsWith(".zip")) {
      if (d.isDirectory()) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
          for (File e : d.listFiles()) if (e.isFile()) {
            z.putNextEntry(new ZipEntry(e.getName()));
            z.write(Files.readAllBytes(e.toPath()));
          }
        }
        send(x, 200, "application/zip", o.toByteArray());
        return;
      }
      if (!f.isFile()) f = new File(dir, p);
    }
    if (!f.isFile() && p.endsWith(".mp4"))
      send(x, 200, "video/mp4", ByteBuffer.allocate(24).putInt(24).put("ftypisom".getBytes()).putInt(512).put("isommp41".getBytes()).array());
    else if (!f.isFile() && p.endsWith(".wav")) {
      Map w = find(works, "audio_url", host + "/files/" + p);
      if (w == null) send(x, 404, "text/plain", new byte[0]);
      else send(x, 200, "audio/wav", wav(s(w.get("works_text")), s(w.get("speaker_no"))));
    } else serve(x, f, p);
  }

  private static void serve(HttpExchange x, File f, String p) throws IOException {
    if (!f.isFile()) { send(x, 404, "text/plain", new byte[0]); return; }
    String e = p.substring(p.lastIndexOf('.') + 1);
    send(x, 200, Map.of("wav", "audio/wav", "mp4", "video/mp4", "png", "image/png", "zip", "application/zip",
        "txt", "text/plain; charset=utf-8").getOrDefault(e, "application/octet-stream"), Files.readAllBytes(f.toPath()));
  }

  static byte[] wav(String t, String sp) {
    int n = Math.max(1, t.codePointCount(0, t.length())) * 1600;
    ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
        .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
    double f = 200 + Math.floorMod(sp.hashCode(), 600);
    for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * f * i / 8000)));
    return b.array();
  }

  private static void form(Map q, String s) {
    if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
      int e = kv.indexOf('=');
      if (e > 0) q.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
    }
  }

  private static String s(Object o) { return o == null ? "" : String.valueOf(o); }

  private static Map find(List l, String k, String v) {
    for (Object o : l) if (s(((Map) o).get(k)).equals(v)) return (Map) o;
    return null;
  }

  private static Map m(Object... kv) {
    Map r = new LinkedHashMap();
    for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
    return r;
  }

  private static Map res(String st, String msg, Object... kv) {
    Map r = m("status", st, "message", msg);
    r.putAll(m(kv));
    return r;
  }

  private static Map ok(Object... kv) { return res("0000", "成功", kv); }

  private static Map fail(String msg) { return res("1001", msg); }

  private static void json(HttpExchange x, Object o) throws IOException {
    StringBuilder b = new StringBuilder();
    w(b, o);
    send(x, 200, "application/json; charset=utf-8", b.toString().getBytes(UTF_8));
  }

  private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
    try (OutputStream o = x.getResponseBody()) { o.write(b); }
  }

  static void w(StringBuilder b, Object o) {
    int n = 0;
    if (o instanceof Map) {
      b.append('{');
      for (Map.Entry e : ((Map<?, ?>) o).entrySet()) {
        if (n++ > 0) b.append(',');
        w(b, s(e.getKey()));
        b.append(':');
        w(b, e.getValue());
      }
      b.append('}');
    } else if (o instanceof List) {
      b.append('[');
      for (Object e : (List) o) { if (n++ > 0) b.append(','); w(b, e); }
      b.append(']');
    } else if (o instanceof String) {
      b.append('"');
      for (char c : ((String) o).toCharArray())
        if (c == '"' || c == '\\') b.append('\\').append(c);
        else if (c < 32) b.append(String.format("\\u%04x", (int) c));
        else b.append(c);
      b.append('"');
    } else b.append(o);
  }

  static class J {
    String s;
    int i;

    J(String s) { this.s = s; }

    char c() {
      while (Character.isWhitespace(s.charAt(i))) i++;
      return s.charAt(i);
    }

    Object v() {
      char c = c();
      if (c == '{' || c == '[') {
        Map m = new LinkedHashMap();
        List l = new ArrayList();
        i++;
        if (c() == c + 2) { i++; return c == '{' ? m : l; }
        for (;;) {
          if (c == '[') l.add(v());
          else { Object k = v(); c(); i++; m.put(k, v()); }
          if (c() != ',') { i++; return c == '{' ? m : l; }
          i++;
        }
      }
      if (c == '"') {
        StringBuilder b = new StringBuilder();
        for (char d; (d = s.charAt(++i)) != '"'; )
          if (d != '\\') b.append(d);
          else if ((d = s.charAt(++i)) == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
          else b.append(d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d);
        i++;
        return b.toString();
      }
      int j = i;
      while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
      if (j < i) {
        String n = s.substring(j, i);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
      }
      for (String w : new String[]{"true", "false", "null"})
        if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
      throw new IllegalArgumentException("bad JSON at " + i);
    }
  }
}
