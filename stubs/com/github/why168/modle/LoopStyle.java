/* Stand-in for the unserved com.github.why168 LoopViewPager library: LoopStyle, how a banner moves
 * from one slide to the next; Empty is the plain slide with no extra effect. */
package com.github.why168.modle;

public enum LoopStyle {
    Empty
}
