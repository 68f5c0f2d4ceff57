/*
 * Connects the activity's annotated view fields to views in a layout, then clears them again. The
 * constructor looks up each id in the given source view and assigns it to the matching field of
 * the target. unbind sets all of those fields back to null and drops the target.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class DiscoverReleaseActivity_ViewBinding<T extends DiscoverReleaseActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DiscoverReleaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if its id is missing or the view is not of the expected class. A
    // layout mismatch therefore fails at bind time rather than showing up later as a null field.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.contentEdit = Utils.findRequiredViewAsType(source, R.id.content_edit, "field 'contentEdit'", EditText.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    target.releaseRangeText = Utils.findRequiredViewAsType(source, R.id.release_range_text, "field 'releaseRangeText'", TextView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.tvTagTitle = Utils.findRequiredViewAsType(source, R.id.tv_tag_title, "field 'tvTagTitle'", TextView.class);
    target.tvTagContent = Utils.findRequiredViewAsType(source, R.id.tv_tag_content, "field 'tvTagContent'", TextView.class);
    target.rlAddTag = Utils.findRequiredViewAsType(source, R.id.rl_addTag, "field 'rlAddTag'", RelativeLayout.class);
    target.attachDesTv = Utils.findRequiredViewAsType(source, R.id.attach_des_tv, "field 'attachDesTv'", TextView.class);
    target.delImg = Utils.findRequiredViewAsType(source, R.id.del_img, "field 'delImg'", ImageView.class);
    target.docContainer = Utils.findRequiredViewAsType(source, R.id.doc_container, "field 'docContainer'", RelativeLayout.class);
    // This field is declared as a plain View, so the untyped lookup is enough.
    target.radioCoverView = Utils.findRequiredView(source, R.id.radioCoverView, "field 'radioCoverView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails, because the first call drops the target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.contentEdit = null;
    target.gridView = null;
    target.releaseRangeText = null;
    target.radioGroup = null;
    target.tvTagTitle = null;
    target.tvTagContent = null;
    target.rlAddTag = null;
    target.attachDesTv = null;
    target.delImg = null;
    target.docContainer = null;
    target.radioCoverView = null;

    this.target = null;
  }
}
