/*
 * Posts JSON to the API. postJsonData wraps the caller's data in an envelope holding a timestamp
 * id, the caller, a sign computed from that id and the getPushToken value, then sends it with
 * OkHttpUtils. MyCallback parses the reply body into a JSONObject. The parsed reply goes to
 * onCallbackDo, and any error goes to onTimeout.
 */
package com.fenvivia.android.helper;

import com.fenvivia.android.app.SeekingApp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    public final static String SUCCESS_CODE = "200000";
    /**
     * Read from the api.url system property with a fallback. The uri is appended as is, so it must
     * start with a slash.
     */
    public static final String baseUrl = System.getProperty("api.url", "http://api.app.example/api");
    public static final String wssUrl = System.getProperty("mcu.url", "ws://mcu.app.example:8888");

    public void postJsonData(String uri, JSONObject data, final HttpResultCallback httpResultCallback) {
        JSONObject jsonObject = new JSONObject();
        String id = SignUtils.getTimeStamp();
        try {
            jsonObject.put("id", id);
            jsonObject.put("caller", SignUtils.CALLER);
            jsonObject.put("sign", SignUtils.getSign(id));
            jsonObject.put("pushToken", SeekingApp.getInstance().getAppCore().getmLogicImpl().getPushToken());
            jsonObject.put("devicesn", SeekingApp.getInstance().getAppCore().getmLogicImpl().getPushToken());
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString().url(baseUrl + uri).mediaType(MediaType.parse("application/json; charset=utf-8")).content(jsonObject.toString()).build().execute(new MyCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

                // Only a TimeoutException is logged, but onTimeout is called for every kind of
                // error.
                if(e instanceof java.util.concurrent.TimeoutException){
                    System.err.println("java.util.concurrent.TimeoutException====: "+e);
                }
                httpResultCallback.onTimeout();

            }

            @Override
            public void onResponse(JSONObject response, int id) {
                httpResultCallback.onCallbackDo(response);
            }
        });


    }

    public abstract class MyCallback extends Callback<JSONObject> {


        @Override
        public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
            // Throws JSONException when the body is not a JSON object.
            String string = response.body().string();
            return new JSONObject(string);
        }
    }

    public interface HttpResultCallback {
        public void onCallbackDo(JSONObject response);

        public void onTimeout ();
    }
}
