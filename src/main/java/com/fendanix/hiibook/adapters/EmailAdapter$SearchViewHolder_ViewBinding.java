package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class EmailAdapter$SearchViewHolder_ViewBinding<T extends EmailAdapter.SearchViewHolder>
    implements Unbinder {
  protected T target;

  @UiThread
  public EmailAdapter$SearchViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.searchContain = Utils.findRequiredViewAsType(source, R.id.search_contain, "field 'searchContain'", RelativeLayout.class);
    target.setRead = Utils.findRequiredViewAsType(source, R.id.setRead, "field 'setRead'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchContain = null;
    target.setRead = null;

    this.target = null;
  }
}
