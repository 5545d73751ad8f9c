/*
 * Editor for one resume work entry: name, optional link, description and a single image, filled in
 * when a ProductionBean arrives as the "content" extra. The description is edited in
 * EditContentActivity and returned through onActivityResult. The image is picked and cropped
 * through RxGalleryFinal and previewed with Glide. When a new image was cropped, saving first gets
 * a server file name from /ufile/getFileName and uploads the file with UcloudFileUtils; only then
 * does it call /resume/postWorksShow with that name as imageLink. Without a new image the stored
 * name is sent unchanged. On success it posts ResumeRefEvent and HomeEvent(1, 1) and finishes.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.utils.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction2;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.comm.UFileType;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.entity.ProductionBean;
import com.fenvivia.android.entity.ServiceInfo;
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.FileImageUtils;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.UcloudFileUtils;
import com.fenvivia.android.weiget.showimage.PhotoActivity;
import com.fenvivia.android.weiget.showimage.ThumbViewInfo;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProductionActivity extends BaseAction2 implements View.OnClickListener {
    private ImageView mIvBack, mIvSave, mIvEdit, mIvImg;
    private EditText mEdtLink, mEdtName;
    private TextView mTvDescribe;
    /**
     * The entry being edited; null in add mode, which also means no id is sent on save.
     */
    private ProductionBean mDatas;
    /**
     * imageFileName is the server-side name sent as imageLink. mImagePath is the local path of a
     * newly cropped image and stays null until one is cropped. mImageUrl is whatever Glide last
     * loaded; it serves both as the preview source and as the image check in save.
     */
    private String imageFileName, mImagePath, mImageUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_production);
        mIvBack = (ImageView) findViewById(R.id.iv_addp_back);
        mIvSave = (ImageView) findViewById(R.id.iv_addp_save);
        mIvEdit = (ImageView) findViewById(R.id.iv_addp_edit);
        mIvImg = (ImageView) findViewById(R.id.iv_addp_img);
        mTvDescribe = (TextView) findViewById(R.id.tv_addp_describe);
        mEdtLink = (EditText) findViewById(R.id.edt_addp_link);
        mEdtName = (EditText) findViewById(R.id.edt_addp_name);
        // The name field starts with no visible cursor. A click shows it, and dispatchTouchEvent
        // hides it again when it dismisses the keyboard.
        mEdtName.setCursorVisible(false);

        mEdtName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdtName.setCursorVisible(true);
            }
        });
        mIvBack.setOnClickListener(this);
        mIvSave.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);
        mTvDescribe.setOnClickListener(this);
        mIvImg.setOnClickListener(this);
        //是否需要显示出原来的内容
        mDatas = getIntent().getParcelableExtra("content");
        if (mDatas != null) {
            mEdtName.setText(mDatas.getWorksName());
            // The link is shown only when it is not null, not empty and not the literal text
            // "null", so a missing value stored as that text stays out of the field.
            if (mDatas.getWorksLink() != null && !mDatas.getWorksLink().equals("") && !mDatas.getWorksLink().equals("null")) {
                mEdtLink.setText("" + mDatas.getWorksLink());
            }
            mTvDescribe.setText(mDatas.getDescText());
            // Existing images are server names, so they load with the network prefix, and the name
            // is kept for a save without a new image.
            setIvImage(mDatas.getImageLink(), true);
            imageFileName = mDatas.getImageLink();
        }

        // Called after the fields are filled in, so they already hold the existing entry.
        setOldContent();

    }


    @Override
    public void editStringBuilder(MyEditContent m) {
        m.addEditContent(mEdtName.getText().toString().trim());
        m.addEditContent(mEdtLink.getText().toString().trim());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_addp_back:
                myFinish();
                break;
            case R.id.iv_addp_save:
                save();
                break;
            case R.id.tv_addp_describe:
                // Opens the description editor with the current text and a range of 10 to 1600
                // characters; request code 0 is matched in onActivityResult.
                Intent intentContent = new Intent(AddProductionActivity.this, EditContentActivity.class);
                intentContent.putExtra("content", mTvDescribe.getText().toString().trim());
                intentContent.putExtra("title", " 作品描述");
                intentContent.putExtra("hint", "请具体地描述作品");
                intentContent.putExtra("minCount", 10);
                intentContent.putExtra("maxCount", 1600);
                startActivityForResult(intentContent, 0);
                break;
            case R.id.iv_addp_edit:
                onClickSelImgListener();
                break;
            case R.id.iv_addp_img:
                // The image's on-screen bounds go to PhotoActivity together with the current
                // mImageUrl, as a list with one item.
                Rect bounds = new Rect();
                v.getGlobalVisibleRect(bounds);
                ArrayList<ThumbViewInfo> mThumbViewInfoList = new ArrayList<>();
                mThumbViewInfoList.add(new ThumbViewInfo(mImageUrl));
                mThumbViewInfoList.get(0).setBounds(bounds);
                PhotoActivity.startActivity(this, mThumbViewInfoList);
                break;
            default:
                break;
        }
    }

    /**
     * Checks stop at the first failure: empty name, no image loaded (mImageUrl unset, so neither
     * an existing nor a cropped image), empty description. The link is not checked.
     */
    private void save() {
        if (mEdtName.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请输入作品名称", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
            return;
        }
        if (mImageUrl == null || mImageUrl.length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择作品图片", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
            return;
        }
        if (mTvDescribe.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请具体地描述作品", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
            return;
        }

        // A non-null mImagePath means an image was cropped on this screen, and it is uploaded
        // before the entry is saved. Otherwise the existing imageFileName is reused.
        if (mImagePath != null) {
            uploadingIcon();
        } else {
            saveInfo();
        }
    }

    /**
     * 上传图片
     */
    public void uploadingIcon() {
        // Asks the server for a file name for the PORTRAIT type, sent as its enum ordinal.
        JSONObject params = new JSONObject();
        try {
            params.put("type", UFileType.PORTRAIT.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/ufile/getFileName",
                params, new HttpUtils.HttpResultCallback() {
                    @Override
                    public void onCallbackDo(final JSONObject result) {
                        Gson gson = new Gson();
                        LogUtils.d(result.toString());
                        // The response is parsed as CodeData<String>, and its data replaces
                        // imageFileName, including any name taken from mDatas.
                        CodeData<String> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<String>>() {
                        }.getType());
                        imageFileName = codeData.getData();
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                // The upload starts only after the name arrives, because putFile
                                // needs imageFileName.
                                putImageFile();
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
    }

    private void putImageFile() {
        // Credentials, bucket and domain come from the service info held by the app's logic layer.
        // The file goes to the video bucket under the portrait domain, named imageFileName, with a
        // format name taken from the file path.
        ServiceInfo serviceInfo = SeekingApp.getInstance().getAppCore().getmLogicImpl().getServiceInfo();
        System.out.println("serviceInfo:" + serviceInfo.getVideoBucket());
        String mimeType = FileImageUtils.getFormatName(mImagePath);
        System.out.println(mimeType);
        UcloudFileUtils mUcloudFileUtils = new UcloudFileUtils(serviceInfo.getPrivateKey(),
                serviceInfo.getPublicKey());
        mUcloudFileUtils.putFile(this, serviceInfo.getVideoBucket(),
                serviceInfo.getPortraitDomain(), mImagePath, mimeType,
                imageFileName);
        // saveInfo runs only from this success callback, so the entry is posted after the image
        // has been stored.
        mUcloudFileUtils.setOnSuccessCallback(new UcloudFileUtils.OnSuccessCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                saveInfo();
            }
        });
    }

    /**
     * 保存信息并返回（不包含照片）
     */
    private void saveInfo() {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            params.put("worksLink", mEdtLink.getText().toString().trim());
            // imageLink carries the server file name, not the local path or the prefixed URL.
            params.put("imageLink", imageFileName);
            // id is added only when editing, so the same endpoint creates or updates depending on
            // whether it is there.
            if (mDatas != null) {
                params.put("id", mDatas.getId());
            }
            params.put("worksName", mEdtName.getText().toString().trim());
            params.put("descText", mTvDescribe.getText().toString().trim());

            new HttpUtils().postJsonData("/resume/postWorksShow", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {

                    try {
                        // The success code is the string "200000"; any other code shows the server
                        // message. A missing key throws JSONException, which is only printed.
                        if (result.getString("code").equals("200000")) {
                            // Both events are posted before finish is queued on the main thread.
                            EventBus.getDefault().post(new ResumeRefEvent(true));
                            EventBus.getDefault().post(new HomeEvent(1, 1));
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } else {
                            String msg = result.getString("message");
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), msg, -1, 0).setPromptThemBackground(Prompt.ERROR).show();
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

    /**
     * 头像功能监听
     */
    private void onClickSelImgListener() {
        final RxGalleryFinalApi api = RxGalleryFinalApi.getInstance(this);
        // Cropping is turned on, so the result arrives in cropAfter as a File; the single-pick
        // onEvent callback does nothing.
        api.onCrop(true)
                .openGalleryRadioImgDefault(new RxBusResultDisposable<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                        //图片选择结果回调
                    }
                })
                .onCropImageResult(new IRadioImageCheckedListener() {
                    @Override
                    public void cropAfter(Object t) {
                        //图片裁剪结果回调
                        mImagePath = ((File) t).getPath();
                        setIvImage(mImagePath, false);


                    }

                    @Override
                    public boolean isActivityFinish() {
                        //返回false不关闭，返回true则为关闭
                        Logger.i("返回false不关闭，返回true则为关闭");
                        System.out.println("==========isActivityFinish=====");
                        return true;
                    }
                });
    }

    /**
     * 设置头像
     *
     * @param portraitPath 头像地址
     * @param isNetWork    true是网络地址，false是本地地址
     */
    private void setIvImage(String portraitPath, boolean isNetWork) {
        // Network images get Constant.VIDEO_URL in front; local paths are used as they are. Either
        // way mImageUrl is set, which is what save checks.
        if (isNetWork) {
            mImageUrl = Constant.VIDEO_URL + portraitPath;
        } else {
            mImageUrl = portraitPath;
        }

        // Loads with the application context, caches all variants on disk and cross-fades into
        // mIvImg.
        Glide.with(SeekingApp.getApplication())
                .load(mImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(mIvImg);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((ev.getAction() == MotionEvent.ACTION_DOWN)) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mEdtName.setCursorVisible(false);
                }

            }

            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only request 0 with result code 10 and a non-null content string. The text is
        // shown and also stored through PreferenceUtils.setIntroduce.
        if (resultCode == 10 && requestCode == 0 && data.getStringExtra("content") != null) {
            mTvDescribe.setText("" + data.getStringExtra("content"));
            PreferenceUtils.getInstance().setIntroduce("" + data.getStringExtra("content"));
        }
    }
}
