/* Stand-in for the unserved com.github.jdsjlzx LRecyclerView library: OnRefreshListener, called
 * when the user pulls the list down far enough, or when LRecyclerView.refresh() is called. */
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
