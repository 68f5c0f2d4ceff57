/*
 * Shows a flat list of DiscoveryProblemOption rows, each with its text and a radio image that
 * reflects its isChecked flag. Rows are recycled through a tagged ViewHolder, and the adapter
 * itself never changes the flags.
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
import com.fendanix.hiibook.model.DiscoveryProblemOption;

public class QuestionOptionsAdapter extends BaseListAdapter<DiscoveryProblemOption> {

    public QuestionOptionsAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows keep their holder in the tag, so the views are looked up only once per
        // inflated row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_question_options, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Both branches set the image because a recycled row may still show the previous option's
        // checked state.
        if (items.get(position).isChecked) {
            holder.imvRadio.setImageResource(R.drawable.questionnaire_on);
        } else {
            holder.imvRadio.setImageResource(R.drawable.questionnaire_off);
        }

        holder.tvOptions.setText(items.get(position).content);
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.imv_radio)
        ImageView imvRadio;
        @BindView(R.id.tv_options)
        TextView tvOptions;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
