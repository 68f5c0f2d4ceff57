/*
 * Fills LoginHelpActivity's header bar and four tip-row fields from the inflated view, and
 * forwards each row's click to onViewClick. The row views are also kept in private fields, so
 * unbind can remove their listeners after it has nulled the activity's fields. unbind clears
 * target last, so calling it twice throws IllegalStateException.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class LoginHelpActivity_ViewBinding<T extends LoginHelpActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, which relies on this to reject a second call.
   */
  protected T target;

  /**
   * The four row views are held here so their listeners can still be detached once the activity's
   * own fields are nulled.
   */
  private View qqTipView;

  private View mail163TipView;

  private View mail126TipView;

  private View othersTipView;

  @UiThread
  public LoginHelpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each row: it is assigned inside castView and then stored and given a listener.
    View view;
    // The header bar gets no listener, so it needs only a typed lookup.
    target.mHeaderBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'mHeaderBar'", TitleHeaderBar.class);
    target.mViewQqTip = Utils.castView(view = Utils.findRequiredView(source, R.id.view_qq_tip, "field 'mViewQqTip' and method 'onViewClick'"), R.id.view_qq_tip, "field 'mViewQqTip'", RelativeLayout.class);
    qqTipView = view;
    // All four rows share onViewClick, which switches on the clicked view's id to pick the page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mView163Tip = Utils.castView(view = Utils.findRequiredView(source, R.id.view_163_tip, "field 'mView163Tip' and method 'onViewClick'"), R.id.view_163_tip, "field 'mView163Tip'", RelativeLayout.class);
    mail163TipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mView126Tip = Utils.castView(view = Utils.findRequiredView(source, R.id.view_126_tip, "field 'mView126Tip' and method 'onViewClick'"), R.id.view_126_tip, "field 'mView126Tip'", RelativeLayout.class);
    mail126TipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    target.mViewOthersTip = Utils.castView(view = Utils.findRequiredView(source, R.id.view_others_tip, "field 'mViewOthersTip' and method 'onViewClick'"), R.id.view_others_tip, "field 'mViewOthersTip'", RelativeLayout.class);
    othersTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Thrown on a repeated unbind, because the first unbind nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHeaderBar = null;
    target.mViewQqTip = null;
    target.mView163Tip = null;
    target.mView126Tip = null;
    target.mViewOthersTip = null;

    // Listeners are removed before the references are dropped, since after this the binding can no
    // longer reach the views.
    qqTipView.setOnClickListener(null);
    qqTipView = null;
    mail163TipView.setOnClickListener(null);
    mail163TipView = null;
    mail126TipView.setOnClickListener(null);
    mail126TipView = null;
    othersTipView.setOnClickListener(null);
    othersTipView = null;

    // Nulled last, so the guard above catches any later unbind.
    this.target = null;
  }
}
