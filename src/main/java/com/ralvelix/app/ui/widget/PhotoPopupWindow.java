/*
 * Shows a photo-source popup with take, select and cancel actions. The constructor binds click
 * handlers on the view that getPopupView returns. Each action dismisses the popup before notifying
 * the listener.
 */
package com.ralvelix.app.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fjhrt.hulanxiangcun.R;

import popup.base.BasePopup;

public class PhotoPopupWindow extends BasePopup {

    @Override
    public View onCreateView() {
        return inflateLayout(R.layout.photo_popup_window);
    }

    public PhotoPopupListener listener;

    public PhotoPopupWindow(Context context, PhotoPopupListener listener) {
        super(context);
        this.listener = listener;
        // Clicks are wired here, after super(context), rather than in onCreateView, which only
        // inflates the layout.
        ButterKnife.bind(this, getPopupView());
    }

    @OnClick(R.id.btnTake)
    public void take() {
        dismiss();
        if (listener != null) {
            listener.onTake();
        }
    }

    @OnClick(R.id.btnSelect)
    public void select() {
        dismiss();
        if (listener != null) {
            listener.onSelect();
        }
    }

    /**
     * Both the cancel button and the space view route here, so a tap on the space area counts as a
     * cancel and reaches listener.cancel().
     */
    @OnClick({R.id.btnCancel, R.id.space})
    public void cancel() {
        dismiss();
        if (listener != null) {
            listener.cancel();
        }
    }

    @Override
    public Animation createEnterAnimation() {
        return createTransitionAnimation(0.0F, 1.0F, 100);
    }

    @Override
    public Animation createExitAnimation() {
        // Exit swaps the enter animation's start and end values and keeps the same third argument.
        return createTransitionAnimation(1.0F, 0.0F, 100);
    }

    /**
     * Callbacks arrive after dismiss(); a null listener just lets the popup close.
     */
    public interface PhotoPopupListener {
        void onSelect();

        void onTake();

        void cancel();
    }
}
