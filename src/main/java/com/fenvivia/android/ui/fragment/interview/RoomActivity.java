package com.fenvivia.android.ui.fragment.interview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.InterviewInfo;
import com.fenvivia.android.event.CallStatusEvent;
import com.fenvivia.android.event.PhoneRingStateEvent;
import com.fenvivia.android.helper.DateUtils;
import com.fenvivia.android.helper.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 面试房间：面试官端（ViewerEnteryRoomActivity）与人才端（RencaiEnteryRoomActivity）的共同基类。
 * <p>
 * The subclass sets its layout before calling super.onCreate, so the room's own views are found
 * here: tv_title_msg / ll_msg (the prompt layer over the video), tv_lable_msg (countdown label),
 * tv_video_timing (talk time), pip_video_view (the local video; a plain view, video itself goes
 * through the MCU) and, on the interviewer's side, iv_close.
 * <p>
 * The room's state comes from the back end through postData(status): the answer (the interview
 * with its room) replaces interviewInfo and is handed to postHandleMessage with what = status.
 * The two sides meet over a WebSocket at HttpUtils.wssUrl: the first message names the room
 * ({"cmd":"join","room":roomId,"from":self,"to":peer}), the MCU answers
 * {"cmd":"joined","peers":n} and passes every later message ({"cmd":..., "room", "from", "to"},
 * sent by transfer) to the other side, and tells it {"cmd":"leave"} when a side goes away.
 * Each received message is handed to postHandleMessage on the main thread, with "cmd", "from"
 * and "message" (the raw text) in its data: -10001 when the other side is in the room,
 * -10002 when it has left, -12 (人才端) / -122 (面试官端) when the interview is over (the
 * interviewer ended it or its end time passed; then viewTimeOut tells the two apart), 1 for any
 * other message.
 */
public abstract class RoomActivity extends BaseAction implements View.OnClickListener {

    /** Back end path that reads and changes the room's state (see postData). */
    public static final String ROOM_STATUS_URL = "/v3/interview/roomStatus";

    /** postData statuses: -1 reload, 0 enter the room, 2 leave it, 3 call, 4 end, 5 hang up. */
    public static final int STATUS_RELOAD = -1;
    public static final int STATUS_ENTER = 0;
    public static final int STATUS_LEAVE = 2;
    public static final int STATUS_CALL = 3;
    public static final int STATUS_END = 4;
    public static final int STATUS_HANG_UP = 5;

    /** What codes handed to postHandleMessage besides the statuses above. */
    public static final int MSG_ERROR = -2;
    public static final int MSG_ROOM_COUNTDOWN = -11;
    public static final int MSG_ROOM_COUNTDOWN_END = -14;
    public static final int MSG_RENCAI_THE_END = -12;
    public static final int MSG_VIEWER_THE_END = -122;
    public static final int MSG_REMOTE_IN_ROOM = -10001;
    public static final int MSG_REMOTE_LEFT = -10002;
    public static final int MSG_ROOM_MESSAGE = 1;

    /** Room commands of the MCU and between the two sides. */
    public static final String CMD_JOIN = "join";
    public static final String CMD_JOINED = "joined";
    public static final String CMD_LEAVE = "leave";
    public static final String CMD_END_INTERVIEW = "push_cmd_end_interview";

    /**
     * Internal codes for socket events. They are handled in the handler and never reach the
     * subclass directly.
     */
    private static final int MSG_WS_TEXT = 10000;
    private static final int MSG_WS_CLOSED = 10001;

    /**
     * One client shared by every room activity. It is created on first use on the main thread.
     */
    private static OkHttpClient wsClient;

    protected InterviewInfo interviewInfo;
    protected Long recordId;
    protected Long processId;

    /** True while the other side is connected to the room. */
    protected boolean remoteInRoom = false;
    /** True once the interview's end time has passed (timeUp, or the room's endTime). */
    protected boolean viewTimeOut = false;
    /** Seconds the two sides have talked, shown in tvVideoTiming. */
    protected long videoTime = 0;

