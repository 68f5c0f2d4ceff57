/*
 * Applies one database update described by a DbUpdateObj. execute() skips a null object, and
 * dispatch() picks a branch from the numeric message type. Each branch reads its payload from the
 * message's obj, arg1 and what fields and casts obj to the type it expects. Most branches write
 * through an xUtils DbUtils (the current user's, the common one or one chosen by email) or hand
 * off to controller singletons, and some also post EventBus events. DbException is printed and
 * swallowed, so a failed branch ends quietly and the next update is unaffected.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.controller.MessageRlyPostController;
import com.fendanix.hiibook.controller.TopSetController;
import com.fendanix.hiibook.entitys.EmailRemberBean;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.entitys.TopSetEntity;
import com.fendanix.hiibook.entitys.TopSetMeetEntity;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.events.MeetAddPersonEvent;
import com.fendanix.hiibook.events.UserLocalUpdateEvent;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 对于操作DbUpdateObj的任务处理机
 */
public class DbUpdateObjHandler implements BaseHandler {

	private DbUpdateObj dbUpdateObj;
	/**
	 * Passed to the controller singletons' getInstance calls; not used otherwise.
	 */
	private Context context;

	public DbUpdateObjHandler(Context context, DbUpdateObj dbUpdateObj) {
		this.context = context;
		this.dbUpdateObj = dbUpdateObj;
	}

	@Override
	public void execute() {
		if (dbUpdateObj != null) {
			dispatch(dbUpdateObj);
		}
	}

