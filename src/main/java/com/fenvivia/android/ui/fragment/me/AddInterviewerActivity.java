/*
 * Screen for adding a company staff contact (user name, position, mobile) or editing one passed in
 * as the "interviewerBean" parcelable. onCreate looks up the views, fills them from the bean if
 * there is one, then calls setOldContent. editStringBuilder feeds the three trimmed texts to
 * MyEditContent in the order position, phone, user name. Saving checks the fields and posts them
 * as JSON to /company/v3/authCompanyStaff; on a "200000" code it posts AddPositionSuccessEvent and
 * finishes. The address-book button fills name and phone from the picked entry, and tapping
 * outside a focused EditText hides the keyboard.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction2;
import com.fenvivia.android.entity.InterviewerBean;
import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.event.AddPositionSuccessEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.ValidatorUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddInterviewerActivity extends BaseAction2 {

    private ImageView mIvBack,mIvSave;
    private EditText mEdtPhone, mEdtPositionNmae,mEdtUserName;
    /**
     * Non-null only when editing; it decides both whether userId is sent and which success message
     * is shown.
     */
    private InterviewerBean mInterviewerBean;
    private TextView mTvAb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_interviewer);
        mIvBack = (ImageView) findViewById(R.id.iv_addinterviewer_back);
        mIvSave = (ImageView) findViewById(R.id.iv_addinterviewer_save);
        mEdtPhone = (EditText) findViewById(R.id.edt_addinterviewer_phone);
        mEdtPositionNmae = (EditText) findViewById(R.id.edt_addinterviewer_positionname);
        mEdtUserName = (EditText) findViewById(R.id.edt_addinterviewer_username);
        mTvAb = (TextView) findViewById(R.id.tv_addinterviewer_ab);
        // When the extra is absent this is null, and the screen works in add mode.
        mInterviewerBean = getIntent().getParcelableExtra("interviewerBean");
        if (mInterviewerBean != null) {
            mEdtPositionNmae.setText(mInterviewerBean.getPositionName());
            mEdtPhone.setText(mInterviewerBean.getMobile());
            mEdtUserName.setText(mInterviewerBean.getUserName());
            // Moves each cursor to the end of the filled-in text, so typing adds to it.
            mEdtPositionNmae.setSelection(mEdtPositionNmae.getText().length());
            mEdtPhone.setSelection(mEdtPhone.getText().length());
            mEdtUserName.setSelection(mEdtUserName.getText().length());
        }

        // Called after the fields are filled in, so they already hold any passed-in values when it
        // runs.
        setOldContent();

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFinish();
            }
        });

        mIvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });


        mTvAb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentab = new Intent(AddInterviewerActivity.this, AddressBookListActivity.class);
                // Request code 10 is matched in onActivityResult, which also requires result code
                // 10.
                startActivityForResult(intentab, 10);
            }
        });
    }

    @Override
    public void editStringBuilder(MyEditContent m) {
        m.addEditContent(mEdtPositionNmae.getText().toString().trim());
        m.addEditContent(mEdtPhone.getText().toString().trim());
        m.addEditContent(mEdtUserName.getText().toString().trim());
    }

    /**
     * Checks run in order and stop at the first failure with an error snackbar: user name,
     * position name, empty phone, phone shorter than 11 characters, then ValidatorUtils.isMobile.
     * For example, "1380013800" has 10 characters, so the length check rejects it before isMobile
     * runs.
     */
    private void saveInfo() {
        if (mEdtUserName.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请填写联系人", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
            return;
        }
        if (mEdtPositionNmae.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请填写职位名称", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
            return;
        }
        if (mEdtPhone.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "输入手机号码", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
            return;
        }
        if (mEdtPhone.getText().toString().trim().length() < 11) {
            TSnackbar.make(getWindow().getDecorView(), "输入正确的手机号码", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
            return;
        }
        if (!ValidatorUtils.isMobile(mEdtPhone.getText().toString().trim())) {
            TSnackbar.make(getWindow().getDecorView(), "输入正确的手机号码", -1, 0).setPromptThemBackground(Prompt.ERROR).show();
            return;
        }
        try {
            JSONObject params = new JSONObject();
            // userId is sent only when editing; adding and editing use the same endpoint and
            // differ only by this key.
            if (mInterviewerBean != null) {
                params.put("userId", mInterviewerBean.getUserId());
            }
            // The company comes from the logged-in user's prefs, not from the bean.
            params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            params.put("mobile", mEdtPhone.getText().toString().trim());
            params.put("userName", mEdtUserName.getText().toString().trim());
            params.put("positionName", mEdtPositionNmae.getText().toString().trim());
            new HttpUtils().postJsonData("/company/v3/authCompanyStaff", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Any other code shows the server's message field; a missing code or
                        // message key throws JSONException, which is only printed.
                        if (result.getString("code").equals("200000")) {
                            // Posting through a view queues the snackbar, the event and finish on
                            // the main thread.
                            mIvSave.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mInterviewerBean != null) {
                                        TSnackbar.make(getWindow().getDecorView(), "信息修改成功", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    } else {
                                        TSnackbar.make(getWindow().getDecorView(), "添加成功", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    }
                                    // AddPositionSuccessEvent(true) is sent on the default
                                    // EventBus before the screen closes.
                                    EventBus.getDefault().post(new AddPositionSuccessEvent(true));
                                    finish();
                                }
                            });
                        } else {
                            String msg = result.getString("message");
                            mIvSave.post(new Runnable() {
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
                    // A timeout shows the shared network error string; the fields keep what was
                    // typed, so save can be tapped again.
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
        if ((ev.getAction() == MotionEvent.ACTION_DOWN)) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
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
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 10. Only name and phone are copied from the picked entry; the
        // position name stays as typed.
        if (requestCode == 10 && resultCode == 10) {
            InterviewerBean interviewerBean = data.getParcelableExtra("interviewerBean");
            mEdtUserName.setText(interviewerBean.getUserName());
            mEdtPhone.setText(interviewerBean.getMobile());
        }
    }
}
