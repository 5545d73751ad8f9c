/*
 * Miscellaneous static checks: whether a string is empty or in a given format, network state
 * through SeekingApp's context, whether a named service is running, and whether a server version
 * code is newer than the installed one. checkUpdate calls getVersionCode, which reads the
 * versionCode of the app's own package.
 */
package com.fenvivia.android.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvivia.android.app.SeekingApp;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class Utils {

    /**
     * matches requires the whole string to be digits, so an empty string or a signed value such as
     * -1 fails.
     */
    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 字符串是否为空（null 或只有空白）
     */
    public static boolean stringisNull(String str) {
        // trim removes characters up to U+0020, which is slightly different from the
        // Character.isWhitespace test in StringUtils.isBlank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 是否全部由数字组成
     */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /**
     * 邮箱格式校验
     */
    public static boolean isEmail2(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 网络是否连接
     */
    public static boolean isNetworkConnected() {
        return NetworkUtils.isNetAvailable(SeekingApp.getInstance());
    }

    /**
     * 当前是否为 WiFi 网络
     */
    public static boolean isWifiState() {
        ConnectivityManager cm = (ConnectivityManager) SeekingApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only TYPE_WIFI counts, so a connected mobile or Ethernet network returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 指定类名的服务是否正在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service, but on newer Android versions the list
        // may hold only this app's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Compares the full class name, so callers must pass the fully qualified name.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 服务器版本号是否比已安装的版本新
     */
    public static boolean checkUpdate(int serverVersionCode) {
        return serverVersionCode > getVersionCode(SeekingApp.getInstance());
    }

    private static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup returns 0, so any positive server version code then counts as newer.
            return 0;
        }
    }
}
