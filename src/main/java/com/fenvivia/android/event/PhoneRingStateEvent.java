/*
 * Carries an int state and defines two sets of constants. The int values RINGING, ACCEPT and
 * REJECT are for that state, and the string command names are never stored by this class itself.
 */
package com.fenvivia.android.event;

public class PhoneRingStateEvent {
    public static final int RINGING = 0; //来电振铃
    public static final int ACCEPT = 1; // 接听
    public static final int REJECT = 2; // 挂断

    public static final String RECEIVE = "push_cmd_phonecall_receive"; //人才端 - 接收来电
    public static final String HANGUP = "push_cmd_phonecall_hangup"; //人才端 - 被动挂断
    public static final String REMINDER = "push_cmd_phonecall_reminder"; // C2B通话保持期间，Call Center 进行语音提醒

    public static final String MEDIACALL_C2B = "push_cmd_mediacall_c2b";  // c2b 视频和语音通话的tips 通知
    public static final String MEDIACALL_C2B_ALREADY = "push_cmd_mediacall_c2b_already";
    public static final String MEDIACALL_B2C = "push_cmd_mediacall_b2c"; // 视频,语音邀请面试
    public static final String MEDIACALL_B2C_ALREADY = "push_cmd_mediacall_b2c_already"; // 视频,语音邀请面试   接通后的挂断

    //投递成功后邀请回家 事件
    public static final String HOMEBACK = "push_cmd_home_comeback";
    public static final String HOME_KEYDOWN = "push_cmd_home_keydown";

    //跳转B2C
    public static final String HOMEBACK_B2C = "push_cmd_homeback_b2c";
    public static final String HOMEBACK_B2C_ALREADY = "push_cmd_homeback_b2c_already"; //接通后挂断

     //跳转C2B
    public static final String HOMEBACK_C2B = "push_cmd_homeback_c2b";

    /**
     * Set only in the constructor, and there is no setter, so each instance keeps the state it was
     * built with. The constructor does not check that the value is 0, 1 or 2.
     */
    private int state;

    public PhoneRingStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
