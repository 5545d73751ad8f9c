/*
 * Screen for picking, uploading and submitting a company's licence picture, either during
 * registration (no company name passed in) or to resubmit for an existing company. Picking an
 * image crops it, shows it, stores its local path in PreferenceUtils and asks the server for a
 * file name; submit stays off until that name arrives. Submit uploads the licence and, if present,
 * the logo and photo paths from PreferenceUtils. Each successful upload bumps a shared counter,
 * and once it equals the expected number the company record is posted to "/company/register".
 * Network callbacks post their UI changes through a view so they run on the main thread.
 */
package com.fenvivia.android.ui.fragment.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.utils.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.comm.UFileType;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.CompanyInfoBean;
import com.fenvivia.android.entity.ServiceInfo;
import com.fenvivia.android.event.CompanyVouchertFinishEvent;
import com.fenvivia.android.helper.FileImageUtils;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.PreferenceUtils;
import com.fenvivia.android.helper.UcloudFileUtils;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.fragmentation.SupportActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherActivity extends SupportActivity {
    private RelativeLayout mRlVouch;    // 图片认证所在布局
    private ImageView mIvAdd, mIvPic, mIvState,mIvBack;    // 添加图片、显示图片、照片审核、返回
    private TextView mTvSubmit,mTvCompanyName;  // 提交按钮、公司名称
    private String mImagePath;  //图片地址
    private String mImageName;  //图片名称
    private int mNameRequest = 0;  //最近一次获取图片名称的请求序号
    private String mCompanyName = null;  //公司名称
    /**
     * Successful uploads in the current submit; reset to 0 on each submit and compared with sum in
     * the upload success callback.
     */
    private int count = 0;
    /**
     * Uploads expected for the current submit: 3 (licence, logo, photo), minus one for each of
     * logo or photo whose stored path is null. With no logo but a photo, sum is 2.
     */
    private int sum = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        mRlVouch = (RelativeLayout) findViewById(R.id.ll_voucher_img);
        mIvAdd = (ImageView) findViewById(R.id.iv_voucher_add);
        mIvPic = (ImageView) findViewById(R.id.iv_voucher_img);
        mIvState = (ImageView) findViewById(R.id.iv_voucher_state);
        mIvBack = (ImageView) findViewById(R.id.iv_voucher_back);
        mTvSubmit = (TextView) findViewById(R.id.tv_voucher_submit);
        mTvCompanyName = (TextView) findViewById(R.id.tv_voucher_companyname);
        ViewGroup.LayoutParams params = mRlVouch.getLayoutParams();
        // Box height is the screen width less 16dp; it is applied to the layout only in the
        // registration branch below.
        params.height = UiUtils.getScreenWidth(this) - UiUtils.dip2px(16);

        // 获得数据
        mCompanyName = getIntent().getStringExtra("companyName");
        // Edit mode shows the stored licence from the server, so the "imgUrl" extra is joined to
        // the licence base URL.
        mImagePath = Constant.LOGO_LICENSE_URL + getIntent().getStringExtra("imgUrl");
        // 判断当前是注册还是已经注册成功需要修改认证商标的状态
        if (mCompanyName == null) {
            // 注册过程中
            mRlVouch.setLayoutParams(params);
            // In registration the picture shown is the locally picked one saved in preferences,
            // which overrides the URL built above; if none was picked it is null and submit stays
            // in its layout default.
            mImagePath = PreferenceUtils.getInstance().getVoucherUrl();
            if (mImagePath != null) {
                mTvSubmit.setEnabled(true);
                mTvSubmit.setBackgroundResource(R.drawable.btn_submit2);
                mIvAdd.setImageResource(R.drawable.icon_add_w);
            }
        } else {
            // A company name means the company already exists, so the screen switches to resubmit
            // mode with the passed-in status icon.
            mTvSubmit.setText("重新提交");
            mTvCompanyName.setText(mCompanyName);
            mIvState.setImageResource(R.drawable.authentication_pass);
            mIvAdd.setImageResource(R.drawable.icon_add_w);
        }

        // 判断设置照片
        if (mImagePath != null) {
            // In registration mode this also requests a server file name for the image.
            setIvVoucher();        // 显示图片
        }

        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSelImgListener();    // 添加图片
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 提交商标认证图片，并且判断图片是否为空
                mTvSubmit.setEnabled(false);
                // Submit turns off at once so a second tap can't start another set of uploads; the
                // failure and timeout paths turn it back on.
                mTvSubmit.setBackgroundResource(R.drawable.btn_submit);
                if (PreferenceUtils.getInstance().getVoucherUrl() == null) {
                    TSnackbar.make(getWindow().getDecorView(), "请选择认证图片", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                } else {
                    // 每次提交重新计数
                    count = 0;
                    // Both counters are reset before any upload starts, so callbacks from this
                    // round count against fresh values.
                    sum = 3;
                    // 上传商标图片并获得图片名称，并且在上传商标图片结束的回调中保存企业信息
                    uploadingIcon(PreferenceUtils.getInstance().getVoucherUrl(), PreferenceUtils.getInstance().getVoucherName());
                    // 因为点击保存信息有logo跟照片
                    // 不为空的情况再上传，否则减少需要上传的数量
                    if (PreferenceUtils.getInstance().getLogourl() != null) {
                        // Logo and photo go up under the names stored with them; only their
                        // non-null paths are uploaded and counted.
                        uploadingIcon(PreferenceUtils.getInstance().getLogourl(), PreferenceUtils.getInstance().getLogoName());
                    } else {
                        sum--;
                    }
                    if (PreferenceUtils.getInstance().getImageurl() != null) {
                        uploadingIcon(PreferenceUtils.getInstance().getImageurl(), PreferenceUtils.getInstance().getImageName());
                    } else {
                        sum--;
                    }
                }
            }
        });
    }

    /**
     * 选择图片监听
     */
    private void onClickSelImgListener() {
        RxGalleryFinalApi.getInstance(this);
        // Only the crop result is used; the plain selection event handler does nothing.
        RxGalleryFinalApi.onCrop(true).openGalleryRadioImgDefault(new RxBusResultDisposable<ImageRadioResultEvent>() {
            @Override
            protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {

            }
        }).onCropImageResult(new IRadioImageCheckedListener() {
            @Override
            public void cropAfter(Object t) {
                // The cropped file's local path replaces any earlier path and is saved so submit
                // uploads this file.
                mImagePath = ((File) t).getPath();
                PreferenceUtils.getInstance().setVoucherUrl(mImagePath);
                // A new server file name is requested for each newly picked image. In registration
                // mode setIvVoucher makes that request, and only the latest reply is kept.
                if (mCompanyName != null) {
                    // Exactly one name request is made per pick: directly here in edit mode, or
                    // inside setIvVoucher in registration mode.
                    getPicName();
                }
                setIvVoucher();
                mIvAdd.setImageResource(R.drawable.icon_add_w);
                mTvSubmit.setBackgroundResource(R.drawable.btn_submit);
                // Submit stays off until getPicName's reply arrives for this image, and the
                // review-state icon is hidden because the new picture has not been reviewed.
                mTvSubmit.setEnabled(false);
                mIvState.setVisibility(View.GONE);
            }

            @Override
            public boolean isActivityFinish() {
                Logger.i("返回false不关闭，返回true则为关闭");
                System.out.println("==========isActivityFinish=====");
                // Returning true, per the logged text, asks the gallery to close after cropping.
                return true;
            }
        });
    }

    /**
     * 显示图片
     */
    private void setIvVoucher() {
        // 显示图片
        RequestManager manager = Glide.with(SeekingApp.getApplication());
        // Glide uses the application context, so the load isn't tied to this activity; mImagePath
        // may be a local file path or a remote URL.
        manager.load(mImagePath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(mIvPic);
        if (mCompanyName == null) {
            getPicName();
        }
    }

    /**
     * 获取图片名称
     */
    private void getPicName() {
        JSONObject param = new JSONObject();
        try {
            // The file type is sent as the enum's ordinal, not its name.
            param.put("type", UFileType.PORTRAIT.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call takes a new sequence number. If the user picks twice quickly, request 1's
        // reply sees mNameRequest == 2 and is dropped, so an older name can't overwrite the newer
        // one.
        final int request = ++mNameRequest;
        new HttpUtils().postJsonData("/ufile/getFileName", param, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject jObject) {
                // Stale replies are ignored before anything is stored.
                if (request != mNameRequest) {
                    return;
                }
                Gson gson = new Gson();
                LogUtils.d(jObject.toString());
                // The reply is parsed as CodeData<String> without checking its code; the data
                // string becomes the voucher name used by both the upload and saveInfo's
                // licenseUrl.
                CodeData<String> data = gson.fromJson(jObject.toString(), new TypeToken<CodeData<String>>() {
                }.getType());
                mImageName = data.getData();
                PreferenceUtils.getInstance().setVoucherName(mImageName);
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because a newer pick may have started
                        // between the reply and this runnable running.
                        if (request == mNameRequest) {
                            mTvSubmit.setEnabled(true);
                            mTvSubmit.setBackgroundResource(R.drawable.btn_submit2);
                        }
                    }
                });
            }

            @Override
            public void onTimeout() {
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        // On timeout submit is not turned back on, so the user must pick the image
                        // again to get a new name.
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }
        });
    }

    //申请企业认证
    private void saveInfo() {
        JSONObject paramObject = null;
        try {
            paramObject = new JSONObject();
            // Company fields come from PreferenceUtils; the image fields send the server file
            // names, not local paths.
            paramObject.put("userId", AppCore.getInstance(VoucherActivity.this).getUserPrefs().getUserId());
            // A company id of -1 means none is stored yet, so it is left out of the request.
            if (AppCore.getInstance(this).getUserPrefs().getCompanyId() != -1) {
                paramObject.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            }
            paramObject.put("cname", PreferenceUtils.getInstance().getCname());
            paramObject.put("shortName", PreferenceUtils.getInstance().getShortname());
            paramObject.put("logoUrl", PreferenceUtils.getInstance().getLogoName());    // 获得企业logo名称
            paramObject.put("licenseUrl", PreferenceUtils.getInstance().getVoucherName()); // 获得企业营业执照名称
            paramObject.put("cityId", PreferenceUtils.getInstance().getCityid());
            paramObject.put("jobIndustryId", PreferenceUtils.getInstance().getJobindustryid());
            paramObject.put("propertyId", PreferenceUtils.getInstance().getPropertyid());
            paramObject.put("rangesId", PreferenceUtils.getInstance().getRangesid());
            paramObject.put("welfare", PreferenceUtils.getInstance().getWelfarename());
            paramObject.put("address", PreferenceUtils.getInstance().getAddresss());
            paramObject.put("imageUrl", PreferenceUtils.getInstance().getImageName());  // 获得企业照片名称
            paramObject.put("homeUrl", PreferenceUtils.getInstance().getHomeurl());
            paramObject.put("introduce", PreferenceUtils.getInstance().getIntroduce());
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.postJsonData("/company/register", paramObject, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(final JSONObject jObject) {
                    Log.e("info", "企业认证后的数据=" + jObject);
                    try {
                        String code = jObject.getString("code");
                        // Only the string code "200000" counts as success.
                        if (code.equals("200000")) {
                            Gson gson = new Gson();
                            CodeData<CompanyInfoBean> data = gson.fromJson(jObject.toString(), new TypeToken<CodeData<CompanyInfoBean>>() {
                            }.getType());
                            //设置企业ID
                            AppCore.getInstance(VoucherActivity.this).getUserPrefs().setCompanyId((long) data.getData().getId());
                            // The event tells other listeners that the company voucher submit
                            // finished successfully.
                            EventBus.getDefault().post(new CompanyVouchertFinishEvent(true));
                            mIvAdd.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "提交企业凭证成功\n当前认证中，审核将在1个工作日内完成", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                }
                            });
                            // Closing waits 3000 ms so the success message can be read first.
                            mIvAdd.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 3000);
                        } else {
                            mIvAdd.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // On a non-success code submit is turned back on and the
                                        // server's "message" is shown.
                                        mTvSubmit.setEnabled(true);
                                        mTvSubmit.setBackgroundResource(R.drawable.btn_submit2);
                                        TSnackbar.make(getWindow().getDecorView(), jObject.getString("message"), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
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
                            // A timeout also turns submit back on so the user can retry.
                            mTvSubmit.setEnabled(true);
                            mTvSubmit.setBackgroundResource(R.drawable.btn_submit2);
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });

                }
            });
        } catch (JSONException e) {
        }
    }

    /**
     * 上传图片原图  在选择logo和照片的情况下
     */
    private void uploadingIcon(String imgPath, String imgName) {
        //获取服务器配置信息
        ServiceInfo info = SeekingApp.getInstance().getAppCore().getmLogicImpl().getServiceInfo();
        //私钥、公钥
        UcloudFileUtils fileUtils = new UcloudFileUtils(info.getPrivateKey(), info.getPublicKey());
        //获取文件类型
        String imgType = FileImageUtils.getFormatName(imgPath);
        // Logo, photo and licence all go to the licence bucket and domain, stored under the given
        // name with a type taken from the path's format.
        fileUtils.putFile(this, info.getLicenseBucket(), info.getLicenseDomain(), imgPath, imgType, imgName);
        //上传图片成功消息
        fileUtils.setOnSuccessCallback(new UcloudFileUtils.OnSuccessCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Every upload started by one submit shares this counter. With sum 3, saveInfo
                // runs when the third success arrives, whatever order they come in.
                count++; //上传成功次数+1
                // The check is equality, not >=. A success that arrives after count has passed sum
                // never triggers saveInfo again.
                if (count == sum) {
                    // saveInfo runs only after every expected upload has reported success, so the
                    // names it sends refer to files already stored.
                    saveInfo();     //进入保存企业信息方法
                }
            }
        });
        // A failed upload turns submit back on, so the user can submit again.
        fileUtils.setOnFailCallback(new UcloudFileUtils.OnFailCallback() {
            @Override
            public void onFail(JSONObject response) {
                // A failure only turns submit back on; count is not changed and is reset on the
                // next submit.
                mTvSubmit.setEnabled(true);
                mTvSubmit.setBackgroundResource(R.drawable.btn_submit2);
                TSnackbar.make(getWindow().getDecorView(), "上传失败", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
            }
        });
    }
}
