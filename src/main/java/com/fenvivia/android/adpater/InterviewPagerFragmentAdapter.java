package com.fenvivia.android.adpater;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fenvivia.android.R;
import com.fenvivia.android.entity.SysMessage;
import com.fenvivia.android.ui.fragment.interview.InterviewInvitedPagerFragment;

import java.util.ArrayList;

/**
 * There are two fixed tabs. Position 0 is the fragment made with true, and every other position is
 * the one made with false. Both fragments are created here, and fragments restored by the
 * fragment manager take their place when the pager attaches them.
 */
public class InterviewPagerFragmentAdapter extends FragmentPagerAdapter {
	private Context mContext;
	private String[] mTab;
	private InterviewInvitedPagerFragment fragment1;
	private InterviewInvitedPagerFragment fragment2;

	public InterviewPagerFragmentAdapter(Context context,
			FragmentManager fm) {
		super(fm);
		mContext = context;
		mTab = new String[2];
		mTab[0] = mContext.getResources().getString(R.string.oneself);
		mTab[1] = mContext.getResources().getString(R.string.invited);
		fragment1 = InterviewInvitedPagerFragment.newInstance(true);
		fragment2 = InterviewInvitedPagerFragment.newInstance(false);
	}

	
	@Override
	public Fragment getItem(int position) {
		if(position==0)
			return fragment1;
		else
			return fragment2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		InterviewInvitedPagerFragment f = (InterviewInvitedPagerFragment) super.instantiateItem(container, position);
		if(position==0)
			fragment1 = f;
		else
			fragment2 = f;
		return f;
	}

	/**
	 * data must hold at least two entries. Entry 0 feeds the first tab and entry 1 feeds the
	 * second, each with a matching isponsor flag.
	 */
	public void setData(ArrayList<SysMessage> data) {

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("data",data.get(0).getBadgeRows());
		bundle.putBoolean("isponsor",true);
		Bundle bundle1 = new Bundle();
		bundle1.putParcelableArrayList("data",data.get(1).getBadgeRows());
		bundle1.putBoolean("isponsor",false);
		fragment1.setBundle(bundle);
		fragment2.setBundle(bundle1);
	}

	@Override
	public int getCount() {
		return mTab.length;
	}


}
