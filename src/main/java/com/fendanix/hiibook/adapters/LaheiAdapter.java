/*
 * Binds a caller-owned list of mail messages to main_mail_item rows, reusing a ViewHolder per row.
 * Each bind takes the picture and name from the message's user, and the text and time from the
 * mail. The row's count field is hidden on every bind.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;

import java.util.Date;
import java.util.List;

/**
 * One row per mail: the sender's picture and name, the subject (or the preview of a chat
 * message) and the date. Used for the blacklist box and the mail search results; the screen owns
 * the list and calls notifyDataSetChanged.
 */
public class LaheiAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, so the screen's changes show after it calls notifyDataSetChanged.
     */
    private List<MailUserMessage> messages;

    public LaheiAdapter(Context context, List<MailUserMessage> messages) {
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it only identifies a mail while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.main_mail_item, null);
            holder.headIcon = (ImageView) convertView.findViewById(R.id.headicon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MailUserMessage item = messages.get(position);
        MailMessage mail = item.getMailMessage();
        ImageLoadProxy.displayImage(item.getUser().getPortraitPath(), holder.headIcon);
        holder.name.setText(item.getUser().getUserVirtualName());
        // A formal mail, or any message with an empty preview, shows its title; only a chat
        // message with a preview shows the preview. For example, a chat message whose preview is
        // empty still shows its title.
        if (mail.isMail() || TextUtils.isEmpty(mail.getPreviewContent())) {
            holder.content.setText(mail.getTitle());
        } else {
            holder.content.setText(mail.getPreviewContent());
        }
        // getTime is read as epoch milliseconds to build the Date.
        holder.date.setText(DateUtils.formatRelativeDate(new Date(mail.getTime())));
        // INVISIBLE rather than GONE keeps the count's space in the row's layout.
        holder.num.setVisibility(View.INVISIBLE);
        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        public ImageView headIcon;
        public TextView name;
        public TextView content;
        public TextView date;
        public TextView num;
    }
}
