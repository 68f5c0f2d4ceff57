/*
 * Lists messages in the sent folder under sticky section headers. It takes items and activity from
 * BaseListAdapter. Each row shows the message title and a relative date, while the avatar and
 * display name come from the one UserLocal given at construction. Headers group rows by the first
 * character of sectionType, and each header shows that item's sectionTypeName.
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
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.widgets.headerlist.StickyListHeadersAdapter;

import java.util.Date;

public class SentFoldersAdapter extends BaseListAdapter<MailMessage> implements StickyListHeadersAdapter {
	private UserLocal user = null;
	
	public SentFoldersAdapter(Activity activity, UserLocal user) {
		super(activity);
		this.user = user;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = activity.getLayoutInflater().inflate(R.layout.main_mail_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		
		// A null item skips title and date, so a recycled row keeps its old text there.
		MailMessage item = items.get(position);
		
		if (item != null) {
			viewHolder.mContent.setText(item.getTitle());
			viewHolder.mDate.setText(DateUtils.formatRelativeDate(new Date(item.getTime())));
		}
		// Every row shows the same account user; if user is null, avatar and name keep what a
		// recycled row held.
		if (user != null) {
			ImageLoadProxy.displayImage(user.getPortraitPath(), viewHolder.mHeadicon);
			viewHolder.mName.setText(user.getUserVirtualName());
		}
		
		// The count badge is hidden on every row but still takes up its space.
		viewHolder.mNum.setVisibility(View.INVISIBLE);
		
		return convertView;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_header, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_type_name);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(items.get(position).sectionTypeName);
		return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
		// The header id is the char code of sectionType's first character, e.g. a sectionType
		// starting with "A" gives 65, so items sharing that character share a header. An empty
		// sectionType throws StringIndexOutOfBoundsException.
		return items.get(position).sectionType.charAt(0);
	}
	
	class HeaderViewHolder {
		TextView titleView;
	}
	
	/**
	 * Static so the binding class can build it without an adapter instance; fields are
	 * package-visible for the binding to assign.
	 */
	static class ViewHolder {
		@BindView(R.id.headicon)
		ImageView mHeadicon;
		@BindView(R.id.headiconName)
		TextView mHeadiconName;
		@BindView(R.id.centerLine)
		View mCenterLine;
		@BindView(R.id.name)
		TextView mName;
		@BindView(R.id.content)
		TextView mContent;
		@BindView(R.id.date)
		TextView mDate;
		@BindView(R.id.num)
		TextView mNum;
		
		ViewHolder(View view) {
			// Hands off to the matching Butter Knife binding, which fills every annotated field or
			// throws if a view is missing.
			ButterKnife.bind(this, view);
		}
	}
}
