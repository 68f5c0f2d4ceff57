/*
 * Fills MailModifyThemeActivity's six view fields from the source view, and sends clicks on the
 * back, menu and delete views to target.onClick through ButterKnife's DebouncingOnClickListener,
 * which drops repeat clicks that arrive in quick succession. unbind clears the fields and removes
 * those three listeners.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class MailModifyThemeActivity_ViewBinding<T extends MailModifyThemeActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept so unbind can detach their listeners.
   */
  private View titleBarBackView;

  private View titleBarMenuView;

  private View editDeleteView;

  @UiThread
  public MailModifyThemeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the description names the field and method for
    // that error message.
    view = Utils.findRequiredView(source, R.id.title_bar_back, "field 'titleBarBack' and method 'onClick'");
    // castView fails if the view is not a Button.
    target.titleBarBack = Utils.castView(view, R.id.title_bar_back, "field 'titleBarBack'", Button.class);
    titleBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.titleBarTitle = Utils.findRequiredViewAsType(source, R.id.title_bar_title, "field 'titleBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.title_bar_menu, "field 'titleBarMenu' and method 'onClick'");
    target.titleBarMenu = Utils.castView(view, R.id.title_bar_menu, "field 'titleBarMenu'", Button.class);
    titleBarMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.editName = Utils.findRequiredViewAsType(source, R.id.editName, "field 'editName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.edit_delete, "field 'editDelete' and method 'onClick'");
    target.editDelete = Utils.castView(view, R.id.edit_delete, "field 'editDelete'", TextView.class);
    editDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.themeSrc = Utils.findRequiredViewAsType(source, R.id.theme_src, "field 'themeSrc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind can succeed once only; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.titleBarBack = null;
    target.titleBarTitle = null;
    target.titleBarMenu = null;
    target.editName = null;
    target.editDelete = null;
    target.themeSrc = null;

    // Removing the listeners stops these views from calling into the released activity.
    titleBarBackView.setOnClickListener(null);
    titleBarBackView = null;
    titleBarMenuView.setOnClickListener(null);
    titleBarMenuView = null;
    editDeleteView.setOnClickListener(null);
    editDeleteView = null;

    this.target = null;
  }
}
