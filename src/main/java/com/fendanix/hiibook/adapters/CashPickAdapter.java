/*
 * Binds each DiscoveryAccountbillRecord into a row of three equal-width, centred columns. The
 * columns show the date from the record's time, the amount without its sign, and a status text
 * coloured by whether the withdrawal is in progress or credited. Rows are made once and reused
 * through a ViewHolder on the tag.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.CashGettingActivity;
import com.fendanix.hiibook.model.request.DiscoveryAccountbillRecord;
import com.fendanix.hiibook.utils.AmountUtil;
import com.fendanix.hiibook.utils.DateUtils;

import java.util.Date;

/**
 * Withdrawal records, one row each with the same three columns as the list's title row: date,
 * amount and status. The rows are built in code (no layout names them).
 */
public class CashPickAdapter extends BaseListAdapter<DiscoveryAccountbillRecord> {

    public CashPickAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = newRow(50);
            holder = new ViewHolder();
            holder.dateText = addColumn(row);
            holder.moneyText = addColumn(row);
            holder.stateText = addColumn(row);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DiscoveryAccountbillRecord record = items.get(position);
        // getTime is used as milliseconds for a java.util.Date, which DateUtils then formats.
        holder.dateText.setText(DateUtils.formatDate(new Date(record.getTime())));
        // Withdrawals may be stored as negative amounts; the list shows them without the sign.
        holder.moneyText.setText(AmountUtil.formatAmount(String.valueOf(record.getAmount()).replace("-", "")));
        // The status is matched against CashGettingActivity's mode constants, which must be
        // compile-time constants to serve as case labels.
        switch (record.getStatus()) {
            case CashGettingActivity.MODE_GETTING:
                holder.stateText.setText(activity.getString(R.string.cash_getting_title));
                // The colour is set in each known branch because a reused row would otherwise keep
                // the colour of the record it showed before.
                holder.stateText.setTextColor(0xFFFF6A00);
                break;
            case CashGettingActivity.MODE_SUCCESS:
                holder.stateText.setText(activity.getString(R.string.cash_getted_toaccount_text));
                holder.stateText.setTextColor(0xFF333333);
                break;
            // Any other status shows no text, so a reused row never keeps an earlier record's
            // status text.
            default:
                holder.stateText.setText("");
                break;
        }
        return convertView;
    }

    private TextView addColumn(LinearLayout row) {
        TextView column = newText(0xFF333333, 14);
        column.setGravity(Gravity.CENTER);
        // Each column gets width 0 and weight 1, so the three split the row equally and line up
        // with the title row's columns.
        row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return column;
    }

    static class ViewHolder {
        TextView dateText;
        TextView moneyText;
        TextView stateText;
    }
}
