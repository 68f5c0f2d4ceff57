/*
 * Binds the portal's links to window_item rows, each showing a title, subtitle, like count,
 * picture and heart. The heart's look and the action it sends are both decided at bind time from
 * likeMode and the link's islike flag. Every tap on the heart goes to the listener with the link
 * and its position.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.WinlinkLocal;
import com.fendanix.hiibook.fragments.MainWindowFragment;
import com.fendanix.hiibook.views.ImageLoadProxy;

import java.util.List;

/**
 * Links of the portal ("window") in window_item rows. The heart on a row likes or unlikes the
 * link through the listener: action 1 removes the like, action 2 adds it. In like mode the list
 * shows the user's liked links, so every heart there removes.
 */
public class WindowAdapter extends BaseListAdapter<WinlinkLocal> {

	private static final int ACTION_DEL_LIKE = 1;
	private static final int ACTION_ADD_LIKE = 2;

	/**
	 * Off by default; getView reads it on each bind, so a change shows on the next redraw.
	 */
	private boolean likeMode = false;
	private MainWindowFragment.OnWindowTitleClickListener listener;

	public WindowAdapter(Activity activity, List<WinlinkLocal> items) {
		super(activity);
		// The caller's list itself becomes the items.
		this.items = items;
	}

	public boolean isLikeMode() {
		return likeMode;
	}

	public void setLikeMode(boolean likeMode) {
		this.likeMode = likeMode;
	}

	public void setListener(MainWindowFragment.OnWindowTitleClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.window_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WinlinkLocal window = items.get(position);
		holder.mName.setText(window.getTitle());
		holder.mContent.setText(window.getSubTitle());
		// The count is followed by the tip_total string.
		holder.mNum.setText(window.getLikeCount() + activity.getString(R.string.tip_total));
		// Any non-zero islike counts as liked; in like mode every row counts as liked.
		final boolean liked = likeMode || window.getIslike() != 0;
		if (liked) {
			holder.mShoucang.setBackgroundResource(R.drawable.window_item_shoucang);
		} else {
			holder.mShoucang.setBackgroundResource(R.drawable.window_item_shoucang_nor);
		}
		// The handler is replaced on each bind, so a recycled row never reports the link it showed
		// before.
		holder.mShoucang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// A liked link sends 1 and an unliked one sends 2; for example, islike 0
					// outside like mode sends 2.
					listener.onTitleClick(v, liked ? ACTION_DEL_LIKE : ACTION_ADD_LIKE, window, position);
				}
			}
		});
		// head_default is passed as the placeholder for the link's picture.
		ImageLoadProxy.displayWithPlaceholder(window.getImgUrl(), holder.mHeadicon, R.drawable.head_default);
		return convertView;
	}

	static class ViewHolder {
		ImageView mHeadicon;
		TextView mName;
		TextView mContent;
		TextView mShoucang;
		TextView mNum;

		ViewHolder(View view) {
			mHeadicon = (ImageView) view.findViewById(R.id.headicon);
			mName = (TextView) view.findViewById(R.id.name);
			mContent = (TextView) view.findViewById(R.id.content);
			mShoucang = (TextView) view.findViewById(R.id.shoucang);
			mNum = (TextView) view.findViewById(R.id.num);
		}
	}
}
