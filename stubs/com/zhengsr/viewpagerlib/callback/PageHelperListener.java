/*
 * Stand-in for ViewPagerHelper (com.zhengsr.viewpagerlib): fills one page's view from its data.
 */
package com.zhengsr.viewpagerlib.callback;

import android.view.View;

public interface PageHelperListener<T> {

    void getItemView(View view, T data);
}
