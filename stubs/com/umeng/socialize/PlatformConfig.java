/* Stand-in for the unserved com.umeng.socialize (Umeng share) SDK: keeps the app keys of the
 * share platforms; ShareAction reports an error for a platform whose keys were never set. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<String, String[]> KEYS = new HashMap<String, String[]>();

    public static synchronized void setWeixin(String appId, String appSecret) {
        KEYS.put("weixin", new String[]{appId, appSecret});
    }

    public static synchronized void setQQZone(String appId, String appKey) {
        KEYS.put("qq", new String[]{appId, appKey});
    }

    public static synchronized void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        KEYS.put("sina", new String[]{appKey, appSecret, redirectUrl});
    }

    static synchronized boolean isConfigured(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case WEIXIN_FAVORITE:
                return KEYS.containsKey("weixin");
            case QQ:
            case QZONE:
                return KEYS.containsKey("qq");
            case SINA:
                return KEYS.containsKey("sina");
            default:
                return false;
        }
    }
}
