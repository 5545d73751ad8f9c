/*
 * Records a filtered camera video while a script scrolls over the preview, then hands the saved
 * file to the upload screen. Tapping the shutter starts a countdown on the main handler. When the
 * countdown reaches zero, it sets recordFlag, submits recordRunnable to a single-thread executor
 * and starts the jishi timer, which advances the elapsed time, the seek bar and the script line
 * every 125 ms. If the intent carries script info, its speed sets the line length and line limit,
 * and a lyric file is downloaded and parsed into the lines. stopRecording resets the shared
 * counters and clears recordFlag, which ends the recording loop.
 */
package com.fenvivia.android.ui.fragment.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.entity.LrcInfo;
import com.fenvivia.android.entity.ScriptInfoBean;
import com.fenvivia.android.entity.ServiceInfo;
import com.fenvivia.android.event.SaveVideoFinishEvent;
import com.fenvivia.android.helper.UcloudFileUtils;
import com.fenvivia.android.weiget.ColorTrackView;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import edu.wuwang.codec.camera.CameraView;
import edu.wuwang.codec.camera.FrameCallback;
import edu.wuwang.codec.coder.CameraRecorder;
import edu.wuwang.codec.filter.Beauty;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CameraActivity2 extends Activity implements FrameCallback {

    private CameraView mCameraView;
    private ImageView mIvSwitch;
    /**
     * Flipped on each start and on each stop, so startVideo knows whether a tap starts the
     * countdown or stops recording.
     */
    private boolean isRecording = false;
    private Handler mHandler = new Handler();
    private TextView mTvCount;
    /**
     * Countdown value. startVideo shows 3, then countdownRunnable shows 2 and 1 one second apart,
     * and recording starts at 0.
     */
    private int mCount = 3;
    private TextView mTvTime;
    /**
     * Tick interval of the jishi timer in ms. Each tick adds this to mTimeCount.
     */
    private int mOneTime = 125;
    private TextView mTvTitle;
    /**
     * Longest recording in ms. It also bounds the recorder loop, and half of it (15000) is the
     * shortest recording a manual stop accepts.
     */
    private int mSumTime = 30000;
    private int mTimeCount = 0;
    private SeekBar mSb;
    private ColorTrackView mCtv;

    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private ScriptInfoBean.ElementsEntity mScriptData = null;
    private int mSpeed = 1;
    private CameraRecorder mp4Recorder;
    /**
     * recordRunnable keeps recording only while this is true, so clearing it on the main thread
     * ends the loop on the executor thread.
     */
    private boolean recordFlag = false;
    /**
     * Step of the recording loop in ms, so 30000 ms takes about 600 iterations.
     */
    private long timeStep = 50;
    /**
     * Written on the executor thread by recordRunnable and read on the main thread when the upload
     * screen is opened.
     */
    private String savePath;

    private View.OnClickListener btn_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_camera_switch:
                    mCameraView.switchCamera();
                    break;
                case R.id.btn_camera_shutter:
                    startVideo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Because mCount is decremented after each run, the first run shows 2, then 1, and the third
     * run (mCount 0) starts recording and the script timer and re-enables the shutter.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCount > 0) {
                mTvCount.setText(mCount + "");
                mHandler.postDelayed(this, 1000);
            } else {
                // Must be set before the task is submitted, because the recording loop exits as
                // soon as it sees false.
                recordFlag = true;
                mExecutor.execute(recordRunnable);

                mTvCount.setVisibility(View.GONE);
                btn_shutter.setEnabled(true);
                mHandler.removeCallbacks(this);
                startJiShi();
            }
            mCount--;
        }
    };
    /**
     * Start and end times in ms for each of the eight script lines, counted from recording start:
     * start[i] = i * mOneLineTime and end[i] = (i + 1) * mOneLineTime.
     */
    private int[] mLineStartTimes = new int[8];
    private int[] mLineEndTimes = new int[8];
    private int oneCharTime = 125;   //  一个字出现的时间 单位毫秒
    /**
     * 125 * 18 = 2250 ms by default; onCreate replaces this according to the script speed.
     */
    private int mOneLineTime = oneCharTime * 18;    //  一排出现的时间
    /**
     * Index of the next script line to show; jishi increments it and stopRecording resets it to 0.
     */
    int count = 0;
    private ImageView btn_shutter;  //  开始停止按钮
    private String[] mZM = {"您好 我叫(姓名)来自(地点)","(年龄)岁 毕业于(学校)(专业)","在(擅长领域)有(经验时长)工作经验",
            "我是一个(用几个词语形容下自己)的人","我的求职意向是找一份(意向)相关工作","希望有兴趣的老板能给我一个面试机会","",""};
    private LrcInfo mLrcInfo;

    /**
     * Copies the parsed values into mZM slot by slot from 0, in the key set's iteration order.
     * Slots past the last entry keep their defaults. It then recomputes the line times from the
     * current mOneLineTime.
     */
    private void dataToArray() {
        Set<String> keySet = mLrcInfo.getInfos().keySet();
        Iterator<String> iter = keySet.iterator();
        int i = 0;
        while (iter.hasNext()){
            String key = iter.next();
            mZM[i] = mLrcInfo.getInfos().get(key);
            i++;
        }
        saveLineStartTimes();
    }

    /**
     * With mOneLineTime 4500, the starts are 0, 4500, 9000 and so on up to 31500.
     */
    private void saveLineStartTimes() {
        mLineStartTimes[0] = 0;
        int timeLength = 0;
        for (int i = 0; i < mZM.length - 1; i++) {
            timeLength = timeLength + mOneLineTime;
            mLineStartTimes[i + 1] = timeLength;
        }
        saveLineEndTimes();
    }

    /**
     * With mOneLineTime 4500, the ends are 4500 up to 36000, so each line ends where the next one
     * starts.
     */
    private void saveLineEndTimes() {
        int timeLength = 0;
        for (int i = 0; i < mZM.length; i++) {
            timeLength = timeLength + mOneLineTime;
            mLineEndTimes[i] = timeLength;
        }
    }

    private ImageView mIvBack;

    private ExecutorService mExecutor;
    /**
     * -1 shows no script line when there is no script info, because count (starting at 0) is never
     * <= -1.
     */
    private int mMaxCount = -1;
    /**
     * Formats elapsed seconds, e.g. mTimeCount 12500 gives "12.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("00.00");
    /**
     * Each tick either ends the recording once more than mSumTime has passed and opens the upload
     * screen, or updates the script line, time text and seek bar and then reposts itself.
     */
    Runnable jishi = new Runnable() {
        @Override
        public void run() {
            if (mTimeCount > mSumTime) {
                stopRecording();
                Intent intentVideo = new Intent(CameraActivity2.this, VideoLocalityActivity.class);
                intentVideo.putExtra("videoUrl", savePath);
                intentVideo.putExtra("title", "上传刚刚录制的视频简历");
                startActivity(intentVideo);
                return;
            } else {

                if (count <= mMaxCount && count < mZM.length) {
                    if (mTimeCount < mLineStartTimes[count]) {  //  如果当前的毫秒数小于指定的位置
                        float progress = 1 - (mLineEndTimes[count - 1] - mTimeCount) * 1.0f / mOneLineTime;
                        mCtv.setProgress(progress);
                    } else {
                        mCtv.setText(mZM[count]);
                        count++;
                    }
                }

                mTvTime.setText(decimalFormat.format(mTimeCount / 1000.0));
                mSb.setProgress(mTimeCount);
                mTimeCount = mTimeCount + mOneTime;
                mHandler.postDelayed(this, mOneTime);
            }
        }
    };
    private File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);
        EventBus.getDefault().register(this);
        mIvBack = (ImageView) findViewById(R.id.iv_recording_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mExecutor = Executors.newSingleThreadExecutor();
        mCameraView = (CameraView) findViewById(R.id.mCameraView);
        mIvSwitch = (ImageView) findViewById(R.id.btn_camera_switch);

        // Sends each 720x1280 preview frame to onFrame.
        mCameraView.setFrameCallback(720, 1280, this);

        Beauty beauty = new Beauty(getResources());
        beauty.setFlag(3);
        mCameraView.addFilter(beauty, false);


        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);//第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mSoundPoolMap.put(1, mSoundPool.load(this, R.raw.dududu, 1));//把你的声音素材放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
        // Null leaves the default lines, the default line time and mMaxCount at -1.
        mScriptData = getIntent().getParcelableExtra("scriptInfo");

        initView();

        // Speed 0 gives 6000 ms per line and lines up to index 5. Speed 1 gives 250 * 18 = 4500 ms
        // and up to 6. Speed 2 gives 200 * 18 = 3600 ms and up to 8. Other values keep the
        // defaults. These must be set before dataToArray runs, since it reads mOneLineTime.
        if (mScriptData != null) {
            mSpeed = mScriptData.getSpeed();
            if (mSpeed == 0) {
                mMaxCount = 5;
                mOneLineTime = 6000;    //  慢速 六秒出现一个
            } else if (mSpeed == 1) {
                oneCharTime = 250;
                mOneLineTime = oneCharTime * 18;   //正常
                mMaxCount = 6;
            } else if (mSpeed == 2) {
                oneCharTime = 200;
                mOneLineTime = oneCharTime * 18;   //快速
                mMaxCount = 8;
            }
            try {
                // Download target for the lyric file; deleted when the VM exits.
                tempFile = File.createTempFile("temp", ".txt");
                tempFile.deleteOnExit();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ServiceInfo serviceInfo = SeekingApp.getInstance().getAppCore().getmLogicImpl().getServiceInfo();
            UcloudFileUtils ucloudFileUtils = new UcloudFileUtils(serviceInfo.getPrivateKey(), serviceInfo.getPublicKey());
            ucloudFileUtils.getFile(this, serviceInfo.getVideoBucket(), serviceInfo.getVideoDomain(), tempFile, mScriptData.getLrcUrl());
            ucloudFileUtils.setOnSuccessCallback(new UcloudFileUtils.OnSuccessCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    LrcParser lp = new LrcParser();
                    try {
                        mLrcInfo = lp.parser(tempFile);
                        dataToArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * mIvSwitch is bound here, so onCreate must look it up before calling this method.
     */
    private void initView() {
        mCtv = (ColorTrackView) findViewById(R.id.ctv_recording);
        mTvTime = (TextView) findViewById(R.id.tv_recording_time);
        mTvCount = (TextView) findViewById(R.id.tv_recording_count);
        mSb = (SeekBar) findViewById(R.id.seekbar_recording);
        mTvTitle = (TextView) findViewById(R.id.tv_recording_project);
        mTvTitle.setText(Html.fromHtml("<font color='#696969'><big>干脆面</big></font>"
                + "   @" + AppCore.getInstance(this).getUserInfo().getUserName()));

        btn_shutter = ((ImageView) findViewById(R.id.btn_camera_shutter));
        findViewById(R.id.btn_camera_shutter).setOnClickListener(btn_listener);
        mIvSwitch.setOnClickListener(btn_listener);
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap. A zero width or height makes
     * Bitmap.createBitmap throw.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Measures mTvTime with exact specs of half of mTvTitle's size, lays mTvTitle out to that
     * measured size, then returns a mutable copy of mTvTitle's drawing cache.
     */
    public Bitmap createWForViewBitmap() {
        mTvTitle.setDrawingCacheEnabled(true);
        int specWidth = View.MeasureSpec.makeMeasureSpec(mTvTitle.getWidth()/2, View.MeasureSpec.EXACTLY);
        int specHeight = View.MeasureSpec.makeMeasureSpec(mTvTitle.getHeight()/2, View.MeasureSpec.EXACTLY);


        mTvTime.measure(specWidth, specHeight);
        mTvTitle.layout(0, 0, mTvTime.getMeasuredWidth(), mTvTime.getMeasuredHeight());

        Bitmap bitmap = mTvTitle.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);

      return bitmap;

    }


    /**
     * Uses a Codec folder on external storage. If it is missing and cannot be created, it falls
     * back to the app's external files directory.
     */
    private String getBaseFolder() {
        String baseFolder = Environment.getExternalStorageDirectory() + "/Codec/";
        File file = new File(baseFolder);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            if (result == false) {
                baseFolder = getExternalFilesDir(null).getAbsolutePath() + "/";
            }
        }
        return baseFolder;
    }

    /**
     * Returns base + prefix + fileName, or base + fileName if the prefix folder cannot be created;
     * e.g. ("video/", "123.mp4") gives ".../Codec/video/123.mp4".
     */
    private String getPath(String prefix, String fileName) {
        String path = getBaseFolder() + prefix;
        File file = new File(path);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            if (result == false) {
                return getBaseFolder() + fileName;
            }
        }
        return path + fileName;
    }

    private void startJiShi() {
        mHandler.postDelayed(jishi, mOneTime);
        mSb.setProgress(0);
    }

    private void startVideo() {
        if (isRecording) {
            // A stop before 15000 ms only shows the too-short message; stopRecording runs in both
            // cases.
            if (mTimeCount < mSumTime / 2) {
                mHandler.removeCallbacks(countdownRunnable);
                mCtv.setVisibility(View.GONE);
                TSnackbar.make(getWindow().getDecorView(),"您录制的视频太短，不能小于15秒",-1,0)
                        .setPromptThemBackground(Prompt.SUCCESS).show();
            } else {
                Intent intentVideo = new Intent(this, VideoLocalityActivity.class);
                intentVideo.putExtra("videoUrl", savePath);
                intentVideo.putExtra("title", "上传刚录制的视频简历");
                startActivity(intentVideo);
            }
            stopRecording();
        } else {
            mIvSwitch.setEnabled(false);
            btn_shutter.setImageResource(R.drawable.icon_luzhi_stop);
            // Disabled during the countdown; countdownRunnable enables it again at zero so the
            // same button can stop recording.
            btn_shutter.setEnabled(false);
            mTvCount.setVisibility(View.VISIBLE);
            mCount = 3;
            mTvCount.setText(mCount + "");
            // Decremented here so the first countdownRunnable run, one second later, shows 2.
            mCount--;
            mHandler.postDelayed(countdownRunnable, 1000);
            mCtv.setVisibility(View.VISIBLE);
            isRecording = !isRecording;
        }
    }


    /**
     * Resets the timer, script index and seek bar, and clears recordFlag so recordRunnable leaves
     * its loop and closes the file.
     */
    private void stopRecording() {
        mIvSwitch.setEnabled(true);
        if (count > 0) {
            mCtv.setDrawingCacheEnabled(false);
            mCtv.destroyDrawingCache();
        }
        mHandler.removeCallbacks(jishi);
        mTimeCount = 0;
        count = 0;
        mCtv.setProgress(1);
        mCtv.setText("  ");
        btn_shutter.setImageResource(R.drawable.icon_luzhi_start);
        recordFlag = false;

        mSb.setProgress(0);
        mTvTime.setText("00:00");

        // Toggled rather than set to false, so it must run exactly once per started recording.
        isRecording = !isRecording;
    }

    //第一个参数是响的声音，第二个参数是声音的重复次数
    public void playSound(int sound, int loop) {

        AudioManager mgr = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolumeCurrent / streamVolumeMax;
        //Play the sound with the correct volume
        mSoundPool.play(mSoundPoolMap.get(sound), volume, volume, 1, loop, 1f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCameraView.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(SaveVideoFinishEvent finishEvent) {
        if (finishEvent.isFinish()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(countdownRunnable);
        mHandler.removeCallbacks(jishi);
        recordFlag = false;
        mExecutor.shutdown();
        mSoundPool.release();
    }

    /**
     * Runs on the executor thread. savePath uses the same timestamp as the recorder path plus
     * ".mp4", so it names the file the recorder writes.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            if (mp4Recorder == null) {
                mp4Recorder = new CameraRecorder();
            }
            long time = System.currentTimeMillis();
            savePath = getPath("video/", time + ".mp4");
            mp4Recorder.setSavePath(getPath("video/", "" + time), "mp4");
            try {
                mp4Recorder.prepare(720, 1280);
                mp4Recorder.start();
                mCameraView.setFrameCallback(720, 1280, CameraActivity2.this);
                mCameraView.startRecord();
                long timeCount = 0;
                // Elapsed time is counted by adding timeStep on each pass rather than by reading
                // the clock.
                while (timeCount <= mSumTime && recordFlag) {
                    long start = System.currentTimeMillis();
                    long end = System.currentTimeMillis();
                    try {
                        Thread.sleep(timeStep - (end - start));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timeCount += timeStep;
                }

                mCameraView.stopRecord();
                // 3000 * 5 = 15000 ms, the same minimum that startVideo checks.
                if (timeCount < 3000 * 5) {
                    mp4Recorder.cancel();
                } else {
                    mp4Recorder.stop();
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onFrame(byte[] buffer, long timeStamp) {
        mp4Recorder.feedData(buffer, timeStamp);
    }
}
