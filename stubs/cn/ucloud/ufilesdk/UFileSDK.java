/* Stand-in for the unserved cn.ucloud.ufilesdk (UCloud UFile) SDK: a working client that PUTs a
 * file to, or GETs it from, "http://" + bucket + proxySuffix + "/" + key with okhttp3, sending the
 * request's Authorization, Content-MD5 and Content-Type headers, and reports progress and the
 * result to the Callback on the main thread. */
package cn.ucloud.ufilesdk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

public class UFileSDK {

    private static final int CHUNK = 64 * 1024;
    private static OkHttpClient client;

    private final String bucket;
    private final String proxySuffix;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UFileSDK(String bucket, String proxySuffix) {
        this.bucket = bucket;
        this.proxySuffix = proxySuffix == null ? "" : proxySuffix;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private String urlOf(String keyName) {
        return "http://" + bucket + proxySuffix + "/" + keyName;
    }

    /** Uploads file under keyName. */
    public void putFile(UFileRequest request, final File file, final String keyName, final Callback callback) {
        final String url = urlOf(keyName);
        String type = request.getContentType();
        final MediaType mediaType = type == null || type.isEmpty() ? null : MediaType.parse(type);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[CHUNK];
                    long sent = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        sink.write(buf, 0, n);
                        sent += n;
                        postProcess(callback, sent);
                    }
                } finally {
                    in.close();
                }
            }
        };
        String method = request.getHttpMethod() == null ? "PUT" : request.getHttpMethod();
        Request.Builder builder = new Request.Builder().url(url).method(method, body);
        addHeaders(builder, request);
        client().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFail(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        postFail(callback, response.code(), failMessage(response));
                        return;
                    }
                    postSuccess(callback, response, keyName, url, file.length());
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Downloads keyName into saveFile. */
    public void getFile(UFileRequest request, final String keyName, final File saveFile, final Callback callback) {
        final String url = urlOf(keyName);
        Request.Builder builder = new Request.Builder().url(url).get();
        addHeaders(builder, request);
        client().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFail(callback, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postFail(callback, response.code(), failMessage(response));
                        return;
                    }
                    File parent = saveFile.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    ResponseBody body = response.body();
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(saveFile);
                    long received = 0;
                    try {
                        byte[] buf = new byte[CHUNK];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            received += n;
                            postProcess(callback, received);
                        }
                    } finally {
                        out.close();
                    }
                    postSuccess(callback, response, keyName, url, received);
                } catch (IOException e) {
                    postFail(callback, -1, String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void addHeaders(Request.Builder builder, UFileRequest request) {
        if (request.getAuthorization() != null) {
            // Base64.DEFAULT ends the signature with a line break, which is not allowed in a header.
            builder.header("Authorization", request.getAuthorization().trim());
        }
        if (request.getContentMD5() != null && !request.getContentMD5().isEmpty()) {
            builder.header("Content-MD5", request.getContentMD5());
        }
        if (request.getContentType() != null && !request.getContentType().isEmpty()) {
            builder.header("Content-Type", request.getContentType());
        }
    }

    private static String failMessage(Response response) {
        try {
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            return text.isEmpty() ? response.message() : text;
        } catch (IOException e) {
            return response.message();
        }
    }

    private void postProcess(final Callback callback, final long len) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProcess(len);
            }
        });
    }

    private void postSuccess(final Callback callback, Response response, String keyName, String url, long size) {
        final JSONObject json = new JSONObject();
        try {
            json.put("httpCode", response.code());
            json.put("key", keyName);
            json.put("url", url);
            json.put("size", size);
            String etag = response.header("ETag");
            if (etag != null) {
                json.put("ETag", etag);
            }
        } catch (JSONException ignored) {
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(json);
            }
        });
    }

    private void postFail(final Callback callback, int code, String message) {
        final JSONObject json = new JSONObject();
        try {
            json.put("httpCode", code);
            json.put("message", message);
        } catch (JSONException ignored) {
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(json);
            }
        });
    }
}
