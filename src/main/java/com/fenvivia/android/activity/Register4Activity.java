/*
 * Final registration screen: collects education, job title and work experience, then uploads the
 * portrait and submits the profile. Baidu location runs from onCreate to onDestroy to learn the
 * city. Continue starts a chain: request a file name from the server, upload the portrait under
 * that name, post the profile, then sign in and leave. Each network step hands off to mHandler
 * with codes 0 to 3, so the next step runs on the main thread. The steps share state through
 * fields: portraitPath, avatarFileName, userInfoBean and mCityName. Earlier screens supply
 * userName, introduction, genderId, portraitPath and isInterview through the "bundle" extra.
 */
package com.fenvivia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.UFileType;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.CascadeData;
import com.fenvivia.android.entity.ServiceInfo;
import com.fenvivia.android.entity.UserInfoBean;
import com.fenvivia.android.event.CodeLoginSuccessEvent;
import com.fenvivia.android.event.MeFrementRefEvent;
import com.fenvivia.android.event.RegisterFinishEvent;
import com.fenvivia.android.helper.FileImageUtils;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.helper.UcloudFileUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册信息页4
 */

public class Register4Activity extends BaseAction implements View.OnClickListener {
    private ImageButton ibReturn;
    private TextView btnRegisterContinue4;
    private EditText etJob;
    private String job;
    /**
     * Bundle from the earlier screens. It supplies portraitPath, isInterview, userName,
     * introduction and genderId.
     */
    private Bundle mBundleData;
    private TextView tvEdu;
    /**
     * Education id set by the education picker; it stays null until a selection is made.
     */
    private String mXueLiId;
    private TextView etWorkExp;
    /**
     * Work-experience id set by the work-experience picker; it stays null until a selection is
     * made.
     */
    private String workExpId;
    private String workExp;

    private String portraitPath;
    /**
     * Name returned by /ufile/getFileName. It is the upload key in putAvatarUrlFile and is later
     * sent as avatarUrl.
     */
    private String avatarFileName;
    /**
     * Chooses what happens after success: true posts a refresh event, false opens MainActivity.
     */
    private boolean isInterview;
    private String jobId;
    private UserInfoBean userInfoBean;

    private String mCityName;

