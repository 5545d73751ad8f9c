/* Stand-in for the unserved com.zhy okhttputils library: OkHttpUtils keeps the app's okhttp3 client
 * and starts the request builders; calls run on okhttp's own threads and their results reach the
 * Callback on the main thread (written from this project's callers only). */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static volatile OkHttpUtils instance;

    private final OkHttpClient okHttpClient;
    private final Handler mainHandler;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient != null ? okHttpClient : new OkHttpClient();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Makes the given client the one that every later request uses.
     */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        // Every call replaces the shared instance here; okhttputils keeps the first instance and
        // ignores later calls.
        synchronized (OkHttpUtils.class) {
            instance = new OkHttpUtils(okHttpClient);
        }
        return instance;
    }

    /**
     * The shared instance; a plain client is made when initClient was not called yet.
     */
    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils(null);
                }
            }
        }
        return instance;
    }

    /**
     * A POST whose body is a string of the given media type.
     */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Runs the given task on the main thread.
     */
    public void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }
}
