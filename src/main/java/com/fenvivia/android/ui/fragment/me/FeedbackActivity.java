/*
 * Gathers a feedback report and posts it as JSON to the "/setting/feedback" endpoint through
 * HttpUtils. Four radio buttons set the report kind, one field holds the required text and another
 * an optional contact. saveInfo checks the input, builds the request and handles the reply, while
 * editStringBuilder hands the same three values to the MyEditContent that BaseAction2 supplies.
 * Each reply or timeout is posted to mIvBack so its snackbar runs on the UI thread, and success
 * closes the screen two seconds later.
 */
package com.fenvivia.android.ui.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction2;
import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.helper.HttpUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseAction2 {
    private ImageView mIvBack;
    private EditText mEdtContent;
    private EditText mEdtPhone;
    private Button mBtnSub;
    private RadioButton mRb1;
    private RadioButton mRb2;
    private RadioButton mRb3;
    private RadioButton mRb4;

    /**
     * Starts at the same value the first radio button assigns and changes only when a radio button
     * is clicked; saveInfo sends it as feedbackClass.
     */
    private String mKind = "在线面试";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedback);

        mIvBack = (ImageView)findViewById(R.id.iv_feedback_back);
        mEdtContent = (EditText)findViewById(R.id.edt_feedback_content);
        mEdtPhone = (EditText)findViewById(R.id.edt_feedback_phone);
        mBtnSub = (Button)findViewById(R.id.btn_feedback_button);
        mRb1 = (RadioButton)findViewById(R.id.rb_feedback_1);
        mRb2 = (RadioButton)findViewById(R.id.rb_feedback_2);
        mRb3 = (RadioButton)findViewById(R.id.rb_feedback_3);
        mRb4 = (RadioButton)findViewById(R.id.rb_feedback_4);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFinish();
            }
        });

        mBtnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveInfo();
            }
        });

        // Each listener stores a fixed kind string and none reads the checked state, so mKind
        // holds whichever button was clicked last.
        mRb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKind = "在线面试";
            }
        });
        mRb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKind = "视频简历";
            }
        });
        mRb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKind = "BUG";
            }
        });
        mRb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKind = "建议";
            }
        });

        // setOldContent comes from BaseAction2 and runs only after every view and listener above
        // is set up.
        setOldContent();
    }

    @Override
    public void editStringBuilder(MyEditContent myEditContent) {
        // The entries go in a fixed order: kind, then trimmed content, then trimmed phone.
        myEditContent.addEditContent(mKind);
        myEditContent.addEditContent(mEdtContent.getText().toString().trim());
        myEditContent.addEditContent(mEdtPhone.getText().toString().trim());
    }

    private void saveInfo(){
        // Content that is empty or only whitespace shows an error snackbar and sends nothing; for
        // example "   " trims to length 0.
        if(mEdtContent.getText().toString().trim().length() == 0) {
            TSnackbar.make(getWindow().getDecorView(), "请填写反馈内容!", -1, 0)
                    .setPromptThemBackground(Prompt.ERROR).show();
        }else {
            try {
                JSONObject params = new JSONObject();
                params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
                params.put("feedbackClass", mKind);
                params.put("feedbackContent", mEdtContent.getText().toString().trim());
                // contactWay is added only for a non-blank phone, so a blank field leaves the key
                // out of the JSON rather than sending an empty string.
                if(mEdtPhone.getText().toString().trim().length() > 0) {
                    params.put("contactWay", mEdtPhone.getText().toString().trim());
                }

                HttpUtils httpUtils = new HttpUtils();
                httpUtils.postJsonData("/setting/feedback", params, new HttpUtils.HttpResultCallback() {
                    @Override
                    public void onCallbackDo(final JSONObject ret) {
                        try {
                            // Only a code string equal to "200000" counts as success, and any
                            // other code shows the server's message. A reply that lacks code or
                            // message throws JSONException, which is only printed, so no snackbar
                            // appears.
                            if(ret.getString("code").equals("200000")){
                                mIvBack.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TSnackbar.make(getWindow().getDecorView(), "反馈成功", -1, 0)
                                                .setPromptThemBackground(Prompt.SUCCESS).show();

                                        // finish is delayed by 2000 ms so the success snackbar is
                                        // on screen before the activity closes.
                                        mIvBack.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 2000);
                                    }
                                });
                            }else {
                                // The message is read here on the callback's thread into a final
                                // local so the posted Runnable can use it.
                                final String  msg= ret.getString("message");
                                mIvBack.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TSnackbar.make(getWindow().getDecorView(), msg, -1, 0)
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
                        // A timeout shows the app's net_error_time string and leaves the form as
                        // it was, so the user can submit again.
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0)
                                        .setPromptThemBackground(Prompt.ERROR).show();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                // The exception is only printed and no request is made.
                e.printStackTrace();
            }
        }
    }
}
