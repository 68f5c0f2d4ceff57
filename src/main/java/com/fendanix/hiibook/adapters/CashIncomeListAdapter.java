/*
 * Renders each IncomeResponse as a ranked row whose place is the adapter position plus
 * FIRST_PLACE, so the list must hold entries in ranking order, starting after the header's three.
 * addItems appends a page and refreshes the list. getView builds a row once and keeps its four
 * child views in a ViewHolder on the row's tag. On reuse it only rebinds the place, name, amount
 * and picture.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.model.request.IncomeResponse;
import com.fendanix.hiibook.utils.AmountUtil;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Earnings ranking from the fourth place on (the first three sit in the list header). A row shows
 * the place, the picture, the name and the amount. The rows are built in code (no layout names
 * them).
 */
public class CashIncomeListAdapter extends BaseListAdapter<IncomeResponse> {

    /** The header shows places 1 to 3, so the first row of this adapter is place 4. */
    private static final int FIRST_PLACE = 4;

    public CashIncomeListAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Appends after the rows already held, and places keep counting on. A second page of 10 added
     * after 10 rows starts at place 14.
     */
    public void addItems(List<IncomeResponse> incomes) {
        items.addAll(incomes);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = newRow(60);
            row.setPadding(dp(15), 0, dp(15), 0);
            holder = new ViewHolder();
            holder.tvPlace = newText(0xFF868686, 15);
            holder.tvPlace.setGravity(Gravity.CENTER);
            row.addView(holder.tvPlace, new LinearLayout.LayoutParams(dp(30),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.headIcon = new CircleImageView(activity);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
            iconParams.leftMargin = dp(10);
            iconParams.rightMargin = dp(10);
            row.addView(holder.headIcon, iconParams);
            holder.tvName = newText(0xFF333333, 15);
            holder.tvName.setSingleLine(true);
            // Width 0 with weight 1 gives the name whatever width the place, icon and amount
            // leave, so a long name is cut to one line instead of pushing the amount out of the
            // row.
            row.addView(holder.tvName, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.tvMoney = newText(0xFFFF6A00, 15);
            row.addView(holder.tvMoney, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The holder rides on the row's tag so a recycled row is rebound without building its
            // children again.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IncomeResponse income = items.get(position);
        // The place is the position offset by the header's three, so position 0 shows "4" and
        // position 5 shows "9".
        holder.tvPlace.setText(String.valueOf(position + FIRST_PLACE));
        holder.tvName.setText(income.getVitialName());
        // The cumulative amount is turned into text first because formatAmount is given a String.
        holder.tvMoney.setText(AmountUtil.formatAmount(String.valueOf(income.getCumulativeAmount())));
        // The picture is set on every bind, reuse included, so a recycled row is pointed at this
        // entry's portrait.
        ImageLoadProxy.displayImage(income.getPortraitPath(), holder.headIcon);
        return convertView;
    }

    static class ViewHolder {
        TextView tvPlace;
        CircleImageView headIcon;
        TextView tvName;
        TextView tvMoney;
    }
}
