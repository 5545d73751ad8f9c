/*
 * Shows a pager of video résumés parsed from a JSON array, with one full-screen player page for
 * each entry. Each page wires buttons to close the host activity, open the text résumé, send an
 * interview invitation, share, and toggle a favourite. The favourite state is fetched from the
 * server when the page is created and flipped through a second request. The pager reports the
 * current page through setPrimaryItem. That player is what getCurView returns and what startPlay
 * starts after a delay. The rencaiList entries are shared state: network callbacks write the
 * collection flag into them and the click handlers read it back.
 */
package com.fenvivia.android.adpater;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.LookingForRencai;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.ui.ShareAcitvity;
import com.fenvivia.android.ui.fragment.interview.InviteInterviewActivity;
import com.fenvivia.android.ui.fragment.me.ResumePreviewActivity;
import com.fenvivia.android.ui.view.SampleCoverVideo;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.IconFontTextview;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;

/**
 * 我的视频简历
 */

public class MyVideoPageAdapter extends PagerAdapter {
    /**
     * Created once from the host activity and used to inflate every page.
     */
    private LayoutInflater inflater = null;
    /**
     * Parsed once in the constructor; its order gives the pager positions.
     */
    private ArrayList<LookingForRencai> rencaiList;
    private FragmentActivity context;
    /**
     * The page the pager opens on; only page 0 starts playing by itself.
     */
    private int curP;

    /**
     * The content string is expected to be a JSON array of LookingForRencai objects, which Gson
     * turns into the list behind all pages.
     */
    public MyVideoPageAdapter(FragmentActivity context, String contentResult, int curP) {
        this.context = context;
        this.curP = curP;
        inflater = LayoutInflater.from(context);
        Gson gson = new Gson();
        rencaiList = gson.fromJson(contentResult, new TypeToken<ArrayList<LookingForRencai>>() {
        }.getType());

    }

    /**
     * Gives callers the entry for a pager position; positions run from 0 to getCount() minus 1.
     */
    public LookingForRencai getData(int position){
        return rencaiList.get(position);
    }

    @Override
    public int getCount() {
        return rencaiList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object returned by instantiateItem is its root view, so identity is the right
        // match.
        return view == object;
    }

    /**
     * Passed to every player as its play tag, so all pages of this adapter share one tag.
     */
    public static final String TAG = "ListNormalAdapter";

