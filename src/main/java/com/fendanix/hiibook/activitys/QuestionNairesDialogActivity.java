/*
 * Shows a questionnaire passed in the intent and lets the user choose one option per question.
 * Choices are kept in a map keyed by the hash of each question's title, so a new choice replaces
 * the old one. Submitting needs as many keys as questions. It then posts the chosen codes,
 * comma-joined in question order, with the post and questionnaire ids. On success it opens the
 * eggs screen with the server message, posts an UpdateCountEvent when a count position was given,
 * and finishes. The activity registers with EventBus in onCreate and unregisters in onDestroy;
 * events mark which question is answered.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.JsonCallback;
import com.fendanix.hiibook.events.UpdateCountEvent;
import com.fendanix.hiibook.model.BaseApiModel;
import com.fendanix.hiibook.model.DiscoveryCaid;
import com.fendanix.hiibook.model.DiscoveryProblem;
import com.fendanix.hiibook.model.DiscoveryProblemOption;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.model.HttpParams;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.views.OpenEggsDialog;
import com.fendanix.hiibook.widgets.ProgressHUD;
import com.fendanix.hiibook.widgets.nestlist.NestFullListView;
import com.fendanix.hiibook.widgets.nestlist.NestFullListViewAdapter;
import com.fendanix.hiibook.widgets.nestlist.NestFullViewHolder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 做调查问卷
 */
public class QuestionNairesDialogActivity extends Activity {

