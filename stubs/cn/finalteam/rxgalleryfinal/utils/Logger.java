/* Stand-in for the unserved cn.finalteam rxgalleryfinal library: Logger writes the gallery's
 * messages to the Android log under the tag "RxGalleryFinal". */
package cn.finalteam.rxgalleryfinal.utils;

import android.util.Log;

public class Logger {

    public static final String TAG = "RxGalleryFinal";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
