/*
 * Renders a list of MeetingLinkLocal records as mail-style rows. getView inflates a row or reuses
 * one, keeping its views in a ViewHolder stored in the row tag. bindItem then fills in the theme,
 * a latest-reply or creator line, the date and an unread badge. getDrawableId turns each meeting's
 * colour-name string into a drawable id by reflection. The badge sizes bgWidth and bgHeight are
 * read once from dimension resources in the constructor and shared by every row.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.emoji.InputHelper;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.utils.DateUtils;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public class MeetSearchAdapter extends BaseAdapter {
    private Context context;
    private List<MeetingLinkLocal> meetingLinks;
    private LayoutInflater inflater = null;
    /**
     * The WRAP_CONTENT initial values are replaced in the constructor by pixel sizes. bgHeight is
     * used for both sides of the round badge, and bgWidth for the width of the wider badge.
     */
    private int bgWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int bgHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public MeetSearchAdapter(Context context, List<MeetingLinkLocal> meetingLinks) {
        this.context = context;
        this.meetingLinks = meetingLinks;
        bgWidth = context.getResources().getDimensionPixelSize(R.dimen.mainMailItem_num_textBg2W);
        bgHeight = context.getResources().getDimensionPixelSize(R.dimen.mainMailItem_num_textBg2H);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is kept by reference and must be non-null. Changes the caller makes to it show
        // up after notifyDataSetChanged.
        return meetingLinks.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views cached only when there is no view to reuse. A
        // recycled row gets its holder back from the tag, which skips the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.main_mail_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.headIconName = (TextView) convertView.findViewById(R.id.headiconName);
            holder.headIcon = (ImageView) convertView.findViewById(R.id.headicon);
            holder.selected = false;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MeetingLinkLocal link = meetingLinks.get(position);
        bindItem(link, holder);
        return convertView;
    }

    private void bindItem(MeetingLinkLocal meet, ViewHolder holder) {
        // Rows are recycled, so the text views are cleared first and no earlier meeting's text can
        // remain in a field this bind does not set.
        holder.name.setText("");
        holder.date.setText("");
        holder.content.setText("");
        holder.headIconName.setText("");
        // An empty or null colour uses the im_meeting_red icon. Otherwise the colour string must
        // match a drawable field name; if it does not, getDrawableId returns 0.
        if (TextUtils.isEmpty(meet.getColor())) {
            holder.headIcon.setImageResource(R.drawable.im_meeting_red);
        } else {
            holder.headIcon.setImageResource(getDrawableId(meet.getColor()));
        }
        holder.name.setText(Html.fromHtml(meet.getTheme()));
        if (meet.getMeetRlyNew() != null) {
            String replyContent = meet.getMeetRlyNew().getReplyContent();
            // Only a reply containing both '[' and ']' goes through InputHelper's emoji spannable;
            // any other reply is shown as plain text. Both paths prefix it with tip_msg. The cast
            // requires the adapter's context to be an Activity.
            if (replyContent != null && replyContent.indexOf("[") != -1 && replyContent.indexOf("]") != -1) {

                Spannable charSequence = new InputHelper((Activity) context).toEmojiSpannable(holder.content.getResources(), context.getString(R.string.tip_msg) + replyContent);
                holder.content.setText(charSequence);
            } else {
                holder.content.setText(context.getString(R.string.tip_msg) + meet.getMeetRlyNew().getReplyContent());
            }
        } else {
            // With no latest reply, the content line shows the tip_create_people prefix followed
            // by the meeting's email.
            holder.content.setText(context.getString(R.string.tip_create_people) + meet.getEmail());
        }
        // This sets the send time first; the date is replaced at the end when a latest reply
        // exists.
        holder.date.setText(DateUtils.formatDate(new Date(meet.getSendTime())));

        // A count of 0 hides the badge with INVISIBLE, so the row keeps its space. For example, 7
        // gives a round bgHeight×bgHeight badge showing "7". 42 gives a bgWidth×bgHeight badge
        // showing "42", and 150 shows "99+" on that wider badge. A negative count falls into the
        // round branch.
        if (meet.getMsgNum() == 0) {
            holder.num.setVisibility(View.INVISIBLE);
        } else {
            holder.num.setVisibility(View.VISIBLE);
            if (meet.getMsgNum() < 10) {
                holder.num.setText("" + meet.getMsgNum());
                ViewGroup.LayoutParams params = holder.num.getLayoutParams();
                params.height = bgHeight;
                params.width = bgHeight;
                holder.num.setLayoutParams(params);
                holder.num.setBackgroundResource(R.drawable.email_num_bg_round);
            } else {
                ViewGroup.LayoutParams params = holder.num.getLayoutParams();
                params.height = bgHeight;
                params.width = bgWidth;
                holder.num.setLayoutParams(params);
                holder.num.setBackgroundResource(R.drawable.email_msg_num_bg);
                if (meet.getMsgNum() >= 100) {
                    holder.num.setText("99+");
                } else {
                    holder.num.setText("" + meet.getMsgNum());
                }
            }
        }
        // When a reply exists, the date shows the reply's time instead of the send time.
        if (meet.getMeetRlyNew() != null) {
            holder.date.setText(DateUtils.formatDate(new Date(meet.getMeetRlyNew().getLongtime())));
        }
    }

    /**
     * Reads the public static int field of R.drawable named colorName. Any exception, such as no
     * such field or a null name, leaves the result at 0. The instance passed to getInt is ignored
     * for a static field.
     */
    private int getDrawableId(String colorName) {
        Field field;
        int d = 0;
        try {
            field = R.drawable.class.getField(colorName);
            d = field.getInt(new R.drawable());
        } catch (Exception e) {
            // unknown drawable name: fall back to 0
        }
        return d;
    }

    /**
     * A public inner class, not a static one, so each holder also keeps a reference to its
     * adapter.
     */
    public class ViewHolder {
        public TextView name;
        public TextView content;
        public TextView date;
        public TextView num;
        public TextView headIconName;
        public ImageView headIcon;
        public TextView extraLabel;
        public TextView extraText;
        public View extraView;
        public boolean selected;
    }
}
