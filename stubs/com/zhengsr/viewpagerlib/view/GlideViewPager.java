/*
 * Stand-in for ViewPagerHelper (com.zhengsr.viewpagerlib): a ViewPager that shows a PageBean's data, one
 * page per item from the item layout filled by PageHelperListener, drives the bean's ZoomIndicator and
 * shows the bean's open view on the last page only.
 */
package com.zhengsr.viewpagerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhengsr.viewpagerlib.bean.PageBean;
import com.zhengsr.viewpagerlib.callback.PageHelperListener;
import com.zhengsr.viewpagerlib.indicator.ZoomIndicator;

public class GlideViewPager extends ViewPager {

    public GlideViewPager(Context context) {
        super(context);
    }

    public GlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setPageListener(final PageBean bean, final int layoutId, final PageHelperListener<T> listener) {
        final int count = bean.datas.size();
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
                listener.getItemView(view, (T) bean.datas.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (bean.indicator instanceof ZoomIndicator) {
            ((ZoomIndicator) bean.indicator).bindViewPager(this, count);
        }
        if (bean.openView != null) {
            bean.openView.setVisibility(getCurrentItem() == count - 1 ? VISIBLE : GONE);
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    bean.openView.setVisibility(position == count - 1 ? VISIBLE : GONE);
                }
            });
        }
    }
}
