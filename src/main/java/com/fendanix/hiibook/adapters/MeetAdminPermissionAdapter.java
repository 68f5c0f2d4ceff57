/*
 * Shows contacts with an avatar, name, email and a switch, and tracks which users the switch
 * selects for one meeting permission. getView looks up each user's meeting record through
 * MeetingMgrController. It sets the switch from that record or from the per-position state in
 * mCheckedStates, and attaches a change listener that updates that state and the checkedUsers
 * list. While a checked listener is set, each switch change passes the checkedUsers list to it.
 * Tapping the row cover opens that user's contact page.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.adapters.listener.OnPermissionCheckedListener;
import com.fendanix.hiibook.controller.MeetingMgrController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MeetAdminPermissionAdapter extends BaseAdapter {
    private Activity activity = null;
    private List<LinkUser> users = new ArrayList<LinkUser>();
    /**
     * Holds the users currently switched on, in the order they were switched on; the list object
     * itself is handed to the checked listener after each change.
     */
    List<LinkUser> checkedUsers = new ArrayList<>();
    private MeetingLinkLocal meetingLink = null;

    private OnPermissionCheckedListener checkedListener = null;


    /**
     * Chooses which meeting record field pre-checks a row in getView; any value other than 1001,
     * 1003, 1004 or 1005 uses only the stored switch states.
     */
    private int permissionType = -1;

    /**
     * Stores switch state by row position, not by user, so it matches the right user only while
     * the list order is unchanged; positions never set read as false.
     */
    SparseBooleanArray mCheckedStates;


    public MeetAdminPermissionAdapter(Activity activity, List<LinkUser> users, MeetingLinkLocal meetingLink, int permissionType) {
        this.activity = activity;
        this.users = users;
        // The list size is only an initial capacity, and users must be non-null here.
        mCheckedStates = new SparseBooleanArray(users.size());
        this.meetingLink = meetingLink;
        this.permissionType = permissionType;
    }

    public OnPermissionCheckedListener getCheckedListener() {
        return checkedListener;
    }

    public void setCheckedListener(OnPermissionCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        return ((users != null) && (users.size() > 0)) ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return ((users != null) && (users.size() > 0)) ? users.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_meet_admin_permission, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        final LinkUser user = users.get(position);

        // meetingLink must be non-null. meetingUser may be null when the user has no record for
        // this meeting, and every permission case below then falls back to mCheckedStates.
        MeetingUserLocal meetingUser = MeetingMgrController.getInstance().findMeetingUser(user.getEmail(), meetingLink.getMeetingId());
        ImageLoadProxy.displayImage(FileTypeUtil.getNameFromUser(user).getNetPath(), holder.imvHeadIcon);
        holder.tvName.setText(user.getUserVirtualName());
        holder.tvEmail.setText(user.getEmail());

        // A recycled row still carries the previous row's listener, so it is replaced before the
        // setChecked calls below; otherwise restoring this row's state would update the old user.
        holder.btnSwitchPermissionMgr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The tag is the row position set further down, before any setChecked call.
                // Unboxing it here would fail if the tag were still unset.
                mCheckedStates.put((Integer) compoundButton.getTag(), b);
                if (checkedListener != null) {
                    // Switching on appends the user with no duplicate check, and switching off
                    // removes one matching entry. The list is only changed while a listener is
                    // attached, so it records only changes made during that time.
                    if (b) {
                        checkedUsers.add(user);
                    } else {
                        if (checkedUsers != null) {
                            if (checkedUsers.contains(user)) {
                                checkedUsers.remove(user);
                            }
                        }
                    }

                    checkedListener.onPermissionChecked(checkedUsers);
                }
            }
        });

        holder.view_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null)
                    activity.startActivity(PersonalActivity.createIntent(activity, user.getEmail(), PersonalActivity.MODE_CONTACT, true));
            }
        });
        // Set before the setChecked calls, so any change callback they cause records this row's
        // position.
        holder.btnSwitchPermissionMgr.setTag(position);

        // Example: with type 1005, a user whose role is "ADMIN" shows checked even if its
        // add/delete status is not 0, while with type 1001 only the role decides. A user not
        // pre-checked shows whatever mCheckedStates holds for this position.
        switch (permissionType) {
            case 1001:
                if ((meetingUser != null) && (!StringUtils.isEmpty(meetingUser.getRole())) && meetingUser.getRole().equals("ADMIN")) {
                    holder.btnSwitchPermissionMgr.setChecked(true);
                } else {
                    holder.btnSwitchPermissionMgr.setChecked(mCheckedStates.get(position, false));
                }
                break;
            case 1003:
                if ((meetingUser != null)&&(meetingUser.getStatus_content_share() == 0)) {
                    holder.btnSwitchPermissionMgr.setChecked(true);
                } else {
                    holder.btnSwitchPermissionMgr.setChecked(mCheckedStates.get(position, false));
                }
                break;
            case 1004:
                if ((meetingUser != null)&&(meetingUser.getStatus_history_msg() == 0)) {
                    holder.btnSwitchPermissionMgr.setChecked(true);
                } else {
                    holder.btnSwitchPermissionMgr.setChecked(mCheckedStates.get(position, false));
                }
                break;
            case 1005:
                if ((meetingUser != null) && ((meetingUser.getStatus_add_delete_user() == 0) || "ADMIN".equals(meetingUser.getRole()))) {
                    holder.btnSwitchPermissionMgr.setChecked(true);
                } else {
                    holder.btnSwitchPermissionMgr.setChecked(mCheckedStates.get(position, false));
                }
                break;
            default:
                holder.btnSwitchPermissionMgr.setChecked(mCheckedStates.get(position, false));
                break;
        }
        return convertView;
    }

    /**
     * Holds the row's views. ButterKnife fills them from the id on each field when the holder is
     * made for a newly inflated row.
     */
    static class ViewHolder {
        @BindView(R.id.view_cover)
        View view_cover;

        @BindView(R.id.imv_head_icon)
        CircleImageView imvHeadIcon;

        @BindView(R.id.btn_switch_permission_mgr)
        SwitchButton btnSwitchPermissionMgr;

        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_email)
        TextView tvEmail;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
