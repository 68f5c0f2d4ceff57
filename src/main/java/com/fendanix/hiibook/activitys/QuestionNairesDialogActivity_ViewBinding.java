/*
 * Binds the questionnaire activity's views. The constructor finds each annotated view by id, casts
 * it, and stores it in the target's field. It also gives the submit and finish views debouncing
 * click listeners that call the target's onClick. unbind reverses this: it nulls the fields,
 * detaches both listeners and drops the target.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.nestlist.NestFullListView;

public class QuestionNairesDialogActivity_ViewBinding<T extends QuestionNairesDialogActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * Kept so unbind can detach the listener set in the constructor.
   */
  private View submitAnswerView;

  private View finishView;

  @UiThread
  public QuestionNairesDialogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.listviewQuestionsNaire = Utils.findRequiredViewAsType(source, R.id.listview_questions_naire, "field 'listviewQuestionsNaire'", NestFullListView.class);
    view = Utils.findRequiredView(source, R.id.btn_submit_answer, "field 'btnSubmitAnswer' and method 'onClick'");
    target.btnSubmitAnswer = Utils.castView(view, R.id.btn_submit_answer, "field 'btnSubmitAnswer'", Button.class);
    submitAnswerView = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so one burst of taps on submit
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'onClick'");
    target.btnFinish = Utils.castView(view, R.id.btn_finish, "field 'btnFinish'", TextView.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.btnHasAnswered = Utils.findRequiredViewAsType(source, R.id.btn_has_answered, "field 'btnHasAnswered'", Button.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of touching already-cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listviewQuestionsNaire = null;
    target.btnSubmitAnswer = null;
    target.btnFinish = null;
    target.btnHasAnswered = null;
    target.tvCompanyName = null;

    submitAnswerView.setOnClickListener(null);
    submitAnswerView = null;
    finishView.setOnClickListener(null);
    finishView = null;

    this.target = null;
  }
}
