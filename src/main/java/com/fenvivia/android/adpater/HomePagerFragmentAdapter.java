package com.fenvivia.android.adpater;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenvivia.android.ui.fragment.company.CompanyIntroducePagerFragment;
import com.fenvivia.android.ui.fragment.company.HotJobPagerFragment;

/**
 * The two pages of a company's detail: its introduction and its open positions, each for the
 * given company id; getTabView gives the tab label of a page.
 */
public class HomePagerFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Order matters: index 0 is the introduction, which getItem checks by position.
     */
    private static final String[] TITLES = {"公司介绍", "热招职位"};
    private final Context mContext;
    private final Long mCompanyId;

    public HomePagerFragmentAdapter(Context context, FragmentManager fm, Long companyId) {
        // FragmentPagerAdapter keeps the fragments it creates in fm, so getItem is called only
        // when a page's fragment does not exist yet.
        super(fm);
        mContext = context;
        mCompanyId = companyId;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 gives the positions page; getCount limits positions to 0 and
        // 1.
        if (position == 0) {
            return CompanyIntroducePagerFragment.newInstance(mCompanyId);
        }
        return HotJobPagerFragment.newInstance(mCompanyId);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    /** The label shown in the tab of page position. */
    public View getTabView(int position) {
        TextView tv = new TextView(mContext);
        tv.setText(TITLES[position]);
        // With a single argument, the size is in sp.
        tv.setTextSize(15);
        // The tab's selected state reaches its custom view: the chosen tab is dark, the other grey.
        tv.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.parseColor("#333333"), Color.parseColor("#999999")}));
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
}
