/*
 * Stand-in for ViewPagerHelper (com.zhengsr.viewpagerlib), not served by a registry: what a pager shows,
 * its indicator and the view shown on the last page only.
 */
package com.zhengsr.viewpagerlib.bean;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PageBean {

    public List<?> datas = new ArrayList<>();
    public View indicator;
    public View openView;

    public static class Builder<T> {
        private final PageBean bean = new PageBean();

        public Builder<T> setDataObjects(List<T> datas) {
            bean.datas = datas;
            return this;
        }

        public Builder<T> setIndicator(View indicator) {
            bean.indicator = indicator;
            return this;
        }

        public Builder<T> setOpenView(View openView) {
            bean.openView = openView;
            return this;
        }

        public PageBean builder() {
            return bean;
        }
    }
}
