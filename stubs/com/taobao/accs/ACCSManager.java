/* Stand-in for the unserved com.taobao.accs (the channel under Umeng push): holds the
 * application context, set by PushAgent.getInstance. */
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {

    public static Context mContext;
}
