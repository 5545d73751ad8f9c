/*
 * Lets the user write up to eight short subtitle lines, preview them by scrolling a ruler and
 * coloring the current line over time, and save them as an LRC-style text file linked to the user
 * on the server. The chosen speed (0, 1 or 2) sets each line's duration and how many lines are
 * used. saveLineStartTimes rebuilds the start and end time arrays that playTask, the time labels
 * and editFile read, so it must run again whenever mSpeed changes. When a "scriptInfo" extra is
 * present, the existing file is downloaded, parsed and loaded into mZM and mLineStartTimes before
 * display. Saving chains asynchronous steps: write a temp file, request a remote name, upload the
 * file, post the metadata, then finish.
 */
package com.fenvivia.android.ui.fragment.me;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.UFileType;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.LrcInfo;
import com.fenvivia.android.entity.ScriptInfoBean;
import com.fenvivia.android.entity.ServiceInfo;
import com.fenvivia.android.event.EditScriptFinishEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.UcloudFileUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.weiget.ColorTrackView;
import com.fenvivia.android.weiget.CustomDialog;
import com.fenvivia.android.weiget.HintDialog;
import com.fenvivia.android.weiget.LineView;
import com.fenvivia.android.weiget.ObservableScrollView;
import com.fenvivia.fragmentation.SupportActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑视频脚本
 */
public class AddVideoScriptActivity extends SupportActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ObservableScrollView.ScrollViewListener {

    //滚动视图控件
    private ObservableScrollView mOSV;
    //水平线控件
    private LineView mLView;
    //字符控件
    private ColorTrackView mCtv;
    //字幕控件
    private EditText mEdtZm1, mEdtZm2, mEdtZm3, mEdtZm4, mEdtZm5, mEdtZm6, mEdtZm7, mEdtZm8;
    //字幕字数控件
    private TextView mTvZm1, mTvZm6, mTvZm2, mTvZm3, mTvZm4, mTvZm5, mTvZm7, mTvZm8;
    //字幕起始时间控件
    private TextView mTvZmTime1, mTvZmTime2, mTvZmTime3, mTvZmTime4, mTvZmTime5, mTvZmTime6, mTvZmTime7, mTvZmTime8;
    //返回，保存，开始，播放时间，动画速度控件
    private ImageView mIvBack, mIvSave, mIvStart;
    private TextView mTvTime;
    private RadioButton mRbSpeed1, mRbSpeed2, mRbSpeed3;
    //字幕框背景，根布局，进度尺背景，横线
    private RelativeLayout mRlAddsBg, mRootView, mRlAddsKd;
    private View mVlocality;

    //字幕编辑
    private LinearLayout mLlEdit6, mLlEdit7, mLlEdit8;
    //Handler播放视频
    private Handler mHandler = new Handler();
    //字符
    private String[] mZM = {"您好 我叫(姓名)来自(地点)", "(年龄)岁 毕业于(学校)(专业)", "在(擅长领域)有(经验时长)工作经验", "我是一个(用几个词语形容下自己)的人", "我的求职意向是找一份(意向)相关工作", "希望有兴趣的老板能给我一个面试机会", "", ""};
    //每次刷新间隔，总时长
    private int mOneThime = 125, mAllTime = 30000;
    /**
     * Milliseconds allowed per character; a line gets 18 characters' worth, matching the
     * 18-character limit the counters warn about, so speed 1 gives 250 × 18 = 4500 ms per line.
     * Speed 0 ignores this value and uses a flat 6000 ms.
     */
    private int oneCharTime = 250;
    private int mOneLineTime = oneCharTime * 18;
    //速度，上次选中速度
    private int mSpeed = 1;
    /**
     * Speed the user most recently picked on the radio buttons, compared with mSpeed in
     * onCheckedChanged to decide whether a confirm dialog is needed; it matches mSpeed again once
     * a change is confirmed or cancelled.
     */
    private int mLastSpend = 1;
    //每句话起始时间
    private int[] mLineStartTimes = new int[8];
    /**
     * End time of each line, one mOneLineTime after its start; playTask uses the previous line's
     * end to compute the color progress of the line on screen.
     */
    private int[] mLineEndTimes = new int[8];
    //文件地址，返回文件名，文件本地名字
    private String mFilePath = "";
    /**
     * Name returned by /ufile/getFileName; it is both the upload key and the lrcUrl sent to
     * /resume/postVideoLRC.
     */
    private String mNetFileName = "";
    /**
     * Script name typed in the save dialog; it becomes the [ti:] tag, the temp file prefix and the
     * lrcName field.
     */
    private String mFileName = "";
    //本地临时文件
    private File tempFile;
    /**
     * Script passed in by the "scriptInfo" extra; null means a new script with the default text
     * and speed 1.
     */
    private ScriptInfoBean.ElementsEntity mScriptData = null;
    /**
     * Parsed content of the downloaded script file, set only after the download succeeds.
     */
    private LrcInfo mLrcInfo;
    //每次滚动距离
    private int mOneTimeKd = UiUtils.dip2px(9);
    /**
     * Horizontal scroll position as a fraction of the ruler length; a value of 1 or more means the
     * scroll reached its end.
     */
    float scrollProgress = 0;
    /**
     * Formats seconds with two integer and two fraction digits, e.g. 4500 ms / 1000 = 4.5 gives
     * "04.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("00.00");
    /**
     * Playback state shared with playTask: x is the next scroll offset, mTime the elapsed
     * milliseconds, count the index of the next line to show, and mMaxCount how many lines the
     * current speed uses (5, 6 or 8).
     */
    int x = 0, mTime = 0, count = 0, mMaxCount = 6;

