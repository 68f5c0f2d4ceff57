/*
 * Worker task that adds or removes the WinUserLocal row for one pair of email and winId, choosing
 * by isSave; a null entry does nothing.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.WinUserLocal;

public class WinUserLocalHandler implements BaseHandler{
	
	private WinUserLocal winUserLocal;
	private Context context;
	
	public WinUserLocalHandler(WinUserLocal winUserLocal,Context context){
		this.winUserLocal=winUserLocal;
		this.context=context;
	}

	@Override
	public void execute() {
		if(winUserLocal!=null){
			try {
				if(winUserLocal.isSave()){
					// The lookup makes a repeated save request do nothing, so this handler stores
					// each pair at most once. The context must be the MyApplication instance
					// because of the cast.
					WinUserLocal db=((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(WinUserLocal.class)
							.where("email", "=", winUserLocal.getEmail())
							.and("winId", "=", winUserLocal.getWinId()));
					if(db==null){
						((MyApplication) context).getCurrentDbUtils().save(winUserLocal);
					}
				}else{
					((MyApplication) context).getCurrentDbUtils().delete(WinUserLocal.class, WhereBuilder.b("email", "=", winUserLocal.getEmail())
							.and("winId", "=", winUserLocal.getWinId()));
				}
			} catch (DbException e) {
				// Database errors are only printed, so the caller is not told of them.
				e.printStackTrace();
			}
		}
		
	}

}