    @BindView(R.id.listview_questions_naire)
    NestFullListView listviewQuestionsNaire;
    @BindView(R.id.btn_submit_answer)
    Button btnSubmitAnswer;
    @BindView(R.id.btn_finish)
    TextView btnFinish;
    @BindView(R.id.btn_has_answered)
    Button btnHasAnswered;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;
    /**
     * Read from the intent in initData; when it is null the list stays empty and problems stays
     * null.
     */
    private DiscoveryCaid caid = null;
    /**
     * Key: String.valueOf of the question title's hashCode. Value: the code of the chosen option.
     */
    private Map<String, String> answers = new HashMap<>();
    private String postId = "";
    private String caidId = "";
    private List<DiscoveryProblem> problems;
    private ProgressHUD progressHud;
    private OpenEggsDialog eggsDialog;
    private String messageTip = "";
    private String companyName = "";
    /**
     * -1 means no position was passed; only other values cause an UpdateCountEvent after a
     * successful submit.
     */
    private int countPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions_naires_dialog);
        ButterKnife.bind(this);
        initData();
        // 注册
        EventBus.getDefault().register(this);
    }

    @OnClick({R.id.btn_submit_answer, R.id.btn_finish})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_answer:
                submitAnswers();
                break;
            case R.id.btn_finish:
                finish();
                break;
            default:
                break;
        }
    }

    //提交答案
    @SuppressWarnings("unchecked")
    private void submitAnswers() {
        StringBuffer sb = new StringBuffer();
        // 勾选的答案
        if (answers != null && !answers.isEmpty()) {
            // 是否回答了所有问题
            if (problems.size() != answers.keySet().size()) {
                ToastUtil.showShortToast(QuestionNairesDialogActivity.this, "请回答完问题");
            } else { // 提交答案
                // Walking problems in order makes the answer string follow question order instead
                // of the map's unordered key set.
                for (int i = 0; i < problems.size(); i++) {
                    DiscoveryProblem p = problems.get(i);
                    String hashCode = String.valueOf(p.title.hashCode());
                    Set<String> solutions = answers.keySet();
                    for (String sol : solutions) {
                        if (hashCode.equals(sol)) {
                            sb.append(answers.get(sol));
                            sb.append(",");
                        }
                    }
                }
                // The progress HUD shown here is dismissed at the start of onResponse.
                showProgress("正在提交...");
                String answers = sb.toString();
                LogUtil.debug("answer", "answers:" + answers);
                // Only the final trailing comma is dropped: "A,B,C," becomes "A,B,C".
                int index = answers.lastIndexOf(",");
                if (index != -1) {
                    answers = answers.substring(0, answers.length() - 1);
                    LogUtil.debug("answer", "answersLast:" + answers);
                }

                HttpParams params = new HttpParams();
                params.put("postId", postId);
                params.put("caidId", caidId);
                params.put("answers", answers);
                PostRequest postRequest = OkHttpUtils
                        .post(Constant.SERVER_URL
                                + "/secret/subCaidAnswer")
                        .tag(this)
                        .params(params);
                postRequest.execute(new JsonCallback<BaseApiModel>(BaseApiModel.class, this) {
                    @Override
                    public void onResponse(boolean isFromCache, BaseApiModel model, Request request, @Nullable Response response) {
                        dismissProgress();
                        // A code of 0 is success; the server message is passed on as the amount
                        // extra.
                        if (model.code == 0) {//成功了
                            Intent intent = new Intent(QuestionNairesDialogActivity.this, OpenEggsDialogActivity.class);
                            intent.putExtra("amount", model.message);
                            startActivity(intent);
                            if (countPosition != -1) {
                                EventBus.getDefault().post(new UpdateCountEvent(countPosition));
                            }
                            finish();
                        } else {
                            ToastUtil.showShortToast(QuestionNairesDialogActivity.this, model.message);
                        }
                    }
                });

            }

        } else { // 还没做
            ToastUtil.showShortToast(QuestionNairesDialogActivity.this, "请回答完问题");
        }
    }

    private void initData() {
        //问卷调查
        caid = getIntent().getParcelableExtra("key_question");
        countPosition = getIntent().getIntExtra("key_count_position", -1);

        messageTip = getIntent().getStringExtra("key_message_tip");
        companyName = getIntent().getStringExtra("key_question_COMPANY");
        // With no company name, its view is emptied and removed from the layout.
        if (TextUtils.isEmpty(companyName)) {
            tvCompanyName.setText("");
            tvCompanyName.setVisibility(View.GONE);
        } else {
            tvCompanyName.setText(companyName);
        }

        if (caid != null) {

            problems = caid.problems;
            postId = String.valueOf(caid.postId);
            caidId = String.valueOf(caid.caidId);

            // Status 0 shows the submit button. Status 1 shows the answered button, with the tip
            // text when one was passed. Any other status leaves the layout as inflated.
            if (caid.status == 0) {
                btnSubmitAnswer.setVisibility(View.VISIBLE);
                btnHasAnswered.setVisibility(View.GONE);
            } else if (caid.status == 1) { //已经回答过
                btnSubmitAnswer.setVisibility(View.GONE);
                btnHasAnswered.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(messageTip)) {
                    btnHasAnswered.setText(messageTip);
                }
            }

            // One outer row per question; each row holds a nested list of that question's options.
            listviewQuestionsNaire.setAdapter(new NestFullListViewAdapter<DiscoveryProblem>(R.layout.item_question_naire, problems) {
                @Override
                public void bindView(final int position, final DiscoveryProblem problem, NestFullViewHolder holder) {
                    holder.setText(R.id.tv_name, problem.title);
                    final NestFullListView nestListViewOptions = holder.findView(R.id.listview_question_options);
                    nestListViewOptions.setOnItemClickListener(new NestFullListView.OnItemClickListener<DiscoveryProblemOption>() {
                        @Override
                        public void onItemClick(NestFullListView listView, View itemView, int position, DiscoveryProblemOption itemModel, List<DiscoveryProblemOption> models, NestFullListViewAdapter<DiscoveryProblemOption> adapter) {
                            // Single choice: only the clicked option is checked, and the answer
                            // for this question is overwritten, so choosing again replaces the
                            // earlier code.
                            if (models != null && models.size() > 0) {
                                for (int i = 0; i < models.size(); i++) {
                                    DiscoveryProblemOption o = models.get(i);
                                    if (i == position) {
                                        o.isChecked = true;
                                        answers.put(String.valueOf(problem.title.hashCode()), o.code);
                                    } else {
                                        o.isChecked = false;
                                    }
                                }
                            }
                            // Redraws the option rows so the radio images follow the new isChecked
                            // values.
                            listView.refresh();
                        }
                    });
                    nestListViewOptions.setAdapter(new NestFullListViewAdapter<DiscoveryProblemOption>(R.layout.item_question_options, problem.problemOptions) {
                        @Override
                        public void bindView(int i, DiscoveryProblemOption option, NestFullViewHolder holder) {
                            holder.setText(R.id.tv_options, option.content);
                            // The radio image is driven by the flag stored on the option model, so
                            // a choice survives rebinding.
                            if (option.isChecked)
                                holder.setImageResource(R.id.imv_radio, R.drawable.questionnaire_on);
                            else
                                holder.setImageResource(R.id.imv_radio, R.drawable.questionnaire_off);
                        }
                    });
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventUpdateMainList(UpdateMianListEvent event) {
        if (event != null) {
            if (problems != null && problems.size() > 0) {
                for (int i = 0; i < problems.size(); i++) {
                    DiscoveryProblem o = problems.get(i);
                    if (event.getPosition() == i) {
                        o.isAnswered = true;
                    } else {
                        o.isAnswered = false;
                    }
                }
            }
            listviewQuestionsNaire.refresh();
        }
    }

    /**
     * A non-static inner class, so an instance needs an enclosing activity instance to be created.
     */
    public class UpdateMianListEvent {
        private int position;

        public UpdateMianListEvent(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any existing HUD is cancelled first so only one is shown; the new one is created on the UI
     * thread.
     */
    protected void showProgress(final String message) {
        if (progressHud != null)
            progressHud.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressHud = ProgressHUD.create(QuestionNairesDialogActivity.this, message,
                        true, true, null);
            }
        });
    }

    /**
     * Posted to the UI thread so it can be called from a network callback; it does nothing if no
     * HUD was ever created.
     */
    protected void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressHud != null)
                    progressHud.dismiss();
            }
        });
    }

}
