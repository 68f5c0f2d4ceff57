/*
 * Binds each view field of FindEggsAdapter.ViewHolder to its child in an inflated item row, and
 * clears those fields again. The constructor looks up every view by resource id in the source row
 * and casts it to the field's type. unbind nulls the same fields and then drops the target. The
 * binding is meant for the UI thread, and it must exist before any holder field is read.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.starter.kit.widget.animations.FAImageView;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.NineGridView;
import com.fendanix.hiibook.widgets.expandtextview.ExpandableTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class FindEggsAdapter$ViewHolder_ViewBinding<T extends FindEggsAdapter.ViewHolder> implements Unbinder {
  /**
   * The holder being filled in. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  protected T target;

  @UiThread
  public FindEggsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view has a different type. The
    // quoted string names the field in that error message.
    target.imvAvatar = Utils.findRequiredViewAsType(source, R.id.imv_avatar, "field 'imvAvatar'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.textContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'textContent'", ExpandableTextView.class);
    target.viewNineGrid = Utils.findRequiredViewAsType(source, R.id.view_nine_grid, "field 'viewNineGrid'", NineGridView.class);
    // The praise star field imvDianZan takes the view with id imv_color_egg, while the egg icon
    // field imvColorfulEgg uses imv_colorful_egg below.
    target.imvDianZan = Utils.findRequiredViewAsType(source, R.id.imv_color_egg, "field 'imvDianZan'", FAImageView.class);
    target.imv_adv = Utils.findRequiredViewAsType(source, R.id.imv_ad, "field 'imv_adv'", ImageView.class);
    target.imvScope = Utils.findRequiredViewAsType(source, R.id.imv_scope, "field 'imvScope'", ImageView.class);
    target.tvTimeView = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTimeView'", TextView.class);
    target.imvColorfulEgg = Utils.findRequiredViewAsType(source, R.id.imv_colorful_egg, "field 'imvColorfulEgg'", ImageView.class);
    // viewDianZan and colorTagView are declared as plain View, so they use the lookup without a
    // cast.
    target.viewDianZan = Utils.findRequiredView(source, R.id.view_dian_zan_count, "field 'viewDianZan'");
    target.imvAdlabel = Utils.findRequiredViewAsType(source, R.id.imv_ad_label, "field 'imvAdlabel'", ImageView.class);
    target.docImg = Utils.findRequiredViewAsType(source, R.id.doc_img, "field 'docImg'", ImageView.class);
    target.docTypeTv = Utils.findRequiredViewAsType(source, R.id.doc_type_tv, "field 'docTypeTv'", TextView.class);
    target.docContainer = Utils.findRequiredViewAsType(source, R.id.doc_container, "field 'docContainer'", LinearLayout.class);
    target.colorTagView = Utils.findRequiredView(source, R.id.color_tag_view, "field 'colorTagView'");
    target.reportImg = Utils.findRequiredViewAsType(source, R.id.report_img, "field 'reportImg'", ImageView.class);
    target.advertLableTv = Utils.findRequiredViewAsType(source, R.id.advert_lable_tv, "field 'advertLableTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Fails fast on a second unbind instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Drops every view reference so the holder no longer keeps the row's views reachable.
    target.imvAvatar = null;
    target.tvName = null;
    target.tvCompanyName = null;
    target.tvCount = null;
    target.textContent = null;
    target.viewNineGrid = null;
    target.imvDianZan = null;
    target.imv_adv = null;
    target.imvScope = null;
    target.tvTimeView = null;
    target.imvColorfulEgg = null;
    target.viewDianZan = null;
    target.imvAdlabel = null;
    target.docImg = null;
    target.docTypeTv = null;
    target.docContainer = null;
    target.colorTagView = null;
    target.reportImg = null;
    target.advertLableTv = null;

    // Cleared last, so any later unbind call hits the check above.
    this.target = null;
  }
}
