/*
 * Loads the signed-in user's profile, lets them change their name, job position and avatar, and
 * saves the result to the server. onCreate starts a location client, binds the views, and calls
 * loadData. loadData fetches the profile, and dataToView fills the fields and shows the avatar.
 * The save button runs uploadingIcon, which checks the input and then either calls saveInfo
 * straight away or first gets a server file name, uploads the cropped image in putAvatarUrlFile,
 * and calls saveInfo only after the upload succeeds. The location listener fills mCityName, which
 * saveInfo sends, and every network callback moves its UI work onto the main thread with
 * View.post.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.utils.Logger;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction2;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.comm.UFileType;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.CascadeData;
import com.fenvivia.android.entity.InformationBean;
import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.entity.ServiceInfo;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.event.MeFrementRefEvent;
import com.fenvivia.android.event.RegisterFinishEvent;
import com.fenvivia.android.helper.FileImageUtils;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.ImageLoader;
import com.fenvivia.android.helper.ImageLoaderUtil;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.UcloudFileUtils;
import com.fenvivia.android.weiget.showimage.PhotoActivity;
import com.fenvivia.android.weiget.showimage.ThumbViewInfo;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息Activity
 */

public class Register5Activity extends BaseAction2 implements View.OnClickListener {

    /**
     * Holds at most one entry, because setIvPortrait clears the list before adding the current
     * avatar; a click on the avatar opens the preview only when this list is non-empty.
     */
    private ArrayList<ThumbViewInfo> pageBeans = new ArrayList<>();//对应预览图显示大小和原始Url地址
    private ImageView mIvBack;
    private ImageView mIvSave;
    private ImageView mIvEdit;
    private ImageView mIvHead;
    private EditText mEdtName;
    private EditText mTvPos;
    /**
     * Server-side name of the avatar file, sent as avatarUrl. It is set from the loaded profile or
     * replaced by the name from /ufile/getFileName, and null means no avatar is known yet.
     */
    private String avatarFileName;//头像文件名
    /**
     * Set only in cropAfter, so a non-null value means the user picked a new image that still has
     * to be uploaded.
     */
    private String portraitPath;//本地裁剪后的头像路径

    /**
     * Set from the loaded profile in dataToView or from the third picker level in showPickerView.
     */
    private long mJobPositionId;//职位id


    /**
     * Written by MyLocationListener whenever a fix arrives; it is still null if saveInfo runs
     * before the first fix.
     */
    private String mCityName;

    public LocationClient mLocationClient = null;
    private MyLocationListener myListener = new MyLocationListener();

