/*
 * Walks the user through a mock-interview guide: an intro layout first, then six image pages in a
 * pager with one radio button per page. mCurPage tracks the position, with -1 meaning the intro is
 * shown. doNextPage and doLastpage move it, switch between the intro and the pager, and call
 * setSelectRadio to keep the radios in step. Going forward from the last page opens
 * SimulateInterviewActivity2. A SimulateInterviewFinish event whose isFinish is true closes this
 * screen.
 */
package com.fenvivia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvivia.android.R;
import com.fenvivia.android.base.BaseAction;
import com.fenvivia.android.event.SimulateInterviewFinish;
import com.fenvivia.android.helper.UiUtils;
import com.fenvivia.android.weiget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 模拟面试
 */
public class SimulateInterviewActivity extends BaseAction implements View.OnClickListener {
    private NoScrollViewPager mLvp;
    /**
     * Page order comes from this array; MyAdapter and the six radio buttons both assume six
     * entries.
     */
    private int[] images = {R.drawable.momi1, R.drawable.momi2, R.drawable.momi3, R.drawable.momi6,R.drawable.momi4, R.drawable.momi5};

    private List<ImageView> mIvs;
    private TextView mTvHint;
    private TextView mTvHint2;
    private ImageView mIvNext;
    private ImageView mIvUp;
    private LinearLayout mLlPage1;
    /**
     * -1 is the intro page; 0 to 5 are pager indices.
     */
    private int mCurPage = -1;
    private TextView mTvClose;
    private RadioButton mRb1;
    private RadioButton mRb2;
    private RadioButton mRb3;
    private RadioButton mRb4;
    private RadioButton mRb5;
    private RadioButton mRb6;
    private RadioGroup mRg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulate_nterview);
        EventBus.getDefault().register(this);

        mLvp = (NoScrollViewPager) findViewById(R.id.vp_mn);
        mTvHint = (TextView) findViewById(R.id.tv_mn_hint);
        mTvHint2 = (TextView) findViewById(R.id.tv_mn_hint2);
        mIvNext = (ImageView) findViewById(R.id.iv_mn_next);
        mIvUp = (ImageView) findViewById(R.id.iv_mn_up);
        mLlPage1 = (LinearLayout) findViewById(R.id.ll_mn_page1);
        mTvClose = (TextView) findViewById(R.id.tv_mn_close);

        mRb1 = (RadioButton) findViewById(R.id.rb_mn_1);
        mRb2 = (RadioButton) findViewById(R.id.rb_mn_2);
        mRb3 = (RadioButton) findViewById(R.id.rb_mn_3);
        mRb4 = (RadioButton) findViewById(R.id.rb_mn_4);
        mRb5 = (RadioButton) findViewById(R.id.rb_mn_5);
        mRb6 = (RadioButton) findViewById(R.id.rb_mn_6);
        mRg = (RadioGroup) findViewById(R.id.rg_mn);

        mLvp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setCurrentItem calls from the buttons also land here, so mCurPage and the radios
                // follow any page change.
                mCurPage = position;
                setSelectRadio();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mIvUp.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        mTvClose.setOnClickListener(this);


        mIvs = new ArrayList<>();
        ImageView iv;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // One ImageView per image is built up front, and MyAdapter reuses these views.
        for (int i = 0; i < images.length; i++) {
            iv = new ImageView(this);
            iv.setImageResource(images[i]);
            iv.setLayoutParams(layoutParams);
            mIvs.add(iv);
        }

        mLvp.setAdapter(new MyAdapter());

        final ViewGroup.LayoutParams layoutParams1 = mLvp.getLayoutParams();
        // The pager height is 1.26 times the width left after subtracting 70 dp. For example, a
        // width of 1080 with dip2px(70) = 210 gives (1080 - 210) * 1.26 = 1096.2, which the cast
        // cuts to 1096.
        layoutParams1.height = (int) ((UiUtils.getScreenWidth(this) - UiUtils.dip2px(70)) * 1.26);
        // The changed params are set from a posted Runnable, so the new height is applied in a
        // later main-thread message after onCreate returns.
        mTvClose.post(new Runnable() {
            @Override
            public void run() {
                mLvp.setLayoutParams(layoutParams1);
            }
        });

    }

    private void doNextPage() {
        // From the intro, swaps to the pager views and then falls through to advance to page 0.
        if (mCurPage == -1) {
            mLlPage1.setVisibility(View.GONE);
            mTvHint2.setVisibility(View.GONE);
            mLvp.setVisibility(View.VISIBLE);
            mTvHint.setVisibility(View.VISIBLE);
            mRg.setVisibility(View.VISIBLE);

        } else if (mCurPage == 5) {
            // On the last page, opens the second part and returns without changing mCurPage.
            Intent intent = new Intent(this, SimulateInterviewActivity2.class);
            startActivity(intent);
            return;
        }
        mCurPage++;
        mLvp.setCurrentItem(mCurPage);
        setSelectRadio();
    }

    private void doLastpage() {
        // At the intro, back closes the screen. At page 0 it restores the intro and sets mCurPage
        // to -1 without moving the pager.
        if (mCurPage == -1) {
            finish();
        } else if (mCurPage == 0) {
            mLlPage1.setVisibility(View.VISIBLE);
            mTvHint2.setVisibility(View.VISIBLE);
            mLvp.setVisibility(View.GONE);
            mTvHint.setVisibility(View.GONE);
            mRg.setVisibility(View.GONE);
            mCurPage--;
        } else {
            // On any other page, steps the pager back by one.
            mCurPage--;
            mLvp.setCurrentItem(mCurPage);
            setSelectRadio();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mn_close:
                finish();
                break;
            case R.id.iv_mn_up:
                doLastpage();
                break;
            case R.id.iv_mn_next:
                mLlPage1.setVisibility(View.GONE);
                mLvp.setVisibility(View.VISIBLE);
                doNextPage();
                break;
        }
    }

    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view for this position and returns that same object as the key,
            // which matches the identity check in isViewFromObject.
            container.addView(mIvs.get(position));
            return mIvs.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view so it can be added again when the page is instantiated later.
            container.removeView(mIvs.get(position));
        }
    }

    private void setSelectRadio() {
        // Maps pages 0 to 5 onto radio buttons 1 to 6; -1 matches no case and leaves the radios
        // unchanged.
        switch (mCurPage) {
            case 0:
                mRb1.setChecked(true);
                break;
            case 1:
                mRb2.setChecked(true);
                break;
            case 2:
                mRb3.setChecked(true);
                break;
            case 3:
                mRb4.setChecked(true);
                break;
            case 4:
                mRb5.setChecked(true);
                break;
            case 5:
                mRb6.setChecked(true);
                break;
        }
    }
    /**
     * Closes this screen when a SimulateInterviewFinish event with isFinish true arrives on the
     * main thread; registration spans onCreate to onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(SimulateInterviewFinish event) {
        if (event.isFinish()) {
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
