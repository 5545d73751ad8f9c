/* Stand-in for the unserved cn.finalteam rxgalleryfinal library: RxBusResultDisposable, what the
 * caller registers to receive the pick result; onEvent runs on the main thread, and an exception
 * that it throws is logged. */
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

public abstract class RxBusResultDisposable<T> {

    protected abstract void onEvent(T t) throws Exception;

    /** Hands a result to onEvent. */
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            Log.e("RxGalleryFinal", "result handler failed", e);
        }
    }
}
