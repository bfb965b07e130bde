/*
 * Connects the setting fragment's fields to views found under a given root view, attaches click
 * handlers, and later undoes both. The constructor finds each required view, checks its type,
 * stores it in the fragment's field and, for the eight clickable ones, keeps a private reference
 * and installs a listener that forwards to target.onClick. unbind is to be called once, after the
 * bound view is no longer used: it nulls all ten fragment fields and detaches the eight listeners,
 * and a second call throws.
 */
package velmetia.demo.bulesky.passtrue.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import velmetia.demo.R;

public class PassTrueSettingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private PassTrueSettingFragment target;

  /**
   * These eight references exist so unbind can detach listeners from the same views it attached
   * them to, after the fragment's own fields have already been cleared.
   */
  private View ivCashBtnView;

  private View ivbSettingView;

  private View flAdContainerView;

  private View clTjzmxzjView;

  private View clCjwtView;

  private View clGywmView;

  private View clYjfkView;

  private View llGoldBeanView;

  /**
   * Runs on the UI thread; source is the inflated root, and an id missing from it or bound to a
   * view of another type makes the lookup throw, with the given field description in the message.
   */
  @UiThread
  public PassTrueSettingFragment_ViewBinding(final PassTrueSettingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_cash_btn, "field 'ivCashBtn' and method 'onClick'");
    target.ivCashBtn = Utils.castView(view, R.id.iv_cash_btn, "field 'ivCashBtn'", ImageView.class);
    ivCashBtnView = view;
    // Taps go through ButterKnife's debouncing listener, which can drop a click that follows
    // another too closely, before reaching target.onClick with the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivb_setting, "field 'ivbSetting' and method 'onClick'");
    target.ivbSetting = Utils.castView(view, R.id.ivb_setting, "field 'ivbSetting'", ImageButton.class);
    ivbSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_ad_container, "field 'flAdContainer' and method 'onClick'");
    target.flAdContainer = Utils.castView(view, R.id.fl_ad_container, "field 'flAdContainer'", FrameLayout.class);
    flAdContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_yjfk, "field 'clYjfk' and method 'onClick'");
    target.clYjfk = Utils.castView(view, R.id.cl_yjfk, "field 'clYjfk'", ConstraintLayout.class);
    clYjfkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_cjwt, "field 'clCjwt' and method 'onClick'");
    target.clCjwt = Utils.castView(view, R.id.cl_cjwt, "field 'clCjwt'", ConstraintLayout.class);
    clCjwtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_gywm, "field 'clGywm' and method 'onClick'");
    target.clGywm = Utils.castView(view, R.id.cl_gywm, "field 'clGywm'", ConstraintLayout.class);
    clGywmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_tjzmxzj, "field 'cl_tjzmxzj' and method 'onClick'");
    target.cl_tjzmxzj = Utils.castView(view, R.id.cl_tjzmxzj, "field 'cl_tjzmxzj'", ConstraintLayout.class);
    clTjzmxzjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_money and ll_rainvalue get no listener, so they are only fields for text updates and
    // unbind has nothing to detach from them.
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_gold_bean, "field 'll_gold_bean' and method 'onClick'");
    target.ll_gold_bean = Utils.castView(view, R.id.ll_gold_bean, "field 'll_gold_bean'", LinearLayout.class);
    llGoldBeanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ll_rainvalue = Utils.findRequiredViewAsType(source, R.id.ll_rainvalue, "field 'll_rainvalue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PassTrueSettingFragment target = this.target;
    // Clearing target right after this check makes any repeat call fail here instead of touching
    // the views a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old views once its view is gone.
    target.ivCashBtn = null;
    target.ivbSetting = null;
    target.flAdContainer = null;
    target.clYjfk = null;
    target.clCjwt = null;
    target.clGywm = null;
    target.cl_tjzmxzj = null;
    target.tvMoney = null;
    target.ll_gold_bean = null;
    target.ll_rainvalue = null;

    // Detaching each listener drops the view's reference back to the fragment through the
    // forwarding listener.
    ivCashBtnView.setOnClickListener(null);
    ivCashBtnView = null;
    ivbSettingView.setOnClickListener(null);
    ivbSettingView = null;
    flAdContainerView.setOnClickListener(null);
    flAdContainerView = null;
    clYjfkView.setOnClickListener(null);
    clYjfkView = null;
    clCjwtView.setOnClickListener(null);
    clCjwtView = null;
    clGywmView.setOnClickListener(null);
    clGywmView = null;
    clTjzmxzjView.setOnClickListener(null);
    clTjzmxzjView = null;
    llGoldBeanView.setOnClickListener(null);
    llGoldBeanView = null;
  }
}
