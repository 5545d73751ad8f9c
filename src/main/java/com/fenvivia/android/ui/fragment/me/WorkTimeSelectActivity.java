/*
 * Lets a company account view and change its daily working hours. On start it builds the hour
 * lists, then fetches the stored hours from /company/getWorkTime and shows them as "start-end".
 * Tapping the row opens a two-wheel picker of a start hour and a later end hour. Confirming
 * updates the label and immediately posts the pair to /company/setWorkTime, reporting the outcome
 * in a snackbar.
 */
package com.fenvivia.android.ui.fragment.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fenvivia.android.R;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.helper.HttpUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkTimeSelectActivity extends BaseAction {

    private LinearLayout mLlTime;
    private ImageView mIvBack;
    private TextView mTvTime;
    /**
     * Last picked range; written only by the picker listener.
     */
    private String mTime;
    /**
     * mStartHours holds the start hours. mEndHours.get(i) holds the end hours allowed for start i.
     */
    private List<String> mStartHours = new ArrayList<>();
    private List<List<String>> mEndHours = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_time_select);
        mIvBack = (ImageView) findViewById(R.id.iv_workttimes_back);
        mTvTime = (TextView) findViewById(R.id.tv_workttimes_time);
        mLlTime = (LinearLayout) findViewById(R.id.ll_workttimes_time);
        mLlTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeView();
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initData runs inside onCreate, before any tap can open the picker, so the wheels have
        // data when shown.
        initData();
        getWorkDate();
    }

    /**
     * 提交工作时间
     */
    private void subWorkDate(final String bgTime, final String edTime) {
        // The label was already changed by the picker before this call, so it is not rolled back
        // when the server rejects the update.
        try {
            JSONObject params = new JSONObject();

            params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            params.put("bgTime", bgTime);
            params.put("edTime", edTime);

            new HttpUtils().postJsonData("/company/setWorkTime", params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Any code other than "200000" shows a fixed failure text; the server's
                        // message is not read.
                        if (result.getString("code").equals("200000")) {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "修改成功", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.SUCCESS).show();
                                }

                            });
                        } else {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "时间修改失败", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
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
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取工作时间
     */
    private void getWorkDate() {
        try {
            JSONObject params = new JSONObject();

            params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());

            new HttpUtils().postJsonData("/company/getWorkTime", params, new HttpUtils.HttpResultCallback() {


                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // On any other code nothing is shown and the label keeps its previous
                        // text. A missing bgTime or edTime key throws and is only logged.
                        if (result.getString("code").equals("200000")) {
                            JSONObject jo = result.getJSONObject("data");
                            final String bgTime = jo.getString("bgTime");
                            final String edTime = jo.getString("edTime");
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    mTvTime.setText(bgTime + "-" + edTime);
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
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化时间数据
     */
    private void initData() {
        // Builds 24 start hours, 00:00 to 23:00, and for each start i the end hours i+1 through
        // 24, with 24 written as 23:59 so every range ends within the day. Start i = 22 gets 23:00
        // and 23:59; i = 23 gets only 23:59; i = 0 gets 24 ends, 01:00 to 23:59. Hours below 10
        // get a leading zero.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                mStartHours.add("0" + i + ":00");
            } else {
                mStartHours.add(i + ":00");
            }

            List<String> datas = new ArrayList<>();
            for (int j = i + 1; j <= 24; j++) {
                if (j < 10) {
                    datas.add("0" + j + ":00");
                } else if (j == 24) {
                    datas.add("23:59");
                } else {
                    datas.add(j + ":00");
                }
            }

            // Added in the same pass as mStartHours.get(i), which keeps the two lists
            // index-aligned for the picker.
            mEndHours.add(datas);
        }
    }

    private void showTimeView() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                mTime = mStartHours.get(options1) + "-" + mEndHours.get(options1).get(option2);
                mTvTime.setText(mTime);
                // Saves on every confirmation; the screen has no separate save button.
                subWorkDate(mStartHours.get(options1), mEndHours.get(options1).get(option2));
            }
        })
                .setTitleText("")
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.sure))
                .setTitleBgColor(getResources().getColor(R.color.colorPrimary))//标题背景颜色
                .setSubmitColor(Color.WHITE)
                .setSubCalSize(14)
                .setTitleSize(15)
                .setContentTextSize(14)
                .setCancelColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .setDividerColor(getResources().getColor(R.color.hint))
                .setTextColorCenter(getResources().getColor(R.color.ll_tv_title)) //设置选中项文字颜色
                .setContentTextSize(20)
                .setCyclic(true, true, true)
                .build();

        pvOptions.setPicker(mStartHours,mEndHours);//二级选择器
        // Opens on start 09:00 (index 9) with end 10:00, the first entry of that start's list.
        pvOptions.setSelectOptions(9, 0);
        pvOptions.show();

    }

}
