/*
 * Binds fifteen views of WalletMainActivity's layout to fields on the activity and sends clicks on
 * seven of them to the activity's single onClick(View) method. The constructor looks up each view
 * by id in the source hierarchy, casts it to the field's declared type and assigns it. For each
 * clickable view it also keeps a private reference, so that unbind can detach the listener later.
 * unbind reverses this work: it clears every target field, removes the seven listeners and drops
 * the target, after which the binder cannot be used again.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.OverScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

public class WalletMainActivity_ViewBinding<T extends WalletMainActivity> implements Unbinder {
  /**
   * Activity whose fields are filled in. unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  protected T target;

  /**
   * Private copies of the clickable views, kept only so unbind can remove their click listeners
   * after the target's fields have been cleared.
   */
  private View imvBackView;

  private View imvSettingsView;

  private View btnWithdrawalsView;

  private View viewEggsRecordView;

  private View viewWithdrawalsRecordView;

  private View viewRankListView;

  private View rlGettingcashContainerView;

  /**
   * Runs on the UI thread because it touches views and sets listeners. If an id is missing or a
   * view is of the wrong class, the lookup throws an exception whose message names the field, such
   * as "field 'imvBack'". The whole binding then fails rather than leaving a field null.
   */
  @UiThread
  public WalletMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: after each lookup it is stored in the matching private field
    // before a listener is attached.
    View view;
    view = Utils.findRequiredView(source, R.id.imv_back, "field 'imvBack'");
    target.imvBack = Utils.castView(view, R.id.imv_back, "field 'imvBack'", ImageView.class);
    imvBackView = view;
    // The debouncing listener filters out rapid repeated clicks. Every accepted click goes to
    // target.onClick, which must tell the seven views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.imv_settings, "field 'imvSettings'");
    target.imvSettings = Utils.castView(view, R.id.imv_settings, "field 'imvSettings'", ImageView.class);
    imvSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_withdrawals, "field 'btnWithdrawals'");
    target.btnWithdrawals = Utils.castView(view, R.id.btn_withdrawals, "field 'btnWithdrawals'", Button.class);
    btnWithdrawalsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_eggs_record, "field 'viewEggsRecord'");
    target.viewEggsRecord = Utils.castView(view, R.id.view_eggs_record, "field 'viewEggsRecord'", RelativeLayout.class);
    viewEggsRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_withdrawals_record, "field 'viewWithdrawalsRecord'");
    target.viewWithdrawalsRecord = Utils.castView(view, R.id.view_withdrawals_record, "field 'viewWithdrawalsRecord'", RelativeLayout.class);
    viewWithdrawalsRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_rank_list, "field 'viewRankList'");
    target.viewRankList = Utils.castView(view, R.id.view_rank_list, "field 'viewRankList'", RelativeLayout.class);
    viewRankListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_gettingcash_container, "field 'rlGettingcashContainer'");
    target.rlGettingcashContainer = Utils.castView(view, R.id.rl_gettingcash_container, "field 'rlGettingcashContainer'", RelativeLayout.class);
    rlGettingcashContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // These eight views get no listener, so they need no private reference, and each is looked up
    // and cast in one step. headerBg stays a plain View with no cast.
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.tvWebsite = Utils.findRequiredViewAsType(source, R.id.tv_website, "field 'tvWebsite'", TextView.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    target.tvWithdrawPrice = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_price, "field 'tvWithdrawPrice'", TextView.class);
    target.headIcon = Utils.findRequiredViewAsType(source, R.id.headIcon, "field 'headIcon'", CircleImageView.class);
    target.headerBg = Utils.findRequiredView(source, R.id.headerBg, "field 'headerBg'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", OverScrollView.class);
    target.content_llayout = Utils.findRequiredViewAsType(source, R.id.content_llayout, "field 'content_llayout'", LinearLayout.class);
  }

  /**
   * The null check on target makes a second call throw IllegalStateException instead of reaching
   * the view references below.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imvBack = null;
    target.imvSettings = null;
    target.btnWithdrawals = null;
    target.viewEggsRecord = null;
    target.viewWithdrawalsRecord = null;
    target.viewRankList = null;
    target.rlGettingcashContainer = null;
    target.tvUsername = null;
    target.tvWebsite = null;
    target.tvTotalPrice = null;
    target.tvWithdrawPrice = null;
    target.headIcon = null;
    target.headerBg = null;
    target.scrollView = null;
    target.content_llayout = null;

    // Listeners are removed through the private references because the target's fields were
    // already nulled above. Removing them stops the views from holding the anonymous listeners,
    // which refer to the activity.
    imvBackView.setOnClickListener(null);
    imvBackView = null;
    imvSettingsView.setOnClickListener(null);
    imvSettingsView = null;
    btnWithdrawalsView.setOnClickListener(null);
    btnWithdrawalsView = null;
    viewEggsRecordView.setOnClickListener(null);
    viewEggsRecordView = null;
    viewWithdrawalsRecordView.setOnClickListener(null);
    viewWithdrawalsRecordView = null;
    viewRankListView.setOnClickListener(null);
    viewRankListView = null;
    rlGettingcashContainerView.setOnClickListener(null);
    rlGettingcashContainerView = null;

    // Clearing target last marks the binder as used up for the check at the top.
    this.target = null;
  }
}
