/*
 * Wires the withdrawal screen's views into a WithDrawalsActivity and undoes that wiring on unbind.
 * The constructor finds each view by id under the given source view and assigns it to the matching
 * target field. For the submit button and the two selectable rows it also installs a listener that
 * forwards to the target's single onClick, and it keeps those three views in its own fields so
 * unbind can detach the listeners. unbind may run only once after construction, since a second
 * call finds target null and throws.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class WithDrawalsActivity_ViewBinding<T extends WithDrawalsActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats a null value here as a repeated call.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the listener; choosePriceView and drawalsToView serve the same
   * role for their rows.
   */
  private View btnSubmitView;

  private View choosePriceView;

  private View drawalsToView;

  @UiThread
  public WithDrawalsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent under source or the view is not of the
    // requested class, and names the field in the message, so a layout change fails at bind time
    // instead of later.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.imvArrowTwo = Utils.findRequiredViewAsType(source, R.id.imv_arrow_two, "field 'imvArrowTwo'", ImageView.class);
    target.imvArrow = Utils.findRequiredViewAsType(source, R.id.imv_arrow, "field 'imvArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    // All three listeners call the same target.onClick, which must tell the views apart by id; the
    // debouncing base collapses taps that arrive in quick succession into one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_choose_price, "field 'viewChoosePrice' and method 'onClick'");
    target.viewChoosePrice = Utils.castView(view, R.id.view_choose_price, "field 'viewChoosePrice'", RelativeLayout.class);
    choosePriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_drawals_to, "field 'viewDrawalsTo' and method 'onClick'");
    target.viewDrawalsTo = Utils.castView(view, R.id.view_drawals_to, "field 'viewDrawalsTo'", RelativeLayout.class);
    drawalsToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_choose_price_item = Utils.findRequiredViewAsType(source, R.id.tv_choose_price_item, "field 'tv_choose_price_item'", TextView.class);
    target.totalMoney = Utils.findRequiredViewAsType(source, R.id.total_money, "field 'totalMoney'", TextView.class);
    target.payAccountName = Utils.findRequiredViewAsType(source, R.id.pay_account_name, "field 'payAccountName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.imvArrowTwo = null;
    target.imvArrow = null;
    target.btnSubmit = null;
    target.viewChoosePrice = null;
    target.viewDrawalsTo = null;
    target.tv_choose_price_item = null;
    target.totalMoney = null;
    target.payAccountName = null;

    // Removing the listeners stops these views from holding the anonymous classes, which capture
    // target.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    choosePriceView.setOnClickListener(null);
    choosePriceView = null;
    drawalsToView.setOnClickListener(null);
    drawalsToView = null;

    this.target = null;
  }
}
