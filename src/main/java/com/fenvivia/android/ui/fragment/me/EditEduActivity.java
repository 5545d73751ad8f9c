/*
 * Lets the user create or edit one education entry of a resume and post it to the server. onCreate
 * fills the school, major, date and education views from a parcelable "content" extra when one is
 * passed. Two option pickers keep the date text and mTime in step, and the education text and
 * mXueLiId in step. saveInfo checks the visible fields in a fixed order, then sends a JSON body
 * that includes "id" only for an existing entry. On a success code it posts refresh events on
 * EventBus and closes the screen; otherwise it shows the server's message in a snackbar.
 */
package com.fenvivia.android.ui.fragment.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction2;
import com.fenvivia.android.entity.CascadeData;
import com.fenvivia.android.entity.EduInfoBean;
import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EditEduActivity extends BaseAction2 implements View.OnClickListener{
    private EduInfoBean mContent;
    private ImageView mIvBack,mIvSave;
    private TextView mTvEdu,mTvTime;
    private EditText mEditSchool,mEdtMajor;
    /**
     * mTime is the graduation date and mXueLiId is the education id; both go into the request
     * body. Each stays null until the extra or a picker sets it.
     */
    private String mTime,mXueLiId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_edu);
        mIvBack = (ImageView) findViewById(R.id.iv_editedu_back);
        mIvSave = (ImageView) findViewById(R.id.iv_editedu_save);
        mTvEdu = (TextView) findViewById(R.id.tv_editedu_edu);
        mTvTime = (TextView) findViewById(R.id.tv_edited_time);
        mEditSchool = (EditText) findViewById(R.id.edit_editedu_school);
        mEdtMajor = (EditText) findViewById(R.id.edit_editedu_major);

        mIvSave.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvEdu.setOnClickListener(this);
        mTvTime.setOnClickListener(this);


        // A missing extra leaves mContent null. The screen then starts empty and the saved body
        // carries no "id".
        mContent = getIntent().getParcelableExtra("content");
        if (mContent != null){
            mTvTime.setText(mContent.getGraduationDate());
            mTvEdu.setText(mContent.getXueLi());
            mEdtMajor.setText(mContent.getMajorName());
            // Moves the cursor to the end of the prefilled text so typing appends to it rather
            // than inserting at the start.
            mEdtMajor.setSelection(mEdtMajor.getText().toString().length());
            mEditSchool.setText(mContent.getSchoolName());
            mEditSchool.setSelection(mEditSchool.getText().toString().length());

            mTime = mContent.getGraduationDate();
            mXueLiId = mContent.getXueLiId();

        }
        // Called only after the views hold the values from the extra, so anything it reads
        // reflects the loaded entry and not blank fields.
        setOldContent();
    }



    @Override
    public void onClick(View v) {
        // The focused view can be null when nothing has focus. The hide-keyboard calls below
        // are skipped in that case.
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Only the two picker rows hide the soft keyboard first, so the picker is not opened
        // underneath it. Back and save do not.
        switch (v.getId()){
            case R.id.iv_editedu_back:
                myFinish();
                break;
            case R.id.iv_editedu_save:
                saveInfo();
                break;
            case R.id.tv_edited_time:
                if (imm != null && view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                showTimeView();
                break;
            case R.id.tv_editedu_edu:
                if (imm != null && view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                showEduView();
                break;
        }
    }

    private void saveInfo(){
        // The fields are checked in order: school, major, date, education. Only the first empty
        // one gets a snackbar and nothing is sent. Trimming makes whitespace-only input count as
        // empty.
        if (mEditSchool.getText().toString().trim().length() == 0){
            TSnackbar.make(getWindow().getDecorView(), "输入所在学校", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
        }else if (mEdtMajor.getText().toString().trim().length() == 0){
            TSnackbar.make(getWindow().getDecorView(), "输入你的专业", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
        }else if (mTvTime.getText().toString().trim().length() == 0){
            TSnackbar.make(getWindow().getDecorView(), "选择毕业时间", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
        }else if (mTvEdu.getText().toString().trim().length() == 0){
            TSnackbar.make(getWindow().getDecorView(), "选择你的学历", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
        }else {
            doFinish();
            try {
                // The body takes the date and education values from mTime and mXueLiId rather than
                // from the text views. The school and major are read trimmed from their EditTexts.
                JSONObject object = new JSONObject();
                object.put("userId",AppCore.getInstance(this).getUserPrefs().getUserId());
                object.put("schoolName",mEditSchool.getText().toString().trim());
                object.put("graduationDate",mTime);
                object.put("majorName",mEdtMajor.getText().toString().trim());
                object.put("xueLiId",mXueLiId);
                // The server id is added only when an existing entry was passed in.
                if (mContent != null){
                    object.put("id",mContent.getId());
                }
                new HttpUtils().postJsonData("/resume/postEduBack", object, new HttpUtils.HttpResultCallback() {
                    @Override
                    public void onCallbackDo(final JSONObject response) {
                        try {
                            // The code is compared as a string. If "code" or "message" is missing,
                            // getString throws and the catch below only prints it, so the user
                            // sees nothing.
                            if (response.getString("code").equals("200000")){
                                // Both events are posted before the screen closes, so any
                                // listening screens are told to refresh.
                                EventBus.getDefault().post(new ResumeRefEvent(true));
                                EventBus.getDefault().post(new HomeEvent(1, 1));
                                // finish is posted through a view so it runs on the main thread,
                                // whatever thread delivers the callback.
                                mTvTime.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }else {
                                // The server's own message is copied into a final local so the
                                // posted Runnable can show it.
                                final String msg = response.getString("message");
                                mTvTime.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TSnackbar.make(getWindow().getDecorView(),msg,TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // A timeout only shows the network-timeout string. The screen stays open
                        // so the user can retry.
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                TSnackbar.make(getWindow().getDecorView(),getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showTimeView(){
        // Builds the second picker column. children.get(i) is the child list of
        // cascadeDatas.get(i), and the two-level picker depends on these matching indexes.
        final List<CascadeData> cascadeDatas = AppCore.getInstance(this).getTime();
        List<List<CascadeData>> children = new ArrayList<>();
        for (CascadeData cascadeData : cascadeDatas){
            children.add(cascadeData.getChildren());
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                // Joins the chosen parent and child names. For example, "2018年" and "06月" give
                // "2018年06月". Replacing '年' gives "2018.06月", and dropping the last character
                // gives "2018.06". This assumes each child name ends in exactly one character to
                // drop.
                mTime = cascadeDatas.get(options1).getName() + cascadeDatas.get(options1).getChildren().get(options2).getName();
                mTime = mTime.replace('年','.');
                mTime = mTime.substring(0,mTime.length()-1);
                mTvTime.setText(mTime);
            }
        }).setTitleText("").setCancelText(getResources().getString(R.string.cancel)).setSubmitText(getResources().getString(R.string.sure)).setTitleBgColor(getResources().getColor(R.color.colorPrimary)).setSubmitColor(Color.WHITE).setCancelColor(Color.WHITE).setTitleColor(Color.WHITE).setDividerColor(getResources().getColor(R.color.hint)).setTextColorCenter(getResources().getColor(R.color.ll_tv_title)).setContentTextSize(20).build();
        pvOptions.setPicker(cascadeDatas, children);
        pvOptions.show();
    }


    private void showEduView(){
        // A single-level list: the same index options1 picks both the shown name and the stored
        // id, so the two never drift apart.
        final List<CascadeData> cascadeDatas = AppCore.getInstance(this).educList;
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

               // The text view is what validation checks, and mXueLiId is what gets sent.
               mTvEdu.setText(cascadeDatas.get(options1).getName());
               mXueLiId = cascadeDatas.get(options1).getId();
            }
        }).setTitleText("").setCancelText(getResources().getString(R.string.cancel)).setSubmitText(getResources().getString(R.string.sure)).setTitleBgColor(getResources().getColor(R.color.colorPrimary)).setSubmitColor(Color.WHITE).setCancelColor(Color.WHITE).setTitleColor(Color.WHITE).setDividerColor(getResources().getColor(R.color.hint)).setTextColorCenter(getResources().getColor(R.color.ll_tv_title)).setContentTextSize(20).build();
        pvOptions.setPicker(cascadeDatas);
        pvOptions.show();
    }

    @Override
    public void editStringBuilder(MyEditContent myEditContent) {
        // Adds the four trimmed values in a fixed order: date, education, major, school.
        myEditContent.addEditContent(mTvTime.getText().toString().trim());
        myEditContent.addEditContent(mTvEdu.getText().toString().trim());
        myEditContent.addEditContent(mEdtMajor.getText().toString().trim());
        myEditContent.addEditContent(mEditSchool.getText().toString().trim());
    }
}
