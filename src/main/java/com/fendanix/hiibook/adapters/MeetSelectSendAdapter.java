/*
 * Lists meetings to pick as a send target, with a title row added in front. Position 0 is the
 * title, and position p≥1 maps to meetingLinks[p-1]. getItemViewType and getViewTypeCount make the
 * ListView recycle title rows and item rows separately, so the holder in a reused view always
 * matches its type. bindRow fills either the title text, which depends on whether the list is
 * empty, or the meeting's icon, theme and creator email.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;

import java.lang.reflect.Field;
import java.util.List;

public class MeetSelectSendAdapter extends BaseAdapter {
    private Context context;
    private List<MeetingLinkLocal> meetingLinks;
    private LayoutInflater inflater = null;
    private final static int TYPE_TITLE = 0;
    private final static int TYPE_ITEM = 1;

    public MeetSelectSendAdapter(Context context, List<MeetingLinkLocal> meetingLinks) {
        inflater = LayoutInflater.from(context);
        this.meetingLinks = meetingLinks;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The extra 1 is the title row, so an empty meeting list still gives a count of 1.
        return meetingLinks.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns, here 0 and 1, or
        // view recycling across types breaks.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = inflater.inflate(R.layout.meet_transmit_item, null);
                    // Only item rows get this pressed-state background; the title row keeps its
                    // layout's own background.
                    convertView.setBackgroundResource(R.drawable.button_press_sel);
                    holder.headIcon = (ImageView) convertView.findViewById(R.id.headicon);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.creatorName = (TextView) convertView.findViewById(R.id.creater);
                    break;
                case TYPE_TITLE:
                    convertView = inflater.inflate(R.layout.meet_select_send_title_item, null);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    break;
            }
            // A title holder has only name set; headIcon and creatorName stay null.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindRow(position, holder, type);

        return convertView;
    }

    private void bindRow(int position, ViewHolder holder, int type) {
        switch (type) {
            case TYPE_TITLE:
                // A count of 1 means meetingLinks is empty, so the title shows
                // tip_has_no_add_meet. For example, three meetings give a count of 4 and the
                // regular content title.
                if (getCount() == 1) {
                    holder.name.setText(context.getString(R.string.tip_has_no_add_meet));
                } else {
                    holder.name.setText(context.getResources().getString(R.string.meet_select_send_content_title));
                }
                break;
            case TYPE_ITEM:
                // The title takes position 0, so position 1 reads index 0 and the last position
                // reads index size-1.
                MeetingLinkLocal meet = meetingLinks.get(position - 1);
                holder.headIcon.setImageResource(getDrawableId(meet.getColor()));
                holder.name.setText(Html.fromHtml(meet.getTheme()));
                holder.creatorName.setText(meet.getEmail());
                break;
        }
    }

    /**
     * Looks up the R.drawable field named colorName by reflection. A missing field or any other
     * exception returns 0.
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

    private class ViewHolder {
        public TextView name;
        public TextView creatorName;
        public ImageView headIcon;
    }
}
