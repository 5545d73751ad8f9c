/* Stand-in for the unserved com.zhy okhttputils library: one built request. execute(callback) sends
 * it with the client given to OkHttpUtils.initClient; parseNetworkResponse runs on okhttp's thread,
 * onResponse / onError are delivered on the main thread. A timed-out call is reported as a
 * java.util.concurrent.TimeoutException without a message, so that its toString() is the plain
 * class name that the app compares against. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    private final int id;
    private Call call;

    public RequestCall(Request request) {
        this(request, 0);
    }

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public Call getCall() {
        return call;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        call = utils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Timeouts become a TimeoutException here, while okhttputils hands the IOException
                // to onError unchanged.
                Exception error = e;
                if (e instanceof InterruptedIOException) {
                    // connect, read or call timeout
                    TimeoutException timeout = new TimeoutException();
                    timeout.initCause(e);
                    error = timeout;
                }
                sendError(utils, call, error, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Unlike okhttputils, a cancelled call is not reported as an error here.
                    if (!response.isSuccessful()) {
                        sendError(utils, call, new IOException("HTTP " + response.code() + " "
                                + response.message() + " for " + request.url()), callback);
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    utils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    sendError(utils, call, e, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private <T> void sendError(OkHttpUtils utils, final Call call, final Exception e, final Callback<T> callback) {
        utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
