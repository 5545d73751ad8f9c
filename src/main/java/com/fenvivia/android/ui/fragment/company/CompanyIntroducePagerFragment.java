/*
 * Fills the company introduction tab. It reads the company id from its arguments and, when the
 * view is created, requests the full company record on a background thread. From a reply with code
 * "200000" it keeps only the introduction text, which travels in a Message bundle to
 * postDatahandler and into the text view. A timeout shows a snackbar if the fragment is still
 * attached, and other codes are ignored.
 */
package com.fenvivia.android.ui.fragment.company;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.base.BaseFragment;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.entity.CompanyBean;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import org.json.JSONObject;

public class CompanyIntroducePagerFragment extends BaseFragment {
    private TextView mTextView;
    private Long companyId;
    /**
     * The "introduce" argument key holds the company id; the message bundle later reuses the same
     * key for the text.
     */
    public static CompanyIntroducePagerFragment newInstance(Long companyId) {

        Bundle args = new Bundle();
        args.putLong("introduce",companyId);
        CompanyIntroducePagerFragment fragment = new CompanyIntroducePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, companyId stays null.
            companyId = getArguments().getLong("introduce");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_introduce_tab_pager, container, false);
        mTextView = (TextView)view.findViewById(R.id.tv_introduce);
        // The request starts here, so mTextView is bound before any reply can reach the handler.
        requestData();
        return view;
    }
    /**
     * 获取详情的数据
     */
    private Handler postDatahandler = new Handler() {

        // Unlike the detail screens, the text comes from the message's data bundle and not from a
        // shared field.
        @Override
        public void handleMessage(Message msg) {
           mTextView.setText(msg.getData().getString("introduce"));
        }
    };

    private void postData() {
        JSONObject data = new JSONObject();
        try {
            data.put("companyId", companyId);
            new HttpUtils().postJsonData("/company/getCompanyInfo", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject msg) {
                    Gson gson = new Gson();
                    LogUtils.d(msg.toString());
                    CodeData<CompanyBean> code = gson.fromJson(msg.toString(), new TypeToken<CodeData<CompanyBean>>() {
                    }.getType());
                    // Other codes leave the text view unchanged.
                    if ("200000".equals(code.getCode())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("introduce",code.getData().getIntroduce());
                        Message message = new Message();
                        message.setData(bundle);
                        // sendMessage sets this handler as the target, so the text is applied on
                        // the main looper.
                        postDatahandler.sendMessage(message);
                    }

                }
                @Override
                public void onTimeout() {
                    // The activity check skips the snackbar once the fragment is detached; the
                    // post puts the work on the main thread.
                    mTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions from building or sending the request are only printed.
            e.printStackTrace();
        }
    }

    /**
     * 请求企业数据
     */
    private void requestData() {
        // Keeps the network call off the thread that calls onCreateView.
        new Thread() {
            @Override
            public void run() {
                super.run();
                postData();
            }
        }.start();

    }
}
