/*
 * Supplies a row layout id and a holder factory to SimpleRecAdapter, and binds each EvaluationItem
 * from data into a ViewHolder. Each row shows the avatar, user name, content, a fixed count and a
 * grid of the item's pictures.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.model.demo.EvaluationItem;
import com.fendanix.hiibook.model.demo.EvaluationPic;
import com.fendanix.hiibook.starter.kit.base.SimpleRecAdapter;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.ImageInfo;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.NineGridView;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.preview.NineGridViewClickAdapter;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FindEggsPagerAdapter extends SimpleRecAdapter {
    public FindEggsPagerAdapter(Context context) {
        super(context);
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_find_pager_eggs;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View inflate) {
        return newViewHolder(inflate);
    }

    public ViewHolder newViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);

    }

    public void bindItem(ViewHolder holder, int position) {
        // Every entry in data must be an EvaluationItem, or this cast throws.
        EvaluationItem item = (EvaluationItem) data.get(position);


        // A null avatar passes a null URL to the loader.
        ImageLoadProxy.displayImage(item.avatar == null ? null : item.avatar.smallPicUrl, holder.imvAvatar);

        // The user name goes into the company-name view, and the content into the name view.
        holder.tvCompanyName.setText(item.getUserName());
        holder.tvName.setText(item.getContent());
        // Every row shows the same count text.
        holder.tvCount.setText("85");

        ArrayList<ImageInfo> newList = new ArrayList<>();
        List<EvaluationPic> attachments = item.getAttachments();
        // Null attachments give an empty grid. Each picture is added with its thumbnail and
        // full-size URLs but no size.
        if (attachments != null) {
            for (EvaluationPic p : attachments) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(p.smallImageUrl);
                info.setBigImageUrl(p.imageUrl);
                newList.add(info);
            }
        }
        // A fresh grid adapter is built on each bind, so recycled rows never keep the old
        // pictures.
        holder.viewNineGrid.setAdapter(new NineGridViewClickAdapter(context, newList));
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imv_avatar)
        CircleImageView imvAvatar;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_company_name)
        TextView tvCompanyName;
        @BindView(R.id.tv_count)
        TextView tvCount;
        @BindView(R.id.view_nine_grid)
        NineGridView viewNineGrid;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
