/*
 * Connects a MainShopAdapter.ViewHolder to its views: the constructor finds the carousel pager and
 * the dot container by id under the given root and stores them in the holder's fields, and unbind
 * releases them.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.CircleViewPaper.CarouselViewPager;

public class MainShopAdapter$ViewHolder_ViewBinding<T extends MainShopAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MainShopAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", CarouselViewPager.class);
    target.tagContainer = Utils.findRequiredViewAsType(source, R.id.tag_container, "field 'tagContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails loudly instead of clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewpager = null;
    target.tagContainer = null;

    this.target = null;
  }
}
