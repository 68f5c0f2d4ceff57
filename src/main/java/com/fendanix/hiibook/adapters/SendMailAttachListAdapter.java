/*
 * Feeds a horizontal strip of attachment icons in the send-mail screen. Each cell is inflated
 * once, given a fixed top padding and cached in a ViewHolder tag. bindIcon chooses a type drawable
 * from the file name or loads the local image file as a preview. A tap reports the attachment and
 * its position to the optional IMailSelAttachListener.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.listener.IMailSelAttachListener;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.ImageUtils;

import java.util.List;

/**发送邮件水平展示附件
 */
public class SendMailAttachListAdapter extends BaseAdapter {
	private List<MailAttachment> attachments;
	private LayoutInflater inflater = null;
	/**
	 * Top padding in pixels, resolved once from a dimension resource in the constructor.
	 */
	private int padding = 0;
	private Context context;
	private DisplayImageOptions displayOptions;
	private IMailSelAttachListener listener;
	
	public SendMailAttachListAdapter(Context context, List<MailAttachment> attachments) {
		this.inflater = LayoutInflater.from(context);
		this.attachments = attachments;
		this.context = context;
		padding = context.getResources().getDimensionPixelSize(R.dimen.mailchatsend_editContent_pad);
		// Without a loading placeholder, only empty URIs and failures fall back to the default
		// image; loaded bitmaps are cached in memory.
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.hii_img_default)
				.showImageOnFail(R.drawable.hii_img_default).cacheInMemory(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}
	
	@Override
	public int getCount() {
		return attachments.size();
	}
	
	public void setAttachListener(IMailSelAttachListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Object getItem(int i) {
		return null;
	}
	
	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.attach_horizon_itme, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.imageView1);
			// Applied only on inflation; a recycled cell keeps the padding it was given.
			convertView.setPadding(0, padding, 0, 0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, not only at inflation, because the listener captures position and a
		// recycled cell must report its current attachment.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onAttachSelected(attachments.get(position), position);
				}
			}
		});
		
		bindIcon(holder, attachments.get(position));
		return convertView;
	}
	
	private void bindIcon(ViewHolder holder, MailAttachment attachment) {
		try {
			switch (FileTypeUtil.getFileType(attachment.getName())) {
			    case 1:
				    holder.iconView.setImageResource(R.drawable.attachment_word);
				    break;
			    case 2:
				    holder.iconView.setImageResource(R.drawable.attachment_excel);
				    break;
			    case 3:
				    holder.iconView.setImageResource(R.drawable.attachment_pdf);
				    break;
			    case 4:
				    holder.iconView.setImageResource(R.drawable.attachment_ppt);
				    break;
			    case 5:
				    holder.iconView.setImageResource(R.drawable.attachment_video);
				    break;
			    case 6:
				    holder.iconView.setImageResource(R.drawable.attachment_txt);
				    break;
			    case 7:
				    ImageUtils.displayImage("file://" + attachment.getPath(), holder.iconView, displayOptions,
						    imageLoadingListener, null);
				    break;
			    case 8:
				    holder.iconView.setImageResource(R.drawable.attachment_voice);
				    break;
			    case 9:
				    holder.iconView.setImageResource(R.drawable.attachment_video);
				    break;
			    case 10:
				    holder.iconView.setImageResource(R.drawable.attachment_rar);
				    break;
			    default:
				    holder.iconView.setImageResource(R.drawable.attachment_other);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class ViewHolder {
		private ImageView iconView;
	}
	
	/**
	 * Shared by all cells; only a completed load changes the view, by setting the decoded bitmap.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {
		
		}
		
		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
		
		}
		
		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			if (view != null) {
				((ImageView) view).setImageBitmap(bitmap);
			}
		}
		
		@Override
		public void onLoadingCancelled(String s, View view) {
		
		}
	};
}
