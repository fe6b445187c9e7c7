package f.e.a.a;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class b {

    public Fragment a;

    public a b;
    /**
     * 标识是否已初始化
     */
    public boolean c;

    public b(Fragment fragment) {
        this.a = fragment;
        if (fragment instanceof a) {
            b = (a) fragment;
        } else {
            throw new IllegalArgumentException("Fragment请实现SimpleImmersionOwner接口");
        }
    }

    public void a(Bundle savedInstanceState) {
        c = true;
        b();
    }

    /**
     * 监听fragment的可见性变化
     */
    public void b(boolean isVisibleToUser) {
        b();
    }

    /**
     * fragment可见、已初始化且owner允许时回调owner
     */
    public final void b() {
        Fragment fragment = a;
        if (fragment != null && c && fragment.getUserVisibleHint() && b.b()) {
            b.a();
        }
    }

    /**
     * 清空fragment,owner引用
     */
    public void a() {
        this.a = null;
        this.b = null;
    }

    public void a(Configuration newConfig) {
        b();
    }

    /**
     * 隐藏改变
     */
    public void a(boolean hidden) {
        Fragment fragment = a;
        if (fragment != null) {
            fragment.setUserVisibleHint(!hidden);
        }
    }
}
