/* Stand-in for the unserved cn.ucloud.ufilesdk (UCloud UFile) SDK: the result callback of
 * UFileSDK.putFile/getFile, called on the main thread. */
package cn.ucloud.ufilesdk;

import org.json.JSONObject;

public interface Callback {

    /** The transfer finished; the JSON holds the HTTP code, key, url and size. */
    void onSuccess(JSONObject response);

    /** Bytes sent (put) or received (get) so far. */
    void onProcess(long len);

    /** The transfer failed; the JSON holds the HTTP code (or -1) and a message. */
    void onFail(JSONObject response);
}
