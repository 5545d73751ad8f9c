/* Stand-in for the unserved com.umeng.socialize (Umeng share) SDK: its debug switch; when on,
 * ShareAction logs each share. */
package com.umeng.socialize;

public class Config {

    public static boolean DEBUG = false;
}
