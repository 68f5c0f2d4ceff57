/*
 * Shows help entries in the platform's two-line rows; setItems swaps in a whole new list and
 * redraws.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendanix.hiibook.model.HelpItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心的列表：每行一条帮助，标题在上，内容在下。
 */
public class HelpAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Empty until setItems, so the list can show zero rows before data arrives.
	 */
	private List<HelpItem> items = new ArrayList<HelpItem>();

	public HelpAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setItems(List<HelpItem> items) {
		// The given list itself is kept, so later changes to it show after the next redraw.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public HelpItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, so the row gets the list's layout params.
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		HelpItem item = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getContent());
		return convertView;
	}
}
