/*
 * Renders mail folders in a side menu from FolderListModel items, reusing rows through a
 * ViewHolder kept in the row tag. Each row shows the folder name, and shows the unread badge only
 * when the unread count is not zero. The selected folder gets a highlight text color, a visible
 * marker and the icon_folder_on icon. Other folders get a second text color, no marker, and the
 * icon getFolderIconRes picks from the name.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.model.FolderListModel;
import com.fendanix.hiibook.utils.ResourceUtils;

public class MainLeftMenuFolderAdapter extends BaseListAdapter<FolderListModel> {
    public MainLeftMenuFolderAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (null != convertView) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_menu_list_folder, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        FolderListModel model = this.items.get(position);
        holder.tvFolderName.setText(model.getName());
        // INVISIBLE rather than GONE keeps the badge's space so the row layout does not shift. Any
        // count other than 0, negative included, shows the badge.
        if (model.unReadNum == 0) {
            holder.msgTag.setVisibility(View.INVISIBLE);
        } else {
            holder.msgTag.setVisibility(View.VISIBLE);
        }
        // Every branch sets text color, marker and icon, so a recycled row never keeps the
        // previous folder's selection look.
        if (model.isSelected) {
            holder.tvFolderName.setTextColor(Color.parseColor("#2eb7f2"));
            holder.imvFolderSelected.setVisibility(View.VISIBLE);
            holder.mImvFolder.setImageResource(R.drawable.icon_folder_on);
        } else {
            holder.tvFolderName.setTextColor(Color.parseColor("#868686"));
            holder.imvFolderSelected.setVisibility(View.GONE);
            holder.mImvFolder.setImageResource(getFolderIconRes(model.getName()));
        }

        return convertView;
    }

    static class ViewHolder {


        @BindView(R.id.imv_folder_name)
        ImageView mImvFolder;

        @BindView(R.id.msgTag)
        TextView msgTag;

        @BindView(R.id.tv_folder_name)
        TextView tvFolderName;

        @BindView(R.id.imv_folder_selected)
        ImageView imvFolderSelected;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Compares the name with the localized inbox, send, draft, delete and trash strings in that
     * order. It returns the icon for the first match, or icon_folder if none match. Matching is
     * exact and case-sensitive, and a null name makes contentEquals throw NullPointerException.
     */
    public int getFolderIconRes(String folderName) {
        if (ResourceUtils.getString(R.string.email_folder_inbox).contentEquals(folderName)) {
            return R.drawable.icon_folder_inbox;
        } else if (ResourceUtils.getString(R.string.email_folder_send).contentEquals(folderName)) {
            return R.drawable.icon_folder_send;
        } else if (ResourceUtils.getString(R.string.email_folder_draft).contentEquals(folderName)) {
            return R.drawable.icon_folder_drafts;
        } else if (ResourceUtils.getString(R.string.email_folder_delete).contentEquals(folderName)) {
            return R.drawable.icon_folder_delete;
        } else if (ResourceUtils.getString(R.string.email_folder_trash).contentEquals(folderName)) {
            return R.drawable.icon_folder_trash;
        } else {
            return R.drawable.icon_folder;
        }
    }
}