	private void dispatch(final DbUpdateObj dbUpdateObj) {
		// Fetched once before the switch; only the 1002 branch uses it.
		UserLocal userLocal =  MyApplication.getInstance().getCurrentUser();
		switch (dbUpdateObj.getMsgType()) {
		// Marks the conversation with the LinkUser carried in obj as read for the current user. A
		// null message is skipped.
		case 1002:
			if (dbUpdateObj.getMsg() != null) {
				LinkUser linkUser = (LinkUser) dbUpdateObj.getMsg().obj;
				MessageLocalController.getInstance(context)
				.markConversationRead(userLocal, linkUser, null,0);
			}
			break;
		case 1003:
			try {
				// obj is either a single MailMessage or a list of them; a null obj writes nothing.
				if (dbUpdateObj.getMsg().obj != null) {
					if (dbUpdateObj.getMsg().obj instanceof MailMessage) {

						MailMessage msg = (MailMessage) dbUpdateObj.getMsg().obj;
						MyApplication.getInstance()
								.getDbUtilsByEmail(msg.getEmail())
								.saveOrUpdate(msg);
					} else {
						// A list is saved into the database of its first message's email, so every
						// message in the list is written there. An empty list writes nothing.
						List<MailMessage> saveMails = (List<MailMessage>) dbUpdateObj
								.getMsg().obj;
						if (saveMails.size()>0) {
							String email = saveMails.get(0).getEmail();
							MyApplication.getInstance().getDbUtilsByEmail(email)
									.saveOrUpdateAll(saveMails);
						}
					}
				}

			} catch (DbException e) {
				e.printStackTrace();
			}

			break;
		case 1005:
			if (dbUpdateObj.getMsg().arg1 == 1) {// 批量添加会议人员
				List<MeetingUserLocal> save_users = (List<MeetingUserLocal>) dbUpdateObj
						.getMsg().obj;
				if (save_users != null) {
					try {
						// Each incoming member is saved only if no row with the same meetingId,
						// email and hostEmail exists, so sending the same list twice adds no
						// duplicates. A DbException stops the loop at that member.
						for (int i = 0; i < save_users.size(); i++) {
							MeetingUserLocal local = MyApplication.getInstance()
									.getCurrentDbUtils()
									.findFirst(
											Selector.from(MeetingUserLocal.class)
													.where("meetingId", "=",
															save_users.get(i)
																	.getMeetingId())
													.and("email", "=",
															save_users.get(i)
																	.getEmail())
													.and("hostEmail", "=",
															save_users.get(i)
																	.getHostEmail()));
							if (local == null) {
								MyApplication.getInstance().getCurrentDbUtils()
										.save(save_users.get(i));
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					// Posted with the whole incoming list, including members that were already
					// stored or were not reached after an exception.
					EventBus.getDefault().post(
							new MeetAddPersonEvent(save_users));
				}
			} else if (dbUpdateObj.getMsg().arg1 == -1) {// 删除会议人员
				MeetingUserLocal local = (MeetingUserLocal) dbUpdateObj.getMsg().obj;
				if (local != null) {
					try {
						MeetingUserLocal entity  = MyApplication.getInstance().getCurrentDbUtils().findFirst(
								Selector.from(MeetingUserLocal.class)
								.where("meetingId","=",local.getMeetingId())
								.and("email", "=", local.getEmail())
								.and("hostEmail", "=", local.getHostEmail()));
						// Deletes by the same three-field match used for the lookup; when no row
						// matches, nothing is deleted.
						if (entity != null) {
							WhereBuilder where = WhereBuilder.b("meetingId", "=", local.getMeetingId());
							where.and("email", "=", local.getEmail());
							where.and("hostEmail", "=", local.getHostEmail());
							MyApplication.getInstance().getCurrentDbUtils()
							.delete(MeetingUserLocal.class, where);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} else if (dbUpdateObj.getMsg().arg1 == 2) {// 会议人员更新
				List<MeetingUserLocal> save_mem = (List<MeetingUserLocal>) dbUpdateObj
						.getMsg().obj;
				if (save_mem != null) {
					if (save_mem.size() > 0) {
						try {
							DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
							// The meeting is taken from the first entry, and every entry is
							// treated as a member of that meeting.
							List<MeetingUserLocal> list_save_mem = dbUtils.findAll(Selector.from(MeetingUserLocal.class)
									.where("meetingId","=",save_mem.get(0).getMeetingId()));
							// With no stored members, the incoming list is inserted unchanged.
							if (list_save_mem == null || list_save_mem.size() == 0) {
								dbUtils.saveAll(save_mem);
							}else {
								// Consumes the stored rows one at a time and copies the four
								// status fields of each onto the incoming entry with the same
								// email, so the stored flags survive the refresh. Example: stored
								// A and B, incoming A and C; A takes its stored statuses and C
								// keeps its own.
								while (list_save_mem.size() > 0) {
									for (MeetingUserLocal saveLocal : save_mem) {
										if (saveLocal.getEmail().contentEquals
												(list_save_mem.get(0).getEmail())) {
											saveLocal.setStatus_add_delete_user(list_save_mem.get(0).getStatus_add_delete_user());
											saveLocal.setStatus_history_msg(list_save_mem.get(0).getStatus_history_msg());
											saveLocal.setStatus_content_share(list_save_mem.get(0).getStatus_content_share());
											saveLocal.setStatus_admin_permission(list_save_mem.get(0).getStatus_admin_permission());
										}
									}
									list_save_mem.remove(0);
								}
								// The meeting's rows are then replaced wholesale: in the example B
								// is deleted, and A and C are saved.
								WhereBuilder where = WhereBuilder.b("meetingId", "=", save_mem.get(0).getMeetingId());
								dbUtils.delete(MeetingUserLocal.class, where);
								dbUtils.saveAll(save_mem);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case 1006:
			MeetingLinkLocal saveMeeting = (MeetingLinkLocal) dbUpdateObj
					.getMsg().obj;
			try {
				// Without a local id, the meeting is matched by hostEmail and meetingId and takes
				// that row's local id, so saveOrUpdate updates the existing row instead of
				// inserting a new one.
				if (saveMeeting.getLocalId() == null
						|| saveMeeting.getLocalId() == 0) {
					MeetingLinkLocal meeting = MyApplication.getInstance()
							.getCurrentDbUtils()
							.findFirst(
									Selector.from(MeetingLinkLocal.class)
											.where("hostEmail", "=",
													saveMeeting.getHostEmail())
											.and("meetingId", "=",
													saveMeeting.getMeetingId()));
					if (meeting != null) {
						saveMeeting.setLocalId(meeting.getLocalId());
					}else {
						// This break leaves the switch, so a meeting that is not already stored is
						// never inserted by this branch.
						break;
					}
				}
				MyApplication.getInstance().getCurrentDbUtils()
						.saveOrUpdate(saveMeeting);
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case 1007:
			MeetingLinkLocal deleteMeeting = (MeetingLinkLocal) dbUpdateObj
					.getMsg().obj;
			// A nonzero arg1 removes a meeting and its data by that id. A non-null obj also
			// removes the local meeting by its local id, and both removals can run for one
			// message.
			int serviceId = dbUpdateObj.getMsg().arg1;
			if (serviceId != 0){
				MeetLocalController.getInstance(context)
				.deleteMeetingWithData(serviceId);
				
				
			}
			
			if (deleteMeeting != null) {

				MeetLocalController.getInstance(context).deleteLocalMeeting(
						deleteMeeting.getLocalId().intValue());

			}

			break;
		case 1008:
			// A null obj is ignored; otherwise markAllRead runs for that user.
			UserLocal user = (UserLocal) dbUpdateObj.getMsg().obj;
			if (user != null) {
				MeetLocalController.getInstance(context).markAllRead(user);
			}
			break;
		case 1009:
			// Ignores the payload and asks the controller to send its pending messages.
			MessageRlyPostController.getInstance(context)
					.sendPendingMessages();
			break;
		case 1010:
			if (dbUpdateObj.getMsg() != null && dbUpdateObj.getMsg().obj != null) {
				try {
					// A UserLocal is saved to the common database and a LinkUser to the current
					// user's database, and each save is followed by its update event. A LinkUser
					// with an empty email is neither saved nor announced, and any other type does
					// nothing.
					if (dbUpdateObj.getMsg().obj instanceof UserLocal) {
						MyApplication.getInstance().getCommonDbUtils().saveOrUpdate(dbUpdateObj.getMsg().obj);
						EventBus.getDefault().post(new UserLocalUpdateEvent((UserLocal) dbUpdateObj.getMsg().obj));						
					}

					if (dbUpdateObj.getMsg().obj instanceof LinkUser) {
						LinkUser link_user = (LinkUser) dbUpdateObj.getMsg().obj;
						if (!TextUtils.isEmpty(link_user.getEmail())) {
							MyApplication.getInstance().getCurrentDbUtils().saveOrUpdate(link_user);
							EventBus.getDefault().post(new LinkUserLocalUpdateEvent(link_user));
						}	
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

			}
			break;
		case 1011:
			if (dbUpdateObj.getMsg().obj != null) {

				try {
					// A single EmailRemberBean is saved as one object. Any other non-null obj is
					// cast to a raw List and saved as a list.
					if (dbUpdateObj.getMsg().obj instanceof EmailRemberBean) {
						CommonDbController.getInstance().saveObject(dbUpdateObj.getMsg().obj);
					}else {
						CommonDbController.getInstance().saveList((List)dbUpdateObj.getMsg().obj);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

			}
			break;
		case 1012:
			if (dbUpdateObj.getMsg().obj != null) {
				// Only the two top-set entity types are handled; other objects are ignored.
				if (dbUpdateObj.getMsg().obj instanceof TopSetMeetEntity) {
					TopSetController.getInstance(context).updateTopSetMeetEntity((TopSetMeetEntity)dbUpdateObj.getMsg().obj);
				}else if (dbUpdateObj.getMsg().obj instanceof TopSetEntity) {
					TopSetEntity entity =  (TopSetEntity)dbUpdateObj.getMsg().obj;
					TopSetController.getInstance(context).updateTopSetEntity(entity);
				}
			}
			break;
		case 1013:
			MessageLocalController.getInstance(context).updateThemeUniqueTitles();
			break;
		case 1015:
			try {
				// what selects the payload shape: 0 means obj is one entity, and any other value
				// means obj is a list that is saved with saveOrUpdateAll.
				if (dbUpdateObj.getMsg().what == 0) {
					MyApplication.getInstance().getCurrentDbUtils().saveOrUpdate(dbUpdateObj.getMsg().obj);
				}else {
					List groups = (List)dbUpdateObj.getMsg().obj;
					MyApplication.getInstance().getCurrentDbUtils().saveOrUpdateAll(groups);
				}
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			break;
		case 1016:
			// arg1 is the meeting id, and the string form of obj is the file path passed to
			// deleteMeetingData.
			int meetId = dbUpdateObj.getMsg().arg1;
			String filePath = dbUpdateObj.getMsg().obj.toString();
			MeetLocalController.getInstance(context).deleteMeetingData(meetId, filePath);
			break;

		// Unknown message types change nothing.
		default:
			break;
		}
	}
}
