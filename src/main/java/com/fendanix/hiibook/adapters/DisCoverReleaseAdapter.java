/*
 * Shows the chosen attachments as a grid, followed by one add cell while fewer than MAX_IMAGES are
 * chosen. getCount adds the extra cell, and isAddCell treats position items.size() as that cell,
 * so it is always last and gone at nine. Two view types keep image cells and the add cell in
 * separate recycle pools. The adapter holds the caller's own list, so the screen changes that list
 * and calls notifyDataSetChanged.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.views.photopicker.widgets.SquareImageView;

import java.util.ArrayList;

/**
 * Image grid of the release screen: one square cell per chosen image, then an add cell while fewer
 * than MAX_IMAGES are chosen. Taps go to the listener: onImageClicked for an image (with its
 * attachment), onAddClicked for the add cell. The cells are built in code (no layout names them).
 */
public class DisCoverReleaseAdapter extends BaseListAdapter<MailAttachment> {

    /** The release screen takes at most nine images. */
    private static final int MAX_IMAGES = 9;

    private OnItemClickListener listener;
    /**
     * Built once in the constructor and reused for every image cell. It shows the loading drawable
     * while loading and on failure, caches in memory, and decodes to RGB_565, which takes half the
     * memory of ARGB_8888 per pixel.
     */
    private DisplayImageOptions options;

    public interface OnItemClickListener {
        void onImageClicked(View view, int position, Object model);

        void onAddClicked(View view, int position);
    }

    public DisCoverReleaseAdapter(Activity activity, ArrayList<MailAttachment> attachments) {
        super(activity);
        // The caller's ArrayList becomes items itself, not a copy, so later adds or removes by the
        // screen show after a refresh.
        this.items = attachments;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_photo_loading)
                .showImageOnFail(R.drawable.ic_photo_loading)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // With 3 images there are 4 cells, the last being the add cell. With 9 images there are 9
        // cells and no add cell.
        return items.size() < MAX_IMAGES ? items.size() + 1 : items.size();
    }

    @Override
    public MailAttachment getItem(int position) {
        // The add cell's position has no attachment, so it gives null.
        return position < items.size() ? items.get(position) : null;
    }

    /**
     * Only true for the extra cell that getCount adds, because with nine or more items position
     * items.size() is never asked for.
     */
    private boolean isAddCell(int position) {
        return position == items.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the add cell and type 0 an image. Both must lie below getViewTypeCount's 2.
        return isAddCell(position) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast holds because every view this adapter returns is a SquareImageView it created.
        SquareImageView cell = (SquareImageView) convertView;
        if (cell == null) {
            cell = new SquareImageView(activity);
            cell.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (isAddCell(position)) {
            // The scale type is set in both branches, so a cell always matches its role whatever
            // it was built with.
            cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cell.setImageResource(R.drawable.detail_add);
            // The position is captured per bind; the listener replaces the one set by any earlier
            // bind.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClicked(v, position);
                    }
                }
            });
        } else {
            // Only reached for positions below items.size(), so the get stays in range.
            final MailAttachment attachment = items.get(position);
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AttahcImgLoader.displayImage(attachment.getPath(), cell, options, null);
            // The captured attachment and position go to onImageClicked, so the screen knows which
            // image was tapped without looking it up.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClicked(v, position, attachment);
                    }
                }
            });
        }
        return cell;
    }
}
