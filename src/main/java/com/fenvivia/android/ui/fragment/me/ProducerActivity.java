/*
 * Shows a fixed list of credit lines, one text row per string, with a back button that closes the
 * screen.
 */
package com.fenvivia.android.ui.fragment.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvivia.android.R;
import com.fenvivia.android.adpater.baselistadapter.CommonAdapter;
import com.fenvivia.android.adpater.baselistadapter.ViewHolder;
import com.fenvivia.android.base.BaseAction;

import java.util.ArrayList;
import java.util.List;

public class ProducerActivity extends BaseAction {


    private ImageView mIvBack;
    private ListView mLv;
    private CommonAdapter<String> mAdapter;
    private List<String> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_producer);
        mIvBack = (ImageView) findViewById(R.id.iv_producer_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mLv = (ListView) findViewById(R.id.ll_producer);
        // initData must fill mDatas before the adapter is built, since the adapter receives the
        // list up front and nothing notifies it later.
        initData();
        mAdapter = new CommonAdapter<String>(this,mDatas,R.layout.item_producer) {
            @Override
            public void convert(ViewHolder helper, int position, String item) {
                helper.setText(R.id.tv_item_producer_name, item);
            }
        };
        mLv.setAdapter(mAdapter);

    }

    /**
     * Adds the fixed entries in display order; the last one is a closing line and not a single
     * name.
     */
    private void initData() {
        mDatas.add("Alex Morgan");
        mDatas.add("Jamie Carter");
        mDatas.add("Sam Taylor");
        mDatas.add("Robin Hayes");
        mDatas.add("Casey");
        mDatas.add("Drew");
        mDatas.add("Jordan Blake");
        mDatas.add("及所有创始未来团队成员");
    }
}
