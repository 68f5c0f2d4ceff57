/*
 * Adapts a caller-owned meeting list with one head row in front, so list position p shows
 * meetings[p - 1]. The head row wires search and mark-all-read to the listener. Meeting rows reuse
 * a ViewHolder and bind their selection state before their content. Selection is this adapter's
 * map from meeting id to meeting: a tap toggles an entry, redraws everything when selection mode
 * starts or ends, and hands the whole map to the listener with a pin or unpin action.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.listener.MeetMsgDoListener;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.utils.DateUtils;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The meeting list: a head row (search, all read), then one row per meeting with its colour, theme,
 * newest reply, time and unread count. Rows can be selected (keyed by meeting id); each change goes
 * to the listener. View types drive the swipe menu: 0 a meeting, 2 a pinned meeting, 1 the head.
 */
public class MeetAdapter extends BaseAdapter {

    public static final int TYPE_MEET = 0;
    public static final int TYPE_HEAD = 1;
    /**
     * TYPE_MEET and TYPE_MEET_TOP inflate the same layout; only the type number tells them apart.
     */
    public static final int TYPE_MEET_TOP = 2;

    private Activity activity;
    private LayoutInflater inflater;
    private List<MeetingLinkLocal> meetings;
    /**
     * Keyed by getMeetingId, so two meetings with the same id count as one selection; entries stay
     * until clearSelection or until they are tapped off.
     */
    private HashMap<Integer, MeetingLinkLocal> selectedMeetings = new HashMap<Integer, MeetingLinkLocal>();
    private MeetMsgDoListener listener;
    /**
     * Both badge sizes are read once: badgeHeight gives both sides of the round badge, and
     * badgeWidthWide the width of the long one.
     */
    private int badgeWidthWide;
    private int badgeHeight;

