/* Stand-in for the unserved com.umeng.socialize (Umeng share) SDK: the share targets that
 * ShareUtil uses. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    QQ,
    QZONE,
    SINA
}
