/*
 * Lets the user pick an interview date and a time period for a record, then opens
 * InviteSelViewerFragment with recordId, companyId, the date text and the chosen period id through
 * an EventBus StartBrotherEvent. The date comes from a day-only TimePickerView that runs from
 * today to the same day one year later. Tapping the time field posts recordId and the shown date
 * to the server and lists the returned periods in an OptionsPickerView. The network callback, the
 * Handler and the picker listener share the elements list and timeKey. The next button is enabled
 * only while both fields hold non-blank text.
 */
package com.fenvivia.android.ui.fragment.interview;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.base.BaseBackFragment;
import com.fenvivia.android.data.CascadeElementData;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.CascadeData;
import com.fenvivia.android.event.StartBrotherEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.helper.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteSelViewTimeFragment extends BaseBackFragment implements View.OnClickListener {
    /**
     * InviteSelViewerFragment uses the same key string, so both fragments read the record id under
     * one key.
     */
    private static final String ARG_RECORD_ID = "arg_msg_rencaiId";
    private Long recordId;
    private TextView tvViewDate;
    private TextView tvViewTime;
    private Toolbar mToolbar;
    private TextView mTitleName;
    private Button btnNextStep;
    private Long companyId;
    private TimePickerView pvTime;

    /**
     * putLong unboxes both Long arguments, so passing null for either throws NullPointerException
     * here rather than later.
     */
    public static InviteSelViewTimeFragment newInstance(Long recordId, Long companyId) {
        Bundle args = new Bundle();
        args.putLong(ARG_RECORD_ID, recordId);
        args.putLong("companyId", companyId);
        InviteSelViewTimeFragment fragment = new InviteSelViewTimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; a fragment built any other way has no arguments
        // and fails on this line. A missing key reads as 0.
        companyId = getArguments().getLong("companyId");
        recordId = getArguments().getLong(ARG_RECORD_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_sel_view_time, container, false);
        // initView must run first: initData writes into tvViewDate, and the watcher added in
        // initView has to be in place to react to that text.
        initView(view);
        initData();
        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        mToolbar = ((Toolbar) view.findViewById(R.id.toolbar));
        mTitleName = ((TextView) view.findViewById(R.id.toolbar_title));
        mTitleName.setText(R.string.sel_time);
        tvViewDate = ((TextView) view.findViewById(R.id.tv_view_date));
        tvViewTime = ((TextView) view.findViewById(R.id.tv_view_time));
        btnNextStep = ((Button) view.findViewById(R.id.btn_next));

        tvViewDate.setOnClickListener(this);
        tvViewTime.setOnClickListener(this);
        btnNextStep.setOnClickListener(this);

        initToolbarNav(mToolbar);
        // One watcher serves both fields and recomputes from both texts on every change. Trace:
        // initData sets today's date while the time is still empty, so the button is disabled with
        // the ic_btn_noraml background; once a period name lands in tvViewTime, both are non-blank
        // and the button is enabled.
        TextWatcher txtWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("TAG", "beforeTextChanged--------------->");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("TAG", "onTextChanged--------------->");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isNotBlank(tvViewDate.getText().toString()) && StringUtils.isNotBlank(tvViewTime.getText().toString())) {
                    btnNextStep.setEnabled(true);
                    btnNextStep.setBackground(getResources().getDrawable(R.drawable.selector_btn_login));
                } else {
                    btnNextStep.setEnabled(false);
                    btnNextStep.setBackground(getResources().getDrawable(R.drawable.ic_btn_noraml));
                }

            }
        };
        tvViewDate.addTextChangedListener(txtWatcher);
        tvViewTime.addTextChangedListener(txtWatcher);
    }

    @Override
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // While this fragment is shown, the window resizes for the soft keyboard; onDestroyView
        // sets it back to pan.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_view_date:
            case R.id.tv_view_date:
                // pvTime is built in onCreateView through initData, so it exists before any click
                // can arrive.
                pvTime.show();
                break;
            case R.id.btn_next:
                // timeKey holds the id of the last period picked, not its display name; the date
                // is sent exactly as shown.
                EventBus.getDefault().post(new StartBrotherEvent(InviteSelViewerFragment.newInstance(recordId, companyId,tvViewDate.getText().toString(),timeKey)));
                break;
            case R.id.tv_view_time:
            case R.id.ll_view_time:
                // Each tap fetches the periods again for the date shown right now, so the list
                // follows the current date.
                postData();
                break;
            case R.id.iv_close_video:
                _mActivity.onBackPressed();
                break;
            default:
                break;
        }
    }

    private void initData() {
        // Uses the same yyyy-MM-dd pattern as getTime, so the request gets one date format
        // whichever way the date was set.
        tvViewDate.setText(DateFormat.format("yyyy-MM-dd", new java.util.Date()));
        initTimePicker();
    }


    /**
     * Stays null until a period is chosen in the options picker; it is passed as the "time"
     * argument of the next fragment.
     */
    private String timeKey;

    private void postData() {
        JSONObject params = new JSONObject();
        // A JSONException is only printed, so the request is still sent with whatever fields were
        // put before it.
        try {
            params.put("recordId", recordId);
            params.put("date",tvViewDate.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is parsed as CodeData<CascadeElementData>. Only code "200000" is acted on; any
        // other code, and a timeout, show no picker.
        new HttpUtils().postJsonData("/v3/v3/interview/getTimePeriod", params,
                new HttpUtils.HttpResultCallback() {
                    @Override
                    public void onCallbackDo(JSONObject result) {
                        Gson gs = new Gson();
                        LogUtils.d(result.toString());
                        CodeData<CascadeElementData> response = gs.fromJson(result.toString(), new TypeToken<CodeData<CascadeElementData>>() {
                        }.getType());
                        if ("200000".equals(response.getCode())) {
                            // elements is assigned before the message is sent, so the Handler and
                            // the picker listener read this reply's list.
                            elements = response.getData().getElements();
                            postDatahandler.sendEmptyMessage(-1);
                        }

                    }

                    @Override
                    public void onTimeout() {

                    }

                });
    }

    private List<CascadeData> elements;
    /**
     * The no-arg Handler binds to the looper of the thread that creates the fragment, so the
     * picker is built there no matter which thread the callback runs on. The getActivity() check
     * drops messages that arrive after the fragment is detached.
     */
    private Handler postDatahandler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    // A new picker is built for every reply. Choosing an entry stores its id in
                    // timeKey and its name in tvViewTime, and that text change fires the watcher.
                    OptionsPickerView pvOptions = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            timeKey = elements.get(options1).getId();
                            tvViewTime.setText(elements.get(options1).getName());
                        }
                    }).setCancelText(getResources().getString(R.string.cancel))
                            .setSubmitText(getResources().getString(R.string.sure))
                            .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                            .setSubmitColor(Color.WHITE)
                            .setCancelColor(Color.WHITE)
                            .setTitleColor(Color.WHITE).setDividerColor(getResources().getColor(R.color.hint))
                            .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                            .setContentTextSize(20)
                            .build();
                    // A single-level picker, so options1 is a direct index into the same elements
                    // list.
                    pvOptions.setPicker(elements);
                    pvOptions.show();
                    break;
            }
        }
    };


    private void initTimePicker() {
        //Calendar 用于设置当前时间
        Calendar selectedDate = Calendar.getInstance();

        //用于设置时间轴 开始时间
        Calendar startDate = Calendar.getInstance();
        // Date.getMonth() is zero-based like Calendar months, so it can be passed to Calendar.set
        // unchanged.
        java.util.Date date = new java.util.Date();
        startDate.setTime(date);
        int fetchYear = startDate.get(Calendar.YEAR);
        System.out.println(fetchYear);
        // Both bounds keep today's month and day; with year Y, the range runs from today in Y to
        // the same day in Y + 1.
        startDate.set(fetchYear, date.getMonth(), date.getDate());

        //用于设置时间轴 结束时间
        Calendar endDate = Calendar.getInstance();
        endDate.set(fetchYear + 1, date.getMonth(), date.getDate());


        //时间选择器
        pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The picked day is formatted by getTime and replaces the date text, which fires
                // the watcher again.
                tvViewDate.setText(getTime(date));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "点", "分", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(Color.WHITE)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE).setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title))
                .setContentSize(20)
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setBackgroundId(0xFFFFFF) //设置外部遮罩颜色
                .setDecorView(null)
                .build();
    }

    /**
     * Formats a day as yyyy-MM-dd, with a new formatter on each call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
