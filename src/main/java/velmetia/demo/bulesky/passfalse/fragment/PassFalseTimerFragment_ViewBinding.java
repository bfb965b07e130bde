/*
 * Binds the views of a PassFalseTimerFragment's layout into the fragment's fields and connects two
 * of them to its onClick(View) handler. The constructor searches the given source view, so the
 * layout must already be inflated. The two clickable views are also kept in private fields so that
 * unbind() can detach their listeners. unbind() nulls target first, so a second call throws
 * instead of clearing everything twice.
 */
package velmetia.demo.bulesky.passfalse.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import velmetia.demo.R;

public class PassFalseTimerFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(); null means the bindings are already released.
   */
  private PassFalseTimerFragment target;

  /**
   * Kept only so that unbind() can remove the click listener after the fragment's field is
   * cleared.
   */
  private View btnStartView;

  private View clSetLimitView;

  /**
   * Source is the root of the inflated layout. Each findRequired call throws
   * IllegalStateException, naming the field, if the id is missing. The typed variants also throw
   * if the view has another class, so a layout that drops or retypes a view fails here.
   */
  @UiThread
  public PassFalseTimerFragment_ViewBinding(final PassFalseTimerFragment target, View source) {
    this.target = target;

    View view;
    target.tvDate1 = Utils.findRequiredViewAsType(source, R.id.tv_date_1, "field 'tvDate1'", RadioButton.class);
    target.tvDate2 = Utils.findRequiredViewAsType(source, R.id.tv_date_2, "field 'tvDate2'", RadioButton.class);
    target.tvDate3 = Utils.findRequiredViewAsType(source, R.id.tv_date_3, "field 'tvDate3'", RadioButton.class);
    target.tvDate4 = Utils.findRequiredViewAsType(source, R.id.tv_date_4, "field 'tvDate4'", RadioButton.class);
    target.tvDate5 = Utils.findRequiredViewAsType(source, R.id.tv_date_5, "field 'tvDate5'", RadioButton.class);
    target.tvDate6 = Utils.findRequiredViewAsType(source, R.id.tv_date_6, "field 'tvDate6'", RadioButton.class);
    target.tvDate7 = Utils.findRequiredViewAsType(source, R.id.tv_date_7, "field 'tvDate7'", RadioButton.class);
    // Looked up untyped first, so the same view object can both be cast into the field and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onClick'");
    target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", Button.class);
    btnStartView = view;
    // The debouncing listener drops a click that arrives before the previous one is reset, so a
    // quick double tap reaches onClick once. It calls the constructor's target parameter, not the
    // field, which is why unbind() must remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.topBg = Utils.findRequiredViewAsType(source, R.id.top_bg, "field 'topBg'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.cl_set_limit, "field 'clSetLimit' and method 'onClick'");
    target.clSetLimit = Utils.castView(view, R.id.cl_set_limit, "field 'clSetLimit'", ConstraintLayout.class);
    clSetLimitView = view;
    // Same handler as btnStart, and it is passed the clicked view as its argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.pbDailyFlow = Utils.findRequiredViewAsType(source, R.id.pb_daily_flow, "field 'pbDailyFlow'", ProgressBar.class);
    target.tvDailyProg = Utils.findRequiredViewAsType(source, R.id.tv_daily_prog, "field 'tvDailyProg'", TextView.class);
    target.pbMoonFlow = Utils.findRequiredViewAsType(source, R.id.pb_moon_flow, "field 'pbMoonFlow'", ProgressBar.class);
    target.tvMoonProg = Utils.findRequiredViewAsType(source, R.id.tv_moon_prog, "field 'tvMoonProg'", TextView.class);
    target.tvDailyLimit = Utils.findRequiredViewAsType(source, R.id.tv_daily_limit, "field 'tvDailyLimit'", TextView.class);
    target.tvMoonLimit = Utils.findRequiredViewAsType(source, R.id.tv_moon_limit, "field 'tvMoonLimit'", TextView.class);
    // The masks are bound as plain View with no type check, so any view class in the layout is
    // accepted.
    target.dailyMask = Utils.findRequiredView(source, R.id.daily_mask, "field 'dailyMask'");
    target.moonMask = Utils.findRequiredView(source, R.id.moon_mask, "field 'moonMask'");
    target.tvDailyTitle = Utils.findRequiredViewAsType(source, R.id.tv_daily_title, "field 'tvDailyTitle'", TextView.class);
    target.tvMoonTitle = Utils.findRequiredViewAsType(source, R.id.tv_moon_title, "field 'tvMoonTitle'", TextView.class);
    target.clProgress = Utils.findRequiredViewAsType(source, R.id.cl_progress, "field 'clProgress'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PassFalseTimerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate1 = null;
    target.tvDate2 = null;
    target.tvDate3 = null;
    target.tvDate4 = null;
    target.tvDate5 = null;
    target.tvDate6 = null;
    target.tvDate7 = null;
    target.btnStart = null;
    target.topBg = null;
    target.clSetLimit = null;
    target.tvDate = null;
    target.pbDailyFlow = null;
    target.tvDailyProg = null;
    target.pbMoonFlow = null;
    target.tvMoonProg = null;
    target.tvDailyLimit = null;
    target.tvMoonLimit = null;
    target.dailyMask = null;
    target.moonMask = null;
    target.tvDailyTitle = null;
    target.tvMoonTitle = null;
    target.clProgress = null;

    // Removing the listeners drops their hold on the fragment; otherwise a click could still call
    // onClick after its fields are nulled.
    btnStartView.setOnClickListener(null);
    btnStartView = null;
    clSetLimitView.setOnClickListener(null);
    clSetLimitView = null;
  }
}
