/*
 * Abstract fragment base that builds its view in code: a vertical, full-size LinearLayout holding
 * a full-size RelativeLayout, into which the subclass layout from getLayoutID is inflated.
 * onCreateView assembles this tree, then calls the empty init and initView hooks in that order
 * before returning the root.
 */
package com.fenvivia.android.ui.fragment.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvivia.android.base.BaseMainFragment;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public abstract class BaseFragment extends BaseMainFragment {
    private LinearLayout mAllView;
    private RelativeLayout mBodyView;
    private View mCustomView;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Inflates the subclass layout without a parent, so its root's layout params are replaced with
     * MATCH_PARENT before it is added to the body.
     */
    private void initBodyView() {

        mBodyView = new RelativeLayout(getActivity());
        mBodyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //添加自定义布局
        mCustomView = View.inflate(getActivity(), getLayoutID(), null);
        mCustomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBodyView.addView(mCustomView);
    }

    /**
     * Hook called once the body is attached to the root; initView runs right after it, and both
     * run before onCreateView returns.
     */
    public  void init(){

    }
    public  void initView(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAllView = new LinearLayout(getActivity());
        mAllView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAllView.setOrientation(LinearLayout.VERTICAL);

        initBodyView();

        mAllView.addView(mBodyView);
        init();
        initView();
        return mAllView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Layout resource inflated into the body; it is read on every onCreateView.
     */
    public abstract  int getLayoutID();

}
