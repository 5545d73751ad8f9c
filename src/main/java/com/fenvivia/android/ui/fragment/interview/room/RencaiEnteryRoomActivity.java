/*
 * Candidate-side interview room screen built on RoomActivity: it supplies its own layout and
 * reacts to the room messages passed to postHandleMessage. On enter or reload it joins the socket
 * room when the other side is not present, shows the room prompt and starts the countdown. When
 * the interview ends it shows an exit panel and starts TheEndTimerRunnable, which ticks once a
 * second and sends -21 updates and finally -22, both handled in the same switch to refresh the
 * label and close the screen.
 */
package com.fenvivia.android.ui.fragment.interview.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.comm.ProessStatus;
import com.fenvivia.android.entity.Room;
import com.fenvivia.android.helper.DateUtils;
import com.fenvivia.android.ui.fragment.interview.RoomActivity;

public class RencaiEnteryRoomActivity extends RoomActivity {
	private TextView tvViewerUserName;
	private ImageView mIvBack;
	private LinearLayout llOut;

	/**
	 * Each posted run reschedules itself, so this one instance serves every end countdown and is
	 * cancelled by identity.
	 */
	protected TheEndTimerRunnable theEndDownValTimer = new TheEndTimerRunnable();
	protected Handler handlerTheEndDownValTimer = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because RoomActivity's onCreate looks up the
		// room's views (tv_title_msg, ll_msg, tv_lable_msg, tv_video_timing, ...) in this layout.
		super.setContentView(R.layout.activity_room_rencai);
		super.onCreate(savedInstanceState);
		mIvBack = (ImageView) findViewById(R.id.iv_rencair_back);
		mIvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvViewerUserName = (TextView) findViewById(R.id.tv_viewer_userName);
		llOut = (LinearLayout) findViewById(R.id.ll_out);

		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		// recordId is read from the "bundle" extra; getLong gives 0 when the key is absent.
		recordId = bundle.getLong("recordId");
		llOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate.
		transfer("push_cmd_home_comeback");
	}

	@Override
	protected void postHandleMessage(Message msg) {
		switch (msg.what) {
		case STATUS_RELOAD:
		case STATUS_ENTER:
			if (interviewInfo != null) {
				Log.e("RoomActivity",
						msg.what + " userId:" + interviewInfo.getUserId() + "=== viewerUserId="
								+ interviewInfo.getViewerUserId());
				Room room = interviewInfo.getRoom();
				if (!remoteInRoom) {
					// The local socket identity is companyId + "_" + viewerUserId; for example,
					// company 7 and viewer 42 give "7_42".
					connectToWS(room.getId(), interviewInfo.getCompanyId() + "_" + interviewInfo.getViewerUserId(),
							String.valueOf(interviewInfo.getUserId()), false);
					transfer("push_cmd_mediacall_c2b");
				}
				processId = interviewInfo.getProcessId();
				tvViewerUserName.setText(interviewInfo.getViewerName() + "    " + interviewInfo.getViewerPositionName());
				if (!viewTimeOut) {
					// The prompt panel appears only when the candidate prompt is non-empty,
					// userStatus is 1 and viewerStatus is not 1; "\r" is turned into line breaks.
					if (!TextUtils.isEmpty(room.getUserPrompt()) && room.getUserStatus() == 1
							&& room.getViewerStatus() != 1) {
						tvTitleMsg.setText(room.getUserPrompt().replaceAll("\r", "\n"));
						llMsg.setVisibility(View.VISIBLE);
					} else {
						llMsg.setVisibility(View.GONE);
					}
				}
				// A countdown runs only when there are seconds left and a text exists; otherwise
				// the text is shown as it is.
				if (0 < room.getCountDownVal() && null != room.getCountDownTxt()) {
					countDownValTimer.setSecond(room.getCountDownVal());
					countDownValTimer.setText(room.getCountDownTxt());
					handlerTimer.postDelayed(countDownValTimer, 1000);
				} else {
					tvLableMsg.setText(room.getCountDownTxt());
				}
				Log.e("viewTimeOut::", "viewTimeOut:" + viewTimeOut);
				// Throws NumberFormatException if the room's videoTime is not a decimal number.
				videoTime = Long.parseLong(interviewInfo.getRoom().getVideoTime());
				// In the END state the 5-second exit timer and a separate 5000 ms finish run side
				// by side.
				if (!viewTimeOut && ProessStatus.END.ordinal() == interviewInfo.getStatus()) {
					tvTitleMsg.setText(room.getViewerPrompt().replaceAll("\r", "\n"));
					theEndDownValTimer.setSecond(5);
					theEndDownValTimer.setText(room.getUserPrompt());
					handlerTheEndDownValTimer.postDelayed(theEndDownValTimer, 1000);
					llMsg.setVisibility(View.VISIBLE);
					llOut.setVisibility(View.VISIBLE);
					tvTitleMsg.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 5000);
					Log.e("viewTimeOut::", "!viewTimeOut && ProessStatus.END.ordinal() == interviewInfo.getStatus()");
				}

			}
			break;
		case MSG_RENCAI_THE_END:
			tvLableMsg.post(new Runnable() {
				@Override
				public void run() {
					llOut.setVisibility(View.VISIBLE);
					// The wording depends on whether the room timed out or the interviewer ended
					// it; both announce 10 seconds.
					tvTitleMsg.setText(viewTimeOut ? "已到达面试结束时间\n房间已失效\n10秒后将离开房间" : "面试官已结束面试\n请耐心等待面试结果\n10秒后将离开房间");
					llMsg.setVisibility(View.VISIBLE);
					theEndDownValTimer.setSecond(10);
					theEndDownValTimer.setText("还剩%s退出");
					handlerTheEndDownValTimer.postDelayed(theEndDownValTimer, 1000);
				}
			});
			break;
		// Formats the timer's text with the remaining time; a text without %s is shown unchanged,
		// and empty values leave the label as it is.
		case -21:
			String returnStr = msg.getData().getString("returnStr");
			String text = msg.getData().getString("text");
			if (!TextUtils.isEmpty(returnStr) && !TextUtils.isEmpty(text)) {
				tvLableMsg.setText(String.format(text, returnStr));
			}
			break;
		case -22:
			finish();
			break;
		default:
			break;
		}
	}

	protected class TheEndTimerRunnable implements Runnable {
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

		/**
		 * The next tick is scheduled before the decrement; with second 5 the ticks show 4, 3, 2,
		 * 1, 0 over five seconds, and the sixth run sends -22.
		 */
		public void run() {
			try {
				Message msg = new Message();
				if (second > 0) {
					handlerTheEndDownValTimer.postDelayed(this, 1000);
					second--;
					String returnStr = DateUtils.formatSeconds(second);
					Bundle bundle = new Bundle();
					bundle.putString("returnStr", returnStr);
					bundle.putString("text", text);
					msg.setData(bundle);
					msg.what = -21;
				} else {
					msg.what = -22;
					handlerTheEndDownValTimer.removeCallbacks(theEndDownValTimer);
				}
				postDatahandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