    protected TextView tvTitleMsg;
    protected LinearLayout llMsg;
    protected TextView tvLableMsg;
    protected TextView tvVideoTiming;
    protected View pipRenderer;
    protected ImageView ivClose;

    /** Main-thread timers: the room countdown and the subclasses' own countdowns. */
    protected Handler handlerTimer = new Handler();
    /**
     * A subclass sets the seconds and the text, then posts it on handlerTimer.
     */
    protected RoomTimerRunnable countDownValTimer = new RoomTimerRunnable();

    /**
     * Separate from handlerTimer. Clearing handlerTimer when the other side arrives must not stop
     * the talk time or the end-time check.
     */
    private final Handler videoTimerHandler = new Handler();
    /**
     * Set once, by STATUS_END or onRoomEnd. After that, onRoomEnd and the arrival of the other
     * side no longer start or end anything.
     */
    private boolean roomEnded = false;
    /**
     * Answers and socket events that arrive after onDestroy are dropped by the handler.
     */
    private boolean destroyed = false;

    private WebSocket webSocket;
    private String wsRoom;
    private String wsLocalId;
    private String wsRemoteId;

    /**
     * Handles the room's own part of each message, then hands it to the subclass.
     */
    protected Handler postDatahandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_WS_TEXT:
                    // obj is {socket, text}. onRoomMessage drops text from any socket other than
                    // the current one.
                    onRoomMessage((WebSocket) ((Object[]) msg.obj)[0], (String) ((Object[]) msg.obj)[1]);
                    return;
                case MSG_WS_CLOSED:
                    // Only the current socket counts. A socket closed by a reconnect arrives here
                    // with a different obj and is ignored.
                    if (msg.obj == webSocket) {
                        webSocket = null;
                        if (remoteInRoom) {
                            remoteLeft();
                            postHandleMessage(obtainMessage(MSG_REMOTE_LEFT));
                        }
                    }
                    return;
                case MSG_ERROR:
                    String message = msg.getData().getString("message");
                    if (!TextUtils.isEmpty(message)) {
                        // The error is shown, and -2 is still passed on to the subclass.
                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_ROOM_COUNTDOWN:
                    String returnStr = msg.getData().getString("returnStr");
                    String text = msg.getData().getString("text");
                    if (!TextUtils.isEmpty(text)) {
                        // text is a pattern with one %s, filled with the time left.
                        tvLableMsg.setText(String.format(text, returnStr));
                    }
                    break;
                case MSG_ROOM_COUNTDOWN_END:
                    postData(STATUS_RELOAD);
                    break;
                case STATUS_RELOAD:
                case STATUS_ENTER:
                    // The subclass restarts the room countdown from the new room values.
                    handlerTimer.removeCallbacks(countDownValTimer);
                    // interviewInfo has already been replaced by the answer, so the end time
                    // checked here is the new one.
                    checkTimeOut();
                    break;
                case STATUS_HANG_UP:
                    handlerTimer.removeCallbacks(countDownValTimer);
                    break;
                case STATUS_END:
                    // Set first, so that a pushed end or the end-time timer cannot report the end
                    // again. This side gets what 4 instead of -12/-122.
                    roomEnded = true;
                    cancelVideoTimer();
                    videoTimerHandler.removeCallbacks(timeOutRunnable);
                    // Tells the other side, which handles it as its own room end.
                    transfer(CMD_END_INTERVIEW);
                    break;
                default:
                    break;
            }
            // Every message apart from the socket ones reaches the subclass, after the handling
            // above.
            postHandleMessage(msg);
            // Runs after the subclass has handled the new room values. onRoomEnd does nothing if
            // the room has already ended.
            if ((msg.what == STATUS_RELOAD || msg.what == STATUS_ENTER) && viewTimeOut) {
                onRoomEnd(null);
            }
        }
    };

    /**
     * The subclass's part of each message (see the class comment for the what codes).
     */
    protected abstract void postHandleMessage(Message msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitleMsg = (TextView) findViewById(R.id.tv_title_msg);
        llMsg = (LinearLayout) findViewById(R.id.ll_msg);
        tvLableMsg = (TextView) findViewById(R.id.tv_lable_msg);
        tvVideoTiming = (TextView) findViewById(R.id.tv_video_timing);
        pipRenderer = findViewById(R.id.pip_video_view);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        if (ivClose != null) {
            ivClose.setOnClickListener(this);
        }
        // Shows 00:00:00 until the other side arrives.
        tvVideoTiming.setText(formatVideoTime(videoTime));
        // Unregistered in onDestroy. Registering the same object twice would throw.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass has read recordId in its onCreate: enter the room.
        postData(STATUS_ENTER);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The other side treats this command like a leave.
        transfer(PhoneRingStateEvent.HOME_KEYDOWN);
    }

    @Override
    protected void onDestroy() {
        // Posted before destroyed is set. The answer still reaches the back end, but the handler
        // drops the reply.
        postData(STATUS_LEAVE);
        destroyed = true;
        if (webSocket != null) {
            // 1000 is the normal closure code.
            webSocket.close(1000, "leave");
            webSocket = null;
        }
        handlerTimer.removeCallbacksAndMessages(null);
        videoTimerHandler.removeCallbacksAndMessages(null);
        // Drops queued messages. Anything sent later is stopped by the destroyed check.
        postDatahandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            onBackPressed();
        }
    }

    /** 对方挂断视频：重新读取房间状态 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoHangUpEvent(CallStatusEvent event) {
        // Only status 0 counts as a hang-up.
        if (event.status == 0) {
            postData(STATUS_RELOAD);
        }
    }

    /**
     * Posts status to the back end (ROOM_STATUS_URL, data {userId, recordId, processId, status}):
     * -1 reload the room, 0 enter it, 2 leave it, 3 call the other side, 4 end the interview,
     * 5 hang up the call. The answer is the interview with its room: it replaces interviewInfo and
     * what = status goes to the handler; a failure goes as -2 with "message".
     */
    protected void postData(final int status) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            // With a null value, JSONObject.put removes the key, so a missing recordId or
            // processId is left out of the request.
            data.put("recordId", recordId);
            data.put("processId", processId);
            data.put("status", status);
            new HttpUtils().postJsonData(ROOM_STATUS_URL, data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    CodeData<InterviewInfo> codeData = gson.fromJson(result.toString(),
                            new TypeToken<CodeData<InterviewInfo>>() {
                            }.getType());
                    if (HttpUtils.SUCCESS_CODE.equals(codeData.getCode())) {
                        // A success without data keeps the previous interviewInfo.
                        if (codeData.getData() != null) {
                            interviewInfo = codeData.getData();
                        }
                        // Goes through the handler, so the status is handled on the main thread
                        // and only while the activity is alive.
                        postDatahandler.sendEmptyMessage(status);
                    } else {
                        sendError(codeData.getMessage());
                    }
                }

                @Override
                public void onTimeout() {
                    sendError(getString(R.string.net_error_time));
                }
            });
        } catch (JSONException e) {
            // On this error the request is not sent and nothing reaches the handler.
            e.printStackTrace();
        }
    }

    private void sendError(String message) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        msg.setData(bundle);
        msg.what = MSG_ERROR;
        postDatahandler.sendMessage(msg);
    }

    /**
     * Joins the room roomId on the MCU as localId, with remoteId the other side; initiator is the
     * calling side (the interviewer). Does nothing while connected to that room already.
     */
    protected void connectToWS(Long roomId, String remoteId, String localId, boolean initiator) {
        String room = String.valueOf(roomId);
        // A null roomId becomes the room "null".
        if (webSocket != null && room.equals(wsRoom)) {
            return;
        }
        if (webSocket != null) {
            // The old socket's later close event is ignored, because webSocket no longer points at
            // it.
            webSocket.close(1000, "leave");
        }
        wsRoom = room;
        wsLocalId = localId;
        wsRemoteId = remoteId;
        if (wsClient == null) {
            wsClient = new OkHttpClient();
        }
        Request request = new Request.Builder().url(HttpUtils.wssUrl).build();
        webSocket = wsClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                // okhttp calls the listener on its own thread. Posting moves the work to the main
                // thread and keeps the socket, so stale sockets can be recognised.
                postDatahandler.sendMessage(postDatahandler.obtainMessage(MSG_WS_TEXT, new Object[]{ws, text}));
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                postDatahandler.sendMessage(postDatahandler.obtainMessage(MSG_WS_CLOSED, ws));
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                Log.e("RoomActivity", "room socket: " + t);
                // A failure is handled the same way as a close.
                postDatahandler.sendMessage(postDatahandler.obtainMessage(MSG_WS_CLOSED, ws));
            }
        });
        // Sent first (okhttp queues it until the socket is open): names the room.
        JSONObject join = roomMessage(CMD_JOIN);
        try {
            // "caller" is true on the initiating side.
            join.put("caller", initiator);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocket.send(join.toString());
    }

    /** Sends cmd to the other side of the room (nothing before connectToWS). */
    protected void transfer(String cmd) {
        if (webSocket != null) {
            webSocket.send(roomMessage(cmd).toString());
        }
    }

    private JSONObject roomMessage(String cmd) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            json.put("room", wsRoom);
            json.put("from", wsLocalId);
            json.put("to", wsRemoteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void onRoomMessage(WebSocket ws, String text) {
        // Ignores messages from a socket replaced by a reconnect.
        if (ws != webSocket) {
            return;
        }
        JSONObject json;
        try {
            // Text that is not JSON is logged and dropped, and the subclass is not told.
            json = new JSONObject(text);
        } catch (JSONException e) {
            Log.e("RoomActivity", "room message: " + text);
            return;
        }
        String cmd = json.optString("cmd");
        Message msg = postDatahandler.obtainMessage(MSG_ROOM_MESSAGE);
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        bundle.putString("from", json.optString("from"));
        bundle.putString("message", text);
        msg.setData(bundle);
        // An end pushed by the other side ends the room here. It is not passed on as an ordinary
        // message.
        if (CMD_END_INTERVIEW.equals(cmd)) {
            onRoomEnd(bundle);
            return;
        }
        // A leave and a background both count as leaving. The room is reloaded only if the other
        // side had counted as present.
        if (CMD_LEAVE.equals(cmd) || PhoneRingStateEvent.HOME_KEYDOWN.equals(cmd)) {
            if (remoteInRoom) {
                remoteLeft();
                postData(STATUS_RELOAD);
            }
            // The subclass gets -10002 even if the other side was not counted as present.
            msg.what = MSG_REMOTE_LEFT;
        } else if (!CMD_JOINED.equals(cmd) || json.optInt("peers") > 0) {
            if (!remoteInRoom) {
                remoteInRoom = true;
                if (!roomEnded) {
                    // The other side is here: the waiting and calling countdowns stop, the talk
                    // time runs, and the room state is read again.
                    handlerTimer.removeCallbacksAndMessages(null);
                    startVideoTimer();
                    postData(STATUS_RELOAD);
                }
            }
            msg.what = MSG_REMOTE_IN_ROOM;
        }
        postHandleMessage(msg);
    }

    private void remoteLeft() {
        remoteInRoom = false;
        cancelVideoTimer();
    }

    /** The interview is over: hands -12 (人才端) or -122 (面试官端) to the subclass, once. */
    private void onRoomEnd(Bundle data) {
        if (roomEnded) {
            return;
        }
        roomEnded = true;
        cancelVideoTimer();
        videoTimerHandler.removeCallbacks(timeOutRunnable);
        handlerTimer.removeCallbacks(countDownValTimer);
        Long curUserId = SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId();
        // The 人才 side is the interview's own user. With no interviewInfo or no user id, the
        // interviewer code is sent.
        boolean rencai = interviewInfo != null && curUserId != null && curUserId.equals(interviewInfo.getUserId());
        Message msg = postDatahandler.obtainMessage(rencai ? MSG_RENCAI_THE_END : MSG_VIEWER_THE_END);
        if (data != null) {
            // Carries the socket message's data when the end was pushed. It is null when the end
            // time passed.
            msg.setData(data);
        }
        postHandleMessage(msg);
    }

    /**
     * Sets viewTimeOut from the loaded interview (timeUp, or the room's endTime
     * "yyyy-MM-dd HH:mm:ss" passed); otherwise the room ends by itself at its endTime.
     */
    private void checkTimeOut() {
        // Re-armed on every reload or enter, so only the latest endTime counts.
        videoTimerHandler.removeCallbacks(timeOutRunnable);
        if (interviewInfo == null || roomEnded) {
            return;
        }
        // The back end reports that the end time has passed.
        if (interviewInfo.getTimeUp() == 1) {
            viewTimeOut = true;
            return;
        }
        if (interviewInfo.getRoom() == null || TextUtils.isEmpty(interviewInfo.getRoom().getEndTime())) {
            return;
        }
        try {
            // Parsed in the device's default time zone.
            Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(interviewInfo.getRoom().getEndTime());
            long left = end.getTime() - System.currentTimeMillis();
            if (left <= 0) {
                viewTimeOut = true;
            } else {
                // For example, an endTime of 10:30:00 read at 10:20:00 fires after 600000 ms.
                videoTimerHandler.postDelayed(timeOutRunnable, left);
            }
        } catch (ParseException e) {
            Log.e("RoomActivity", "endTime: " + interviewInfo.getRoom().getEndTime());
        }
    }

    private final Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            viewTimeOut = true;
            // Harmless if the room has already ended, because onRoomEnd returns at once.
            onRoomEnd(null);
        }
    };

    private final Runnable videoTimer = new Runnable() {
        @Override
        public void run() {
            videoTime++;
            tvVideoTiming.setText(formatVideoTime(videoTime));
            // Reschedules itself every second until cancelVideoTimer.
            videoTimerHandler.postDelayed(this, 1000);
        }
    };

    /** Starts counting the talk time from videoTime. */
    protected void startVideoTimer() {
        // Removes any pending tick first, so calling start twice never runs two timers at double
        // speed.
        videoTimerHandler.removeCallbacks(videoTimer);
        tvVideoTiming.setText(formatVideoTime(videoTime));
        videoTimerHandler.postDelayed(videoTimer, 1000);
    }

    /** Stops counting the talk time; tvVideoTiming keeps the last value. */
    protected void cancelVideoTimer() {
        videoTimerHandler.removeCallbacks(videoTimer);
    }

    private static String formatVideoTime(long second) {
        // For example, 3725 seconds gives "01:02:05".
        return String.format("%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
    }

    /**
     * Room countdown: each second it sends -11 with "returnStr" (the time left) and "text" (a
     * pattern with one %s) shown in tvLableMsg; at 0 it sends -14 and the room is read again.
     */
    protected class RoomTimerRunnable implements Runnable {
        private long second;
        private String text;

        public long getSecond() {
            return second;
        }

        public void setSecond(long second) {
            this.second = second;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            Message msg = new Message();
            if (second > 0) {
                // The next tick is scheduled before the decrement. Starting from 3, it shows 2, 1
                // and 0, and sends -14 one second later.
                handlerTimer.postDelayed(this, 1000);
                second--;
                Bundle bundle = new Bundle();
                bundle.putString("returnStr", DateUtils.formatSeconds(second));
                bundle.putString("text", text);
                msg.setData(bundle);
                msg.what = MSG_ROOM_COUNTDOWN;
            } else {
                handlerTimer.removeCallbacks(this);
                msg.what = MSG_ROOM_COUNTDOWN_END;
            }
            // Sent through the handler, so ticks after onDestroy are dropped there.
            postDatahandler.sendMessage(msg);
        }
    }
}
