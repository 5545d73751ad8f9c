/*
 * Plays one video from a URL passed in the launching Intent, showing a blurred cover image until
 * playback starts. onCreate reads the extras and normalises the URL, then initView builds the
 * player and wires the close and optional re-record buttons. The activity lifecycle is forwarded
 * to the player so that pausing and resuming the screen pauses and resumes the video. Playback
 * starts on its own 800 ms after setup.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvivia.android.R;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.ui.view.SampleCoverVideo;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class VideoPlayerActivity extends BaseAction implements View.OnClickListener {

	private String videoUrl;
	private SampleCoverVideo videoPlayer;
	private ImageView mivCloseVideo, mIvChonglu;
	private boolean rerecording;
	private String picUrl;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_video_player);
		Intent intent = getIntent();
		videoUrl = intent.getStringExtra("videoUrl");
		rerecording = intent.getBooleanExtra("rerecording", false);
		if (videoUrl != null) {
			if (!videoUrl.contains(".mp4")) {
				// A URL with no ".mp4" anywhere gets it appended: "v/123" becomes "v/123.mp4". A
				// URL that already contains ".mp4" is left unchanged. A null URL is skipped and
				// passed to the player as null.
				videoUrl += ".mp4";
			}
		}
		picUrl = intent.getStringExtra("picUrl");

		// This runs only after videoUrl, rerecording and picUrl are read, because initPlayerView
		// and the progress listener use all three.
		initView();
	}

	private void initView() {
		// The player must exist before the progress listener is set on it below. The panel
		// callback registered inside refers to mivCloseVideo, which is assigned on the next line;
		// that is in time because the callback is read only when the user taps.
		initPlayerView();
		mivCloseVideo = (ImageView) findViewById(R.id.iv_close_video2);
		mIvChonglu = (ImageView) findViewById(R.id.iv_video2_chongl);
		mivCloseVideo.setOnClickListener(this);
		// Re-recording is offered only to the caller that asks for it (VideoLocalityActivity).
		if (rerecording) {
			mIvChonglu.setOnClickListener(this);
		}
		videoPlayer
				.setGSYVideoProgressListener((new GSYVideoProgressListener() {

					@Override
					public void onProgress(int progress, int secProgress,
							int currentPosition, int duration) {
						// The re-record button is hidden while progress is 80 or less, and shown
						// once progress passes 80.
						if (rerecording) {
							if (progress <= 80)
								mIvChonglu.setVisibility(View.GONE);
							else
								mIvChonglu.setVisibility(View.VISIBLE);
						}
					}
				}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close_video2:
			finish();
			break;
		case R.id.iv_video2_chongl:
			Intent intent = new Intent(VideoPlayerActivity.this,
					CameraActivity2.class);
			intent.putExtra("isIntent", false);
			startActivity(intent);
			// The player finishes after opening the camera, so Back from the camera does not
			// return to this old clip.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The null check covers a lifecycle call that arrives before initPlayerView has assigned
		// the player.
		if (videoPlayer != null) {
			videoPlayer.onVideoPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (videoPlayer != null) {
			videoPlayer.onVideoResume();
		}
	}

	private void initPlayerView() {
		GSYVideoType.setShowType(4);

		videoPlayer = (SampleCoverVideo) findViewById(R.id.video_item_player);
		videoPlayer.setUp(videoUrl, true, "");
		videoPlayer.setIfCurrentIsFullscreen(false);

		final ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		videoPlayer.setThumbImageView(imageView);
		// The cover is blurred with radius 24 and sampling 1, so the image is not downscaled
		// first. The play icon is shown both while the cover loads and if it fails to load.
		Glide.with(getBaseContext()).load(picUrl).placeholder(R.drawable.ic_play)
				.error(R.drawable.ic_play).diskCacheStrategy(DiskCacheStrategy.ALL)
				.dontAnimate().bitmapTransform(new BlurTransformation(this, 24, 1)).into(imageView);

		videoPlayer.setThumbPlay(true);
		videoPlayer.setIsTouchWigetFull(false);
		videoPlayer.setIsTouchWiget(false);

		videoPlayer.getBackButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// Tapping the player toggles the close button and the overlay together
		videoPlayer.setOnOperatorPanlCallback(new SampleCoverVideo.OnOperatorPanlCallback() {

			@Override
			public void panl() {
				// The close button's current state decides both views, which keeps them in step.
				// If the button is VISIBLE, both become GONE; otherwise both become VISIBLE.
				int isV = mivCloseVideo.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE;
				mivCloseVideo.setVisibility(isV);
				videoPlayer.mEv.setVisibility(isV);
			}
		});
		// The Handler is created on the UI thread inside onCreate, so startPlayLogic runs on that
		// thread 800 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				videoPlayer.startPlayLogic();
			}
		}, 800);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