    public LocationClient mLocationClient = null;
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that builds
     * the activity, the main thread. This lets network callbacks move each next step onto the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Code 0 is sent after a file name is obtained and starts the upload.
                case 0:
                    //上传图片
                    putAvatarUrlFile();
                    break;
                // Code 1 is sent after a successful upload and submits the profile.
                case 1:
                    //注册
                    registerUserInfo();
                    break;
                case 2:
                    // Signs in with the user returned by updateUserInfo and a fixed literal
                    // password.
                    SeekingApp.getInstance().getAppCore().signin(userInfoBean, "123456");
                    AppCore.getInstance(Register4Activity.this).getUserPrefs().setFirstToHome(true);
                    EventBus.getDefault().post(new CodeLoginSuccessEvent(true));
                    // RegisterFinishEvent(true) makes Register3Activity, which subscribes to it,
                    // finish itself.
                    EventBus.getDefault().post(new RegisterFinishEvent(true));
                    // With isInterview the calling flow is only asked to refresh; otherwise
                    // MainActivity is opened. Either way this screen then finishes.
                    if (isInterview) {
                        EventBus.getDefault().post(new MeFrementRefEvent(true));
                    } else {
                        Intent intent1 = new Intent(Register4Activity.this, MainActivity.class);
                        startActivity(intent1);
                    }
                    finish();
                    break;
                case 3:
                    // Code 3 shows the server's message. The concatenation with "" turns a null
                    // message into the text "null" instead of throwing.
                    TSnackbar.make(getWindow().getDecorView(), msg.obj+ "", -1, 0)
                            .setPromptThemBackground(Prompt.SUCCESS).show();

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register4);

        // The application context is used so the client is not tied to this activity instance.
        mLocationClient = new LocationClient(getApplicationContext());    //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        // Address resolution is requested so that BDLocation.getCity can return a city name;
        // coordinates are in bd09ll.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");     //设置返回的定位结果坐标系
        mLocationClient.setLocOption(option);
        //需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        mLocationClient.start();

        mBundleData = getIntent().getBundleExtra("bundle");
        // getBoolean returns false when the key is absent, which selects the MainActivity route.
        isInterview = mBundleData.getBoolean("isInterview");
        tvEdu = (TextView) findViewById(R.id.et_edu);
        etJob = (EditText) findViewById(R.id.et_job);
        etWorkExp = (TextView) findViewById(R.id.et_workexp);
        ibReturn = (ImageButton) findViewById(R.id.ib_return);
        btnRegisterContinue4 = (TextView) findViewById(R.id.btn_register_continue4);


        tvEdu.setOnClickListener(this);
        ibReturn.setOnClickListener(this);
        btnRegisterContinue4.setOnClickListener(this);
        etWorkExp.setOnClickListener(this);


        // etWorkExp is a TextView filled by the picker, and its setText also fires this watcher.
        // The button therefore enables once a job is typed and a work experience is picked.
        // Education is not part of this check.
        TextWatcher txtWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {//change要改变文本之前,start 起始位置,count 移除文字数 after增加文字数
                android.util.Log.d("TAG", "beforeTextChanged--------------->");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//正在改变文本
                android.util.Log.d("TAG", "onTextChanged--------------->");
            }

            @Override
            public void afterTextChanged(Editable s) {//已经改变文本
                getEditText();
                if (StringUtils.isNotBlank(job) && StringUtils.isNotBlank(workExp)) {
                    btnRegisterContinue4.setEnabled(true);
                    btnRegisterContinue4.setBackgroundResource(R.drawable.btn_yellow_bg);
                } else {
                    btnRegisterContinue4.setEnabled(false);
                    btnRegisterContinue4.setBackgroundResource(R.drawable.ic_cannot);
                }
            }
        };
        //给文本框添加监听
        etJob.addTextChangedListener(txtWatcher);
        etWorkExp.addTextChangedListener(txtWatcher);
    }

    /*读取输入框内容*/
    private void getEditText() {
        // Caches both texts for the watcher's check; registerUserInfo reads the job again directly
        // from etJob.
        job = etJob.getText().toString();
        workExp = etWorkExp.getText().toString();

    }

    @Override
    public void onClick(View view) {
        // Focus and the input method service are looked up once for both picker cases, which hide
        // the keyboard before opening.
        View v = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            case R.id.ib_return:
                finish();
                break;
            case R.id.et_edu:
                if (imm != null && v != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showEduView();
                break;
            case R.id.et_workexp:
                if (imm != null && v != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showWorkexpPickerView();
                break;
            case R.id.btn_register_continue4:
                // The button is disabled before the request so repeated taps during the network
                // chain do not start a second chain.
                btnRegisterContinue4.setEnabled(false);
                btnRegisterContinue4.setBackgroundResource(R.drawable.ic_cannot);
                registerContinue();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the top-level list of the most recently opened cascading picker. The work-experience
     * listener reads it when a selection is made.
     */
    List<CascadeData> cascadeDatas ;
    List<List<CascadeData>> secondItem = new ArrayList<>();
    List<List<List<CascadeData>>> thirdItem = new ArrayList<>();

    /**
     * 获取职位下拉视图
     */
    private void showPickerView() {
                                /*解析本地数据*/
        cascadeDatas = SeekingApp.getInstance().getAppCore().jobPositionElementData.getElements();
        for (CascadeData rootData : cascadeDatas) {
            secondItem.add(rootData.getChildren());
            List<List<CascadeData>> third = new ArrayList<>();
            for (CascadeData secondItemData : rootData.getChildren()) {
                third.add(secondItemData.getChildren());
            }
            thirdItem.add(third);
        }
        //创建实例
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                jobId = thirdItem.get(options1).get(options2).get(options3).getId();
                etJob.setText(thirdItem.get(options1).get(options2).get(options3).getName());
            }
        })
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(cascadeDatas, secondItem, thirdItem);
        pvOptions.show();
    }

    /**
     * 获取工作年限下拉视图
     */
    private void showWorkexpPickerView() {
        // Top-level work-experience entries come from the app core. Only the first column is
        // shown, because setPicker receives just this list.
        cascadeDatas = SeekingApp.getInstance().getAppCore().workExpList;
        for (CascadeData rootData : cascadeDatas) {
            secondItem.add(rootData.getChildren());
            List<List<CascadeData>> third = new ArrayList<>();
            for (CascadeData secondItemData : rootData.getChildren()) {
                third.add(secondItemData.getChildren());
            }
            thirdItem.add(third);
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Example: picking the third row gives options1 = 2, so the id and the name come
                // from cascadeDatas.get(2).
                workExpId = cascadeDatas.get(options1).getId();
                // Setting the text fires the watcher, which may enable the continue button.
                etWorkExp.setText(cascadeDatas.get(options1).getName());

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
                .setContentTextSize(20) .build();
        pvOptions.setPicker(cascadeDatas);
        pvOptions.show();
    }


    /**
     * 获取学历下拉视图
     */
    private void showEduView() {
        // A final local list, separate from the cascadeDatas field, captured by the listener
        // below.
        final List<CascadeData> cascadeDatas = AppCore.getInstance(this).educList;
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tvEdu.setText(cascadeDatas.get(options1).getName());
                // The id stored here is sent as eduId when the profile is submitted.
                mXueLiId = cascadeDatas.get(options1).getId();
            }
        })
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)) .setContentTextSize(20).build();
        pvOptions.setPicker(cascadeDatas);
        pvOptions.show();
    }

    private void registerContinue() {
        // Read at tap time; this is the local file that putAvatarUrlFile uploads.
        portraitPath = mBundleData.getString("portraitPath");
        // 请求图片名字;
        //参数
        JSONObject params = new JSONObject();
        try {
            // The enum's ordinal is sent, so the request value depends on the declaration order of
            // UFileType.
            params.put("type", UFileType.PORTRAIT.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.postJsonData("/ufile/getFileName", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {
                Log.e("info", "我获取了图片名字");
                Gson gson = new Gson();
                final CodeData<String> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<String>>() {
                }.getType());
                // Only the string code "200000" counts as success. Otherwise the message is posted
                // to the view's UI thread and the chain stops here.
                if (!"200000".equals(codeData.getCode())) {
                    tvEdu.post(new Runnable() {
                        @Override
                        public void run() {
                            TSnackbar.make(getWindow().getDecorView(), "" + codeData.getMessage(), -1, 0)
                                    .setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                    return;
                }
                Message msg = new Message();
                msg.what = 0;
                // avatarFileName is assigned before the message is sent, so the handler's upload
                // step sees it.
                avatarFileName = codeData.getData();
                mHandler.sendMessage(msg);

            }

            @Override
            public void onTimeout() {
                tvEdu.post(new Runnable() {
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
     * 上传图片
     */
    private void putAvatarUrlFile() {
        // The service info supplies the keys, bucket and domain for the portrait upload.
        ServiceInfo serviceInfo = SeekingApp.getInstance().getAppCore().getmLogicImpl().getServiceInfo();
        System.out.println("serviceInfo:" + serviceInfo.getVideoBucket());
        // The format name derived from portraitPath is passed to the upload as its type.
        String mimeType = FileImageUtils.getFormatName(portraitPath);
        System.out.println(mimeType);
        UcloudFileUtils ucloudFileUtils = new UcloudFileUtils(serviceInfo.getPrivateKey(), serviceInfo.getPublicKey());
        ucloudFileUtils.putFile(this, serviceInfo.getPortraitBucket(), serviceInfo.getPortraitDomain(), portraitPath, mimeType, avatarFileName);
        ucloudFileUtils.setOnSuccessCallback(new UcloudFileUtils.OnSuccessCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.e("info", "我上传成功了图片");
                Message msg = new Message();
                msg.what = 1;
                // Code 1 moves to registerUserInfo on the main thread.
                mHandler.sendMessage(msg);
            }

        });
    }

    /**
     * 注册用户信息
     */
    private void registerUserInfo() {
        //注册用户信息
        JSONObject params = new JSONObject();
        try {
            params.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());//用户id
            // These bundle values come from Register3Activity's registerContinue.
            params.put("userName", mBundleData.getString("userName"));//昵称
            params.put("introduction", mBundleData.getString("introduction"));//描述
            // With Android's org.json, put with a null value removes the key. An unpicked work
            // experience or education is therefore omitted rather than sent as null.
            params.put("workExpId", workExpId);//工作年限id
            params.put("positionName", etJob.getText().toString().trim());//岗位名称
            params.put("eduId", mXueLiId);//学历id
            // Falls back to a fixed city name when no location fix has set a city or the city is
            // empty.
            if (mCityName == null || mCityName.equals("")) {
                mCityName = "深圳市";

            }
            params.put("cityName", mCityName);
            // The server-issued file name doubles as the avatar reference.
            params.put("avatarUrl", avatarFileName);//头像
            params.put("roleSelected", 1);//角色
            params.put("gender", mBundleData.getString("genderId"));//gender性别
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpUtils().postJsonData("/user/updateUserInfo", params, new HttpUtils.HttpResultCallback() {
            @Override
            public void onCallbackDo(JSONObject result) {

                Gson gson = new Gson();
                CodeData<UserInfoBean> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<UserInfoBean>>() {
                }.getType());

                // On success the returned user is stored before code 2 is sent, so the sign-in
                // step has it. Any other code sends code 3 with the server message.
                if ("200000".equals(codeData.getCode())) {
                    //注册成功后的操作
                    userInfoBean = codeData.getData();
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = codeData.getMessage();
                    mHandler.sendMessage(msg);
                }

            }

            @Override
            public void onTimeout() {
                // On timeout an error snackbar is shown; no sign-in or navigation follows.
                tvEdu.post(new Runnable() {
                    @Override
                    public void run() {
                        TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                .setPromptThemBackground(Prompt.ERROR).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client started in onCreate so that no further fixes are delivered.
        mLocationClient.stop();
    }

    /**
     * 定位监听
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // getCity may return null or empty, for example before an address is resolved;
            // registerUserInfo handles both with its fallback.
            mCityName = location.getCity();
            Log.e("info", "mCityName" + mCityName);
        }
    }

}
