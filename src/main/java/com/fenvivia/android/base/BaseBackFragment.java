package com.fenvivia.android.base;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fenvivia.android.R;
import com.fenvivia.fragmentation.SupportFragment;
import com.fenvivia.fragmentation_swipeback.SwipeBackActivity;

/**
 * Base of the fragments started over MainFragment (job detail, company detail, interview steps):
 * a toolbar whose back arrow goes back, and a view that can be swiped away from the left edge,
 * which pops the fragment.
 */
public class BaseBackFragment extends SupportFragment {

    /** Gives the toolbar the back arrow; a tap on it is a back press of the host. */
    protected void initToolbarNav(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_return_noraml);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The press goes through the host's back handling, so the fragment stack decides
                // what is popped.
                _mActivity.onBackPressed();
            }
        });
    }

    /** Wraps the fragment's view so that a drag from the left edge swipes it away and pops it. */
    protected View attachToSwipeBack(View view) {
        SwipeBackActivity.SwipeBackLayout layout = new SwipeBackActivity.SwipeBackLayout(getContext(), new Runnable() {
            @Override
            public void run() {
                // Runs once the swipe completes and removes this fragment from the stack.
                pop();
            }
        });
        layout.attach(view);
        // The wrapper, not view, must be what onCreateView returns, or the swipe has no effect.
        return layout;
    }
}
