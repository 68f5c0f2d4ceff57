/*
 * Lets the user pick several meetings. Tapping a row toggles its MeetingLinkLocal in
 * selectedLinks, which getSelectedLinks exposes. Each row's name view tag holds a Boolean for that
 * row's selected state. getView sets the tag again from selectedLinks on every bind, so recycled
 * rows carry no stale state. The click handler flips the tag, updates the list and calls
 * notifyDataSetChanged to repaint the backgrounds.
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
import java.util.ArrayList;
import java.util.List;

public class MeetTransmitAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<MeetingLinkLocal> meetingLinks;
    /**
     * Kept in tap order. contains and remove rely on MeetingLinkLocal.equals to find entries.
     */
    private ArrayList<MeetingLinkLocal> selectedLinks = new ArrayList<>();

    public MeetTransmitAdapter(Context context, List<MeetingLinkLocal> meetingLinks) {
        inflater = LayoutInflater.from(context);
        this.meetingLinks = meetingLinks;
    }

    @Override
    public int getCount() {
        return meetingLinks.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.meet_transmit_item, null);
            holder.headIcon = (ImageView) convertView.findViewById(R.id.headicon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.creatorName = (TextView) convertView.findViewById(R.id.creater);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TextView name = holder.name;
        // A new listener is set on every bind and captures this position and this row's name view.
        // A tap therefore toggles the meeting currently shown in the row.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                synchronized (selectedLinks) {
                    // A tag of true means the meeting is selected, so it is removed. A null or
                    // false tag adds it.
                    if (name.getTag() != null && (Boolean) name.getTag()) {
                        name.setTag(false);
                        selectedLinks.remove(meetingLinks.get(position));
                    } else {
                        name.setTag(true);
                        selectedLinks.add(meetingLinks.get(position));
                    }
                }
                notifyDataSetChanged();
            }
        });
        MeetingLinkLocal meeting = meetingLinks.get(position);
        bindRow(meeting, holder);
        // The selected state is read from selectedLinks rather than trusted from the recycled tag.
        // Selected rows get a light grey background, 0xfff1f1f1, and the rest get opaque white.
        if (selectedLinks.contains(meetingLinks.get(position))) {
            holder.name.setTag(true);
            convertView.setBackgroundColor(0xfff1f1f1);
        } else {
            holder.name.setTag(false);
            convertView.setBackgroundColor(0xffffffff);
        }
        return convertView;
    }

    private void bindRow(MeetingLinkLocal meet, ViewHolder holder) {
        holder.headIcon.setImageResource(getDrawableId(meet.getColor()));
        holder.name.setText(Html.fromHtml(meet.getTheme()));
        holder.creatorName.setText(meet.getEmail());
    }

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
     * This returns the adapter's own list, so changes the caller makes alter the selection the
     * rows display.
     */
    public ArrayList<MeetingLinkLocal> getSelectedLinks() {
        return selectedLinks;
    }

    private class ViewHolder {
        public TextView name;
        public TextView creatorName;
        public ImageView headIcon;
    }
}
