/* Stand-in for the unserved com.github.jdsjlzx LRecyclerView library: OnLoadMoreListener, called
 * when the list is scrolled to its end while more pages may come. */
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
