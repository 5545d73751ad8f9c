/* Stand-in for the app's back end (API stand-in), which cannot be had: a small HTTP server (JDK
 * com.sun.net.httpserver, Gson; no Android classes) on 127.0.0.1 that tests and the app's start
 * command run in the app's JVM. Every request is POST JSON {id, caller, sign, pushToken, devicesn,
 * data} to <url()><path>; the sign is checked the way the app's SignUtils makes it (MD5 hex of
 * caller + "id=" + id + secret, secret = system property api.secret, default
 * "YOUR_SIGN_SECRET"), and the answer is {code, message, data} with code "200000" on success.
 * Paths map to handlers (BaseApi, UserApi, ...), which compute every answer from the records in
 * Store and the request; <url()>/file/... is the file store (FileStore).
 * ApiServer.start(port) (0 = any free port), url() = "http://127.0.0.1:<port>/api", stop(); main
 * runs it alone: java -cp ... api.ApiServer [port] (default 8090). */
package api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiServer {

    public static final String SUCCESS_CODE = "200000";
    static final String ROOT = "/api";

    /** Answers one path: returns the answer's data (any object Gson can write, or null). */
    public interface Handler {
        Object handle(Request req) throws ApiException;
    }

    public final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    public final Store store = new Store();
    public final Dictionaries dictionaries;
    public final FileStore files = new FileStore();
    public final Push push = new Push();

    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();
    private final HttpServer http;
    private final ExecutorService executor;

    private ApiServer(int port) throws IOException {
        dictionaries = Dictionaries.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext(ROOT + "/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    dispatch(ex);
                } catch (Throwable e) {
                    e.printStackTrace();
                    ex.close();
                }
            }
        });
        BaseApi.register(this);
        UserApi.register(this);
        ResumeApi.register(this);
        SeekerApi.register(this);
        InterviewApi.register(this);
        MessageApi.register(this);
        CompanyApi.register(this);
        JobApi.register(this);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/api", the value for the app's api.url setting. */
    public String url() {
        return "http://127.0.0.1:" + port() + ROOT;
    }

    /** url() without "http://", as the file store's buckets are given ("127.0.0.1:<port>/api"). */
    public String hostAndRoot() {
        return "127.0.0.1:" + port() + ROOT;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Serves path (as the app writes it, e.g. "/user/login") with handler. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Serves every path that starts with prefix and has no handler of its own with handler. */
    public void routeAll(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    /** The failure for a path that no handler serves. */
    static ApiException noSuchPath(String path) {
        return new ApiException(ApiException.NO_SUCH_PATH, "接口不存在：" + path);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(ROOT.length());
        if (path.startsWith(FileStore.PREFIX)) {
            files.handle(ex, path);
            return;
        }
        JsonObject answer;
        if (!"POST".equals(ex.getRequestMethod())) {
            answer = answer(new ApiException(ApiException.BAD_PARAM, "请使用POST请求"));
        } else {
            answer = answer(path, new String(FileStore.readAll(ex.getRequestBody()), "UTF-8"));
        }
        FileStore.send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes("UTF-8"));
    }

    /** The answer {code, message, data} to a request body posted to path. */
    JsonObject answer(String path, String body) {
        JsonObject json;
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonObject()) {
                return answer(new ApiException(ApiException.BAD_PARAM, "请求格式错误"));
            }
            json = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(new ApiException(ApiException.BAD_PARAM, "请求格式错误"));
        }
        Request req = new Request(path, json);
        try {
            checkSign(req);
            Handler handler = routes.get(path);
            for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                if (handler == null && path.startsWith(e.getKey())) {
                    handler = e.getValue();
                }
            }
            if (handler == null) {
                throw noSuchPath(path);
            }
            Object data;
            synchronized (store) {
                data = handler.handle(req);
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("code", SUCCESS_CODE);
            ok.addProperty("message", "成功");
            ok.add("data", gson.toJsonTree(data));
            return ok;
        } catch (ApiException e) {
            return answer(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return answer(new ApiException(ApiException.INTERNAL, "服务器内部错误"));
        }
    }

    private static JsonObject answer(ApiException e) {
        JsonObject o = new JsonObject();
        o.addProperty("code", e.getCode());
        o.addProperty("message", e.getMessage());
        if (e.getData() != null) {
            o.add("data", new Gson().toJsonTree(e.getData()));
        }
        return o;
    }

    private static void checkSign(Request req) throws ApiException {
        if (req.id == null || req.caller == null || req.sign == null) {
            throw new ApiException(ApiException.BAD_SIGN, "签名错误");
        }
        String secret = System.getProperty("api.secret", "YOUR_SIGN_SECRET");
        if (!md5Hex(req.caller + "id=" + req.id + secret).equalsIgnoreCase(req.sign)) {
            throw new ApiException(ApiException.BAD_SIGN, "签名错误");
        }
    }

    static String md5Hex(String text) {
        try {
            return FileStore.md5Hex(text.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("api.port", 8090);
        ApiServer server = start(port);
        System.out.println("API stand-in at " + server.url() + " (api.url for the app)");
        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                try {
                    forever.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
