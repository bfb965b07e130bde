/*
 * Binds the fourteen views of MyRainBeanActivity into its fields and routes clicks on six of them
 * to one onClick(View): the back button, the three tier radio buttons, the cash button and the
 * detail text. Each clickable view is also kept in a private field so that unbind() can later
 * remove its listener. unbind() nulls target first, so calling it twice throws
 * IllegalStateException.
 */
package velmetia.demo.bulesky.passtrue.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import velmetia.demo.R;

public class MyRainBeanActivity_ViewBinding implements Unbinder {
  private MyRainBeanActivity target;

  /**
   * These six fields mirror the views given listeners below and exist only for unbind().
   */
  private View btnBackView;

  private View rbMoney1View;

  private View rbMoney2View;

  private View rbMoney3View;

  private View btnCashView;

  private View tvCashDetailView;

  /**
   * Activity form: lookups start at the window's decor view, so setContentView must have run
   * first.
   */
  @UiThread
  public MyRainBeanActivity_ViewBinding(MyRainBeanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws IllegalStateException, quoting the field and method, if the id is
   * not in the layout. castView throws if the view has a different class.
   */
  @UiThread
  public MyRainBeanActivity_ViewBinding(final MyRainBeanActivity target, View source) {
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
    target.tvGoldBeanNum = Utils.findRequiredViewAsType(source, R.id.tv_gold_bean_num, "field 'tvGoldBeanNum'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
    // Tier radio buttons get the same debounced listener, so a tier click reaches onClick, which
    // then calls setCheck to set the checked state of all three.
    view = Utils.findRequiredView(source, R.id.rb_money1, "field 'rbMoney1' and method 'onClick'");
    target.rbMoney1 = Utils.castView(view, R.id.rb_money1, "field 'rbMoney1'", RadioButton.class);
    rbMoney1View = view;
    // Each listener forwards the clicked view, and onClick switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_money2, "field 'rbMoney2' and method 'onClick'");
    target.rbMoney2 = Utils.castView(view, R.id.rb_money2, "field 'rbMoney2'", RadioButton.class);
    rbMoney2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_money3, "field 'rbMoney3' and method 'onClick'");
    target.rbMoney3 = Utils.castView(view, R.id.rb_money3, "field 'rbMoney3'", RadioButton.class);
    rbMoney3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The title and content texts get no listener; the activity only recolours them when a tier is
    // picked.
    target.rbMoney1TxtTitle = Utils.findRequiredViewAsType(source, R.id.rb_money1_txt_title, "field 'rbMoney1TxtTitle'", TextView.class);
    target.rbMoney1TxtContent = Utils.findRequiredViewAsType(source, R.id.rb_money1_txt_content, "field 'rbMoney1TxtContent'", TextView.class);
    target.rbMoney2TxtTitle = Utils.findRequiredViewAsType(source, R.id.rb_money2_txt_title, "field 'rbMoney2TxtTitle'", TextView.class);
    target.rbMoney2TxtContent = Utils.findRequiredViewAsType(source, R.id.rb_money2_txt_content, "field 'rbMoney2TxtContent'", TextView.class);
    target.rbMoney3TxtTitle = Utils.findRequiredViewAsType(source, R.id.rb_money3_txt_title, "field 'rbMoney3TxtTitle'", TextView.class);
    target.rbMoney3TxtContent = Utils.findRequiredViewAsType(source, R.id.rb_money3_txt_content, "field 'rbMoney3TxtContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_cash, "field 'btnCash' and method 'onClick'");
    target.btnCash = Utils.castView(view, R.id.btn_cash, "field 'btnCash'", Button.class);
    btnCashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cash_detail, "field 'tvCashDetail' and method 'onClick'");
    target.tvCashDetail = Utils.castView(view, R.id.tv_cash_detail, "field 'tvCashDetail'", TextView.class);
    tvCashDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Reads and clears target before anything else, so a second call throws instead of nulling the
   * fields twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    MyRainBeanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields are cleared; the arrays the activity builds in initView still hold these
    // views.
    target.btnBack = null;
    target.tvGoldBeanNum = null;
    target.tvMoney = null;
    target.rbMoney1 = null;
    target.rbMoney2 = null;
    target.rbMoney3 = null;
    target.rbMoney1TxtTitle = null;
    target.rbMoney1TxtContent = null;
    target.rbMoney2TxtTitle = null;
    target.rbMoney2TxtContent = null;
    target.rbMoney3TxtTitle = null;
    target.rbMoney3TxtContent = null;
    target.btnCash = null;
    target.tvCashDetail = null;

    // The listeners hold the activity through the constructor parameter, so detaching them is what
    // stops clicks from reaching it after unbinding.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    rbMoney1View.setOnClickListener(null);
    rbMoney1View = null;
    rbMoney2View.setOnClickListener(null);
    rbMoney2View = null;
    rbMoney3View.setOnClickListener(null);
    rbMoney3View = null;
    btnCashView.setOnClickListener(null);
    btnCashView = null;
    tvCashDetailView.setOnClickListener(null);
    tvCashDetailView = null;
  }
}
