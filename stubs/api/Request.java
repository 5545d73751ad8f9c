/* Stand-in for the app's back end (API stand-in): one request as HttpUtils posts it,
 * {id, caller, sign, pushToken, devicesn, data}, with readers for the fields of data. */
package api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Request {

    public final String path;
    public final String id;
    public final String caller;
    public final String sign;
    public final String pushToken;
    public final JsonObject data;

    Request(String path, JsonObject body) {
        this.path = path;
        this.id = text(body, "id");
        this.caller = text(body, "caller");
        this.sign = text(body, "sign");
        String token = text(body, "pushToken");
        if (token == null || token.isEmpty()) {
            token = text(body, "devicesn");
        }
        this.pushToken = token == null || token.isEmpty() ? null : token;
        JsonElement d = body.get("data");
        this.data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public boolean has(String key) {
        JsonElement e = data.get(key);
        return e != null && !e.isJsonNull();
    }

    /** The value as text (numbers too), trimmed; null when absent. */
    public String str(String key) {
        String s = text(data, key);
        return s == null ? null : s.trim();
    }

    /** The value as text; ApiException when absent or empty. */
    public String requireStr(String key) throws ApiException {
        String s = str(key);
        if (s == null || s.isEmpty()) {
            throw new ApiException(ApiException.BAD_PARAM, "缺少参数" + key);
        }
        return s;
    }

    /** An id: a number or a numeric string; null when absent, empty or "null". */
    public Long lng(String key) throws ApiException {
        String s = str(key);
        if (s == null || s.isEmpty() || "null".equals(s)) {
            return null;
        }
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new ApiException(ApiException.BAD_PARAM, "参数" + key + "格式错误");
        }
    }

    public long requireLong(String key) throws ApiException {
        Long v = lng(key);
        if (v == null) {
            throw new ApiException(ApiException.BAD_PARAM, "缺少参数" + key);
        }
        return v;
    }

    /** An id sent as a string ("3") or number; null when absent, empty or "null". */
    public String id(String key) {
        String s = str(key);
        if (s == null || s.isEmpty() || "null".equals(s)) {
            return null;
        }
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s;
    }
}
