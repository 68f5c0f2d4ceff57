/*
 * Feeds a BaseExpandableListAdapter with contact groups as parent rows and their contacts as child
 * rows, and tracks which contacts and groups are selected. It shares three maps with whoever built
 * it: contactsMap lists contacts per group code, selectedContacts holds the selected contacts per
 * group code keyed by email, and checkedGroups flags groups as fully or partly selected. A tap on
 * a contact row runs toggleContact and then redraws the list. A tap on a group's selector area is
 * only forwarded to the listener, which may call selectGroup or deselectGroup. Each of these three
 * methods updates the maps, recomputes editMode and reports to the listener through
 * onSelectionChanged.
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
import com.fendanix.hiibook.activitys.ContactBookGroupActivity;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PinnedHeaderExpandableGroupAdapter extends BaseExpandableListAdapter {

    /**
     * Set to true whenever a selection change leaves selections in place and to false when none
     * remain; it is read only through isEditMode.
     */
    private boolean editMode = false; // 是否编辑模式

    private ContactBookGroupActivity.OnExpandItemClickListener listener;

    private List<ContactsGroup> groups; // 分组列表
    /**
     * Keyed by group code; the order of each list defines the child positions used by getChild,
     * getChildView and toggleContact.
     */
    private HashMap<String, ArrayList<ContactsInfo>> contactsMap; // 联系人列表
    /**
     * Outer key is the group code, inner key is the contact's email, so two contacts with the same
     * email in one group collapse into a single selected entry.
     */
    private HashMap<String, HashMap<String, ContactsInfo>> selectedContacts;

    /**
     * true means every contact of the group is selected, false means only some are, and a missing
     * key means none are.
     */
    private HashMap<String, Boolean> checkedGroups; // 已选中的分组

    private Context context;

    private LayoutInflater inflater;

    /**
     * The maps are stored as given, not copied, so the caller's maps change whenever the selection
     * changes here.
     */
    public PinnedHeaderExpandableGroupAdapter(
            HashMap<String, ArrayList<ContactsInfo>> contactsMap,
            List<ContactsGroup> groups,
            HashMap<String, HashMap<String, ContactsInfo>> selectedContacts,
            HashMap<String, Boolean> checkedGroups, Context context) {
        this.groups = groups;
        this.contactsMap = contactsMap;
        this.checkedGroups = checkedGroups;
        this.selectedContacts = selectedContacts;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no contact list; a childPosition past the end of an
        // existing list still throws.
        return contactsMap.get(groups.get(groupPosition).getGroupCode()) != null ? contactsMap.get(groups.get(groupPosition).getGroupCode())
                .get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ContactsGroup group = groups.get(groupPosition);
        // Requires a contact list for this group code; getChildrenCount reports 0 children when
        // the list is missing, so the list view asks for no child rows then.
        ContactsInfo contact = contactsMap.get(group.getGroupCode()).get(childPosition);
        ViewHolder holder;
        // Recycled rows carry their holder in the tag. New rows are inflated and tagged once, so
        // later binds skip the view lookups.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = createContactView();
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // A null entry skips all binding, so the row keeps whatever a recycled view last showed.
        if (contact != null) {
            holder.tvName.setText(contact.getUserName());
            holder.tvEmail.setText(contact.getEmail());
            final String groupCode = group.getGroupCode();

            // The avatar is set in both branches because a recycled row may still show another
            // contact's image.
            if (!StringUtils.isEmpty(contact.getHeadIcon())) {
                ImageLoadProxy.displayImage(contact.getHeadIcon(), holder.headicon);
            } else {
                holder.headicon.setImageResource(R.drawable.head_default);
            }

            // A row is highlighted when its whole group is checked or its email is selected in
            // that group. For example, with checkedGroups {g1:false} and selectedContacts
            // {g1:{a@x}}, only a@x is highlighted in g1.
            if ((checkedGroups.containsKey(groupCode) && checkedGroups.get(groupCode)) // 组选中状态
                    || (selectedContacts.containsKey(groupCode) && selectedContacts.get(groupCode).containsKey(contact.getEmail()))) { // 联系人选中状态
                convertView.setBackgroundColor(Color.parseColor("#e5f7ff"));
                holder.imvSelectContact.setImageResource(R.drawable.bg_checked);
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.imvSelectContact.setImageResource(R.drawable.bg_unchecked);
            } // endif

            // The click listener is bound again on every bind, so the positions it captures match
            // the contact now shown in a possibly recycled row.
            bindContactClick(convertView, holder, groupPosition, childPosition);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A negative position returns 0 without indexing groups.
        if (groupPosition < 0) {
            return 0;
        }
        return contactsMap.get(groups.get(groupPosition).getGroupCode()) == null ? 0 : contactsMap.get(groups.get(groupPosition).getGroupCode()).size();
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
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ContactsGroup group = groups.get(groupPosition);
        ViewGroupHolder groupHolder;
        if (convertView != null) {
            groupHolder = (ViewGroupHolder) convertView.getTag();
        } else {
            convertView = createGroupView();
            groupHolder = new ViewGroupHolder(convertView);
            convertView.setTag(groupHolder);
        }
        groupHolder.tvGroupName.setText(group.getGroupName());
        // The number shown comes from the group's stored getContactsCount, not from the size of
        // its list in contactsMap.
        groupHolder.tvContactsCount.setText("(" + group.getContactsCount() + ")");
        final String groupCode = group.getGroupCode();
        // The checkbox shows only the full-group flag; a partly selected group (false) appears
        // unchecked.
        if (checkedGroups.containsKey(groupCode) && checkedGroups.get(groupCode)) {
            groupHolder.checkboxEdit.setChecked(true);
        } else {
            groupHolder.checkboxEdit.setChecked(false);
        }

        // When expanded, the arrow is arrow_right decoded and rotated 90 degrees into a new bitmap
        // on every bind; when collapsed, the resource is used as it is.
        if (isExpanded) {
            Bitmap sourceImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_right);

            Matrix matrix = new Matrix();

            matrix.setRotate(90);

            //生成被旋转后的图片

            Bitmap rotaBitmap = Bitmap.createBitmap(sourceImg, 0, 0,
                    sourceImg.getWidth(),

                    sourceImg.getHeight(), matrix, true);
            groupHolder.arrowImg.setImageBitmap(rotaBitmap);
        } else {
            groupHolder.arrowImg.setImageResource(R.drawable.arrow_right);
        }

        // The selector click is bound again on each bind, so a recycled header reports the group
        // it currently shows.
        bindGroupClick(groupHolder, groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 获取联系人视图
     *
     * @return
     */
    private View createContactView() {
        // With a null parent, the layout_* attributes of the layout's root element are ignored
        // when inflating.
        return inflater.inflate(
                R.layout.item_contacts_manager_list, null);
    }

    /**
     * 获取组视图
     *
     * @return
     */
    private View createGroupView() {
        return inflater.inflate(R.layout.item_contacts_group_list,
                null);
    }

    /**
     * 组视图 holder
     */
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

    /**
     * group 点击事件
     *
     * @param holder
     * @param groupPosition
     */
    private void bindGroupClick(final ViewGroupHolder holder,
                                final int groupPosition) {
        // Only the checkSelBg area reacts; the adapter changes no selection here and leaves that
        // to the listener.
        holder.checkSelBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onGroupExpandClick(v, groupPosition);
            }
        });
    }

    /**
     * 联系人视图 holder
     */
    static class ViewHolder {

        @BindView(R.id.item)
        RelativeLayout item;

        @BindView(R.id.headicon)
        CircleImageView headicon;

        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.tv_email)
        TextView tvEmail;

        @BindView(R.id.imv_select_contact)
        ImageView imvSelectContact;

        @BindView(R.id.clickSelView)
        TextView clickSelView;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * 联系人 点击事件
     *
     * @param convertView
     * @param holder
     * @param groupPosition
     * @param childPosition
     */
    private void bindContactClick(final View convertView,
                                  final ViewHolder holder, final int groupPosition,
                                  final int childPosition) {

        // After the toggle, notifyDataSetChanged redraws every row, so the highlights and the
        // group checkbox reflect the new state.
        holder.clickSelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleContact(groupPosition, childPosition);
                notifyDataSetChanged();
            } // end onClick

        });

    }

    // 选中/取消选中 联系人
    public void toggleContact(int groupPosition, int childPosition) {
        ContactsGroup group = groups.get(groupPosition);
        String groupCode = group.getGroupCode();
        ContactsInfo contact = contactsMap.get(groupCode).get(childPosition);
        String email = contact.getEmail();

        HashMap<String, ContactsInfo> contacts = selectedContacts.get(groupCode);
        // The first selection in a group creates the inner map and registers it under the group
        // code.
        if (contacts == null) { // 未选中任何联系人
            contacts = new HashMap<>();
            contacts.put(email, contact);
            selectedContacts.put(groupCode, contacts);
            if (listener != null)
                listener.onItemChildClick(contact, 1); // 选中
        } else {
            // Whether the email is already a key decides between deselecting with -1 and selecting
            // with 1.
            if (contacts.containsKey(email)) { // 已选中联系人
                // 移除联系人
                contacts.remove(email);
                if (listener != null)
                    listener.onItemChildClick(contact, -1); // 取消选中
            } else {
                // 增加选中联系人
                contacts.put(email, contact);
                if (listener != null)
                    listener.onItemChildClick(contact, 1); // 选中
            } // endif
        } // endif

        // 是否分组内所有联系人都选中
        if (contacts.size() == group.getContactsCount()) {
            checkedGroups.put(groupCode, true);
        } else {
            if (contacts.size() == 0) {
                // 清空组选中状态以及组内联系人选中状态
                checkedGroups.remove(groupCode);
                selectedContacts.remove(groupCode);
            } else {
                // 组内联系人还未全部选中
                checkedGroups.put(groupCode, false);
            }
        } // endif

        // Edit mode stays on while any group still has an entry in selectedContacts.
        if (selectedContacts.size() == 0) {
            setEditMode(false);
        } else {
            setEditMode(true);
        }


        // onSelectionChanged receives the live maps, after the per-contact onItemChildClick call.
        if (listener != null) { // 通知选中变化
            listener.onSelectionChanged(selectedContacts, checkedGroups);
        }
    }

    // 选中 联系人分组
    public void selectGroup(int groupPosition) {
        String groupCode = groups.get(groupPosition).getGroupCode();
        // Reuses any existing inner map, so contacts already selected stay selected and are
        // reported again with 1 in the loop below.
        HashMap<String, ContactsInfo> contacts = selectedContacts.get(groupCode);
        if (contacts == null) {
            contacts = new HashMap<>();
        }
        ContactsInfo linkman;
        List<ContactsInfo> linkmans = contactsMap.get(groupCode);
        if (linkmans != null) {
            for (int i = 0; i < linkmans.size(); i++) {
                linkman = linkmans.get(i);
                // Null entries in the list are skipped and reported to no one.
                if (linkman != null) {
                    contacts.put(linkman.getEmail(), linkman);
                    // 通知选中变化
                    if (listener != null)
                        listener.onItemChildClick(linkman, 1);
                } // endif
            } // end for
        } // endif

        // The inner map is stored only if it is not empty, but the group is still marked fully
        // checked on the next line even when it has no contacts.
        if (contacts.size() > 0) {
            selectedContacts.put(groupCode, contacts);
        }


        checkedGroups.put(groupCode, true);

        // checkedGroups always holds this group at this point, so this branch always ends in
        // setEditMode(true).
        if (selectedContacts.size() == 0 && checkedGroups.size() == 0) {
            setEditMode(false);
        } else {
            setEditMode(true);
        }


        if (listener != null) { // 通知选中变化
            listener.onSelectionChanged(selectedContacts, checkedGroups);
        }
    }

    // 取消选中 联系人分组
    public void deselectGroup(int groupPosition) {
        // Removes both entries for the group; the inner map returned by remove is used below to
        // report each deselected contact.
        String groupCode = groups.get(groupPosition).getGroupCode();
        checkedGroups.remove(groupCode);
        HashMap<String, ContactsInfo> selectedContactsInfo = selectedContacts.remove(groupCode);

        // Unlike selectGroup, this recomputes edit mode from selectedContacts alone.
        if (selectedContacts.size() == 0) {
            setEditMode(false);
        } else {
            setEditMode(true);
        }

        // The per-contact -1 notices go out only when a listener is set, in HashMap iteration
        // order, and before onSelectionChanged.
        if (listener != null) {
            if (selectedContactsInfo != null) {
                for (ContactsInfo linkman : selectedContactsInfo
                        .values()) {
                    // 通知选中变化
                    if (listener != null)
                        listener.onItemChildClick(linkman, -1);
                } // end for
            } // endif

            listener.onSelectionChanged(selectedContacts, checkedGroups);
        } // endif

    }

    /**
     * 获取编辑模式
     *
     * @return boolean
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 设置编辑模式
     *
     * @param editMode
     */
    public void setEditMode(boolean editMode) {
        // Only stores the flag; nothing is redrawn.
        this.editMode = editMode;
    }

    /**
     * 获取监听器
     *
     * @return OnExpandItemClickListener
     */
    public ContactBookGroupActivity.OnExpandItemClickListener getListener() {
        return listener;
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setListener(ContactBookGroupActivity.OnExpandItemClickListener listener) {
        // May be null; every call site checks it before use.
        this.listener = listener;
    }

}
