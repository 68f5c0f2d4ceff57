/*
 * Lays out the settings list by position: an account row, one row per itemTitles entry, then an
 * exit row. Each row type uses a platform layout, and the account row is the two-line one, showing
 * the current user's email.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.UserLocal;

/**
 * 设置页的列表：第一行是账号管理（显示当前用户的邮箱），中间各行是 itemTitles，最后一行退出。
 */
public class SettingAdapter extends BaseAdapter {

	/**
	 * Three row types, numbered 0 to 2 to match getViewTypeCount.
	 */
	private final int accountType = 0;
	private final int itemType = 1;
	private final int exitType = 2;

	private LayoutInflater inflater;
	private Context context;
	private UserLocal user;
	/**
	 * The order here is the order on screen, starting at row 1.
	 */
	private int[] itemTitles = new int[]{
			R.string.setting_email_com,
			R.string.setting_email_pushu,
			R.string.setting_gesture_password,
			R.string.setting_clear_cache,
			R.string.setting_feed_back,
			R.string.setting_shaire_hiibook,
			R.string.setting_about_hiibook};

	public SettingAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setUser(UserLocal user) {
		this.user = user;
	}

	/**
	 * The string ids of the rows between the account row and the exit row, in list order.
	 */
	public int[] getItemTitles() {
		return itemTitles;
	}

	@Override
	public int getCount() {
		// Seven titles plus the account and exit rows give 9 rows; exit is row 8.
		return itemTitles.length + 2;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item; callers go by position and getItemTitles.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return accountType;
		} else if (position == getCount() - 1) {
			return exitType;
		}
		return itemType;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			// The account row needs the two-line layout; a recycled view only comes back for a row
			// of the same type, so the layout always matches.
			convertView = inflater.inflate(type == accountType ? android.R.layout.simple_list_item_2
					: android.R.layout.simple_list_item_1, parent, false);
		}
		TextView titleView = (TextView) convertView.findViewById(android.R.id.text1);
		switch (type) {
		case accountType:
			titleView.setText(context.getString(R.string.title_account_manager));
			TextView emailView = (TextView) convertView.findViewById(android.R.id.text2);
			// Before setUser, the account row shows an empty email.
			emailView.setText(user != null ? user.getEmail() : "");
			break;
		case exitType:
			titleView.setText(context.getString(R.string.setting_exit_login));
			break;
		default:
			// Row 3, for example, maps to itemTitles[2], the gesture password entry.
			titleView.setText(context.getString(itemTitles[position - 1]));
			break;
		}
		return convertView;
	}
}
