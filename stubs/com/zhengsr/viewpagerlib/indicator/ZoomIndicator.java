/*
 * Stand-in for ViewPagerHelper (com.zhengsr.viewpagerlib): one round mark per page; the current page's
 * mark is selected, darker and zoomed.
 */
package com.zhengsr.viewpagerlib.indicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class ZoomIndicator extends LinearLayout {

    public ZoomIndicator(Context context) {
        super(context);
    }

    public ZoomIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindViewPager(ViewPager viewPager, int count) {
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View mark = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size, 0, size, 0);
            addView(mark, params);
        }
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View mark = getChildAt(i);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? 0xFF333333 : 0xFFBBBBBB);
            mark.setBackground(dot);
            mark.setSelected(i == position);
            mark.setScaleX(i == position ? 1.5f : 1f);
            mark.setScaleY(i == position ? 1.5f : 1f);
        }
    }
}
