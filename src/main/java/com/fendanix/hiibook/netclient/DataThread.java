/*
 * A background worker that takes objects handed in by other threads, stores them in the app's
 * database and tells the UI by broadcast. addData appends to a queue under a shared static lock
 * and wakes the worker. run takes items one at a time in arrival order and branches on each item's
 * runtime type. NettyData items go to anyizedMessage, which switches on a numeric message type to
 * save mails, meetings, replies or membership changes, start attachment downloads, show
 * notifications or sign the current user out. postGetMeetByMeetid puts its result back on the same
 * queue through addData, and every database and user access casts the context to MyApplication.
 */
package com.fendanix.hiibook.netclient;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonElement;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.netclient.bean.EmailMsgView;
import com.fendanix.hiibook.model.netclient.bean.MeetingMsgBean;
import com.fendanix.hiibook.model.netclient.bean.MeetingReplyBean;
import com.fendanix.hiibook.model.netclient.bean.MeetingView;
import com.fendanix.hiibook.model.netclient.bodys.MeetingReply;
import com.fendanix.hiibook.model.netclient.res.FileUpData;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.entitys.WinUserLocal;
import com.fendanix.hiibook.entitys.WinlinkLocal;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多线程处理数据 1.主要用来从接收线程拿出数据进行解码，数据库处理 对拿出来的数据进行分析，存入数据库，通知UI
 * 
 */
public class DataThread extends Thread {

	/**
	 * Static, so every DataThread instance waits and notifies on this one monitor. The zero-length
	 * array only serves as the object to synchronize on.
	 */
	private static Byte[] lock = new Byte[0];

	private String tag = "DataThread";
	/**
	 * Pending work, read and written only inside synchronized (lock). addData appends and run
	 * removes index 0, so items are handled first in, first out.
	 */
	private List<Object> tempNewMail = new ArrayList<Object>();
	private Context mContext;
	private RecordUtil recordUtil;

	/**
	 * One builder is reused for every notification. Title, text, defaults and content intent are
	 * overwritten on each showNotifichation call.
	 */
	private NotificationCompat.Builder mBuilder;
	/**
	 * Every notification is posted with this same id, so a new one replaces the previous one in
	 * the status bar instead of stacking.
	 */
	private int notifyId = 101;

	public DataThread(Context context) {
		super();
		mContext = context;
		recordUtil = new RecordUtil();
		// The builder is set up once here. Because setWhen is never called again, every later
		// notification carries the time this thread was constructed.
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setAutoCancel(true).setOngoing(false)
				.setWhen(System.currentTimeMillis()).setTicker("hiibook")
				.setSmallIcon(R.drawable.ic_launcher);

	}

	/**
	 * 存入数据
	 * 
	 * @param obj
	 */
	public void addData(Object obj) {
		Log.info(tag, "添加新的消息对象");
		// Appending and notifying under the same lock wakes the worker if it is blocked in
		// lock.wait() inside run.
		synchronized (lock) {
			tempNewMail.add(obj);
			lock.notify();
		}
	}

