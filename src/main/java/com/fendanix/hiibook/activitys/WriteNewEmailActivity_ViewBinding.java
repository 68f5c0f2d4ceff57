/*
 * Binds a WriteNewEmailActivity to its layout. The constructor finds each view by resource id
 * under `source` and assigns it to the matching field of `target`. Only the add-contact image gets
 * a debounced click listener, which calls `addContactClick` on the target. `unbind` is meant to
 * run once after the constructor: it releases the target, nulls each field set here and detaches
 * that one listener.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.InnerListView;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.tagsview.chips.ChipsView;

public class WriteNewEmailActivity_ViewBinding<T extends WriteNewEmailActivity> implements Unbinder {
  /**
   * Non-null between construction and `unbind`; `unbind` uses null here to detect a repeated call.
   */
  protected T target;

  /**
   * Keeps the add-contact view so its click listener can be removed in `unbind` independently of
   * the target field.
   */
  private View viewImvToAddContact;

  /**
   * Every required lookup throws if the id is missing or the view cannot be cast to the stated
   * class, so a layout lacking any of these ids fails during binding.
   */
  @UiThread
  public WriteNewEmailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mHeaderBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'mHeaderBar'", TitleHeaderBar.class);
    // The view is fetched once and used both as the typed `imv_to_add_contact` field and as the
    // listener host.
    view = Utils.findRequiredView(source, R.id.imv_to_add_contact, "field 'imv_to_add_contact' and method 'addContactClick'");
    target.imv_to_add_contact = Utils.castView(view, R.id.imv_to_add_contact, "field 'imv_to_add_contact'", ImageView.class);
    viewImvToAddContact = view;
    // Debouncing keeps a rapid double tap from calling `addContactClick` twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addContactClick(clicked);
      }
    });
    target.et__theme = Utils.findRequiredViewAsType(source, R.id.et__theme, "field 'et__theme'", EditText.class);
    // Each recipient kind (to, cc, sc) is bound as a pair: an InnerListView for addresses and a
    // ChipsView field for entry.
    target.listview_to_address = Utils.findRequiredViewAsType(source, R.id.listview_to_address, "field 'listview_to_address'", InnerListView.class);
    target.mEtToEmails = Utils.findRequiredViewAsType(source, R.id.et_to_emails, "field 'mEtToEmails'", ChipsView.class);
    target.listview_cc_address = Utils.findRequiredViewAsType(source, R.id.listview_cc_address, "field 'listview_cc_address'", InnerListView.class);
    target.mEtCcEmails = Utils.findRequiredViewAsType(source, R.id.et_cc_emails, "field 'mEtCcEmails'", ChipsView.class);
    target.listview_sc_address = Utils.findRequiredViewAsType(source, R.id.listview_sc_address, "field 'listview_sc_address'", InnerListView.class);
    target.mEtScEmails = Utils.findRequiredViewAsType(source, R.id.et_sc_emails, "field 'mEtScEmails'", ChipsView.class);
    target.mLayoutCc = Utils.findRequiredViewAsType(source, R.id.layout_cc, "field 'mLayoutCc'", RelativeLayout.class);
    target.mLayoutSc = Utils.findRequiredViewAsType(source, R.id.layout_sc, "field 'mLayoutSc'", RelativeLayout.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.grid, "field 'gridView'", GridView.class);
    target.imv_attachment = Utils.findRequiredViewAsType(source, R.id.imv_attachment, "field 'imv_attachment'", ImageView.class);
    target.webViewEditor = Utils.findRequiredViewAsType(source, R.id.editor, "field 'webViewEditor'", WebView.class);
    // The separator lines are plain Views, so no cast is checked for them.
    target.view_line_cc = Utils.findRequiredView(source, R.id.view_line_cc, "field 'view_line_cc'");
    target.view_line_sc = Utils.findRequiredView(source, R.id.view_line_sc, "field 'view_line_sc'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling `unbind` a second time throws, because the saved listener view is already null after
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderBar = null;
    target.imv_to_add_contact = null;
    target.et__theme = null;
    target.listview_to_address = null;
    target.mEtToEmails = null;
    target.listview_cc_address = null;
    target.mEtCcEmails = null;
    target.listview_sc_address = null;
    target.mEtScEmails = null;
    target.mLayoutCc = null;
    target.mLayoutSc = null;
    target.gridView = null;
    target.imv_attachment = null;
    target.webViewEditor = null;
    target.view_line_cc = null;
    target.view_line_sc = null;

    // The listener is detached through the saved reference, since `target.imv_to_add_contact` was
    // nulled above.
    viewImvToAddContact.setOnClickListener(null);
    viewImvToAddContact = null;
  }
}
