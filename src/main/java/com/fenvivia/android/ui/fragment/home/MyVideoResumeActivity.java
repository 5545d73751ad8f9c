/*
 * Shows a vertically paged set of video résumés and plays the video of the page in view.
 * MyVideoPageAdapter builds the pages from a content string and a start index passed in the
 * intent. Each time a page is selected, browseRencai reports the viewed user to two server
 * endpoints, and then the adapter is asked to start playback. The adapter's current player view is
 * paused and resumed along with the activity, and all GSY players are released when the activity
 * is destroyed. A right swipe on the root layout closes the screen.
 */
package com.fenvivia.android.ui.fragment.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.fenvivia.android.R;
import com.fenvivia.android.adpater.MyVideoPageAdapter;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.entity.LookingForRencai;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.weiget.MyRelativeLayout;
import com.fenvivia.android.weiget.VerticalViewPager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONObject;

/**
 * 个人视频简历
 */

public class MyVideoResumeActivity extends BaseAction {
    private VerticalViewPager mVVP;

    /**
     * Index of the page to open first, read from the intent; 0 when the extra is absent.
     */
    private int mPosition;
    private MyVideoPageAdapter mAdapter;
    private MyRelativeLayout myRelativeLayout;
    /**
     * Raw content string from the intent, handed unparsed to the adapter, which supplies the page
     * data.
     */
    private String mContentResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_videoresume);

        myRelativeLayout = (MyRelativeLayout) findViewById(R.id.myrl);
        mVVP = (VerticalViewPager) findViewById(R.id.vvp_myvideo);
        mContentResult = getIntent().getStringExtra("mContentResult");
        mPosition = getIntent().getIntExtra("mPosition", 0);
        Log.e("info",  "MyVideoResumeActivity mPosition="+mPosition);
        mAdapter = new MyVideoPageAdapter(MyVideoResumeActivity.this, mContentResult, mPosition);
        mVVP.setAdapter(mAdapter);

        mVVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Reports the newly shown entry before playback starts; getData(position) supplies
                // the user whose id is sent.
                browseRencai(mAdapter.getData(position));
                // Playback is started 100 ms later through the pager's message queue rather than
                // inside the callback, so it runs on the main thread after the selection has been
                // handled.
                mVVP.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.startPlay();
                    }
                }, 100);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is attached first, so this jump to the requested page can report the browse
        // and start playback. Page 0 is already current, so no page-selected callback fires: it is
        // reported here, and the adapter starts its playback itself (curP 0).
        mVVP.setCurrentItem(mPosition);
        if (mPosition == 0 && mAdapter.getCount() > 0) {
            browseRencai(mAdapter.getData(0));
        }

        myRelativeLayout.setOnRighSlipListening(new MyRelativeLayout.OnRightSlipListening() {
            @Override
            public void onRightSlip() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all GSY players at once rather than only the adapter's current view.
        GSYVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter may have no current view; in that case the pause here, and the matching
        // resume in onResume, are skipped.
        if (mAdapter.getCurView() != null)
            mAdapter.getCurView().onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter.getCurView() != null)
            mAdapter.getCurView().onVideoResume();
    }

    /**
     * Sends two POSTs for one viewed entry. The first carries the viewed user's id and the current
     * company id; the second adds the viewer's and the viewed user's ids. Responses are ignored,
     * and only a timeout is surfaced, as an error snackbar.
     */
    private void browseRencai(LookingForRencai lookingForRencai) {
        JSONObject data = new JSONObject();
        try {
            data.put("userId", lookingForRencai.getUserId());
            data.put("companyId", SeekingApp.getInstance().getAppCore().getUserPrefs().getCompanyId());
            new HttpUtils().postJsonData("/browse/browseRencai", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                }

                @Override
                public void onTimeout() {
                    // The timeout callback's thread is not relied on; posting through the pager
                    // shows the snackbar on the main thread.
                    mVVP.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });

            // The same JSONObject is extended rather than rebuilt, so when it is passed to the
            // second call it holds all four keys: userId, companyId, toBrowseUid and
            // fromBrowseUid.
            data.put("toBrowseUid", lookingForRencai.getUserId());
            data.put("fromBrowseUid", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            new HttpUtils().postJsonData("/user/browseUser", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                }

                @Override
                public void onTimeout() {
                    mVVP.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // A failure while building the JSON or starting a request is only logged; no message
            // reaches the user.
            e.printStackTrace();
        }
    }
}
