/*
 * Looks up the views of the fragment's left-menu layout by id, stores them in the fragment's
 * fields, and sends clicks on thirteen of them to the fragment's single onClick(View) handler. The
 * constructor does every lookup and sets every listener in one pass. unbind() reverses it: it
 * nulls the 32 view fields it set on the fragment, removes each listener through the saved view
 * references, and finally drops the fragment reference. Construct it once after the layout is
 * inflated, and unbind it once when the views go away; a second unbind throws.
 */
package com.fendanix.hiibook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.OverScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Generic in T so that a subclass of MainLeftMenuFragment can be bound as its own type, with all
 * fields reached through T.
 */
public class MainLeftMenuFragment_ViewBinding<T extends MainLeftMenuFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled. It becomes null at the end of unbind(), and unbind()
   * checks for that null to detect a repeated call.
   */
  protected T target;
  /**
   * Each Ref field holds a view that was given a click listener, so that unbind() can remove that
   * listener. Views bound without a listener need no reference here.
   */
  private View profileImageRef;
  private View dialogueMailRef;
  private View themeEmailRef;
  private View starEmailRef;
  private View contactsRef;
  private View rejectBoxRef;
  private View settingsRef;
  private View addAccountRef;
  private View userContainerRef;
  private View attachmentRef;
  private View moreBoxRef;
  private View qrIconRef;
  private View scanRef;

  /**
   * Must run on the UI thread because it reads views and sets listeners. Every id must exist in
   * source: findRequiredView throws IllegalStateException, naming the field or method from the
   * description string, when a view is absent. A layout that drops any of these ids therefore
   * fails at bind time rather than later with a null field.
   */
  @UiThread
  public MainLeftMenuFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.profile_image, "field 'profileImage' and method 'onClick'");
    // castView checks the found view's class. If profile_image in the layout is not a
    // CircleImageView, binding fails here with a message naming the field.
    target.profileImage = Utils.castView(view, R.id.profile_image, "field 'profileImage'", CircleImageView.class);
    profileImageRef = view;
    // DebouncingOnClickListener suppresses a click that arrives before it has re-enabled after the
    // previous one, so a rapid double tap reaches target.onClick once. The listener captures the
    // final constructor parameter target, not the field.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All thirteen clickable views share this one handler, so target.onClick has to tell them
        // apart by the view or its id.
        target.onClick(v);
      }
    });
    // findRequiredViewAsType does the lookup and the type check in one call; it is used for views
    // that get no listener.
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.listviewAccount = Utils.findRequiredViewAsType(source, R.id.listview_account, "field 'listviewAccount'", ListView.class);
    target.listviewFolder = Utils.findRequiredViewAsType(source, R.id.listview_folder, "field 'listviewFolder'", ListView.class);
    view = Utils.findRequiredView(source, R.id.view_dialogue_mail, "field 'viewDialogueMail' and method 'onClick'");
    target.viewDialogueMail = Utils.castView(view, R.id.view_dialogue_mail, "field 'viewDialogueMail'", LinearLayout.class);
    dialogueMailRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_theme_email, "field 'viewThemeEmail' and method 'onClick'");
    target.viewThemeEmail = Utils.castView(view, R.id.view_theme_email, "field 'viewThemeEmail'", LinearLayout.class);
    themeEmailRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_star_email, "field 'viewStarEmail' and method 'onClick'");
    target.viewStarEmail = Utils.castView(view, R.id.view_star_email, "field 'viewStarEmail'", LinearLayout.class);
    starEmailRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_contacts, "field 'viewContacts' and method 'onClick'");
    target.viewContacts = Utils.castView(view, R.id.view_contacts, "field 'viewContacts'", LinearLayout.class);
    contactsRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_reject_box, "field 'viewRejectBox' and method 'onClick'");
    target.viewRejectBox = Utils.castView(view, R.id.view_reject_box, "field 'viewRejectBox'", LinearLayout.class);
    rejectBoxRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_settings, "field 'viewSettings' and method 'onClick'");
    target.viewSettings = Utils.castView(view, R.id.view_settings, "field 'viewSettings'", LinearLayout.class);
    settingsRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The add-account control is an ImageView, unlike the LinearLayout rows above. Changing its
    // type in the layout requires changing the field type and this class.
    view = Utils.findRequiredView(source, R.id.imv_add_account, "field 'mImvAddAccount' and method 'onClick'");
    target.mImvAddAccount = Utils.castView(view, R.id.imv_add_account, "field 'mImvAddAccount'", ImageView.class);
    addAccountRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvUserMark = Utils.findRequiredViewAsType(source, R.id.tv_user_mark, "field 'tvUserMark'", TextView.class);
    // This view and attachmentView are stored as plain View, so no type check is done and any view
    // type in the layout is accepted.
    view = Utils.findRequiredView(source, R.id.user_contaner_view, "field 'userContainerView' and method 'onClick'");
    target.userContainerView = view;
    userContainerRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_attachment, "field 'attachmentView' and method 'onClick'");
    target.attachmentView = view;
    attachmentRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The session, theme, star, reject and more rows each bind an icon, a label and a
    // selected-state image, none of which gets a listener.
    target.imvSession = Utils.findRequiredViewAsType(source, R.id.imv_session, "field 'imvSession'", ImageView.class);
    target.tvSession = Utils.findRequiredViewAsType(source, R.id.tv_session, "field 'tvSession'", TextView.class);
    target.imvSessionSelected = Utils.findRequiredViewAsType(source, R.id.imv_session_selected, "field 'imvSessionSelected'", ImageView.class);
    target.imvTheme = Utils.findRequiredViewAsType(source, R.id.imv_theme, "field 'imvTheme'", ImageView.class);
    target.tvTheme = Utils.findRequiredViewAsType(source, R.id.tv_theme, "field 'tvTheme'", TextView.class);
    target.imvThemeSelected = Utils.findRequiredViewAsType(source, R.id.imv_theme_selected, "field 'imvThemeSelected'", ImageView.class);
    target.imvStar = Utils.findRequiredViewAsType(source, R.id.imv_star, "field 'imvStar'", ImageView.class);
    target.tvStar = Utils.findRequiredViewAsType(source, R.id.tv_star, "field 'tvStar'", TextView.class);
    target.imvStarSelected = Utils.findRequiredViewAsType(source, R.id.imv_star_selected, "field 'imvStarSelected'", ImageView.class);
    target.imvReject = Utils.findRequiredViewAsType(source, R.id.imv_reject, "field 'imvReject'", ImageView.class);
    target.tvReject = Utils.findRequiredViewAsType(source, R.id.tv_reject, "field 'tvReject'", TextView.class);
    target.imvRejectSelected = Utils.findRequiredViewAsType(source, R.id.imv_reject_selected, "field 'imvRejectSelected'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.view_more_box, "field 'imvMoreBox' and method 'onClick'");
    target.imvMoreBox = Utils.castView(view, R.id.view_more_box, "field 'imvMoreBox'", LinearLayout.class);
    moreBoxRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imvMore = Utils.findRequiredViewAsType(source, R.id.imv_more, "field 'imvMore'", ImageView.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    target.imvMoreSelected = Utils.findRequiredViewAsType(source, R.id.imv_more_selected, "field 'imvMoreSelected'", ImageView.class);
    // The right side is a plain ScrollView and the left side is the app's OverScrollView. A
    // mismatch between layout and field type throws here.
    target.mRightScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview_right, "field 'mRightScrollView'", ScrollView.class);
    target.mLeftScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview_left, "field 'mLeftScrollView'", OverScrollView.class);
    // The QR icon and scan views get a click listener but no field on the fragment. Only qrIconRef
    // and scanRef reference them, for unbinding.
    view = Utils.findRequiredView(source, R.id.imv_qr_icon, "method 'onClick'");
    qrIconRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_scan, "method 'onClick'");
    scanRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Subclasses that override unbind() must call super so these fields and listeners are released.
   */
  @CallSuper
  @Override
  public void unbind() {
    // Copied to a local so the null check and the clearing use the same reference. A second call
    // arrives here with null and throws.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the fragment from holding on to views after its view hierarchy is
    // gone.
    target.profileImage = null;
    target.tvUserName = null;
    target.listviewAccount = null;
    target.listviewFolder = null;
    target.viewDialogueMail = null;
    target.viewThemeEmail = null;
    target.viewStarEmail = null;
    target.viewContacts = null;
    target.viewRejectBox = null;
    target.viewSettings = null;
    target.mImvAddAccount = null;
    target.tvUserMark = null;
    target.userContainerView = null;
    target.attachmentView = null;
    target.imvSession = null;
    target.tvSession = null;
    target.imvSessionSelected = null;
    target.imvTheme = null;
    target.tvTheme = null;
    target.imvThemeSelected = null;
    target.imvStar = null;
    target.tvStar = null;
    target.imvStarSelected = null;
    target.imvReject = null;
    target.tvReject = null;
    target.imvRejectSelected = null;
    target.imvMoreBox = null;
    target.imvMore = null;
    target.tvMore = null;
    target.imvMoreSelected = null;
    target.mRightScrollView = null;
    target.mLeftScrollView = null;

    // The listeners capture the fragment, so clearing them removes the path from the views back to
    // it. Every Ref is non-null here because the constructor either set all of them or threw
    // before any unbind could run.
    profileImageRef.setOnClickListener(null);
    profileImageRef = null;
    dialogueMailRef.setOnClickListener(null);
    dialogueMailRef = null;
    themeEmailRef.setOnClickListener(null);
    themeEmailRef = null;
    starEmailRef.setOnClickListener(null);
    starEmailRef = null;
    contactsRef.setOnClickListener(null);
    contactsRef = null;
    rejectBoxRef.setOnClickListener(null);
    rejectBoxRef = null;
    settingsRef.setOnClickListener(null);
    settingsRef = null;
    addAccountRef.setOnClickListener(null);
    addAccountRef = null;
    userContainerRef.setOnClickListener(null);
    userContainerRef = null;
    attachmentRef.setOnClickListener(null);
    attachmentRef = null;
    moreBoxRef.setOnClickListener(null);
    moreBoxRef = null;
    qrIconRef.setOnClickListener(null);
    qrIconRef = null;
    scanRef.setOnClickListener(null);
    scanRef = null;

    // Cleared last, after all fields and listeners, so that a repeated call fails the check above.
    this.target = null;
  }
}