    public MeetAdapter(Activity activity, List<MeetingLinkLocal> meetings) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.meetings = meetings;
        badgeWidthWide = activity.getResources().getDimensionPixelSize(R.dimen.mainMailItem_num_textBg2W);
        badgeHeight = activity.getResources().getDimensionPixelSize(R.dimen.mainMailItem_num_textBg2H);
    }

    public void setListener(MeetMsgDoListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the selection and redraws the rows unselected.
     */
    public void clearSelection() {
        selectedMeetings.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the head, so an empty meeting list still shows the head.
        return meetings.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The head row has no item.
        return position == 0 ? null : meetings.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        }
        MeetingLinkLocal meeting = meetings.get(position - 1);
        // A meeting is pinned only when a top entity exists and reports isTop; a missing entity
        // counts as unpinned.
        if (meeting.getTopSetMeetEntity() != null && meeting.getTopSetMeetEntity().isTop()) {
            return TYPE_MEET_TOP;
        }
        return TYPE_MEET;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least 3, since the types run from 0 to 2.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The head row never reaches the holder code; with separate types, ListView only hands it
        // a recycled head view.
        if (position == 0) {
            return getHeadView(convertView);
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.frament_list_mail_chat_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindSelection(holder, position - 1);
        bindMeeting(holder, meetings.get(position - 1));
        return convertView;
    }

    /**
     * Click handlers are set again on every call, so a recycled head view always reports to the
     * current listener.
     */
    private View getHeadView(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_list_search_read_item, null);
        }
        convertView.findViewById(R.id.search_contain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClick(v);
                }
            }
        });
        convertView.findViewById(R.id.setRead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAllReadClick(v, MailAction.setAllRead, MyApplication.getInstance().getCurrentUser());
                }
            }
        });
        return convertView;
    }

    private void bindMeeting(ViewHolder holder, MeetingLinkLocal meet) {
        // With no colour, the row shows the red meeting icon.
        if (TextUtils.isEmpty(meet.getColor())) {
            holder.headIcon.setImageResource(R.drawable.im_meeting_red);
        } else {
            // A named colour picks the drawable of that name; an unknown name yields 0.
            holder.headIcon.setImageResource(getDrawableId(meet.getColor()));
        }
        // The theme is parsed as HTML, so markup in it renders and entities decode.
        holder.name.setText(Html.fromHtml(meet.getTheme()));
        // With a newest reply, the row shows its content and reply time; without one, it shows the
        // creator's email and the send time.
        if (meet.getMeetRlyNew() != null) {
            holder.content.setText(activity.getString(R.string.tip_msg) + meet.getMeetRlyNew().getReplyContent());
            holder.date.setText(DateUtils.formatRelativeDate(new Date(meet.getMeetRlyNew().getLongtime())));
        } else {
            holder.content.setText(activity.getString(R.string.tip_create_people) + meet.getEmail());
            holder.date.setText(DateUtils.formatRelativeDate(new Date(meet.getSendTime())));
        }
        int unread = meet.getMsgNum();
        // Zero unread hides the badge but keeps its space.
        if (unread == 0) {
            holder.msgTag.setVisibility(View.INVISIBLE);
        } else {
            holder.msgTag.setVisibility(View.VISIBLE);
            // The params object is edited in place, so width and height are set on every bind to
            // replace the previous row's badge shape.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.msgTag.getLayoutParams();
            lp.height = badgeHeight;
            // Under 10 the badge is square and round; from 10 on it is wide. For example, 7 shows
            // "7", 42 shows "42", and 100 or 150 show "99+".
            if (unread < 10) {
                lp.width = badgeHeight;
                holder.msgTag.setBackgroundResource(R.drawable.email_num_bg_round);
                holder.msgTag.setText("" + unread);
            } else {
                lp.width = badgeWidthWide;
                holder.msgTag.setBackgroundResource(R.drawable.email_msg_num_bg);
                holder.msgTag.setText(unread >= 100 ? "99+" : "" + unread);
            }
        }
    }

    /**
     * A tap on the select area toggles the meeting. The listener gets cancleTop when every
     * selected meeting is pinned, else setTop.
     */
    private void bindSelection(final ViewHolder holder, final int index) {
        // The meeting is captured at bind time, so a click acts on this row's meeting even if the
        // list has changed since.
        final MeetingLinkLocal meeting = meetings.get(index);
        setSelected(selectedMeetings.containsKey(meeting.getMeetingId()), holder);
        holder.alpaView.setVisibility(selectedMeetings.size() > 0 ? View.VISIBLE : View.GONE);
        holder.clickSelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode before the toggle, used to see whether the overlays on other rows must
                // change.
                boolean wasSelectionMode = selectedMeetings.size() > 0;
                if (selectedMeetings.containsKey(meeting.getMeetingId())) {
                    selectedMeetings.remove(meeting.getMeetingId());
                    setSelected(false, holder);
                } else {
                    selectedMeetings.put(meeting.getMeetingId(), meeting);
                    setSelected(true, holder);
                }
                // Only a change of mode redraws every row; other toggles update just this row in
                // place.
                if (wasSelectionMode != selectedMeetings.size() > 0) {
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    // Starts from unpin and switches to pin at the first unpinned meeting found.
                    // Pinned A plus unpinned B gives setTop, pinned A alone gives cancleTop, and
                    // an empty selection also gives cancleTop.
                    MailAction action = MailAction.cancleTop;
                    for (MeetingLinkLocal selected : selectedMeetings.values()) {
                        if (selected.getTopSetMeetEntity() == null || !selected.getTopSetMeetEntity().isTop()) {
                            action = MailAction.setTop;
                            break;
                        }
                    }
                    // The listener receives the adapter's own map, so later toggles change what it
                    // holds.
                    listener.onSelectionChanged(action, selectedMeetings, MyApplication.getInstance().getCurrentUser());
                }
            }
        });
        holder.alpaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the overlay runs the same toggle as the select area.
                holder.clickSelView.performClick();
            }
        });
    }

    private void setSelected(boolean isSelected, ViewHolder holder) {
        if (isSelected) {
            holder.selectImg.setImageResource(R.drawable.frg_list_item_sel_h_icon);
            holder.alpaView.setBackgroundResource(R.color.frag_alpah_View_bgColor);
        } else {
            holder.selectImg.setImageResource(R.drawable.frg_list_item_sel_nor_icon);
            holder.alpaView.setBackgroundResource(R.drawable.transparent);
        }
    }

    /**
     * The drawable named after the meeting's colour (for example "im_meeting_red"); 0 when there
     * is none.
     */
    private int getDrawableId(String colorName) {
        try {
            // Looks up a public static field of R.drawable by the colour's name; any failure, such
            // as no such field, lands in the catch.
            Field field = R.drawable.class.getField(colorName);
            return field.getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Views of the meeting row, found once per inflation.
     */
    private static class ViewHolder {
        ImageView headIcon;
        TextView msgTag;
        TextView name;
        TextView content;
        TextView clickSelView;
        TextView date;
        ImageView selectImg;
        View alpaView;

        ViewHolder(View view) {
            headIcon = (ImageView) view.findViewById(R.id.headicon);
            msgTag = (TextView) view.findViewById(R.id.msgTag);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.content);
            clickSelView = (TextView) view.findViewById(R.id.clickSelView);
            date = (TextView) view.findViewById(R.id.date);
            selectImg = (ImageView) view.findViewById(R.id.select_img);
            alpaView = view.findViewById(R.id.alpaView);
        }
    }
}
