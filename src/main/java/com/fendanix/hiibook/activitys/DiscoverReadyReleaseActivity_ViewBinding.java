/*
 * Binds the header bar and the list view of a DiscoverReadyReleaseActivity by id, throwing on a
 * missing or mistyped view, and clears both in unbind.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class DiscoverReadyReleaseActivity_ViewBinding<T extends DiscoverReadyReleaseActivity>
    implements Unbinder {
  protected T target;

  @UiThread
  public DiscoverReadyReleaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.headerBar =
        Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target shows that the bindings were already cleared, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.listView = null;

    this.target = null;
  }
}
