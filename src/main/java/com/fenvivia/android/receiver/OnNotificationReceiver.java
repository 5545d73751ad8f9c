/*
 * Handles the app's custom push broadcast by parsing the JSON string extra "data" into a map with
 * Gson and branching on its cmd field. A push_cmd_call command copies call details from the nested
 * params JSON onto the incoming intent, launches the app, then opens the incoming-call screen. Any
 * other command is posted on the default EventBus as an AlertViewEvent carrying the whole map.
 */
package com.fenvivia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.fenvivia.android.activity.OnCallingActivity;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.event.AlertViewEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 广播接收器
 */

public class OnNotificationReceiver extends BroadcastReceiver {

    public static final String ONCALLING_RECEIVER = "com.fenvivia.android.onnotificationreceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("=============OnNotificationReceiver=========");

        // Only the ONCALLING_RECEIVER action is processed; for any other action the receiver just
        // prints its two marker lines.
        if (intent.getAction().equals(ONCALLING_RECEIVER)) {
            Gson gson = new Gson();
            // 解析extras
            Map<String, String> node = gson.fromJson(intent.getExtras().getString("data"), Map.class);

            String content = node.get("content");
            String cmd = node.get("cmd");
            if ("push_cmd_call".equals(cmd)) {
                // params is itself a JSON string inside data, so it is parsed a second time; Gson
                // reads untyped JSON numbers as Double, which is why recordId is cast to Double
                // and truncated with longValue, e.g. 42 arrives as 42.0 and becomes 42L.
                Map<String, Object> paramMap = gson.fromJson(node.get("params"), Map.class);

                intent.putExtra("content", content);
                intent.putExtra("viewerAvatarUrl", (String) paramMap.get("viewerAvatarUrl"));
                // 来电页需要，来电对应的招聘记录，挂断或者拒绝来电使用
                intent.putExtra("recordId", ((Double) paramMap.get("recordId")).longValue());
                // 来电人的姓名措施
                intent.putExtra("viewerName", (String) paramMap.get("viewerName"));
                // 公司名
                intent.putExtra("companyName", (String) paramMap.get("companyName"));

                onCalling(context, intent, content);

            } else {
                onAlertView(node);
            }
        }

        System.out.println("=============OnNotificationReceiver=========");


    }

    private void onAlertView(Map<String, String> node) {
        EventBus.getDefault().post(new AlertViewEvent(node));

    }

    private void onCalling(Context context, Intent intent, String content) {

        // 启动应用
        SeekingApp.getInstance().launchApp();

        Intent inten = new Intent(Intent.ACTION_VIEW);
        // Copies every extra, both the original data string and the fields added in onReceive, so
        // the activity reads them under the same keys.
        inten.putExtras(intent.getExtras());
        inten.setClass(context, OnCallingActivity.class);
        // A receiver's context is not an activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(inten);
    }
}
