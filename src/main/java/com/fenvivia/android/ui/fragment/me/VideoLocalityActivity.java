/*
 * Lets the user pick a local video and a cover image, checks the video's size and length, then
 * uploads both files and records them with the server. A video path arrives either as the
 * "videoUrl" intent extra or from the gallery picker. A frame taken from that video becomes a
 * provisional cover, and a cropped image picked from the gallery replaces it and sets
 * mIsSelectImage. Uploading is a chain of callbacks: request a video file name, upload the video,
 * request a cover name, upload the cover, then saveInfo posts the record. The file names are
 * written into fields along the way, so saveInfo must run only after both uploads.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.UFileType;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.ServiceInfo;
import com.fenvivia.android.event.SaveVideoFinishEvent;
import com.fenvivia.android.helper.FileImageUtils;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.ImageLoader;
import com.fenvivia.android.helper.ImageLoaderUtil;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.UcloudFileUtils;
import com.fenvivia.android.helper.Utils;
import com.fenvivia.android.weiget.HintDialog;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地视频简历的上传页面
 */
public class VideoLocalityActivity extends BaseAction implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvPic;
    private TextView mTvUse;
    private TextView mTvVideo;
    private ImageView mIvImage;

    private ImageView mIvVideoStart;
    private TextView mTvSelectHint;

    /**
     * Local path of the video to upload, set from the "videoUrl" extra or by the video picker;
     * playback and upload both check it for null or empty first.
     */
    private String mVideoPath;

    /**
     * Local path of the cover: either the cropped picked image or a JPEG written from a video
     * frame; it is the file sent in the second upload.
     */
    private String mImagePath;
    /**
     * Server-issued name for the video, filled by the first getFileName call; putFile appends
     * ".mp4" for the upload, while saveInfo sends the bare name.
     */
    private String mVideoFileName;

    /**
     * Server-issued cover name, filled only after the video upload has succeeded; saveInfo sends
     * it as backUrl.
     */
    private String mImageFileName;
    //表设是否选择图片
    private boolean mIsSelectImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_locality);
        Log.e("info", "我执行了onCreate");
        mTvTitle = (TextView) findViewById(R.id.iv_locality_title);
        mIvBack = (ImageView) findViewById(R.id.iv_locality_back);
        mTvPic = (TextView) findViewById(R.id.tv_locality_pic);
        mTvUse = (TextView) findViewById(R.id.tv_locality_use);
        mTvVideo = (TextView) findViewById(R.id.tv_locality_video);
        mIvImage = (ImageView) findViewById(R.id.iv_locality_bg);
        mIvVideoStart = (ImageView) findViewById(R.id.iv_locality_start);
        mTvSelectHint = (TextView) findViewById(R.id.tv_locality_select_hint);


        mIvBack.setOnClickListener(this);
        mTvVideo.setOnClickListener(this);
        mTvUse.setOnClickListener(this);
        mTvPic.setOnClickListener(this);
        mIvVideoStart.setOnClickListener(this);
        //获取视频简历的本地Path
        mVideoPath = getIntent().getStringExtra("videoUrl");

        // Only a non-empty path marks the video label as chosen; the frame extraction is posted on
        // mTvVideo, so it is scheduled from the UI thread and then moves to its own worker thread.
        if (mVideoPath != null && mVideoPath.length() > 0) {
            mTvTitle.setText(getIntent().getStringExtra("title"));
            mTvVideo.setTextColor(getResources().getColor(R.color.colorPrimary));
            //延迟2秒后生成视频封面
            mTvVideo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setIvForVideo(mVideoPath);
                }
            }, 2000);

        }
        //设置图片监听的回调 就是选择图片时回调
        RxGalleryListener.getInstance().setRadioImageCheckedListener(new IRadioImageCheckedListener() {
            @Override
            public void cropAfter(Object t) {
                // cropAfter receives the cropped result as a File; recording its path and setting
                // mIsSelectImage lets the upload pass the cover check and stops a later video
                // frame from replacing this cover.
                mImagePath = ((File) t).getPath();
                setIvCover(mImagePath);
                mIsSelectImage = true;
                mTvPic.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public boolean isActivityFinish() {
                return true;
            }
        });
    }
    /**
     * Runs when the existing activity is handed a new intent; it repeats the video-path handling
     * of onCreate but leaves any picked cover and its flag untouched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //获取视频简历的本地Path
        mVideoPath = intent.getStringExtra("videoUrl");

        if (mVideoPath != null && mVideoPath.length() > 0) {
            mTvTitle.setText(getIntent().getStringExtra("title"));
            mTvVideo.setTextColor(getResources().getColor(R.color.colorPrimary));
            //延迟2秒后生成视频封面
            mTvVideo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setIvForVideo(mVideoPath);
                }
            }, 2000);

        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_locality_back:
                finish();
                break;
            case R.id.iv_locality_start:
                // picUrl may still be null here when no cover was picked and no frame has been
                // saved yet.
                if (mVideoPath != null && mVideoPath.length() != 0) {
                    Intent intent = new Intent(this, VideoPlayerActivity.class);
                    intent.putExtra("videoUrl", mVideoPath);
                    intent.putExtra("picUrl", mImagePath);
                    intent.putExtra("rerecording", true);
                    startActivity(intent);
                }

                break;
            case R.id.tv_locality_video:
                onClickVideoListener();
                break;
            case R.id.tv_locality_pic:
                onClickSelImgListener();
                break;
            case R.id.tv_locality_use:
                // When the preference read by getIs3Or4Preview is on and the device is not on
                // Wi-Fi, the upload starts only after the user confirms in the dialog; otherwise
                // it starts at once.
                if (PreferenceUtils.getInstance().getIs3Or4Preview() && !Utils.isWifiState()) {
                    HintDialog hintDialog = new HintDialog(this);
                    hintDialog.setmTvTitle("您手机现在是非WIFI网络状态");
                    hintDialog.setmTvHint("是否继续上传?");
                    hintDialog.setOnClickListening(new HintDialog.OnClickListening() {
                        @Override
                        public void onClick() {
                            uploadingVideoAddImage();
                        }
                    });
                    hintDialog.show();

                } else {
                    uploadingVideoAddImage();

                }

                break;
        }

    }

    /**
     * 选择相片
     */
    private void onClickSelImgListener() {


        // Opens a single-image picker that forces a crop with a default 4:3 frame; the cropped
        // file reaches this screen through the cropAfter listener set in onCreate.
        RxGalleryFinal
                .with(this)
                .image()
                .radio()
                .cropAspectRatioOptions(0, new AspectRatio("4:3", 4, 3))// 设置默认裁剪框比例
                .crop(true)
                .cropHideBottomControls(true)
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(new RxBusResultDisposable<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {


                    }
                })
                .openGallery();
    }

    /**
     * 选择视频
     */
    private void onClickVideoListener() {

        RxGalleryFinalApi
                .getInstance(VideoLocalityActivity.this)
                .setType(702, 1)
                .setVDRadioResultEvent(new RxBusResultDisposable<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                        // A newly picked video replaces any earlier one; its frame becomes the
                        // cover only if no image has been picked, which setIvForVideo decides.
                        mVideoPath = imageRadioResultEvent.getResult().getOriginalPath();
                        mTvVideo.setTextColor(getResources().getColor(R.color.colorPrimary));

                        if (mImagePath == null) {
                        }
                        // 用视频的一帧作为视频的封面
                        setIvForVideo(mVideoPath);

                        getVideoDuring(mVideoPath);
                    }
                }).open();
    }

    /**
     * 获取视频的第一张图片
     */
    private void setIvForVideo(final String path) {
        // Frame extraction and the JPEG write run off the main thread; only the ImageView and
        // mImagePath updates are posted back to the UI thread. The retriever is released on each
        // exit path: on failure, on a null frame, or after the posted update.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaMetadataRetriever mmr = new MediaMetadataRetriever();//实例化MediaMetadataRetriever对象
                final Bitmap bitmap;
                try {
                    mmr.setDataSource(path);//设置本地视频数据源
                    bitmap = mmr.getFrameAtTime();//获得视频第一帧的Bitmap对象
                } catch (Exception e) {
                    e.printStackTrace();
                    try { mmr.release(); } catch (Exception ex) { ex.printStackTrace(); }
                    return;
                }
                if (bitmap == null) {
                    try { mmr.release(); } catch (Exception ex) { ex.printStackTrace(); }
                    return;
                }
                // The saved frame path becomes the current cover path only while no cover has been
                // chosen, and it does not set mIsSelectImage.
                final String framePath = saveImageToGallery(bitmap);
                // mIsSelectImage is read when the posted block runs on the UI thread, so a cover
                // picked while the frame was being extracted still takes precedence over the
                // frame.
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        //判断有木有选择过图
                        if (!mIsSelectImage) {
                            mImagePath = framePath;
                            mIvImage.setImageBitmap(bitmap);
                        }
                        try { mmr.release(); } catch (Exception e) { e.printStackTrace(); }
                    }

                });
            }
        }).start();


    }

    /**
     * 保存文件到本地
     */
    public String saveImageToGallery(Bitmap bmp) {
        // 首先保存图片
        String path = "";
        // The name is the current time in milliseconds plus "temp"; createTempFile adds its own
        // unique part and the ".jpg" suffix in the default temp directory. path is assigned right
        // after the file is created, so a later write failure still returns that path, and only a
        // failure in createTempFile returns "".
        try {

            String fileName = "" +  System.currentTimeMillis();
            File file = File.createTempFile(fileName+"temp",".jpg");
            path = file.getPath();
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            //离开VM时删除
            file.deleteOnExit();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }



        return path;
    }





    /**
     * 设置封面图片路径
     */
    private void setIvCover(String portraitPath) {
        // Hands the path and mIvImage to the project's image loader, built through
        // ImageLoader.Builder, to show the picked cover.
        ImageLoaderUtil imageLoader = new ImageLoaderUtil();

        ImageLoader.Builder builder = new ImageLoader.Builder();

        builder.imgView(mIvImage);
        builder.url(portraitPath);

        com.fenvivia.android.helper.ImageLoader bulid = builder.build();
        imageLoader.loadImage(getBaseContext(), bulid);
    }

    /**
     * 上传视频和保存图片
     */
    public void uploadingVideoAddImage() {
        // Checks run in the order video, cover, size, duration; the first one that fails shows an
        // error snackbar and returns before any network call.
        if (mVideoPath == null || mVideoPath.length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请先选择视频", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR).show();
            return;

        }
        //判断有木有选择封面
        if (!mIsSelectImage) {
            TSnackbar.make(getWindow().getDecorView(), "请选择视频封面", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR).show();
            return;

        }

        // The size comes from the stream's available() count, turned into MB below. A file that
        // cannot be opened counts as 0 and so fails the 0.5 MB lower bound.
        //换算成MB
        double sizeMb = getVideoSize(mVideoPath) / (1024 * 1024);

        // Example: a count of 5,242,880 bytes gives 5.0 MB and passes, while 400,000 bytes gives
        // about 0.38 MB and is rejected.
        if (sizeMb > 10 || sizeMb < 0.5) {

            TSnackbar.make(getWindow().getDecorView(), "视频文件大小必须在0.5-10M", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR).show();
            return;
        }

        // Duration is whole seconds, truncated: 30,900 ms gives 30 and passes, 9,999 ms gives 9
        // and fails, and an unreadable file gives 0 and fails. Each call opens the file again.
        if (getVideoDuring(mVideoPath) < 10 || getVideoDuring(mVideoPath) > 30) {
            TSnackbar.make(getWindow().getDecorView(), "视频文件时长必须在10-30s", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR).show();
            return;
        }

        //调接口获取名字
        JSONObject jsonObject = new JSONObject();


        try {
            // The type sent is the ordinal of UFileType.VIDEO, so reordering that enum changes the
            // value the server receives.
            jsonObject.put("type", UFileType.VIDEO.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();

        // The reply is parsed as CodeData<String>, and its data is the file name; the upload is
        // posted through mTvPic so putFile starts on the UI thread.
        httpUtils.postJsonData("/ufile/getFileName", jsonObject, new HttpUtils.HttpResultCallback() {

            @Override
            public void onCallbackDo(JSONObject jsonResult) {
                Gson gson = new Gson();
                LogUtils.d(jsonResult.toString());
                CodeData<String> codeData = gson.fromJson(jsonResult.toString(), new TypeToken<CodeData<String>>() {
                }.getType());
                mVideoFileName = codeData.getData();
                mTvPic.post(new Runnable() {
                    @Override
                    public void run() {
                        //开始上传视频
                        putFile(mVideoFileName, mVideoPath, true);
                    }
                });

            }

            // A timeout only shows a network-error snackbar; nothing is retried and no upload has
            // started.
            @Override
            public void onTimeout() {
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                .setPromptThemBackground(Prompt.ERROR).show();
                    }
                });


            }
        });


    }

    /**
     * Upload credentials come from the app's ServiceInfo. A video is sent as "video/mp4" with
     * ".mp4" appended to its name. A cover takes its type from FileImageUtils.getFormatName,
     * falling back to "image/jpeg" when that returns null, and keeps the bare name. Both go to the
     * video bucket and domain.
     */
    private void putFile(String fileName, String filePath, final boolean isVideo) {
        ServiceInfo serviceInfo = SeekingApp.getInstance().getAppCore().getmLogicImpl().getServiceInfo();

        UcloudFileUtils ucloudFileUtils = new UcloudFileUtils(serviceInfo.getPrivateKey(), serviceInfo.getPublicKey());

        Log.e("fileName", fileName);
        String mimeType;
        if (isVideo){
             mimeType = "video/mp4";
            ucloudFileUtils.putFile(this, serviceInfo.getVideoBucket(), serviceInfo.getVideoDomain(), filePath, mimeType, fileName + ".mp4");
        }else{
             mimeType = FileImageUtils.getFormatName(filePath);
            if (mimeType==null){
                mimeType="image/jpeg";
            }
            ucloudFileUtils.putFile(this, serviceInfo.getVideoBucket(), serviceInfo.getVideoDomain(), filePath, mimeType, fileName);
        }

        ucloudFileUtils.setOnSuccessCallback(new UcloudFileUtils.OnSuccessCallback() {
            @Override
            public void onSuccess(JSONObject info) {
                // Success for the video starts the cover stage, and success for the cover reaches
                // saveInfo, so the record is posted only after both uploads have succeeded.
                if (isVideo) {

                    // 传完视频获取封面文件名
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Same name request as for the video, but with the ordinal of
                        // UFileType.COVER.
                        jsonObject.put("type", UFileType.COVER.ordinal());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    HttpUtils httpUtils = new HttpUtils();

                    httpUtils.postJsonData("/ufile/getFileName", jsonObject, new HttpUtils.HttpResultCallback() {

                        @Override
                        public void onCallbackDo(JSONObject jsonResult) {
                            Gson gson = new Gson();
                            LogUtils.d(jsonResult.toString());
                            CodeData<String> codeData = gson.fromJson(jsonResult.toString(), new TypeToken<CodeData<String>>() {
                            }.getType());
                            mImageFileName = codeData.getData();

                            mTvPic.post(new Runnable() {
                                @Override
                                public void run() {
                                    //拿到名字 开始上传封面
                                    putFile(mImageFileName, mImagePath, false);

                                }
                            });

                        }

                        @Override
                        public void onTimeout() {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                            .setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });


                        }
                    });


                    // Stops the video-success path here so that saveInfo runs only from the cover
                    // upload's callback.
                    return;
                }

                saveInfo();


            }
        });


    }

    /**
     * Sends the user id, both server names, and the size count and duration in seconds recomputed
     * from the local video file.
     */
    private void saveInfo() {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            jsonParam.put("videoUrl", mVideoFileName);
            jsonParam.put("videoSize", getVideoSize(mVideoPath));
            jsonParam.put("videoTime", getVideoDuring(mVideoPath));
            jsonParam.put("backUrl", mImageFileName);

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.postJsonData("/resume/addVedio", jsonParam, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject jsonResult) {
                    try {
                        // Only the code string "200000" counts as success. Any other code shows a
                        // failure snackbar, and a reply without "code" throws JSONException, which
                        // is only printed.
                        if (jsonResult.getString("code").equals("200000")) {
                            mTvPic.post(new Runnable() {
                                @Override
                                public void run() {
                                    // SaveVideoFinishEvent(true) tells other EventBus subscribers
                                    // that a video was saved; the screen closes three seconds
                                    // later, leaving the success message visible until then.
                                    EventBus.getDefault().post(new SaveVideoFinishEvent(true));

                                    TSnackbar.make(VideoLocalityActivity.this.getWindow().getDecorView(), "上传视频简历成功\n马上发布？将它[设置为当前简历", -1, 0)
                                            .setPromptThemBackground(Prompt.SUCCESS).show();
                                    mTvPic.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 3000);
                                }
                            });


                        } else {
                            mTvPic.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(VideoLocalityActivity.this.getWindow().getDecorView(), "上传失败", -1, 0)
                                            .setPromptThemBackground(Prompt.ERROR).show();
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
                            TSnackbar.make(VideoLocalityActivity.this.getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                    .setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });


                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * 获取视频时长
     */
    public int getVideoDuring(String mUri) {
        // METADATA_KEY_DURATION is a millisecond count held as a string; integer division turns it
        // into whole seconds. Any failure to set the source or read the value leaves duration null
        // and returns 0.
        String duration = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (mUri != null) {
                mmr.setDataSource(mUri);
            }

            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try { mmr.release(); } catch (Exception e) { e.printStackTrace(); }
        }
        Log.e("dana", "duration " + duration);
        if (duration == null) {
            return 0;
        }
        return Integer.parseInt(duration) / 1000;
    }

    /**
     * 获取视频大小
     */
    private static double getVideoSize(String path) {
        // Reports the available() count of a freshly opened stream as the size, and 0 when the
        // file is missing or cannot be read.
        try {
            File dF = new File(path);
            FileInputStream fis = null;
            fis = new FileInputStream(dF);
            return fis.available();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("info", "我执行了onDestroy");
    }
}