    /**
     * Root level of the job-position picker; index i here matches index i in secondItemP and
     * thirdItemP, as built in showPickerView.
     */
    List<CascadeData> cascadeDatasP;
    List<List<CascadeData>> secondItemP = new ArrayList<>();
    List<List<List<CascadeData>>> thirdItemP = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register5);

        // Uses the application context so the client is not tied to this activity's context; the
        // listener must be registered before start() to receive fixes.
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数

        // Address information is needed because the listener reads getCity(), which carries a city
        // only when address lookup is on.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        //设置是否需要地址信息，默认为无地址
        option.setOpenGps(true);
        //设置是否打开gps进行定位
        option.setCoorType("bd09ll");
        //设置坐标类型
        mLocationClient.setLocOption(option);

        // Runs until onDestroy stops it, so several fixes may arrive, and each overwrites
        // mCityName.
        mLocationClient.start();

        mIvBack = (ImageView) findViewById(R.id.iv_boss_back);
        mIvSave = (ImageView) findViewById(R.id.iv_boss_save);
        mIvEdit = (ImageView) findViewById(R.id.iv_boss_edit);
        mIvHead = (ImageView) findViewById(R.id.iv_boss_head);
        mEdtName = (EditText) findViewById(R.id.edt_boss_name);
        mTvPos = (EditText) findViewById(R.id.tv_boss_work);

        // All four views share onClick, which switches on the view id.
        mIvEdit.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvHead.setOnClickListener(this);
        mIvSave.setOnClickListener(this);

        // Called after the views are bound, because the posted dataToView writes into them.
        loadData();
    }

    /**
     * Adds the trimmed name first and then the trimmed position, so the content is always built in
     * that order.
     */
    @Override
    public void editStringBuilder(MyEditContent myEditContent) {
        myEditContent.addEditContent(mEdtName.getText().toString().trim());
        myEditContent.addEditContent(mTvPos.getText().toString().trim());
    }

    /**
     * Sends the stored userId to /user/getUserInfo. The success branch parses the whole reply into
     * CodeData<InformationBean> and hands the data to dataToView; other codes show an error
     * snackbar, and a JSONException is only printed.
     */
    private void loadData() {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());

            new HttpUtils().postJsonData("/user/getUserInfo", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // getString throws JSONException when the reply has no code, which lands
                        // in the catch below with no message for the user.
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            final CodeData<InformationBean> codeData = gson.fromJson(result.toString(),
                                    new TypeToken<CodeData<InformationBean>>() {
                                    }.getType());

                            // View.post runs the Runnable on the main thread, which the view
                            // updates in dataToView require.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    dataToView(codeData.getData());
                                }
                            });
                        } else {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "数据获取失败!", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A timeout shows the shared network-error text and leaves the fields as they are.
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * avatarFileName is overwritten only when the profile carries a non-null avatar, so a null
     * from the server keeps any earlier value.
     */
    private void dataToView(InformationBean data) {
        if (data.getAvatarUrl() != null) {
            avatarFileName = data.getAvatarUrl();
        }

        // String.valueOf accepts whatever numeric type getPositionId returns, but the text must be
        // a plain integer, or parseLong throws NumberFormatException.
        mJobPositionId = Long.parseLong(String.valueOf(data.getPositionId()));

        // The stored value is a file name, so it is joined to Constant.PORTRAIT_URL to form the
        // address that is loaded.
        if (data.getAvatarUrl() != null && !data.getAvatarUrl().equals(""))
            setIvPortrait(Constant.PORTRAIT_URL + data.getAvatarUrl());
        if (data.getPositionName() != null)
            mTvPos.setText(data.getPositionName());
        if (data.getUserName() != null) {
            mEdtName.setText(data.getUserName());
            // Puts the cursor after the last character of the loaded name.
            mEdtName.setSelection(data.getUserName().length());
        }

        // Called only after every field is filled, so what it records matches the loaded profile
        // and not empty fields.
        setOldContent();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_boss_back:
                // myFinish comes from BaseAction2.
                myFinish();
                break;
            case R.id.iv_boss_save:
                // Starts the check, upload and save chain rather than saving directly.
                uploadingIcon();
                break;
            case R.id.iv_boss_head:
                // The avatar's on-screen bounds are stored on the single preview entry before
                // PhotoActivity starts; if no avatar has been shown yet, pageBeans is empty and
                // the click does nothing.
                Rect bounds = new Rect();
                mIvHead.getGlobalVisibleRect(bounds);
                if (pageBeans.size() > 0) {
                    pageBeans.get(0).setBounds(bounds);
                    PhotoActivity.startActivity(Register5Activity.this, pageBeans);
                }
                break;
            case R.id.iv_boss_edit:
                onClickSelImgListener();
                break;
        }
    }

    /**
     * Sends the trimmed name and position, the city, the avatar file name and roleSelected 2 to
     * /user/updateBUI. On success it signs in with the returned user, posts both events, opens
     * MainActivity and finishes; otherwise it shows the server's message.
     */
    private void saveInfo() {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            params.put("userName", mEdtName.getText().toString().trim());
            params.put("positionName", mTvPos.getText().toString().trim());
            params.put("cityName", mCityName);
            params.put("avatarUrl", avatarFileName);
            params.put("roleSelected", 2);

            new HttpUtils().postJsonData("/user/updateBUI", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // The reply is parsed before the code is checked, so codeData is available
                        // to both branches, including the failure message.
                        Gson gson = new Gson();
                        final CodeData<UserInfoBean> codeData = gson.fromJson(result.toString(),
                                new TypeToken<CodeData<UserInfoBean>>() {
                                }.getType());
                        if (result.getString("code").equals("200000")) {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Stores the user object returned by the update through
                                    // AppCore.signin.
                                    SeekingApp.getInstance().getAppCore().signin(codeData.getData(), "123456");
                                    // Each event is posted with true; what it triggers depends on
                                    // its subscribers.
                                    EventBus.getDefault().post(new MeFrementRefEvent(true));
                                    EventBus.getDefault().post(new RegisterFinishEvent(true));

                                    Intent intentRecommend = new Intent(Register5Activity.this, MainActivity.class);
                                    startActivity(intentRecommend);
                                    // finish() comes after startActivity, so MainActivity is
                                    // already started when this screen closes.
                                    finish();
                                    TSnackbar.make(getWindow().getDecorView(), "提交成功", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.SUCCESS).show();
                                }
                            });
                        } else {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "" + codeData.getMessage(),
                                            TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.SUCCESS).show();
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                public void onTimeout() {
                    mIvHead.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the three picker levels from jobPositionElementData, shows the picker, and on confirm
     * takes the name and id from the third level. For example, selections (1, 0, 2) read
     * thirdItemP.get(1).get(0).get(2).
     */
    private void showPickerView() {
        cascadeDatasP = AppCore.getInstance(this).jobPositionElementData.getElements();

        for (CascadeData rootData : cascadeDatasP) {

            // Adds one entry per root, so secondItemP.get(i) holds the children of
            // cascadeDatasP.get(i).
            secondItemP.add(rootData.getChildren());

            List<List<CascadeData>> third = new ArrayList<>();

            // Collects the grandchildren in child order, so third.get(j) belongs to
            // secondItemP.get(i).get(j).
            for (CascadeData secondItemData : rootData.getChildren()) {
                third.add(secondItemData.getChildren());
            }
            thirdItemP.add(third);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mTvPos.setText(thirdItemP.get(options1).get(options2).get(options3).getName());
                // The id is kept as text in CascadeData and has to parse as a long here.
                mJobPositionId = Long.parseLong(thirdItemP.get(options1).get(options2).get(options3).getId());
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();
        // The three lists are matched by index, as built in the loops above.
        pvOptions.setPicker(cascadeDatasP, secondItemP, thirdItemP);
        pvOptions.show();
    }

    /**
     * Opens the single-image gallery with cropping turned on. The selection handler does nothing,
     * so the chosen image arrives only through cropAfter as the cropped File.
     */
    private void onClickSelImgListener() {

        RxGalleryFinalApi.getInstance(this);
        RxGalleryFinalApi.onCrop(true).openGalleryRadioImgDefault(new RxBusResultDisposable<ImageRadioResultEvent>() {
            @Override
            protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
            }

        }).onCropImageResult(new IRadioImageCheckedListener() {
            @Override
            public void cropAfter(Object t) {
                // The library passes the cropped result as an Object, which is cast to File here.
                portraitPath = ((File) t).getPath();
                setIvPortrait(portraitPath);
            }

            @Override
            public boolean isActivityFinish() {
                Logger.i("返回false不关闭，返回true则为关闭");
                System.out.println("==========isActivityFinish=====");
                return true;
            }
        });
    }

    /**
     * Takes either a full URL from dataToView or a local path from cropAfter, makes it the only
     * preview entry, and loads it into mIvHead as a circular image.
     */
    private void setIvPortrait(String portraitPath) {
        Log.e("info", "portraitPath=" + portraitPath);
        ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
        ImageLoader.Builder builder = new ImageLoader.Builder();
        builder.url(portraitPath);
        builder.imgView(mIvHead);
        pageBeans.clear();
        pageBeans.add(new ThumbViewInfo(portraitPath));
        ImageLoader imageLoader = builder.build();
        imageLoaderUtil.loadCircleImage(getBaseContext(), imageLoader);
    }

    /**
     * Checks the avatar, then the name, then the position, and stops at the first failure with a
     * snackbar. An avatar counts as present if a new crop exists or a server file name is known.
     * With a new crop it asks the server for a file name before uploading.
     */
    public void uploadingIcon() {
        if (portraitPath == null || portraitPath.length() == 0) {
            if (avatarFileName == null) {
                TSnackbar.make(getWindow().getDecorView(), "请上传头像", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.SUCCESS).show();
                return;
            }
        }
        if (mEdtName.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请填写姓名", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.SUCCESS).show();
            return;
        }
        if (mTvPos.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择当前职业", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.SUCCESS).show();
            return;
        }

        // With no new crop and an existing server name, the upload is skipped. For example,
        // portraitPath null and avatarFileName set go straight to saveInfo.
        if (portraitPath == null && avatarFileName != null) {
            saveInfo();
            return;
        }

        JSONObject params = new JSONObject();
        try {
            // The value sent is the enum's ordinal, so reordering the UFileType constants changes
            // what the server receives.
            params.put("type", UFileType.PORTRAIT.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/ufile/getFileName", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {
                Gson gson = new Gson();
                LogUtils.d(result.toString());
                final CodeData<String> codeData = gson.fromJson(result.toString(),
                        new TypeToken<CodeData<String>>() {
                        }.getType());
                // optString returns an empty string for a missing code, so a reply without one
                // takes this error branch instead of throwing.
                if (!"200000".equals(result.optString("code"))) {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), "" + codeData.getMessage(),
                                    TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                    return;
                }
                // Replaces the old name before the upload, so putFile stores the file under this
                // name and saveInfo later sends the same one.
                avatarFileName = codeData.getData();
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        // The upload starts from the main thread, through the view's queue.
                        putAvatarUrlFile();
                    }
                });
            }

            public void onTimeout() {
                mIvHead.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }
        });
    }

    /**
     * Reads the service keys, bucket and domain, derives the MIME type from the local path, and
     * uploads portraitPath under avatarFileName. saveInfo runs only from the success callback, so
     * a failed upload never saves the profile.
     */
    private void putAvatarUrlFile() {
        ServiceInfo serviceInfo = SeekingApp.getInstance().getAppCore().getmLogicImpl().getServiceInfo();
        System.out.println("serviceInfo:" + serviceInfo.getVideoBucket());
        String mimeType = FileImageUtils.getFormatName(portraitPath);
        System.out.println(mimeType);
        UcloudFileUtils ucloudFileUtils = new UcloudFileUtils(serviceInfo.getPrivateKey(),
                serviceInfo.getPublicKey());
        ucloudFileUtils.putFile(this, serviceInfo.getPortraitBucket(), serviceInfo.getPortraitDomain(),
                portraitPath, mimeType, avatarFileName);
        ucloudFileUtils.setOnSuccessCallback(new UcloudFileUtils.OnSuccessCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                saveInfo();
            }
        });
    }


    /**
     * Keeps only the city of the latest fix; earlier values are overwritten.
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            mCityName = location.getCity();

            Log.e("info", "mCityName" + mCityName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client that was started in onCreate, so no more fixes are delivered after this
        // screen is gone.
        mLocationClient.stop();
    }
}
