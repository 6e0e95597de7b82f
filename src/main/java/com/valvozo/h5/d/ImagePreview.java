/*
 * Full-screen popup whose content is a black ViewPager. The pager creates an ImageView for each
 * image string on demand, loads it with Glide and removes it when the page is discarded. The start
 * page comes from current, where null means the first page, and tapping any image dismisses the
 * popup. The constructor only configures the window, so the caller still has to show it.
 */
package com.valvozo.h5.d;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;

/**
 * 全屏图片浏览：左右滑动翻看图片(本地路径或网址)，从指定的一张开始，点击关闭
 */
public class ImagePreview extends PopupWindow {

    public ImagePreview(final Activity activity, final String[] images, Integer current) {
        // The pager is created inline and passed to the super constructor, then fetched back with
        // getContentView, because no local can be set before super runs.
        super(new ViewPager(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewPager pager = (ViewPager) getContentView();
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, so an identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                Glide.with(activity).load(images[position]).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Runs after setAdapter, so the pager already knows the page count when it moves.
        pager.setCurrentItem(current == null ? 0 : current);
        // Focusable, so the popup receives key events such as back.
        setFocusable(true);
    }
}
