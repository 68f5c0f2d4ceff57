/*
 * Lists mail attachments with their name, formatted size, relative date with source, and a preview
 * icon, and supports a multi-select mode keyed by attachment id. getView recycles rows through
 * ViewHolder and passes each row to bindAttachment. bindAttachment fills in missing sizes from the
 * file on disk, loads the preview and connects the checkbox to selectedIds. Checkboxes appear only
 * while selectionMode is on. setSelectionMode, clearSelection and selectAll change the ids and
 * redraw, and each checkbox change passes the whole id list to the listener.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fsck.k9.helper.SizeFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AttachActivity;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileSizeUtil;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.ImgAttachDefaultUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttachAdapter extends BaseAdapter {
    private List<MailAttachment> attachments;
    private LayoutInflater inflater = null;
    private AttachActivity.ReciverSelAttachListener listener;
    /**
     * Ids of the checked attachments; this list is cleared whenever selection mode is turned off,
     * so entering the mode again starts with nothing selected.
     */
    private List<Long> selectedIds=new ArrayList<>();
    private boolean selectionMode=false;

    private Context context;
    private DisplayImageOptions displayOptions;
    /**
     * Only onLoadingComplete acts: it puts the loaded bitmap on the target view, which the cast
     * assumes is an ImageView.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view != null) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };


    public AttachAdapter(Context context, List<MailAttachment> attachments) {
        inflater = LayoutInflater.from(context);
        this.attachments = attachments;
        this.context=context;
        // Shared by every preview load. The same default drawable shows while loading, for an
        // empty uri and on failure. Bitmaps are cached in memory, decoded as RGB_565 and scaled to
        // the view's exact size.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.hii_img_default)
                .showImageForEmptyUri(R.drawable.hii_img_default).showImageOnFail(R.drawable.hii_img_default)
                .cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_attach_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cleared before binding so a recycled row never shows the previous attachment's text.
        holder.name.setText("");
        holder.content.setText("");
        holder.sizeTv.setText("");
        bindAttachment(holder,attachments.get(position));
        return convertView;
    }


    private void bindAttachment(final ViewHolder holder,final MailAttachment attachment){
        // A size of 0 is treated as unknown and measured from the file: the local path if it is
        // set, otherwise the file derived from the server path. The result is written back into
        // the attachment, narrowed to int, so later binds skip the measurement.
        if(attachment.getSize()==0){
            if(attachment.getPath()!=null){
                attachment.setSize((int)FileSizeUtil.getFileSize(new File(attachment.getPath())));
            }else if(attachment.getServerPaht()!=null){
                attachment.setSize((int) FileSizeUtil.getFileSize(new File(attachment.getTargetPathHashCodePath())));
            }
        }
        holder.name.setText(attachment.getName());
        holder.sizeTv.setText(SizeFormatter.formatSize(context,attachment.getSize()));
        String relativeDate=DateUtils.formatRelativeDate(new Date(attachment.getTime()));
        // The text reads as the relative date, then the tip_come_from string, then the
        // attachment's source.
        holder.content.setText(relativeDate+ context.getString(R.string.tip_come_from)+attachment.getComeFrom());
        loadPreview(holder,attachment);
        // Set anew on every bind so the checkbox of a recycled row toggles the id of the
        // attachment it now shows.
        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                synchronized (selectedIds) {
                    if (isChecked) {
                        selectedIds.add(attachment.getId());
                    } else {
                        selectedIds.remove(attachment.getId());
                    }
                    if(listener!=null){
                        listener.onSelectionChanged(selectedIds);
                    }
                }
            }
        });

        // Lets a tap on the sel_click area toggle the checkbox as if the checkbox itself had been
        // clicked.
        holder.sel_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.select.performClick();
            }
        });

        // Outside selection mode, both the checkbox and its tap area are hidden. Inside it, the
        // box state is restored from selectedIds.
        if(selectionMode){
            holder.sel_click.setVisibility(View.VISIBLE);
            holder.select.setVisibility(View.VISIBLE);
            if(selectedIds.contains(attachment.getId())){
                holder.select.setChecked(true);
            }else{
                holder.select.setChecked(false);
            }
        }else{
            holder.select.setVisibility(View.GONE);
            holder.sel_click.setVisibility(View.GONE);
        }
    }

    private void loadPreview(ViewHolder holder, MailAttachment attachment) {// 加载附件预览
        try {
            // The type code derived from the name picks the preview. Type 7 loads the attachment
            // through AttahcImgLoader. Type 9 shows the video icon and loads a preview only if a
            // cached file path exists. Any other type gets a fixed icon for its type.
            int type=FileTypeUtil.getFileType(attachment.getName());
            switch (type) {
                case 7:
                    AttahcImgLoader.displayAttachment(false, holder.headicon,
                            attachment, displayOptions,
                            imageLoadingListener);
                    break;
                case 9:
                    holder.headicon.setImageResource(R.drawable.attachment_video);// 视频
                    if (!TextUtils.isEmpty(FileUtils.getAttachmentPath(attachment))) {// 已经存在缓存文件
                        AttahcImgLoader.displayAttachment(
                                false,
                                holder.headicon,
                                attachment,
                                displayOptions,
                                imageLoadingListener);
                    }
                    break;
                default:
                    ImgAttachDefaultUtils.setAttachmentIcon(holder.headicon, type, attachment.getPath());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Turning the mode off drops the current selection, while turning it on keeps ids already
     * chosen; both cases redraw so the checkboxes appear or hide.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if(!this.selectionMode){
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    public void clearSelection(){
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public void setListener(AttachActivity.ReciverSelAttachListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the selection with the id of every attachment, then redraws so every visible box
     * shows as checked.
     */
    public void selectAll(){
        selectedIds.clear();
        for (MailAttachment attachment:attachments) {
            selectedIds.add(attachment.getId());
        }
        notifyDataSetChanged();
    }


    static class ViewHolder {
        @BindView(R.id.select)
        CheckBox select;
        @BindView(R.id.headicon)
        CircleImageView headicon;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.sizeTv)
        TextView sizeTv;
        @BindView(R.id.content)
        TextView content;
        @BindView(R.id.action)
        TextView action;
        @BindView(R.id.sel_click)
        View sel_click;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
