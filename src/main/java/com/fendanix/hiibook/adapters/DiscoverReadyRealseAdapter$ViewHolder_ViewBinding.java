/*
 * Binds every annotated view field of the adapter's ViewHolder to the matching view inside one
 * list row, looking each up by resource id under the given root view, and sets them all back to
 * null on unbind. The constructor fills the fields; unbind may then run once, because it drops the
 * target reference and a second call throws.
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
import com.fendanix.hiibook.starter.kit.widget.ninegrid.NineGridView;
import com.fendanix.hiibook.widgets.expandtextview.ExpandableTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class DiscoverReadyRealseAdapter$ViewHolder_ViewBinding<T extends DiscoverReadyRealseAdapter.ViewHolder> implements Unbinder {
  /**
   * Holder whose fields were filled; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  @UiThread
  public DiscoverReadyRealseAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup searches the source row for the id and casts the view to the given class;
    // ButterKnife throws if the id is missing, and the quoted field name appears in that error
    // message.
    target.imvAvatar = Utils.findRequiredViewAsType(source, R.id.imv_avatar, "field 'imvAvatar'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.textContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'textContent'", ExpandableTextView.class);
    target.viewNineGrid = Utils.findRequiredViewAsType(source, R.id.view_nine_grid, "field 'viewNineGrid'", NineGridView.class);
    target.imvDianZan = Utils.findRequiredViewAsType(source, R.id.imv_color_egg, "field 'imvDianZan'", ImageView.class);
    target.imv_adv = Utils.findRequiredViewAsType(source, R.id.imv_ad, "field 'imv_adv'", ImageView.class);
    target.imvScope = Utils.findRequiredViewAsType(source, R.id.imv_scope, "field 'imvScope'", ImageView.class);
    target.tvTimeView = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTimeView'", TextView.class);
    target.imvColorfulEgg = Utils.findRequiredViewAsType(source, R.id.imv_colorful_egg, "field 'imvColorfulEgg'", ImageView.class);
    // Looked up as a plain View with no cast, because the field is declared as View.
    target.viewDianZan = Utils.findRequiredView(source, R.id.view_dian_zan_count, "field 'viewDianZan'");
    target.imvAdlabel = Utils.findRequiredViewAsType(source, R.id.imv_ad_label, "field 'imvAdlabel'", ImageView.class);
    target.docImg = Utils.findRequiredViewAsType(source, R.id.doc_img, "field 'docImg'", ImageView.class);
    target.docTypeTv = Utils.findRequiredViewAsType(source, R.id.doc_type_tv, "field 'docTypeTv'", TextView.class);
    target.docContainer = Utils.findRequiredViewAsType(source, R.id.doc_container, "field 'docContainer'", LinearLayout.class);
    target.colorTagView = Utils.findRequiredView(source, R.id.color_tag_view, "field 'colorTagView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing each field stops the holder from keeping the row's views reachable after unbind.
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

    // Dropping the target last makes the null check above trip on any later unbind call.
    this.target = null;
  }
}
