/*
 * Shows an incoming interview call: it rings and counts down the time left to answer, then moves
 * the user into the interview room, rejects the call with a short reply, or closes. onCreate saves
 * the audio mode and speaker state, switches to in-call mode on the speaker and loops a ringtone;
 * onDestroy restores both. A Timer ticks once a second and hands the count to the UI thread, which
 * closes the screen when the count drops below zero. stopPlayer ends the ringtone and the timer
 * and runs on answer, reply, timeout and destroy. A CallStatusEvent with status 0 closes the
 * screen from outside.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.InterviewInfo;
import com.fenvivia.android.event.CallStatusEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.ui.fragment.interview.room.RencaiEnteryRoomActivity;
import com.fenvivia.android.weiget.CallToggleButton;

import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OnCallingActivity extends BaseAction {

	private CallToggleButton mCtb ;
 	private ImageView ivUserCall;
	private TextView tvAnswerTime, tvUserName, tvCompanyName;
	private TextView tvhuifu;
	/**
	 * Intent extras; they supply recordId, caller name, company name and avatar path.
	 */
	private Bundle bd;
	private ImageView ivMore;

	public final String TAG = getClass().getSimpleName();
	private Timer mTimer;
	/**
	 * Seconds left to answer; the timer thread writes it and the UI thread reads it.
	 */
	private int answerTime = 60; //总共时间
	private MediaPlayer mPlayer;
	/**
	 * Audio state from before the call, restored in onDestroy.
	 */
	private int mPrevAudioMode;
	private boolean mPrevSpeakerOn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_calling);
		EventBus.getDefault().register(this);
		SeekingApp.getInstance().awakenScreen();
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mPrevAudioMode = audioManager.getMode();
		mPrevSpeakerOn = audioManager.isSpeakerphoneOn();
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		audioManager.setSpeakerphoneOn(true);

		// The ringtone loops until stopPlayer is called.
		mPlayer = MediaPlayer.create(this, R.raw.dop);
		mPlayer.setLooping(true);
		mPlayer.start();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlayer();
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(mPrevSpeakerOn);
		audioManager.setMode(mPrevAudioMode);

        EventBus.getDefault().unregister(this);
	}


	private void initView() {
		mCtb = (CallToggleButton) findViewById(R.id.ctb_call_call);
		ivUserCall = (ImageView) findViewById(R.id.iv_user_call);
		tvAnswerTime = (TextView) findViewById(R.id.tv_answer_time);
		tvUserName = (TextView) findViewById(R.id.tv_call_username);
		tvCompanyName = (TextView) findViewById(R.id.tv_call_companyname);
		tvhuifu = (TextView) findViewById(R.id.tv_call_hf);
		ivMore = (ImageView) findViewById(R.id.iv_call_more);

		mCtb.setOnEvent(new CallToggleButton.myOnEventListener() {

			@Override
			public void RightEvent() {
				stopPlayer();
				// Answering passes recordId on to the interview room in a "bundle" extra and
				// closes this screen.
				Intent intent = new Intent(getBaseContext(), RencaiEnteryRoomActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("recordId", bd.getLong("recordId"));
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				finish();
			}
		});

		ivMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the reply list; the chosen text comes back through onActivityResult, which
				// checks for result code 10.
				Intent intent = new Intent(OnCallingActivity.this, FastReplyActivity.class);
				startActivityForResult(intent, 10);
			}
		});

		Intent intent = getIntent();
		bd = intent.getExtras();
		bd.getString("content");
		String viewerAvatarUrl=bd.getString("viewerAvatarUrl");
		// The relative avatar path is loaded only when present.
		if(!TextUtils.isEmpty(viewerAvatarUrl)){
			viewerAvatarUrl= Constant.PORTRAIT_URL+viewerAvatarUrl;
			BitmapFactory.decodeResource(getResources(), R.drawable.ic_portrait_user);
			Glide.with(getBaseContext()).load(viewerAvatarUrl)
					.bitmapTransform(new CropCircleTransformation(getBaseContext()))
					.crossFade(1000).into(ivUserCall);
		}
		tvUserName.setText(bd.getString("viewerName"));
		tvCompanyName.setText(bd.getString("companyName"));

		mTimer = new Timer("update waiting time UI");
		// Starts at once and fires every second, lowering answerTime while it is still 0 or more.
		// From 60, the display runs 59 down to 0, and the 61st tick sets -1, which makes mRunnable
		// stop the ring and finish.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (answerTime>= 0) {
					answerTime--;
					runOnUiThread(mRunnable);
				}
			}
		}, 0, 1 * 1000);
	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if(answerTime<0){
				stopPlayer();
				finish();
			}else{
				tvAnswerTime.setText("正在呼叫您进行面试......"+answerTime+"s");
			}
		}
	};

	/**
	 * Stops the ringtone only if it is playing, but always cancels the timer, so the countdown
	 * ends on every path that stops the ring.
	 */
	private void stopPlayer() {
		Log.e(TAG, "stopPlayer() called with: ");
		if(mPlayer!= null && mPlayer.isPlaying()){
			Log.e(TAG, "stopPlayer()stop called with: playing=" + mPlayer.isPlaying() + " isLooping= " + mPlayer.isLooping());
			mPlayer.pause();
			mPlayer.stop();
			Log.e(TAG, " after stopPlayer()stop called with: playing=" + mPlayer.isPlaying() + " isLooping= " + mPlayer.isLooping());
		}
		mTimer.cancel();
	}

	/**
	 * Sends the chosen reply as a call rejection for the current record; both success and failure
	 * go through postDatahandler to the UI thread.
	 */
	protected void postData(String content) {
		JSONObject params = new JSONObject();
		try {
			params.put("recordId", bd.getLong("recordId"));
			params.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
			params.put("content", content);
			System.out.println("params:" + params);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		new HttpUtils().postJsonData("/v3/interview/rejectCall", params,
				new HttpUtils.HttpResultCallback() {

					@Override
					public void onCallbackDo(JSONObject result) {
						Gson gson = new Gson();
						LogUtils.d("=" + result.toString());
						CodeData<InterviewInfo> codeData = gson.fromJson(result.toString(),
								new TypeToken<CodeData<InterviewInfo>>() {
								}.getType());

						// On the success code the call counts as rejected; otherwise the server
						// message is shown as a toast and the screen stays open.
						if ("200000".equals(codeData.getCode())) {

							postDatahandler.sendEmptyMessage(-1);

						} else {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("message", codeData.getMessage());
							msg.setData(bundle);
							msg.what = -2;
							postDatahandler.sendMessage(msg);
						}
					}

					@Override
					public void onTimeout() {

					}

				});
	}

	protected Handler postDatahandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -2:
					String message = msg.getData().getString("message");
					Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
					break;
				case -1:
					// Tells other screens with status 1; this screen also receives the event, but
					// onHangOffEvent acts only on status 0.
					EventBus.getDefault().post(new CallStatusEvent(1));
					finish();
					break;
				default:
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 carries a reply: the text is shown, the ring is stopped and the
		// rejection is sent.
		if(resultCode ==10){
			tvhuifu.setText(data.getStringExtra("content"));
			stopPlayer();
			postData(data.getStringExtra("content"));

		}
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHangOffEvent(CallStatusEvent event) {
        if (event.status == 0) {
            finish();
        }
    }

}
