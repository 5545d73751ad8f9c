/*
 * Shows the signed-in user's video resumes and lets the user play, select or delete each one.
 * loadData posts the user id to /resume/getVideoResume, parses the reply with Gson and refills
 * mDatas, the list the adapter renders. Selecting posts to /resume/postVideo and deleting posts to
 * /resume/removeVideo; each reloads the list when the server answers "200000". Every network
 * callback moves its UI work onto the main thread through mIvBack.post before touching views or
 * mDatas. Reloads are also triggered by EventBus events, and the subscription lasts from onCreate
 * to onDestroy.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.baselistadapter.CommonAdapter;
import com.fenvivia.android.adpater.baselistadapter.ViewHolder;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.VideoListBean;
import com.fenvivia.android.event.RefreshEvent;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.event.SaveVideoFinishEvent;
import com.fenvivia.android.helper.BitmapUtils;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.Utils;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.IconFontTextview;
import com.fenvivia.android.weiget.MyListView;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoResumeActivity extends BaseAction implements View.OnClickListener {

	private ImageView mIvBack, mIvTranscribe, mIvLocality;
	private MyListView mLv;
	private CommonAdapter<VideoListBean.VideoResumesEntity> mAdapter;
	/**
	 * This is the adapter's backing list. It is only cleared and refilled inside main-thread
	 * runnables, and each change is followed by notifyDataSetChanged.
	 */
	private List<VideoListBean.VideoResumesEntity> mDatas;
	private String mUrlHead;
	private TextView mTvHelp, mTvHint;
	private LoaddingUtils mUtils;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_video_resume);
		EventBus.getDefault().register(this);
		mUtils = new LoaddingUtils(this);
		// The loading indicator is started once here. It is stopped only in loadData's main-thread
		// runnables: after a list arrives, after a non-200000 reply, or on a timeout.
		mUtils.start();
		mUrlHead = Constant.VIDEO_URL;
		mIvBack = (ImageView) findViewById(R.id.iv_video_back);
		mTvHelp = (TextView) findViewById(R.id.tv_video_help);
		mTvHint = (TextView) findViewById(R.id.tv_video_hint);
		mIvTranscribe = (ImageView) findViewById(R.id.iv_video_transcribe);
		mIvLocality = (ImageView) findViewById(R.id.iv_video_locality);
		mLv = (MyListView) findViewById(R.id.lv_video);
		mIvBack.setOnClickListener(this);
		mIvLocality.setOnClickListener(this);
		mIvTranscribe.setOnClickListener(this);
		mTvHelp.setOnClickListener(this);
		mDatas = new ArrayList<VideoListBean.VideoResumesEntity>();
		mAdapter = new CommonAdapter<VideoListBean.VideoResumesEntity>(this, mDatas, R.layout.item_video) {

			@Override
			public void convert(ViewHolder helper, int position,
					final VideoListBean.VideoResumesEntity item) {
				// The cover URL is the server prefix plus the entry's relative path, the same
				// prefix used later for playback.
				helper.setImageRByUrl(R.id.iv_itemvideo, mUrlHead + item.getCoverUrl());
				final ImageView ivImage = (ImageView) helper.getView(R.id.iv_itemvideo);
				final TextView mTvInfo = (TextView) helper.getView(R.id.tv_itemvideo_introduction);
				TextView mTvhint = (TextView) helper.getView(R.id.tv_itemvideo_authhint);
				ImageView mIvAuth = (ImageView) helper.getView(R.id.iv_itemvideo_auth);
				IconFontTextview mTvSelect = (IconFontTextview) helper.getView(R.id.tv_itemvideo_isselect);
				IconFontTextview mTvRemove = (IconFontTextview) helper.getView(R.id.tv_itemvideo_remove);
				// The duration text gets a literal ".00" added to it: a videoTime of 15 shows as
				// 15.00 seconds, followed by the upload time.
				mTvInfo.setText("时长" + item.getVideoTime() + ".00秒，上传于" + item.getUploadTime());
				// Blur the loaded cover once it has had time to render
				ivImage.postDelayed(new Runnable() {

					@Override
					public void run() {
						ivImage.buildDrawingCache();
						// The drawing cache is read 1200 ms later, when the cover image set above
						// has had time to appear in the view.
						Bitmap bitmap = ivImage.getDrawingCache();
						BitmapUtils.blur(bitmap, mTvInfo);
					}
				}, 1200);
				// A row with isSelect 1 is the current resume. Its delete button is hidden, so the
				// current resume cannot be removed from this list.
				if (item.isSelect() == 1) {
					mTvSelect.setText(getString(R.string.fa_check_square_o) + " 已经为当前简历");
					mTvRemove.setVisibility(View.GONE);
				} else {
					mTvSelect.setText(getString(R.string.fa_square_o) + " 设置为当前简历");
					mTvRemove.setVisibility(View.VISIBLE);
				}
				// The status code chooses the hint text and badge. 0 means under review, 1 means
				// approved and shows the view count, 2 means rejected and shows the server's
				// reason, and any other value means not yet submitted.
				if (item.getStatus() == 0) {
					mTvhint.setText("审核中，将在12小时内完成");
					mIvAuth.setImageResource(R.drawable.authentication_now);
				} else if (item.getStatus() == 1) {
					mTvhint.setText("审核通过，您的简历已有" + item.getWatched() + "个人浏览");
					mIvAuth.setImageResource(R.drawable.authentication_pass);
				} else if (item.getStatus() == 2) {
					mTvhint.setText("未通过，" + item.getReason());
					mIvAuth.setImageResource(R.drawable.authentication_notpass);
				} else {
					mTvhint.setText("提交后审核将在12小时内完成");
					mIvAuth.setImageResource(R.drawable.authentication_not);
				}
				ivImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The warning dialog appears only when mobile-data preview is enabled, the
						// device is not on WiFi, and the user has not yet acknowledged the
						// warning. Confirming it stores the acknowledgement, so later taps play at
						// once.
						if (PreferenceUtils.getInstance().getIs3Or4Preview() && !Utils.isWifiState()
								&& !PreferenceUtils.getInstance().getIsKnow3Or4Preview()) {
							HintDialog dialog = new HintDialog(VideoResumeActivity.this);
							dialog.setmTvTitle("您手机现在是非WIFI网络状态");
							dialog.setmTvHint("是否继续播放?");
							dialog.setOnClickListening(new HintDialog.OnClickListening() {

								@Override
								public void onClick() {
									PreferenceUtils.getInstance().setIsKnow3Or4Preview(true);
									Intent intent = new Intent(VideoResumeActivity.this, VideoPlayerActivity.class);
									// No "rerecording" extra is sent, so the player opens with
									// re-recording off.
									intent.putExtra("videoUrl", Constant.VIDEO_URL + item.getVideoUrl());
									intent.putExtra("picUrl", Constant.VIDEO_URL + item.getCoverUrl());
									startActivity(intent);
								}
							});
							dialog.show();
						} else {
							Intent intent = new Intent(VideoResumeActivity.this, VideoPlayerActivity.class);
							intent.putExtra("videoUrl", Constant.VIDEO_URL + item.getVideoUrl());
							intent.putExtra("picUrl", Constant.VIDEO_URL + item.getCoverUrl());
							startActivity(intent);
						}

					}
				});

				mTvSelect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submitVido(item.getVideoId());

					}
				});
				mTvRemove.setText(getString(R.string.fa_trash_o) + " 删除");
				mTvRemove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A video still under review (status 0) cannot be deleted. The user gets a
						// warning, and no dialog or request is made.
						if (item.getStatus() == 0) {
							TSnackbar
									.make(
											getWindow()
													.getDecorView(),
											"您的简历正在审核中，不允许删除",
											TSnackbar.LENGTH_SHORT,
											0)
									.setPromptThemBackground(
											com.trycatch.mysnackbar.Prompt.WARNING)
									.show();
							return;
						}
						HintDialog dialog = new HintDialog(VideoResumeActivity.this);
						dialog.setmTvTitle("您正在删除视频简历");
						dialog.setmTvHint("是否继续删除?");
						dialog.setOnClickListening(new HintDialog.OnClickListening() {

							@Override
							public void onClick() {
								TSnackbar
										.make(
												getWindow()
														.getDecorView(),
												"正在删除",
												TSnackbar.LENGTH_INDEFINITE,
												0)
										.setPromptThemBackground(
												com.trycatch.mysnackbar.Prompt.SUCCESS)
										.addIconProgressLoading(0, true, false)
										.show();
								// The status is passed along so that removeVideo can tell whether
								// the deleted video was an approved one.
								removeVideo(item.getStatus(), item.getVideoId());
							}
						});
						dialog.show();
					}
				});
			}
		};
		mLv.setAdapter(mAdapter);
		loadData();
	}

	/**
	 * The request body carries userId and the chosen video id. On "200000" it broadcasts
	 * ResumeRefEvent(true) and reloads the list so the checkmarks move. Any other code shows a
	 * failure snackbar, and a timeout shows the network-time message.
	 */
	private void submitVido(int videoId) {
		try {
			JSONObject params = new JSONObject();
			params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
			params.put("id", videoId);
			HttpUtils http = new HttpUtils();
			http.postJsonData("/resume/postVideo", params, new HttpUtils.HttpResultCallback() {

				@Override
				public void onCallbackDo(JSONObject result) {
					try {
						// The code is compared as a string. A reply without "code" makes getString
						// throw, and that JSONException is only printed, so the user sees nothing.
						if (result.getString("code").equals("200000")) {
							mIvBack.post(new Runnable() {

								@Override
								public void run() {
									EventBus.getDefault().post(new ResumeRefEvent(true));
									loadData();
								}
							});
						} else {
							mIvBack.post(new Runnable() {

								@Override
								public void run() {
									TSnackbar
											.make(
													getWindow()
															.getDecorView(),
													"设置失败",
													TSnackbar.LENGTH_SHORT,
													0)
											.setPromptThemBackground(
													com.trycatch.mysnackbar.Prompt.ERROR)
											.show();
								}
							});

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onTimeout() {
					mIvBack.post(new Runnable() {

						@Override
						public void run() {
							TSnackbar
									.make(
											getWindow()
													.getDecorView(),
											getString(R.string.net_error_time),
											TSnackbar.LENGTH_SHORT,
											0)
									.setPromptThemBackground(
											com.trycatch.mysnackbar.Prompt.ERROR)
									.show();
						}
					});

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The request body carries userId and the video id. state is the status the video had before
	 * deletion, and it decides whether other screens are told about the change.
	 */
	private void removeVideo(final int state, int videoId) {
		try {
			JSONObject params = new JSONObject();
			params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
			params.put("id", videoId);
			HttpUtils http = new HttpUtils();
			http.postJsonData("/resume/removeVideo", params, new HttpUtils.HttpResultCallback() {

				@Override
				public void onCallbackDo(JSONObject result) {
					try {
						if (result.getString("code").equals("200000")) {
							mIvBack.post(new Runnable() {

								@Override
								public void run() {
									// Only deleting an approved video (status 1) broadcasts
									// ResumeRefEvent. Deleting one that was under review, rejected
									// or never submitted just reloads this list.
									if (state == 1) {
										EventBus.getDefault().post(new ResumeRefEvent(true));
									}
									TSnackbar.make(getWindow().getDecorView(), "删除成功", TSnackbar.LENGTH_SHORT, 0)
											.setPromptThemBackground(
													com.trycatch.mysnackbar.Prompt.SUCCESS)
											.show();
									loadData();
								}
							});
						} else {
							mIvBack.post(new Runnable() {

								@Override
								public void run() {
									TSnackbar.make(getWindow().getDecorView(), "删除失败", TSnackbar.LENGTH_SHORT, 0)
											.setPromptThemBackground(
													com.trycatch.mysnackbar.Prompt.ERROR)
											.show();
								}
							});

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onTimeout() {
					mIvBack.post(new Runnable() {

						@Override
						public void run() {
							TSnackbar
									.make(
											getWindow()
													.getDecorView(),
											getString(R.string.net_error_time),
											TSnackbar.LENGTH_SHORT,
											0)
									.setPromptThemBackground(
											com.trycatch.mysnackbar.Prompt.ERROR)
									.show();
						}
					});

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This fetches the full list again instead of patching it. It is called at startup, after each
	 * successful select or delete, and on the two EventBus events.
	 */
	private void loadData() {
		try {
			JSONObject params = new JSONObject();
			params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
			HttpUtils http = new HttpUtils();
			http.postJsonData("/resume/getVideoResume", params, new HttpUtils.HttpResultCallback() {

				@Override
				public void onCallbackDo(JSONObject result) {
					try {
						if (result.getString("code").equals("200000")) {
							Gson gson = new Gson();
							// The whole reply is parsed with Gson into a CodeData wrapper.
							// getData().getVideoResumes() is expected to be non-null here.
							final CodeData<VideoListBean> videoList = gson.fromJson(result.toString(),
									new TypeToken<CodeData<VideoListBean>>() {
									}.getType());
							// The list is cleared and refilled on the main thread, just before the
							// adapter is notified.
							if (videoList.getData().getVideoResumes().size() > 0) {
								mIvBack.post(new Runnable() {

									@Override
									public void run() {
										mDatas.clear();
										mDatas.addAll(videoList.getData().getVideoResumes());
										mTvHint.setVisibility(View.VISIBLE);
										mAdapter.notifyDataSetChanged();
										mUtils.stop();
									}
								});

							} else {
								// An empty reply still clears the old rows and hides the hint, so
								// a list whose last video was just deleted shows as empty.
								mIvBack.post(new Runnable() {

									@Override
									public void run() {
										mDatas.clear();
										mAdapter.notifyDataSetChanged();
										mTvHint.setVisibility(View.GONE);
										mUtils.stop();
									}
								});

							}
						} else {
							// This path posts the snackbar to the main thread and stops the
							// loading indicator, as the timeout path also does.
							mIvBack.post(new Runnable() {

								@Override
								public void run() {
									mUtils.stop();
									TSnackbar
											.make(
													getWindow()
															.getDecorView(),
													"数据更新失败",
													TSnackbar.LENGTH_SHORT,
													0)
											.setPromptThemBackground(
													com.trycatch.mysnackbar.Prompt.ERROR)
											.show();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onTimeout() {
					mIvBack.post(new Runnable() {

						@Override
						public void run() {
							mUtils.stop();
							TSnackbar
									.make(
											getWindow()
													.getDecorView(),
											getString(R.string.net_error_time),
											TSnackbar.LENGTH_SHORT,
											0)
									.setPromptThemBackground(
											com.trycatch.mysnackbar.Prompt.ERROR)
									.show();
						}
					});

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_video_back:
			finish();
			break;
		case R.id.tv_video_help:
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("url", "http://h5.app.example/novice.html");
			intent.putExtra("title", "新手指引");
			startActivity(intent);

			break;
		case R.id.iv_video_transcribe:
			Intent intentCamera = new Intent(VideoResumeActivity.this, RecordVideoListActivity.class);
			// The recording screen receives the current user's name taken from AppCore's user
			// info.
			intentCamera.putExtra("userName", AppCore.getInstance(this).getUserInfo().getUserName());
			startActivity(intentCamera);
			break;
		case R.id.iv_video_locality:
			Intent intentLocality = new Intent(VideoResumeActivity.this, VideoLocalityActivity.class);
			startActivity(intentLocality);
			break;
		default:
			break;
		}
	}

	/**
	 * ThreadMode.MAIN delivers this on the UI thread. The list reloads only when the event reports
	 * that the save finished.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMoonEvent(SaveVideoFinishEvent event) {
		if (event.isFinish()) {
			loadData();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMoonEvent(RefreshEvent event) {
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This unregister pairs with the register in onCreate. Without it the bus would keep the
		// destroyed activity and keep delivering reloads to it.
		EventBus.getDefault().unregister(this);
	}

}
