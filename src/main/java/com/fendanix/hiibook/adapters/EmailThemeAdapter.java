/*
 * Draws the mail rows of a theme list on top of an inherited list adapter. Rows that are not mail
 * go back to the superclass. Mail rows reuse a ThemeViewHolder, have their selection state bound
 * first and then their theme, other party, picture, date and unread badge. Selection lives in the
 * superclass's map, keyed by theme UUID and shared by every row, alongside this class's list of
 * selected unpinned themes. A click toggles both, redraws the whole list only when selection mode
 * starts or ends, and then reports the map to the listener.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.listener.MailMsgDoListener;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.TopSetEntity;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The theme list: like EmailAdapter (search head, advert, then one row per entry), but a row is a
 * mail theme. It shows the theme's remark name where it has one (else its subject), the other
 * party of its newest mail and the unread count, and rows are selected by theme (themeUUid).
 */
public class EmailThemeAdapter extends EmailAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The same list handed to the superclass; an index into it is the list position minus two.
     */
    private List<MailUserMessage> messages;
    /** Selected themes that are not pinned yet: while there are any, the menu offers pinning. */
    private List<String> selectedNotTopThemes = new ArrayList<String>();
    /**
     * Null until setUserEmail is called; equalsIgnoreCase(null) is false, so until then every row
     * shows the user's name instead of the recipient.
     */
    private String userEmail;

    public EmailThemeAdapter(Activity activity, List<MailUserMessage> messages) {
        super(activity, messages);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.messages = messages;
    }

    /**
     * The account the list belongs to; for a theme whose newest mail it sent, the row shows the
     * recipient.
     */
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The head and advert rows keep the superclass's views and binding.
        if (getItemViewType(position) != TYPE_MAIL) {
            return super.getView(position, convertView, parent);
        }
        ThemeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.frament_list_mail_chat_item, null);
            holder = new ThemeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }
        // Mail rows start at list position 2, after the two rows above the entries, so position 2
        // binds messages[0].
        bindSelection(holder, position - 2);
        bindTheme(holder, position - 2);
        return convertView;
    }

    private void bindTheme(ThemeViewHolder holder, int position) {
        MailUserMessage message = messages.get(position);
        MailMessage mail = message.getMailMessage();
        String subject = mail.getUniqueTheme();
        // A non-empty remark wins over the theme's own subject; an empty remark falls through to
        // the subject.
        if (message.getMailThemeBean() != null && !TextUtils.isEmpty(message.getMailThemeBean().getThemMark())) {
            subject = message.getMailThemeBean().getThemMark();
        }
        // With both empty, the row shows the no-title string instead of a blank line.
        if (TextUtils.isEmpty(subject)) {
            subject = activity.getString(R.string.email_description_noTitle);
        }
        holder.name.setText(subject);
        // When the account itself sent the newest mail, the row shows getToPerson as stored;
        // otherwise, including a null sender, it shows the user's name.
        if (mail.getSender() != null && mail.getSender().equalsIgnoreCase(userEmail)) {
            holder.content.setText(mail.getToPerson());
        } else {
            holder.content.setText(message.getUser().getUserVirtualName());
        }
        ImageLoadProxy.displayImage(message.getUser().getPortraitPath(), holder.headIcon);
        holder.date.setText(DateUtils.formatRelativeDate(new Date(mail.getTime())));

        showUnread(holder.msgTag, message.getUnReadMessage());
    }

    /**
     * A tap on the row's select area toggles its theme; each change goes to the listener with
     * setTop while a selected theme is not pinned, else cancleTop.
     */
    private void bindSelection(final ThemeViewHolder holder, final int position) {
        // The map is the superclass's, so a selection made in this row is seen by every other row
        // and by the listener.
        final HashMap<String, MailUserMessage> selected = getSelectedMessages();
        boolean selectionMode = selected.size() > 0;
        // With nothing selected, any leftover pinning entries are stale, so each bind drops them.
        if (!selectionMode) {
            selectedNotTopThemes.clear();
        }
        setSelected(selected.containsKey(messages.get(position).getMailMessage().getThemeUUid()), holder);
        // The overlay shows on every row while any theme is selected.
        holder.alpaView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.clickSelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click holds the shared map's lock while it toggles the map and computes the
                // action.
                synchronized (selected) {
                    // position was fixed when the row was bound; if the list has shrunk since, the
                    // click is ignored instead of indexing past the end.
                    if (position >= messages.size()) {
                        return;
                    }
                    MailUserMessage message = messages.get(position);
                    String theme = message.getMailMessage().getThemeUUid();
                    // The mode before the toggle, compared below to decide whether other rows need
                    // redrawing.
                    boolean wasSelectionMode = selected.size() > 0;
                    if (selected.containsKey(theme)) {
                        selected.remove(theme);
                        setSelected(false, holder);
                    } else {
                        selected.put(theme, message);
                        setSelected(true, holder);
                    }
                    TopSetEntity topSetEntity = message.getTopSetEntity();
                    // Only unpinned themes are tracked, toggled in step with the map: selecting
                    // unpinned A and pinned B gives [A] and setTop; deselecting A leaves [] and
                    // cancleTop.
                    if (topSetEntity == null || !topSetEntity.isTop()) {
                        if (selectedNotTopThemes.contains(theme)) {
                            selectedNotTopThemes.remove(theme);
                        } else {
                            selectedNotTopThemes.add(theme);
                        }
                    }
                    // Once the selection is empty, the list is cleared too, so no entry outlives
                    // it.
                    if (selected.size() == 0) {
                        selectedNotTopThemes.clear();
                    }
                    // Entering or leaving selection mode changes the overlay on every row, so only
                    // then is the whole list redrawn; other toggles update just this row through
                    // setSelected.
                    if (wasSelectionMode != selected.size() > 0) {
                        notifyDataSetChanged();
                    }
                    MailMsgDoListener listener = getMailMsgListener();
                    if (listener != null) {
                        MailAction action = selectedNotTopThemes.size() > 0 ? MailAction.setTop : MailAction.cancleTop;
                        listener.onSelectionChanged(action, selected, MyApplication.getInstance().getCurrentUser());
                    }
                }
            }
        });
        // A tap on the overlay runs the same toggle as the select area.
        holder.alpaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.clickSelView.performClick();
            }
        });
    }

    /**
     * A selected row gets the check icon and a tinted overlay; an unselected one gets the plain
     * icon and a transparent overlay.
     */
    private void setSelected(boolean isSelected, ThemeViewHolder holder) {
        if (isSelected) {
            holder.selectImg.setImageResource(R.drawable.frg_list_item_sel_h_icon);
            holder.alpaView.setBackgroundResource(R.color.frag_alpah_View_bgColor);
        } else {
            holder.selectImg.setImageResource(R.drawable.frg_list_item_sel_nor_icon);
            holder.alpaView.setBackgroundResource(R.drawable.transparent);
        }
    }

    /**
     * Views of frament_list_mail_chat_item, found once per inflated row and reused while the row
     * is recycled.
     */
    private static class ThemeViewHolder {
        ImageView headIcon;
        TextView msgTag;
        TextView name;
        TextView content;
        TextView clickSelView;
        TextView date;
        ImageView selectImg;
        View alpaView;

        ThemeViewHolder(View view) {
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
