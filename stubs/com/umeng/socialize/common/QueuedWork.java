/* Stand-in for the unserved com.umeng.socialize (Umeng share) SDK: whether ShareAction runs the
 * send step of a share on a worker thread (true) or on the main thread (false). */
package com.umeng.socialize.common;

public class QueuedWork {

    public static boolean isUseThreadPool = true;
}
