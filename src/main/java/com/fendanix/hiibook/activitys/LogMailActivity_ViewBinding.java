/*
 * Binds the mail login screen's views from the inflated layout into the activity's fields, and
 * sends clicks on six of them to the activity's single onClick(View). The constructor looks up
 * each view by id and casts it, failing if a required view is absent. It keeps each clickable view
 * in a private field and attaches a debouncing listener to it. unbind reverses all of this: it
 * nulls the activity's ten fields, detaches the six listeners and clears target last, so a second
 * call throws IllegalStateException.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class LogMailActivity_ViewBinding<T extends LogMailActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled only by unbind, whose null check uses it to detect a
   * repeated unbind.
   */
  protected T target;

  /**
   * Each clickable view is kept here as well as in the activity, because unbind clears the
   * activity's fields first and still needs these references to remove the listeners.
   */
  private View helpLayoutView;

  private View seeMimaImgView;

  private View delEmailImgView;

  private View titleBarBackView;

  private View titleBarMenuView;

  private View protocalTvView;

  @UiThread
  public LogMailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch reference: each castView(view = findRequiredView(...)) call both assigns it and
    // casts it, so the following lines can store and wire the same instance.
    View view;
    target.helpLlayout = Utils.castView(view = Utils.findRequiredView(source, R.id.helpLlayout, "field 'helpLlayout' and method 'onClick'"), R.id.helpLlayout, "field 'helpLlayout'", LinearLayout.class);
    helpLayoutView = view;
    // The debouncing listener suppresses rapid repeated clicks before it forwards to the shared
    // onClick, which tells the sources apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The two text fields, and later the title and checkbox, are only looked up and cast; they get
    // no listener and so need no private field.
    target.edit_username = Utils.findRequiredViewAsType(source, R.id.edit_username, "field 'edit_username'", AutoCompleteTextView.class);
    target.edit_mima = Utils.findRequiredViewAsType(source, R.id.edit_mima, "field 'edit_mima'", AutoCompleteTextView.class);
    target.see_mima_img = Utils.castView(view = Utils.findRequiredView(source, R.id.see_mima_img, "field 'see_mima_img' and method 'onClick'"), R.id.see_mima_img, "field 'see_mima_img'", ImageView.class);
    seeMimaImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.del_email_img = Utils.castView(view = Utils.findRequiredView(source, R.id.del_email_img, "field 'del_email_img' and method 'onClick'"), R.id.del_email_img, "field 'del_email_img'", ImageView.class);
    delEmailImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.titleBarBack = Utils.castView(view = Utils.findRequiredView(source, R.id.title_bar_back, "field 'titleBarBack' and method 'onClick'"), R.id.title_bar_back, "field 'titleBarBack'", Button.class);
    titleBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.titleBarTitle = Utils.findRequiredViewAsType(source, R.id.title_bar_title, "field 'titleBarTitle'", TextView.class);
    target.titleBarMenu = Utils.castView(view = Utils.findRequiredView(source, R.id.title_bar_menu, "field 'titleBarMenu' and method 'onClick'"), R.id.title_bar_menu, "field 'titleBarMenu'", Button.class);
    titleBarMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    target.protocalTv = Utils.castView(view = Utils.findRequiredView(source, R.id.protocalTv, "field 'protocalTv' and method 'onClick'"), R.id.protocalTv, "field 'protocalTv'", TextView.class);
    protocalTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reached on a second unbind, because the last step of a successful unbind nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.helpLlayout = null;
    target.edit_username = null;
    target.edit_mima = null;
    target.see_mima_img = null;
    target.del_email_img = null;
    target.titleBarBack = null;
    target.titleBarTitle = null;
    target.titleBarMenu = null;
    target.checkBox = null;
    target.protocalTv = null;

    // The listener must be removed before the field is nulled, because this field is the binding's
    // only reference to the view.
    helpLayoutView.setOnClickListener(null);
    helpLayoutView = null;
    seeMimaImgView.setOnClickListener(null);
    seeMimaImgView = null;
    delEmailImgView.setOnClickListener(null);
    delEmailImgView = null;
    titleBarBackView.setOnClickListener(null);
    titleBarBackView = null;
    titleBarMenuView.setOnClickListener(null);
    titleBarMenuView = null;
    protocalTvView.setOnClickListener(null);
    protocalTvView = null;

    // Clearing target last makes any later unbind fail fast instead of dereferencing the nulled
    // view fields.
    this.target = null;
  }
}
