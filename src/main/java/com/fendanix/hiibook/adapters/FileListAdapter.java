/*
 * Shows FileInfo items as checkable rows with an icon, name, modification date and size. Whenever
 * any checkbox changes, it reports the full set of selected items to a listener. Selection is kept
 * in each FileInfo's selected flag, so it survives view recycling, and the row position travels in
 * the checkbox tag for the listener.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.filemanager.FileIconHelper;
import com.fendanix.hiibook.filemanager.FileInfo;
import com.fendanix.hiibook.filemanager.FileListByCategoryActivity;
import com.fendanix.hiibook.filemanager.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseListAdapter<FileInfo> {

    /**
     * Optional receiver of the selected list; may stay null.
     */
    private FileListByCategoryActivity.OnCheckedChangeListener checkedChangeListener;
    public void setmOnCheckedChangeListener(FileListByCategoryActivity.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public FileListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored as the view's tag, or inflates a new row and stores a new
        // holder on it.
        final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_file_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The tag holds this row's position and is set before setChecked, so whichever listener is
        // attached reads the row now shown.
        holder.ckbSelect.setTag(position);
        FileInfo item = items.get(position);
        FileIconHelper mFileIconHelper = new FileIconHelper(activity);
        // Directories get the folder icon and no size text; files take their icon from
        // FileIconHelper and show a formatted size.
        if (item != null && item.isDir)
            holder.imvFileIcon.setImageResource(R.drawable.icon_folder);
        else {
            mFileIconHelper.setIcon(item, holder.imvFileIcon);
        }
        holder.tvName.setText(item.fileName);
        holder.tvTime.setText(FileUtil.formatDate(activity, item.modifiedDate));
        holder.tvSize.setText(item.isDir ? "" : FileUtil.formatSize(item.fileSize));
        holder.ckbSelect.setChecked(items.get(position).selected);
        holder.ckbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On each change the item's flag is updated and a new list of all selected items
                // is built in list order. With rows A, B and C where A is selected, checking C
                // sends [A, C].
                int position = (Integer) buttonView.getTag();
                items.get(position).setSelected(buttonView.isChecked());
                //定义checkList集合保存选中项
                List<FileInfo> checkList = new ArrayList<FileInfo>();
                checkList.clear();
                if (items != null && items.size()>0) {
                    for (int i = 0; i < items.size(); i++) {
                        FileInfo points = items.get(i);
                        if (points.selected) {
                            checkList.add(points);
                        }
                    }
                }
                // Without a listener, the flag is still stored on the item.
                if (checkedChangeListener != null)
                    checkedChangeListener.onCheckedChanged(checkList);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.ckb_select)
        CheckBox ckbSelect;
        @BindView(R.id.imv_file_icon)
        ImageView imvFileIcon;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_size)
        TextView tvSize;
        @BindView(R.id.tv_time)
        TextView tvTime;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
