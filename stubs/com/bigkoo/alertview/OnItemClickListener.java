/* Stand-in for the unserved com.bigkoo alertview library: OnItemClickListener is told which button
 * of an AlertView was clicked: -1 for the cancel button, else the button's index (first the
 * buttons of the first array, then those of the second). */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
