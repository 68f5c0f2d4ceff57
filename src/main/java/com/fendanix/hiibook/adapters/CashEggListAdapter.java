package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.model.request.DiscoveryCaidRecord;
import com.fendanix.hiibook.utils.AmountUtil;
import com.fendanix.hiibook.utils.DateUtils;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.Date;
import java.util.List;

/**
 * Egg history list. Records with caidId -1 are the day headers the activity inserts; they are
 * pinned at the top while their day scrolls. Other rows show when the egg was opened and what it
 * held. The rows are built in code (no layout names them).
 */
public class CashEggListAdapter extends BaseListAdapter<DiscoveryCaidRecord>
        implements PinnedSectionListView.PinnedSectionListAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    public CashEggListAdapter(Activity activity, List<DiscoveryCaidRecord> records) {
        super(activity);
        this.items = records;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getCaidId() == -1 ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscoveryCaidRecord record = items.get(position);
        if (getItemViewType(position) == TYPE_SECTION) {
            TextView sectionView = (TextView) convertView;
            if (sectionView == null) {
                sectionView = newText(0xFF868686, 13);
                sectionView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                sectionView.setBackgroundColor(0xFFF0F2F5);
                int padding = dp(8);
                sectionView.setPadding(dp(15), padding, dp(15), padding);
            }
            sectionView.setText(DateUtils.formatDate(new Date(record.getTime())));
            return sectionView;
        }

        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = newRow(50);
            row.setPadding(dp(15), 0, dp(15), 0);
            holder = new ViewHolder();
            holder.tvTime = newText(0xFF333333, 15);
            row.addView(holder.tvTime, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.tvAmount = newText(0xFFFF6A00, 15);
            row.addView(holder.tvAmount, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTime.setText(DateUtils.formatDateTime(new Date(record.getTime())));
        holder.tvAmount.setText("+" + AmountUtil.formatAmount(String.valueOf(record.getAmount())));
        return convertView;
    }

    static class ViewHolder {
        TextView tvTime;
        TextView tvAmount;
    }
}
