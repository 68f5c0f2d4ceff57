/*
 * Feeds a RecyclerView with one item per MailAttachment from the list the caller passed in.
 * Binding picks an icon from the file type of the attachment name, or previews the file itself for
 * images. It also sets two click handlers, one for the whole item and one for its delete area.
 * Both handlers forward to an optional OnRecyclerViewItemClickListener.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MailSendAttachSelAdapter extends RecyclerView.Adapter<MailSendAttachSelAdapter.ViewHolder> {

    private final static String TAG = "MailSendAttachSelAdapter";
    private Context context = null;
    private LayoutInflater inflater;
    /**
     * The caller's list object; getItemCount and binding read it directly on every call.
     */
    private ArrayList<MailAttachment> attachments;

    public MailSendAttachSelAdapter(Context context, ArrayList<MailAttachment> attachments) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.attachments = attachments;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with parent for layout params but not attached; RecyclerView attaches the view
        // itself.
        View v = inflater.inflate(R.layout.listview_write_mail_attach_mail_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final MailAttachment attachment = attachments.get(position);
        loadAttachmentIcon(holder, attachment);
        // Listeners are set anew on every bind and read itemClickListener only when tapped, so a
        // listener set after binding still receives clicks.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, attachment);
                }
            }
        });
        // The delete callback receives the attachment but no position, so the receiver has to find
        // it in its list.
        holder.delContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onDeleteClick(v, attachment);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return this.attachments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.containerView)
        View containerView;
        @BindView(R.id.headIcon)
        CircleImageView headIcon;
        @BindView(R.id.del_container)
        RelativeLayout delContainer;
        @BindView(R.id.name)
        TextView name;

        public ViewHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }
    }

    /**
     * Maps the number from FileTypeUtil.getFileType to a drawable. Only type 7 shows the file at
     * attachment.getPath() through ImageLoadProxy, and any number not listed falls back to
     * attachment_other. Any exception is printed and leaves the icon unchanged, which on a reused
     * holder can be the previous attachment's icon.
     */
    private void loadAttachmentIcon(ViewHolder holder, MailAttachment attachment) {
        try {
            switch (FileTypeUtil.getFileType(attachment.getName()))
            {
                case 1:
                    //word
                    holder.headIcon.setImageResource(R.drawable.attachment_word);
                    break;
                case 2:
                    //excel
                    holder.headIcon.setImageResource(R.drawable.attachment_excel);
                    break;
                case 3:
                    //pdf
                    holder.headIcon.setImageResource(R.drawable.attachment_pdf);
                    break;
                case 4:
                    //ppt
                    holder.headIcon.setImageResource(R.drawable.attachment_ppt);
                    break;
                case 5:
                    //movie
                    holder.headIcon.setImageResource(R.drawable.attachment_video);
                    break;
                case 6:
                    //txt
                    holder.headIcon.setImageResource(R.drawable.attachment_txt);
                    break;
                case 7:
                    //img
                    ImageLoadProxy.displayFile(attachment.getPath(), holder.headIcon);
                    break;
                case 8:
                    //voice
                    holder.headIcon.setImageResource(R.drawable.attachment_voice);
                    break;
                case 9:
                    //video
                    holder.headIcon.setImageResource(R.drawable.attachment_video);
                    break;
                case 10:
                    //rar
                    holder.headIcon.setImageResource(R.drawable.attachment_rar);
                    break;
                // Covers zero, negative numbers and anything above 10.
                default:
                    holder.headIcon.setImageResource(R.drawable.attachment_other);
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Optional; both click handlers skip the call while it is null.
     */
    private OnRecyclerViewItemClickListener itemClickListener;

    public OnRecyclerViewItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * onItemClick receives the position captured when the item was last bound; onDeleteClick
     * receives only the attachment.
     */
    public interface OnRecyclerViewItemClickListener {

        void onItemClick(View view, int position, MailAttachment attachment);
        void onDeleteClick(View view, MailAttachment attachment);
    }

}
