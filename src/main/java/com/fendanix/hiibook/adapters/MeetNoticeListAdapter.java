/*
 * Lists meeting notices, showing each one's title, content and a line built from the creator's
 * name and the notice time. setCreator must be called before rows are bound, because every row
 * reads the creator's name. The expanded flag fixed at construction sets the row type for all
 * rows.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetNotification;
import com.fendanix.hiibook.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class MeetNoticeListAdapter extends BaseAdapter
{
    private String logTag = "MeetNoticeListAdapter";
    private final int TYPE_NORMAL = 0;
    private final int TYPE_EXPANDED = 1;
    private Context context;
    private LayoutInflater inflater = null;
    private List<MeetNotification> notices;
    private boolean expanded = false;
    private LinkUser creator;
    
    public MeetNoticeListAdapter(Context ctx, List<MeetNotification> items, boolean expanded)
    {
        this.expanded = expanded;
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.notices = items;
    }

    @Override
    public int getCount()
    {
        // notices must be non-null, and an empty list gives no rows.
        return this.notices.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.notices.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        // The type depends only on the constructor flag, so all rows report the same type.
        return  expanded ? TYPE_EXPANDED: TYPE_NORMAL;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ChatHolder holder = null;
        int type = getItemViewType(position);

        if (convertView == null)
        {
            holder = new ChatHolder();
            // With no parent given, the layout root's own layout parameters are not applied when
            // it is inflated.
            convertView = this.inflater.inflate(R.layout.list_notice_item, null);
            holder.titleView = (TextView)convertView.findViewById(R.id.title);
            holder.contentView = (TextView)convertView.findViewById(R.id.content);
            holder.creatorView = (TextView)convertView.findViewById(R.id.creater);
            holder.showAllView = convertView.findViewById(R.id.showAllView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChatHolder) convertView.getTag();
        }
        bindView(type, notices.get(position), holder);
        return convertView;
    }
    
    private void bindView(int type, MeetNotification notice, ChatHolder holder) {
        // Date reads notice.getTime() as milliseconds since the epoch, and the result is formatted
        // as month, day and time. creator must already be set, or this line throws.
        holder.creatorView.setText(context.getString(
                R.string.list_notice_item_creater,
                creator.getUserVirtualName(),
                DateUtils.formatMonthDayTime(new Date(notice.getTime()))
            )
        );

        // Null and empty titles both show the no-title string.
        if (TextUtils.isEmpty(notice.getTitle())){
            holder.titleView.setText(context.getResources().getString(R.string.email_description_noTitle));
        } else {
            holder.titleView.setText(notice.getTitle());
        }
        holder.contentView.setText(notice.getContent());
    }

    public void setCreator(LinkUser creator) {
        this.creator = creator;
    }

    private class ChatHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView creatorView;
        private View showAllView;
    }
}
