/*
 * Connects FirstStartFragment's five view fields to the inflated layout and routes clicks on the
 * skip and start buttons to skip() and start(). The constructor must get the fragment's root view,
 * and each lookup fails with an exception if an id is missing or has the wrong type. unbind
 * reverses the work and may run only once.
 */
package com.ralvelix.app.ui.start;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fjhrt.hulanxiangcun.R;
import com.zhengsr.viewpagerlib.indicator.ZoomIndicator;
import com.zhengsr.viewpagerlib.view.GlideViewPager;

public class FirstStartFragment_ViewBinding implements Unbinder
{
    /**
     * Non-null while bound; unbind treats null as the sign that bindings were already cleared.
     */
    public FirstStartFragment target;

    /**
     * The button views are kept here so unbind can still remove their listeners after the
     * fragment's fields are cleared.
     */
    public View buttonSkipView;
    public View startButtonView;

    public FirstStartFragment_ViewBinding(final FirstStartFragment target, View source)
    {
        this.target = target;

        View view;
        // The quoted string only names the field in the error thrown when the view is absent or of
        // another type.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", GlideViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", ZoomIndicator.class);
        // The skip view is looked up as a plain View first because the same instance both fills
        // the buttonSkip field and receives the click listener.
        view = Utils.findRequiredView(source, R.id.buttonSkip, "field 'buttonSkip' and method 'skip'");
        target.buttonSkip = Utils.castView(view, R.id.buttonSkip, "field 'buttonSkip'", ImageButton.class);
        buttonSkipView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.skip();
            }
        });
        view = Utils.findRequiredView(source, R.id.startButton, "field 'startButton' and method 'start'");
        target.startButton = Utils.castView(view, R.id.startButton, "field 'startButton'", Button.class);
        startButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.start();
            }
        });
        target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layoutContainer, "field 'layoutContainer'", FrameLayout.class);
    }

    @Override
    public void unbind()
    {
        FirstStartFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes a second unbind call hit the check above and
        // throw.
        this.target = null;

        target.viewPager = null;
        target.indicator = null;
        target.buttonSkip = null;
        target.startButton = null;
        target.layoutContainer = null;

        // Removing the listeners drops the anonymous classes' hold on the fragment, so the views
        // no longer keep it reachable.
        buttonSkipView.setOnClickListener(null);
        buttonSkipView = null;
        startButtonView.setOnClickListener(null);
        startButtonView = null;
    }
}
