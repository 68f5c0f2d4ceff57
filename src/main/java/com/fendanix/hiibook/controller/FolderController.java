/*
 * Reads a mail account's folders from its local store and turns them into database rows and
 * grouped list models for display. saveFolders writes only folders whose names are not yet stored
 * for that email, while the getters query the same per-email database. getFoldersFromAccount and
 * getFolderListModels open each local folder to read its counters and skip internal and spam
 * folders. They also give known folder kinds a display name. getFolderListModels merges folders
 * that share a display name and orders the groups inbox, sent, drafts, trash, deleted, then the
 * rest.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;
import android.text.TextUtils;

import com.fsck.k9.Account;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mailstore.LocalFolder;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.Folders;
import com.fendanix.hiibook.model.FolderListModel;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FolderController {

	/**
	 * Built by the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static FolderController instance = null;
	private final Context context;

	FolderController(Context context) {
		this.context = context;
	}

	public static synchronized FolderController getInstance(Context ct) {
		if (instance == null) {
			instance = new FolderController(ct);
		}
		return instance;
	}

	/**
	 * Builds one Folders row per local folder, opening each folder to read its last update,
	 * visible limit, status and unread count. Only names not already stored are added, so existing
	 * rows are never refreshed. All rows go into a single saveOrUpdateAll after the loop, so an
	 * exception on any folder saves none.
	 */
	public void saveFolders(List<LocalFolder> folders, String email) {
		if (folders != null && !folders.isEmpty()) {
			DbUtils db = MyApplication.getInstance().getDbUtilsByEmail(email);
				try {
					List<Folders> fromDb = getFoldersByEmail(email);
					Set<String> folNames=new HashSet<String>();
					if(fromDb!=null&&!fromDb.isEmpty()){
						for (Folders t : fromDb) {
							folNames.add(t.getName());
						}
					}
					List<Folders> saveFolders = new ArrayList<Folders>();
					for (int i = 0; i < folders.size(); i++) {
						LocalFolder localFolder=folders.get(i);
						localFolder.open(0);
						final Folders t=new Folders();
						t.setFolderId(localFolder.getId());
						t.setLast_updated(localFolder.getLastUpdate());
									t.setName(localFolder.getName());
						t.setVisible_limit(localFolder.getVisibleLimit());
						t.setStatus(localFolder.getStatus());
									t.setUnread_count(localFolder.getUnreadMessageCount());
									t.setEmail(email);
									
									if(!folNames.contains(localFolder.getName())){
										saveFolders.add(t);
									}
									localFolder.close();
						
						
														
						}
						
					db.saveOrUpdateAll(saveFolders);	
										
					} catch (DbException e1) {
					e1.printStackTrace();
					} catch (MessagingException e) {
					e.printStackTrace();
					}
		}
	}

	/**
	 * Returns null for an empty email or for any query error.
	 */
	public List<Folders> getFoldersByEmail(String email) {
		if (!StringUtils.isEmpty(email)) {
			DbUtils db = MyApplication.getInstance().getDbUtilsByEmail(email);
			try {
				List<Folders> fromDb = db.findAll(Selector.from(Folders.class)
						.where("email", "=", email));
				return fromDb;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public Folders getFolder(long folderId, String email) {
		DbUtils db = MyApplication.getInstance().getDbUtilsByEmail(email);
		Folders fromDb = null;
		try {
			fromDb = db.findFirst(Selector.from(Folders.class)
					.where("folderId", "=", folderId).and("email", "=", email));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return fromDb;
	}

	/**
	 * Matches the literal name "INBOX", not the account's configured inbox name.
	 */
	public Folders getInboxFolder(String email) {
		DbUtils db = MyApplication.getInstance().getDbUtilsByEmail(email);
		Folders fromDb = null;
		try {
			fromDb = db.findFirst(Selector.from(Folders.class)
					.where("name", "=", "INBOX").and("email", "=", email));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return fromDb;
	}
	
	/**
	 * Returns null for a null account, an empty folder list or a MessagingException. The inbox is
	 * compared case-sensitively and gets a fixed Chinese label. Error, internal outbox, spam and
	 * "Bulk Mail" folders are left out.
	 */
	public List<Folders> getFoldersFromAccount(Account account){
		if(account==null){
			return null;
		}
		try {
			List<LocalFolder> localFolders=account.getLocalStore().getPersonalNamespaces(false);
			if(localFolders.isEmpty()){
				return null;
			}
			
			List<Folders> folders = new ArrayList<Folders>();
			for (int i = 0; i < localFolders.size(); i++) {
				LocalFolder localFolder=localFolders.get(i);
				localFolder.open(0);
				final Folders t=new Folders();
				t.setFolderId(localFolder.getId());
				t.setLast_updated(localFolder.getLastUpdate());
				t.setName(localFolder.getName());
				
				if(t.getName().equals(account.getInboxFolderName())){
					t.setVitialName("收件箱");
				}
				else if(t.getName().equals("hiibook-errors")||t.getName().equals("HIIBOOK_INTERNAL_OUTBOX")
						||t.getName().equals(MyApplication.getInstance().getString(R.string.special_mailbox_name_spam))
						||t.getName().equals("Bulk Mail")){
					continue;
				}
				t.setVisible_limit(localFolder.getVisibleLimit());
				t.setStatus(localFolder.getStatus());
								t.setUnread_count(localFolder.getUnreadMessageCount());
								t.setEmail(account.getEmail());
				folders.add(t);
				localFolder.close();
			}
			return folders;
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Here the inbox is compared case-insensitively, and names containing the archive string are
	 * skipped. Other folders get a display name from getFolderTypeResId. Example: "Sent" and "Sent
	 * Items" both map to the sent string, so one model holds both folder ids. Returns null on a
	 * null account, no folders or a MessagingException.
	 */
	public ArrayList<FolderListModel> getFolderListModels(Account account){
		if(account==null){
			return null;
		}
		try {
			List<LocalFolder> localFolders=account.getLocalStore().getPersonalNamespaces(false);
			if(localFolders.isEmpty()){
				return null;
			}
			Map<String,FolderListModel> map=new HashMap<String,FolderListModel>();
			for (int i = 0; i < localFolders.size(); i++) {
				LocalFolder localFolder=localFolders.get(i);
				localFolder.open(0);
				final Folders t=new Folders();
				t.setFolderId(localFolder.getId());
				t.setLast_updated(localFolder.getLastUpdate());
				t.setName(localFolder.getName());
			
				if(t.getName().toLowerCase().equals(account.getInboxFolderName().toLowerCase())){
					t.setVitialName(ResourceUtils.getString(R.string.email_folder_inbox));
				}
				else if(t.getName().equals("hiibook-errors")||t.getName().equals("HIIBOOK_INTERNAL_OUTBOX")
						||t.getName().equals(MyApplication.getInstance().getString(R.string.special_mailbox_name_spam))
						||t.getName().equals("Bulk Mail")){
					continue;
				}else {
					String ln=t.getName().toLowerCase();
					//archive
					if(ln.contains(MyApplication.getInstance().getString(R.string.special_mailbox_name_archive).toLowerCase())) continue;
					final int type=getFolderTypeResId(ln);
					if(type!=0)
					t.setVitialName(ResourceUtils.getString(type));
				}
				t.setVisible_limit(localFolder.getVisibleLimit());
				t.setStatus(localFolder.getStatus());
								t.setUnread_count(localFolder.getUnreadMessageCount());
								t.setEmail(account.getEmail());
				// The grouping key is the display name; folders with no recognized type keep
				// whatever getVitialName returns by default.
				FolderListModel model=map.get(t.getVitialName());
				if(model==null){
					model=new FolderListModel();
					model.setName(t.getVitialName());
				}
				model.getFolders().add(t);
				model.getFolderIds().add((int)t.getFolderId());
				map.put(model.getName(), model);
				localFolder.close();
			}
			
			// Known groups are taken out of the map in a fixed order; the groups left over follow
			// in HashMap iteration order, which is unspecified.
			ArrayList<FolderListModel> result=new ArrayList<FolderListModel>();
			FolderListModel m=map.remove(ResourceUtils.getString(R.string.email_folder_inbox));
			if(m!=null){
				result.add(m);
			}
			m=map.remove(ResourceUtils.getString(R.string.email_folder_send));
			if(m!=null){
				result.add(m);
			}
			m=map.remove(ResourceUtils.getString(R.string.email_folder_draft));
			if(m!=null){
				result.add(m);
			}
			m=map.remove(ResourceUtils.getString(R.string.email_folder_trash));
			if(m!=null){
				result.add(m);
			}
			m=map.remove(ResourceUtils.getString(R.string.email_folder_delete));
			if(m!=null){
				result.add(m);
			}
			ArrayList<FolderListModel> all=new ArrayList<FolderListModel>(map.values());
							
			result.addAll(all);
							// Each group's unread count is computed over all folder ids merged
							// into it.
							for (FolderListModel t : result) {
								t.unReadNum=MessageLocalController.getInstance(MyApplication.getInstance()).countUnreadInFolders(account.getEmail(), t.getFolderIdsArray(),t);
							}
							
			
			
							return result;
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		
		return null;
	}	
	
	/**
	 * Uses a case-insensitive substring match and returns a string resource id, or 0 for no match
	 * or an empty name. The checks run trash, sent, draft, deleted, and the first hit wins, so
	 * "Junk Drafts" maps to trash.
	 */
	public int getFolderTypeResId(String foldername){
		if(TextUtils.isEmpty(foldername)){
			return 0;
		}
		
		String ln=foldername.toLowerCase();
		if(ln.contains("trash")||ln.contains("垃圾")||ln.contains("junk")
				){
			return R.string.email_folder_trash;
		}else if(ln.contains("sent")||ln.contains("发送")){
			return R.string.email_folder_send;
		}else if(ln.contains("draft")||ln.contains("草稿")){
			return R.string.email_folder_draft;
		}else if(ln.contains("deleted")||ln.contains("删除")){
			return R.string.email_folder_delete;
		}else {
			return 0;
		}
	}
}
