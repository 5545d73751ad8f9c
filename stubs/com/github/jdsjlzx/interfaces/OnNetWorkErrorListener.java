/* Stand-in for the unserved com.github.jdsjlzx LRecyclerView library: OnNetWorkErrorListener,
 * called when the user taps the footer that shows a network error. */
package com.github.jdsjlzx.interfaces;

public interface OnNetWorkErrorListener {
    void reload();
}
