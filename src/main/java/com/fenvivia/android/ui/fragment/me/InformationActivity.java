/*
 * Shows and edits the signed-in user's profile. On creation it posts the user id to
 * /user/getUserInfo, fills the views, stores the id behind each shown choice, and calls
 * setOldContent. Pickers and an introduction editor then change both the visible text and those id
 * fields, while a cropped gallery image is shown at once and uploaded under a file name issued by
 * the server. saveInfo checks the fields, posts the ids and texts to /user/updateUserInfo, posts
 * refresh events and closes. Network callbacks hand their view work to View.post, so it runs on
 * the main thread.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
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

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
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
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.event.MeFrementRefEvent;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.FileImageUtils;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.ImageLoader;
import com.fenvivia.android.helper.ImageLoaderUtil;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.UcloudFileUtils;
import com.fenvivia.android.helper.Utils;
import com.fenvivia.android.weiget.showimage.PhotoActivity;
import com.fenvivia.android.weiget.showimage.ThumbViewInfo;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves every tappable view. The id fields below hold the values saveInfo
 * sends, and the views hold only what the user sees.
 */
public class InformationActivity extends BaseAction2 implements View.OnClickListener {
    private ImageView mIvBack, mIvEdit, mIvIcon, mIvSave;
    /**
     * mTvWork is an EditText with no click listener, so the position is typed. saveInfo sends its
     * trimmed text as positionName.
     */
    private EditText mTvWork;
    private EditText mEditName, mEditEmail;
    /**
     * Tapping any of these opens a picker or the introduction editor; saveInfo requires each of
     * them to be non-empty.
     */
    private TextView mTvYear, mTvSex, mTvEdu, mTvCity, mTvWorkTime, mTvIntroduction;
    private LoaddingUtils mUtils;
    /**
     * Images shown by PhotoActivity when the avatar is tapped. setIvPortrait appends one entry
     * each time it loads a server image, and the click handler only sets bounds on the first
     * entry.
     */
    private ArrayList<ThumbViewInfo> pageBeans = new ArrayList<>();
    /**
     * secondItemP and thirdItemP line up by index with cascadeDatasP. showPickerView fills all
     * three from the job position tree.
     */
    List<List<CascadeData>> secondItemP = new ArrayList<>();
    List<List<List<CascadeData>>> thirdItemP = new ArrayList<>();
    List<CascadeData> cascadeDatasP;
    /**
     * These ids are what saveInfo sends. dataToView sets them from the profile, and the pickers
     * replace them. genderId is "1" for the first sex option and "0" for the second.
     */
    private String genderId, mWorkExpId, mXueLiId, mImageUrl;
    /**
     * mCityId stays null when the profile has no city and no city is picked. mJobPositionId is
     * parsed from the profile or from the three-level picker's leaf.
     */
    private Long mJobPositionId, mCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        mUtils = new LoaddingUtils(this);
        // The indicator is stopped on the main thread inside both response branches of loadData.
        mUtils.start();
        this.mIvBack = findViewById(R.id.iv_info_back);
        this.mIvEdit = findViewById(R.id.iv_info_edit);
        this.mIvIcon = findViewById(R.id.iv_info_head);
        this.mIvSave = findViewById(R.id.iv_info_save);
        this.mTvCity = findViewById(R.id.tv_info_city);
        this.mTvEdu = findViewById(R.id.tv_info_edu);
        this.mTvSex = findViewById(R.id.tv_info_sex);
        this.mTvWork = findViewById(R.id.tv_info_work);
        this.mTvWorkTime = findViewById(R.id.tv_info_worktime);
        this.mTvYear = findViewById(R.id.tv_info_year);
        this.mEditEmail = findViewById(R.id.edt_info_email);
        this.mTvIntroduction = findViewById(R.id.tv_info_introduction);
        this.mEditName = findViewById(R.id.edt_info_name);
        this.mTvYear.setOnClickListener(this);
        this.mTvWorkTime.setOnClickListener(this);
        this.mTvEdu.setOnClickListener(this);
        this.mTvSex.setOnClickListener(this);
        this.mTvCity.setOnClickListener(this);
        this.mIvBack.setOnClickListener(this);
        this.mIvIcon.setOnClickListener(this);
        this.mIvEdit.setOnClickListener(this);
        this.mIvSave.setOnClickListener(this);
        mTvIntroduction.setOnClickListener(this);
        // The fetch starts only after every view is bound, because its callback writes into them.
        loadData();
    }

    /**
     * On code "200000" the whole response is parsed with Gson into CodeData<InformationBean>, and
     * the views are filled. On any other code the server's message is shown in an error snackbar.
     * Both branches stop the loading indicator.
     */
    private void loadData() {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            new HttpUtils().postJsonData("/user/getUserInfo", params, new HttpUtils.HttpResultCallback() {

                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // getString also returns a numeric code as text, so a JSON number 200000
                        // matches this string too.
                        if (result.getString("code").equals("200000")) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken keeps the generic argument, so Gson builds
                            // an InformationBean for the data field.
                            CodeData<InformationBean> codeData = gson.fromJson(result.toString(),
                                    new TypeToken<CodeData<InformationBean>>() {
                                    }.getType());
                            // mTvCity only serves as a handle to reach the main thread. dataToView
                            // touches views, so it cannot run on the callback's own thread.
                            mTvCity.post(new Runnable() {
                                @Override
                                public void run() {
                                    dataToView(codeData.getData());
                                    // The same HomeEvent(1, 1) is also posted after a successful
                                    // save and after an avatar upload succeeds.
                                    EventBus.getDefault().post(new HomeEvent(1, 1));
                                    mUtils.stop();
                                }
                            });
                        } else {
                            final String msg = result.getString("message");
                            mTvCity.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), msg, -1, 0)
                                            .setPromptThemBackground(Prompt.ERROR)
                                            .show();
                                    mUtils.stop();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // A missing code or message field ends up here and is only printed. No
                        // runnable is posted, so the views stay empty.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onTimeout() {
                    // A timeout only shows the shared network-time message, and nothing is
                    // retried.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                    .setPromptThemBackground(Prompt.ERROR)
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
     * Copies the profile into both the visible views and the id fields. Each null check leaves
     * that view's layout text unchanged when the server omits the field.
     */
    private void dataToView(InformationBean data) {
        if (data.getAvatarUrl() != null) {
            this.avatarFileName = data.getAvatarUrl();
        }
        if (data.getCityId() != null) {
            // The cast shows the city id arrives as a Double. longValue drops the fraction, so
            // 110100.0 becomes 110100.
            this.mCityId = ((Double)data.getCityId()).longValue();
        }
        // The id is turned into text, then parsed. 42 gives "42" and then 42L. Any text that is
        // not a plain integer, such as "null" or "42.0", makes parseLong throw
        // NumberFormatException.
        this.mJobPositionId = Long.parseLong(String.valueOf(data.getPositionId()));
        // Concatenation turns a null work-experience id into the text "null" instead of null.
        // eduId below is checked first, so it is set only when present.
        this.mWorkExpId = data.getWorkExpId() + "";
        if (data.getEduId() != null) {
            this.mXueLiId = data.getEduId() + "";
        }
        this.genderId = data.getGender();
        mImageUrl = data.getAvatarUrl();
        // true marks a server file name. It is prefixed with the portrait base URL, added to
        // pageBeans, and nothing is uploaded.
        setIvPortrait(data.getAvatarUrl(), true);
        if (data.getCityName() != null) {
            this.mTvCity.setText(data.getCityName() + "");
        }
        if (data.getBirthday() != null) {
            this.mTvYear.setText(data.getBirthday() + "");
        }
        if (data.getGenderName() != null) {
            this.mTvSex.setText(data.getGenderName());
        }
        if (data.getEdu() != null) {
            this.mTvEdu.setText(data.getEdu() + "");
        }
        if (data.getWorkExp() != null) {
            this.mTvWorkTime.setText(data.getWorkExp());
        }
        if (data.getPositionName() != null) {
            this.mTvWork.setText(data.getPositionName());
        }
        if (data.getIntroduction() != null) {
            this.mTvIntroduction.setText(data.getIntroduction());
        }
        if (data.getUserName() != null) {
            this.mEditName.setText(data.getUserName());
            this.mEditName.setSelection(data.getUserName().length());   // 将光标移动到文本的最后
        }
        if (data.getEmail() != null) {
            this.mEditEmail.setText(data.getEmail() + "");
        }

        // Runs after every field is filled, so whatever the base class reads here sees the loaded
        // values rather than the empty layout.
        setOldContent();
    }


    @Override
    public void onClick(View v) {
        // The focused view's window token, or the decor view's when nothing has focus, is what
        // hideSoftInputFromWindow needs to close the keyboard before a picker opens.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        // The service may be null, so each hide call is guarded. The click's own action still runs
        // either way.
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.iv_info_back:
                if (mInputMethodManager != null)
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                // The keyboard is closed before leaving through the base class's myFinish.
                myFinish();
                break;
            case R.id.iv_info_save:
                saveInfo();
                break;
            case R.id.iv_info_head: // 查看头像
                Rect bounds = new Rect();
                mIvIcon.getGlobalVisibleRect(bounds);
                // Until a server avatar has been loaded, pageBeans is empty and the tap does
                // nothing.
                if (pageBeans.isEmpty())
                    break;
                // The first entry gets the avatar's on-screen rectangle, measured just above, so
                // the viewer can start from that spot.
                pageBeans.get(0).setBounds(bounds);
                PhotoActivity.startActivity(this, pageBeans);
                break;
            case R.id.iv_info_edit:     // 图片选择
                onClickSelImgListener();
                break;
            case R.id.tv_info_year: // 出生年份
                if (mInputMethodManager != null)
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                showTimeView();
                break;
            case R.id.tv_info_sex: // 查看性别
                if (mInputMethodManager != null)
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                showSexView();
                break;
            case R.id.tv_info_worktime: // 工作年限
                if (mInputMethodManager != null)
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                showWorkexpPickerView();
                break;
            case R.id.tv_info_edu: // 学历
                if (mInputMethodManager != null)
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                showEduView();
                break;
            case R.id.tv_info_city: // 城市
                if (mInputMethodManager != null)
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                showCityView();
                break;
            case R.id.tv_info_introduction: // 一句话介绍
                // The editor receives the current text, a title, a hint and a length range of 1 to
                // 30 characters. Its result returns through onActivityResult.
                Intent intentContent = new Intent(InformationActivity.this, EditContentActivity.class);
                intentContent.putExtra("content", mTvIntroduction.getText().toString().trim());
                intentContent.putExtra("title", "一句话介绍");
                intentContent.putExtra("hint", "请用一句话介绍自己，最多30个字");
                intentContent.putExtra("maxCount", 30);
                intentContent.putExtra("minCount", 1);
                // 0000 is the int 0. onActivityResult does not look at the request code.
                startActivityForResult(intentContent, 0000);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the single-image gallery with cropping on. The plain selection event is ignored, and
     * only the crop result is used.
     */
    private void onClickSelImgListener() {
        // The returned instance is not kept. Only the call's effect on the gallery API matters
        // before onCrop.
        RxGalleryFinalApi.getInstance(this);
        RxGalleryFinalApi.onCrop(true).openGalleryRadioImgDefault(new RxBusResultDisposable<ImageRadioResultEvent>() {
            @Override
            protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
            }
        })
                .onCropImageResult(new IRadioImageCheckedListener() {
                    @Override
                    public void cropAfter(Object t) {
                        //在这属于裁剪后的结果
                        portraitPath  =  ((File) t).getPath();
                        // portraitPath must be set first, because putAvatarUrlFile later reads
                        // that field to find the file to upload.
                        setIvPortrait(portraitPath, false);
                    }

                    @Override
                    public boolean isActivityFinish() {
                        //可以这里结束rxgalleryfinal如果不结束，则返回false
                        Logger.i("返回false不关闭，返回true则为关闭");
                        System.out.println("==========isActivityFinish=====");
                        // Returning true closes the gallery once the crop result has been
                        // delivered.
                        return true;
                    }
                });
    }

    /**
     * Loads an image into the avatar view as a circle. With isNetWork true the path is a server
     * file name joined to Constant.PORTRAIT_URL. With false it is a local file path, and the
     * two-step upload starts. Each true call adds one more pageBeans entry.
     */
    private void setIvPortrait(String portraitPath, boolean isNetWork) {
        ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
        ImageLoader.Builder builder = new ImageLoader.Builder();
        builder.imgView(mIvIcon);
        if(isNetWork){
            builder.url(Constant.PORTRAIT_URL + portraitPath);
            this.pageBeans.add(new ThumbViewInfo(Constant.PORTRAIT_URL + portraitPath)); //将路径传进去
        }else{
            builder.url(portraitPath);
            // The upload starts before the local image is handed to the loader below.
            uploadingIcon();
        }

        ImageLoader imageLoader = builder.build();
        imageLoaderUtil.loadCircleImage(getBaseContext(), imageLoader);
    }

    /**
     * Checks the required fields in order and stops at the first empty one with its own message.
     * Email is optional but must pass Utils.isEmail2 when given. Only then are the ids and texts
     * posted.
     */
    private void saveInfo() {

        // Text is trimmed, so a name made only of spaces counts as empty. Every check below does
        // the same.
        if (mEditName.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请填写姓名!", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
            return;
        }
        if (mTvSex.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择性别!", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
            return;
        }
        if (mTvWork.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择当前职业!", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
            return;
        }
        if (mTvWorkTime.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择工作年限!", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
            return;
        }
        if (mTvEdu.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择最高学历!", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
            return;
        }
        if (mTvCity.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请选择所在城市!", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
            return;
        }
        if (mTvIntroduction.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请填写自我介绍!", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
            return;
        }
        // An empty email skips the format check and is sent as an empty string.
        if (mEditEmail.getText().toString().trim().length() > 0) {
            if (!Utils.isEmail2(mEditEmail.getText().toString().trim())) {
                TSnackbar.make(getWindow().getDecorView(), "邮箱格式无效!", -1, 0)
                        .setPromptThemBackground(Prompt.ERROR)
                        .show();
                return;
            }
        }
        try {
            JSONObject params = new JSONObject();
            // Ids come from the fields, not from the view text. org.json's put with a null value
            // removes the key, so a null mCityId or avatarFileName leaves that key out of the
            // request.
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            params.put("birthday", mTvYear.getText().toString().trim());
            params.put("avatarUrl", this.avatarFileName); // 头像url
            params.put("eduId", mXueLiId);    // 学历id
            params.put("workExpId", mWorkExpId);  // 工作年限id
            params.put("userName", mEditName.getText().toString().trim());  // 用户名
            params.put("gender", this.genderId);    // 性别
            params.put("cityId", this.mCityId);    // 城市
            // The position goes as typed text. mJobPositionId is not part of the request.
            params.put("positionName", mTvWork.getText().toString().trim());  // 当前职位
            params.put("introduction", mTvIntroduction.getText().toString().trim());    // 自我介绍
            params.put("email", mEditEmail.getText().toString().trim());    // 邮箱
            new HttpUtils().postJsonData("/user/updateUserInfo", params, new HttpUtils.HttpResultCallback() {

                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if (result.getString("code").equals("200000")) {
                            mTvCity.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Three events tell other screens to refresh, and then the
                                    // screen closes. On an error code the screen stays open with
                                    // the server's message.
                                    EventBus.getDefault().post(new MeFrementRefEvent(true));
                                    EventBus.getDefault().post(new ResumeRefEvent(true));
                                    EventBus.getDefault().post(new HomeEvent(1, 1));
                                    finish();
                                }
                            });
                        } else {
                            final String msg = result.getString("message");
                            mTvCity.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), msg, -1, 0)
                                            .setPromptThemBackground(Prompt.ERROR)
                                            .show();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // A response without code or message is only printed, and the screen stays
                        // open with no message shown.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onTimeout() {
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                    .setPromptThemBackground(Prompt.ERROR)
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
     * Server file name of the avatar. The loaded profile sets it, uploadingIcon replaces it with a
     * newly issued name, and saveInfo sends it as avatarUrl.
     */
    private String avatarFileName;
    /**
     * Local path of the latest cropped image. putAvatarUrlFile reads it to find the file and
     * derive its type.
     */
    private String portraitPath;

    /**
     * First step of the avatar upload. Asks /ufile/getFileName for a name for the PORTRAIT type,
     * stores it in avatarFileName, then calls putAvatarUrlFile on the main thread to send the
     * local file under that name.
     */
    public void uploadingIcon() {
        JSONObject params = new JSONObject();
        try {
            // The enum's ordinal is sent, so the value depends on PORTRAIT's position in
            // UFileType.
            params.put("type", UFileType.PORTRAIT.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpUtils().postJsonData("/ufile/getFileName", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {
                Gson gson = new Gson();
                LogUtils.d(result.toString());
                CodeData<String> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<String>>() {
                }.getType());
                // Stored at once, so a save made before the upload finishes already sends the new
                // name.
                avatarFileName = codeData.getData();
                mTvCity.post(new Runnable() {
                    @Override
                    public void run() {
                        putAvatarUrlFile();
                    }
                });
            }

            @Override
            public void onTimeout() {
                mIvBack.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                .setPromptThemBackground(Prompt.ERROR)
                                .show();
                    }
                });

            }
        });
    }

    /**
     * Second step of the upload. Takes the portrait bucket, domain and key pair from the app's
     * service info, and gets the file type from FileImageUtils.getFormatName. It then puts
     * portraitPath into that bucket under avatarFileName. On success it posts HomeEvent(1, 1).
     */
    private void putAvatarUrlFile() {
        ServiceInfo serviceInfo = SeekingApp.getInstance().getAppCore().getmLogicImpl().getServiceInfo();
        System.out.println("serviceInfo:" + serviceInfo.getVideoBucket());
        String mimeType = FileImageUtils.getFormatName(portraitPath);
        System.out.println(mimeType);
        UcloudFileUtils ucloudFileUtils = new UcloudFileUtils(serviceInfo.getPrivateKey(), serviceInfo.getPublicKey());
        ucloudFileUtils.putFile(this, serviceInfo.getPortraitBucket(), serviceInfo.getPortraitDomain(), portraitPath, mimeType, avatarFileName);
        ucloudFileUtils.setOnSuccessCallback(new UcloudFileUtils.OnSuccessCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new HomeEvent(1, 1));
            }
        });
    }

    /**
     * 出生时间展示
     */
    private void showTimeView() {
        // 时间选择器
        Calendar selectedDate = Calendar.getInstance();
        // If the current year is Y, the range runs from the same month and day in Y minus 40 up to
        // today. The wheel starts on today.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Date date = new Date();
        endDate.setTime(date);
        int year = endDate.get(Calendar.YEAR);
        endDate.set(year, date.getMonth(), date.getDate());
        startDate.set(year - 40, date.getMonth(), date.getDate());
        // The picked date is written as yyyy-MM-dd into mTvYear, and saveInfo sends that text as
        // birthday.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String str = sdf.format(date);
                mTvYear.setText(str);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "点", "分", "")
                .isCenterLabel(false)
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(0xFFFFFFFF).setCancelColor(0xFFFFFFFF).setTitleColor(0xFFFFFFFF)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .setContentSize(20)
                .setDate(selectedDate)
                .isCyclic(true)
                .setRangDate(startDate, endDate)
                .setBackgroundId(0x00FFFFFF)
                .setDecorView(null)
                .build();
        // Shown with a null decor view, so the picker uses its own default parent.
        pvTime.show();
    }

    /**
     * 城市
     */
    private void showCityView() {
        // The second column holds each top-level entry's children, in the same order as cityData.
        // The picker has two levels, so options3 is ignored.
        List<List<CascadeData>> secondItem2 = new ArrayList<>();

        final List<CascadeData> cityData = AppCore.getInstance(this).areaListElementData.getElements();
        for (CascadeData rootData : cityData) {
            secondItem2.add(rootData.getChildren());
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Name and id both come from child options2 under entry options1. The id text is
                // parsed as a long, so "310100" gives 310100L.
                mTvCity.setText(cityData.get(options1).getChildren().get(options2).getName());
                mCityId =    Long.parseLong(cityData.get(options1).getChildren().get(options2).getId());
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(0xFFFFFFFF)
                .setCancelColor(0xFFFFFFFF)
                .setTitleColor(0xFFFFFFFF).setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();

        pvOptions.setPicker(cityData, secondItem2);//二级选择器
        pvOptions.show();
    }

    /**
     * 工作年限
     */
    private void showWorkexpPickerView() {
        // Single-column picker over the app-wide work-experience list. The chosen entry's id goes
        // to mWorkExpId and its name to the view.
        final List<CascadeData> cascadeDatas = SeekingApp.getInstance().getAppCore().workExpList;
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mWorkExpId = cascadeDatas.get(options1).getId();
                mTvWorkTime.setText(cascadeDatas.get(options1).getName());
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(0xFFFFFFFF)
                .setCancelColor(0xFFFFFFFF)
                .setTitleColor(0xFFFFFFFF).setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .setContentTextSize(20)
                .build();


        pvOptions.setPicker(cascadeDatas);
        pvOptions.show();
    }

    /**
     * Three-level job position picker. It flattens the tree into parallel lists, so thirdItemP at
     * [i][j] holds the children of the j-th child of root i.
     */
    private void showPickerView() {
        cascadeDatasP = SeekingApp.getInstance().getAppCore().jobPositionElementData.getElements();
        for (CascadeData rootData : cascadeDatasP) {
            secondItemP.add(rootData.getChildren());
            List<List<CascadeData>> third = new ArrayList<>();
            for (CascadeData secondItemData : rootData.getChildren()) {
                third.add(secondItemData.getChildren());
            }
            thirdItemP.add(third);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Only the leaf at options3 supplies both the shown name and the parsed id.
                mTvWork.setText(thirdItemP.get(options1).get(option2).get(options3).getName());
                mJobPositionId = Long.parseLong(thirdItemP.get(options1).get(option2).get(options3).getId());
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(0xFFFFFFFF)
                .setCancelColor(0xFFFFFFFF)
                .setTitleColor(0xFFFFFFFF).setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();


        pvOptions.setPicker(cascadeDatasP, secondItemP, thirdItemP);
        pvOptions.show();
    }

    /**
     * 性别
     */
    private void showSexView() {
        // The order of this list decides the id. Index 0 sets genderId "1", and index 1 sets "0".
        final List<String> dataSex = new ArrayList<>();
        dataSex.add("男");
        dataSex.add("女");
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mTvSex.setText(dataSex.get(options1));
                if (options1 == 0) {
                    genderId = "1";
                } else {
                    genderId = "0";
                }
            }
        })
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(0xFFFFFFFF)
                .setCancelColor(0xFFFFFFFF)
                .setTitleColor(0xFFFFFFFF).setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .build();


        pvOptions.setPicker(dataSex);
        pvOptions.show();
    }


    /**
     * 学历
     */
    private void showEduView() {
        // Single-column picker over AppCore's education list. It sets mXueLiId and the view text
        // from the same entry.
        final List<CascadeData> cascadeDatas = AppCore.getInstance(this).educList;
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mTvEdu.setText(cascadeDatas.get(options1).getName());
                mXueLiId = cascadeDatas.get(options1).getId();
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(0xFFFFFFFF)
                .setCancelColor(0xFFFFFFFF)
                .setTitleColor(0xFFFFFFFF).setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .setContentTextSize(20)
                .build();

        // A list with a single level, so options2 and options3 in the callback are not used.
        pvOptions.setPicker(cascadeDatas);
        pvOptions.show();
    }


    /**
     * Adds the trimmed text of all nine fields to myEditContent, one entry per field in a fixed
     * order.
     */
    @Override
    public void editStringBuilder(MyEditContent myEditContent) {
        myEditContent.addEditContent(mTvCity.getText().toString().trim()); // 城市
        myEditContent.addEditContent(mTvYear.getText().toString().trim()); // 出生年月日
        myEditContent.addEditContent(mTvSex.getText().toString().trim()); // 性别
        myEditContent.addEditContent(mTvEdu.getText().toString().trim());  // 学历
        myEditContent.addEditContent(mTvWorkTime.getText().toString().trim());   // 工作年限
        myEditContent.addEditContent(mTvWork.getText().toString().trim());  // 当前职位
        myEditContent.addEditContent(mTvIntroduction.getText().toString().trim());  // 自我介绍
        myEditContent.addEditContent(mEditName.getText().toString().trim()); // 用户名
        myEditContent.addEditContent(mEditEmail.getText().toString().trim());    // 邮箱
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 10 is accepted, whatever the request code. Any other result,
        // including a cancelled editor, leaves the introduction as it was.
        if (resultCode == 10) {
            // A missing content extra also leaves the current introduction in place.
            if (data.getStringExtra("content") != null)
                mTvIntroduction.setText(data.getStringExtra("content") + "");
        }
    }
}
