/*
 * Feeds a sticky-header list of contacts. The constructor and refresh sort the user list by the
 * uppercased pinyin of each display name, and getHeaderId and getHeaderView group rows by that
 * string's first letter. getView draws each row with its avatar and a checked or unchecked mark.
 * Tapping a row's select view runs toggleSelect, which edits the selectedUsers list, reports the
 * change to the listener, sets editMode to whether anything remains selected and redraws. Both
 * lists are held as the caller passed them, so the caller sees the sorting and selection changes.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.listener.OnMyItemClickListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.PinyinUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PhoneLinkUserAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private List<LinkUser> users;
    /**
     * Membership is tested with contains and remove, so a user counts as selected when any element
     * equals it by LinkUser.equals.
     */
    private List<LinkUser> selectedUsers;
    private boolean editMode = false;//是否为编辑状态
    private OnMyItemClickListener listener;

    /**
     * The sort key and the header key both come from here, so rows and headers agree on which
     * letter a user falls under.
     */
    private String toPinyin(LinkUser user) {
        return PinyinUtils.toPinyin(user.getUserVirtualName()).toUpperCase();
    }

    public PhoneLinkUserAdapter(List<LinkUser> users, List<LinkUser> selectedUsers) {
        this.users = users;
        this.selectedUsers = selectedUsers;
        // Sorting first matters because the sticky header list groups consecutive rows that share
        // a header id.
        sortUsers();
        Log.debug("tag", "" + users.size());
    }

    public void refresh() {
        // Resorts before notifying, so users added to the shared list land under their letter.
        sortUsers();
        this.notifyDataSetChanged();
    }

    private void sortUsers() {
        Collections.sort(users, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareUsers((LinkUser) o1, (LinkUser) o2);
            }

            public int compareUsers(LinkUser o1, LinkUser o2) {
                return toPinyin(o1).compareTo(toPinyin(o2));
            }
        });
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(parent.getContext(), R.layout.item_addressnewbook_head,null);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setText(toPinyin(users.get(position)).charAt(0) + "");
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The first char is widened to a long; for example, a key starting with 'W' gives header
        // id 87 for every W row.
        return toPinyin(users.get(position)).charAt(0);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public LinkUser getUser(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View item = null;
        LinkUser user = getUser(position);
        // Recycled rows carry their ViewHolder in the tag, so only a freshly inflated row needs
        // its views bound.
        if (convertView != null) {
            item = convertView;
            viewHolder = (ViewHolder) item.getTag();
        } else {
            item = inflateItemView(parent.getContext());
            viewHolder = new ViewHolder(item);
            item.setTag(viewHolder);
        }
        if (user != null) {
            viewHolder.tvName.setText(user.getUserVirtualName());
            viewHolder.tvEmail.setText(user.getEmail());
            // The avatar source falls back in order: portrait path, then thumbnail, then the
            // bundled default image.
            if (!StringUtils.isEmpty(user.getPortraitPath())) {
                ImageLoadProxy.loadTagged(user.getPortraitPath(), viewHolder.headicon);
            } else {
                if (!StringUtils.isEmpty(user.getThumbnail())) {
                    ImageLoadProxy.loadTagged(user.getThumbnail(), viewHolder.headicon);
                } else {
                    viewHolder.headicon.setImageResource(R.drawable.head_default);
                }
            }
            // 是否选中
            if (selectedUsers.contains(user)) {
                // Both the background and the check image are set in each branch because a
                // recycled row may still show the previous user's state.
                item.setBackgroundColor(Color.parseColor("#e5f7ff"));
                viewHolder.imvSelectContact.setImageResource(R.drawable.bg_checked);
            } else {
                item.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.imvSelectContact.setImageResource(R.drawable.bg_unchecked);
            }
            // The click listener is replaced on every bind, so the captured position matches the
            // row now shown.
            bindSelectClick(item, viewHolder, position);
        }
        return item;
    }

    private void bindSelectClick(View contentView, ViewHolder viewHolder, final int position) {
        viewHolder.clickSelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelect(position);
                // Redrawing the whole list after the toggle refreshes this row's check mark and
                // background.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Flips one user's selection, reporting +1 for an add and -1 for a removal, then sets editMode
     * from the remaining count. For example, with one user selected, toggling that user empties
     * the list and editMode becomes false. onSelectionChanged receives the live list after each
     * toggle.
     */
    public void toggleSelect(int position) {
        LinkUser user = users.get(position);
        if (selectedUsers.contains(user)) {
            selectedUsers.remove(user);
            if (listener != null) {
                listener.onContactSelect(user, -1);
            }
        } else {
            selectedUsers.add(user);
            if (listener != null) {
                listener.onContactSelect(user, 1);
            }
        }
        if (selectedUsers.size() == 0) {
            setEditMode(false);
        } else {
            setEditMode(true);
        }
        if (listener != null) {
            listener.onSelectionChanged(selectedUsers);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    // 是否在编辑模式
    public boolean getEditMode() {
        return editMode;
    }

    private View inflateItemView(Context contentView) {
        return View.inflate(contentView,R.layout.item_contacts_manager_list,null);
    }

    /**
     * Holds the row's child views; ButterKnife.bind in the constructor fills the annotated fields.
     */
    static class ViewHolder {
        @BindView(R.id.headicon)
        CircleImageView headicon;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_email)
        TextView tvEmail;
        @BindView(R.id.clickSelView)
        TextView clickSelView;
        @BindView(R.id.imv_select_contact)
        ImageView imvSelectContact;
        @BindView(R.id.item)
        RelativeLayout item;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

}
