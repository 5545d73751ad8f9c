/*
 * Configures PagedListActivity for the "who is interested in me" list, passing it the endpoint,
 * the Gson page type, the empty-state stub and the hint. onCreate sets the layout before initList,
 * because initList looks up the views by id.
 */
package com.fenvivia.android.ui.fragment.message;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.BeInterestedAdapter;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.BeInterestedBean;

/**
 * 对我感兴趣的人（企业账号）：浏览过本企业的人才，分页取自 "/chance/getBrowseMe"（与个人账号的
 * “谁看过我”同一接口，后台按 userId 的身份作答）。下拉刷新从第一页重来，上拉用上一页最后一条的
 * reqKey 接着取。
 */
public class BeInterestedForMeActivity extends PagedListActivity<BeInterestedBean> {

    public BeInterestedForMeActivity() {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
        // BeInterestedBean items and not plain maps.
        super("/chance/getBrowseMe", new TypeToken<CodeData<PageRespDto<BeInterestedBean>>>() {
        }.getType(), R.id.vs_beinterested_null, "喔噢~还没有人对你感兴趣哦");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_interested_for_me);
        initList(new BeInterestedAdapter(this), R.id.lrv_beinterested, R.id.iv_beinterested_back);
    }
}
