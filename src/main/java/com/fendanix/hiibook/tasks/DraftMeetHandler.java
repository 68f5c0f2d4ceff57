/*
 * Stores a DraftMeet in the current user's database with saveOrUpdate. The Context is cast to
 * MyApplication, so it must be that instance. A null draft does nothing.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.model.netclient.bodys.DraftMeet;

public class DraftMeetHandler implements BaseHandler {

	private DraftMeet draftMeet;
	private Context context;

	public DraftMeetHandler(DraftMeet draftMeet, Context context) {
		this.draftMeet = draftMeet;
		this.context = context;
	}

	@Override
	public void execute() {
		if (draftMeet != null) {
			try {
				((MyApplication) context).getCurrentDbUtils().saveOrUpdate(draftMeet);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

}
