/*
 * Lists mail accounts after a leading "all accounts" row: with n accounts there are n + 1 rows,
 * row 0 is the all row, and row i shows accounts.get(i - 1). Account rows show the email, an
 * unread-count badge and a current-account tag. The badge sizes come from two dimensions read in
 * the constructor. The current account is read from the application each time a row is bound, so
 * the context must be an Activity whose application is MyApplication.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.List;

public class AccountsAdapter extends BaseAdapter {
	
	private final int typeItem = 0;
	private final int typeAdd = 1;
	private final int typeAll = 2;

	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * These defaults are replaced in the constructor by dimension resources; numWidth is the width
	 * of the wide badge.
	 */
	private int numWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int numHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private List<UserLocal> accounts;

	public AccountsAdapter(Context context,List<UserLocal> accounts ) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		numWidth = context.getResources().getDimensionPixelSize(R.dimen.mainMailItem_num_textBg2W);
		numHeight = context.getResources().getDimensionPixelSize(R.dimen.mainMailItem_num_textBg2H);

		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		return accounts.size()+1;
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
		// Only position 0 gets the all type; every other position is an account row.
		if(position == 0){
			return typeAll;
		}
		return typeItem;
	}

	@Override
	public int getViewTypeCount() {
		// Must be greater than the highest type id returned, which is 2 for the all row.
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new Holder();
			switch (type) {
			case typeAdd:
				convertView = this.inflater.inflate(R.layout.email_account_add, null);
				break;
			// The all row's content is fixed, so it is set once when the row is inflated; type
			// typeAll is never rebound.
			case typeAll:
				convertView = this.inflater.inflate(R.layout.email_account_list_item, null);
				holder.emailView = (TextView)convertView.findViewById(R.id.email_text);
				holder.numView = (TextView)convertView.findViewById(R.id.email_num);
				holder.currentTagView = (TextView)convertView.findViewById(R.id.cur_tag);
				
				holder.numView.setVisibility(View.GONE);
				holder.currentTagView.setVisibility(View.GONE);
				holder.emailView.setText(context.getString(R.string.email_all_list_mode));
				break;
			default:
				convertView = this.inflater.inflate(R.layout.email_account_list_item, null);
				holder.emailView = (TextView)convertView.findViewById(R.id.email_text);
				holder.numView = (TextView)convertView.findViewById(R.id.email_num);
				holder.currentTagView = (TextView)convertView.findViewById(R.id.cur_tag);
				break;
			}
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Offset by one because row 0 is the all row, so position 1 binds accounts.get(0).
		if(type == typeItem){
			bindView(holder, accounts.get(position-1));
		}
		
		return convertView;
	}
	
	private void bindView(Holder holder,UserLocal user){
		holder.emailView.setText(user.getEmail());
		if(user.getMsgNum()>0){
			holder.numView.setVisibility(View.VISIBLE);
			holder.numView.setText(user.getMsgNum()+"");
			
			holder.numView.setText(user.getMsgNum()+"");
			// A single-digit count gets a square badge, with numHeight on both sides, and a round
			// background. A count of 10 or more gets a numWidth by numHeight badge with another
			// background. For example, 7 is square and 12 is wide.
			if(user.getMsgNum()<10){
				ViewGroup.LayoutParams params = holder.numView.getLayoutParams();
				params.height = numHeight;
				params.width = numHeight;
				holder.numView.setLayoutParams(params);
				holder.numView.setBackgroundResource(R.drawable.email_num_bg_round);
			}else{
				ViewGroup.LayoutParams params = holder.numView.getLayoutParams();
				params.height = numHeight;
				params.width = numWidth;
				holder.numView.setLayoutParams(params);
				holder.numView.setBackgroundResource(R.drawable.email_msg_num_bg);
			}
		}else{
			// A count of zero or less hides the badge but keeps its space in the row.
			holder.numView.setVisibility(View.INVISIBLE);
		}
		
		// These casts need an Activity context and a MyApplication instance; any other type throws
		// ClassCastException.
		MyApplication app = (MyApplication)((Activity)context).getApplication();
		UserLocal currentUserLocal = app.getCurrentUser();
		// When there is no current user, the tag's visibility is left as it was.
		if(currentUserLocal!=null){
			if(currentUserLocal.getEmail().contentEquals(user.getEmail())){
				holder.currentTagView.setVisibility(View.VISIBLE);
			}else{
				holder.currentTagView.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	private class Holder {
		private TextView emailView;
		private TextView numView;
		private TextView currentTagView;
	}
}
