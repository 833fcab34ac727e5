/*
 * Pages through image paths full screen. The adapter makes one ImageView per page on demand and
 * removes it when the pager drops it, and tv_index shows the page as position over total. initView
 * expects vp_image, tv_index and the extras to be set before it runs.
 */
package com.lanbedex.common.widget.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.widget.utils.PicassoHelper;

import org.androidannotations.annotations.EActivity;

/**
 * Shows the images of image_url (local paths or URLs; image_type tells which) full screen, one a
 * page, from default_index. A tap closes it.
 */
@EActivity
public abstract class FullImageActivity extends BaseActivity {

    ViewPager vp_image;
    TextView tv_index;
    String[] image_url;
    String image_type;
    int default_index;

    void initView() {
        // A missing extra gives an empty pager rather than a null array.
        if (image_url == null) {
            image_url = new String[0];
        }
        vp_image.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return image_url.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is its ImageView, so the view itself is the page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                // PicassoHelper treats a path beginning with "/" as a file and anything else as a
                // URI.
                PicassoHelper.Builder(activity).load(image_url[position]).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vp_image.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // There is no scroll animation, and the pager clamps an index that is out of range.
        // onPageSelected may not fire for this first page, so the index is shown directly:
        // default_index 2 of 5 images shows "3/5".
        vp_image.setCurrentItem(default_index, false);
        showIndex(vp_image.getCurrentItem());
    }

    private void showIndex(int position) {
        tv_index.setText((position + 1) + "/" + image_url.length);
    }
}
