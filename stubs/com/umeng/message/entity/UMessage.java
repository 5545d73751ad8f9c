/* Stand-in for the unserved com.umeng.message (Umeng push) SDK: one pushed message. The API
 * stand-in fills the public fields and hands it to PushAgent.deliver(deviceToken, msg). */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    /** display_type of a message shown in the notification bar (getNotification). */
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    /** display_type of a message handed to the app only (dealWithCustomMessage). */
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    /** after_open: a tap on the notification opens the app's launcher activity. */
    public static final String AFTER_OPEN_GO_APP = "go_app";
    /** after_open: a tap on the notification goes to UmengNotificationClickHandler.dealWithCustomAction. */
    public static final String AFTER_OPEN_GO_CUSTOM = "go_custom";

    public String msg_id;
    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String after_open = AFTER_OPEN_GO_APP;
    public int builder_id;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public Map<String, String> extra = new HashMap<String, String>();

    @Override
    public String toString() {
        return "UMessage{msg_id=" + msg_id + ", display_type=" + display_type + ", after_open=" + after_open
                + ", builder_id=" + builder_id + ", title=" + title + ", text=" + text + ", ticker=" + ticker
                + ", custom=" + custom + ", extra=" + extra + "}";
    }
}
