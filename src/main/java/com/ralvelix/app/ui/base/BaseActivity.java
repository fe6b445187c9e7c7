package com.ralvelix.app.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import c.j.a.g_2;
import c.j.a.j_2;

import app.ui.fragment.BaseFragment;

import app.util.EventBus;

import g.a.i.c_2;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    public int centerFragmentId = -1;
    public int rightFragmentId = -1;

    public int enterAnim;
    public int exitAnim;
    public int popEnterAnim;
    public int popExitAnim;
    public HashMap<Object, g.a.b> rxBusSubscriptions;

    public BaseActivity() {
        this.enterAnim = 0;
        this.exitAnim = 0;
        this.popEnterAnim = 0;
        this.popExitAnim = 0;
    }

    public final void clearRxBusSubscriptions() {
        if (!rxBusSubscriptions.isEmpty()) {
            for (Map.Entry<Object, g.a.b> entry :
                    rxBusSubscriptions.entrySet()) {
                EventBus.getInstance().remove(entry.getKey(), entry.getValue());
            }
        }
    }

    public void addCenterFragment(Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        g_2 fragmentManager = getSupportFragmentManager();
        j_2 fragmentTransaction = getSupportFragmentManager()
                .a();
        fragmentTransaction.a(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        fragmentTransaction.a(centerFragmentId, fragment, fragment.getClass().getName());
        fragmentTransaction.a(fragment.getClass().getName());

        fragmentTransaction.a();
        p.a.a.a("addCenterFragment %s", fragment.getClass()
                .getSimpleName());
    }

    public void clearRightFragment() {
        g_2 fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.a(rightFragmentId);
        if (fragment != null) {
            j_2 fragmentTransaction = fragmentManager.a();
            fragmentTransaction.c(fragment);
            fragmentTransaction.a();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rxBusSubscriptions = new HashMap<>();
    }

    @Override
    public void onPause() {
        clearRxBusSubscriptions();
        super.onPause();
    }

    public void goBack() {
    }

    public void onPopBack(Object data) {
    }

    public void popCenterFragment() {
        popCenterFragment(null);
    }

    public void popCenterFragment(Object data) {
        p.a.a.a("popCenterFragment");
        g_2 fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.c();
        if (backStackEntryCount > 1) {
            fragmentManager.f();
            // The top entry after popping is the one that receives the data
            String tag = fragmentManager.b(fragmentManager.c() - 1)
                    .getName();
            Fragment fragment = fragmentManager.a(tag);

            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.onDataReceived(data);
            }
        } else {
            goBack();
        }
    }

    public void popToCenterRoot() {
        g_2 fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.c();
        if (backStackEntryCount <= 1) {
            return;
        }
        fragmentManager.a("centerRoot", 0);
    }

    public void replaceCenterFragment(Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        j_2 fragmentTransaction = getSupportFragmentManager()
                .a();
        fragmentTransaction.a(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        fragmentTransaction.b(centerFragmentId, fragment, fragment.getClass().getName());
        fragmentTransaction.a(fragment.getClass().getName());
        fragmentTransaction.a();
    }

    public void setAnimations(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.popEnterAnim = popEnterAnim;
        this.popExitAnim = popExitAnim;
    }

    public void setCenterFragmentId(int centerFragmentId) {
        this.centerFragmentId = centerFragmentId;
    }

    public void setCenterRootFragment(Fragment fragment, Bundle args) {
        p.a.a.a("setCenterRootFragment %s", fragment.getClass()
                .getSimpleName());
        if (args != null) {
            fragment.setArguments(args);
        }
        g_2 fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.c();
        if (backStackEntryCount > 0) {
            fragmentManager.a("centerRoot", 1);
        }
        j_2 fragmentTransaction = fragmentManager.a();
        fragmentTransaction.b(centerFragmentId, fragment, "centerRoot");
        fragmentTransaction.a("centerRoot");
        fragmentTransaction.a();
    }

    public void setRightFragment(Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        j_2 fragmentTransaction = getSupportFragmentManager()
                .a();
        fragmentTransaction.a(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        fragmentTransaction.b(rightFragmentId, fragment, fragment.getClass().getName());
        fragmentTransaction.a();
    }

    public void setRightFragmentId(int rightFragmentId) {
        this.rightFragmentId = rightFragmentId;
    }

    @SuppressLint("CheckResult")
    public <T> void setRxBus(Object tag, c_2<T> consumer) {
        g.a.b observable = EventBus.getInstance().getObservable(tag);
        observable.a(g.a.f.b.a.a()).a(consumer);
        rxBusSubscriptions.put(tag, observable);
    }

    public void showLongToast(String toast) {
        if (TextUtils.isEmpty(toast)) {
            return;
        }
        Toast cToast = Toast.makeText(this, null, Toast.LENGTH_LONG);
        cToast.setText(toast);
        cToast.show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String toast) {
        if (TextUtils.isEmpty(toast)) {
            return;
        }
        Toast aToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        aToast.setText(toast);
        aToast.show();
    }
}
