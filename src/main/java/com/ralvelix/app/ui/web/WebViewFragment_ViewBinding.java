/*
 * Connects a WebViewFragment to its inflated layout: the constructor looks up nine views by id in
 * source and stores them in the fragment's fields. It then wires four clickable views to
 * clickBack, clickClose, clickReload and clickErrorGoBack through debounced listeners. Those four
 * views are kept in this object so unbind can remove their listeners and drop every reference;
 * after unbind the fragment's view fields are null.
 */
package com.ralvelix.app.ui.web;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.fjhrt.hulanxiangcun.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebViewFragment_ViewBinding implements Unbinder {
    public WebViewFragment target;

    public View imgBackView;
    public View imgCloseView;
    public View layoutReloadView;
    public View errorGoBackView;

    public WebViewFragment_ViewBinding(final WebViewFragment target, View source) {
        this.target = target;

        View view;
        // A missing id throws IllegalStateException that quotes the field or method text; the
        // typed lookups also fail when the class doesn't match, e.g. if R.id.rootLayout is not a
        // RelativeLayout.
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
        // topStatusBar and layoutHeader are bound as plain View, with no type check.
        target.topStatusBar = Utils.findRequiredView(source, R.id.topStatusBar, "field 'topStatusBar'");
        target.layoutHeader = Utils.findRequiredView(source, R.id.layoutHeader, "field 'layoutHeader'");
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
        // Field names differ from ids here: title goes to textViewTitle and progressBar to bar.
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'textViewTitle'", TextView.class);
        target.bar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'bar'", ProgressBar.class);
        target.fullScreenLayout = Utils.findRequiredViewAsType(source, R.id.fullScreenLayout, "field 'fullScreenLayout'", FrameLayout.class);
        target.loadingAnimationView = Utils.findRequiredViewAsType(source, R.id.loadingAnimationView, "field 'loadingAnimationView'", LottieAnimationView.class);
        target.layoutLoadError = Utils.findRequiredViewAsType(source, R.id.layoutLoadError, "field 'layoutLoadError'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.imgBack, "method 'clickBack'");
        imgBackView = view;
        // All debounced listeners share one enabled flag that is reset on the main thread, so a
        // double tap on any of these views runs its method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.imgClose, "method 'clickClose'");
        imgCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickClose();
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutReload, "method 'clickReload'");
        layoutReloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickReload();
            }
        });
        view = Utils.findRequiredView(source, R.id.errorGoBack, "method 'clickErrorGoBack'");
        errorGoBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickErrorGoBack();
            }
        });
    }

    @Override
    public void unbind() {
        WebViewFragment target = this.target;
        // A second unbind throws, since the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment must not use these view fields after unbind, because they are null from
        // here on.
        target.rootLayout = null;
        target.topStatusBar = null;
        target.layoutHeader = null;
        target.container = null;
        target.textViewTitle = null;
        target.bar = null;
        target.fullScreenLayout = null;
        target.loadingAnimationView = null;
        target.layoutLoadError = null;

        // Listeners are removed before the references are dropped, so the detached views stop
        // holding the fragment through their click callbacks.
        imgBackView.setOnClickListener(null);
        imgBackView = null;
        imgCloseView.setOnClickListener(null);
        imgCloseView = null;
        layoutReloadView.setOnClickListener(null);
        layoutReloadView = null;
        errorGoBackView.setOnClickListener(null);
        errorGoBackView = null;
    }
}
