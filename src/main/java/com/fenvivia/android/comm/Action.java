package com.fenvivia.android.comm;

/**
 * 面试详情中按钮的操作，后台按钮带 action 数值，getAction 把数值转成操作；
 * 没有对应操作的数值得到 UNKNOWN，界面上什么也不做。
 * 操作成功后数值原样交给界面的 Handler：1 接受（提示完善资料），2 拒绝，其余刷新详情。
 */
public enum Action {
    /**
     * A code of 0 also maps to UNKNOWN, the same as an unmatched code.
     */
    UNKNOWN(0),
    ACCEPT_INVITATION(1),   //接受邀请
    DISCARD(2),             //拒绝邀请
    CANCEL_INVITATION(3),   //取消自荐
    VIEW_OFFER(4),          //查看offer
    ENTER_ROOM(5),          //进入面试房间
    NEXT_ROUND(6),          //进入下一轮
    ROUND_PENDING(7),       //面试结果待定
    NOT_PASS(8),            //面试未通过
    SEND_OFFER(9),          //发出offer
    PENDING_NEXT(10),       //待定后进入下一轮
    PENDING_UNPASS(11),     //待定后不通过
    PENDING_OFFER(12),      //待定后发offer
    AGAIN_INVITATION(22),   //再次邀请的接受
    B_ACCEPT_INVITE(23);    //企业接受自荐

    private final int code;

    Action(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes are not contiguous: 13 to 21, for example, have no action and give UNKNOWN.
     */
    public static Action getAction(int code) {
        for (Action action : values()) {
            if (action.code == code) {
                return action;
            }
        }
        return UNKNOWN;
    }
}