    /**
     * Builds a page from scratch each time, wires its buttons, starts the favourite lookup, and
     * sets up the player, which auto-plays only on the first page. The root view is added to the
     * container and also returned as the page key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = inflater.inflate(R.layout.activity_video_resume3, null);

        GSYVideoType.setShowType(4);

        final SampleCoverVideo gsyVideoPlayer = (SampleCoverVideo) view.findViewById(R.id.video_item_player);

        final RelativeLayout mRLParent = (RelativeLayout) view.findViewById(R.id.rl_parent);
        final LinearLayout llFAndS = (LinearLayout) view.findViewById(R.id.ll_btn_fav_share);
        final LinearLayout llBtnOper = (LinearLayout) view.findViewById(R.id.ll_btn_oper);
        ImageView tvTxtResume = (ImageView) view.findViewById(R.id.iv_txt_resume);
        ImageView tvInterviewInvitation = (ImageView) view.findViewById(R.id.iv_interview_invitation);
        final ImageView mivCloseVideo = (ImageView) view.findViewById(R.id.iv_close_video);
        IconFontTextview mivShareVideo = (IconFontTextview) view.findViewById(R.id.tv_share_video);
        final IconFontTextview mivFavoriteVideo = (IconFontTextview) view.findViewById(R.id.tv_favorite_video);


        // Entries marked share-off hide the share button, and the same flag is passed on to the
        // résumé preview.
        if(rencaiList.get(position).isShareOff()){
            mivShareVideo.setVisibility(View.GONE);
        }

        // Setting even an empty click listener makes the parent clickable, so taps on empty areas
        // are consumed by the page.
        mRLParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mivCloseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing a page finishes the whole host activity, not just this page.
                context.finish();
            }
        });
        tvTxtResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ResumePreviewActivity.class);
                // The preview receives the user id and the share-off flag under the keys "userId"
                // and "noShare".
                intent.putExtra("userId",rencaiList.get(position).getUserId());
                intent.putExtra("noShare",rencaiList.get(position).isShareOff());
                context.startActivity(intent);
            }
        });
        tvInterviewInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, InviteInterviewActivity.class);
                Bundle bundle = new Bundle();
                // The company id comes from the logged-in user's prefs. The candidate's user id is
                // sent as rencaiId and the position id as rencaiJobId, all inside a bundle under
                // "bundle".
                bundle.putLong("companyId", AppCore.getInstance(context).getUserPrefs().getCompanyId());
                bundle.putLong("rencaiId", rencaiList.get(position).getUserId());//获取邀约请传rencaiId
                bundle.putLong("rencaiJobId", rencaiList.get(position).getPositionId());//岗位Id
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }
        });
        mivShareVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentShare = new Intent(context, ShareAcitvity.class);
                // The share screen gets a title built around the user's name, a share link that
                // ends with the user id, the avatar URL and the introduction text.
                intentShare.putExtra("title", "【干脆面】" + rencaiList.get(position).getUserName() + "的简历");
                intentShare.putExtra("url", "http://api.sharehost.example/api/share/elite/" + rencaiList.get(position).getUserId());
                intentShare.putExtra("imageUrl", Constant.PORTRAIT_URL + rencaiList.get(position).getAvatarUrl());
                intentShare.putExtra("content", rencaiList.get(position).getIntroduction());
                context.startActivity(intentShare);
            }
        });
        mivFavoriteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing a favourite needs confirmation in a dialog, while adding one is sent at
                // once. Both paths use the same toggle request.
                if (rencaiList.get(position).isHasCollection()) {
                    HintDialog dialog = new HintDialog(context);
                    dialog.setmTvTitle("温馨提示");
                    dialog.setmTvHint("您确认要取消收藏吗?");
                    dialog.setmTvOk("确定");
                    dialog.setmTvCancal("放弃");
                    dialog.setOnClickListening(new HintDialog.OnClickListening() {
                        @Override
                        public void onClick() {
                            rencaiCollection(position, mivFavoriteVideo);
                        }
                    });
                    dialog.show();
                } else {
                    rencaiCollection(position, mivFavoriteVideo);
                }
            }
        });
        // The heart icon is set only once the server answers; until then the layout's default text
        // shows.
        hasRencaiCollection(position, mivFavoriteVideo);

        String url = Constant.VIDEO_URL + rencaiList.get(position).getVideoUrl();
        // A video path without ".mp4" gets it appended, so "abc" becomes "abc.mp4", while
        // "abc.mp4" stays unchanged.
        if (url != null && !url.contains(".mp4")) {
            url += ".mp4";
        }
        //增加封面
        if (!TextUtils.isEmpty(rencaiList.get(position).getBackUrl())) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            gsyVideoPlayer.setThumbImageView(imageView);

            Glide.with(SeekingApp.getInstance())
                    .load(Constant.VIDEO_URL + rencaiList.get(position).getBackUrl())
                    .placeholder(R.drawable.ic_play)//等待时的图片
                    .error(R.drawable.ic_play)//加载失败时的图片
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .bitmapTransform(new BlurTransformation(SeekingApp.getInstance(), 24, 1))
                    .into(imageView);
        }

        //设置播放URL
        gsyVideoPlayer.setUp(url, true, null, "");
        //点击封面播放
        gsyVideoPlayer.setThumbPlay(true);
        //是否可以滑动调整
        gsyVideoPlayer.setIsTouchWiget(false);
        //隐藏标题
        gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
        gsyVideoPlayer.setPlayTag(TAG);
        gsyVideoPlayer.setNeedLockFull(true);
        // Setting the pager position on the player pairs each player with its page, alongside the
        // shared play tag.
        gsyVideoPlayer.setPlayPosition(position);

        gsyVideoPlayer.setOnOperatorPanlCallback(new SampleCoverVideo.OnOperatorPanlCallback() {
            @Override
            public void panl() {
                // The operator-button row decides the new state, and all four views take it: when
                // the row is visible they all hide; otherwise they all show.
                int visible = View.VISIBLE;
                if (llBtnOper.getVisibility() == visible)
                    visible = View.GONE;

                llBtnOper.setVisibility(visible);
                llFAndS.setVisibility(visible);
                mivCloseVideo.setVisibility(visible);
                gsyVideoPlayer.mEv.setVisibility(visible);
            }
        });

        // 是否播放(当当前位置是0时>自动播放)
        if (position == curP && curP == 0)
            gsyVideoPlayer.startPlayLogic();

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are not reused; a removed page is rebuilt by instantiateItem when it comes back.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Remembers the player of the page the pager currently treats as primary, for getCurView
        // and startPlay.
        if (object != null) {
            videoView = (SampleCoverVideo) ((View) object).findViewById(R.id.video_item_player);
        }
    }


    private SampleCoverVideo videoView;

    public SampleCoverVideo getCurView() {
        return videoView;
    }

    // 播放器视频
    public void startPlay() {

        // The 800 ms delay lets the pager settle first. The Handler is bound to the calling
        // thread's looper, so this must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView != null)
                    videoView.startPlayLogic();
            }
        }, 800);
    }

    //是否已收藏人才
    private void hasRencaiCollection(final int position, final IconFontTextview ivFavoriteVideo) {
        // Asks the server whether the logged-in company has this user collected. The answer is
        // written into the entry, and then the heart is drawn on the UI thread by posting to the
        // icon view.
        JSONObject data = new JSONObject();
        try {
            data.put("userId", rencaiList.get(position).getUserId());
            data.put("companyId", SeekingApp.getInstance().getAppCore().getUserPrefs().getCompanyId());
            new HttpUtils().postJsonData("/browse/hasRencaiCollection", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(final JSONObject result) {
                    System.out.println("是否有人才收藏:" + result.toString());
                    Gson gson = new Gson();
                    CodeData<Boolean> ccodeData = gson.fromJson(result.toString(), new TypeToken<CodeData<Boolean>>() {
                    }.getType());
                    // The flag is stored before the response code is checked; a response with
                    // null data reads as not collected.
                    rencaiList.get(position).setHasCollection(Boolean.TRUE.equals(ccodeData.getData()));
                    // The icon is updated only when the code equals this success value. Other
                    // codes leave the icon as it was.
                    if ("200000".equals(ccodeData.getCode())) {
                        ivFavoriteVideo.post(new Runnable() {
                            @Override
                            public void run() {
                                if (rencaiList.get(position).isHasCollection()) {
                                    ivFavoriteVideo.setText(R.string.fa_heart);
                                } else {
                                    ivFavoriteVideo.setText(R.string.fa_heart_o);
                                }
                            }
                        });
                    } else {
                        ivFavoriteVideo.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    // A timeout shows an error snackbar on the activity's decor view; the stored
                    // flag and the icon are not touched.
                    ivFavoriteVideo.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar snackbar = TSnackbar.make(context.getWindow().getDecorView(), context.getString(R.string.net_error_time), -1, 0);
                            snackbar.setPromptThemBackground(Prompt.ERROR);
                            snackbar.show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //收藏或取消收藏
    private void rencaiCollection(final int position, final IconFontTextview ivFavoriteVideo) {
        // Sends the same userId and companyId pair to the toggle endpoint. On success the local
        // flag and the icon are flipped according to the flag held before the request.
        JSONObject data = new JSONObject();
        try {
            data.put("userId", rencaiList.get(position).getUserId());
            data.put("companyId", AppCore.getInstance(context).getUserPrefs().getCompanyId());
            new HttpUtils().postJsonData("/browse/rencaiCollection", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(final JSONObject result) {
                    Gson gson = new Gson();
                    CodeData<Long> ccodeData = gson.fromJson(result.toString(), new TypeToken<CodeData<Long>>() {
                    }.getType());
                    if ("200000".equals(ccodeData.getCode())) {
                        ivFavoriteVideo.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: with the flag true, a successful reply sets it to
                                // false, shows the empty heart and reports the removal. With it
                                // false, the flag and the icon go the other way.
                                if (rencaiList.get(position).isHasCollection()) {
                                    rencaiList.get(position).setHasCollection(false);
                                    ivFavoriteVideo.setText(R.string.fa_heart_o);
                                    TSnackbar snackbar = TSnackbar.make(context.getWindow().getDecorView(), "取消成功", -1, 0);
                                    snackbar.setPromptThemBackground(Prompt.SUCCESS).show();
                                } else {
                                    rencaiList.get(position).setHasCollection(true);
                                    ivFavoriteVideo.setText(R.string.fa_heart);
                                    TSnackbar snackbar = TSnackbar.make(context.getWindow().getDecorView(), "收藏成功", -1, 0);
                                    snackbar.setPromptThemBackground(Prompt.SUCCESS).show();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTimeout() {
                    ivFavoriteVideo.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar snackbar = TSnackbar.make(context.getWindow().getDecorView(), context.getString(R.string.net_error_time), -1, 0);
                            snackbar.setPromptThemBackground(Prompt.ERROR);
                            snackbar.show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
