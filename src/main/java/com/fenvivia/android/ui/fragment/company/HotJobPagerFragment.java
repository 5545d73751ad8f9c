/*
 * Shows the published jobs of one company, grouped into job category tabs. After the view is
 * built, a new thread posts the company id to fetch the categories. Their success callback stores
 * them and sends message 2 to postDatahandler, which requests the first category's jobs and adds
 * one tab per category. Each job request posts the company and category ids, stores the returned
 * elements in mDataList and sends message 1, so the handler passes them to the adapter. Tapping a
 * tab requests the jobs of the category at that index, and tapping an item opens JobDetailActivity
 * with that job's fields.
 */
package com.fenvivia.android.ui.fragment.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.CompanyHotJobPagerAdapter;
import com.fenvivia.android.base.BaseFragment;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.JobBean;
import com.fenvivia.android.entity.JobPositionBean;
import com.fenvivia.android.event.TabSelectedEvent;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LogUtils;
import com.fenvivia.android.listener.OnItemClickListener;
import com.fenvivia.android.ui.fragment.home.JobDetailActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 简介：公司详情 => 在招职位 中滑动的2级标签页 的 职位 列表
 * 文件名称：HotJobPagerFragment
 */
public class HotJobPagerFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the company id and onCreate reads it back.
     */
    private static final String ARGS_PARAM = "args_company_id";

    /**
     * Company whose jobs are shown; it stays null when the fragment has no arguments, and it is
     * sent as-is in both request bodies.
     */
    private Long companyId;
    private RecyclerView mRecy;
    private RecyclerView mRvP;
    private CompanyHotJobPagerAdapter mAdapter;
    private TabLayout mTl;
    /**
     * Jobs from the last successful category request; item clicks index into it by adapter
     * position, so it must be the same list the adapter was given.
     */
    List<JobPositionBean> mDataList;
    /**
     * Categories in server order; tab i is created from element i, which is why a tab's position
     * can be used directly as an index into this list.
     */
    List<JobBean> mjobCategroyList;

    /**
     * True while the summed scroll offset in mScrollTotal is zero or less; onTabSelectedEvent
     * reads it to skip scrolling when the list is already at the top.
     */
    private boolean mInAtTop = true;
    private int mScrollTotal;

    /**
     * Stores the id in the arguments Bundle so it survives fragment recreation; putLong unboxes
     * companyId, so a null id throws NullPointerException here.
     */
    public static HotJobPagerFragment newInstance(Long companyId) {
        Bundle args = new Bundle();
        args.putLong(ARGS_PARAM, companyId);
        HotJobPagerFragment f = new HotJobPagerFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong returns 0 when the key is absent from a non-null Bundle, so a missing id
            // reads as 0 rather than null.
            companyId = getArguments().getLong(ARGS_PARAM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_job_tab_pager, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Registered each time the view is created and unregistered in onDestroyView; EventBus
        // rejects registering a subscriber twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        mRecy = (RecyclerView) view.findViewById(R.id.recy);
        mRvP = (RecyclerView) view.findViewById(R.id.rv_hjp_p);
        mTl = (TabLayout) view.findViewById(R.id.tabLayout2);
        mAdapter = new CompanyHotJobPagerAdapter(_mActivity);

        mRecy.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        mRecy.setLayoutManager(manager);
        mRecy.setAdapter(mAdapter);

        mRecy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is signed, so the total tracks net movement; for example, scrolling down 300
                // and then up 300 gives 300 and then 0, and mInAtTop becomes true again.
                mScrollTotal += dy;
                if (mScrollTotal <= 0) {
                    mInAtTop = true;
                } else {
                    mInAtTop = false;
                }
            }
        });

        mTl.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // The index lookup depends on tabs having been added in the same order as
            // mjobCategroyList; the chosen category's jobs are then fetched through requestData.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 职位分类的列表
                requestData(mjobCategroyList.get(tab.getPosition()).getId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // 职位子页点击事件
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            // Reads mDataList at the clicked position and copies its fields into extras for
            // JobDetailActivity; the println only writes the position name to standard output.
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                System.out.println(mDataList.get(position).getPositionName());
                JobPositionBean data = mDataList.get(position);

                Intent intent = new Intent(getContext(), JobDetailActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("positionName", data.getPositionName());
                bundle.putString("cityName", data.getCityName());
                bundle.putString("workExp", data.getWorkExp());
                bundle.putString("edu", data.getEdu());
                bundle.putString("wproperty", data.getWproperty());
                bundle.putString("salaryDesc", data.getSalaryDesc());
                bundle.putString("companyName", data.getCompanyName());
                bundle.putString("logoUrl", data.getLogoUrl());
                bundle.putString("companyProperty", data.getCompanyProperty());
                bundle.putString("companyRanges", data.getCompanyRanges());
                bundle.putString("welfare", data.getWelfare());
                bundle.putString("positionLabel", data.getPositionLabel());
                bundle.putString("jobDesc", data.getJobDesc());
                bundle.putBoolean("hashPostCollection", data.isHashPostCollection());
                bundle.putBoolean("recommendOneself", data.isRecommendOneself());
                bundle.putLong("companyId", data.getCompanyId());
                bundle.putLong("id", data.getId());
                // collectionId is added only when it is non-zero, so the detail screen finds the
                // key missing rather than set to 0.
                if (0 != data.getCollectionId()) {
                    bundle.putLong("collectionId", data.getCollectionId());
                }
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

        // The category request starts on a new thread instead of the main thread; its result
        // reaches the UI only through postDatahandler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                postCategoryData();
            }
        }.start();
    }

    /**
     * Called by EventBus while the fragment is registered; only position 0, together with a list
     * that is not at the top, triggers a smooth scroll back to the first item.
     */
    @Subscribe
    public void onTabSelectedEvent(TabSelectedEvent event) {
        if (event.position == 0 && !mInAtTop)
            scrollToTop();
    }

    private void scrollToTop() {
        mRecy.smoothScrollToPosition(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter detaches the list from mAdapter while the view is torn down.
        mRecy.setAdapter(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 职位列表查询
     *
     * @param categoryId 职位分类id
     */
    private void postData(Long categoryId) {

        // A null companyId or categoryId leaves its key out of the body, because JSONObject.put
        // with a null value removes the mapping.
        JSONObject data = new JSONObject();
        try {
            data.put("companyId", companyId);
            data.put("jobCategoryId", categoryId);

            new HttpUtils().postJsonData("/companyJob/findPublishJobByCompany", data, new HttpUtils.HttpResultCallback() {

                @Override
                public void onCallbackDo(JSONObject result) {
                    // 职位数据json转对象list集合
                    Gson gson = new Gson();
                    // The TypeToken keeps the full generic type, so Gson builds a CodeData holding
                    // a page whose getElements returns JobPositionBean objects.
                    CodeData<PageRespDto<JobPositionBean>> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<PageRespDto<JobPositionBean>>>() {
                    }.getType());

                    // 如200时
                    if ("200000".equals(codeData.getCode())) {
                        // Only the code string "200000" stores the page's elements; any other code
                        // leaves mDataList and the adapter unchanged. The list is written here and
                        // read by the handler after message 1 arrives.
                        mDataList = codeData.getData().getElements();
                        Bundle bundle = new Bundle();
                        bundle.putInt("msg", 1);
                        Message message = new Message();
                        message.setData(bundle);
                        postDatahandler.sendMessage(message);
                    }
                }

                @Override
                public void onTimeout() {
                    // post moves the snackbar onto the main thread; the null check skips it once
                    // the fragment is no longer attached to an activity.
                    mRecy.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), Snackbar.LENGTH_SHORT, 0)
                                    .setPromptThemBackground(Prompt.ERROR)
                                    .show();
                        }
                    });
                }

            });
        } catch (Exception e) {
            // Exceptions from building the body or starting the request are only printed; no retry
            // or user message follows.
            e.printStackTrace();
        }

    }

    /**
     * post职位分类数据
     */
    private void postCategoryData() {

        JSONObject data = new JSONObject();
        try {
            data.put("companyId", companyId);

            new HttpUtils().postJsonData("/companyJob/getJobCategoryByCompany", data, new HttpUtils.HttpResultCallback() {

                @Override
                public void onCallbackDo(JSONObject result) {
                    // 职位分类json转对象list集合
                    Gson gson = new Gson();
                    // Parses the response as a CodeData wrapping a plain list of JobBean, the same
                    // envelope the job request uses.
                    CodeData<List<JobBean>> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<List<JobBean>>>() {
                    }.getType());

                    // 如200时
                    if ("200000".equals(codeData.getCode())) {
                        // On success the new category list replaces any earlier one, and message 2
                        // tells the handler to request jobs and build the tabs.
                        mjobCategroyList = codeData.getData();
                        Bundle bundle = new Bundle();
                        bundle.putInt("msg", 2);
                        Message message = new Message();
                        message.setData(bundle);
                        postDatahandler.sendMessage(message);
                    }
                }

                @Override
                public void onTimeout() {
                    // Same timeout handling as in postData, except that it is posted through mRvP.
                    mRvP.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            TSnackbar.make(getActivity().getWindow().getDecorView(), getString(R.string.net_error_time), Snackbar.LENGTH_SHORT, 0)
                                    .setPromptThemBackground(Prompt.ERROR)
                                    .show();
                        }
                    });
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在主线程中更新职位列表和分类标签
     */
    private Handler postDatahandler = new Handler() {
        // Created without a Looper argument, so it handles messages on the looper of the thread
        // that constructs the fragment. The "msg" value picks the branch, and a missing key reads
        // as 0, which matches neither branch.
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d("handleMessage:" + msg.getData().getInt("msg"));
            int data = msg.getData().getInt("msg");
            if (1 == data) {
                // 初始化adapter
                mAdapter.setDatas(mDataList);
            } else if (2 == data) {
                // An absent or empty category list adds no tabs and requests no jobs, which leaves
                // the list blank.
                if (mjobCategroyList == null || mjobCategroyList.isEmpty()) {
                    return;
                }
                // 初始化分类list
                requestData(mjobCategroyList.get(0).getId());

                // Only the first tab is added as selected; with three categories, tabs 0, 1 and 2
                // mirror list indices 0, 1 and 2.
                for (int i = 0; i < mjobCategroyList.size(); i++) {
                    if (i == 0)
                        mTl.addTab(mTl.newTab().setText(mjobCategroyList.get(i).getPositionName()), true);
                    else
                        mTl.addTab(mTl.newTab().setText(mjobCategroyList.get(i).getPositionName()));
                }
            }
        }
    };

    /**
     * 请求数据
     *
     * @param categoryId 职位分类id
     */
    private void requestData(Long categoryId) {
        // run is called directly, so postData starts within this call on the caller's thread; no
        // new thread is created.
        ReqData reqData = new ReqData(categoryId);
        reqData.run();
    }


    /**
     * Runnable wrapper that carries one category id into postData.
     */
    class ReqData implements Runnable {
        Long categoryId;

        /**
         * 请求数据的任务
         *
         * @param categoryId 职位分类id
         */
        public ReqData(Long categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        public void run() {
            postData(categoryId);
        }
    }
}
