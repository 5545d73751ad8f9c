/*
 * Shows a company user a swipeable stack of candidate cards loaded from the server and turns each
 * swipe into a reject or collect request. onCreate wires the views, seeds the position filter
 * list, then calls loadData for the cards and loadDataPop for the company's open positions. A left
 * exit calls rejectData and a right exit calls collectData; on success each reloads the first
 * page, while removeFirstObjectInAdapter drops the swiped card at once. Tapping the title opens a
 * popup of positions, and the chosen position's id is stored in mPositionId for the next loadData.
 * Network callbacks post their UI work through mIvBack.post so that it runs on the UI thread.
 */
package com.fenvivia.android.ui.fragment.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.baselistadapter.CommonAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.app.SeekingApp;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.comm.Constant;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.LookingForRencai;
import com.fenvivia.android.entity.PositionBean;
import com.fenvivia.android.helper.GlideRoundTransform;
import com.fenvivia.android.helper.HttpUtils;
import com.fenvivia.android.helper.LoaddingUtils;
import com.fenvivia.android.helper.StringUtils;
import com.fenvivia.android.ui.fragment.me.PositionManagementActivity;
import com.fenvivia.android.weiget.selectuser2.SwipeFlingAdapterView;
import com.taobao.accs.ACCSManager;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the fling listener and the item click listener of the card stack, so the stack's
 * callbacks land in the overrides at the end of this class.
 */
