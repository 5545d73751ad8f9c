/*
 * Lets the user create or edit one project-experience entry of a resume and post it to the server.
 * onCreate fills the views from a parcelable "content" extra when present. The description is
 * edited on a separate screen, and its result comes back through onActivityResult. A year-month
 * time picker fills the start or end date, both as text and as the field that is sent. saveInfo
 * validates in order, including a string check that the start date comes before the end date. It
 * then posts JSON that carries "id" only for an existing entry. Touch dispatch hides the keyboard
 * when a tap lands outside the focused EditText.
 */
package com.fenvivia.android.ui.fragment.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction2;
import com.fenvivia.android.entity.MyEditContent;
import com.fenvivia.android.entity.ProjectInfoBean;
import com.fenvivia.android.event.HomeEvent;
import com.fenvivia.android.event.ResumeRefEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProjectActivity extends BaseAction2 implements View.OnClickListener{
    private ProjectInfoBean.ElementsEntity mContent;
    /**
     * The "yyyy.MM" dates sent to the server. Each is set together with its text view, either from
     * the extra or in the picker callback, so it matches what validation read.
     */
    private String mStartTime,mEndTime;
    private EditText mEdtName,mEdtDuty,mEdtLink;
    private ImageView mIvBack,mIvSave;
    private TextView mTvContent,mTvEndTime,mTvStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_project);
        mIvBack = (ImageView) findViewById(R.id.iv_editproject_back);
        mIvSave = (ImageView) findViewById(R.id.iv_editproject_save);
        mEdtName = (EditText) findViewById(R.id.edt_editproject_name);
        mEdtDuty = (EditText) findViewById(R.id.edt_editproject_duty);
        mEdtLink = (EditText) findViewById(R.id.edt_editproject_link);
        mTvContent = (TextView) findViewById(R.id.tv_editproject_content);
        mTvEndTime = (TextView) findViewById(R.id.tv_editproject_endtime);
        mTvStartTime = (TextView) findViewById(R.id.tv_editproject_starttime);
        mIvBack.setOnClickListener(this);
        mIvSave.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvContent.setOnClickListener(this);

        // With no extra, mContent stays null. The fields start empty and the saved body omits
        // "id".
        mContent = getIntent().getParcelableExtra("content");
        if (mContent != null){
            mTvContent.setText(mContent.getDescText());
            mTvStartTime.setText(mContent.getBeginDate());
            mTvEndTime.setText(mContent.getEndDate());
            mEdtDuty.setText(mContent.getDuty());
            mEdtName.setText(mContent.getProjectName());
            mEdtLink.setText(mContent.getProjectLink());

            mStartTime = mContent.getBeginDate();
            mEndTime = mContent.getEndDate();
        }
        // Runs only after the views are filled from the extra, so it sees the loaded values.
        setOldContent();
    }

    @Override
    public void editStringBuilder(MyEditContent myEditContent) {
        // Adds the six trimmed values in a fixed order: content, start, end, duty, name, link.
        myEditContent.addEditContent(mTvContent.getText().toString().trim());
        myEditContent.addEditContent(mTvStartTime.getText().toString().trim());
        myEditContent.addEditContent(mTvEndTime.getText().toString().trim());
        myEditContent.addEditContent(mEdtDuty.getText().toString().trim());
        myEditContent.addEditContent(mEdtName.getText().toString().trim());
        myEditContent.addEditContent(mEdtLink.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        // May be null when no view has focus. The hide-keyboard calls below are skipped in that
        // case.
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()){
            // Here the back button also hides the keyboard before myFinish, unlike the education
            // screen.
            case R.id.iv_editproject_back:
                if (imm != null && view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                myFinish();
                break;
            case R.id.iv_editproject_save:
                saveInfo();
                break;
            case R.id.tv_editproject_starttime:
                // Both date rows pass their own view id so that one picker method knows which
                // field to fill.
                if (imm != null && view != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                showTimeView(R.id.tv_editproject_starttime);
                break;
            case R.id.tv_editproject_endtime:
                if (imm != null && view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                showTimeView(R.id.tv_editproject_endtime);
                break;
            case R.id.tv_editproject_content:
                // Opens the description editor with the current text, a title, a hint and the
                // 10–1600 limits. Its reply is handled in onActivityResult under request code 0.
                Intent intentContent = new Intent(this,EditContentActivity.class);
                intentContent.putExtra("content",mTvContent.getText().toString().trim());
                intentContent.putExtra("title","项目内容");
                intentContent.putExtra("hint","请具体的描述项目内容");
                intentContent.putExtra("maxCount",1600);
                intentContent.putExtra("minCount",10);
                startActivityForResult(intentContent,0);
                break;
        }
    }

    private void saveInfo(){
        // Checks run in order: name, duty, start, end, description, then date order. Only the
        // first failure is shown, and nothing is sent. The link field is optional.
        if (mEdtName.getText().toString().trim().length() == 0){
            TSnackbar.make(getWindow().getDecorView(), "输入参加的项目", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
        }else if (mEdtDuty.getText().toString().trim().length() == 0){
            TSnackbar.make(getWindow().getDecorView(), "输入你在项目中的职责", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
        }else if (mTvStartTime.getText().toString().trim().length() == 0){
            TSnackbar.make(getWindow().getDecorView(), "选择项目开始时间", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
        }else if (mTvEndTime.getText().toString().trim().length() == 0){
            TSnackbar.make(getWindow().getDecorView(), "选择项目结束时间", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
        }else if (mTvContent.getText().toString().trim().length() == 0){
            TSnackbar.make(getWindow().getDecorView(), "请具体描述项目内容", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
        }else if (mTvStartTime.getText().toString().trim().compareTo(mTvEndTime.getText().toString().trim()) >= 0){
            TSnackbar.make(getWindow().getDecorView(), "结束时间早于开始时间", TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
        }else {
            doFinish();
            try {
                JSONObject object = new JSONObject();
                object.put("userId",AppCore.getInstance(this).getUserPrefs().getUserId());
                object.put("projectName",mEdtName.getText().toString().trim());
                object.put("duty",mEdtDuty.getText().toString().trim());
                // The dates come from mStartTime/mEndTime rather than the text views. The picker
                // and onCreate set each pair together.
                object.put("beginDate",mStartTime);
                object.put("endDate",mEndTime);
                object.put("descText",mTvContent.getText().toString().trim());
                object.put("projectLink",mEdtLink.getText().toString().trim());
                if (mContent != null){
                    object.put("id",mContent.getId());
                }
                HttpUtils httpUtils = new HttpUtils();
                // As with the education save, a missing "code" key throws inside the callback and
                // is only printed.
                httpUtils.postJsonData("/resume/postProjectExperience", object, new HttpUtils.HttpResultCallback() {
                    @Override
                    public void onCallbackDo(JSONObject response) {
                        try {
                            if (response.getString("code").equals("200000")){
                                EventBus.getDefault().post(new ResumeRefEvent(true));
                                EventBus.getDefault().post(new HomeEvent(1, 1));
                                // finish is posted through a view so it runs on the main thread.
                                mIvSave.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }else {
                                // Any non-success code shows a fixed failure text. Unlike the
                                // education screen, the server's message is not read.
                                mTvContent.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TSnackbar.make(getWindow().getDecorView(),"保存失败",TSnackbar.LENGTH_SHORT, 0).setPromptThemBackground(Prompt.ERROR).show();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 10 is handled and requestCode is not checked. A null "content" extra
        // leaves the current description unchanged.
        if (resultCode == 10){
            if (data.getStringExtra("content") != null){
                mTvContent.setText(data.getStringExtra("content")+ "");
            }
        }
    }

    private void showTimeView(final int viewId){
        // The picker opens on the current time. Its range runs from the same month and day 40
        // years before today's year up to today.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Date date = new Date();
        endDate.setTime(date);
        int year = endDate.get(Calendar.YEAR);
        endDate.set(year,date.getMonth(),date.getDate());
        startDate.set(year-40,date.getMonth(),date.getDate());
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formats the selection as "yyyy.MM" with the month zero-padded, which is the form
                // the date-order check in saveInfo depends on.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM");
                String dateStr = dateFormat.format(date);

                // viewId picks the target: the start row sets the start pair, and any other id
                // sets the end pair.
                if (viewId == R.id.tv_editproject_starttime){
                    mStartTime = dateStr;
                    mTvStartTime.setText(dateStr);
                }else {
                    mEndTime = dateStr;
                    mTvEndTime.setText(dateStr);
                }

            }
        })
                .setType(new boolean[]{true,true,false,false,false,false})
                .setLabel("年", "月", "日", "点", "分", "")
                .isCenterLabel(false)
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .setContentSize(20)
                .setDate(selectedDate).isCyclic(true)
                .setRangDate(startDate,endDate)
                .setBackgroundId(0x00FFFFFF)
                .setDecorView(null)
                .build();
        // The picker has year and month columns only, since day, hour, minute and second are
        // disabled in setType.
        pvTime.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only on a press, the keyboard is hidden when the focused view is an EditText and the
        // touch lies outside it. The event is then dispatched as usual, so the tap still reaches
        // its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            // Moves and releases go to the window's views first. onTouchEvent runs only when no
            // view consumed them.
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false when no view has focus or the focused view is not an EditText, so focus on
        // other views never hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside. For example,
            // an EditText at left 100 with width 200 has right 300: x=150 is inside, while x=100
            // or x=300 is outside and hides the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
