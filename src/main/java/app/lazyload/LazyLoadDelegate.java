/*
 * Holds back a fragment's data load until the fragment has been created, is visible to the user
 * and its owner says it is ready. The constructor insists that the fragment is its own
 * LazyLoadOwner. Creation, visibility changes and configuration changes each call loadIfReady,
 * which checks all three conditions anew, so loadData can run more than once.
 */
package app.lazyload;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class LazyLoadDelegate {

    public Fragment a;

    public LazyLoadOwner b;
    /**
     * 标识是否已初始化
     */
    public boolean c;

    public LazyLoadDelegate(Fragment fragment) {
        this.a = fragment;
        if (fragment instanceof LazyLoadOwner) {
            b = (LazyLoadOwner) fragment;
        } else {
            throw new IllegalArgumentException("Fragment请实现LazyLoadOwner接口");
        }
    }

    public void onFragmentCreated(Bundle savedInstanceState) {
        c = true;
        loadIfReady();
    }

    /**
     * 监听fragment的可见性变化
     */
    public void onVisibilityChanged(boolean isVisibleToUser) {
        loadIfReady();
    }

    /**
     * fragment可见、已初始化且owner允许时回调owner
     */
    public final void loadIfReady() {
        Fragment fragment = a;
        if (fragment != null && c && fragment.getUserVisibleHint() && b.isReadyToLoad()) {
            b.loadData();
        }
    }

    /**
     * 清空fragment,owner引用
     */
    public void clearReferences() {
        this.a = null;
        this.b = null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        loadIfReady();
    }

    /**
     * 隐藏改变
     */
    public void setFragmentHidden(boolean hidden) {
        Fragment fragment = a;
        if (fragment != null) {
            // A hidden fragment loses its visible hint, so loadIfReady skips it.
            fragment.setUserVisibleHint(!hidden);
        }
    }
}
