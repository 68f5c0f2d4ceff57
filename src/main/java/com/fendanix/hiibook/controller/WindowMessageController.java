/*
 * Keeps window links and each user's saved marks in the local database, and refreshes them from
 * the server. Writes go first to a thread pool, which hands each record to the application's task
 * worker as a handler. Reads run on the calling thread, create the table if it is absent and query
 * it directly. syncWinlinks and refreshMenu post to server endpoints and, on success, enqueue work
 * that stores the returned list. The inherited context is cast to MyApplication throughout, so the
 * Context given to getInstance must be one.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.UpdateVersionTable;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.entitys.WinUserLocal;
import com.fendanix.hiibook.entitys.WinlinkLocal;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.WinUserLocalHandler;
import com.fendanix.hiibook.tasks.WinlinkLocalHandler;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;

import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class WindowMessageController extends BaseController {
	
	/**
	 * Used both as the log tag and as the OkHttp request tag for the posts below.
	 */
	private String tag = "WindowMessageController";
	
	/**
	 * Created lazily by getInstance, which is not synchronized; the Context from the first call is
	 * kept and later ones are ignored.
	 */
	private static WindowMessageController instance;
	/**
	 * Key within the per-user preferences file under which syncWinlinks reads the last known
	 * window-link version.
	 */
	public static final String newVersionPrefKey = "prefence_save_new_version"; 
	private WindowMessageController(Context c) {
		super(c);
	}
	
	public static WindowMessageController getInstance(Context c) {
		if (instance == null) {
			instance = new WindowMessageController(c);
		}
		return instance;
	}

	
	
	/**
	 * Table creation runs first inside the pool task; a DbException there skips all enqueueing.
	 * Each link becomes its own WinlinkLocalHandler, and a null or empty list only ensures the
	 * table exists.
	 */
	public void saveWinlinks(final List<WinlinkLocal> winlinks) {
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					((MyApplication)context).getCurrentDbUtils().createTableIfNotExist(WinlinkLocal.class);
					if (winlinks != null && winlinks.size() > 0) {
						for (int i=0; i<winlinks.size(); i++) {
							((MyApplication)context).getTaskWorker().enqueue(new WinlinkLocalHandler(winlinks.get(i), context));
						}
					}
					
				} catch (DbException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	
	/**
	 * With a null user no WinUserLocal rows are queued, but storeWinlinks below still runs.
	 */
	public void saveWinlinksForUser(final List<WinlinkLocal> winlinks, final UserLocal user) {
		
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if (winlinks != null && winlinks.size() > 0 && user != null) {
					for (int i=0; i<winlinks.size(); i++) {
						// One row per link, tying the user's email to the link's winId with the
						// save flag set.
						WinUserLocal wul = new WinUserLocal();
						wul.setEmail(user.getEmail());
						wul.setWinId(winlinks.get(i).getWinId());
						wul.setSave(true);
						((MyApplication)context).getTaskWorker().enqueue(new WinUserLocalHandler(wul, WindowMessageController.this.context));
					}
				}
			}
		});
		// This is submitted as a separate pool task, so nothing here orders the link writes
		// against the user rows queued above.
		storeWinlinks(winlinks);
	}
	
	/**
	 * Runs on the caller's thread, and does nothing if either argument is null.
	 */
	public void unsaveWinlink(WinlinkLocal wl, UserLocal user) {
		
		if (wl != null && user != null) {
			WinUserLocal wul = new WinUserLocal();
			wul.setEmail(user.getEmail());
			wul.setWinId(wl.getWinId());
			wul.setSave(false);
			// The passed link object is changed in place, so the WinlinkLocalHandler queued next
			// stores it with islike 0.
			wl.setIslike(0);

			((MyApplication)context).getTaskWorker().enqueue(new WinlinkLocalHandler(wl, context));
			((MyApplication)context).getTaskWorker().enqueue(new WinUserLocalHandler(wul, this.context));
		}
		
	}
	
	/** 集合中的信息是否已经被用户收藏了 */
	public List<WinlinkLocal> findChildWinlinks(int pwinId) {
		
		// Returns the links whose pwinId equals the argument, with islike recomputed for the
		// current user. On a DbException it returns null rather than a partial list.
		List<WinlinkLocal> wls = null;
		try {
			((MyApplication)context).getCurrentDbUtils().createTableIfNotExist(WinlinkLocal.class);
			wls =  ((MyApplication)context).getCurrentDbUtils().findAll(
						Selector.from(WinlinkLocal.class).where("pwinId", "=", pwinId));
			
			UserLocal user = ((MyApplication)context).getCurrentUser();
			if (user != null && wls != null) {
				List<WinUserLocal> wuls = ((MyApplication)context).getCurrentDbUtils().findAll(
						Selector.from(WinUserLocal.class).where("email", "=", user.getEmail()));
				// With no current user, or no rows for that user, islike keeps whatever value was
				// stored.
				if (wuls != null) {
					

					// The user's rows are scanned once for each link. A link gets 1 when any row
					// has the same winId; for example, rows with winIds 3 and 7 mark links 3 and 7
					// and set every other link to 0.
					for (int i=0, len=wls.size(); i<len; i++) {
						// Reset first so a flag loaded from the database does not survive when no
						// row matches.
						wls.get(i).setIslike(0);
						for (WinUserLocal wul: wuls) {
							if (wul.getWinId() == wls.get(i).getWinId()) {
								wls.get(i).setIslike(1);
								Log.info(tag, "收藏的有:" + wls.get(i).getTitle());
								break;
							}
						}
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			wls = null;
		}
		return wls;
	}
	
	
	/**
	 * Same steps as saveWinlinks: ensure the table exists on the pool, then enqueue one handler
	 * per link.
	 */
	public void storeWinlinks(final List<WinlinkLocal> winlinks) {
		
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					((MyApplication)context).getCurrentDbUtils().createTableIfNotExist(WinlinkLocal.class);
					if (winlinks != null && winlinks.size() > 0) {
						for (int i=0; i<winlinks.size(); i++) {
							((MyApplication)context).getTaskWorker().enqueue(new WinlinkLocalHandler(winlinks.get(i), context));
						}
					}
					
				} catch (DbException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/** 已经保存了的Winlinks */
	public List<WinlinkLocal> findSavedWinlinksForUser(UserLocal user) {
		// user must be non-null, since its email is read with no check and a NullPointerException
		// is not caught here. The method returns null when the user has no rows, when the lookup
		// returns null, or on a DbException.
		List<WinlinkLocal> wls = null;
		
		try {
			((MyApplication)context).getCurrentDbUtils().createTableIfNotExist(WinUserLocal.class);
			List<WinUserLocal> wuls = ((MyApplication)context).getCurrentDbUtils().findAll(
					Selector.from(WinUserLocal.class).where("email", "=", user.getEmail()));
			if (wuls != null && wuls.size() > 0) {
				// The winIds are gathered for one IN query; for example, rows with winIds 3 and 7
				// select links 3 and 7.
				int[] winIds = new int[wuls.size()];
				for (int i=0; i<wuls.size(); i++) {
					winIds[i] = wuls.get(i).getWinId();
				}
				
				((MyApplication)context).getCurrentDbUtils().createTableIfNotExist(WinlinkLocal.class);
				wls = ((MyApplication)context).getCurrentDbUtils().findAll(
						Selector.from(WinlinkLocal.class).where("winId", "IN", winIds));
				if (wls != null) {
					return wls;
				} 
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * Top-level links are those with pwinId 0, returned in ascending order of their sort string,
	 * or null on a DbException.
	 */
	public List<WinlinkLocal> findRootWinlinks() {
		
		List<WinlinkLocal> wls = null;
		try {
			((MyApplication)context).getCurrentDbUtils().createTableIfNotExist(WinlinkLocal.class);
			wls =  ((MyApplication)context).getCurrentDbUtils().findAll(
						Selector.from(WinlinkLocal.class).where("pwinId", "=", 0));
			
			// Only lists of two or more are sorted.
			if (wls != null && wls.size() > 1) {
				Collections.sort(wls, new Comparator<WinlinkLocal>() {
					@Override
					public int compare(WinlinkLocal lhs, WinlinkLocal rhs) {
						// Sort strings are compared as text, not as numbers, so "10" comes before
						// "9". When either string is null or empty the pair compares as equal.
						int result = 0;
						
						String lhsSort = lhs.getSort();
						String rhsSort = rhs.getSort();
						if (!TextUtils.isEmpty(lhsSort) && !TextUtils.isEmpty(rhsSort)) {
							
							if (lhsSort.compareTo(rhsSort) > 0) {
								
								result = 1;
								
							} else if (lhsSort.compareTo(rhsSort) < 0) {
								result = -1;
							}
						}

						return result;
					}
				});
			}
			
		} catch (DbException e) {
			e.printStackTrace();
			wls = null;
		}
		
		return wls;
	}
	
	/**
	 * Does nothing when no user is logged in.
	 */
	public void syncWinlinks() {
		
		UserLocal user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			// Each user has a separate preferences file, named by this prefix plus the email.
			String emailSpKey = "prefence_hiibook_window_verssion" + user.getEmail();
			SharedPreferences sp = context.getSharedPreferences(emailSpKey, Context.MODE_PRIVATE);
			
			// Defaults to "0" when no version has been stored for this user.
			String localVersion = sp.getString(newVersionPrefKey, "0");
			OkHttpUtils.post(Constant.SERVER_URL + "/secret/updateWinLinkAll")
	        .tag(tag)
	        .params("localVersion", localVersion)
	        .setCertificates(new InputStream[] {})
	        .execute(new GsonCallback<String>(String.class, context) {
	        	
	        @Override
	        public void onResponse(boolean isFromCache, String json,
	                Request request, @Nullable Response response) {
	            // 从服务器获取新的配置表信息
	            
	            if (json != null) {
	                JsonParser parser = new JsonParser();
	                // json is the envelope's body string, because GsonCallback returns it unparsed
	                // when built with String.class.
	                JsonElement rootJe = parser.parse(json);
	                if (rootJe != null) {
	                    JsonObject rootJo = rootJe.getAsJsonObject();
	                    if (rootJo != null) {
	                        int result = rootJo.get("isupdate").getAsInt();
	                        // Only isupdate 1 carries a new list; any other value leaves the local
	                        // data alone.
	                        if (result == 1) {
	                            String latestVersion = rootJo.get("version").getAsString();
	                            // The array is turned back into text for GsonUtils, and then
	                            // stored together with the server's version by one queued handler.
	                            String winlinkJson = rootJo.get("winlinkAll").toString();
	                            List<WinlinkLocal> wllList = GsonUtils.jsonToList(winlinkJson, WinlinkLocal.class);
	                            if (wllList != null) {
	                                ((MyApplication)WindowMessageController.this.context).getTaskWorker().enqueue(
	                                        new WinlinkLocalHandler(wllList, latestVersion, WindowMessageController.this.context));
	                            }
	                        }
	                    }
	                }
	            }
	        }
	
	    });
			
		}
		
	}

	
	/**
	 * Asks the server only when the "winLink_status" version row is flagged as needing an update.
	 */
	public void refreshMenu() {
		final UpdateVersionTable version = UpdateLocalVerController.getInstance(context).getUpdateVersionTable("winLink_status");
		if (version.isNeedUpdate()) {
			OkHttpUtils.post(Constant.SERVER_URL + "/secret/findMenu")
	        .tag(tag)
	        .setCertificates(new InputStream[] {})
	        .execute(new GsonCallback<String>(String.class, context) {
	
	        @Override
	        public void onResponse(boolean isFromCache, String json,
	                Request request, @Nullable Response response) {
	            // 从服务器获取所有的菜单
	
	            if (json != null) {
	                List<WinlinkLocal> wllList = GsonUtils.jsonToList(json, WinlinkLocal.class);
	                if (wllList != null) {
	                    
	                    // Every stored link is deleted before the new list is stored, so the menu
	                    // is replaced rather than merged. A failed delete is only logged, and
	                    // storing still goes ahead.
	                    try {
	                        ((MyApplication)WindowMessageController.this.context).getCurrentDbUtils().deleteAll(WinlinkLocal.class);
	                    } catch (DbException e) {
	                        e.printStackTrace();
	                    }
	
	                    storeWinlinks(wllList);
	
	                    if (version != null) {
	                        // The flag is cleared on the in-memory row; the DbUpdateObjHandler
	                        // queued below receives that row as msg.obj, with what 0 and message
	                        // type 1015.
	                        version.setNeedUpdate(false);
	                        DbUpdateObj dbObj = new DbUpdateObj();
	                        dbObj.setMsgType(1015);
	
	                        Message msg = new Message();
	                        msg.what = 0;
	                        msg.obj = version;
	                        dbObj.setMsg(msg);
	    
	                        ((MyApplication)WindowMessageController.this.context).getTaskWorker().enqueue(new DbUpdateObjHandler(WindowMessageController.this.context, dbObj));
	                    }
	                }
	            }
	                
	        }
			});
		}
		
	}
    
    /**
     * Always returns false.
     */
    public boolean isSupported() {
    	boolean isSuppot = false;
    	
		
    	return isSuppot;
    }
    

	
}
