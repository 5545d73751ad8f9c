/* Stand-in for the unserved com.umeng.message (Umeng push) SDK: the answer to PushAgent.register,
 * called on the main thread with the device token or a failure code and message. */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
