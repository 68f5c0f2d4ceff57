/*
 * Lists UserLocal accounts as rows that show only an avatar, on top of BaseListAdapter. getView
 * reuses or inflates item_menu_account_list and keeps its image view in a ButterKnife ViewHolder
 * stored in the row tag. It then loads the avatar from the path that FileTypeUtil derives for the
 * user.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

public class MenuAccountListAdapter extends BaseListAdapter<UserLocal> {
    @BindView(R.id.imv_account_header_icon)
    CircleImageView imvAccountHeaderIcon;

    public MenuAccountListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder)convertView.getTag();
        } else {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_menu_account_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        final UserLocal item = items.get(position);
        Name name = FileTypeUtil.getNameFromUser(item);
        // The avatar is set only when the derived Name allows an image. head_default is applied
        // first, so a recycled row drops the previous account's picture before ImageLoadProxy
        // loads the new one.
        if (name.isShowImg()) {
            holder.imvAccountHeaderIcon.setImageResource(R.drawable.head_default);
            if (name.getNetPath() != null) {
                ImageLoadProxy.displayImage(name.getNetPath(), holder.imvAccountHeaderIcon);
            } else {
                ImageLoadProxy.displayImage(name.getNetPath(), holder.imvAccountHeaderIcon);
            }
        }
        return convertView;
    }

    /**
     * Created once per inflated row and kept in its tag. ButterKnife fills imvAccountHeaderIcon
     * from the row view.
     */
    static class ViewHolder {
        @BindView(R.id.imv_account_header_icon)
        CircleImageView imvAccountHeaderIcon;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
