/*
 * Third registration screen: collects a nickname, a self-introduction and a gender, then passes
 * them on to Register4Activity. A single text watcher on both input fields enables the continue
 * button only while both are non-blank. A single-column picker sets the gender label and a gender
 * id. On continue, the three values are added to the bundle received from the previous screen, and
 * that same bundle is forwarded. The screen is registered with EventBus between onCreate and
 * onDestroy so that a RegisterFinishEvent can close it once registration completes.
 */
package com.fenvivia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fenvivia.android.R;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.event.RegisterFinishEvent;
import com.fenvivia.android.helper.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册信息页3
 */

public class Register3Activity extends BaseAction implements View.OnClickListener {
    /**
     * Bundle received under the key "bundle"; registerContinue writes into it and forwards it, so
     * values from earlier screens travel along with this screen's values.
     */
    private Bundle mBundleData;
    private ImageButton ibReturn;
    private TextView tvSex;
    private EditText etUserName;
    private EditText etIntroduction;
    private TextView btnRegisterContinue3;
    private String userName;
    private String introduction;
    /**
     * Set only by the gender picker: "1" for the first option and "0" for the second. It stays
     * null if the picker is never used.
     */
    private String genderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy; while registered, onMoonEvent
        // can receive events.
        setContentView(R.layout.activity_register3);EventBus.getDefault().register(this);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        etUserName = (EditText) findViewById(R.id.et_userName);
        etIntroduction = (EditText) findViewById(R.id.et_introduction);
        ibReturn = (ImageButton) findViewById(R.id.ib_return);
        btnRegisterContinue3 = (TextView) findViewById(R.id.btn_register_continue3);
        ibReturn.setOnClickListener(this);
        btnRegisterContinue3.setOnClickListener(this);

        // registerContinue calls putString on this bundle, so this screen relies on being started
        // with a "bundle" extra.
        mBundleData = getIntent().getBundleExtra("bundle");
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
                // Both fields share this watcher, so an edit to either one re-reads both and
                // re-evaluates the button from the current pair of values.
                getEditText();
                if (StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(introduction)) {
                    // The enabled state and the background are switched together so the button's
                    // look matches whether it accepts taps.
                    btnRegisterContinue3.setEnabled(true);
                    btnRegisterContinue3.setBackgroundResource(R.drawable.btn_yellow_bg);
                }
                else {
                    btnRegisterContinue3.setEnabled(false);
                    btnRegisterContinue3.setBackgroundResource(R.drawable.ic_cannot);
                }
            }
        };
        //给文本框添加监听
        etUserName.addTextChangedListener(txtWatcher);
        etIntroduction.addTextChangedListener(txtWatcher);
        tvSex.setOnClickListener(this);
    }


    /**
     * 获取性别下拉视图
     */
    private void showSexView() {
        // List index is what the picker reports: index 0 maps to genderId "1" and index 1 maps to
        // "0".
        final List<String> dataSex = new ArrayList<>();
        dataSex.add("男");
        dataSex.add("女");
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tvSex.setText(dataSex.get(options1));
                // Example: choosing the second entry gives options1 = 1, which sets genderId to
                // "0".
                if (options1 == 0){
                    genderId = "1";
                }else {
                    genderId = "0";
                }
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
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)) .build();
        pvOptions.setPicker(dataSex);
        pvOptions.show();
    }

    /*读取输入框内容*/
    private void getEditText() {
        // Caches both texts into fields that the watcher checks and that registerContinue sends
        // on.
        userName = etUserName.getText().toString();
        introduction = etIntroduction.getText().toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_return:
                finish();
                break;
            case R.id.tv_sex:
                // The soft keyboard is hidden from the focused view before the picker opens; this
                // step is skipped when nothing has focus.
                View v=getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm!=null && v!=null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showSexView();
                break;
            case R.id.btn_register_continue3:
                registerContinue();
                break;
            default:
                break;
        }
    }

    private void registerContinue() {
        Intent intent = new Intent(this, Register4Activity.class);
        // Register4Activity reads these keys back from the bundle when it builds its update
        // request; userName and introduction hold the values from the watcher's last run.
        mBundleData.putString("userName",userName);
        mBundleData.putString("genderId",genderId);
        mBundleData.putString("introduction",introduction);
        // The same bundle object is reattached under "bundle", the key Register4Activity reads in
        // its onCreate.
        intent.putExtra("bundle",mBundleData);
        startActivity(intent);
    }



    /**
     * Delivered on the main thread. Register4Activity posts RegisterFinishEvent(true) after a
     * successful update, which closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(RegisterFinishEvent event){
        if(event.isFinish()){
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further event delivery to this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
