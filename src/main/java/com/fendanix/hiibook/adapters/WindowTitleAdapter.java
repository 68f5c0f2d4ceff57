/*
 * Backs a title strip in which position 0 is a fixed leading entry and each later position shows
 * one WinlinkLocal title. selectedWinId records the highlighted entry, with -1 meaning the leading
 * entry. getView styles each row against it, and a row click updates it, refreshes the list and
 * reports the choice to the OnWindowTitleClickListener. Clicks do nothing until setTitleListener
 * has been called. The window list is kept by reference, so the caller's changes appear after
 * notifyDataSetChanged.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.WinlinkLocal;
import com.fendanix.hiibook.fragments.MainWindowFragment;

import java.util.List;

public class WindowTitleAdapter extends BaseAdapter  {
	private List<WinlinkLocal> windows;
	private MainWindowFragment.OnWindowTitleClickListener titleListener;
	private LayoutInflater inflater;
	private final int headerViewType = 0;
	private final int itemViewType = 1;
	private Context context;
	/**
	 * Any value other than -1 is compared with getWinId of each window, so a value that matches no
	 * window leaves nothing highlighted.
	 */
	private int selectedWinId=-1;
	public WindowTitleAdapter(Context context,List<WinlinkLocal> windows) {
		super();
		inflater = LayoutInflater.from(context);
		this.context=context;
		this.windows=windows;
	}
	@Override
	public int getCount() {
		// The extra slot is the leading entry at position 0, so an empty list still gives one row.
		return windows.size()+1;
	}
	
	public void setTitleListener(MainWindowFragment.OnWindowTitleClickListener titleListener) {
        this.titleListener = titleListener;
    }
	
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return headerViewType;
		} 
		return itemViewType;
	}

	@Override
	public int getViewTypeCount() {
		// The two types make the list recycle leading-entry and title rows separately, although
		// both inflate the same layout.
		return 2;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
            // With a null parent, the layout root's own layout params are not applied.
            convertView = inflater.inflate(R.layout.window_title_time, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (getItemViewType(position)) {
		// The leading entry's text is never set here and stays as the layout defines it. Only its
		// background changes with the selection.
		case headerViewType:
			if(selectedWinId==-1){
				applyTextStyle(holder.titleView, true,true);
			}else{
				applyTextStyle(holder.titleView, false,true);
			}
			break;
		default:
			// The list index is position-1 because of the leading entry, e.g. position 3 shows
			// windows.get(2).
			holder.titleView.setText(windows.get(position-1).getTitle());
			if(windows.get(position-1).getWinId()==selectedWinId){
				applyTextStyle(holder.titleView, true,false);
			}else{
				applyTextStyle(holder.titleView, false,false);
			}
			break;
		}
        // A new listener is attached on each bind, so it captures the position this row currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (titleListener != null) {
					// The rebinding that notifyDataSetChanged triggers runs on a later layout
					// pass, after selectedWinId below has changed, so the rows restyle with the
					// new selection.
					notifyDataSetChanged();
					if(position==0){
						selectedWinId=-1;
						// The leading entry is reported with a null window and index -1. Title
						// rows pass their window and its zero-based list index. The second
						// argument is 0 in both cases.
						titleListener.onTitleClick(v, 0,null,-1);
					}else{
						selectedWinId=windows.get(position-1).getWinId();
						titleListener.onTitleClick(v, 0, windows.get(position-1),position-1);
					}
				}
				
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		@SuppressWarnings("unused")
		private ImageView icon;
		private TextView titleView;
	}
	
	/**
	 * isPersional chooses between swapping the background (leading entry) and changing text size
	 * and colour (titles). focused picks the selected variant. setTextSize takes sp, so a selected
	 * title grows from 16sp to 20sp and switches to the selected colour.
	 */
	private void applyTextStyle(TextView textview, boolean focused,boolean isPersional) {
		if (isPersional) {
			if (focused) {
				textview.setBackgroundResource(R.drawable.window_menu_mysel);
			} else {
				textview.setBackgroundResource(R.drawable.window_menu_mynor);
			}
		}else{
			if (focused) {
				textview.setTextSize(20);
				textview.setTextColor(0xff00a2e8);
			} else {
				textview.setTextSize(16);
				textview.setTextColor(0xff777777);
			}
		}
	
	}
	/**
	 * @return the selectedWinId
	 */
	public int getSelectedWinId() {
		return selectedWinId;
	}
	/**
	 * @param selectedWinId the selectedWinId to set
	 */
	public void setSelectedWinId(int selectedWinId) {
		// This does not refresh the list. Call notifyDataSetChanged afterwards for the rows to
		// restyle.
		this.selectedWinId = selectedWinId;
	}
	
}
