/*
 * Butter Knife view binding for SentFoldersAdapter.ViewHolder. The constructor looks up each
 * annotated view in the row and assigns it to the holder's fields. unbind nulls those fields and
 * can run only once.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class SentFoldersAdapter$ViewHolder_ViewBinding<T extends SentFoldersAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SentFoldersAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredView variants throw if the id is missing from the row, naming the field in the
    // message.
    target.mHeadicon = Utils.findRequiredViewAsType(source, R.id.headicon, "field 'mHeadicon'", ImageView.class);
    target.mHeadiconName = Utils.findRequiredViewAsType(source, R.id.headiconName, "field 'mHeadiconName'", TextView.class);
    target.mCenterLine = Utils.findRequiredView(source, R.id.centerLine, "field 'mCenterLine'");
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    target.mNum = Utils.findRequiredViewAsType(source, R.id.num, "field 'mNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already cleared and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the holder drop its references to the row's views.
    target.mHeadicon = null;
    target.mHeadiconName = null;
    target.mCenterLine = null;
    target.mName = null;
    target.mContent = null;
    target.mDate = null;
    target.mNum = null;

    this.target = null;
  }
}
