/*
 * Connects FileSelectActivity's fields to its layout. The constructor looks up the send view, the
 * selected-count view and the up text in source, failing if any is missing. It routes clicks on
 * the send view to onViewClick through a debouncing listener. unbind clears those fields and
 * detaches the listener; a second call throws IllegalStateException.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class FileSelectActivity_ViewBinding<T extends FileSelectActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the click listener it sets.
   */
  private View viewSelFileSend;

  @UiThread
  public FileSelectActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sel_file_send, "field 'sendView' and method 'onViewClick'");
    target.sendView = Utils.castView(view, R.id.sel_file_send, "field 'sendView'", TextView.class);
    viewSelFileSend = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap on send calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.selNumView = Utils.findRequiredViewAsType(source, R.id.sel_file_numSize, "field 'selNumView'", TextView.class);
    target.upText = Utils.findRequiredViewAsType(source, R.id.up_text, "field 'upText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sendView = null;
    target.selNumView = null;
    target.upText = null;

    viewSelFileSend.setOnClickListener(null);
    viewSelFileSend = null;

    this.target = null;
  }
}
