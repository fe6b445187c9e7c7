/*
 * Binds WebTestFragment to its layout through ButterKnife: the constructor stores the URL EditText
 * in the fragment and attaches debounced click listeners to three buttons that call openWebView,
 * openX5Debug and loadLocal. The button views are kept in fields so that unbind can detach them.
 */
package com.ralvelix.app.ui.web;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fjhrt.hulanxiangcun.R;

public class WebTestFragment_ViewBinding implements Unbinder {
    public WebTestFragment target;

    public View buttonConnectView;
    public View buttonOpenX5DebugView;
    public View buttonLoadLocalView;

    public WebTestFragment_ViewBinding(final WebTestFragment target, View source) {
        this.target = target;

        View view;
        // Throws IllegalStateException quoting the given field or method text if an id is missing
        // from source, or if editTextUrl is not an EditText.
        target.editTextUrl = Utils.findRequiredViewAsType(source, R.id.editTextUrl, "field 'editTextUrl'", EditText.class);
        view = Utils.findRequiredView(source, R.id.buttonConnect, "method 'openWebView'");
        buttonConnectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openWebView();
            }
        });
        // Debounced listeners share one enabled flag, so a quick double tap on any of these
        // buttons calls the method once.
        view = Utils.findRequiredView(source, R.id.buttonOpenX5Debug, "method 'openX5Debug'");
        buttonOpenX5DebugView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openX5Debug();
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonLoadLocal, "method 'loadLocal'");
        buttonLoadLocalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loadLocal();
            }
        });
    }

    @Override
    public void unbind() {
        WebTestFragment target = this.target;
        // Only one unbind is allowed: target is cleared first, so a repeated call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editTextUrl = null;

        // Removing each listener lets go of the anonymous class that holds the fragment.
        buttonConnectView.setOnClickListener(null);
        buttonConnectView = null;
        buttonOpenX5DebugView.setOnClickListener(null);
        buttonOpenX5DebugView = null;
        buttonLoadLocalView.setOnClickListener(null);
        buttonLoadLocalView = null;
    }
}
