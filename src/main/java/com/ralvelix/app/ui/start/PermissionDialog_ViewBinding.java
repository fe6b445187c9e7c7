/*
 * Binds PermissionDialog's nine row views from the dialog's root view and routes clicks on
 * nextStep to clickNext. Each lookup throws if its id is missing or its view has the wrong type,
 * so the layout must contain all ten ids. unbind nulls every field and removes the click listener,
 * and throws if called a second time.
 */
package com.ralvelix.app.ui.start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fjhrt.hulanxiangcun.R;

public class PermissionDialog_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind uses null to detect a repeated call.
     */
    public PermissionDialog target;

    /**
     * The dialog has no field for nextStep, so this reference is the only way unbind can reach the
     * view to remove its listener.
     */
    public View nextStepView;

    public PermissionDialog_ViewBinding(final PermissionDialog target, View source) {
        this.target = target;

        View view;
        target.content1 = Utils.findRequiredViewAsType(source, R.id.content1, "field 'content1'", ViewGroup.class);
        target.icon1 = Utils.findRequiredViewAsType(source, R.id.icon1, "field 'icon1'", ImageView.class);
        target.permission1 = Utils.findRequiredViewAsType(source, R.id.permission1, "field 'permission1'", TextView.class);
        target.content2 = Utils.findRequiredViewAsType(source, R.id.content2, "field 'content2'", ViewGroup.class);
        target.icon2 = Utils.findRequiredViewAsType(source, R.id.icon2, "field 'icon2'", ImageView.class);
        target.permission2 = Utils.findRequiredViewAsType(source, R.id.permission2, "field 'permission2'", TextView.class);
        target.content3 = Utils.findRequiredViewAsType(source, R.id.content3, "field 'content3'", ViewGroup.class);
        target.icon3 = Utils.findRequiredViewAsType(source, R.id.icon3, "field 'icon3'", ImageView.class);
        target.permission3 = Utils.findRequiredViewAsType(source, R.id.permission3, "field 'permission3'", TextView.class);
        // The message names only the method because nextStep is bound for its click alone, not
        // stored on the dialog.
        view = Utils.findRequiredView(source, R.id.nextStep, "method 'clickNext'");
        nextStepView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickNext();
            }
        });
    }

    @Override
    public void unbind() {
        PermissionDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so that any later unbind call fails the check above instead of touching
        // fields again.
        this.target = null;

        target.content1 = null;
        target.icon1 = null;
        target.permission1 = null;
        target.content2 = null;
        target.icon2 = null;
        target.permission2 = null;
        target.content3 = null;
        target.icon3 = null;
        target.permission3 = null;

        // Dropping the listener releases the anonymous class that refers to the dialog.
        nextStepView.setOnClickListener(null);
        nextStepView = null;
    }
}
