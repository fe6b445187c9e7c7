/*
 * Connects an AlertView to its inflated layout. The constructor finds each required view by id,
 * casts the text views and stores them in the target's public fields. It also routes taps on ok
 * and cancel to clickOk and clickCancel. unbind reverses this once, clearing the target's fields
 * and both click listeners.
 */
package com.ralvelix.app.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fjhrt.hulanxiangcun.R;

public class AlertView_ViewBinding implements Unbinder {
  public AlertView target;

  /**
   * The button views are kept here so unbind can detach their click listeners after the target's
   * fields are cleared.
   */
  public View okButton;
  public View cancelButton;

  public AlertView_ViewBinding(final AlertView target, View source) {
    this.target = target;

    // Utils raises an error naming the quoted description if the id is missing from source or has
    // another type, so a layout mismatch surfaces at bind time.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, com.fjhrt.hulanxiangcun.R.id.content, "field 'content'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, com.fjhrt.hulanxiangcun.R.id.ok, "field 'ok' and method 'clickOk'");
    target.ok = Utils.castView(view, com.fjhrt.hulanxiangcun.R.id.ok, "field 'ok'", TextView.class);
    okButton = view;
    // The debouncing wrapper ignores taps arriving in quick succession, so a double tap calls
    // clickOk only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOk();
      }
    });
    view = Utils.findRequiredView(source, com.fjhrt.hulanxiangcun.R.id.cancel, "field 'cancel' and method 'clickCancel'");
    target.cancel = Utils.castView(view, com.fjhrt.hulanxiangcun.R.id.cancel, "field 'cancel'", TextView.class);
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCancel();
      }
    });
    target.dividerBottom = Utils.findRequiredView(source, com.fjhrt.hulanxiangcun.R.id.dividerBottom, "field 'dividerBottom'");
  }

  @Override
  public void unbind() {
    AlertView target = this.target;
    // A second unbind call throws rather than passing silently. target is read into a local first
    // so the field can be cleared before the views are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.content = null;
    target.ok = null;
    target.cancel = null;
    target.dividerBottom = null;

    okButton.setOnClickListener(null);
    okButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}
