/*
 * Connects a WriteEmailActivity instance to the views of an already inflated layout and later
 * disconnects it. The constructor looks up each view by resource id under `source` and stores it
 * in a field of `target`. Two image views also get debounced click listeners that call
 * `addContactClick` and `onClick` on the target. `unbind` must follow the constructor exactly
 * once: it drops the target, nulls every view field it set and removes both listeners, so the
 * activity no longer holds on to the view tree.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fsck.k9.view.MessageWebView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.views.CustomRelativeLayout;
import com.fendanix.hiibook.views.EolConvertingEditText;
import com.fendanix.hiibook.views.MyTagEditFlowEditView;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

/**
 * The type parameter lets subclasses of WriteEmailActivity be bound too, as long as they keep the
 * same fields and click methods.
 */
public class WriteEmailActivity_ViewBinding<T extends WriteEmailActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared by `unbind`; a null value here is how `unbind` tells that
   * the bindings are already gone.
   */
  protected T target;

  /**
   * Raw reference to the add-contact view, kept apart from the target field so `unbind` can still
   * detach its click listener after the target's fields are nulled.
   */
  private View viewImvToAddContact;

  private View viewImvBtnKeyboard;

  /**
   * Each `findRequired*` lookup throws if the id is absent from `source` or the view has the wrong
   * type. The quoted string names the field and method so that error points to what failed.
   */
  @UiThread
  public WriteEmailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mHeaderBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'mHeaderBar'", TitleHeaderBar.class);
    // Looked up once as a plain View because it serves two purposes: it is cast to ImageView for
    // the field and used as is for the listener.
    view = Utils.findRequiredView(source, R.id.imv_to_add_contact, "field 'imv_to_add_contact' and method 'addContactClick'");
    target.imv_to_add_contact = Utils.castView(view, R.id.imv_to_add_contact, "field 'imv_to_add_contact'", ImageView.class);
    viewImvToAddContact = view;
    // The debouncing listener suppresses a rapid second tap, so `addContactClick` does not run
    // twice for one quick double press.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addContactClick(clicked);
      }
    });
    target.et__theme = Utils.findRequiredViewAsType(source, R.id.et__theme, "field 'et__theme'", EditText.class);
    target.htmlEditText = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'htmlEditText'", EolConvertingEditText.class);
    target.mEtToEmails = Utils.findRequiredViewAsType(source, R.id.et_to_emails, "field 'mEtToEmails'", MyTagEditFlowEditView.class);
    target.mEtCcEmails = Utils.findRequiredViewAsType(source, R.id.et_cc_emails, "field 'mEtCcEmails'", MyTagEditFlowEditView.class);
    target.mEtScEmails = Utils.findRequiredViewAsType(source, R.id.et_sc_emails, "field 'mEtScEmails'", MyTagEditFlowEditView.class);
    target.mLayoutCc = Utils.findRequiredViewAsType(source, R.id.layout_cc, "field 'mLayoutCc'", RelativeLayout.class);
    target.mLayoutSc = Utils.findRequiredViewAsType(source, R.id.layout_sc, "field 'mLayoutSc'", RelativeLayout.class);
    target.selRecyleView = Utils.findRequiredViewAsType(source, R.id.selRecyleView, "field 'selRecyleView'", RecyclerView.class);
    target.imv_attachment = Utils.findRequiredViewAsType(source, R.id.imv_attachment, "field 'imv_attachment'", ImageView.class);
    target.mWebViewContent = Utils.findRequiredViewAsType(source, R.id.webview_content, "field 'mWebViewContent'", MessageWebView.class);
    // The separator lines are bound as plain Views with no type check, so any view type in the
    // layout is accepted.
    target.view_line_to = Utils.findRequiredView(source, R.id.view_line_to, "field 'view_line_to'");
    target.view_line_cc = Utils.findRequiredView(source, R.id.view_line_cc, "field 'view_line_cc'");
    target.view_line_sc = Utils.findRequiredView(source, R.id.view_line_sc, "field 'view_line_sc'");
    target.mViewBtnVoiceInput = Utils.findRequiredViewAsType(source, R.id.view_btn_voice_input, "field 'mViewBtnVoiceInput'", LinearLayout.class);
    // Same pattern as the add-contact view: one lookup feeds both the `mBtnKeyboard` field and the
    // click listener that forwards to `target.onClick`.
    view = Utils.findRequiredView(source, R.id.imv_btn_keyboard, "field 'mBtnKeyboard' and method 'onClick'");
    target.mBtnKeyboard = Utils.castView(view, R.id.imv_btn_keyboard, "field 'mBtnKeyboard'", ImageView.class);
    viewImvBtnKeyboard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mTvVoiceButton = Utils.findRequiredViewAsType(source, R.id.tv_voice_button, "field 'mTvVoiceButton'", TextView.class);
    target.view_voice_layout = Utils.findRequiredViewAsType(source, R.id.view_voice_layout, "field 'view_voice_layout'", LinearLayout.class);
    target.rootCustomRel_layout = Utils.findRequiredViewAsType(source, R.id.root_customRel, "field 'rootCustomRel_layout'", CustomRelativeLayout.class);
    target.rootChildCustomRel_layout = Utils.findRequiredViewAsType(source, R.id.root_child_customRel, "field 'rootChildCustomRel_layout'", CustomRelativeLayout.class);
    target.root_child2_customRel = Utils.findRequiredViewAsType(source, R.id.root_child2_customRel, "field 'root_child2_customRel'", CustomRelativeLayout.class);
    target.voiceRecordingIconView = Utils.findRequiredView(source, R.id.voice_recording_view, "field 'voiceRecordingIconView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to `unbind` throws instead of running again, because the saved views below
    // have already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared first, so even if a later line failed, this binding would no
    // longer keep the activity reachable.
    this.target = null;

    target.mHeaderBar = null;
    target.imv_to_add_contact = null;
    target.et__theme = null;
    target.htmlEditText = null;
    target.mEtToEmails = null;
    target.mEtCcEmails = null;
    target.mEtScEmails = null;
    target.mLayoutCc = null;
    target.mLayoutSc = null;
    target.selRecyleView = null;
    target.imv_attachment = null;
    target.mWebViewContent = null;
    target.view_line_to = null;
    target.view_line_cc = null;
    target.view_line_sc = null;
    target.mViewBtnVoiceInput = null;
    target.mBtnKeyboard = null;
    target.mTvVoiceButton = null;
    target.view_voice_layout = null;
    target.rootCustomRel_layout = null;
    target.rootChildCustomRel_layout = null;
    target.root_child2_customRel = null;
    target.voiceRecordingIconView = null;

    // Listeners are removed through the saved view references rather than the target fields, which
    // were nulled just above.
    viewImvToAddContact.setOnClickListener(null);
    viewImvToAddContact = null;
    viewImvBtnKeyboard.setOnClickListener(null);
    viewImvBtnKeyboard = null;
  }
}
