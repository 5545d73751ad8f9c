/* Stand-in for the app's back end (API stand-in): sends pushes. A push goes to a device token
 * through the push stand-in in the same JVM, PushAgent.deliver(deviceToken, UMessage), found by
 * reflection so that the server needs no Android classes; the message's extra "data" is the JSON
 * {cmd, content, params} that SeekingApp's message handler reads (params as a JSON string). When
 * the push stand-in is not on the class path, or no app holds the token, the push is dropped. */
package api;

import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Push {

    private final List<ClassLoader> loaders = new ArrayList<ClassLoader>();

    Push() {
        loaders.add(Push.class.getClassLoader());
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null && context != Push.class.getClassLoader()) {
            loaders.add(context);
        }
    }

    /**
     * Pushes {cmd, content, params} to the device holding token. Returns true when an app in this
     * JVM took it.
     */
    @SuppressWarnings("unchecked")
    public boolean send(String token, String cmd, String content, JsonObject params) {
        if (token == null) {
            return false;
        }
        JsonObject data = new JsonObject();
        data.addProperty("cmd", cmd);
        data.addProperty("content", content);
        if (params != null) {
            data.addProperty("params", params.toString());
        }
        for (ClassLoader loader : loaders) {
            try {
                Class<?> messageClass = Class.forName("com.umeng.message.entity.UMessage", true, loader);
                Object msg = messageClass.getConstructor().newInstance();
                messageClass.getField("title").set(msg, "纷微");
                messageClass.getField("text").set(msg, content);
                messageClass.getField("ticker").set(msg, content);
                ((Map<String, String>) messageClass.getField("extra").get(msg)).put("data", data.toString());
                Class<?> agent = Class.forName("com.umeng.message.PushAgent", true, loader);
                Method deliver = agent.getMethod("deliver", String.class, messageClass);
                if (Boolean.TRUE.equals(deliver.invoke(null, token, msg))) {
                    return true;
                }
            } catch (Throwable e) {
                // no push stand-in reachable through this class loader
            }
        }
        return false;
    }
}
