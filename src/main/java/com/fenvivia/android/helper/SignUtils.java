/*
 * Supplies a millisecond timestamp string and a signature: the MD5 of CALLER, "id=", id and SECRIT
 * concatenated.
 */
package com.fenvivia.android.helper;

public class SignUtils {
	public static final String CALLER = "User_Android";
	static final String SECRIT = "YOUR_SIGN_SECRET";
	
	public static String getTimeStamp(){
		return String.valueOf(System.currentTimeMillis());
	}

	public static String getSign(final String id){
		return MD5.getMD5(CALLER + "id=" + id + SECRIT);
	}
}
