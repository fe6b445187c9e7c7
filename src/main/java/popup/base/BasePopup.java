/*
 * Full-screen, transparent popup whose content comes from the subclass's onCreateView. showPopup
 * places it over the activity's decor view and plays createEnterAnimation. dismiss plays
 * createExitAnimation and closes once its duration has passed. Both hooks return null here,
 * meaning no animation; createAnimation offers a 200 ms fade that subclasses may return from them.
 */
package popup.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * 全屏弹窗基类：构造时通过onCreateView创建视图，显示和关闭时播放子类给出的动画
 **/
public abstract class BasePopup extends PopupWindow {

    public Context context;
    public View popupView;
    public boolean dismissOnTouchOutside = true;

    public BasePopup(Context context) {
        super(context);
        this.context = context;
        // This runs inside the superclass constructor, before the subclass's field initializers,
        // so onCreateView must not rely on them.
        popupView = onCreateView();
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        // 弹窗铺满屏幕，点在内容以外（根视图本身）就是点在外面
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dismissOnTouchOutside) {
                    dismiss();
                }
            }
        });
    }

    public abstract View onCreateView();

    public View inflateLayout(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    public View getPopupView() {
        return popupView;
    }

    public void showPopup() {
        if (isShowing()) {
            return;
        }
        // The context must be an Activity, or this cast throws.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        Animation animation = createEnterAnimation();
        if (animation != null) {
            popupView.startAnimation(animation);
        }
    }

    /**
     * 先播放退出动画，动画时长过后再关闭
     */
    @Override
    public void dismiss() {
        Animation animation = createExitAnimation();
        // With no exit animation, or nothing shown, the popup closes at once.
        if (!isShowing() || animation == null) {
            super.dismiss();
            return;
        }
        popupView.startAnimation(animation);
        // super.dismiss in the lambda skips this override, so the exit animation does not start
        // again.
        popupView.postDelayed(() -> super.dismiss(), animation.getDuration());
    }

    public void setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    /**
     * 不取得焦点的弹窗收不到返回键，返回键交给Activity
     */
    public void setDismissOnBackPress(boolean dismissOnBackPress) {
        setFocusable(dismissOnBackPress);
    }

    public Animation createEnterAnimation() {
        return null;
    }

    public Animation createExitAnimation() {
        return null;
    }

    public Animation createAnimation(boolean exit) {
        // Exit fades alpha from 1 to 0 and enter from 0 to 1.
        return exit ? createTransitionAnimation(1.0F, 0.0F, 200) : createTransitionAnimation(0.0F, 1.0F, 200);
    }

    public Animation createTransitionAnimation(float from, float to, int duration) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        // Fill-after keeps the last alpha, so a faded-out view stays invisible until the window
        // closes.
        animation.setFillAfter(true);
        return animation;
    }
}
