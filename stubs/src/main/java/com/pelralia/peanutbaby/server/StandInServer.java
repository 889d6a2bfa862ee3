/*
 * Stand-in for the app's server, which can't be had here: a small working HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port. Its state (users, tokens, codes, what
 * users write) lives in memory and starts fresh each run; content the app only reads comes from the
 * data files standin/<area>.json. Replies are computed from the request and that state, in the app's
 * shape: {"result":"ok","data":{...}}, or {"result":"error","errcode":N,"errmsg":"..."}.
 * Each area's endpoints live in a class of their own, registered in the constructor; the helpers
 * they share (paging, pictures, commands, body members, pages) live here.
 */
package com.pelralia.peanutbaby.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelralia.peanutbaby.server.Users.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StandInServer {
    /** Error codes the app knows. */
    public static final int ERR_PARAM = 10001;
    public static final int ERR_SIG = 10002;
    public static final int ERR_TOKEN = 30005;
    public static final int ERR_NO_MORE = 30007;
    public static final int ERR_UPLOAD = 30026;

    /** One endpoint. It returns the "data" of an ok reply (a JsonElement or any object Gson writes), or a Raw reply. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A refusal in the app's error shape. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply that isn't JSON (XML, HTML, files). */
    public static class Raw {
        final String contentType;
        final byte[] body;
        /** The HTTP status; 200 unless a download is refused. */
        int status = 200;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        public Raw(int status, String contentType, String body) {
            this(contentType, body);
            this.status = status;
        }

        public Raw(String contentType, String body) {
            this(contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The request as a handler sees it. */
    public class Req {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        /** The query as sent, still URL-encoded (null when there is none). */
        final String rawQuery;

        Req(String path, String rawQuery, Map<String, String> params, byte[] body) {
            this.path = path;
            this.rawQuery = rawQuery;
            this.params = params;
            this.body = body;
        }

        /** Refuses (10002) a request that BasicTool.getSidUrl / getSidUrlWithBody did not sign. */
        public void checkSig() throws ApiError {
            if (!com.pelralia.libcore.url.URLSig.verify("peanutbaby", path + (rawQuery == null ? "" : "?" + rawQuery), bodyText())) {
                throw new ApiError(ERR_SIG, "请求签名校验失败");
            }
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public String need(String name) throws ApiError {
            String v = params.get(name);
            if (v == null || v.isEmpty()) {
                throw new ApiError(ERR_PARAM, "缺少参数 " + name);
            }
            return v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject bodyJson() throws ApiError {
            try {
                return JsonParser.parseString(bodyText()).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(ERR_PARAM, "请求内容不是 JSON");
            }
        }

        /** The signed-in user named by access and userid, or null when the request carries no valid token. */
        public User optionalUser() {
            return users.byToken(param("access"), param("userid"));
        }

        /** The signed-in user; a missing or stale token is refused with 30005. */
        public User user() throws ApiError {
            User u = optionalUser();
            if (u == null) {
                throw new ApiError(ERR_TOKEN, "登录已失效，请重新登录");
            }
            return u;
        }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, JsonObject> data = new LinkedHashMap<>();
    public final Users users = new Users();
    /** Uploaded files by id, served back under /peanut/file/<id>. */
    public final List<byte[]> uploads = new ArrayList<>();
    /** The users' coupons (shared by the Me and consult areas). */
    public final Coupons coupons = new Coupons(this);
    /** Each user's message center; areas add to it with messages.add(userId, ...). */
    public final Messages messages = new Messages();
    /** Accounts, codes and sign-in; tests read the code a phone was "sent" with account.lastCode(phone). */
    public final AccountApi account;
    /** Consult orders and complaints; tests move an order on with consult.advance(id, status). */
    public final ConsultApi consult;
    /** Questions and answers; the search finds questions with qa.searchQuestions(keyword). */
    public final QaApi qa;
    /** Circles and posts; the daily article takes its discussions from circle.discussItems(n). */
    public final CircleApi circle;
    /** The start and the shell; tests read the device reports taken with shell.reports. */
    public final ShellApi shell;
    /** Requests being answered, and when the last answer ended (tests let replies land before they end). */
    private final AtomicInteger answering = new AtomicInteger();
    private volatile long lastAnswered;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::answer);
        route("/peanut/file/", req -> file(req.path.substring("/peanut/file/".length())));
        route("/img/", req -> new Raw("image/png", placeholderPng(req.path)));
        shell = new ShellApi(this);
        account = new AccountApi(this);
        new MeApi(this);
        consult = new ConsultApi(this);
        new ShopApi(this);
        qa = new QaApi(this);
        circle = new CircleApi(this);
        new ContentApi(this);
    }

    /**
     * The read-only content of one area (courses, articles, products, startup data ...): standin/<area>.json.
     * Gson reads it leniently, so each file starts with a comment saying what it holds.
     */
    public synchronized JsonObject data(String area) {
        JsonObject o = data.get(area);
        if (o == null) {
            try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + area + ".json")) {
                o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("standin/" + area + ".json", e);
            }
            data.put(area, o);
        }
        return o;
    }

    /** Starts a fresh server on the given loopback port (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The head every app URL is built from: the value of the peanutbaby.server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers an endpoint; a path ending in "/" serves everything under it. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Stores an upload and returns its id. */
    public synchronized String store(byte[] bytes) {
        uploads.add(bytes);
        return String.valueOf(uploads.size());
    }

    /** The URL under which an upload is served. */
    public String fileUrl(String id) {
        return url() + "/peanut/file/" + id;
    }

    /** A URL of a placeholder picture named after what it shows. */
    public String imageUrl(String name) {
        return url() + "/img/" + name + ".png";
    }

    /** The URL of an uploaded picture by the imgid the upload gave; an unknown id is refused with 30026. */
    public String uploaded(String imgid) throws ApiError {
        try {
            int n = Integer.parseInt(imgid);
            if (n >= 1 && n <= uploads.size()) {
                return fileUrl(imgid);
            }
        } catch (NumberFormatException e) {
            // falls through to the refusal
        }
        throw new ApiError(ERR_UPLOAD, "图片上传失败");
    }

    /** The uploaded pictures the body's list (listName) names, each as {thumbnail URL, full URL}. */
    public List<String[]> pictures(JsonObject body, String listName) throws ApiError {
        List<String[]> list = new ArrayList<>();
        if (body.has(listName)) {
            for (JsonElement id : body.getAsJsonArray(listName)) {
                String url = uploaded(id.getAsString());
                list.add(new String[] {url + "?size=thumb", url});
            }
        }
        return list;
    }

    /** A seed item's pictures (placeholders named in its "images") as {thumbnail URL, full URL}. */
    public void seedPictures(JsonObject o, List<String[]> into) {
        if (o.has("images")) {
            for (JsonElement img : o.getAsJsonArray("images")) {
                String url = imageUrl(img.getAsString());
                into.add(new String[] {url + "?size=thumb", url});
            }
        }
    }

    /** The user's head picture: the one set, else a placeholder of their own. */
    public String head(User u) {
        return u.head.isEmpty() ? imageUrl("head_" + u.id) : u.head;
    }

    private Raw file(String id) throws ApiError {
        try {
            return new Raw("application/octet-stream", uploads.get(Integer.parseInt(id) - 1));
        } catch (RuntimeException e) {
            throw new ApiError(ERR_PARAM, "文件不存在");
        }
    }

    /** The items of one page and the cursor of the next ("" at the end); past the end: 30007. */
    public static JsonObject page(List<? extends JsonElement> all, String next, int size, String listName) throws ApiError {
        int from = 0;
        try {
            from = next == null || next.isEmpty() ? 0 : Integer.parseInt(next);
        } catch (NumberFormatException e) {
            throw new ApiError(ERR_PARAM, "next 无效");
        }
        if (from > 0 && from >= all.size()) {
            throw new ApiError(ERR_NO_MORE, "没有更多数据了");
        }
        JsonArray items = new JsonArray();
        int to = Math.min(all.size(), from + size);
        for (int i = from; i < to; i++) {
            items.add(all.get(i));
        }
        JsonObject out = new JsonObject();
        out.add(listName, items);
        out.addProperty("next", to < all.size() ? String.valueOf(to) : "");
        return out;
    }

    /**
     * One page with the cursor of the next; unlike page the cursor stays set at the end (the app
     * sends it back as it is), so asking past the end answers 30007.
     */
    public static JsonObject pageOn(List<? extends JsonElement> all, String next, int size, String listName) throws ApiError {
        JsonObject out = page(all, next, size, listName);
        if (out.get("next").getAsString().isEmpty()) {
            out.addProperty("next", String.valueOf(all.size()));
        }
        return out;
    }

    /** A command that opens the app's screen target with these extras. */
    public static JsonObject jump(String target, JsonObject extra) {
        JsonObject cmd = new JsonObject();
        cmd.addProperty("action", "jump");
        cmd.addProperty("target", target);
        cmd.add("extra", extra);
        return cmd;
    }

    /** A string member of o, "" when it is missing or null. */
    public static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A string member of a request body; a missing or empty one is refused with 10001. */
    public static String need(JsonObject body, String name) throws ApiError {
        String v = str(body, name);
        if (v.isEmpty()) {
            throw new ApiError(ERR_PARAM, "缺少参数 " + name);
        }
        return v;
    }

    /** Text made safe for HTML and XML. */
    public static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A small web page with the title as its heading and the HTML body under it. */
    public static Raw htmlPage(String title, String body) {
        return new Raw("text/html;charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    /** A time as the lists show it: yyyy-MM-dd HH:mm. */
    public static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** Whether no request has been under way for this long. */
    public boolean quietFor(long millis) {
        return answering.get() == 0 && System.currentTimeMillis() - lastAnswered >= millis;
    }

    private void answer(HttpExchange ex) throws IOException {
        answering.incrementAndGet();
        try {
            serve(ex);
        } finally {
            lastAnswered = System.currentTimeMillis();
            answering.decrementAndGet();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] reply;
        String type = "application/json;charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Handler handler = routes.get(path);
            if (handler == null) {
                for (Map.Entry<String, Handler> e : routes.entrySet()) {
                    if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                        handler = e.getValue();
                    }
                }
            }
            if (handler == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object result;
            int status = 200;
            try {
                synchronized (this) {
                    result = handler.handle(new Req(path, ex.getRequestURI().getRawQuery(), params, body));
                }
            } catch (ApiError e) {
                JsonObject err = new JsonObject();
                err.addProperty("result", "error");
                err.addProperty("errcode", e.code);
                err.addProperty("errmsg", e.getMessage());
                result = new Raw(type, GSON.toJson(err));
            }
            if (result instanceof Raw) {
                type = ((Raw) result).contentType;
                reply = ((Raw) result).body;
                status = ((Raw) result).status;
            } else {
                JsonObject ok = new JsonObject();
                ok.addProperty("result", "ok");
                ok.add("data", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
                reply = GSON.toJson(ok).getBytes(StandardCharsets.UTF_8);
            }
            send(ex, status, type, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
        return params;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A 64x64 PNG of one solid colour taken from the name, so different pictures look different. */
    static byte[] placeholderPng(String name) throws IOException {
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            deflated.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(new byte[] {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
