/*
 * Feeds an expandable list of contact groups whose contacts can be selected. Group order comes
 * from the groups list, and each group's contacts come from contactsByGroup under its group code.
 * Selection lives in two caller-supplied maps: selectedContacts maps a group code to email to
 * contact, and groupSelected maps a group code to whether the whole group is selected.
 * getGroupView and getChildView read these maps to draw check states. toggleContact, selectGroup
 * and deselectGroup write them, tell the listener about each contact with +1 or -1, set editMode
 * and then report both maps through onSelectionChanged. Taps on a child toggle it here, while taps
 * on a group header only go to the listener.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.ContactNewBookActivity;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PinnedHeaderExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the contact list for each group code; a group with no entry has zero children.
     */
    private HashMap<String, ArrayList<ContactsInfo>> contactsByGroup;
    private HashMap<String, HashMap<String, ContactsInfo>> selectedContacts;// 选择的联系人
    private HashMap<String, Boolean> groupSelected;// 全选状态
    private Context context;
    private LayoutInflater inflater;
    private List<ContactsGroup> groups;
    private boolean editMode = false;
    private ContactNewBookActivity.OnExpandItemClickListener listener;

    public PinnedHeaderExpandableAdapter(HashMap<String, ArrayList<ContactsInfo>> contactsByGroup, List<ContactsGroup> groups, HashMap<String, HashMap<String, ContactsInfo>> selectedContacts, HashMap<String, Boolean> groupSelected, Context context) {

        this.groups = groups;
        this.contactsByGroup = contactsByGroup;
        this.groupSelected = groupSelected;
        this.selectedContacts = selectedContacts;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Returns null instead of throwing when the group has no contact list.
        return contactsByGroup.get(groups.get(groupPosition).getGroupCode()) != null ? contactsByGroup.get(groups.get(groupPosition).getGroupCode()).get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View item = null;
        ContactsGroup group = groups.get(groupPosition);
        // Unlike getChild, this looks up the contact list without a null check, so it relies on
        // the list view asking only for children that getChildrenCount reported.
        ContactsInfo info = contactsByGroup.get(group.getGroupCode()).get(childPosition);

        if (convertView != null) {
            item = convertView;
            viewHolder = (ViewHolder) item.getTag();
        } else {
            item = inflateChildView();
            viewHolder = new ViewHolder(item);
            item.setTag(viewHolder);
        }
        if (info != null) {
            viewHolder.tvName.setText(info.getUserName());
            viewHolder.tvEmail.setText(info.getEmail());
            String groupCode = group.getGroupCode();

            // A contact with a head icon path gets it loaded from file. Otherwise the default
            // avatar is shown, which also replaces any image left on a recycled row.
            if (!StringUtils.isEmpty(info.getHeadIcon())) {
                ImageLoadProxy.displayFile(info.getHeadIcon(), viewHolder.headicon);
            } else {
                viewHolder.headicon.setImageResource(R.drawable.head_default);
            }
            // 是否选中
            if ((groupSelected.containsKey(groupCode) && groupSelected.get(groupCode)) || (selectedContacts.containsKey(groupCode) && selectedContacts.get(groupCode).containsKey(info.getEmail()))) {
                // A contact shows as checked when its whole group is flagged selected or its email
                // is in the group's map. For example, if groupSelected holds true for a group,
                // every row in it is checked even when that group's map is empty.
                item.setBackgroundColor(Color.parseColor("#e5f7ff"));
                viewHolder.imvSelectContact.setImageResource(R.drawable.bg_checked);
            } else {
                item.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.imvSelectContact.setImageResource(R.drawable.bg_unchecked);
            }
            // Rebinding the click each time keeps the captured group and child positions in step
            // with recycled rows.
            bindChildClick(item, viewHolder, groupPosition, childPosition);
        }
        return item;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Negative positions give zero children rather than an index error.
        if (groupPosition < 0) {
            return 0;
        }
        return contactsByGroup.get(groups.get(groupPosition).getGroupCode()) == null ? 0 : contactsByGroup.get(groups.get(groupPosition).getGroupCode()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewGroupHolder viewHolder = null;
        View groupView = null;
        ContactsGroup group = groups.get(groupPosition);

        if (convertView != null) {
            groupView = convertView;
            viewHolder = (ViewGroupHolder) groupView.getTag();
        } else {
            groupView = inflateGroupView();
            viewHolder = new ViewGroupHolder(groupView);
            groupView.setTag(viewHolder);
        }
        viewHolder.tvGroupName.setText(group.getGroupName());
        // The count shown comes from the group's own contactsCount, not from the size of its
        // contact list.
        viewHolder.tvContactsCount.setText("(" + group.getContactsCount() + ")");
        String groupCode = group.getGroupCode();

        // The checkbox shows only full-group selection, so a partly selected group, stored as
        // false, shows unchecked.
        if (groupSelected.containsKey(groupCode) && groupSelected.get(groupCode)) {
            viewHolder.checkboxEdit.setChecked(true);
        } else {
            viewHolder.checkboxEdit.setChecked(false);
        }
        if (isExpanded) {  // expanded groups show the arrow rotated downwards
            // The arrow bitmap is decoded and rotated 90 degrees on each expanded bind; collapsed
            // groups use the resource as it is.
            Bitmap bitmapOrg = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_right);
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
            viewHolder.arrowImg.setImageBitmap(rotatedBitmap);
        } else {
            viewHolder.arrowImg.setImageResource(R.drawable.arrow_right);
        }
        bindGroupClick(viewHolder, groupPosition);

        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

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

    public static class ViewGroupHolder {

        @BindView(R.id.tv_group_name)
        TextView tvGroupName;
        @BindView(R.id.tv_contacts_count)
        TextView tvContactsCount;
        @BindView(R.id.checkbox_edit)
        CheckBox checkboxEdit;
        @BindView(R.id.arrow_icon)
        ImageView arrowImg;
        @BindView(R.id.checkSelBg)
        View checkSelBg;

        ViewGroupHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private View inflateChildView() {
        return inflater.inflate(R.layout.item_contacts_manager_list, null);
    }

    private View inflateGroupView() {
        return inflater.inflate(R.layout.item_contacts_group_list, null);
    }

    /**
     * Header taps change no selection here; they only pass the tapped view and group position to
     * the listener, if one is set.
     */
    private void bindGroupClick(ViewGroupHolder viewHolder, final int position) {
        viewHolder.checkSelBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeadClick(v, position);
                }
            }
        });

    }

    private void bindChildClick(View contentView, ViewHolder viewHolder, final int groupPosition, final int childPosition) {
        viewHolder.clickSelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContact(groupPosition, childPosition);
                // The whole list is redrawn so both the child row and its group checkbox show the
                // new state.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Toggles one contact, keyed by email, inside its group's map: a missing map is created with
     * the contact, an email already present is removed, and otherwise the contact is added. The
     * group flag is then set by comparing the map size with the group's contactsCount. For
     * example, with a count of 3, two selected gives false, a third gives true, and removing the
     * last one drops the group from both maps. editMode ends true while any group still has a map.
     */
    public void toggleContact(int groupPosition, int position) {
        ContactsGroup group = groups.get(groupPosition);
        String groupCode = group.getGroupCode();
        ContactsInfo user = contactsByGroup.get(groupCode).get(position);
        // Email is the selection key, so two contacts with the same email in one group share one
        // entry.
        String key = user.getEmail();

        HashMap<String, ContactsInfo> selectedContact = selectedContacts.get(groupCode);
        if (selectedContact == null) {
            selectedContact = new HashMap<String, ContactsInfo>();
            selectedContact.put(key, user);
            selectedContacts.put(groupCode, selectedContact);
            if (listener != null) {
                listener.onChildItemClick(user, 1);
            }
        } else if (selectedContact.containsKey(key)) {
            selectedContact.remove(key);
            if (listener != null) {
                listener.onChildItemClick(user, -1);
            }
        } else {
            selectedContact.put(key, user);
            if (listener != null) {
                listener.onChildItemClick(user, 1);
            }
        }

        if (selectedContact.size() == group.getContactsCount()) { // 全部被选中
            groupSelected.put(groupCode, true);
        } else if (selectedContact.size() == 0) {
            groupSelected.remove(groupCode);
            // Removing the empty map here lets the editMode check below see zero when the last
            // selection in the last group is undone.
            selectedContacts.remove(groupCode);
        } else {
            groupSelected.put(groupCode, false);
        }

        if (selectedContacts.size() == 0) {
            setEditMode(false);
        } else {
            setEditMode(true);
        }
        if (listener != null) {
            listener.onSelectionChanged(selectedContacts, groupSelected);
        }
    }

    /**
     * Marks a group fully selected. Every non-null contact is added to the group's map by email
     * and reported with +1, including contacts already selected, and groupSelected is set to true
     * even if the group has no contacts. Because groupSelected cannot be empty after that put,
     * editMode always ends true here.
     */
    public void selectGroup(int position) {
        String groupCode = groups.get(position).getGroupCode();
        HashMap<String, ContactsInfo> selectedContact = selectedContacts.get(groupCode);
        if (selectedContact == null) {
            selectedContact = new HashMap<String, ContactsInfo>();
        }
        List<ContactsInfo> contacts = contactsByGroup.get(groupCode);
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                ContactsInfo user = contacts.get(i);
                if (user != null) {
                    selectedContact.put(user.getEmail(), user);
                    if (listener != null) {
                        listener.onChildItemClick(user, 1);
                    }
                }
            }
        }
        // An empty map is not stored, so a group with no contacts appears only in groupSelected.
        if (selectedContact.size() > 0) {
            selectedContacts.put(groupCode, selectedContact); // 将选中的对象加入到总的选择列表
        }
        groupSelected.put(groupCode, true);
        if (selectedContacts.size() == 0 && groupSelected.size() == 0) {
            setEditMode(false);
        } else {
            setEditMode(true);
        }

        if (listener != null) {
            listener.onSelectionChanged(selectedContacts, groupSelected);
        }
    }

    /**
     * Clears a group's full flag and its map together, then reports -1 for each contact that was
     * in the removed map. editMode follows whether any other group still has a map.
     */
    public void deselectGroup(int position) {
        String groupCode = groups.get(position).getGroupCode();
        groupSelected.remove(groupCode);
        HashMap<String, ContactsInfo> selectedContact = selectedContacts.remove(groupCode);
        if (selectedContacts.size() == 0) {
            setEditMode(false);
        } else {
            setEditMode(true);
        }
        if (listener != null) {
            // The per-contact notifications and the summary call are both skipped when no listener
            // is set.
            if (selectedContact != null) {
                for (ContactsInfo user : selectedContact.values()) {
                    listener.onChildItemClick(user, -1);
                }
            }
            listener.onSelectionChanged(selectedContacts, groupSelected);
        }
    }

    // 是否在编辑模式
    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean b) {
        this.editMode = b;
    }

    public ContactNewBookActivity.OnExpandItemClickListener getListener() {
        return listener;
    }

    public void setListener(ContactNewBookActivity.OnExpandItemClickListener listener) {
        this.listener = listener;
    }
}
