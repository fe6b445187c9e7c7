/*
 * Dialog subclass that only passes its context to Dialog's constructor.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog基类
 **/
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
