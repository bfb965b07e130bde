/*
 * Binds AddWidgetGuideActivity's back button to its field and routes debounced clicks to
 * onClick(View). unbind() clears the field, detaches the listener and nulls target, so a second
 * call throws.
 */
package velmetia.demo.bulesky.passtrue.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import velmetia.demo.R;

public class AddWidgetGuideActivity_ViewBinding implements Unbinder {
  private AddWidgetGuideActivity target;

  private View btnBackView;

  /**
   * Activity form: it searches the whole window from its decor view, so setContentView must
   * already have run or the lookup throws.
   */
  @UiThread
  public AddWidgetGuideActivity_ViewBinding(AddWidgetGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddWidgetGuideActivity_ViewBinding(final AddWidgetGuideActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddWidgetGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;

    // Needed because the listener holds the activity directly, not through target.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
