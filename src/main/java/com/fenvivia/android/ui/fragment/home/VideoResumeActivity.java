/*
 * Plays one candidate's video resume full-screen and lets the signed-in company user favorite,
 * share, open the text resume or send an interview invitation for that candidate. The candidate
 * object read from the launching intent feeds the player URLs, the header views and every request
 * body, while the company ID read from user preferences goes into the favorite, browse-record and
 * invitation calls. Network replies come back through HttpUtils callbacks and reach widgets only
 * through posts on the close button, so view changes run on the UI thread. Favorite state is
 * fetched once at start and then flipped locally after each successful toggle request.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.BrowseVideResume;
import com.fenvivia.android.entity.LookingForRencai;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.ui.ShareAcitvity;
import com.fenvivia.android.ui.fragment.interview.InviteInterviewActivity;
import com.fenvivia.android.ui.fragment.me.ResumePreviewActivity;
import com.fenvivia.android.ui.view.SampleLayoutVideo;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.IconFontTextview;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

public class VideoResumeActivity extends BaseAction implements View.OnClickListener {

    private RelativeLayout mRLParent;//根布局
    private SampleLayoutVideo videoPlayer;//视频视图
    private FrameLayout mflVideoView;//视频布局

    private LinearLayout llFAndS, llBtnOper;  // 点击事件布局
    private TextView mUserName;//用户名
    private ImageView mIvAvatarl;//头像
    private ImageView tvTxtResume, tvInterviewInvitation; //文本简历，面试邀请
    private IconFontTextview mivFavoriteVideo, mivShareVideo;//图标
    private ImageView mivCloseVideo;//退出

    /**
     * Carries the delayed playback start and the message sent after the browse-user list loads;
     * onDestroy clears everything queued on it.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);
    /**
     * Paging cursor for the browse-user list: null for the first page, then the reqKey of the last
     * element returned.
     */
    private String lastReqKey; //查看简历人加载请求
    private List<BrowseVideResume> browseVideResumeList;

    /**
     * Parcelable from the "item" extra; it must be present, because initView, initData and every
     * request read it without a null check.
     */
    private LookingForRencai mLookingForRencai; //接收的简历
    /**
     * Set from the hasRencaiCollection reply and toggled after each successful rencaiCollection
     * reply; the favorite click reads it to decide whether to confirm first.
     */
    private boolean isCollection;//是否收藏
    /**
     * Filled with the data field of the rencaiCollection reply.
     */
    private Long collectionId; //收藏ID

    private LoaddingUtils mUtils;
    private Long companyId;

    /**
     * True only when the launching intent carries a "bundle" extra whose "browseRencai" flag is
     * set; it makes initPlayerView post the browse records.
     */
    private boolean browseRencai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_video_resume2);

        // The loading indicator started here is stopped only from the hasRencaiCollection
        // callbacks, in both of its reply branches and on timeout.
        mUtils = new LoaddingUtils(this);
        mUtils.start();

        Intent intent = getIntent();
        mLookingForRencai = intent.getParcelableExtra("item");
        // A missing "bundle" extra yields false, so screens that launch without it never record a
        // browse.
        browseRencai = intent.getBundleExtra("bundle") != null ? intent.getBundleExtra("bundle").getBoolean("browseRencai") : false;

        companyId = SeekingApp.getInstance().getAppCore().getUserPrefs().getCompanyId();

        // initView must run before initData: it builds the player, wires the clicks and starts
        // both status requests, and initData then only fills in the name and avatar.
        initView();
        initData();
    }

    private void initView() {
        mRLParent = (RelativeLayout) findViewById(R.id.rl_parent);
        mflVideoView = (FrameLayout) findViewById(R.id.fl_video_view);
        // The player is created before the other views are looked up; its panel callback reads
        // llBtnOper and the other fields only when tapped, by which time they are set.
        initPlayerView(mflVideoView);

        llFAndS = (LinearLayout) findViewById(R.id.ll_btn_fav_share);
        llBtnOper = (LinearLayout) findViewById(R.id.ll_btn_oper);
        mUserName = (TextView) findViewById(R.id.tv_userName);
        mIvAvatarl = (ImageView) findViewById(R.id.iv_avatar);
        tvTxtResume = (ImageView) findViewById(R.id.iv_txt_resume);
        tvInterviewInvitation = (ImageView) findViewById(R.id.iv_interview_invitation);
        mivCloseVideo = (ImageView) findViewById(R.id.iv_close_video);
        mivShareVideo = (IconFontTextview) findViewById(R.id.tv_share_video);
        mivFavoriteVideo = (IconFontTextview) findViewById(R.id.tv_favorite_video);

        // The same isShareOff flag is also passed to the text resume screen as "noShare", so
        // sharing is hidden in both places.
        if (mLookingForRencai.isShareOff()) mivShareVideo.setVisibility(View.GONE);

        mRLParent.setOnClickListener(this);
        mivCloseVideo.setOnClickListener(this);
        tvTxtResume.setOnClickListener(this);
        tvInterviewInvitation.setOnClickListener(this);
        mivShareVideo.setOnClickListener(this);
        mivFavoriteVideo.setOnClickListener(this);

        // Both requests start together and complete in any order; neither depends on the other's
        // result.
        initGetBrowseUsers(); // 加载查看简历人
        hasRencaiCollection();//是否有人才收藏
    }

    private void initData() {
        mUserName.setText(mLookingForRencai.getUserName());
        String avatarUrl = Constant.PORTRAIT_URL + mLookingForRencai.getAvatarUrl();

        // avatarUrl is always built, but Glide loads it only for a non-blank path, so a missing
        // avatar leaves the layout's own image in place.
        if (StringUtils.isNotBlank(mLookingForRencai.getAvatarUrl())) {
            Glide.with(this).load(avatarUrl).bitmapTransform(new CropCircleTransformation(getBaseContext())).crossFade(1000).into(mIvAvatarl);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close_video:
                finish();
                break;
            case R.id.tv_favorite_video: // 人才收藏
                // The same endpoint serves both adding and removing; only removal asks for
                // confirmation, and the flag itself flips in the request callback, not here.
                if (isCollection) { // 取消收藏
                    HintDialog dialog = new HintDialog(this);
                    dialog.setmTvTitle("温馨提示");
                    dialog.setmTvHint("您确认要取消收藏吗?");
                    dialog.setmTvOk("确定");
                    dialog.setmTvCancal("放弃");
                    dialog.setOnClickListening(new HintDialog.OnClickListening() {
                        @Override
                        public void onClick() {
                            rencaiCollection();
                        }
                    });
                    dialog.show();
                } else { // 添加收藏
                    rencaiCollection();
                }
                break;
            case R.id.tv_share_video: // 分享
                Intent intentShare = new Intent(this, ShareAcitvity.class);
                // The current user's name comes from AppCore's user info, not from the candidate
                // object used for the other extras.
                intentShare.putExtra("companyUser", AppCore.getInstance(this).getUserInfo().getUserName()); //公司用户名
                intentShare.putExtra("positionName", mLookingForRencai.getPositionName()); //邀约到面试的职位
                intentShare.putExtra("title", "推荐人才");
                intentShare.putExtra("imageUrl", Constant.PORTRAIT_URL + mLookingForRencai.getAvatarUrl()); //头像
                intentShare.putExtra("userName", mLookingForRencai.getUserName()); //名字
                startActivity(intentShare);
                break;
            case R.id.iv_txt_resume: // 文字简历
                Intent intent = new Intent(this, ResumePreviewActivity.class);
                intent.putExtra("userId", mLookingForRencai.getUserId());
                intent.putExtra("noShare", mLookingForRencai.isShareOff());
                startActivity(intent);
                break;
            case R.id.iv_interview_invitation: // 面试邀请
                Intent intentInterviewInvitation = new Intent(this, InviteInterviewActivity.class);

                Bundle bundleInterviewInvitation = new Bundle();
                // companyId is a Long unboxed by putLong, so a null company ID in preferences
                // would throw NullPointerException here.
                bundleInterviewInvitation.putLong("companyId", companyId); //联系人公司ID
                bundleInterviewInvitation.putLong("rencaiId", mLookingForRencai.getUserId()); //人才ID
                bundleInterviewInvitation.putLong("rencaiJobId", mLookingForRencai.getPositionId()); //人才职位ID
                intentInterviewInvitation.putExtra("bundle", bundleInterviewInvitation);

                startActivity(intentInterviewInvitation);
                break;
        }
    }

    /**
     * 暂停
     */
    @Override
    public void onPause() {
        super.onPause();
        // Tag 1 paired with the play icon marks the start button as paused; onResume sets tag 0
        // with the pause icon, keeping icon and tag in step with the player.
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
            videoPlayer.mIvStart.setTag(1);
            videoPlayer.mIvStart.setImageResource(R.drawable.ic_paly);
        }
        Log.e("info", "onPause");
    }

    /**
     * 恢复
     */
    @Override
    public void onResume() {
        super.onResume();

        // Resumes and sets the pause icon even on first launch, before the delayed startPlayLogic
        // has run.
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
            videoPlayer.mIvStart.setTag(0);
            videoPlayer.mIvStart.setImageResource(R.drawable.ic_pause);
        }

        Log.e("info", "onResume");
    }

    /**
     * -------------------------------------------------三方控件初始化配置----------------------------------------------------------
     */

    // 初始化简历视频
    private void initPlayerView(ViewGroup playerView) {
        // Example: a video path "abc" becomes VIDEO_URL plus "abc" plus ".mp4", while "abc.mp4" is
        // left as is; the check looks for ".mp4" anywhere in the string, not only at its end.
        String url = Constant.VIDEO_URL + mLookingForRencai.getVideoUrl();
        if (url != null && !url.contains(".mp4")) {
            url += ".mp4";
        }

        // setShowType is called on the class, so the setting is process-wide and applies to the
        // player created next.
        GSYVideoType.setShowType(4);
        videoPlayer = new SampleLayoutVideo(this, true);
        playerView.addView(videoPlayer);
        videoPlayer.setUp(url, true, "");
        videoPlayer.setIfCurrentIsFullscreen(false);

        // 背景图
        if (!TextUtils.isEmpty(mLookingForRencai.getBackUrl())) {
            // The thumbnail is added only when a background path exists; Glide blurs it, shows
            // ic_play while loading and on error, and caches both source and result on disk.
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoPlayer.setThumbImageView(imageView);

            Glide.with(getBaseContext()) .load(Constant.VIDEO_URL + mLookingForRencai.getBackUrl()) .placeholder(R.drawable.ic_play).error(R.drawable.ic_play)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate().bitmapTransform(new BlurTransformation(this, 24, 1)) .into(imageView);
        }

        videoPlayer.setThumbPlay(true);
        // With clicks and touch gestures off, the only in-player interaction left to this screen
        // is the operator panel callback below.
        videoPlayer.setClickable(false);//设置视频不可点击
        videoPlayer.setIsTouchWiget(false);//设置触摸不可用

        //关闭按钮
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 延迟播放
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.startPlayLogic();
            }
        }, 800);

        videoPlayer.setOnOperatorPanlCallback(new SampleLayoutVideo.OnOperatorPanlCallback() {
            @Override
            public void panl() {
                // Example: with the button bar shown, one tap hides the bar, the favorite/share
                // group and the close button together; a second tap shows all three again.
                int visibilityUD = llBtnOper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                llBtnOper.setVisibility(visibilityUD);
                llFAndS.setVisibility(visibilityUD);
                mivCloseVideo.setVisibility(visibilityUD);

                // The start button toggles on its own current visibility, not the bar's, so the
                // two can drift apart if either is changed elsewhere.
                int i = videoPlayer.mIvStart.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                videoPlayer.mIvStart.setVisibility(i);
            }
        });

        // browseRencai was assigned in onCreate before initView, so the flag is already read from
        // the intent when this runs.
        if (browseRencai) browseRencai();
    }

    // -------查看过简历人--------------

    // 开始加载
    private void initGetBrowseUsers() {
        // With a null cursor, org.json's put removes the reqKey mapping, so the first-page request
        // carries no reqKey field.
        lastReqKey = null;
        getBrowseUsers(0, lastReqKey);
    }

    // 获取查看过简历的人接口
    private void getBrowseUsers(int pullType, String reqKey) {
        JSONObject data = new JSONObject();
        try {
            data.put("pullType", pullType);
            data.put("reqKey", reqKey);
            data.put("toBrowseUid", mLookingForRencai.getUserId());

            // pullType and reqKey together select the page; the candidate's user ID picks whose
            // viewers are listed.
            new HttpUtils().postJsonData("/user/getBrowseUsers", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    CodeData<PageRespDto<BrowseVideResume>> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<PageRespDto<BrowseVideResume>>>() {}.getType());
                    // Only a reply whose code equals "200000" replaces the list and cursor; any
                    // other code leaves the previous values untouched.
                    if ("200000".equals(codeData.getCode())) {
                        browseVideResumeList = codeData.getData().getElements();
                        if (browseVideResumeList != null && !(browseVideResumeList.isEmpty())) {
                            // The last element's reqKey becomes the cursor; an empty or null page
                            // keeps the old cursor.
                            lastReqKey = browseVideResumeList.get(browseVideResumeList.size() - 1).getReqKey();
                        }
                    }
                    // Message 1 is sent whatever the reply code, once the reply has been parsed.
                    mHandler.sendEmptyMessage(1);
                }

                @Override
                public void onTimeout() {
                    // Timeouts show a one-line error snackbar; the list and cursor are not
                    // changed.
                    mivCloseVideo.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //----------更新雇主简历浏览记录----------------

    // 更新人才浏览标志
    private void browseRencai() {
        // Two records are posted from one call: the employer's browse of this candidate, then the
        // user-to-user browse record.
        JSONObject data = new JSONObject();
        try {
            // 更新雇主简历浏览记录
            data.put("userId", mLookingForRencai.getUserId());
            data.put("companyId", companyId);

            // The reply body is not inspected; only a timeout produces feedback.
            new HttpUtils().postJsonData("/browse/browseRencai", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {

                }

                @Override
                public void onTimeout() {
                    mivCloseVideo.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });

            // 更新求职者浏览记录
            data.put("toBrowseUid", mLookingForRencai.getUserId());
            // fromBrowseUid is the signed-in user's ID from preferences, toBrowseUid the
            // candidate's.
            data.put("fromBrowseUid", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());

            new HttpUtils().postJsonData("/user/browseUser", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {

                }

                @Override
                public void onTimeout() {
                    mivCloseVideo.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------简历是否收藏

    // 是否收藏
    private void hasRencaiCollection() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", mLookingForRencai.getUserId());
            data.put("companyId", companyId);

            new HttpUtils().postJsonData("/browse/hasRencaiCollection", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    System.out.println("是否有人才收藏:" + result.toString());

                    Gson gson = new Gson();
                    CodeData<Boolean> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<Boolean>>() {}.getType());
                    // Boolean.TRUE.equals turns a null or missing data field into false; the flag
                    // is assigned before the code is checked, so it changes even for other codes.
                    isCollection = Boolean.TRUE.equals(codeData.getData());

                    // Only a "200000" reply sets the heart icon; in both branches the loading
                    // indicator is stopped.
                    if ("200000".equals(codeData.getCode())) {
                        mivCloseVideo.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isCollection) {
                                    mivFavoriteVideo.setText(R.string.fa_heart);
                                } else {
                                    mivFavoriteVideo.setText(R.string.fa_heart_o);
                                }
                                // This is the normal end of the loading indicator started in
                                // onCreate.
                                mUtils.stop();
                            }
                        });
                    } else {
                        mivCloseVideo.post(new Runnable() {
                            @Override
                            public void run() {
                                mUtils.stop();
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    mivCloseVideo.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                            mUtils.stop();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 人才收藏
    private void rencaiCollection() {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", mLookingForRencai.getUserId());
            data.put("companyId", companyId);

            new HttpUtils().postJsonData("/browse/rencaiCollection", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    Gson gson = new Gson();
                    CodeData<Long> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<Long>>() {}.getType());

                    if ("200000".equals(codeData.getCode())) {
                        // collectionId takes the reply's data on every success, for removal as
                        // well as addition.
                        collectionId = codeData.getData();
                        mivCloseVideo.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: isCollection true becomes false with the outline heart
                                // icon; false becomes true with the filled heart and a
                                // confirmation snackbar.
                                if (isCollection) {
                                    isCollection = false;
                                    mivFavoriteVideo.setText(R.string.fa_heart_o);
                                } else {
                                    isCollection = true;
                                    mivFavoriteVideo.setText(R.string.fa_heart);
                                    TSnackbar.make(getWindow().getDecorView(), "收藏成功", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    mivCloseVideo.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the activity through a WeakReference, and each message is checked against it before
     * any work is done.
     */
    private class PreviewHandler extends Handler {
        private WeakReference<VideoResumeActivity> ref;

        PreviewHandler(VideoResumeActivity activity) {
            ref = new WeakReference<VideoResumeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoResumeActivity activity = ref.get();

            // A message that arrives after the activity is collected or destroyed is dropped here.
            if (activity == null || activity.isDestroyed()) {
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are removed first so the delayed startPlayLogic cannot run on a player
        // that has been released; super.onDestroy comes last.
        mHandler.removeCallbacksAndMessages(null);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        super.onDestroy();
    }
}
