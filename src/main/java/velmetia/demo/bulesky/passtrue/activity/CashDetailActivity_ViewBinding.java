/*
 * Binds CashDetailActivity's back button and top layout into its fields and sends debounced back
 * clicks to the no-argument onClick(). unbind() nulls both fields and detaches the one listener,
 * and a second call throws IllegalStateException.
 */
package velmetia.demo.bulesky.passtrue.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import velmetia.demo.R;

public class CashDetailActivity_ViewBinding implements Unbinder {
  private CashDetailActivity target;

  private View btnBackView;

  /**
   * Looks up views from the window's decor view, so the content view has to be set before this
   * runs.
   */
  @UiThread
  public CashDetailActivity_ViewBinding(CashDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CashDetailActivity_ViewBinding(final CashDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is dropped because the target handler takes no parameter.
        target.onClick();
      }
    });
    // rlTop gets no listener, so unbind() has only one view to detach.
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rlTop'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CashDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.rlTop = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
