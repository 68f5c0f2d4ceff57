/*
 * Renders a list of Folders for an activity, reusing row views through a ViewHolder kept in each
 * row's tag. Each row shows the folder name, and shows a check mark only for entries whose
 * isChecked flag is set; the activity and items list are inherited from BaseListAdapter.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.Folders;

public class FolderListAdapter extends BaseListAdapter<Folders> {
    public FolderListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row already carries its holder in the tag. A new row is inflated with parent
        // for layout params but not attached, and its holder is stored in the tag for reuse.
        if (null != convertView) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_folder_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.mTvFolderName.setText(this.items.get(position).getName());

        // Both branches set visibility, so a recycled row never keeps the check mark of the folder
        // it showed before.
        if (items.get(position).isChecked == true) {
            holder.imv_ischecked.setVisibility(View.VISIBLE);

        } else {
            holder.imv_ischecked.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {

        @BindView(R.id.imv_folder)
        ImageView mImvFolder;
        @BindView(R.id.tv_folder_name)
        TextView mTvFolderName;
        @BindView(R.id.imv_ischecked)
        ImageView imv_ischecked;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
