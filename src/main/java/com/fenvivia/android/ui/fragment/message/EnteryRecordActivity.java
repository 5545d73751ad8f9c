/*
 * Shows a company's entry (offer) records through PagedListActivity and adds companyId to each
 * page request. onCreate sets the layout and calls initList first, because the item-click listener
 * is attached to the wrapper adapter that initList creates. A tap passes the clicked offer's
 * recordId to EnteryRecordDetailActivity.
 */
package com.fenvivia.android.ui.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.fenvivia.android.R;
import com.fenvivia.android.adpater.EnteryRecordPagerAdapter;
import com.fenvivia.android.app.AppCore;
import com.fenvivia.android.data.CodeData;
import com.fenvivia.android.data.PageRespDto;
import com.fenvivia.android.entity.Offer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入职记录（企业账号）：本企业发出的 offer，分页取自 "/v3/interview/getEntryRecord"。下拉刷新从
 * 第一页重来，上拉用上一页最后一条的 reqKey 接着取；点一条打开它的入职详情（按面试记录 recordId）。
 */
public class EnteryRecordActivity extends PagedListActivity<Offer> {

    public EnteryRecordActivity() {
        super("/v3/interview/getEntryRecord", new TypeToken<CodeData<PageRespDto<Offer>>>() {
        }.getType(), R.id.vs_enteryrecord_null, "喔噢~还没有入职记录哦");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entery_record);
        initList(new EnteryRecordPagerAdapter(this), R.id.lrv_enteryrecord, R.id.iv_enteryrecord_back);
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's data list directly.
                Offer item = mAdapter.getDataList().get(position);
                Intent intent = new Intent(EnteryRecordActivity.this, EnteryRecordDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen gets only the record id as a long "recordId" extra, not the
                // whole Offer.
                bundle.putLong("recordId", item.getRecordId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void putParams(JSONObject data) throws JSONException {
        // Called by loadData after userId is put and before reqKey and pullType are put.
        data.put("companyId", AppCore.getInstance(this).getUserPrefs().getCompanyId());
    }
}
