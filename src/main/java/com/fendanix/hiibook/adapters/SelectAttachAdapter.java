/*
 * Backs a checklist of mail attachments, each row showing an icon, the name, the source and size,
 * and a relative date. Ticking a box adds or removes the attachment in selectedAttachments and
 * notifies attachListener. An attachment with no attachment path is refused with a toast and
 * unticked. bindAttachment fills in a missing size, sets the texts and hands off to loadThumbnail.
 * loadThumbnail picks a type icon, or loads an image preview through imageLoadingListener. Callers
 * can read or replace the selection list through the getter and setter.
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
import android.widget.Toast;

import com.fsck.k9.helper.SizeFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddAttachActivity;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileSizeUtil;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**选择附件适配器
 */
public class SelectAttachAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private AddAttachActivity.SelAttachListener attachListener;
	private List<MailAttachment> attachments;
	/**
	 * Live selection list; the checkbox listener mutates whichever list is held here, including
	 * one passed to setSelectedAttachments.
	 */
	private List<MailAttachment> selectedAttachments = new ArrayList<MailAttachment>();
	private DisplayImageOptions displayOptions;
	private Context context;
	
	public SelectAttachAdapter(Context context, List<MailAttachment> attachments) {
		this.inflater = LayoutInflater.from(context);
		this.attachments = attachments;
		this.context = context;
		// One placeholder drawable covers loading, empty URI and failure. The memory cache and
		// RGB_565, two bytes per pixel, keep previews cheap to redisplay.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.attachment_other)
				.showImageForEmptyUri(R.drawable.attachment_other).showImageOnFail(R.drawable.attachment_other)
				.cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}
	
	public void setAttachListener(AddAttachActivity.SelAttachListener attachListener) {
		this.attachListener = attachListener;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.attach_sel_item, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.headicon);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.detailView = (TextView) convertView.findViewById(R.id.content);
			holder.selectBox = (CheckBox) convertView.findViewById(R.id.select);
			holder.dateView = (TextView) convertView.findViewById(R.id.num);
			
			// Final copy for the row click listener, which forwards taps to the checkbox so both
			// go through the same change listener.
			final CheckBox selectBox = holder.selectBox;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectBox.performClick();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameView.setText("");
		holder.detailView.setText("");
		holder.dateView.setText("");
		// Set anew on each bind because it captures position; recycled rows must act on their
		// current attachment.
		holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When FileUtils gives no path for this attachment, it cannot be selected.
				// Unchecking the box re-enters this listener with isChecked false; that call takes
				// the same branch and returns without touching the list.
				if (TextUtils.isEmpty(FileUtils.getAttachmentPath(attachments.get(position)))) {
					Toast.makeText(context, context.getString(R.string.tip_local_file_del_not_add), Toast.LENGTH_SHORT)
							.show();
					if (buttonView.isChecked()) {
						buttonView.setChecked(false);
					}
					return;
				}
				
				synchronized (selectedAttachments) {
					if (isChecked) {
						// contains uses equals, so re-checking never adds a duplicate.
						if (!selectedAttachments.contains(attachments.get(position))) {
							selectedAttachments.add(attachments.get(position));
						}
					} else {
						selectedAttachments.remove(attachments.get(position));
					}
				}
				
				if (attachListener != null) {
					attachListener.onSelectionChanged(attachments.get(position), isChecked);
				}
			}
		});
		
		// The box state is derived from the selection list on every bind; only the sign of
		// selectPos is used.
		int selectPos = selectedAttachments.contains(attachments.get(position)) ? position : -1;
		if (selectPos < 0) {
			holder.selectBox.setChecked(false);
		} else {
			holder.selectBox.setChecked(true);
		}
		
		bindAttachment(holder, attachments.get(position));
		return convertView;
	}
	
	private void bindAttachment(ViewHolder holder, MailAttachment attachment) {
		// A size of 0 is treated as unknown and is read from the local path, or else the server
		// path. The result is stored on the attachment so later binds skip the lookup, and it is
		// narrowed to int.
		if (attachment.getSize() == 0) {
			if (attachment.getPath() != null) {
				attachment.setSize((int) FileSizeUtil.getFileSize(new File(attachment.getPath())));
			} else if (attachment.getServerPaht() != null) {
				attachment.setSize((int) FileSizeUtil.getFileSize(new File(attachment.getServerPaht())));
			}
		}
		
		holder.nameView.setText(attachment.getName());
		
		// Source label and human-readable size joined by one space, e.g. origin text followed by
		// the formatted byte count.
		holder.detailView
				.setText(attachment.getComeFrom() + " " + SizeFormatter.formatSize(context, attachment.getSize()));
		
		holder.dateView.setText(DateUtils.formatRelativeDate(new Date(attachment.getTime())));
		loadThumbnail(holder, attachment);
	}
	
	private void loadThumbnail(ViewHolder holder, MailAttachment attachment) {
		try {
			// Reset first because a recycled row may still carry CENTER_CROP from an image
			// preview.
			holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Each file type code maps to one drawable; codes 5 and 9 share the video icon. Only
			// code 7 loads the attachment itself, cropped to fill the icon.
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
				    // 图片附件裁剪显示预览
				    holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				    AttahcImgLoader.displayAttachment(false, holder.iconView, attachment, displayOptions,
						    imageLoadingListener);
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
	
	/**
	 * Shared by all rows. On failure the scale type goes back to FIT_CENTER so the placeholder
	 * shows whole; on completion the bitmap is set directly.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {
		
		}
		
		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
			if (view != null) {
				((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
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
	
	/**
	 * Returns the live list, not a copy; changes made here show up in the next getView.
	 */
	public List<MailAttachment> getSelectedAttachments() {
		return selectedAttachments;
	}
	
	public void setSelectedAttachments(List<MailAttachment> selectedAttachments) {
		this.selectedAttachments = selectedAttachments;
	}
	
	private class ViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public TextView detailView;
		public CheckBox selectBox;
		public TextView dateView;
	}
}
