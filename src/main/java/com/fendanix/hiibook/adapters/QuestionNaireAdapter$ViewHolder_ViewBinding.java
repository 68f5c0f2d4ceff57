/*
 * Attaches the logo, title and nested option list of a questionnaire row to the fields of
 * QuestionNaireAdapter.ViewHolder by resource id. unbind nulls them and the target, and throws if
 * it is called again.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.nestlist.NestFullListView;

public class QuestionNaireAdapter$ViewHolder_ViewBinding<T extends QuestionNaireAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public QuestionNaireAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imvItemLogo = Utils.findRequiredViewAsType(source, R.id.imv_item_logo, "field 'imvItemLogo'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // The option list must be a NestFullListView; a plain ListView under this id fails the type
    // check.
    target.listviewQuestionOptions = Utils.findRequiredViewAsType(source, R.id.listview_question_options, "field 'listviewQuestionOptions'", NestFullListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind fails here because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.imvItemLogo = null;
    target.tvName = null;
    target.listviewQuestionOptions = null;

    this.target = null;
  }
}