public class SelectUserActivity extends BaseAction implements SwipeFlingAdapterView.onFlingListener, SwipeFlingAdapterView.OnItemClickListener {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private
    // 甩牌UI
    SwipeFlingAdapterView mSfv;
    private UserAdapter mAdapter;
    private ImageView mIvLeft, mIvRight;
    /**
     * Set to the reqKey of the last card after a non-empty load and cleared when the position
     * changes; loadData itself always asks for the first page.
     */
    private String lastReqKey = null;
    private LoaddingUtils mUtils;
    /**
     * JSON of the card list from the most recent successful load, handed to the resume screen when
     * a card is tapped.
     */
    private String mContentResult;
    private LinearLayout mLlBottom;
    private ImageView mIvM;
    /**
     * Null until the first empty or failed load inflates vsNull; kept afterwards and only toggled,
     * because a ViewStub can be inflated just once.
     */
    private View inflate;
    private ViewStub vsNull;
    private ListView mLv;
    private PopupWindow popupWindow;
    private View mPopView;
    /**
     * Flipped by title taps: a tap opens the popup and sets it, and the next tap only clears it
     * without dismissing anything.
     */
    private boolean isShow;
    /**
     * Rows of the popup list: index 0 is the entry seeded in onCreate, followed by the open
     * positions that loadDataPop appends.
     */
    private List<PositionBean> mDataPos = new ArrayList<>();
    private CommonAdapter<PositionBean> mAdaprerP;
    /**
     * Sent as positionId by loadData; it starts at 0, which loadData's comment marks as the
     * request for all positions.
     */
    private long mPositionId ;// 岗位id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user);
        mUtils = new LoaddingUtils(this);
        // The loading indicator started here is stopped by whichever loadData callback runs first.
        mUtils.start();
        // The popup content is inflated once and reused by every showPop call, so the list and its
        // adapter survive between openings.
        mPopView = LayoutInflater.from(this).inflate(R.layout.popwin_home_video_resume_job, null, false);
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release below the top edge of ll_popw_year_bottom dismisses the popup. For
                // example, if that edge is at 600 px, a release at y=700 closes it and one at
                // y=300 does not. Returning true consumes every touch on the popup root.
                int height = mPopView.findViewById(R.id.ll_popw_year_bottom).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y > height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });
        mIvM = (ImageView) findViewById(R.id.iv_selectu_masking);
        mLv = (ListView) mPopView.findViewById(R.id.lv_job);
        mSfv = (SwipeFlingAdapterView) findViewById(R.id.sfu_selectu);
        mIvBack = (ImageView) findViewById(R.id.iv_selectu_back);
        mIvLeft = (ImageView) findViewById(R.id.iv_selectu_left);
        mIvRight = (ImageView) findViewById(R.id.iv_selectu_right);
        mTvTitle = (TextView) findViewById(R.id.tv_selectu_title);
        mLlBottom = (LinearLayout) findViewById(R.id.ll_selectu_bottom);
        vsNull = (ViewStub) findViewById(R.id.vs_selectu_null);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The fling listener and click listener must be set before cards arrive so that every
        // swipe reaches rejectData or collectData.
        mSfv.setIsNeedSwipe(true);
        mSfv.setFlingListener(this);
        mSfv.setOnItemClickListener(this);
        mAdapter = new UserAdapter();
        mSfv.setAdapter(mAdapter);
        // The bottom buttons make the card view swipe the top card programmatically, as if the
        // user had flung it.
        mIvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSfv.swipeLeft();
            }
        });
        mIvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSfv.swipeRight();
            }
        });
        mTvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the opening path calls showPop; a second tap just resets the flag, and the
                // popup itself closes through its own touch or outside-tap handling.
                if (!isShow) {
                    showPop();
                    isShow = true;
                } else {
                    isShow = false;

                }
            }
        });
        mIvM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIvM.setVisibility(View.GONE);
            }
        });
        // 岗位
        mAdaprerP = new CommonAdapter<PositionBean>(this, mDataPos, R.layout.popup_list_header) {
            @Override
            public void convert(com.fenvivia.android.adpater.baselistadapter.ViewHolder helper, int position, PositionBean item) {
                ImageView ivSelect = (ImageView) helper.getView(R.id.iv_list_select);
                TextView tvPos = (TextView) helper.getView(R.id.tv_list_pos);
                // The selected row shows its check mark and black text; every other row hides the
                // mark with INVISIBLE, which keeps the row layout the same width.
                if (item.isSelect()) {
                    ivSelect.setVisibility(View.VISIBLE);
                    tvPos.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ivSelect.setVisibility(View.INVISIBLE);
                    tvPos.setTextColor(getResources().getColor(R.color.ll_tv_title));
                }
                tvPos.setText(item.getPositionName());
                helper.setText(R.id.tv_list_salary, item.getSalaryDesc());
            }
        };
        mLv.setAdapter(mAdaprerP);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps a single selection: clear every flag, mark the tapped row, refresh, close
                // the popup, store the position id, drop the page key, then reload the cards for
                // that position.
                resetData();
                mTvTitle.setText(mDataPos.get(i).getPositionName());
                mDataPos.get(i).setSelect(true);
                mAdaprerP.notifyDataSetChanged();
                popupWindow.dismiss();
                mPositionId = mDataPos.get(i).getId();
                lastReqKey = null;

                loadData();
            }
        });

        // The seeded entry is added before loadDataPop runs, and loadDataPop only appends, so this
        // entry stays at index 0 and starts selected.
        PositionBean oneDate = new PositionBean("全部");
        oneDate.setSelect(true);
        oneDate.setSalaryDesc("所有薪酬");
        mDataPos.add(oneDate);
        // Both requests start together; neither waits for the other.
        loadData();
        loadDataPop();
    }

    /**
     * 拒绝人才
     */
    private void rejectData(String recordId) {
        // Sends the logged-in user's id with the card's record id; a JSONException while building
        // the body is only printed and no request is made.
        try {
            JSONObject params = new JSONObject();
            params.put("userId", AppCore.getInstance(this).getUserPrefs().getUserId());
            params.put("recordId", recordId);
            String url = "/v3/interview/rejectRencai";
            new HttpUtils().postJsonData(url, params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // On the success code a snackbar is shown and loadData fetches the first
                        // page again, which replaces the whole card list.
                        if (result.getString("code").equals("200000")) {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "已拒绝该人才", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    loadData();
                                }
                            });
                        } else {
                            // Any other code shows the server's message and leaves the cards as
                            // they are.
                            final String msg = result.getString("message");
                            mIvBack.post(new Runnable() {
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

    /**
     * 收藏人才
     */
    private void collectData(String recordId, long userId) {
        // Here userId is the candidate's id taken from the card, unlike rejectData, which sends
        // the logged-in user's id; the company id comes from the stored preferences.
        try {
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            params.put("recordId", recordId);
            String url = "/v3/interview/collectionRencai";
            new HttpUtils().postJsonData(url, params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        // Success shows a confirmation and reloads the first page, just as
                        // rejectData does.
                        if (result.getString("code").equals("200000")) {
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    TSnackbar.make(getWindow().getDecorView(), "已收藏", -1, 0).setPromptThemBackground(Prompt.SUCCESS).show();
                                    loadData();
                                }
                            });
                        } else {
                            final String msg = result.getString("message");
                            mIvBack.post(new Runnable() {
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

    /**
     * 请求公司在招岗位，刷新pop列表
     */

    private void loadDataPop() {
        // Asks for the company's positions; a non-success code is ignored silently and leaves the
        // popup with only the seeded entry.
        try {
            JSONObject params = new JSONObject();

            params.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
            String url = "/companyJob/getJobByCompany";
            new HttpUtils().postJsonData(url, params, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    try {
                        if (result.getString("code").equals("200000")) {
                            // Each element needs positionName, id, salaryDesc and status; a
                            // missing key throws JSONException, which stops the loop, so rows
                            // added before it stay in the list.
                            JSONArray arrayJson = result.getJSONObject("data").getJSONArray("elements");
                            for (int i = 0; i < arrayJson.length(); i++) {
                                JSONObject jsonObject = arrayJson.getJSONObject(i);
                                PositionBean positionBean = new PositionBean(jsonObject.getString("positionName"));
                                positionBean.setId(jsonObject.getInt("id"));
                                positionBean.setSalaryDesc(jsonObject.getString("salaryDesc"));
                                positionBean.setStatus(jsonObject.getInt("status"));
                                // Only entries with status 1 are appended. For example, elements
                                // with statuses 1, 0, 1 add two rows after the seeded entry.
                                if (positionBean.getStatus() == 1) {
                                    mDataPos.add(positionBean);

                                }
                            }
                            // The list is filled inside the callback, and only the adapter refresh
                            // is posted to the UI thread.
                            mIvBack.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdaprerP.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeout() {
                   // A timeout shows the network error and adds no positions.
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

    /**
     * Clears the flag on every row, including the seeded one, before a new row is marked.
     */
    private void resetData() {
        for (int i = 0; i < mDataPos.size(); i++) {
            mDataPos.get(i).setSelect(false);
        }
    }

    private void showPop() {
        // A new PopupWindow is built around the same mPopView on each call, full screen and
        // anchored under the title with no offset.
        popupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popupAnimation); // 设置动画
        // A background drawable is set so that taps outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置背景，点击pop外侧消失
        popupWindow.setOutsideTouchable(true); // 设置点击外面可以取消显示
        popupWindow.setTouchable(true); // 设置可以点击
        popupWindow.showAsDropDown(mTvTitle, 0, 0);
    }

    /**
     * Backs the card stack; the list is replaced on every load and only shrinks from the front as
     * cards are swiped.
     */
    class UserAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private ArrayList<LookingForRencai> objs = new ArrayList<LookingForRencai>();

        public UserAdapter() {
            super();
            mInflater = LayoutInflater.from(SelectUserActivity.this);

        }

        /**
         * Clears before adding, so each loadData result replaces the current cards instead of
         * being appended to them.
         */
        public void addAll(Collection<LookingForRencai> collection) {
            objs.clear();
            objs.addAll(collection);
            notifyDataSetChanged();
        }

        public void clear() {
            objs.clear();
            notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            return objs.isEmpty();
        }

        /**
         * Out-of-range indexes are ignored, so remove(0) on an empty list does nothing and throws
         * nothing.
         */
        public void remove(int index) {
            if (index > -1 && index < objs.size()) {
                objs.remove(index);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return objs.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list instead of throwing on get.
            return objs == null || objs.size() == 0 ? null : objs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so ids change as cards are removed from the front.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its tagged holder so that the view lookups run only when a
            // card view is first inflated.
            ViewHolder myViewHolder =null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_select_user, parent, false);
                myViewHolder = new ViewHolder(convertView);
                convertView.setTag(myViewHolder);
            } else {
                myViewHolder = (ViewHolder) convertView.getTag();
            }

            // fill data
            myViewHolder.mTvIntroduce.setText(objs.get(position).getIntroduction());
            myViewHolder.mTvName.setText(objs.get(position).getUserName());
            // Numbers are joined to an empty string because setText with an int would be read as a
            // resource id.
            myViewHolder.mTvExperienceCount.setText("" + objs.get(position).getProjectExp());
            myViewHolder.mTvWorkCount.setText("" + objs.get(position).getWorkHisNum());
            myViewHolder.mTvProductionCount.setText("" + objs.get(position).getWorksShowNum());
            // A null or empty self-recommended position falls back to the fixed text.
            if (objs.get(position).getSelfPositionName() != null && !objs.get(position).getSelfPositionName().equals("")) {
                myViewHolder.mTvIntention.setText("自荐职位：" + objs.get(position).getSelfPositionName());
            } else {
                myViewHolder.mTvIntention.setText("自荐职位：无");
            }

            myViewHolder.mTvPosition.setText(objs.get(position).getLastPositionName());
            // Only the gender value "1" gets the man icon; any other value, null included, gets
            // the other icon.
            if ("1".equals(objs.get(position).getGender())) {
                myViewHolder.mIvSex.setImageResource(R.drawable.ic_man);
            } else {
                myViewHolder.mIvSex.setImageResource(R.drawable.ic_wm);
            }

            // The relative path is joined to the base URL constant, then loaded with full disk
            // caching, centre crop and corners of radius 10, with the same placeholder shown while
            // loading and on error.
            String backUrl = Constant.VIDEO_URL + objs.get(position).getBackUrl();
            if (StringUtils.isNotBlank(backUrl)) {
                Glide.with(SeekingApp.getApplication())
                        .load(backUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.img_takeplace)
                        .error(R.drawable.img_takeplace)
                        .bitmapTransform(new CenterCrop(SeekingApp.getApplication()), new GlideRoundTransform(SeekingApp.getApplication(), 10))
                        .into(myViewHolder.mIvImg);
            }
            // The avatar is joined to the portrait base URL, cropped to a circle and faded in over
            // 1000 ms, with the default head icon as placeholder and on error.
            String avatarUrl = Constant.PORTRAIT_URL + objs.get(position).getAvatarUrl();
            if (StringUtils.isNotBlank(avatarUrl)) {
                //头像url
                Glide.with(SeekingApp.getInstance()).load(avatarUrl).bitmapTransform(new CropCircleTransformation(ACCSManager.mContext)).crossFade(1000).placeholder(R.drawable.icon_head).error(R.drawable.icon_head).into(myViewHolder.mIvHead);

            }
            return convertView;
        }

        /**
         * Holds the views of one card so getView can refill them without calling findViewById
         * again.
         */
        class ViewHolder {

            private ImageView mIvHead;
            private ImageView mIvImg;
            private ImageView mIvSex;
            private TextView mTvName;
            private TextView mTvIntroduce;
            private TextView mTvPosition;
            private TextView mTvIntention;
            private TextView mTvWorkCount;
            private TextView mTvExperienceCount;
            private TextView mTvProductionCount;

             ViewHolder(View itemView) {
                 mIvHead = (ImageView) itemView.findViewById(R.id.iv_suitem_head);
                 mIvImg = (ImageView) itemView.findViewById(R.id.iv_suitem_img);
                 mIvSex = (ImageView) itemView.findViewById(R.id.iv_suitem_sex);
                 mTvName = (TextView) itemView.findViewById(R.id.tv_suitem_name);
                 mTvIntroduce = (TextView) itemView.findViewById(R.id.tv_suitem_introduction);
                 mTvPosition = (TextView) itemView.findViewById(R.id.tv_suitem_position);
                 mTvIntention = (TextView) itemView.findViewById(R.id.tv_suitem_intention);
                 mTvWorkCount = (TextView) itemView.findViewById(R.id.tv_suitem_work);
                 mTvExperienceCount = (TextView) itemView.findViewById(R.id.tv_suitem_experience);
                 mTvProductionCount = (TextView) itemView.findViewById(R.id.tv_suitem_production);
            }

            @Override
            public String toString() {
                // Returns a fixed label whatever the card shows.
                return "[Card:dd]";
            }
        }
    }

    /**
     * 加载数据 表示请求第一页数据
     */
    private void loadData() {
        // Always asks for the first page: pullType 0 and pageSize 8, filtered by mPositionId and
        // sent with the company and user ids from the preferences.
        JSONObject data = new JSONObject();
        try {
            data.put("pullType", 0);// 0第一页 1上拉
            data.put("reqKey", null);
             data.put("positionId", mPositionId);// 岗位id 0 请求全部
            data.put("pageSize", 8);
            data.put("companyId", SeekingApp.getInstance().getAppCore().getUserPrefs().getCompanyId());
            data.put("userId", SeekingApp.getInstance().getAppCore().getUserPrefs().getUserId());
            new HttpUtils().postJsonData("/v3/interview/getRencaiSponsor", data, new HttpUtils.HttpResultCallback() {
                @Override
                public void onCallbackDo(JSONObject result) {
                    // Parses the whole response into the typed wrapper with Gson before checking
                    // the code.
                    Gson gson = new Gson();
                    CodeData<PageRespDto<LookingForRencai>> codeData = gson.fromJson(result.toString(), new TypeToken<CodeData<PageRespDto<LookingForRencai>>>() {
                    }.getType());
                    if (codeData.getCode().equals("200000")) {
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {
                                // Stops the loading indicator before the views are updated.
                                mUtils.stop();

                                mContentResult = gson.toJson(codeData.getData().getElements());
                                // With cards: hide any empty view, show the mask only when the
                                // server sets showPlate, show the swipe buttons, and keep the last
                                // card's reqKey. For example, eight cards give lastReqKey from the
                                // card at index 7.
                                if (codeData.getData().getElements().size() > 0) { // 有数据
                                    if (inflate != null) {
                                        inflate.setVisibility(View.GONE);
                                    }

                                    if (codeData.getData().isShowPlate()) {
                                        mIvM.setVisibility(View.VISIBLE);
                                    } else {
                                        mIvM.setVisibility(View.GONE);
                                    }
                                    mLlBottom.setVisibility(View.VISIBLE);
                                    lastReqKey = codeData.getData().getElements().get(codeData.getData().getElements().size() - 1).getReqKey();

                                } else {
                                    // With no cards the mask and buttons are hidden and the empty
                                    // view is inflated on the first occasion or shown again after
                                    // that.
                                    mIvM.setVisibility(View.GONE);
                                    mLlBottom.setVisibility(View.GONE);
                                    try {
                                        if (inflate == null) {
                                            inflate = vsNull.inflate();
                                        } else {
                                            inflate.setVisibility(View.VISIBLE);
                                        }
                                        // When isPublishJob is true the button opens
                                        // PositionManagementActivity; otherwise it closes this
                                        // screen. Any exception while filling the empty view is
                                        // swallowed.
                                        if (codeData.getData().isPublishJob()) {
                                            ((TextView) inflate.findViewById(R.id.tv_pm_addp)).setText("去发布");
                                            ((TextView) inflate.findViewById(R.id.tv_pm_hint)).setText("您还未发布职位");
                                            inflate.findViewById(R.id.tv_pm_addp).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent1 = new Intent(SelectUserActivity.this, PositionManagementActivity.class);
                                                    startActivity(intent1);
                                                }
                                            });
                                        } else {
                                            ((TextView) inflate.findViewById(R.id.tv_pm_addp)).setText("去邀约");
                                            ((TextView) inflate.findViewById(R.id.tv_pm_hint)).setText("还没有人才自荐上来");
                                            inflate.findViewById(R.id.tv_pm_addp).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finish();
                                                }
                                            });
                                        }


                                    } catch (Exception e) {
                                    }
                                }

                                // Runs on both branches, so an empty result also clears the cards
                                // left over from the last load.
                                mAdapter.addAll(codeData.getData().getElements());

                                mAdapter.getCount();

                            }
                        });
                    } else {
                        // On an error code the message is shown, the loader is stopped and the
                        // empty view appears with whatever texts it already has.
                        mIvBack.post(new Runnable() {
                            @Override
                            public void run() {

                                TSnackbar.make(getWindow().getDecorView(), "" + codeData.getMessage(), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                                mUtils.stop();
                                mIvM.setVisibility(View.GONE);
                                mLlBottom.setVisibility(View.GONE);
                                if (inflate == null) {
                                    inflate = vsNull.inflate();
                                } else {
                                    inflate.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }

                }

                @Override
                public void onTimeout() {
                    // A timeout stops the loader and shows the network error, and the current
                    // cards stay as they were.
                    mIvBack.post(new Runnable() {
                        @Override
                        public void run() {
                            mUtils.stop();
                            TSnackbar.make(getWindow().getDecorView(), getString(R.string.net_error_time), -1, 0).setPromptThemBackground(Prompt.ERROR).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the card view after a fling; dropping index 0 keeps the adapter's front in step
     * with the top card on screen.
     */
    @Override
    public void removeFirstObjectInAdapter() {
        mAdapter.remove(0);
    }


    /**
     * 卡片滑出左边
     */
    @Override
    public void onLeftCardExit(Object dataObject) {
        // The exiting object is the LookingForRencai from the adapter, so its record id is sent
        // with the reject request.
        rejectData(((LookingForRencai) dataObject).getRecordId());
    }

    /**
     * 卡片滑出右边
     */
    @Override
    public void onRightCardExit(Object dataObject) {
        // Sends the card's record id and the candidate's user id with the collect request.
        collectData(((LookingForRencai) dataObject).getRecordId(), ((LookingForRencai) dataObject).getUserId());
    }

    /**
     * Only logs the remaining count; no further page is requested here.
     */
    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
        Log.e("info", "itemsInAdapter=" + itemsInAdapter);

    }

    @Override
    public void onScroll(float scrollProgressPercent, float scrollXProgress) {

    }

    /**
     * Opens MyVideoResumeActivity with the JSON of the last loaded list and a fixed index 0; the
     * clicked dataObject itself is not read.
     */
    @Override
    public void onItemClicked(MotionEvent event, View v, Object dataObject) {
        Intent intent = new Intent(SelectUserActivity.this, MyVideoResumeActivity.class);
        intent.putExtra("mContentResult", mContentResult);
        intent.putExtra("mPosition", 0);
        startActivity(intent);
    }

}
