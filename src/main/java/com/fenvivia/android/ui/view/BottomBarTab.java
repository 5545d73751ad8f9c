/*
 * A single bottom-bar tab built in code: a FrameLayout holding a centred icon-over-title column
 * and an unread badge placed over it. All sizes are dp values times the screen density.
 * setSelected and setOnSelectListener both go through onSelectChanged, which colours the title and
 * either lets the listener update the icon or tints the icon itself. BottomBar assigns the tab's
 * position and drives its selection.
 */
package com.fenvivia.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the {@link BottomBar}: an icon over a title, and a red unread badge at the icon's
 * top right. A selected tab shows its title tinted; its icon is swapped by the
 * {@link OnSelectListener} when one is set, else tinted too.
 */
public class BottomBarTab extends FrameLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#FFCA00");
    private static final int COLOR_NORMAL = Color.parseColor("#999999");

    private final ImageView mIcon;
    private final TextView mTvTitle;
    private final TextView mTvUnreadCount;
    private OnSelectListener mOnSelectListener;
    /**
     * -1 until BottomBar.addItem assigns the index.
     */
    private int mTabPosition = -1;

    public BottomBarTab(Context context, int icon, CharSequence title) {
        super(context);
        // dp values are multiplied by this density to get pixels. At density 2.0 the icon is 48 px
        // square.
        float density = getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER;
        addView(content, contentParams);

        mIcon = new ImageView(context);
        int iconSize = (int) (24 * density);
        mIcon.setImageResource(icon);
        content.addView(mIcon, new LinearLayout.LayoutParams(iconSize, iconSize));

        mTvTitle = new TextView(context);
        mTvTitle.setText(title);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTvTitle.setTextColor(COLOR_NORMAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = (int) (2 * density);
        content.addView(mTvTitle, titleParams);

        // At least 16dp wide, 16dp high, with an 8dp corner radius. One digit shows as a red
        // circle; more digits stretch it into a pill.
        mTvUnreadCount = new TextView(context);
        mTvUnreadCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mTvUnreadCount.setTextColor(Color.WHITE);
        mTvUnreadCount.setGravity(Gravity.CENTER);
        mTvUnreadCount.setMinWidth((int) (16 * density));
        mTvUnreadCount.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.parseColor("#FF0000"));
        badge.setCornerRadius(8 * density);
        mTvUnreadCount.setBackground(badge);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16 * density));
        // With centre-horizontal gravity the left margin shifts the badge 16dp right of the tab's
        // centre. That is 4dp past the right edge of the 24dp icon, and 2dp below the tab's top.
        badgeParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        badgeParams.leftMargin = (int) (16 * density);
        badgeParams.topMargin = (int) (2 * density);
        addView(mTvUnreadCount, badgeParams);
        // Hidden until setUnreadCount gets a positive number.
        mTvUnreadCount.setVisibility(View.GONE);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
        // Applies the current state at once, so the listener sets the icon even if the tab's
        // selection never changes afterwards.
        onSelectChanged(isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        // The View state is stored first so isSelected() matches, then the tab is restyled.
        // BottomBar's select and addItem both go through this method.
        super.setSelected(selected);
        onSelectChanged(selected);
    }

    private void onSelectChanged(boolean selected) {
        mTvTitle.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        if (mOnSelectListener != null) {
            // Any tint is cleared first, so the icon the listener sets is shown in its own
            // colours.
            mIcon.clearColorFilter();
            mOnSelectListener.isSecect(selected, mIcon);
        } else if (selected) {
            // SRC_IN paints the icon's opaque pixels in the selected colour and keeps its shape.
            mIcon.setColorFilter(COLOR_SELECTED, PorterDuff.Mode.SRC_IN);
        } else {
            mIcon.clearColorFilter();
        }
    }

    public void setTabPosition(int position) {
        mTabPosition = position;
    }

    public int getTabPosition() {
        return mTabPosition;
    }

    /** Shows the count on the badge ("99+" above 99); 0 or less hides it. */
    public void setUnreadCount(int num) {
        // Examples: 0 or -3 hides the badge, 7 shows "7", and 150 shows "99+".
        if (num <= 0) {
            mTvUnreadCount.setVisibility(GONE);
        } else {
            mTvUnreadCount.setVisibility(VISIBLE);
            mTvUnreadCount.setText(num > 99 ? "99+" : String.valueOf(num));
        }
    }

    /** Told when the tab is selected or unselected, with the icon view to update. */
    public interface OnSelectListener {
        /**
         * Called with the new state and the icon view on every selection change, and once when the
         * listener is set.
         */
        void isSecect(boolean isSelect, ImageView view);
    }
}
