/*
 * Carries one int, loade. The constants 1 to 6 are the values meant for it, though the constructor
 * accepts any int unchecked.
 */
package com.fenvivia.android.event;

public class LoadingEvent {
    //用来显示当前是在加载哪个item
    public final static int LOADE_JOB = 1;
    public final static int LOADE_AREA = 2;
    //用来显示用户注册的基础信息（职业，年级，专业，签名）
    public final static int LOADE_USRREGDATA = 3;
    public final static int LOADE_SERVERINFO = 4;
    public final static int LOADE_UESERINfO = 5;
    public final static int LOADE_UESERROLE = 6;


    public int loade;

    public LoadingEvent(int loade){
        this.loade = loade;
    }
}
