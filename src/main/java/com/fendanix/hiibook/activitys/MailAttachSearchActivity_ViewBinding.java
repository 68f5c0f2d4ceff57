/*
 * Fills the four @BindView fields of MailAttachSearchActivity from the source view, failing if any
 * required id is absent or has the wrong type, and clears those fields again on unbind.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.views.CustomRelativeLayout;

public class MailAttachSearchActivity_ViewBinding<T extends MailAttachSearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MailAttachSearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.searchEditView = Utils.findRequiredViewAsType(source, R.id.editText1, "field 'searchEditView'", EditText.class);
    target.cancleTv = Utils.findRequiredViewAsType(source, R.id.search_cancle_icon, "field 'cancleTv'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView_search, "field 'listView'", ListView.class);
    target.bgView = Utils.findRequiredViewAsType(source, R.id.search_bg, "field 'bgView'", CustomRelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind can succeed once only; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.searchEditView = null;
    target.cancleTv = null;
    target.listView = null;
    target.bgView = null;

    // Dropping target marks the bindings as released.
    this.target = null;
  }
}
