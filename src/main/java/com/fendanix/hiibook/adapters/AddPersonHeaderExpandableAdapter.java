/*
 * Supplies an expandable list where each group row is a contact group and each child row is one of
 * its people, and lets the user mark a group or a person as a TO, CC or BC recipient. Choices are
 * kept in two maps that the caller passes in and that are changed in place: people keyed by email,
 * and groups keyed by group code. Choosing a group writes the same kind onto all its people, while
 * choosing a person reruns findFullySelectedGroup to decide whether the whole group now counts as
 * selected. Every click calls notifyDataSetChanged so that rows are rebound from the maps.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddMailPersonActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.enums.ReciverEnum;
import com.fendanix.hiibook.model.GroupModel;
import com.fendanix.hiibook.model.PersonModel;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddPersonHeaderExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;

    public static final int TYPE_SPECIAL_GROUP = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_CHILD = 2;

    /**
     * groups gives the order of group rows, and personsByGroup holds each group's children under
     * its group code; a group with no entry has zero children.
     */
    private List<GroupModel> groups;
    private HashMap<String, ArrayList<PersonModel>> personsByGroup;
    /**
     * Current recipients keyed by email. A person present here is shown checked with the stored
     * kind, and an absent one shows nothing checked. These are the caller's own map objects, so
     * the caller sees every change made here.
     */
    private HashMap<String,PersonModel> selectedPersons;
    /**
     * Groups currently selected as a whole, keyed by group code, each carrying the kind that all
     * its people share.
     */
    private HashMap<String,GroupModel> selectedGroups;
    private Context context;
    private AddMailPersonActivity.IExpanderListSelectListener listener;
    private boolean selectable = false;
    /**
     * Colour for unchecked choices. The constructor replaces this default with the colour
     * resource, while the checked choice is always drawn white.
     */
    private int normalTextColor = Color.WHITE;


    public AddPersonHeaderExpandableAdapter(
            HashMap<String, ArrayList<PersonModel>> personsByGroup,
            List<GroupModel> groups,
            HashMap<String,PersonModel> selectedPersons,
            HashMap<String,GroupModel> selectedGroups,
            Context context) {
        this.groups = groups;
        this.personsByGroup = personsByGroup;
        this.selectedGroups = selectedGroups;
        this.selectedPersons = selectedPersons;

        this.context = context;
        inflater = LayoutInflater.from(this.context);
        normalTextColor = this.context.getResources().getColor(R.color.add_mail_person_color);

    }





    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group code has no list in personsByGroup; a child position past
        // the end of the list still throws from List.get.
        return personsByGroup.get(groups.get(groupPosition).getContactsGroup().getGroupCode()) == null ? null
                : personsByGroup.get(groups.get(groupPosition).getContactsGroup().getGroupCode()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ContactsGroup contactsGroup = groups.get(groupPosition).getContactsGroup();
        final PersonModel model = personsByGroup.get(contactsGroup.getGroupCode()).get(childPosition);

        View view;
        final ViewHolder holder;


        // A recycled row already carries its ViewHolder as its tag, so the view lookups happen
        // once per inflated row instead of on every rebind.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            view = newChildView();
            holder = new ViewHolder(view);
            view.setTag(holder);
        }


        if (model != null) {

            holder.name.setText(model.getName());
            holder.content.setText(model.getPerson().getEmail());


            // A contact with no portrait path gets the default head image; setting it explicitly
            // matters because a recycled row may still show the previous contact's picture.
            if (!StringUtils.isEmpty(model.getPerson().getPortraitPath())){
                ImageLoadProxy.displayImage(model.getPerson().getPortraitPath(),holder.headicon);
            }else {
                holder.headicon.setImageResource(R.drawable.head_default);
            }
            bindChildView(view, holder,groupPosition, childPosition, model);

        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A negative group position, or a group code with no person list, both give zero children,
        // so such groups expand to nothing.
        return groupPosition < 0 ? 0 :
                personsByGroup.get(groups.get(groupPosition).getContactsGroup().getGroupCode()) == null ? 0
                        : personsByGroup.get(groups.get(groupPosition).getContactsGroup().getGroupCode()).size();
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

    //分组编码为"-2"的分组不显示选择栏
    @Override
    public int getGroupType(int groupPosition) {
        // Both types inflate the same layout, and the type only decides whether getGroupView hides
        // the selection container; getGroupTypeCount returns 2 to cover these two values.
        return ("-2".contentEquals(groups.get(groupPosition).getContactsGroup().getGroupCode())
                ? TYPE_SPECIAL_GROUP : TYPE_GROUP);
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int groupType = getGroupType(groupPosition);
        final GroupModel model = groups.get(groupPosition);
        final ContactsGroup contactsGroup = model.getContactsGroup();
        View view;
        ViewGroupHolder holder = null;
        if (convertView != null) {
            view = convertView;
            holder = (ViewGroupHolder) view.getTag();
        } else {
            view = newGroupView();
            holder = new ViewGroupHolder(view);
            view.setTag(holder);
        }

        holder.tvGroupName.setText(contactsGroup.getGroupName());
        // Shows the group's stored contact count, for example "(5)", not the size of its list in
        // personsByGroup.
        holder.tvContactsCount.setText("("+contactsGroup.getContactsCount()+")");

        // A stored count of 0 hides the choice buttons; the else branch shows them again because a
        // recycled row may have hidden them for an earlier group.
        if (contactsGroup.getContactsCount() == 0){
            holder.radioGroup.setVisibility(View.GONE);
        }else {
            holder.radioGroup.setVisibility(View.VISIBLE);
        }

        if (isExpanded) { //展开时  指示图标旋转90度
            // On every bind of an expanded group, the arrow resource is decoded and a rotated copy
            // is built; collapsed rows use the resource unrotated.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.arrow_right);
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            holder.arrowImg.setImageBitmap(rotatedBitmap);
        } else {  //收起时  显示原指示图标
            holder.arrowImg.setImageResource(R.drawable.arrow_right);
        }

        bindGroupView(holder, groupPosition, model);

        if (groupType == TYPE_SPECIAL_GROUP) {
            holder.groupContainer.setVisibility(View.GONE);
        } else {
            holder.groupContainer.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    private View newChildView() {
        // Inflating with a null parent means the layout parameters of the row's XML root are not
        // applied.
        return inflater.inflate(R.layout.adapter_addmailperson_itme, null);
    }

    private View newGroupView() {
        return inflater.inflate(R.layout.item_contacts_group_mail_sel_list, null);
    }

    private void bindGroupView(final ViewGroupHolder holder, final int position, GroupModel model) {
        // The group's shown kind is taken from selectedGroups, not from whatever the model held
        // before, so a group removed from that map reverts to def here.
        final GroupModel selectGroup = selectedGroups.get(model.getContactsGroup().getGroupCode());
        if (selectGroup == null) {
            model.setReciverEnum(ReciverEnum.def);
        } else {
            model.setReciverEnum(selectGroup.getReciverEnum());
        }
        setGroupRadioState(holder, model.getReciverEnum());


        // Listeners are replaced on every bind so that a recycled row acts on the position it now
        // shows. selitem0 means TO, selitem1 means CC and selitem2 means BC, matching radiobtn0,
        // radiobtn1 and radiobtn2 in setGroupRadioState.
        holder.selitem0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(position, ReciverEnum.TO);
                // The click only edits the maps and models, so rebinding all rows is what makes
                // the change visible.
                notifyDataSetChanged();
            }
        });
        holder.selitem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(position, ReciverEnum.BC);
                notifyDataSetChanged();
            }
        });
        holder.selitem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(position, ReciverEnum.CC);
                notifyDataSetChanged();
            }
        });

    }


    private void bindChildView(View view, final ViewHolder holder,
                               final  int groupPosition,final int childPosition, final PersonModel model) {
        final String email = model.getPerson().getEmail();
        // The shown kind is looked up by email, so the same address listed under two groups shares
        // a single selection.
        final PersonModel selecPerson = selectedPersons.get(email);

        if (selecPerson == null) {
            model.setReciverEnum(ReciverEnum.def);
        } else {
            model.setReciverEnum(selecPerson.getReciverEnum());
        }
        setChildRadioState(holder, model.getReciverEnum());

        holder.headicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the contact's personal page and leaves the selection
                // unchanged.
                context.startActivity(PersonalActivity.createIntent(context,email, PersonalActivity.MODE_CONTACT));
            }
        });

        holder.selitem0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPerson(childPosition,model,ReciverEnum.TO);
                notifyDataSetChanged();
            }
        });
        holder.selitem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPerson(childPosition,model,ReciverEnum.BC);
                notifyDataSetChanged();
            }
        });
        holder.selitem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPerson(childPosition,model, ReciverEnum.CC);
                notifyDataSetChanged();
            }
        });

    }

    private void setChildRadioState(ViewHolder holder, ReciverEnum re) {
        // For TO, CC or BC exactly one button is checked and drawn white, and for def none is
        // checked; every branch sets all three buttons so a recycled row keeps no earlier state.
        switch (re) {
            case TO:
                holder.radiobtn0.setTextColor(Color.WHITE);
                holder.radiobtn1.setTextColor(normalTextColor);
                holder.radiobtn2.setTextColor(normalTextColor);
                holder.radiobtn0.setChecked(true);
                holder.radiobtn1.setChecked(false);
                holder.radiobtn2.setChecked(false);
                break;
            case BC:
                holder.radiobtn0.setTextColor(normalTextColor);
                holder.radiobtn1.setTextColor(normalTextColor);
                holder.radiobtn2.setTextColor(Color.WHITE);
                holder.radiobtn0.setChecked(false);
                holder.radiobtn1.setChecked(false);
                holder.radiobtn2.setChecked(true);
                break;
            case CC:
                holder.radiobtn0.setTextColor(normalTextColor);
                holder.radiobtn1.setTextColor(Color.WHITE);
                holder.radiobtn2.setTextColor(normalTextColor);
                holder.radiobtn0.setChecked(false);
                holder.radiobtn1.setChecked(true);
                holder.radiobtn2.setChecked(false);
                break;
            case def:
                holder.radiobtn0.setTextColor(normalTextColor);
                holder.radiobtn1.setTextColor(normalTextColor);
                holder.radiobtn2.setTextColor(normalTextColor);
                holder.radiobtn0.setChecked(false);
                holder.radiobtn1.setChecked(false);
                holder.radiobtn2.setChecked(false);
                break;
        }
        // Children that cannot take focus let the list row itself keep receiving focus and item
        // clicks.
        holder.radiobtn0.setFocusable(false);
        holder.radiobtn1.setFocusable(false);
        holder.radiobtn2.setFocusable(false);
    }

    private void setGroupRadioState(ViewGroupHolder holder, ReciverEnum re) {
        switch (re) {
            case TO:
                holder.radiobtn0.setTextColor(Color.WHITE);
                holder.radiobtn1.setTextColor(normalTextColor);
                holder.radiobtn2.setTextColor(normalTextColor);
                holder.radiobtn0.setChecked(true);
                holder.radiobtn1.setChecked(false);
                holder.radiobtn2.setChecked(false);
                break;
            case BC:
                holder.radiobtn0.setTextColor(normalTextColor);
                holder.radiobtn1.setTextColor(normalTextColor);
                holder.radiobtn2.setTextColor(Color.WHITE);
                holder.radiobtn0.setChecked(false);
                holder.radiobtn1.setChecked(false);
                holder.radiobtn2.setChecked(true);
                break;
            case CC:
                holder.radiobtn0.setTextColor(normalTextColor);
                holder.radiobtn1.setTextColor(Color.WHITE);
                holder.radiobtn2.setTextColor(normalTextColor);
                holder.radiobtn0.setChecked(false);
                holder.radiobtn1.setChecked(true);
                holder.radiobtn2.setChecked(false);
                break;
            case def:
                holder.radiobtn0.setTextColor(normalTextColor);
                holder.radiobtn1.setTextColor(normalTextColor);
                holder.radiobtn2.setTextColor(normalTextColor);
                holder.radiobtn0.setChecked(false);
                holder.radiobtn1.setChecked(false);
                holder.radiobtn2.setChecked(false);
                break;
        }
        holder.radiobtn0.setFocusable(false);
        holder.radiobtn1.setFocusable(false);
        holder.radiobtn2.setFocusable(false);
    }

    public void selectPerson(int childPosition,PersonModel model,ReciverEnum re) {
        String contactsEmail = model.getPerson().getEmail();
        String groupCode = model.getGroupCode();
        // Three cases follow. A new email is added with the chosen kind; picking the kind it
        // already has unselects it; picking another kind overwrites the stored kind. For example,
        // a person stored as CC who taps CC again is removed, while tapping TO changes the stored
        // entry to TO.
        PersonModel selecPerson = selectedPersons.get(contactsEmail);
        if (selecPerson == null) {
            model.setReciverEnum(re);
            // The map holds the row's own model object, so setting its kind elsewhere also changes
            // the stored entry.
            selectedPersons.put(contactsEmail,model); //赋予条目选中的属性
        } else if (selecPerson.getReciverEnum() == re) {
            re = ReciverEnum.def;
            selectedPersons.remove(contactsEmail);
        } else {
            selecPerson.setReciverEnum(re);
            selectedPersons.put(contactsEmail,selecPerson);
        }
        //分组中的人已经选中，那么分组也被选中
        if (!TextUtils.isEmpty(groupCode)) {
            GroupModel fullyselGroup = findFullySelectedGroup(groupCode);
            if (fullyselGroup == null) {
                selectedGroups.remove(groupCode);
            } else {
                selectedGroups.put(groupCode, fullyselGroup);
            }
        }
        // The listener is told only after both maps are updated, so it reads the final selection.
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    /**
     * 判断一个组是否已经被所有人选中了
     */
    public GroupModel findFullySelectedGroup(String groupId) {
        // This flag turns false only when a selected member's kind differs from the others;
        // members that are simply unselected are caught by the count check below instead.
        boolean isfullySelected = true;
        GroupModel targetGroup = null;
        //先确定是否已经被选中
        targetGroup = selectedGroups.get(groupId);
        //未被选中 则遍历找出
        if (targetGroup == null) {
            for (GroupModel item : groups) {
                if (item.getContactsGroup().getGroupCode().equals(groupId)) {
                    targetGroup = item;
                    break;
                }
            }
        }
        // A code that matches neither selectedGroups nor any entry in groups gives null, which
        // selectPerson treats as not selected.
        if (targetGroup == null) return  null;
        //先确定是否所有分组人都被选中
        ReciverEnum re = ReciverEnum.def;
        int count = 0;
        // The first matching member fixes re, since re starts as def, and each later member must
        // have that same kind. Example: members A as TO and B as TO give re TO and count 2; A as
        // TO and B as CC stops at B with the flag false.
        for (PersonModel item : selectedPersons.values()) {
            if (TextUtils.isEmpty(item.getGroupCode())) continue;
            if (groupId.equals(item.getGroupCode())){
                if (item.getReciverEnum() == re|| ReciverEnum.def == re) {
                    re = item.getReciverEnum();
                    count++;
                } else {
                    isfullySelected = false;
                    break;
                }
            }
        }
        //分组中的人都选中，那么分组也选中了
        if (targetGroup.getContactsGroup().getContactsCount() <= count && isfullySelected) {
            targetGroup.setReciverEnum(re);
            return targetGroup;
        }
        return null;
    }

public void selectGroup(final int position, ReciverEnum re) {
        GroupModel targetGroup = groups.get(position);
        // The listener hears of the group click before the maps change and before the toggle
        // check, so it gets this call whether the click selects or unselects.
        if (listener != null) {
            listener.onGroupSelected(position,targetGroup);
        }
        String groupId = targetGroup.getContactsGroup().getGroupCode();
        GroupModel selecGroup  = selectedGroups.get(groupId);
        //如果选中的类型和要设置的类型一样，则，此选中动作为取消
        if (selecGroup != null && selecGroup.getReciverEnum() == re) {
            re = ReciverEnum.def;
        }

        if (re == ReciverEnum.def) { //重新选择是清除
            deselectGroup(position,targetGroup);
            if (listener != null) {
                listener.onSelectionChanged();
            }
        } else { //重新选择的是另一个分类
            // Every member is set to the new kind and stored, overwriting any earlier kind, so a
            // group switched from CC to BC moves all its people to BC; a group with no person list
            // is still recorded itself.
            List<PersonModel> items = personsByGroup.get(groupId);
            if (items != null && items.size() > 0) {
                for (PersonModel item : items) {
                    item.setReciverEnum(re);
                    selectedPersons.put(item.getPerson().getEmail(),item);
                }
            }
            targetGroup.setReciverEnum(re);
            selectedGroups.put(groupId,targetGroup);
            if (listener != null) {
                listener.onSelectionChanged();
            }
        }
    }


    private void deselectGroup(final int position, GroupModel targetGroup) {
        String groupId = targetGroup.getContactsGroup().getGroupCode();
        // Members are removed by email, so a person also listed under another group loses that
        // selection there too.
        selectedGroups.remove(groupId);

        //组下的人也被取消选中
        List<PersonModel> items = personsByGroup.get(groupId);
        if (items != null && items.size() > 0) {
            for (PersonModel item : items) {
                selectedPersons.remove(item.getPerson().getEmail());
            }
        }
    }



    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public AddMailPersonActivity.IExpanderListSelectListener getListener() {
        return listener;
    }

    /**
     * The listener is optional; each call to it in this adapter is guarded by a null check.
     */
    public void setListener(AddMailPersonActivity.IExpanderListSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Holder for a group row, stored as the row's tag. Its fields are filled when ButterKnife.bind
     * runs the group binding class, so each field needs a view with its id in the group layout.
     */
    public static class ViewGroupHolder {
        @BindView(R.id.selitem0)
        View selitem0;
        @BindView(R.id.selitem1)
        View selitem1;
        @BindView(R.id.selitem2)
        View selitem2;
        @BindView(R.id.tv_group_name)
        TextView tvGroupName;
        @BindView(R.id.tv_contacts_count)
        TextView tvContactsCount;
        @BindView(R.id.arrow_icon)
        ImageView arrowImg;
        @BindView(R.id.btn_0)
        CheckBox radiobtn0;
        @BindView(R.id.btn_1)
        CheckBox radiobtn1;
        @BindView(R.id.btn_2)
        CheckBox radiobtn2;
        @BindView(R.id.radioGroup)
        RadioGroup radioGroup;

        @BindView(R.id.contentContainer)
        View groupContainer;

        ViewGroupHolder(View view) {
            // ButterKnife.bind locates the matching binding class and fills the fields; it fails
            // if the layout lacks any of them.
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Holder for a contact row, filled the same way from the child layout and kept as that row's
     * tag.
     */
    static class ViewHolder {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.content)
        TextView content;
        @BindView(R.id.btn_0)
        CheckBox radiobtn0;
        @BindView(R.id.btn_1)
        CheckBox radiobtn1;
        @BindView(R.id.btn_2)
        CheckBox radiobtn2;
        @BindView(R.id.headicon)
        ImageView headicon;
        @BindView(R.id.selitem0)
        View selitem0;
        @BindView(R.id.selitem1)
        View selitem1;
        @BindView(R.id.selitem2)
        View selitem2;
        @BindView(R.id.line)
        View line;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);

        }

    }



}
