package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.fendanix.hiibook.R;

public class EmailAdapter$AdvertViewHolder_ViewBinding<T extends EmailAdapter.AdvertViewHolder>
    implements Unbinder {
  protected T target;

  @UiThread
  public EmailAdapter$AdvertViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.contentRl = Utils.findRequiredViewAsType(source, R.id.contentRl, "field 'contentRl'", RelativeLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeLayout.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.contentTv, "field 'contentTv'", TextView.class);
    target.delTv = Utils.findRequiredViewAsType(source, R.id.delTv, "field 'delTv'", TextView.class);
    target.advertTv = Utils.findRequiredViewAsType(source, R.id.advertTv, "field 'advertTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contentRl = null;
    target.swipeLayout = null;
    target.titleTv = null;
    target.contentTv = null;
    target.delTv = null;
    target.advertTv = null;

    this.target = null;
  }
}
