/*
 * Binds TopFragment's text view and agree button from its root view and routes agree clicks to the
 * fragment's start(). unbind clears both fields and the listener, and throws if called twice.
 */
package com.ralvelix.app.ui.start;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fjhrt.hulanxiangcun.R;

public class TopFragment_ViewBinding implements Unbinder
{
    public TopFragment target;

    public View agreeButtonView;

    public TopFragment_ViewBinding(final TopFragment target, View source)
    {
        this.target = target;

        View view;
        target.textView = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'textView'", TextView.class);
        // The message names only the method, yet the same view is also cast into the agreeButton
        // field on the next line.
        view = Utils.findRequiredView(source, R.id.btn_agree, "method 'start'");
        target.agreeButton = Utils.castView(view, R.id.btn_agree, "field 'agreeButton'", Button.class);
        agreeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.start();
            }
        });
    }

    @Override
    public void unbind()
    {
        TopFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes a second unbind fail the check above.
        this.target = null;

        target.textView = null;
        target.agreeButton = null;

        // agreeButtonView is kept separately so the listener can still be removed after the
        // fragment's field is nulled.
        agreeButtonView.setOnClickListener(null);
        agreeButtonView = null;
    }
}
