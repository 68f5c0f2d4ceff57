/*
 * Worker task with two modes, set by the constructor used. One saves or updates a single
 * WinlinkLocal; the other replaces all stored entries for the current user with a list and records
 * a version string. In list mode, the database is written first, then the version goes to
 * preferences, and only then is WindowVersionChangeEvent posted, so listeners read the new data.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.entitys.WinlinkLocal;
import com.fendanix.hiibook.events.WindowVersionChangeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WinlinkLocalHandler implements BaseHandler {
	
	private WinlinkLocal winlinkLocal;
	private Context context;
	private List<WinlinkLocal> winlinkList;
	private String version="";
	
	public WinlinkLocalHandler(WinlinkLocal winlinkLocal,Context context) {
		this.winlinkLocal=winlinkLocal;
		this.context=context;
	}
	
	public WinlinkLocalHandler(List<WinlinkLocal> winlinkList,String version,Context context) {
		this.winlinkList=winlinkList;
		this.context=context;
		this.version=version;
	}

	@Override
	public void execute() {
		if(winlinkLocal!=null){
			try {
				((MyApplication) context).getCurrentDbUtils().saveOrUpdate(winlinkLocal);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		if(winlinkList!=null){
			try {
				List<WinlinkLocal> winlinkListLocal=new ArrayList<WinlinkLocal>();
				for(int i=0;i<winlinkList.size();i++){
					// Entries whose isdeleted value is "1" are dropped; every entry needs a
					// non-null value here.
					if(!winlinkList.get(i).getIsdeleted().contentEquals("1")){
						winlinkListLocal.add(winlinkList.get(i));
					}
				}
				UserLocal currentUser=MyApplication.getInstance().getCurrentUser();
				if(currentUser!=null){
					DbUtils db=MyApplication.getInstance().getDbUtilsByEmail(currentUser.getEmail());
					// Deleting all rows before saving makes the list a full replacement, so an
					// entry missing from it disappears locally.
					db.deleteAll(WinlinkLocal.class);
					db.saveOrUpdateAll(winlinkListLocal);
					// The preferences file name includes the user's email, so each account keeps
					// its own version, and commit writes synchronously. Without a current user,
					// nothing is written and the stored version stays unchanged.
					context.getSharedPreferences("prefence_hiibook_window_verssion"+currentUser.getEmail(),Context.MODE_PRIVATE).edit().putString("prefence_save_new_version",version).commit();
					EventBus.getDefault().post(new WindowVersionChangeEvent());
				}
				
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
}
