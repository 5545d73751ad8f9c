/*
 * Builds three base addresses once, when the class loads, by appending a fixed path to
 * HttpUtils.baseUrl; appending a file name gives that file's address.
 */
package com.fenvivia.android.comm;

import com.fenvivia.android.helper.HttpUtils;

/**
 * 文件地址前缀：后台返回的文件名接在后面即为完整地址（头像、企业 logo 与执照、视频与封面）。
 * 文件存放在 api.url 下的 /file/&lt;bucket&gt;/ 中。
 */
public class Constant {
    public static final String PORTRAIT_URL = HttpUtils.baseUrl + "/file/portrait/";
    public static final String LOGO_LICENSE_URL = HttpUtils.baseUrl + "/file/license/";
    public static final String VIDEO_URL = HttpUtils.baseUrl + "/file/video/";
}
