/*
 * Base fragment that builds its view through the abstract createView, binds ButterKnife to it, and
 * tracks when the fragment is really visible. Visible means resumed, not hidden and hinted visible
 * to the user. onResume, onHiddenChanged and setUserVisibleHint each set visible and call lazyLoad
 * when all three hold. onPause, hiding and losing the hint clear it and call onInvisible, which
 * unregisters the EventBus subscriptions in bindings. The hosting BaseActivity is cached on
 * attach, and the keyboard is hidden when the activity is created and on pause.
 */
package app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.util.EventBus;

import com.ralvelix.app.ui.base.BaseActivity;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment基类
 **/
abstract public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the host activity, so a host that is not a BaseActivity throws
     * ClassCastException there.
     */
    @Nullable
    public BaseActivity baseActivity;
    public Unbinder unbinder;
    /**
     * Pairs of EventBus key and observable, unregistered by unregisterBindings; null until
     * onCreateView runs.
     */
    public HashMap<Object, Observable> bindings;
    public View rootView;

    /**
     * The previous hidden flag that onHiddenChanged compares against; onResume and
     * setUserVisibleHint treat the fragment as shown only while it is false.
     */
    public boolean hidden = false;
    /**
     * True from a lazyLoad until the next onInvisible; each path checks it first, so onInvisible
     * fires once per visible period.
     */
    public boolean visible = false;
    /**
     * Set by setPendingRunnable; nothing in this class clears it.
     */
    public boolean pending = false;
    public Runnable pendingRunnable = null;

    public void setFragmentAnimations(int enter, int exit, int popEnter, int popExit) {
        // Delegates to the host activity; before onAttach getBaseActivity returns null and this
        // throws NullPointerException.
        getBaseActivity().setAnimations(enter, exit, popEnter, popExit);
    }

    @CallSuper
    public void onDataReceived(Object data) {
    }

    @Nullable
    public abstract View createView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState);

    /**
     * Requires bindings to be non-null, which onCreateView ensures. Entries stay in the map after
     * unregistering, so a later call passes the same pairs again.
     */
    public final void unregisterBindings() {
        if (!bindings.isEmpty()) {
            for (Map.Entry<Object, Observable> entry : bindings.entrySet()) {
                EventBus.getInstance().unregister(entry.getKey(), entry.getValue());
            }
        }
    }

    public BaseActivity getBaseActivity() {
        return this.baseActivity;
    }

    public boolean isPending() {
        return this.pending;
    }

    public void hideKeyboard() {
        // The window token comes from the fragment's view, so both the view and the host must
        // exist; otherwise nothing happens.
        if (getBaseActivity() != null && getView() != null) {
            InputMethodManager manager = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (manager != null) {
                manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
            // Focus is cleared even when the input method service is unavailable.
            View focused = getBaseActivity().getCurrentFocus();

            if (focused != null) {
                focused.clearFocus();
            }
        }
    }

    /**
     * Hook that runs on every transition to visible, not only the first.
     */
    public void lazyLoad() {
    }

    @CallSuper
    public void onInvisible() {
        unregisterBindings();
    }

    /**
     * Neither the runnable nor the pending flag is cleared, so each call runs it again.
     */
    public void runPendingRunnable() {
        if (pendingRunnable != null) {
            pendingRunnable.run();
        }
    }

    @CallSuper
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hideKeyboard();
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) getActivity();
    }

    @Nullable
    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createView may return null; binding and the click listener are then skipped, but
        // bindings is still created.
        rootView = createView(inflater, container, savedInstanceState);
        setFragmentAnimations(0, 0, 0, 0);
        if (rootView != null) {
            unbinder = ButterKnife.bind(this, rootView);
            // The root view handles its own clicks through onClick, which does nothing, so touches
            // on empty areas stop at this fragment.
            rootView.setOnClickListener(this);
        }
        // Reset on every view creation, which drops entries from an earlier view.
        bindings = new HashMap<>();
        return rootView;
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // unbinder stays null when createView returned null.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @CallSuper
    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);

        // lazyLoad can fire only on a change from hidden to shown, and only if the fragment is
        // also resumed and hinted visible.
        if (this.hidden != isHidden) {
            if (!isHidden) {
                if (isResumed() && getUserVisibleHint()) {
                    visible = true;
                    lazyLoad();
                }
            }
        }

        // Hiding ends visibility only if the fragment was counted as visible, so onInvisible is
        // not called twice.
        if (isHidden) {
            if (visible) {
                visible = false;
                onInvisible();
            }
        }
        // Stored last so that the comparison above sees the previous value.
        hidden = isHidden;
    }

    @CallSuper
    @Override
    public void onPause() {
        // Pausing ends the visible period, firing onInvisible at most once.
        if (visible) {
            visible = false;
            onInvisible();
        }
        hideKeyboard();
        super.onPause();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        // Example: a fragment hidden in a transaction resumes with hidden set to true, so lazyLoad
        // waits until onHiddenChanged(false).
        if (!hidden && getUserVisibleHint()) {
            visible = true;
            lazyLoad();
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint alone is not enough; before resume, onResume makes the lazyLoad call instead.
        if (!hidden && isResumed()) {
            if (isVisibleToUser) {
                visible = true;
                lazyLoad();
            }
        }

        // Losing the hint ends visibility whether or not the fragment is resumed or hidden.
        if (!isVisibleToUser) {
            if (visible) {
                visible = false;
                onInvisible();
            }
        }
    }

    /**
     * A second call replaces the earlier runnable.
     */
    public void setPendingRunnable(Runnable runnable) {
        pending = true;
        pendingRunnable = runnable;
    }

    @CallSuper
    @Override
    public void onClick(View view) {
        // kill touch's
    }
}