    /**
     * Runs every mOneThime (125 ms) on the main-thread Handler while playing; each tick scrolls
     * the ruler by mOneTimeKd, so a full 30000 ms run takes 240 ticks. It reschedules itself until
     * mTime reaches mAllTime, then resets the state and marks the button as not playing.
     */
    Runnable playTask = new Runnable() {
        @Override
        public void run() {
            mOSV.smoothScrollTo(x, 0);
            mTvTime.setText(decimalFormat.format(mTime / 1000.0));
            // Only lines within the current speed's count and the array are switched in; past that
            // the scroll keeps running with the last line left on screen.
            if (count <= mMaxCount && count < mZM.length) {
                if (mTime < mLineStartTimes[count]) {
                    mCtv.setProgress(1 - (mLineEndTimes[count - 1] - mTime) * 1.0f / mOneLineTime);
                } else {
                    // Reaching a line's start swaps in its text and advances count; the next tick
                    // sets the progress from this line's end time.
                    mCtv.setText(mZM[count]);
                    count++;
                }
            }
            // Keep ticking until the total duration; at 30000 ms the run stops and the state
            // returns to the start.
            if (mTime < mAllTime) {
                mHandler.postDelayed(this, mOneThime);
            } else {
                // Reset for the next play: tag 1 lets the start button begin again, and progress 1
                // leaves the current line fully colored.
                x = 0;
                mHandler.removeCallbacks(this);
                mIvStart.setTag(1);
                mTime = 0;
                count = 0;
                mCtv.setProgress(1);
            }
            // These increments also run after the reset, so a replay starts one step in, at x =
            // mOneTimeKd and mTime = 125.
            x += mOneTimeKd;
            mTime += mOneThime;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video_script);
        // Times must exist before initView, which prints them into the labels for a new script;
        // mSpeed still holds its default 1 here.
        saveLineStartTimes();
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mOSV = (ObservableScrollView) findViewById(R.id.osv_adds);
        mLView = (LineView) findViewById(R.id.lv_adds);
        mCtv = (ColorTrackView) findViewById(R.id.ctv_adds);
        mIvBack = (ImageView) findViewById(R.id.iv_adds_back);
        mIvSave = (ImageView) findViewById(R.id.iv_adds_save);
        mIvStart = (ImageView) findViewById(R.id.iv_adds_start);
        mTvTime = (TextView) findViewById(R.id.tv_adds_time);
        mEdtZm1 = (EditText) findViewById(R.id.edt_adds_zm1);
        mEdtZm2 = (EditText) findViewById(R.id.edt_adds_zm2);
        mEdtZm3 = (EditText) findViewById(R.id.edt_adds_zm3);
        mEdtZm4 = (EditText) findViewById(R.id.edt_adds_zm4);
        mEdtZm5 = (EditText) findViewById(R.id.edt_adds_zm5);
        mEdtZm6 = (EditText) findViewById(R.id.edt_adds_zm6);
        mEdtZm7 = (EditText) findViewById(R.id.edt_adds_zm7);
        mEdtZm8 = (EditText) findViewById(R.id.edt_adds_zm8);
        mTvZm1 = (TextView) findViewById(R.id.tv_adds_countzm1);
        mTvZm6 = (TextView) findViewById(R.id.tv_adds_countzm6);
        mTvZm2 = (TextView) findViewById(R.id.tv_adds_countzm2);
        mTvZm3 = (TextView) findViewById(R.id.tv_adds_countzm3);
        mTvZm4 = (TextView) findViewById(R.id.tv_adds_countzm4);
        mTvZm5 = (TextView) findViewById(R.id.tv_adds_countzm5);
        mTvZm7 = (TextView) findViewById(R.id.tv_adds_countzm7);
        mTvZm8 = (TextView) findViewById(R.id.tv_adds_countzm8);
        mTvZmTime1 = (TextView) findViewById(R.id.tv_adds_timezm1);
        mTvZmTime2 = (TextView) findViewById(R.id.tv_adds_timezm2);
        mTvZmTime3 = (TextView) findViewById(R.id.tv_adds_timezm3);
        mTvZmTime4 = (TextView) findViewById(R.id.tv_adds_timezm4);
        mTvZmTime5 = (TextView) findViewById(R.id.tv_adds_timezm5);
        mTvZmTime6 = (TextView) findViewById(R.id.tv_adds_timezm6);
        mTvZmTime7 = (TextView) findViewById(R.id.tv_adds_timezm7);
        mTvZmTime8 = (TextView) findViewById(R.id.tv_adds_timezm8);
        mRbSpeed1 = (RadioButton) findViewById(R.id.rb_adds_speed1);
        mRbSpeed2 = (RadioButton) findViewById(R.id.rb_adds_speed2);
        mRbSpeed3 = (RadioButton) findViewById(R.id.rb_adds_speed3);
        mRlAddsBg = (RelativeLayout) findViewById(R.id.rl_adds_bg);
        mRootView = (RelativeLayout) findViewById(R.id.rl_adds_rootview);
        //进度尺背景
        mRlAddsKd = (RelativeLayout) findViewById(R.id.rl_adds_kd);
        //中间隐藏的横线
        mVlocality = findViewById(R.id.v_locality);
        //字幕编辑
        mLlEdit6 = (LinearLayout) findViewById(R.id.ll_adds_edt6);
        mLlEdit7 = (LinearLayout) findViewById(R.id.ll_adds_edt7);
        mLlEdit8 = (LinearLayout) findViewById(R.id.ll_adds_edt8);
        //初始为未播放状态
        mIvStart.setTag(1);
        //添加监听事件
        mIvBack.setOnClickListener(this);
        mIvSave.setOnClickListener(this);
        mIvStart.setOnClickListener(this);
        // Scrolling of the ruler reports to onScrollChanged, which swaps the start icon back when
        // the end is reached.
        mOSV.setScrollViewListener(this);
        // The radio listeners are attached before the setChecked calls further down, so those
        // calls also reach onCheckedChanged; mSpeed equals mLastSpend at that point, so no dialog
        // appears.
        mRbSpeed1.setOnCheckedChangeListener(this);
        mRbSpeed2.setOnCheckedChangeListener(this);
        mRbSpeed3.setOnCheckedChangeListener(this);
        // Clicks on the subtitle fields are handled in onClick, which only makes each field's
        // cursor visible.
        mEdtZm1.setOnClickListener(this);
        mEdtZm2.setOnClickListener(this);
        mEdtZm3.setOnClickListener(this);
        mEdtZm4.setOnClickListener(this);
        mEdtZm5.setOnClickListener(this);
        mEdtZm6.setOnClickListener(this);
        mEdtZm7.setOnClickListener(this);
        mEdtZm8.setOnClickListener(this);
        // Each of the eight watchers mirrors its field into the matching mZM slot, so playback and
        // saving use the typed text, and redraws its "[n/18]" counter, red once past 18
        // characters. Longer text is kept, not cut.
        mEdtZm1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mZM[0] = s.toString();
                if (s.toString().length() > 18) {
                    mTvZm1.setTextColor(Color.RED);
                } else {
                    mTvZm1.setTextColor(getResources().getColor(R.color.hint));
                }
                mTvZm1.setText("[" + s.toString().length() + "/18]");
            }
        });
        mEdtZm2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mZM[1] = s.toString();
                if (s.toString().length() > 18) {
                    mTvZm2.setTextColor(Color.RED);
                } else {
                    mTvZm2.setTextColor(getResources().getColor(R.color.hint));
                }
                mTvZm2.setText("[" + s.toString().length() + "/18]");
            }
        });
        mEdtZm3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mZM[2] = s.toString();
                if (s.toString().length() > 18) {
                    mTvZm3.setTextColor(Color.RED);
                } else {
                    mTvZm3.setTextColor(getResources().getColor(R.color.hint));
                }
                mTvZm3.setText("[" + s.toString().length() + "/18]");
            }
        });
        mEdtZm4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mZM[3] = s.toString();
                if (s.toString().length() > 18) {
                    mTvZm4.setTextColor(Color.RED);
                } else {
                    mTvZm4.setTextColor(getResources().getColor(R.color.hint));
                }
                mTvZm4.setText("[" + s.toString().length() + "/18]");
            }
        });
        mEdtZm5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mZM[4] = s.toString();
                if (s.toString().length() > 18) {
                    mTvZm5.setTextColor(Color.RED);
                } else {
                    mTvZm5.setTextColor(getResources().getColor(R.color.hint));
                }
                mTvZm5.setText("[" + s.toString().length() + "/18]");
            }
        });
        mEdtZm6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mZM[5] = s.toString();
                if (s.toString().length() > 18) {
                    mTvZm6.setTextColor(Color.RED);
                } else {
                    mTvZm6.setTextColor(getResources().getColor(R.color.hint));
                }
                mTvZm6.setText("[" + s.toString().length() + "/18]");
            }
        });
        mEdtZm7.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mZM[6] = s.toString();
                if (s.toString().length() > 18) {
                    mTvZm7.setTextColor(Color.RED);
                } else {
                    mTvZm7.setTextColor(getResources().getColor(R.color.hint));
                }
                mTvZm7.setText("[" + s.toString().length() + "/18]");
            }
        });
        // The eighth line, index 7, belongs to a row shown only at speed 2.
        mEdtZm8.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mZM[7] = s.toString();
                if (s.toString().length() > 18) {
                    mTvZm8.setTextColor(Color.RED);
                } else {
                    mTvZm8.setTextColor(getResources().getColor(R.color.hint));
                }
                mTvZm8.setText("[" + s.toString().length() + "/18]");
            }
        });
        // Fires on every layout pass; the gap between the screen height and the bottom of the
        // visible window frame is used to tell whether the soft keyboard is open.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                mRootView.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = UiUtils.getScreenHeight(AddVideoScriptActivity.this);
                //此处就是用来获取键盘的高度的，， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                // A gap above 150 px is treated as the keyboard being up, and the preview views
                // are hidden to leave room for the fields; a smaller gap shows them again.
                if (heightDifference > 150) {
                    mRlAddsBg.setVisibility(View.GONE);
                    mRlAddsKd.setVisibility(View.GONE);
                    mCtv.setVisibility(View.GONE);
                    mVlocality.setVisibility(View.GONE);
                } else {
                    mRlAddsBg.setVisibility(View.VISIBLE);
                    mRlAddsKd.setVisibility(View.VISIBLE);
                    mCtv.setVisibility(View.VISIBLE);
                    mVlocality.setVisibility(View.VISIBLE);
                }
            }
        });

        mScriptData = getIntent().getParcelableExtra("scriptInfo");
        if (mScriptData == null) {
            mTvZmTime2.setText(decimalFormat.format(mLineStartTimes[1] * 1.0 / 1000));
            mTvZmTime3.setText(decimalFormat.format(mLineStartTimes[2] * 1.0 / 1000));
            mTvZmTime4.setText(decimalFormat.format(mLineStartTimes[3] * 1.0 / 1000));
            mTvZmTime5.setText(decimalFormat.format(mLineStartTimes[4] * 1.0 / 1000));
            mTvZmTime6.setText(decimalFormat.format(mLineStartTimes[5] * 1.0 / 1000));
            mLlEdit6.setVisibility(View.VISIBLE);
            mLlEdit7.setVisibility(View.GONE);
            mLlEdit8.setVisibility(View.GONE);
            mRbSpeed2.setChecked(true);
        } else {
            // Existing script: take its speed, recompute the times for it and check the matching
            // radio; mMaxCount follows 0 → 5, 1 → 6 and 2 → 8 lines, and a speed outside 0 to 2
            // leaves mMaxCount at 6.
            mSpeed = mScriptData.getSpeed();
            mLastSpend = mScriptData.getSpeed();
            saveLineStartTimes();
            if (mSpeed == 0) {
                mRbSpeed1.setChecked(true);
                mMaxCount = 5;
            } else if (mSpeed == 1) {
                mRbSpeed2.setChecked(true);
                mMaxCount = 6;
            } else if (mSpeed == 2) {
                mRbSpeed3.setChecked(true);
                mMaxCount = 8;
            }
            // The stored file is downloaded into a temp file that is removed when the VM exits.
            try {
                tempFile = File.createTempFile("temp", ".txt");
                tempFile.deleteOnExit();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The download key is the script's lrcUrl; the bucket, domain and key pair come from
            // the app's service info.
            ServiceInfo serviceInfo = SeekingApp.getInstance().getAppCore().getmLogicImpl().getServiceInfo();
            UcloudFileUtils ucloudFileUtils = new UcloudFileUtils(serviceInfo.getPrivateKey(), serviceInfo.getPublicKey());
            ucloudFileUtils.getFile(this, serviceInfo.getVideoBucket(), serviceInfo.getVideoDomain(), tempFile, mScriptData.getLrcUrl());
            // On success the file is parsed, then dataToArray overwrites mZM and mLineStartTimes
            // with the file's content before dataToView shows it. Parse errors are printed and the
            // fields keep their default text.
            ucloudFileUtils.setOnSuccessCallback(new UcloudFileUtils.OnSuccessCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    LrcParser lp = new LrcParser();
                    try {
                        mLrcInfo = lp.parser(tempFile);
                        dataToArray();
                        dataToView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * mLineStartTimes转数组数据展示在视图上
     */
    private void dataToView() {
        mTvZmTime2.setText(decimalFormat.format(mLineStartTimes[1] * 1.0 / 1000));
        mTvZmTime3.setText(decimalFormat.format(mLineStartTimes[2] * 1.0 / 1000));
        mTvZmTime4.setText(decimalFormat.format(mLineStartTimes[3] * 1.0 / 1000));
        mTvZmTime5.setText(decimalFormat.format(mLineStartTimes[4] * 1.0 / 1000));
        mEdtZm1.setText(mZM[0]);
        mEdtZm2.setText(mZM[1]);
        mEdtZm3.setText(mZM[2]);
        mEdtZm4.setText(mZM[3]);
        mEdtZm5.setText(mZM[4]);
        // The parsed file's speed string decides which extra rows show: "0" keeps five lines, "1"
        // six and "2" eight. Any other value leaves visibility unchanged.
        if (mLrcInfo.getSpeed().equals("0")) {
            mLlEdit6.setVisibility(View.GONE);
            mLlEdit7.setVisibility(View.GONE);
            mLlEdit8.setVisibility(View.GONE);
        } else if (mLrcInfo.getSpeed().equals("1")) {
            mLlEdit6.setVisibility(View.VISIBLE);
            mLlEdit7.setVisibility(View.GONE);
            mLlEdit8.setVisibility(View.GONE);
            mTvZmTime6.setText(decimalFormat.format(mLineStartTimes[5] * 1.0 / 1000));
            mEdtZm6.setText(mZM[5]);
        } else if (mLrcInfo.getSpeed().equals("2")) {
            mLlEdit6.setVisibility(View.VISIBLE);
            mLlEdit7.setVisibility(View.VISIBLE);
            mLlEdit8.setVisibility(View.VISIBLE);
            mEdtZm6.setText(mZM[5]);
            mEdtZm7.setText(mZM[6]);
            mEdtZm8.setText(mZM[7]);
            mTvZmTime6.setText(decimalFormat.format(mLineStartTimes[5] * 1.0 / 1000));
            mTvZmTime7.setText(decimalFormat.format(mLineStartTimes[6] * 1.0 / 1000));
            mTvZmTime8.setText(decimalFormat.format(mLineStartTimes[7] * 1.0 / 1000));
        }
    }

    /**
     * 返回的map数据转成数组
     */
    private void dataToArray() {
        // Each map key is parsed as an integer start time and its value becomes the line text;
        // slots fill from index 0 in the order the key set iterates, and slots past the map's size
        // keep their earlier values. A key that isn't an integer throws, and the caller's catch
        // prints it.
        Set<String> keySet = mLrcInfo.getInfos().keySet();
        Iterator<String> iter = keySet.iterator();
        int i = 0;
        while (iter.hasNext()) {
            String key = iter.next();
            mLineStartTimes[i] = Integer.parseInt(key);
            mZM[i]=mLrcInfo.getInfos().get(key);
            i++;
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes without saving; save opens the name dialog; the start button toggles on its
        // tag, 1 meaning stopped and 2 playing, and swaps its icon to match.
        switch (v.getId()) {
            case R.id.iv_adds_back:
                finish();
                break;
            case R.id.iv_adds_save:
                saveData();
                break;
            case R.id.iv_adds_start:
                // The tag holds the Integer given to setTag, so the cast unboxes it.
                if ((int) mIvStart.getTag() == 1) {
                    mIvStart.setImageResource(R.drawable.video_pause);
                    startVideo();
                } else if ((int) mIvStart.getTag() == 2) {
                    mIvStart.setImageResource(R.drawable.video_start);
                    pauseVideo();
                }
                break;
            case R.id.edt_adds_zm1:
                mEdtZm1.setCursorVisible(true);
                break;
            case R.id.edt_adds_zm2:
                mEdtZm2.setCursorVisible(true);
                break;
            case R.id.edt_adds_zm3:
                mEdtZm3.setCursorVisible(true);
                break;
            case R.id.edt_adds_zm4:
                mEdtZm4.setCursorVisible(true);
                break;
            case R.id.edt_adds_zm5:
                mEdtZm5.setCursorVisible(true);
                break;
            case R.id.edt_adds_zm6:
                mEdtZm6.setCursorVisible(true);
                break;
            case R.id.edt_adds_zm7:
                mEdtZm7.setCursorVisible(true);
                break;
            case R.id.edt_adds_zm8:
                mEdtZm8.setCursorVisible(true);
                break;
            default:
                break;
        }
    }


    /**
     * 根据滚动位置计算进度，滚动到末尾时恢复开始按钮图标
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Progress is the scroll x divided by the ruler length from LineView; at the end only the
        // icon goes back to the start image, while playTask resets the tag when its run completes.
        scrollProgress = x * 1.0f / mLView.getxLength();
        if (scrollProgress >= 1) {
            mIvStart.setImageResource(R.drawable.video_start);
        }
    }

    /**
     * 保存每句话起始时间（毫秒）到数组中
     */
    private void saveLineStartTimes() {
        // Speed 0 uses 6000 ms per line, speed 1 uses 250 × 18 = 4500 and speed 2 uses 200 × 18 =
        // 3600; any other value keeps the previous mOneLineTime.
        if (mSpeed == 0) {
            mOneLineTime = 6000;
        } else if (mSpeed == 1) {
            oneCharTime = 250;
            mOneLineTime = oneCharTime * 18;
        } else if (mSpeed == 2) {
            oneCharTime = 200;
            mOneLineTime = oneCharTime * 18;
        }
        mLineStartTimes[0] = 0;
        int timeLength = 0;
        for (int i = 0; i < mZM.length - 1; i++) {
            timeLength += mOneLineTime;
            mLineStartTimes[i + 1] = timeLength;
        }
        // End times are rebuilt in the same call so both arrays use the same line duration.
        saveLineEndTimes();
    }
    private void saveLineEndTimes() {
        // Line i ends at (i + 1) × mOneLineTime, e.g. 4500 … 36000 at speed 1.
        int timeLength = 0;
        for (int i = 0; i < mZM.length; i++) {
            timeLength += mOneLineTime;
            mLineEndTimes[i] = timeLength;
        }
    }

    /**
     * 开始视频播放
     */
    private void startVideo() {
        // Tag 2 marks playing; the first tick runs after one interval and continues from the
        // stored x, mTime and count, so pausing and starting again resumes where it stopped.
        mIvStart.setTag(2);
        mHandler.postDelayed(playTask, mOneThime);
    }

    /**
     * 暂停视频播放
     */
    private void pauseVideo() {
        // Removing the pending tick stops the loop; x, mTime and count are kept for resuming.
        mHandler.removeCallbacks(playTask);
        mIvStart.setTag(1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button acts; uncheck events are ignored. mLastSpend records the
        // choice at once, but mSpeed, the times and row visibility change only if the dialog is
        // confirmed.
        if (isChecked) {
            final HintDialog dialog1 = new HintDialog(this);
            dialog1.setmTvTitle("温馨提示");
            dialog1.setmTvHint("真的要切换模式吗?");

            switch (buttonView.getId()) {
                case R.id.rb_adds_speed1:
                    mLastSpend = 0;
                    dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                        @Override
                        public void onClick() {
                            // Confirming speed 0 recomputes the times and refreshes labels 2 to 5
                            // only; rows 6 to 8 are hidden, matching mMaxCount 5.
                            mSpeed = 0;
                            mMaxCount = 5;
                            saveLineStartTimes();
                            mTvZmTime2.setText(decimalFormat.format(mLineStartTimes[1] * 1.0 / 1000));
                            mTvZmTime3.setText(decimalFormat.format(mLineStartTimes[2] * 1.0 / 1000));
                            mTvZmTime4.setText(decimalFormat.format(mLineStartTimes[3] * 1.0 / 1000));
                            mTvZmTime5.setText(decimalFormat.format(mLineStartTimes[4] * 1.0 / 1000));
                            mLlEdit6.setVisibility(View.GONE);
                            mLlEdit7.setVisibility(View.GONE);
                            mLlEdit8.setVisibility(View.GONE);
                            dialog1.dismiss();
                        }
                    });
                    break;
                case R.id.rb_adds_speed2:
                    mLastSpend = 1;
                    dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                        @Override
                        public void onClick() {
                            // Speed 1: six lines of 4500 ms, labels 2 to 6 refreshed, and of the
                            // extra rows only row 6 shown.
                            mSpeed = 1;
                            mMaxCount = 6;
                            saveLineStartTimes();
                            mTvZmTime2.setText(decimalFormat.format(mLineStartTimes[1] * 1.0 / 1000));
                            mTvZmTime3.setText(decimalFormat.format(mLineStartTimes[2] * 1.0 / 1000));
                            mTvZmTime4.setText(decimalFormat.format(mLineStartTimes[3] * 1.0 / 1000));
                            mTvZmTime5.setText(decimalFormat.format(mLineStartTimes[4] * 1.0 / 1000));
                            mTvZmTime6.setText(decimalFormat.format(mLineStartTimes[5] * 1.0 / 1000));
                            mLlEdit6.setVisibility(View.VISIBLE);
                            mLlEdit7.setVisibility(View.GONE);
                            mLlEdit8.setVisibility(View.GONE);
                            dialog1.dismiss();
                        }
                    });
                    break;
                case R.id.rb_adds_speed3:
                    mLastSpend = 2;
                    dialog1.setOnClickListening(new HintDialog.OnClickListening() {
                        @Override
                        public void onClick() {
                            // Speed 2: eight lines of 3600 ms, every label refreshed and all three
                            // extra rows shown.
                            mSpeed = 2;
                            mMaxCount = 8;
                            saveLineStartTimes();
                            mTvZmTime2.setText(decimalFormat.format(mLineStartTimes[1] * 1.0 / 1000));
                            mTvZmTime3.setText(decimalFormat.format(mLineStartTimes[2] * 1.0 / 1000));
                            mTvZmTime4.setText(decimalFormat.format(mLineStartTimes[3] * 1.0 / 1000));
                            mTvZmTime5.setText(decimalFormat.format(mLineStartTimes[4] * 1.0 / 1000));
                            mTvZmTime6.setText(decimalFormat.format(mLineStartTimes[5] * 1.0 / 1000));
                            mTvZmTime7.setText(decimalFormat.format(mLineStartTimes[6] * 1.0 / 1000));
                            mTvZmTime8.setText(decimalFormat.format(mLineStartTimes[7] * 1.0 / 1000));
                            mLlEdit6.setVisibility(View.VISIBLE);
                            mLlEdit7.setVisibility(View.VISIBLE);
                            mLlEdit8.setVisibility(View.VISIBLE);
                            dialog1.dismiss();
                        }
                    });
                    break;
            }
            // Cancel re-checks the radio for the unchanged mSpeed; that check re-enters this
            // method and sets mLastSpend back to mSpeed, so no second dialog opens.
            dialog1.setCancalOnClickListening(new HintDialog.OnClickListening() {
                @Override
                public void onClick() {
                    switch (mSpeed) {
                        case 0:
                            mRbSpeed1.setChecked(true);
                            break;
                        case 1:
                            mRbSpeed2.setChecked(true);
                            break;
                        case 2:
                            mRbSpeed3.setChecked(true);
                            break;
                    }
                }
            });
            // The dialog opens only for a real change; re-checking the current speed, including
            // the initial setChecked calls, passes silently.
            if (mSpeed != mLastSpend) dialog1.show();
        }
    }

    /**
     * 保存数据 编辑弹框
     */
    private void saveData() {
        // Asks for a script name; an empty name only shows an error snackbar, otherwise the file
        // is written and the upload chain starts.
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setmTvTitle("添加脚本名称");
        dialog.setmTvHintGone();
        dialog.setOnClickListening(new CustomDialog.OnClickListening() {
            @Override
            public void onClick() {
                mFileName = dialog.getEditContent();
                if (mFileName.length() == 0) {
                    TSnackbar.make(getWindow().getDecorView(), "名字不能为空", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                } else {
                    editFile(mFileName);
                    uploadingFile();
                }
            }
        });
        dialog.show();
    }

    /**
     * 生成脚本文件
     */
    private void editFile(String fileName) {
        // Writes tag lines for title, user name, a fixed author tag and speed, then one
        // "[00:SS.ss]text" line per non-empty line within mMaxCount, with CRLF endings. The third
        // line at speed 1 becomes [00:09.00] followed by its text. The minutes field is fixed at
        // 00, and start times from saveLineStartTimes stay at or below 42000 ms.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[ti:" + fileName + "]\r\n");
        stringBuilder.append("[ar:" + AppCore.getInstance(this).getUserInfo().getUserName() + "]\r\n");
        stringBuilder.append("[by:示例用户]\r\n");
        stringBuilder.append("[sp:" + mSpeed + "]\r\n");
        for (int i = 0; i < mZM.length && i < mMaxCount; i++) {
            // Empty lines are left out, but later lines keep their own start times, so their
            // timing does not shift.
            if (!"".equals(mZM[i])) {
                stringBuilder.append("[00:" + decimalFormat.format(mLineStartTimes[i] * 1.0 / 1000) + "]");
                stringBuilder.append(mZM[i] + "\r\n");
            }
        }
        try {
            // A new temp file is made on each save, prefixed with the script name; its path is
            // what putLrcFile uploads later.
            tempFile = File.createTempFile(fileName + "temp", ".txt");
            mFilePath = tempFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            writeTxtFile(stringBuilder.toString(), tempFile);

            // Marked for deletion at VM exit only after the write.
            tempFile.deleteOnExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写本地文件
     */
    private void writeTxtFile(String content, File file) throws Exception {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so the
            // Chinese text is stored as UTF-8.
            out.write(content.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求后台上传文件返回文件名
     */
    private void uploadingFile() {
        JSONObject params = new JSONObject();
        try {
            // Asks the server for a storage name for an LRC-type file, sending the enum's ordinal
            // as the type.
            params.put("type", UFileType.LRC.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.postJsonData("/ufile/getFileName", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {
                Gson gson = new Gson();
                LogUtils.d(result.toString());
                // The response is read as CodeData<String>, whose data is taken as the file name;
                // the upload is then posted through mIvBack so it runs on the UI thread.
                CodeData<String> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<String>>() {
                }.getType());
                mNetFileName = codeData.getData();
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        //上传脚本文件到Ucloud
                        putLrcFile(mNetFileName, mFilePath);
                    }
                });
            }

            // A timeout only shows the network error snackbar; nothing is uploaded.
            @Override
            public void onTimeout() {
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }
        });
    }

    /**
     * 上传文件到ucloud
     */
    private void putLrcFile(final String fileName, String filePath) {
        // Uses the same service info and key pair as the download in initView, sending the local
        // file as text/plain under the name the server returned.
        ServiceInfo serviceInfo = SeekingApp.getInstance().getAppCore().getmLogicImpl().getServiceInfo();
        UcloudFileUtils ucloudFileUtils = new UcloudFileUtils(serviceInfo.getPrivateKey(), serviceInfo.getPublicKey());
        Log.e("fileName", fileName);
        ucloudFileUtils.putFile(this, serviceInfo.getVideoBucket(), serviceInfo.getVideoDomain(), filePath, "text/plain", fileName);
        // Only success is handled here; it moves on to the metadata step.
        ucloudFileUtils.setOnSuccessCallback(new UcloudFileUtils.OnSuccessCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                saveDataInfo();
            }
        });
    }

    /**
     * 提交脚本信息到服务器
     */
    private void saveDataInfo() {
        try {
            // Links the uploaded file to the user: lrcUrl is the server-given name, lrcName the
            // typed name, speed the confirmed mSpeed, and templetId fixed at 0.
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            params.put("lrcUrl", mNetFileName);
            params.put("lrcName", mFileName);
            params.put("speed", mSpeed);
            params.put("templetId", 0);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.postJsonData("/resume/postVideoLRC", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Only code "200000" counts as success: it shows a snackbar, posts
                        // EditScriptFinishEvent(true) on the default EventBus and closes the
                        // activity. Any other code shows a failure message and keeps the screen
                        // open.
                        if (result.getString("code").equals("200000")) {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "脚本编辑成功", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    EventBus.getDefault().post(new EditScriptFinishEvent(true));
                                    finish();
                                }
                            });
                        } else {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "脚本编辑失败", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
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
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On each ACTION_DOWN the keyboard is hidden if the focused view is an EditText and the
        // touch lands outside it; the down event then goes through normal dispatch, so the touched
        // view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the event coordinates with the field's position in the window and its size; the
        // strict comparisons make the field's edges count as outside. A null focus or a view that
        // isn't an EditText never asks for hiding.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so playTask stops running once the activity is destroyed.
        super.onDestroy();
        mHandler.removeCallbacks(playTask);
    }
}
