/*
 * Supplies list rows for PhotoFolder entries, each showing the folder name, photo count, a
 * selected marker and a thumbnail of the folder's first photo. The folders list is held by
 * reference, so changes made elsewhere, such as setting isSelected, appear once the list redraws.
 * Rows are reused through a ViewHolder kept in each view's tag.
 */
package com.fendanix.hiibook.views.photopicker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.views.photopicker.OtherUtils;
import com.fendanix.hiibook.views.photopicker.beans.PhotoFolder;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

    List<PhotoFolder> folders;
    Context context;
    /**
     * 90dp converted to pixels once, at construction.
     */
    int thumbnailSize;

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    public FolderAdapter(Context context, List<PhotoFolder> folders) {
        this.folders = folders;
        this.context = context;
        thumbnailSize = OtherUtils.dp2px(context, 90.0F);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return folders == null ? 0 : folders.size();
    }

    public PhotoFolder getFolder(int position) {
        // Returns null for a null or empty list; a position past the end of a non-empty list still
        // throws from List.get.
        if (folders != null && folders.size() != 0) {
            return folders.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_folderpicker_layout, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // A reused row always carries the ViewHolder set when it was first inflated.
            holder = (ViewHolder) view.getTag();
        }

        PhotoFolder folder = getFolder(i);

        // Only a folder with at least one photo updates the row; otherwise a reused row keeps
        // whatever it last showed.
        if (null != folder && null != folder.getPhotoList() && folder.getPhotoList().size() != 0) {
            // The placeholder is set first, so a reused row does not keep the previous folder's
            // thumbnail while the new one loads.
            holder.imageviewFolderImg.setImageResource(R.drawable.ic_photo_loading);
            if (folder.isSelected()) {
                holder.imageviewFolderSelect.setVisibility(View.VISIBLE);
            } else {
                holder.imageviewFolderSelect.setVisibility(View.GONE);
            }

            holder.textviewFolderName.setText(folder.getName());
            // The label is the list size followed by a suffix, e.g. 12 photos gives "12张".
            holder.textviewPhotoNum.setText(folder.getPhotoList().size() + "张");
            // The thumbnail comes from the first entry in the folder's photo list.
            ImageLoadProxy.displayFileWithLoading(folder.getPhotoList().get(0).getPath(), holder.imageviewFolderImg);
        }
        return view;
    }

    static class ViewHolder {
        @BindView(R.id.imageview_folder_img)
        ImageView imageviewFolderImg;
        @BindView(R.id.textview_folder_name)
        TextView textviewFolderName;
        @BindView(R.id.textview_photo_num)
        TextView textviewPhotoNum;
        @BindView(R.id.imageview_folder_select)
        ImageView imageviewFolderSelect;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
