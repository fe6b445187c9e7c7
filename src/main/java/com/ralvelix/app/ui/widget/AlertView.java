/*
 * Builds a two-button confirmation popup on top of BasePopup. onCreateView inflates the alert
 * layout and binds the title, content, button and divider views. The chainable setters write
 * straight into those bound fields, so they need onCreateView to have run first. A tap on either
 * button dismisses the popup, then hands off to the matching listener.
 */
package com.ralvelix.app.ui.widget;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.ui.base.BaseActivity;

import popup.base.BasePopup;

public class AlertView extends BasePopup {

    @BindView(R.id.title) public TextView title;
    @BindView(R.id.content) public TextView content;
    @BindView(R.id.ok) public TextView ok;
    @BindView(R.id.cancel) public TextView cancel;
    @BindView(R.id.dividerBottom) public View dividerBottom;

    /**
     * Both listeners start null, and a null listener means a tap only closes the popup; okListener
     * has a setter, while cancelListener is assigned directly.
     */
    public View.OnClickListener okListener = null;
    public View.OnClickListener cancelListener = null;

    public AlertView(BaseActivity activity) {
        super(activity);
    }

    public AlertView setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    public AlertView setContent(CharSequence text) {
        content.setText(text);
        return this;
    }

    public AlertView setOkText(CharSequence text) {
        ok.setText(text);
        return this;
    }

    /**
     * One flag drives both outside-touch and back-press dismissal, so this method cannot set them
     * apart.
     */
    public AlertView setDismissible(boolean dismissible) {
        setDismissOnTouchOutside(dismissible);
        setDismissOnBackPress(dismissible);
        return this;
    }

    public AlertView setCancelText(CharSequence text) {
        cancel.setText(text);
        return this;
    }

    /**
     * Hides the divider together with the cancel button; no method here makes either visible
     * again.
     */
    public AlertView hideCancelButton() {
        cancel.setVisibility(View.GONE);
        dividerBottom.setVisibility(View.GONE);
        return this;
    }

    public AlertView setOkListener(View.OnClickListener listener) {
        okListener = listener;
        return this;
    }

    @Override
    public View onCreateView() {
        View rootView = inflateLayout(R.layout.alert_dialog);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public Animation createEnterAnimation() {
        // The enter and exit animations differ only in the boolean passed to createAnimation:
        // false here and true on exit.
        return createAnimation(false);
    }

    @Override
    public Animation createExitAnimation() {
        return createAnimation(true);
    }

    /**
     * The popup is dismissed before the listener runs, and the listener receives a null View, so
     * handlers must not rely on their argument.
     */
    @OnClick(R.id.ok) public void clickOk() {
        dismiss();
        if (okListener != null) {
            okListener.onClick(null);
        }
    }

    @OnClick(R.id.cancel) public void clickCancel() {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onClick(null);
        }
    }
}
