/*
 * Lists LinkUser candidates, of whom at most one is marked through the isCheckedPermission flag on
 * the user objects themselves. getView shows each user's avatar, virtual name and email. The
 * marked user's row gets a grey background and a visible marker image; other rows are white with
 * the marker removed. setListView installs an item click listener that marks only the tapped user,
 * reports that user to transferListener and refreshes the list.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetSuperAdminTransferActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeetSuperAdminTransferAdapter extends BaseListAdapter<LinkUser> {

    /**
     * The listener is optional; while it is null, a selection only updates the flags and the
     * display.
     */
    public void setTransferListener(MeetSuperAdminTransferActivity.OnSuperAdminTransferListener transferListener) {
        this.transferListener = transferListener;
    }

    private MeetSuperAdminTransferActivity.OnSuperAdminTransferListener transferListener;

    public MeetSuperAdminTransferAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder)convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_super_admin_transfer, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        final LinkUser user = items.get(position);

        // 头像
        Name name = FileTypeUtil.getNameFromUser(user);
        ImageLoadProxy.displayImage(name.getNetPath(), holder.imvHeadIcon);

        // 姓名
        holder.tvName.setText(user.getUserVirtualName());

        // 邮箱
        holder.tvEmail.setText(user.getEmail());

        // Both branches set the marker visibility and the background, because a recycled row may
        // still carry the previous user's selected look.
        if (user.isCheckedPermission) {
            holder.btnSwitchPermissionMgr.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.parseColor("#eaeaea"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.btnSwitchPermissionMgr.setVisibility(View.GONE);
        }
        // Tapping the avatar opens PersonalActivity for this user's email in MODE_CONTACT,
        // separately from the row's own item click.
        holder.imvHeadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    activity.startActivity(PersonalActivity.createIntent(activity, user.getEmail(),
                            PersonalActivity.MODE_CONTACT, true));
                }
            }
        });
        return convertView;
    }

    @Override
    public void setListView(ListView lv) {
        super.setListView(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items == null || items.size() <= 0) return;
                LinkUser userPermission = null;
                // Every user's flag is rewritten in a single pass. For example, with three users
                // and a tap at position 1, the flags become false, true, false and user 1 is
                // reported. A position outside the list clears every flag and reports null.
                for(int i = 0; i < items.size(); i++) {
                    LinkUser user = items.get(i);
                    if (position == i) {
                        user.isCheckedPermission = true;
                        userPermission = user;
                    } else {
                        user.isCheckedPermission = false;
                    }
                }
                if (transferListener != null) {
                    transferListener.onUserSelected(userPermission);
                }
                // The list is redrawn so getView applies the new backgrounds and marker
                // visibility.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A plain holder created once per inflated row and kept in the row tag; ButterKnife fills its
     * fields.
     */
    static class ViewHolder {
        @BindView(R.id.imv_head_icon)
        CircleImageView imvHeadIcon;
        @BindView(R.id.btn_switch_permission_mgr)
        ImageView btnSwitchPermissionMgr;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_email)
        TextView tvEmail;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
