/* Stand-in for the unserved com.zhy okhttputils library: the result handler of a request.
 * parseNetworkResponse turns the HTTP response into T off the main thread; onResponse and onError
 * are called on the main thread. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lacks the onBefore, onAfter and inProgress hooks of the okhttputils Callback.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