	@Override
	public void run() {

		super.run();

		// The loop has no exit. InterruptedException and DbException are printed and the loop goes
		// round again. Any unchecked exception thrown while handling an item leaves run and ends
		// the thread.
		while (true) {
			Object obj = null;
			try {
				Log.info(tag, "循环查询消息");
				synchronized (lock) {

					// The wait sits in an if, not a loop, so the size is checked again below.
					// After a wakeup with nothing queued, obj stays null and the loop simply
					// repeats.
					if (tempNewMail.size() == 0) {
						lock.wait();
					}
					if (tempNewMail.size() > 0) {
						obj = tempNewMail.remove(0);
						Log.info(tag, "取出一条新消息");
					}
					// Passes the wakeup on to any other thread waiting on the shared lock before
					// this one releases it.
					lock.notify();

				}

				// The item is handled after the synchronized block has been left, so database and
				// network work here never blocks addData callers.
				if (obj != null) {
					Log.info(tag, "循环查询消息:拿到对象");
					// A LinkUser is saved only when no row has the same email. A contact that
					// already exists is never updated here, even though saveOrUpdate is used.
					if (obj instanceof LinkUser) {
						LinkUser temp = (LinkUser) obj;
						LinkUser linkUser = ((MyApplication) mContext)
								.getCurrentDbUtils().findFirst(
										Selector.from(LinkUser.class).where(
												"email", "=", temp.getEmail()));
						if (linkUser == null) {
							Log.info(tag, "开始保存 linkUser");
							((MyApplication) mContext).getCurrentDbUtils()
									.saveOrUpdate(temp);
							Log.info(tag, "结束保存 linkUser");
						}
					} else if (obj instanceof WinlinkLocal) {
						WinlinkLocal temp = (WinlinkLocal) obj;
						WinlinkLocal value = ((MyApplication) mContext)
								.getCurrentDbUtils().findFirst(
										Selector.from(WinlinkLocal.class).where(
												"winId",
												"=",
												Integer.valueOf(temp.getWinId())));
						if (value == null) {
							Log.info(tag, "开始保存 WinlinkLocal");
							((MyApplication) mContext).getCurrentDbUtils().save(temp);
							Log.info(tag, "结束保存 WinlinkLocal");
						}
					} else if (obj instanceof WinUserLocal) {
						// Deduplicated on the pair of email and winId, so the same email may be
						// stored once for each winId.
						WinUserLocal temp = (WinUserLocal) obj;
						WinUserLocal winUserLocal = ((MyApplication) mContext)
								.getCurrentDbUtils().findFirst(
										Selector.from(WinUserLocal.class)
												.where("email", "=",
														temp.getEmail())
												.and("winId", "=",
														temp.getWinId()));
						if (winUserLocal == null) {
							Log.info(tag, "开始保存 WinUserLocal");
							((MyApplication) mContext).getCurrentDbUtils().save(temp);
							Log.info(tag, "结束保存 WinUserLocal");
						}
					} else if (obj instanceof MailMessage) {
						MailMessage msg = (MailMessage) obj;

						boolean isNew = MessageLocalController.getInstance(
								mContext).isNewEmailUuid(msg.getUuid(),
								msg.getEmail());

						// isNewEmailUuid returning false means this uuid and email pair is
						// already recorded. The message is then skipped without saving or
						// broadcasting.
						if (!isNew) {
							Log.info(tag, "邮件存在" + msg.getUuid() + " "
									+ msg.getTitle());
							continue;
						}

						// The mail is saved before the sender lookup, so the broadcast reflects a
						// message that is already stored.
						Log.info(tag, "开始保存 MailMessage");
						((MyApplication) mContext).getCurrentDbUtils().saveBindingId(
								msg);
						Log.info(tag, "结束保存 MailMessage");

						// The sender's contact row goes into the broadcast as email_userlink. It
						// is null when no LinkUser with that email is stored.
						LinkUser linkUser = ((MyApplication) mContext)
								.getCurrentDbUtils()
								.findFirst(
										Selector.from(LinkUser.class).where(
												"email", "=", msg.getSender()));

						// 将消息发到广播给ui
						Intent intent = new Intent();
						intent.setAction("com.way.messageMail");
						intent.putExtra("message", msg);
						intent.putExtra("email_userlink", linkUser);
						mContext.sendBroadcast(intent);
					} else if (obj instanceof NettyData) {
						NettyData nettyMsg = (NettyData) obj;
						Log.info(tag, "开始处理Netty消息");
						// Pushed messages are dispatched by numeric type. A call that queues more
						// data, such as postGetMeetByMeetid, has that data handled on a later pass
						// of this loop.
						anyizedMessage(nettyMsg.getMsgTyep(),
								nettyMsg.getObj());
					} else if (obj instanceof FileUpData) {
						// Upload and download progress is handed to FileUpdownController as is,
						// without touching the database here.
						FileUpdownController.getInstance(mContext)
								.dispatchUpdate((FileUpData) obj);
					}

				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 解析推送消息并处理
	 * 
	 * @param msgTyep
	 * @param obj
	 */
	private void anyizedMessage(int msgTyep, Object obj) {

		// 获得当前登录用户
		UserLocal user = ((MyApplication) mContext).getCurrentUser();

		// Each handled code does something different: 200 saves a mail, 102 deletes a meeting, 1
		// stores a new meeting, 3 stores a meeting reply, 103, 104 and 105 update a meeting, 300
		// signs out, 1001 saves an object directly, and 100 is only logged. Any other code is
		// ignored.
		switch (msgTyep) {

		case 200:

			// The notification is shown before parsing, so it appears even when the mail later
			// fails to convert or save.
			showNotifichation("hiibook", "你的邮件有消息");

			// 对数据解析
			EmailMsgView emialView = (EmailMsgView) obj;
			// A null conversion result means nothing is saved, broadcast or downloaded.
			MailUserMessage mailUserMsg = MessageLocalController.getInstance(
					mContext).toMailUserMessage(emialView);

			if (mailUserMsg != null) {
				boolean newMsgOK = MessageLocalController.getInstance(mContext)
						.saveMessage(mailUserMsg);
				// Broadcast and automatic downloads happen only when saveMessage reports a new
				// message was stored.
				if (newMsgOK) {

					// 将消息发到广播给ui
					if (mailUserMsg != null) {
						Intent intent = new Intent();
						intent.setAction("com.way.messageMail");
						intent.putExtra("message", mailUserMsg);
						intent.putExtra("messageType", msgTyep);
						mContext.sendBroadcast(intent);
					}

					// 自动下载附件
					List<MailAttachment> attachs = mailUserMsg.getAttachs();
					// index is the attachment's position in the list, passed to the download
					// service along with the message.
					int index = 0;
					// With exactly two attachments, only those whose name FileTypeUtil classifies
					// as type 8 are fetched. With any other count, an attachment is fetched when
					// its stored type is 8 or 12.
					if (attachs != null) {
						// 带有附件
						if (attachs.size() == 2) {
							// 密会附件
							for (int i = 0; i < attachs.size(); i++) {
								if (FileTypeUtil.getFileType(attachs.get(i)
										.getName()) == 8) {
									index = i;
									// 是否存在本地，不存在就下载
									boolean isCanLoad = true;
									// The download is skipped if the file already exists at its
									// recorded local path or under the attachment folder by server
									// path. Either check alone is enough to skip it.
									if (attachs.get(i).getPath() != null) {
										File tempPath = new File(attachs
												.get(i).getPath());
										if (tempPath.exists()) {
											isCanLoad = false;
										}
									}
									if (attachs.get(i).getServerPaht() != null) {
										File tempPath = new File(Constant.PATH_ATTACH_MEET
												+ File.separator
												+ attachs.get(i).getServerPaht());
										if (tempPath.exists()) {
											isCanLoad = false;
										}
									}
									// isInsideAttachFolder keeps a server path that resolves
									// outside the attachment folder, for example one containing
									// "../", from being used as a download target.
									if (isCanLoad
											&& isInsideAttachFolder(attachs.get(i)
													.getServerPaht())) {
										String addressKey = attachs.get(i)
												.getServerPaht();
										// The remote address is net_filePath plus
										// FileUtils.getPathByType(key, 2). The local target is
										// PATH_ATTACH_MEET with the server path appended directly.
										FileUpdownController
												.getInstance(mContext)
												.startDownloadService(
														Constant.net_filePath
																+ FileUtils
																		.getPathByType(
																				addressKey,
																				2),
														Constant.PATH_ATTACH_MEET
																+ addressKey,
														mailUserMsg, index);
									}
								}
							}
						} else {
							// 常规附件
							for (int i = 0; i < attachs.size(); i++) {
								if (attachs.get(i).getType() == 8
										|| attachs.get(i).getType() == 12) {
									// 是否存在本地，不存在就下载
									boolean isCanLoad = true;
									if (attachs.get(i).getPath() != null) {
										File tempPath = new File(attachs
												.get(i).getPath());
										if (tempPath.exists()) {
											isCanLoad = false;
										}
									}
									if (attachs.get(i).getServerPaht() != null) {
										File tempPath = new File(Constant.PATH_ATTACH_MEET
												+ File.separator
												+ attachs.get(i).getServerPaht());
										if (tempPath.exists()) {
											isCanLoad = false;
										}
									}
									if (isCanLoad
											&& isInsideAttachFolder(attachs.get(i)
													.getServerPaht())) {
										// In this branch index is set only for attachments that
										// are actually downloaded. The two-attachment branch sets
										// it before the existence checks.
										index = i;
										String addressKey = attachs.get(i)
												.getServerPaht();
										FileUpdownController
												.getInstance(mContext)
												.startDownloadService(
														Constant.net_filePath
																+ FileUtils
																		.getPathByType(
																				addressKey,
																				2),
														Constant.PATH_ATTACH_MEET
																+ addressKey,
														mailUserMsg, index);
									}
								}
							}
						}
					}
				}
			}

			break;

		case 102:
			// 删除自己的密会
			Integer meetId = (Integer) obj;
			if (meetId != null) {
				MeetLocalController.getInstance(mContext).deleteMeetingWithData(
						meetId.intValue());
				Intent intent = new Intent();
				intent.setAction("com.way.messageMeet");
				// The broadcast carries the deleted meeting's id as a string. A null id means no
				// deletion and no broadcast.
				intent.putExtra("message", meetId + "");
				intent.putExtra("messageType", msgTyep);
				mContext.sendBroadcast(intent);
			}
			break;
		case 1:
			// 获取你的, 新密会
			Log.info(tag, "receive 新密会 cmd:1");
			MeetingView meetView = (MeetingView) obj;
			if (meetView == null) {
				Log.info(tag, "meetView is null");
			} else {
				Log.info(tag,
						"meetView json:" + GsonUtils.toJson(meetView));
			}
			// Converts the server meeting in the view into the local MeetingLinkLocal row that
			// saveMeeting stores.
			MeetingLinkLocal meetLinkLocal = MeetLocalController.getInstance(
					mContext).toMeetingLink(meetView.getMeeting());
			if (meetLinkLocal == null) {
				Log.info(tag, "meetLinkLocal is null");
			}
			// meetLinkLocal may be null here, and whether the insert reports success then is up to
			// saveMeeting. The broadcast below still requires a non-null value.
			boolean isInsertMeet = MeetLocalController.getInstance(mContext)
					.saveMeeting(user, meetLinkLocal, null);

			Log.info(tag, "插入密会" + isInsertMeet);

			if (isInsertMeet) {

				Log.info(tag, "插入密会成功");

				// A notification is shown only when the insert reports success, unlike type 200
				// which notifies first.
				showNotifichation("hiibook", "你有新的密会消息");

				if (meetLinkLocal != null) {
					Intent intent = new Intent();
					intent.setAction("com.way.messageMeet");
					intent.putExtra("message",
							GsonUtils.toJson(meetLinkLocal));
					intent.putExtra("messageType", msgTyep);
					mContext.sendBroadcast(intent);
				}
			}

			break;

		case 3:
			// 新密会回复
			MeetingView rplyMeetView = (MeetingView) obj;
			// Only the first reply in the list is used. From it, only the first media email is
			// kept, while all annexes are converted.
			if (rplyMeetView.getMeetingreplyList().size() > 0) {
				MeetingReplyBean rplyBin = rplyMeetView.getMeetingreplyList()
						.get(0);
				MeetingReplyLinkLocal meetReplyLink = new MeetingReplyLinkLocal();
				if (rplyBin.getMediaemailList().size() > 0) {
					meetReplyLink.setMediaEmail(meetReplyLink
							.transformaMedia(rplyBin.getMediaemailList().get(0)));
				}

				meetReplyLink.setMeetingAnnexs(meetReplyLink
						.transformaMeetingAnnexs(rplyBin.getMeetingannexsList()));
				MeetingReply meetRly = rplyBin.getMeetingReply();
				meetReplyLink.setMeetingId(meetRly.getMeetingId());
				meetReplyLink.setEmail(meetRly.getEmail());
				meetReplyLink.setReplyId(meetRly.getReplyId());
				meetReplyLink.setPhoneType(meetRly.getPhoneType());
				meetReplyLink.setReplyContent(meetRly.getReplyContent());
				meetReplyLink.setReplyTime(meetRly.getReplyTime());
				// A reply time of 0 falls back to the current clock for longtime, so the reply
				// still sorts by a real time.
				if (meetReplyLink.getReplyTime() != 0) {
					meetReplyLink.setLongtime(meetReplyLink.getReplyTime());
				} else {
					meetReplyLink.setLongtime(System.currentTimeMillis());
				}
				meetReplyLink.setType(meetRly.getType());

				// 查询新密会的信息
				postGetMeetByMeetid(meetReplyLink.getMeetingId());

				// postGetMeetByMeetid runs before this insert and makes a blocking network call on
				// this thread. The meeting it fetches is only queued, so that meeting is stored
				// after this reply.
				boolean isinsertNewReply = MeetLocalController.getInstance(
						mContext).insertMeetReply(user,
						meetReplyLink, null);
				if (isinsertNewReply) {
					showNotifichation("hiibook", "你的密会有新的回复消息");

					if (meetReplyLink != null) {
						Intent intent = new Intent();
						intent.setAction("com.way.messageMeet");
						intent.putExtra("message",
								GsonUtils.toJson(meetReplyLink));
						intent.putExtra("messageType", msgTyep);
						mContext.sendBroadcast(intent);

						// 自动下载附件
						MediaEmailLocal mediaLocal = meetReplyLink
								.getMediaEmail();

						// The annex is downloaded only when there is exactly one annex of file
						// type 12 whose path stays inside the attachment folder. Unlike the media
						// file below, it has no local existence check.
						if (meetReplyLink.getMeetingAnnexs() != null
								&& meetReplyLink.getMeetingAnnexs().size() == 1
								&& meetReplyLink.getMeetingAnnexs().get(0)
										.getFileType() == 12
								&& isInsideAttachFolder(meetReplyLink
										.getMeetingAnnexs().get(0).getAnnexPath())) {
							String addressKey = meetReplyLink
									.getMeetingAnnexs().get(0).getAnnexPath();
							FileUpdownController.getInstance(mContext)
									.startDownloadService(
											Constant.net_filePath
													+ FileUtils
															.getPathByType(
																	addressKey,
																	2),
											Constant.PATH_ATTACH_MEET
													+ addressKey, meetReplyLink,
											0);
						}

						// The media file uses the same skip rule as mail attachments: an existing
						// local path, or an existing copy under the attachment folder, prevents
						// the download.
						if (mediaLocal != null) {
							boolean isCanLoad = true;
							if (mediaLocal.getLocalPath() != null) {
								File tempPath = new File(mediaLocal
										.getLocalPath());
								if (tempPath.exists()) {
									isCanLoad = false;
								}
							}
							if (mediaLocal.getFilePath() != null) {
								File tempPath = new File(
										Constant.PATH_ATTACH_MEET
												+ File.separator
												+ mediaLocal.getFilePath());
								if (tempPath.exists()) {
									isCanLoad = false;
								}
							}
							if (isCanLoad
									&& isInsideAttachFolder(mediaLocal.getFilePath())) {
								String addressKey = meetReplyLink.getMediaEmail()
										.getFilePath();
								FileUpdownController.getInstance(mContext)
										.startDownloadService(
												Constant.net_filePath
														+ FileUtils
																.getPathByType(
																		addressKey,
																		2),
												Constant.PATH_ATTACH_MEET
														+ addressKey,
												meetReplyLink, 0);
							}
						}

					}
				}
			}
			break;
		case 100:
			// 用户更改信息
			Log.info(tag, "user change message content:" + obj.toString());
			break;
		case 103:
			// 新家人
			MeetingMsgBean meetMsgBeanAdd = (MeetingMsgBean) obj;
			// The number passed to updateMeetByMsg differs per code: 2 for 103, 3 for 104 and 0
			// for 105. The method gets the code's meaning only through that argument.
			MeetingLinkLocal meetingAfterAdd = MeetLocalController.getInstance(
					mContext).updateMeetByMsg(user, meetMsgBeanAdd, 2, null);
			// A null result from updateMeetByMsg means nothing is broadcast. Only the failure is
			// logged.
			if (meetingAfterAdd != null) {
				Intent intent = new Intent();
				intent.setAction("com.way.messageMeet");
				intent.putExtra("message",
						GsonUtils.toJson(meetingAfterAdd));
				intent.putExtra("messageType", msgTyep);
				mContext.sendBroadcast(intent);
			} else {
				Log.info(tag, "家人失败");
			}

			break;
		case 104:
			// 踢人
			MeetingMsgBean meetMsgBeanElimint = (MeetingMsgBean) obj;
			MeetingLinkLocal meetingAfterEliminate = MeetLocalController.getInstance(
					mContext).updateMeetByMsg(user, meetMsgBeanElimint, 3, null);
			if (meetingAfterEliminate != null) {
				Intent intent = new Intent();
				intent.setAction("com.way.messageMeet");
				intent.putExtra("message",
						GsonUtils.toJson(meetingAfterEliminate));
				intent.putExtra("messageType", msgTyep);
				mContext.sendBroadcast(intent);
			} else {
				Log.info(tag, "踢人失败");
			}
			break;
		case 105:
			// 家人退出
			MeetingMsgBean meetMsgBeanQuit = (MeetingMsgBean) obj;
			MeetingLinkLocal meetingAfterQuit = MeetLocalController.getInstance(
					mContext).updateMeetByMsg(user, meetMsgBeanQuit, 0, null);
			// For type 105 a null result is neither broadcast nor logged, unlike 103 and 104.
			if (meetingAfterQuit != null) {
				Intent intent = new Intent();
				intent.setAction("com.way.messageMeet");
				intent.putExtra("message",
						GsonUtils.toJson(meetingAfterQuit));
				intent.putExtra("messageType", msgTyep);
				mContext.sendBroadcast(intent);
			}
			break;
		case 300:
			Log.info(tag, "user change message content:" + msgTyep + " " + obj);
			// 通知客户的多终端改变
			removeUser();
			break;
		case 1001:

			// The object is stored by its runtime type, and any other type is ignored. A
			// DbException is caught here, so it never reaches run.
			try {
				if (obj instanceof MailMessage) {
					((MyApplication) mContext).getCurrentDbUtils().saveOrUpdate(
							(MailMessage) obj);
				} else if (obj instanceof LinkUser) {
					((MyApplication) mContext).getCurrentDbUtils().saveOrUpdate(
							(LinkUser) obj);
				} else if (obj instanceof MailAttachment) {
					((MyApplication) mContext).getCurrentDbUtils().save(
							(MailAttachment) obj);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 附件下载路径是否位于附件目录内
	 * 
	 * @param name
	 * @return
	 */
	private static boolean isInsideAttachFolder(String name) {
		try {
			// Canonical paths resolve "..", "." and symbolic links, so the check compares where
			// the files really are.
			String base = new File(Constant.PATH_ATTACH_MEET).getCanonicalPath();
			String target = new File(Constant.PATH_ATTACH_MEET + name)
					.getCanonicalPath();
			// Requiring base plus a separator means the base folder itself, or a sibling whose
			// name merely starts with the base name, does not count. If the base resolves to
			// /d/att, then "/x.png" gives /d/att/x.png (true), "/../x" gives /d/x (false) and
			// "2/x" gives /d/att2/x (false).
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			// When the path cannot be resolved, the answer is false, so the caller skips the
			// download.
			return false;
		}
	}

	/**
	 * 是否显示声音
	 * 
	 * @param title
	 * @param msg
	 */
	private void showNotifichation(String title, String msg) {

		// While the app is in the foreground, no notification is posted. At most a system sound
		// plays, and only when sound is allowed and recordUtil is not already playing.
		if (((MyApplication) mContext).checkAppIsTop()) {
			// 静音铃声
			if (((MyApplication) mContext).shouldPlaySound()) {
				// 是否播放
				if (!recordUtil.isPlaying()) {
					RecordUtil.playSystemSound(mContext);
				}
			}
			return;
		}

		// Defaults are replaced on each call, so a notification gets either the default sound or
		// the default lights, never both.
		if (((MyApplication) mContext).shouldPlaySound()) {
			mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
		} else {
			mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
		}
		mBuilder.setContentTitle(title).setContentText(msg);

		// Creates an intent for the Notification
		Intent resultIntent = new Intent(mContext, MainSlidingTabActivity.class);
		// SINGLE_TOP reuses MainSlidingTabActivity when it is already on top of the task instead
		// of stacking a new copy.
		resultIntent
				.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Creates the PendingIntent
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		// Builds the notification and issues it.

		((MyApplication) mContext).getNotificationManager().notify(notifyId,
				mBuilder.build());

	}

	/**
	 * 查询密会
	 * 
	 * @param meetID
	 */
	private void postGetMeetByMeetid(int meetID) {

		// Returns early when the meeting is already stored locally. If that lookup throws
		// DbException, the method falls through and fetches from the server anyway.
		try {
			MeetingLinkLocal meetingLinkLocal = ((MyApplication) mContext)
					.getCurrentDbUtils().findFirst(
							Selector.from(MeetingLinkLocal.class).where(
									"meetingId", "=", meetID));
			if (meetingLinkLocal != null) {
				return;
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("meetingId", meetID + "");
		// A synchronous form POST, so the worker thread waits for the response before handling the
		// next queued item.
		ResultHead<JsonElement> res = OKhttpController.getInstance().postFormSync(tag,
				com.fendanix.hiibook.config.Constant.BASE_URL, "/meeting/findMeeting", map);
		// The fetched meeting is not written here. It is wrapped as a type 1 message and queued
		// through addData, so it is stored and announced on this thread like a pushed new meeting.
		if (res.getCode() == 0) {
			// Code 0 is treated as success. Any other code, or a body that does not parse into a
			// MeetingView, is dropped without logging.
			MeetingView meetViews = GsonUtils.jsonToObj(res, MeetingView.class);
			if (meetViews != null) {
				NettyData nettyData = new NettyData();
				nettyData.setMsgTyep(1);
				nettyData.setObj(meetViews);
				addData(nettyData);
			}
		}
	}

	/**
	 * 踢出用户
	 */
	private void removeUser() {
		// A DbException from saving or querying is printed. Account changes made before it stay in
		// place.
		try {
			// 修改状态
			UserLocal curUser = ((MyApplication) mContext).getCurrentUser();
			Account account = ((MyApplication) mContext).getCurrentAccount();
			if (curUser != null) {
				// 关闭当前用户
				curUser.setStatus(0);
				// 修改账号选择
				if (account != null) {
					// Turns off automatic mail checking (-1) and disables the mail account, then
					// saves it into the app's shared Preferences.
					account.setAutomaticCheckIntervalMinutes(-1);
					account.setEnabled(false);
					account.save(Preferences.getPreferences(mContext));
				}

				((MyApplication) mContext).getCurrentDbUtils().saveOrUpdate(curUser);
				// The current user is saved with status 0 before this query, so it cannot be found
				// again. Only another logged-in user with status 1 can match.
				UserLocal findCurUser = ((MyApplication) mContext)
						.getCurrentDbUtils().findFirst(
								Selector.from(UserLocal.class).where("status",
										"=", 1));
				// When no other user is logged in, the client thread is interrupted and an
				// app-exit broadcast is sent. Otherwise the other user's mail account becomes the
				// default and that user becomes current.
				if (findCurUser == null) {
					((MyApplication) mContext).setCurrentUser(curUser);
					ClientThread clientThread = ((MyApplication) mContext)
							.getClientThread();
					if (clientThread != null) {
						clientThread.interrupt();
					}
					Intent intent = new Intent();
					intent.setAction("com.way.appExit");
					mContext.sendBroadcast(intent);
				} else {// 说明有登陆的
					curUser = findCurUser;
					Account curAccount = Preferences
							.getPreferences(mContext).getAccount(
									curUser.getMailUuid());
					Preferences.getPreferences(mContext).setDefaultAccount(
							curAccount);
					((MyApplication) mContext).setCurrentUser(curUser);
				}

				// After a switch, curUser refers to the newly current user, so the log shows that
				// user's email rather than the one taken offline.
				Log.info(tag, "退出账号" + curUser.getEmail());

			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
