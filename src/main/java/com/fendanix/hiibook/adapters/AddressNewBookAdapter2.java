/*
 * Backs a contact list with sticky headers. Users are sorted by the upper-case pinyin of their
 * display name, and each header shows the first letter of that key, so rows that share an initial
 * form one group. Each row shows a name, an email and a portrait, and is tinted and marked when
 * its user is in selectedUsers, a list the caller passes in and that is changed in place. Tapping
 * a row's clickSelView calls toggleSelection, which updates that list, sets selectionMode, informs
 * the listener and redraws. refreshInBackground redraws at once, then redraws again after
 * re-sorting off the UI thread.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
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
import com.fendanix.hiibook.activitys.AddressNewBook;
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

public class AddressNewBookAdapter2 extends BaseAdapter implements StickyListHeadersAdapter {
    private List<LinkUser> users;
    private boolean selectionMode=false;
    /**
     * The caller owns this list, so adds and removes made here are visible to whoever passed it
     * in; contains and remove rely on LinkUser equality.
     */
    private List<LinkUser> selectedUsers;
    private AddressNewBook.OnMyItemClickListener listener;
    public AddressNewBookAdapter2(List<LinkUser> users,List<LinkUser> selectedUsers) {
        this.users=users;
        this.selectedUsers=selectedUsers;
        // Sorting first is what keeps getHeaderId's letter groups contiguous.
        sortUsers();
        Log.debug("tag",users.size()+"");
    }

    /**
     * Without an activity there is no way back to the UI thread, so this only redraws with the
     * current order and skips the sort.
     */
    public void refreshInBackground(final Activity activity){
        notifyDataSetChanged();
        if(activity==null)return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sorts the shared users list in place on the worker thread; the second notify,
                // posted to the UI thread, shows the new order.
                sortUsers();
                if(activity!=null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    private void sortUsers(){
        Collections.sort(users, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByPinyin((LinkUser) lhs, (LinkUser) rhs);
            }

            public int compareByPinyin(LinkUser lhs, LinkUser rhs) {
                String left = pinyinKey(lhs);
                String right = pinyinKey(rhs);
                return left.compareTo(right);
            }
        });
    }

    /**
     * Builds the key used for both sorting and headers: a name whose pinyin is "zhang" gives
     * "ZHANG". Upper-casing makes lower- and upper-case initials sort and group together.
     */
    private String pinyinKey(LinkUser linkUser) {
        String pinyin= PinyinUtils.toPinyin(linkUser.getUserVirtualName());
        pinyin=pinyin.toUpperCase();
        return pinyin;
    }
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final View headerview = View.inflate(parent.getContext(), R.layout.item_addressnewbook_head, null);
        TextView item_head = (TextView) headerview.findViewById(R.id.tv);
        // The key must be non-empty here, because charAt(0) on an empty string throws.
        char head_char=pinyinKey(users.get(position)).charAt(0);
        item_head.setText(head_char+"");
        return headerview;
    }
    @Override
    public long getHeaderId(int position) {
        // The header id is the character code of the key's first letter: 'Z' gives 90, so all rows
        // whose key starts with Z share one header.
        return pinyinKey(users.get(position)).charAt(0);
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }
    @Override
    public int getCount() {
        return users.size();
    }

    public LinkUser getUser(int position) {
        return users.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinkUser user=getUser(position);
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflateItemView(parent.getContext());
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        if(user!=null){
            holder.tvName.setText(user.getUserVirtualName());
            holder.tvEmail.setText(user.getEmail());
            if(!StringUtils.isEmpty(user.getPortraitPath())){
                ImageLoadProxy.displayImage(user.getPortraitPath(),holder.headicon);
            }else{
                holder.headicon.setImageResource(R.drawable.head_default);
            }
            // Selected rows get a light blue background and the checked mark. Others are reset to
            // white and unchecked, which also clears whatever look a recycled row carried.
            if(selectedUsers.contains(user)){
                //设置背景色为蓝色
                convertView.setBackgroundColor(Color.parseColor("#e5f7ff"));
                holder.imvSelectContact.setImageResource(R.drawable.bg_checked);
            }else{
                //设置背景色为白色
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.imvSelectContact.setImageResource(R.drawable.bg_unchecked);
            }
            // Rebound on every call so a recycled row toggles the position it now shows.
            bindSelectListener(convertView,holder,position);
        }

        return convertView;
    }

    private void bindSelectListener(View convertView,ViewHolder holder,final int position){
        holder.clickSelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Reports the toggled user with 1 when it is added or -1 when it is removed, then reports the
     * whole selection. Selection mode is on exactly while the list is non-empty, so removing the
     * last user turns it off. This method does not redraw; callers do that afterwards, as the
     * click listener does.
     */
    public void toggleSelection(int position){
        LinkUser user=users.get(position);
        if(selectedUsers.contains(user)){
            selectedUsers.remove(user);
            if(listener!=null){
                listener.onUserSelect(user,-1);
            }
        }else{
            selectedUsers.add(user);
            if(listener!=null){
                listener.onUserSelect(user,1);
            }
        }
        if(selectedUsers.size()==0){
            setSelectionMode(false);
        }else{
            setSelectionMode(true);
        }
        if(listener!=null){
            listener.onSelectItemChange(selectedUsers);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }


    private View inflateItemView(Context context) {
        return View.inflate(context, R.layout.item_contacts_manager_list, null);
    }

    public void setListener(AddressNewBook.OnMyItemClickListener listener) {
        this.listener = listener;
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

}
