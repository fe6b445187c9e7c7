/*
 * Base activity that manages two fragment containers and event-bus subscriptions for subclasses.
 * Center fragments go on the back stack under their class name, or under "centerRoot" for the
 * root. popCenterFragment relies on that name also being the fragment tag to hand data to the
 * fragment that a pop reveals. The right container is swapped without back-stack entries.
 * Subscriptions made with setRxBus are unregistered in onPause, so subclasses subscribe again in
 * onResume.
 */
package com.ralvelix.app.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.fragment.BaseFragment;

import app.util.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Container view ids that stay -1 until the setters run, so each fragment method for a side
     * needs that side's id set first.
     */
    public int centerFragmentId = -1;
    public int rightFragmentId = -1;

    /**
     * Custom transitions used by add, replace and setRightFragment. The constructor sets 0, which
     * FragmentTransaction treats as no animation.
     */
    public int enterAnim;
    public int exitAnim;
    public int popEnterAnim;
    public int popExitAnim;
    /**
     * Maps each event-bus tag to the observable subscribed for it; a repeated tag replaces the
     * earlier entry. Created in onCreate.
     */
    public HashMap<Object, Observable> rxBusSubscriptions;

    public BaseActivity() {
        this.enterAnim = 0;
        this.exitAnim = 0;
        this.popEnterAnim = 0;
        this.popExitAnim = 0;
    }

    /**
     * Passes every stored tag and observable pair to EventBus.unregister. Relies on onCreate
     * having created the map.
     */
    public final void clearRxBusSubscriptions() {
        if (!rxBusSubscriptions.isEmpty()) {
            for (Map.Entry<Object, Observable> entry :
                    rxBusSubscriptions.entrySet()) {
                EventBus.getInstance().unregister(entry.getKey(), entry.getValue());
            }
        }
    }

    public void addCenterFragment(Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        // Adds on top without removing the current fragment. The class name serves as both tag and
        // back-stack name, so popCenterFragment can find this fragment from the entry name. Two
        // fragments of the same class share one name.
        fragmentTransaction.add(centerFragmentId, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(fragment.getClass().getName());

        fragmentTransaction.commit();
        Timber.d("addCenterFragment %s", fragment.getClass()
                .getSimpleName());
    }

    /**
     * Removes whatever fragment sits in the right container, if any. Nothing is popped, because
     * right fragments never enter the back stack.
     */
    public void clearRightFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(rightFragmentId);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so setRxBus and onPause work only after onCreate.
        rxBusSubscriptions = new HashMap<>();
    }

    @Override
    public void onPause() {
        // Runs before super.onPause, so subscriptions made while resumed end when the activity
        // pauses.
        clearRxBusSubscriptions();
        super.onPause();
    }

    /**
     * Called when a pop finds one back-stack entry or none. It does nothing here; subclasses
     * override it.
     */
    public void goBack() {
    }

    public void onPopBack(Object data) {
    }

    public void popCenterFragment() {
        popCenterFragment(null);
    }

    /**
     * With more than one entry, the top entry is popped synchronously and the fragment now on top
     * receives data. Example: a stack of centerRoot then DetailFragment (count 2) pops
     * DetailFragment and passes data to the root fragment. With one entry or none, goBack runs
     * instead, so the root is never popped here.
     */
    public void popCenterFragment(Object data) {
        Timber.d("popCenterFragment");
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 1) {
            // An asynchronous popBackStack would still leave the popped entry on top at the next
            // line, and data would go to the fragment being removed.
            fragmentManager.popBackStackImmediate();
            // The top entry after popping is the one that receives the data
            String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1)
                    .getName();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);

            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.onDataReceived(data);
            }
        } else {
            goBack();
        }
    }

    public void popToCenterRoot() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount <= 1) {
            return;
        }
        // Flag 0 keeps the centerRoot entry and pops everything above it; for example, centerRoot,
        // A, B becomes centerRoot.
        fragmentManager.popBackStack("centerRoot", 0);
    }

    public void replaceCenterFragment(Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        fragmentTransaction.replace(centerFragmentId, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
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
        Timber.d("setCenterRootFragment %s", fragment.getClass()
                .getSimpleName());
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            // The inclusive pop removes the old root entry and everything above it, so the new
            // root below becomes the only centerRoot entry.
            fragmentManager.popBackStack("centerRoot", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses no custom animations. The fixed name "centerRoot" is what popToCenterRoot and later
        // root replacements look up.
        fragmentTransaction.replace(centerFragmentId, fragment, "centerRoot");
        fragmentTransaction.addToBackStack("centerRoot");
        fragmentTransaction.commit();
    }

    public void setRightFragment(Fragment fragment, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        // No addToBackStack here, so Back does not undo this replacement and popCenterFragment
        // never sees it.
        fragmentTransaction.replace(rightFragmentId, fragment, fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    public void setRightFragmentId(int rightFragmentId) {
        this.rightFragmentId = rightFragmentId;
    }

    @SuppressLint("CheckResult")
    public <T> void setRxBus(Object tag, Consumer<T> consumer) {
        Observable observable = EventBus.getInstance().getObservable(tag);
        // The subscription result is discarded, which the CheckResult suppression covers.
        // Unregistering instead goes through the observable stored on the next line.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
        rxBusSubscriptions.put(tag, observable);
    }

    public void showLongToast(String toast) {
        // Null or empty text shows nothing; the same holds in showToast.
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
