/*
 * Shows a list of pictures full screen, one per pager page, with a zoom out of the tapped
 * thumbnail. startActivity packs the list and a start position of 0 into the intent and turns off
 * the system transition. onCreate reads both back, falling back to an empty list and a valid
 * position, then builds the pager and the "n/total" label. Once the pager is laid out it posts
 * zoomIn. The adapter makes one ImageView per page, loaded through Glide, and a tap on it calls
 * finish, which also skips the exit animation.
 */
package com.fenvivia.android.weiget.showimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvivia.android.R;

import java.util.ArrayList;

/**
 * Full-screen viewer of the pictures in a list of {@link ThumbViewInfo}: one page per picture,
 * swiped sideways, with "n/total" under it when there are several. The first picture zooms out
 * of its thumbnail's rectangle; a tap on a picture closes the viewer.
 */
public class PhotoActivity extends Activity {

    /**
     * Intent extra keys written by startActivity and read back in onCreate.
     */
    public static final String KEY_IMAGE_INFOS = "imageInfos";
    public static final String KEY_POSITION = "position";

    private ViewPager mViewPager;
    private TextView mTvIndex;
    private ArrayList<ThumbViewInfo> mImages;

    /** Opens the viewer on the first picture of the list. */
    public static void startActivity(Activity activity, ArrayList<ThumbViewInfo> imageInfos) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        intent.putParcelableArrayListExtra(KEY_IMAGE_INFOS, imageInfos);
        intent.putExtra(KEY_POSITION, 0);
        activity.startActivity(intent);
        // No system animation, so zoomIn is the only visible opening transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo);
        mViewPager = (ViewPager) findViewById(R.id.vp_photo);
        mTvIndex = (TextView) findViewById(R.id.tv_photo_index);

        mImages = getIntent().getParcelableArrayListExtra(KEY_IMAGE_INFOS);
        // A missing extra gives an empty list, so getCount and showIndex still work with zero
        // pages.
        if (mImages == null) {
            mImages = new ArrayList<>();
        }
        int position = getIntent().getIntExtra(KEY_POSITION, 0);
        // Out-of-range positions fall back to 0, e.g. 5 with three pictures; with an empty list, 0
        // >= 0 also resets it to 0.
        if (position < 0 || position >= mImages.size()) {
            position = 0;
        }

        mViewPager.setAdapter(new PhotoPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        mViewPager.setCurrentItem(position, false);
        // When position is already 0 the pager does not call onPageSelected, so the label is set
        // here directly.
        showIndex(position);

        // Guards mImages.get(position), which would throw on an empty list.
        if (!mImages.isEmpty()) {
            final Rect bounds = mImages.get(position).getBounds();
            if (bounds != null && !bounds.isEmpty()) {
                // Posting defers the zoom until after layout, when the pager has a real size;
                // zoomIn returns early while the width or height is still 0.
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        zoomIn(bounds);
                    }
                });
            }
        }
    }

    private void showIndex(int position) {
        if (mImages.size() > 1) {
            mTvIndex.setVisibility(View.VISIBLE);
            mTvIndex.setText((position + 1) + "/" + mImages.size());
        } else {
            mTvIndex.setVisibility(View.GONE);
        }
    }

    /** Grows the pictures out of the thumbnail's on-screen rectangle. */
    private void zoomIn(Rect bounds) {
        int width = mViewPager.getWidth();
        int height = mViewPager.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        int[] location = new int[2];
        mViewPager.getLocationOnScreen(location);
        // The larger of the two ratios is the start scale, e.g. a 270x270 thumbnail in a 1080x1920
        // pager gives max(0.25, 0.14) = 0.25.
        float scale = Math.max(bounds.width() / (float) width, bounds.height() / (float) height);
        // Bounds are in screen coordinates; subtracting the pager's screen position turns the
        // thumbnail centre into a pivot local to the pager.
        mViewPager.setPivotX(bounds.exactCenterX() - location[0]);
        mViewPager.setPivotY(bounds.exactCenterY() - location[1]);
        mViewPager.setScaleX(scale);
        mViewPager.setScaleY(scale);
        mViewPager.setAlpha(0.3f);
        mViewPager.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(250).start();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the activity also closes without a system animation,
        // including when a picture is tapped.
        overridePendingTransition(0, 0);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is made for every instantiated page and removed again in destroyItem.
            ImageView imageView = new ImageView(PhotoActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(PhotoActivity.this).load(mImages.get(position).getUrl()).fitCenter().into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
