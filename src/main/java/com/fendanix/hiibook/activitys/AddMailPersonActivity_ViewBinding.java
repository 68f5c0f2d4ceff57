/*
 * Binds AddMailPersonActivity's annotated fields to views in its layout and routes clicks on back,
 * menu and the phone-contacts view to its onClick; unbind reverses all of it.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.views.MyTagEditFlowEditView;

public class AddMailPersonActivity_ViewBinding<T extends AddMailPersonActivity> implements Unbinder {
  /**
   * Cleared by unbind; a null target means the bindings are already gone.
   */
  protected T target;

  /**
   * Each clickable view is kept so unbind can remove its listener after the target's fields are
   * nulled.
   */
  private View backView;

  private View menuView;

  private View phoneContactView;

  /**
   * Required lookups fail with an error naming the field if a view is missing, so a layout without
   * one of these ids breaks at bind time.
   */
  @UiThread
  public AddMailPersonActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", Button.class);
    backView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive too close together, so a double
    // tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu, "field 'menu' and method 'onClick'");
    target.menu = Utils.castView(view, R.id.menu, "field 'menu'", Button.class);
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.phoneContactView, "field 'phoneView' and method 'onClick'");
    target.phoneView = view;
    phoneContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.myTagEditFlowView = Utils.findRequiredViewAsType(source, R.id.myTagEditFlowView, "field 'myTagEditFlowView'", MyTagEditFlowEditView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", FloatingGroupExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.title = null;
    target.menu = null;
    target.phoneView = null;
    target.myTagEditFlowView = null;
    target.list = null;

    backView.setOnClickListener(null);
    backView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    phoneContactView.setOnClickListener(null);
    phoneContactView = null;

    this.target = null;
  }
}
