/*
 * Drives a fixed five-row list for an about screen, using two row layouts. Row 0 uses a title
 * layout and shows "V" plus the app's version name, which is read once in the constructor. Rows 1
 * to 4 use a second layout and show the string resource at the same index in titleResIds. getView
 * inflates a new row or reuses one, keeps its views in a Holder, and then bindHolder sets the
 * text.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.UserLocal;

public class AboutHiibookAdapter extends BaseAdapter {
	

	private LayoutInflater inflater = null;
	private UserLocal user;
	private Context context;
	/**
	 * View type ids for the two layouts; they must stay below the count of 2 returned by
	 * getViewTypeCount.
	 */
	private final int titleType = 0;
	private final int otherType = 1;
	private String version = "";
	/**
	 * Sets the row count. Entry 0 is never displayed, because row 0 shows the version instead.
	 */
	private int[] titleResIds = new int[]{
			R.string.about_currentVersion,
			R.string.about_functionDescription,
			R.string.about_helpCenter,
			R.string.setting_version_check,
			R.string.about_outTeam};
	

	public AboutHiibookAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		version = MyApplication.getInstance().getVersionName();
	}

	@Override
	public int getCount() {
		return titleResIds.length;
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
	public int getItemViewType(int position) {
		// Only position 0 is the title row, which matches the layout choice in getView and the
		// text choice in bindHolder.
		int type = otherType;
		if (position == 0) {
			type = titleType;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			switch (getItemViewType(position)) {
			case titleType:
				convertView = this.inflater
						.inflate(R.layout.about_title_itme, null);
				break;
			default:
				convertView = this.inflater
						.inflate(R.layout.about_other_itme, null);
				// Only the non-title layout has this view, so it stays null for title rows.
				holder.iconRightView = (TextView) convertView
						.findViewById(R.id.icon_right);
				break;
			}
			// Both layouts have a view with R.id.title, so this lookup is shared by both row
			// types.
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		bindHolder(holder, position);
		return convertView;
	}

	private void bindHolder(Holder holder, int position) {
		if (getItemViewType(position) == titleType) {
			// For example, a version name of "2.1" is shown as "V2.1".
			holder.titleView.setText("V" + version);
		} else {
			holder.titleView.setText(context.getResources().getString(titleResIds[position]));
		}
	}

	public int[] getTitleResIds() {
		return titleResIds;
	}

	public void setUser(UserLocal user){
		this.user = user;
	}
	
	private class Holder {
		private TextView iconRightView;
		private TextView titleView;
		@SuppressWarnings("unused")
		private TextView subtitleView;
		@SuppressWarnings("unused")
		private TextView valueView;
	}
}
