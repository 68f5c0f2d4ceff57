/*
 * Shows each DiscoveryProblem as a row with its title, an answered or unanswered logo, and a
 * nested list of its options. Each bind gives the nested list a fresh adapter over that problem's
 * option list. A tap on an option marks it as the only checked one and refreshes the nested list.
 * The checked state lives in the option objects, so it survives row recycling.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.model.DiscoveryProblem;
import com.fendanix.hiibook.model.DiscoveryProblemOption;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.widgets.nestlist.NestFullListView;
import com.fendanix.hiibook.widgets.nestlist.NestFullListViewAdapter;
import com.fendanix.hiibook.widgets.nestlist.NestFullViewHolder;

import java.util.List;

public class QuestionNaireAdapter extends BaseListAdapter<DiscoveryProblem> {

    private QuestionOptionsAdapter optionsAdapter = null;

    public QuestionNaireAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows reuse the holder stored in their tag; only new rows are inflated and
        // bound.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_question_naire, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // items and activity come from BaseListAdapter.
        DiscoveryProblem discoveryProblem = items.get(position);
        holder.tvName.setText(discoveryProblem.title);
        // The logo must be set in both branches because a recycled row may carry another problem's
        // state.
        if (discoveryProblem.isAnswered) {
            holder.imvItemLogo.setImageResource(R.drawable.questionnaire_title);
        } else {
            holder.imvItemLogo.setImageResource(R.drawable.questionnaire_title_off);
        }
        if (optionsAdapter == null) {
        }

        // A new option adapter is created on every bind, backed by this problem's own
        // problemOptions list.
        holder.listviewQuestionOptions.setAdapter(new NestFullListViewAdapter<DiscoveryProblemOption>(R.layout.item_question_options, items.get(position).problemOptions) {

            @Override
            public void bindView(int position, DiscoveryProblemOption option, NestFullViewHolder holder) {
                holder.setText(R.id.tv_options, option.content);
                // The radio image follows option.isChecked, which the click handler below keeps to
                // a single checked option.
                if (option.isChecked) {
                    holder.setImageResource(R.id.imv_radio, R.drawable.questionnaire_on);
                } else {
                    holder.setImageResource(R.id.imv_radio, R.drawable.questionnaire_off);
                }
            }
        });

        // A click toasts the option's text, then makes the choice single-select: with three
        // options, tapping index 1 leaves them false, true, false.
        holder.listviewQuestionOptions.setOnItemClickListener(new NestFullListView.OnItemClickListener<DiscoveryProblemOption>() {

            @Override
            public void onItemClick(NestFullListView parent, View view, final int position, DiscoveryProblemOption model, List<DiscoveryProblemOption> models, NestFullListViewAdapter<DiscoveryProblemOption> adapter) {
                ToastUtil.showShortToast(activity, model.content);

                // 更改选中的选项
                if (models != null && models.size() > 0) {
                    for (int i = 0; i < models.size(); i++) {
                        DiscoveryProblemOption option = models.get(i);
                        if (i == position) {
                            option.isChecked = true;
                        } else {
                            option.isChecked = false;
                        }
                    }
                }
                // refresh redraws the nested list so the radio images show the new flags.
                parent.refresh();
            }
        });

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.imv_item_logo)
        ImageView imvItemLogo;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.listview_question_options)
        NestFullListView listviewQuestionOptions;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
