/*
 * Wires PhotoPopupWindow's click handlers to its layout. The constructor looks up four required
 * views and sets debounced listeners that call cancel, take or select on the target. It keeps each
 * view so unbind can clear its listener. No fields of the target are assigned, only click routing.
 */
package com.ralvelix.app.ui.widget;

import android.view.View;

import butterknife.Unbinder;

import com.fjhrt.hulanxiangcun.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PhotoPopupWindow_ViewBinding implements Unbinder {
  public PhotoPopupWindow target;

  /**
   * The cancel button and the space view are separate views that both call target.cancel(), so
   * each is kept in order to be cleared on its own.
   */
  public View cancelButton;
  public View spaceView;
  public View takeButton;
  public View selectButton;

  public PhotoPopupWindow_ViewBinding(final PhotoPopupWindow target, View source) {
    this.target = target;

    View view;
    // The quoted text names the handler method in the error Utils raises when the id is absent
    // from source.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'cancel'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
    // The layout must contain a view with id space even though PhotoPopupWindow has no field for
    // it, or binding fails here.
    view = Utils.findRequiredView(source, R.id.space, "method 'cancel'");
    spaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTake, "method 'take'");
    takeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.take();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSelect, "method 'select'");
    selectButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.select();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding twice throws. After this check, each of the four views has its listener removed,
    // so none can keep calling the popup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cancelButton.setOnClickListener(null);
    cancelButton = null;
    spaceView.setOnClickListener(null);
    spaceView = null;
    takeButton.setOnClickListener(null);
    takeButton = null;
    selectButton.setOnClickListener(null);
    selectButton = null;
  }
}
