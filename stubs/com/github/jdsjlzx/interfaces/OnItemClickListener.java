/* Stand-in for the unserved com.github.jdsjlzx LRecyclerView library: OnItemClickListener, told by
 * LRecyclerViewAdapter which row of the wrapped adapter was clicked (position in the wrapped
 * adapter, headers not counted). */
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
