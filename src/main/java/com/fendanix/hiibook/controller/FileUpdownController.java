/*
 * Uploads files to Qiniu storage, starts downloads, and turns each transfer event into local
 * status changes and broadcasts for meeting replies, meeting links and mail messages. Callers
 * either queue a TaskRunnalbe on the shared thread pool or call one of the public upload methods.
 * The upload paths compress images, get a time-stamped upload token from cache or from the server,
 * and hand the file to one lazily built UploadManager. Events reach a NettyFileSendListener; the
 * two default listeners wrap each event in a FileUpData and enqueue it on the application's task
 * worker. dispatchUpdate routes such a record by its upload flag and result type (1 progress, 2
 * success, 3 failure) to one of six handlers, which update the object at the index in curObj,
 * persist it and broadcast "com.way.filesend".
 */
package com.fendanix.hiibook.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.controller.listener.BatchUploadQiniuListener;
import com.fendanix.hiibook.downloader.FileDownloader;
import com.fendanix.hiibook.downloader.listener.OnDetectBigUrlFileListener;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.model.DiscoveryFile;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.netclient.res.FileUpData;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.services.FileDownloaderService;
import com.fendanix.hiibook.tasks.FileUpDataHandler;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.FileSizeUtil;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.ImgCompressManager;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.compress.ImageCompressor;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Process-wide singleton holding the Context and the UploadManager. The Context is cast to
 * MyApplication in the listeners and in TaskRunnalbe, so the first getInstance call must pass the
 * MyApplication object; any other Context makes those casts throw ClassCastException.
 */
public class FileUpdownController {
	/**
	 * Extra keys on every "com.way.filesend" broadcast: status (1 progress, 2 done, 3 failed, 4
	 * whole reply uploaded), the owning message, the current attachment, progress as a string, a
	 * description and the upload/download flag.
	 */
	public static final String RES_STATUS_KEY = "res_staus";
	public static final String RES_MSG_RLY_KEY = "res_msg_rly";
	public static final String RES_MSG_CUR_ATTACH_KEY = "res_msg_curAttach";
	public static final String RES_MSG_CUR_PROGRESS_KEY = "res_msg_cur_progress";
	public static final String RES_MSG_DESCRIPTION_KEY = "res_msg_description";
	public static final String RES_IS_UPLOAD_KEY = "res_is_upload";
	private String logTag = "FileUpdownController";
	private Context context;
	/**
	 * Created on the first getInstance call and never replaced, so a Context passed in any later
	 * call is ignored.
	 */
	private static FileUpdownController instance = null;
	/**
	 * Built on first use by uploadToQiniu, uploadBatchSync or uploadBatchAsync and then shared by
	 * all uploads.
	 */
	private UploadManager uploadManager;
	/**
	 * Default listener for downloads. It does no work on the calling thread: each event becomes a
	 * FileUpData with the download flag, queued on the application's task worker, so the status
	 * and UI updates run one after another and in arrival order.
	 */
	private NettyFileSendListener downloadListener = new NettyFileSendListener() {

		@Override
		public void onSuccess(Message serVerMsg, String addressKey, String msg, Object obj, Object curObj) {
			// sendResType 2 is the value dispatchUpdate reads as success.
			FileUpData fileUpData = new FileUpData();// FileUpData对象统一管理任务执行状态
			fileUpData.setSendResType(2);
			fileUpData.setAddressKey(addressKey);
			fileUpData.setMsg(msg);
			fileUpData.setObj(obj);
			fileUpData.setCurObj(curObj);
			// The upload flag decides whether dispatchUpdate picks the upload or the download
			// handlers; false sends this record to onDownloadSuccess.
			fileUpData.setUpload(false);
			((MyApplication) context).getTaskWorker().enqueue(new FileUpDataHandler(fileUpData, context));// 排队执行，状态更新，失败，成功，进度

		}

		@Override
		public void onFailure(String addressKey, String description, Object obj, Object curObj) {
			FileUpData fileUpData = new FileUpData();
			// sendResType 3 is the value dispatchUpdate reads as failure, and msg carries the
			// description to the failure handler.
			fileUpData.setSendResType(3);
			fileUpData.setAddressKey(addressKey);
			fileUpData.setMsg(description);
			fileUpData.setCurObj(curObj);
			fileUpData.setObj(obj);
			fileUpData.setUpload(false);
			((MyApplication) context).getTaskWorker().enqueue(new FileUpDataHandler(fileUpData, context));

		}

		@Override
		public void onProgress(String addressKey, boolean isUpload, Long progress, int fileType, Object obj, Object curObj) {
			FileUpData fileUpData = new FileUpData();
			// sendResType 1 is the value dispatchUpdate reads as progress.
			fileUpData.setSendResType(1);
			fileUpData.setAddressKey(addressKey);
			fileUpData.setUpload(isUpload);
			fileUpData.setProgress(progress);
			fileUpData.setFileType(fileType);
			fileUpData.setCurObj(curObj);
			fileUpData.setObj(obj);
			// This later setUpload(false) is the value that remains, so every progress record from
			// this listener goes to onDownloadProgress whatever isUpload the caller passed.
			fileUpData.setUpload(false);
			((MyApplication) context).getTaskWorker().enqueue(new FileUpDataHandler(fileUpData, context));

		}

	};
	/**
	 * Default listener for uploads, used when a caller passes null. It works like downloadListener
	 * but flags every record as an upload and keeps the server Message, whose obj holds the
	 * storage key.
	 */
	private NettyFileSendListener uploadListener = new NettyFileSendListener() {

		@Override
		public void onSuccess(Message serVerMsg, String addressKey, String msg, Object obj, Object curObj) {
			FileUpData fileUpData = new FileUpData();// FileUpData对象统一管理任务执行状态
			// onUploadSuccess reads the storage key from serVerMsg.obj; uploadToQiniu puts the key
			// returned by the upload there.
			fileUpData.setSerVerMsg(serVerMsg);
			fileUpData.setSendResType(2);
			fileUpData.setAddressKey(addressKey);
			fileUpData.setMsg(msg);
			fileUpData.setObj(obj);
			fileUpData.setCurObj(curObj);
			fileUpData.setUpload(true);
			((MyApplication) context).getTaskWorker().enqueue(new FileUpDataHandler(fileUpData, context));// 排队执行，状态更新，失败，成功，进度

		}

		@Override
		public void onFailure(String addressKey, String description, Object obj, Object curObj) {
			FileUpData fileUpData = new FileUpData();
			fileUpData.setSendResType(3);
			fileUpData.setAddressKey(addressKey);
			fileUpData.setMsg(description);
			fileUpData.setCurObj(curObj);
			fileUpData.setObj(obj);
			fileUpData.setUpload(true);
			((MyApplication) context).getTaskWorker().enqueue(new FileUpDataHandler(fileUpData, context));

		}

		@Override
		public void onProgress(String addressKey, boolean isUpload, Long progress, int fileType, Object obj, Object curObj) {
			FileUpData fileUpData = new FileUpData();
			fileUpData.setSendResType(1);
			fileUpData.setAddressKey(addressKey);
			fileUpData.setUpload(isUpload);
			fileUpData.setProgress(progress);
			fileUpData.setFileType(fileType);
			fileUpData.setCurObj(curObj);
			fileUpData.setObj(obj);
			// As in downloadListener, this final setUpload(true) wins over isUpload, so all
			// progress records go to onUploadProgress.
			fileUpData.setUpload(true);
			((MyApplication) context).getTaskWorker().enqueue(new FileUpDataHandler(fileUpData, context));

		}

	};

	/**
	 * Private, so instances come only from getInstance.
	 */
	private FileUpdownController(Context c) {
		context = c;
	}

	/**
	 * Returns the one shared instance and creates it on the first call with the given Context.
	 * There is no lock, so callers on different threads that arrive before the first instance
	 * exists could each build one.
	 */
	public static FileUpdownController getInstance(Context c) {
		if (instance == null) {
			if (instance == null) {
				instance = new FileUpdownController(c);
			}
			return instance;
		}
		return instance;
	}

	/**
	 * Same as queueTaskToPath with a null key; TaskRunnalbe then falls back to using the path as
	 * the key.
	 */
	public void queueTask(String path, boolean isUpload, Object obj, Object curObj, NettyFileSendListener listener) {
		queueTaskToPath(null, path, isUpload, obj, curObj, listener);
	}

	/**
	 * Packs the request into a TaskRunnalbe and runs it on the shared thread pool, so this returns
	 * at once. Results come back only through the listener; with a null listener the default
	 * upload or download listener is used.
	 */
	public void queueTaskToPath(String key, String path, boolean isUpload, Object obj, Object curObj, NettyFileSendListener listener) {
		TaskRunnalbe taskRunnalbe = new TaskRunnalbe(isUpload);
		taskRunnalbe.setFilePath(path);
		taskRunnalbe.setListener(listener);
		taskRunnalbe.setObj(obj);
		taskRunnalbe.setKey(key);
		taskRunnalbe.setCurObj(curObj);
		ThreadPoolExcuteUtils.getInstance().execute(taskRunnalbe);
	}

	/**
	 * Returns the cached general upload token if it is younger than differ milliseconds, else
	 * null. The application keeps it as "token,savedAtMillis". A differ of 0 means one hour,
	 * 3,600,000 ms: saved at 1,000,000 and read at 4,700,000 gives an age of 3,700,000, which is
	 * at least 3,600,000, so null. An empty value, a value that does not split into exactly two
	 * parts or a timestamp that does not parse all give null.
	 */
	private String getCachedQiniuToken(long differ) {
		if (differ == 0) {
			differ = 60 * 60 * 1000;
		}
		String token = ((MyApplication) context).getQiniuToken();
		if (!TextUtils.isEmpty(token)) {
			String[] strings = token.split(",");
			// A token that itself contains a comma splits into more than two parts and so always
			// counts as missing.
			if (strings.length == 2) {
				try {
					long time = Long.parseLong(strings[1]);
					// The age check uses >=, so a token exactly differ milliseconds old is already
					// treated as expired.
					if (System.currentTimeMillis() - time >= differ) {
						return null;
					}
					return strings[0];
				} catch (Exception e) {

				}
			}
		}
		return null;
	}

	/**
	 * Same rule as getCachedQiniuToken, but it reads the head-image token slot of the application.
	 * uploadImage uses it.
	 */
	private String getCachedFileToken(long differ) {
		if (differ == 0) {
			differ = 60 * 60 * 1000;
		}
		String token = ((MyApplication) context).getQiniuHeadImgToken();
		if (!TextUtils.isEmpty(token)) {
			String[] strings = token.split(",");
			if (strings.length == 2) {
				try {
					long time = Long.parseLong(strings[1]);
					if (System.currentTimeMillis() - time >= differ) {
						return null;
					}
					return strings[0];
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
	
	/**
	 * The Qiniu SDK's own upload hosts, read through the server-address setting.
	 */
	private static UploadManager newUploadManager() {
		// The Zone is built from two service addresses, and each host string first goes through
		// ServerAddress.of.
		return new UploadManager(new Configuration.Builder().zone(new Zone(
				new ServiceAddress(ServerAddress.of("http://upload.qiniu.com")),
				new ServiceAddress(ServerAddress.of("http://up.qiniu.com")))).build());
	}

	/**
	 * Same "token,savedAtMillis" rule with a one-hour default, but the value comes from SpCache
	 * under "qiniu_token_discoverImg_value". The batch uploads write fetched tokens back to that
	 * key, and uploadDiscoveryImage reads it.
	 */
	private String getCachedImageToken(long differ){

        //有效期1个小时
        if (differ == 0){
            differ = 60 * 60 * 1000;
        }
        final String qiniuToken = SpCache.getString("qiniu_token_discoverImg_value", "");
        if(!TextUtils.isEmpty(qiniuToken)) {
            String[] splitTmp = qiniuToken.split(",");
            if (splitTmp.length == 2) {
                try {
                    long failureTime = Long.parseLong(splitTmp[1]);
                    long cachedTime = System.currentTimeMillis() - failureTime;
                    // The comparison is strict here: a token exactly differ milliseconds old is
                    // returned by the other two getters as null, and here as null too, because
                    // only an age below differ returns the token.
                    if (cachedTime < differ) {
                        return splitTmp[0];
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    
	}

	/**
	 * Handles a successful upload after dispatchUpdate routes it here. For a reply it marks the
	 * attachment or media email as done, stores the storage key and posts the reply once all of
	 * its parts are finished. For a meeting link it marks the attachment and checks whether every
	 * attachment is done. For mail it marks the attachment and posts the mail reply right away.
	 * curObj must be an Integer index; a null would fail on unboxing in the range checks.
	 */
	private void onUploadSuccess(FileUpData fileUpData, String serverkey, String msg, Object obj, Object curObj) {
		Log.info(logTag, "上传成功" + serverkey);
		// When obj matches none of the three types, for example the null obj that uploadImage and
		// uploadDiscoveryImage pass, only the log line above runs.
		if (obj instanceof MeetingReplyLinkLocal) { // 上传附件结束，更新图片的呈现和媒体邮件的上传状态
			MeetingReplyLinkLocal replyLinkLocal = (MeetingReplyLinkLocal) obj;
			String qiniukey = "";
			// The key is the storage key that uploadToQiniu put in Message.obj; a record without a
			// Message, such as one from a custom listener, leaves it as an empty string.
			if (fileUpData != null && fileUpData.getSerVerMsg() != null) {
				qiniukey = fileUpData.getSerVerMsg().obj.toString();
			}
			switch (replyLinkLocal.getType()) {
			case 2:// 附件
				List<MeetingAnnexsLocal> annexs = replyLinkLocal.getMeetingAnnexs();
				// The reply stays in status 1 after one attachment finishes; only the all-done
				// check below moves it to 4.
				replyLinkLocal.setStatus(1);//  把整个消息的状态置为正在上传
				Integer curAttachPosition = (Integer) curObj;
				// The index check keeps an out-of-range curObj from touching the list; the
				// attachment is then left unchanged, but the all-done check below still runs.
				if (curAttachPosition >= 0 && curAttachPosition < annexs.size()) {
					annexs.get(curAttachPosition).setStatus(2); // 把附件一个文件上传成功
					annexs.get(curAttachPosition).setProgress(100L);
					MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, null, annexs.get(curAttachPosition), 2, null); // 更新附件状态
					annexs.get(curAttachPosition).setQiniuKey(qiniukey);//更新七牛返回的key到本地
					annexs.get(curAttachPosition).setStatus(2);
					replyLinkLocal.setMeetingAnnexs(annexs); // 复制附件list
				}
				if (annexs.size() > 0) {
					// checkAttachmentsDone looks the reply up by the first attachment's localId,
					// so this only works when all attachments of one reply share that localId.
					// Only when it reports all done is the reply set to 4, persisted, broadcast
					// and posted.
					if (MeetLocalController.getInstance(context).checkAttachmentsDone(annexs.get(0).getLocalId(), false)) {//判断所有附件是否都传完了
						replyLinkLocal.setStatus(4);// 把整个消息状态置为上传完成
						MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, null, null, 2, null);
						Intent intent = new Intent();
						intent.setAction("com.way.filesend");
						intent.putExtra(RES_STATUS_KEY, 4);
						intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal); // 要上传的数据对
						intent.putExtra(RES_MSG_CUR_ATTACH_KEY, annexs.get(curAttachPosition));
						intent.putExtra(RES_MSG_DESCRIPTION_KEY, msg);
						intent.putExtra(RES_IS_UPLOAD_KEY, true);
						context.sendBroadcast(intent);// 附件全部传完了，发了上传完成的广播，
						// The reply goes to the server only after every attachment has finished
						// uploading. The key passed is the one from this last completed upload.
						MessageRlyPostController.getInstance(context).postMeetingReply(replyLinkLocal, qiniukey);
					}

				}
				break;

			// Type 3 has a single media email, so one success finishes the whole reply: it goes
			// straight to status 4, is broadcast and is posted.
			case 3:
				replyLinkLocal.setStatus(4);// 把整个消息状态置为上传完成
				replyLinkLocal.getMediaEmail().setStatus(2);
				MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, replyLinkLocal.getMediaEmail(), null, 2, null);
				replyLinkLocal.getMediaEmail().setQiniuKey(qiniukey);//更新七牛返回的key到本地
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 4);
				intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal); // 要上传的数据对
				intent.putExtra(RES_MSG_DESCRIPTION_KEY, msg);
				intent.putExtra(RES_IS_UPLOAD_KEY, true);
				context.sendBroadcast(intent);// 附件全部传完了，发了上传完成的广播，
				MessageRlyPostController.getInstance(context).postMeetingReply(replyLinkLocal, qiniukey);
				break;

			default:
				break;
			}

		} else if (obj instanceof MeetingLinkLocal) {
			MeetingLinkLocal mMeetingLinkLocal = (MeetingLinkLocal) obj;
			Integer itemposition = (Integer) curObj;
			if (itemposition >= 0 && itemposition < mMeetingLinkLocal.getMeetingAnnexs().size()) {
				mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).setStatus(2);// 把附件一个文件上传成功
				MeetLocalController.getInstance(context).updateMeetingAnnex(mMeetingLinkLocal, mMeetingLinkLocal.getMeetingAnnexs().get(itemposition), 2);
			}
			// Starts at true and is cleared by any attachment not in status 2, so an empty
			// attachment list also counts as fully uploaded.
			boolean isreadPost = true;
			for (int i = 0; i < mMeetingLinkLocal.getMeetingAnnexs().size(); i++) {
				if (mMeetingLinkLocal.getMeetingAnnexs().get(i).getStatus() == 2) {
					Log.info(logTag, "attach index:" + i + " 上传成功 ");
				} else {
					isreadPost = false;
				}
			}
			Log.info(logTag, "isreadPost:" + isreadPost);
			// Only the in-memory status changes here; no broadcast is sent and nothing is
			// persisted for the meeting link as a whole.
			if (isreadPost) {
				mMeetingLinkLocal.setStatus(4);// 把整个消息状态置为上传完成
			}

		} else if (obj instanceof MailUserMessage) {
			MailUserMessage message = (MailUserMessage) obj;
			Integer itemposition = (Integer) curObj;
			// The mail reply is posted after each successful attachment, inside the index check,
			// so a mail with three attachments leads to three postMailReply calls.
			if (itemposition >= 0 && itemposition < message.getAttachs().size()) {
				message.getAttachs().get(itemposition).setStatus(2);// 把附件一个文件上传成功
				message.getAttachs().get(itemposition).setProgress(100L);
				MessageLocalController.getInstance(context).updateAttachment(message, message.getAttachs().get(itemposition));
				String qiniukey = "";
				if (fileUpData != null && fileUpData.getSerVerMsg() != null) {
					qiniukey = fileUpData.getSerVerMsg().obj.toString();
				}
				message.getAttachs().get(itemposition).setQiniuKey(qiniukey);
				Log.info(logTag, "邮件附件attach status:" + message.getAttachs().get(itemposition).getStatus());
				MessageRlyPostController.getInstance(context).postMailReply(message, qiniukey);
			}
		}
	}




	/**
	 * Turns upload progress into throttled broadcasts. A database write happens only on the first
	 * move of an item into status 1. A broadcast goes out when the item is not yet in status 1,
	 * when progress reaches 100, or when progress has moved past the last stored value by more
	 * than the threshold (1 for meeting items, 15 for mail).
	 */
	private void onUploadProgress(String address, boolean isUpload, Long progress, int fileType, Object obj, Object curObj) {
		if (obj instanceof MeetingReplyLinkLocal) {// 媒体邮件
			MeetingReplyLinkLocal replyLinkLocal = (MeetingReplyLinkLocal) obj;
			switch (replyLinkLocal.getType()) {
			case 2:// 附件
				List<MeetingAnnexsLocal> annexs = replyLinkLocal.getMeetingAnnexs(); // 把整个消息的变成上传状态
				replyLinkLocal.setStatus(1);
				Integer curAttachPosition = (Integer) curObj;
				// Throttle with a step of 1: with a stored 40, a report of 41 is skipped because
				// 41 - 40 = 1 is not above 1, and 42 is broadcast. Progress is stored only when a
				// broadcast is sent, so each step is measured from the last value that was
				// broadcast.
				if (curAttachPosition >= 0 && curAttachPosition < annexs.size() && (annexs.get(curAttachPosition).getStatus() != 1 || progress >= 100L// 最大
						|| progress - annexs.get(curAttachPosition).getProgress() > 1)) {// 补丁，当等于1的时候直接在不进行UI回调
					if (annexs.get(curAttachPosition).getStatus() != 1) { // 有必要才会去更新状态，不然数据库遍历太频繁了
						// A reply with a non-zero localId is passed along so its own row can be
						// updated; without one, null is passed and only the attachment is updated.
						if (replyLinkLocal.getLocalId() != null && replyLinkLocal.getLocalId() != 0) {// 发件箱草稿
							annexs.get(curAttachPosition).setStatus(1); // 附件状态
							MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, null, annexs.get(curAttachPosition), 1, null);
						} else {// 邮件列表
							annexs.get(curAttachPosition).setStatus(1); // 附件状态
							MeetLocalController.getInstance(context).updateReplyStatus(null, null, annexs.get(curAttachPosition), 1, null);
						}
					}
					annexs.get(curAttachPosition).setProgress(progress);// 附件上传进度
					Intent intent = new Intent();
					intent.setAction("com.way.filesend");
					intent.putExtra(RES_STATUS_KEY, 1);
					intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal); // 要上传的数据对
					intent.putExtra(RES_MSG_CUR_ATTACH_KEY, annexs.get(curAttachPosition));
					intent.putExtra(RES_MSG_CUR_PROGRESS_KEY, progress + "");
					intent.putExtra(RES_IS_UPLOAD_KEY, true);
					context.sendBroadcast(intent);// 更新附件上传进度
				}

				break;
			// Media-email progress is not throttled: after the first move to status 1, every
			// report becomes a broadcast.
			case 3: // 媒体邮件
				replyLinkLocal.setStatus(1);// 把整个消息付状态都更新成上传
				// The status check keeps the database write to the first progress report of the
				// media email.
				if (replyLinkLocal.getMediaEmail().getStatus() != 1) {
					replyLinkLocal.getMediaEmail().setStatus(1);
					if (replyLinkLocal.getLocalId() != null && replyLinkLocal.getLocalId() != 0) {// 发件箱草稿
						MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, replyLinkLocal.getMediaEmail(), null, 1, null);
					} else {// 邮件列表
						MeetLocalController.getInstance(context).updateReplyStatus(null, replyLinkLocal.getMediaEmail(), null, 1, null);
					}
				}
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 1);
				intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal); // 要上传的数据对
				intent.putExtra(RES_MSG_CUR_PROGRESS_KEY, progress + "");
				intent.putExtra(RES_IS_UPLOAD_KEY, true);
				context.sendBroadcast(intent);
				break;

			// Same throttle and status handling as type 2, for the photo and voice attachment
			// list.
			case 4: // 相片和语音
				List<MeetingAnnexsLocal> annexs_1 = replyLinkLocal.getMeetingAnnexs(); // 把整个消息的变成上传状态
				replyLinkLocal.setStatus(1);
				Integer curAttachPosition_1 = (Integer) curObj;
				if (curAttachPosition_1 >= 0 && curAttachPosition_1 < annexs_1.size() && (annexs_1.get(curAttachPosition_1).getStatus() != 1 || progress >= 100L// 最大
						|| progress - annexs_1.get(curAttachPosition_1).getProgress() > 1)) {// 补丁，当等于1的时候直接在不进行UI回调
					if (annexs_1.get(curAttachPosition_1).getStatus() != 1) { // 有必要才会去更新状态，不然数据库遍历太频繁了
						annexs_1.get(curAttachPosition_1).setStatus(1); // 附件状态
						if (replyLinkLocal.getLocalId() != null && replyLinkLocal.getLocalId() != 0) {// 发件箱草稿
							MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, null, annexs_1.get(curAttachPosition_1), 1, null);
						} else {// 邮件列表
							MeetLocalController.getInstance(context).updateReplyStatus(null, null, annexs_1.get(curAttachPosition_1), 1, null);
						}
					}
					annexs_1.get(curAttachPosition_1).setProgress(progress);// 附件上传进度
					Intent intent_1 = new Intent();
					intent_1.setAction("com.way.filesend");
					intent_1.putExtra(RES_STATUS_KEY, 1);
					intent_1.putExtra(RES_MSG_RLY_KEY, replyLinkLocal); // 要上传的数据对
					intent_1.putExtra(RES_MSG_CUR_ATTACH_KEY, annexs_1.get(curAttachPosition_1));
					intent_1.putExtra(RES_MSG_CUR_PROGRESS_KEY, progress + "");
					intent_1.putExtra(RES_IS_UPLOAD_KEY, true);
					context.sendBroadcast(intent_1);
				}
				break;

			default:
				break;
			}

		} else if (obj instanceof MeetingLinkLocal) {
			MeetingLinkLocal mMeetingLinkLocal = (MeetingLinkLocal) obj;
			Integer itemposition = (Integer) curObj;
			if (itemposition >= 0 && itemposition < mMeetingLinkLocal.getMeetingAnnexs().size()) {
				// Same step-of-1 throttle as for replies: status not yet 1, progress at 100 or
				// more, or a jump of more than 1 since the stored value.
				if (mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).getStatus() != 1 || progress >= 100L// 最大
						|| progress - mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).getProgress() > 1) {
					mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).setStatus(1);
					mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).setProgress(progress);
					mMeetingLinkLocal.setStatus(1);
					mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).setProgress(progress);
					if (mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).getStatus() != 1) {
						mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).setStatus(1);
						MeetLocalController.getInstance(context).updateMeetingAnnex(mMeetingLinkLocal, mMeetingLinkLocal.getMeetingAnnexs().get(itemposition), 1);
					}
					Intent intent = new Intent();
					intent.setAction("com.way.filesend");
					intent.putExtra(RES_STATUS_KEY, 1);
					intent.putExtra(RES_MSG_RLY_KEY, mMeetingLinkLocal); // 要上传的数据对
					intent.putExtra(RES_MSG_CUR_ATTACH_KEY, (Serializable) mMeetingLinkLocal.getMeetingAnnexs().get(itemposition));
					intent.putExtra(RES_MSG_CUR_PROGRESS_KEY, progress + "");
					intent.putExtra(RES_IS_UPLOAD_KEY, true);
					context.sendBroadcast(intent);// 更新附件上传进度
				}
			}
		} else if (obj instanceof MailUserMessage) {
			Log.info(logTag, "upload progress MailUserMessage");
			MailUserMessage message = (MailUserMessage) obj;
			Integer itemposition = (Integer) curObj;
			if (itemposition >= 0 && itemposition < message.getAttachs().size()) {
				MailAttachment attach = message.getAttachs().get(itemposition);
				// Mail uses a coarser step of 15: with a stored 20, a report of 35 is skipped (a
				// difference of 15) and 36 is broadcast. Progress 100 always passes, so the final
				// value is never dropped.
				if (attach.getStatus() != 1 || progress >= 100L// 最大
						|| progress - attach.getProgress() > 15) {
					if (attach.getStatus() != 1) {
						attach.setStatus(1);
						MessageLocalController.getInstance(context).updateAttachment(message, message.getAttachs().get(itemposition));
					}
					attach.setProgress(progress);
					Intent intent = new Intent();
					intent.setAction("com.way.filesend");
					intent.putExtra(RES_STATUS_KEY, 1);
					intent.putExtra(RES_MSG_RLY_KEY, message); // 要上传的数据对
					intent.putExtra(RES_MSG_CUR_ATTACH_KEY, attach);
					intent.putExtra(RES_MSG_CUR_PROGRESS_KEY, progress + "");
					intent.putExtra(RES_IS_UPLOAD_KEY, true);
					context.sendBroadcast(intent);// 更新附件上传进度
				}
			}
		}
	}

	/**
	 * Marks the failed item as status 3, persists it and broadcasts status 3 with the description.
	 * For replies the whole reply is set to 3, and for meeting links the link is set to 3. For
	 * mail only the attachment changes. An out-of-range index gives no broadcast for attachment
	 * types, although for replies and meeting links the message status is still changed first.
	 */
	private void onUploadFailure(String address, String description, Object obj, Object curObj) {
		Log.info(logTag, "上传失败" + description);
		if (obj instanceof MeetingReplyLinkLocal) {
			MeetingReplyLinkLocal replyLinkLocal = (MeetingReplyLinkLocal) obj;
			switch (replyLinkLocal.getType()) {
			case 2:// 附件
				List<MeetingAnnexsLocal> annexs = replyLinkLocal.getMeetingAnnexs();
				replyLinkLocal.setStatus(3);//  把整个消息状态置为失败
				Integer curAttachPosition = (Integer) curObj;
				if (curAttachPosition >= 0 && curAttachPosition < annexs.size()) {
					annexs.get(curAttachPosition).setStatus(3);  // 附件消息状态即附件状态
					// The same localId rule as for progress decides whether the reply row is
					// updated together with the attachment.
					if (replyLinkLocal.getLocalId() != null && replyLinkLocal.getLocalId() != 0) {// 发件箱草稿
						MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, null, annexs.get(curAttachPosition), 3, null);
					} else {// 邮件列表
						MeetLocalController.getInstance(context).updateReplyStatus(null, null, annexs.get(curAttachPosition), 3, null); // 更新附件状态
					}
					Intent intent = new Intent();
					intent.setAction("com.way.filesend");
					intent.putExtra(RES_STATUS_KEY, 3);
					intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal); // 要上传的数据对
					intent.putExtra(RES_MSG_CUR_ATTACH_KEY, annexs.get(curAttachPosition));
					intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
					intent.putExtra(RES_IS_UPLOAD_KEY, true);
					context.sendBroadcast(intent);
				}
				break;

			// Type 3 fails the media email and the whole reply, with no index involved.
			case 3:
				replyLinkLocal.setStatus(3);// 把整个消息状态置为失败
				replyLinkLocal.getMediaEmail().setStatus(3);
				if (replyLinkLocal.getLocalId() != null && replyLinkLocal.getLocalId() != 0) {// 发件箱草稿
					MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, replyLinkLocal.getMediaEmail(), null, 3, null);
				} else {// 邮件列表
					MeetLocalController.getInstance(context).updateReplyStatus(null, replyLinkLocal.getMediaEmail(), null, 3, null);
				}
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 3);
				intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal); // 要上传的数据对
				intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
				intent.putExtra(RES_IS_UPLOAD_KEY, true);
				context.sendBroadcast(intent);
				break;

			// Type 4 fails both the media email and the attachment at the index, and persists them
			// together. A null media email would throw here, before the index is checked.
			case 4:
				List<MeetingAnnexsLocal> annexs_01 = replyLinkLocal.getMeetingAnnexs();
				replyLinkLocal.setStatus(3);//  把整个消息状态置为失败
				replyLinkLocal.getMediaEmail().setStatus(3);
				Integer curAttachPosition_01 = (Integer) curObj;
				if (curAttachPosition_01 >= 0 && curAttachPosition_01 < annexs_01.size()) {
					annexs_01.get(curAttachPosition_01).setStatus(3);  // 附件消息状态即附件状态
					if (replyLinkLocal.getLocalId() != null && replyLinkLocal.getLocalId() != 0) {// 发件箱草稿
						MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, replyLinkLocal.getMediaEmail(), annexs_01.get(curAttachPosition_01), 3, null);
					} else {// 邮件列表
						MeetLocalController.getInstance(context).updateReplyStatus(null, replyLinkLocal.getMediaEmail(), annexs_01.get(curAttachPosition_01), 3, null); // 更新附件状态
					}
					Intent intent_01 = new Intent();
					intent_01.setAction("com.way.filesend");
					intent_01.putExtra(RES_STATUS_KEY, 3);
					intent_01.putExtra(RES_MSG_RLY_KEY, replyLinkLocal); // 要上传的数据对
					intent_01.putExtra(RES_MSG_CUR_ATTACH_KEY, annexs_01.get(curAttachPosition_01));
					intent_01.putExtra(RES_MSG_DESCRIPTION_KEY, description);
					intent_01.putExtra(RES_IS_UPLOAD_KEY, true);
					context.sendBroadcast(intent_01);
				}
				break;
			default:
				break;
			}

		} else if (obj instanceof MeetingLinkLocal) {
			// The status changes, database write and broadcast all depend on the index being in
			// range, so a bad index leaves everything unchanged.
			MeetingLinkLocal mMeetingLinkLocal = (MeetingLinkLocal) obj;
			Integer itemposition = (Integer) curObj;
			if (itemposition >= 0 && itemposition < mMeetingLinkLocal.getMeetingAnnexs().size()) {
				mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).setStatus(3);
				mMeetingLinkLocal.setStatus(3);
				MeetLocalController.getInstance(context).updateMeetingAnnex(mMeetingLinkLocal, mMeetingLinkLocal.getMeetingAnnexs().get(itemposition), 3);
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 3);
				intent.putExtra(RES_MSG_RLY_KEY, mMeetingLinkLocal); // 要上传的数据对
				intent.putExtra(RES_MSG_CUR_ATTACH_KEY, (Serializable) mMeetingLinkLocal.getMeetingAnnexs().get(itemposition));
				intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
				intent.putExtra(RES_IS_UPLOAD_KEY, true);
				context.sendBroadcast(intent);
			}
		} else if (obj instanceof MailUserMessage) {
			// The mail failure broadcast carries no current-attachment extra, unlike the other
			// branches; receivers get only the message and the description.
			MailUserMessage message = (MailUserMessage) obj;
			Integer itemposition = (Integer) curObj;
			if (itemposition >= 0 && itemposition < message.getAttachs().size()) {
				MailAttachment attach = message.getAttachs().get(itemposition);
				attach.setStatus(3);
				MessageLocalController.getInstance(context).updateAttachment(message, message.getAttachs().get(itemposition));
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 3);
				intent.putExtra(RES_MSG_RLY_KEY, message); // 要上传的数据对
				intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
				intent.putExtra(RES_IS_UPLOAD_KEY, true);
				context.sendBroadcast(intent);

			}
		}
	}




	/**
	 * Marks a finished download as status 2, persists it and broadcasts status 2 with the upload
	 * flag false. Attachments of file type 12 are merged archives: they are split back into their
	 * parts next to the downloaded file before the status is saved.
	 */
	private void onDownloadSuccess(String address, String description, Object obj, Object curObj) {
		Log.info(logTag, address + " 下载成功");
		if (obj instanceof MeetingReplyLinkLocal) {// 媒体邮件
			MeetingReplyLinkLocal replyLinkLocal = (MeetingReplyLinkLocal) obj;
			// The reply as a whole is set to 2 at once, before the type switch, so even an unknown
			// type or a bad index leaves it in status 2.
			replyLinkLocal.setStatus(2);
			switch (replyLinkLocal.getType()) {
			case 2:// 附件，图片，文件，语音
				List<MeetingAnnexsLocal> annexs = replyLinkLocal.getMeetingAnnexs();
				Integer curAttachPosition = (Integer) curObj;
				if (curAttachPosition >= 0 && curAttachPosition < annexs.size()) {
					annexs.get(curAttachPosition).setStatus(2);
					// The split runs synchronously on the task worker before the database update
					// and broadcast, so receivers see status 2 only after the parts exist.
					if (annexs.get(curAttachPosition).getFileType() == 12) {
						String path = annexs.get(curAttachPosition).getTargetPathHashCodePath();
						// The output folder is the path with the file name removed: for "/d/x.zip"
						// named "x.zip" it is "/d/", and the parts use the base name "x".
						String out = path.replace(annexs.get(curAttachPosition).getAnnexName(), "");
						FileMergeUtils.splitMergedFile(path, out, FileMergeUtils.removeExtension(annexs.get(curAttachPosition).getAnnexName()));
					}
					if (replyLinkLocal.getLocalId() != null && replyLinkLocal.getLocalId() != 0) {// 发件箱草稿
						MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, null, annexs.get(curAttachPosition), 2, null);
					} else {// 邮件列表
						MeetLocalController.getInstance(context).updateReplyStatus(null, null, annexs.get(curAttachPosition), 2, null); // 更新附件状态
					}
					Intent intent = new Intent();
					intent.setAction("com.way.filesend");
					intent.putExtra(RES_STATUS_KEY, 2);
					intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal);
					intent.putExtra(RES_MSG_CUR_ATTACH_KEY, annexs.get(curAttachPosition));
					intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
					intent.putExtra(RES_IS_UPLOAD_KEY, false);
					context.sendBroadcast(intent);
				}

				break;

			case 3:
				replyLinkLocal.getMediaEmail().setStatus(2);
				if (replyLinkLocal.getLocalId() != null && replyLinkLocal.getLocalId() != 0) {// 发件箱草稿
					MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, replyLinkLocal.getMediaEmail(), null, 2, null);
				} else {// 邮件列表
					MeetLocalController.getInstance(context).updateReplyStatus(null, replyLinkLocal.getMediaEmail(), null, 2, null);
				}
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 2);
				intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal);
				intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
				intent.putExtra(RES_IS_UPLOAD_KEY, false);
				context.sendBroadcast(intent);
				break;

			// The index selects an attachment in the list, and -1 selects the recording held as
			// the media email.
			case 4:// 音频数据
				List<MeetingAnnexsLocal> audioannexs = replyLinkLocal.getMeetingAnnexs();
				Integer audioCurAttachPosition = (Integer) curObj;
				if (audioCurAttachPosition >= 0 && audioCurAttachPosition < audioannexs.size()) {
					audioannexs.get(audioCurAttachPosition).setStatus(2);
					if (replyLinkLocal.getLocalId() != null && replyLinkLocal.getLocalId() != 0) {// 发件箱草稿
						MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, null, audioannexs.get(audioCurAttachPosition), 2, null);
					} else {// 邮件列表
						MeetLocalController.getInstance(context).updateReplyStatus(null, null, audioannexs.get(audioCurAttachPosition), 2, null); // 更新附件状态
					}
					Intent intent_audio = new Intent();
					intent_audio.setAction("com.way.filesend");
					intent_audio.putExtra(RES_STATUS_KEY, 2);
					intent_audio.putExtra(RES_MSG_RLY_KEY, replyLinkLocal);
					intent_audio.putExtra(RES_MSG_CUR_ATTACH_KEY, audioannexs.get(audioCurAttachPosition));
					intent_audio.putExtra(RES_MSG_DESCRIPTION_KEY, description);
					intent_audio.putExtra(RES_IS_UPLOAD_KEY, false);
					context.sendBroadcast(intent_audio);
				} else if (audioCurAttachPosition == -1) {// 录音
					MediaEmailLocal mMediaEmailLocal = replyLinkLocal.getMediaEmail();
					if (mMediaEmailLocal != null) {
						mMediaEmailLocal.setStatus(2);
						Intent mIntent = new Intent();
						mIntent.setAction("com.way.filesend");
						mIntent.putExtra(RES_STATUS_KEY, 2);
						mIntent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal);
						mIntent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
						mIntent.putExtra(RES_IS_UPLOAD_KEY, false);
						context.sendBroadcast(mIntent);
					}
				}
				break;

			default:
				break;
			}
		} else if (obj instanceof MeetingLinkLocal) {
			MeetingLinkLocal mMeetingLinkLocal = (MeetingLinkLocal) obj;
			Integer itemposition = (Integer) curObj;
			if (itemposition >= 0 && itemposition < mMeetingLinkLocal.getMeetingAnnexs().size()) {
				mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).setStatus(2);
				MeetLocalController.getInstance(context).updateMeetingAnnex(mMeetingLinkLocal, mMeetingLinkLocal.getMeetingAnnexs().get(itemposition), 2);
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 2);
				intent.putExtra(RES_MSG_RLY_KEY, mMeetingLinkLocal);
				intent.putExtra(RES_MSG_CUR_ATTACH_KEY, (Serializable) mMeetingLinkLocal.getMeetingAnnexs().get(itemposition));
				intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
				intent.putExtra(RES_IS_UPLOAD_KEY, false);
				context.sendBroadcast(intent);// 附件下载完了
			}

		} else if (obj instanceof MailUserMessage) {
			// The mail message becomes status 2 even when the index is out of range and no
			// attachment is touched.
			MailUserMessage message = (MailUserMessage) obj;
			message.getMailMessage().setStatus(2);
			Integer itemposition = (Integer) curObj;
			if (itemposition >= 0 && itemposition < message.getAttachs().size()) {
				MailAttachment attach = message.getAttachs().get(itemposition);
				attach.setStatus(2);
				// Same archive split as for reply attachments, here keyed on the attachment's type
				// field and its name.
				if (attach.getType() == 12) {
					String path = attach.getTargetPathHashCodePath();
					String out = path.replace(attach.getName(), "");
					FileMergeUtils.splitMergedFile(path, out, FileMergeUtils.removeExtension(attach.getName()));
				}
				MessageLocalController.getInstance(context).updateAttachment(message, message.getAttachs().get(itemposition));
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 2);
				intent.putExtra(RES_MSG_RLY_KEY, message);
				intent.putExtra(RES_MSG_CUR_ATTACH_KEY, attach);
				intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
				intent.putExtra(RES_IS_UPLOAD_KEY, false);
				context.sendBroadcast(intent);// 附件下载完了

			}
		}

	}

	/**
	 * Records download progress and broadcasts every report, with no step throttle as for uploads.
	 * The database is touched only on an item's first move into status 1, so repeated reports cost
	 * only a broadcast.
	 */
	private void onDownloadProgress(String address, boolean isUpload, Long progress, int fileType, Object obj, Object curObj) {
		if (obj instanceof MeetingReplyLinkLocal) {// 媒体邮件
			MeetingReplyLinkLocal replyLinkLocal = (MeetingReplyLinkLocal) obj;
			// The reply status is set to 2 on every progress report before the type switch.
			replyLinkLocal.setStatus(2); // 发送附件装填置为下载状态
			switch (replyLinkLocal.getType()) {
			case 2:// 附件
				List<MeetingAnnexsLocal> annexs = replyLinkLocal.getMeetingAnnexs();
				Integer curAttachPosition = (Integer) curObj;
				if (curAttachPosition >= 0 && curAttachPosition < annexs.size()) {
					annexs.get(curAttachPosition).setProgress(progress);
					// Writes once per attachment: later reports find status 1 already and only
					// update the in-memory progress and broadcast.
					if (annexs.get(curAttachPosition).getStatus() != 1) { // 有必要才会去更新状态，不然数据库遍历太频繁了
						annexs.get(curAttachPosition).setStatus(1); // 附件状态即消息状态
						MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, null, annexs.get(curAttachPosition), 2, null);
					}
					Intent intent = new Intent();
					intent.setAction("com.way.filesend");
					intent.putExtra(RES_STATUS_KEY, 1);
					intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal);
					intent.putExtra(RES_MSG_CUR_ATTACH_KEY, annexs.get(curAttachPosition));
					intent.putExtra(RES_MSG_CUR_PROGRESS_KEY, progress + "");
					intent.putExtra(RES_IS_UPLOAD_KEY, false);
					context.sendBroadcast(intent);
				}
				break;

			case 3:
				// Type 3 is the single media email, so no index is read; a type other than 2 or 3
				// produces no broadcast at all.
				if (replyLinkLocal.getMediaEmail().getStatus() != 1) { // 有必要才会去更新状态，不然数据库遍历太频繁了
					replyLinkLocal.getMediaEmail().setStatus(1);
					MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, replyLinkLocal.getMediaEmail(), null, 2, null);
				}
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 1);
				intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal);
				intent.putExtra(RES_MSG_CUR_PROGRESS_KEY, progress + "");
				intent.putExtra(RES_IS_UPLOAD_KEY, false);
				context.sendBroadcast(intent);
				break;

			default:
				break;
			}

		} else if (obj instanceof MeetingLinkLocal) {
			// Unlike onUploadProgress, the status is checked before being set here, so the first
			// report persists status 1 and later ones skip the write.
			MeetingLinkLocal mMeetingLinkLocal = (MeetingLinkLocal) obj;
			Integer itemposition = (Integer) curObj;
			if (itemposition >= 0 && itemposition < mMeetingLinkLocal.getMeetingAnnexs().size()) {
				mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).setProgress(progress);
				if (mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).getStatus() != 1) {
					mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).setStatus(1);
					MeetLocalController.getInstance(context).updateMeetingAnnex(mMeetingLinkLocal, mMeetingLinkLocal.getMeetingAnnexs().get(itemposition), 1);
				}
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 1);
				intent.putExtra(RES_MSG_RLY_KEY, mMeetingLinkLocal);
				intent.putExtra(RES_MSG_CUR_ATTACH_KEY, (Serializable) mMeetingLinkLocal.getMeetingAnnexs().get(itemposition));
				intent.putExtra(RES_MSG_CUR_PROGRESS_KEY, progress + "");
				intent.putExtra(RES_IS_UPLOAD_KEY, false);
				context.sendBroadcast(intent);
			}
		} else if (obj instanceof MailUserMessage) {
			// The mail message is set to status 1 on every report, whether or not the index is
			// valid.
			MailUserMessage message = (MailUserMessage) obj;
			message.getMailMessage().setStatus(1);
			Integer itemposition = (Integer) curObj;
			if (itemposition >= 0 && itemposition < message.getAttachs().size()) {
				MailAttachment attach = message.getAttachs().get(itemposition);
				attach.setProgress(progress);
				if (attach.getStatus() != 1) {
					attach.setStatus(1);
					MessageLocalController.getInstance(context).updateAttachment(message, message.getAttachs().get(itemposition));
				}
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 1);
				intent.putExtra(RES_MSG_RLY_KEY, message);
				if (attach != null) {
					intent.putExtra(RES_MSG_CUR_ATTACH_KEY, attach);
				}
				intent.putExtra(RES_MSG_CUR_PROGRESS_KEY, progress + "");
				intent.putExtra(RES_IS_UPLOAD_KEY, false);
				context.sendBroadcast(intent);// 更新附件下载进度
			}
		}
	}

	/**
	 * Marks a failed download as status 3 on the item, persists it and broadcasts status 3 with
	 * the description. For replies and mail the owning message is set to 2 on failure; only the
	 * item carries the failure status.
	 */
	private void onDownloadFailure(String address, String description, Object obj, Object curObj) {
		Log.info(logTag, address + " 下载失败");
		if (obj instanceof MeetingReplyLinkLocal) {
			MeetingReplyLinkLocal replyLinkLocal = (MeetingReplyLinkLocal) obj;
			replyLinkLocal.setStatus(2);
			switch (replyLinkLocal.getType()) {
			case 2:// 附件
				List<MeetingAnnexsLocal> annexs = replyLinkLocal.getMeetingAnnexs();
				Integer curAttachPosition = (Integer) curObj;
				if (curAttachPosition >= 0 && curAttachPosition < annexs.size()) {
					// Only the attachment gets status 3; the reply keeps the 2 set above.
					annexs.get(curAttachPosition).setStatus(3); // 把消息的状态置为下载失败，但是可能不成熟
					MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, null, annexs.get(curAttachPosition), 2, null);
					Intent intent = new Intent();
					intent.setAction("com.way.filesend");
					intent.putExtra(RES_STATUS_KEY, 3);
					intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal);
					intent.putExtra(RES_MSG_CUR_ATTACH_KEY, annexs.get(curAttachPosition));
					intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
					intent.putExtra(RES_IS_UPLOAD_KEY, false);
					context.sendBroadcast(intent);
				}
				break;

			case 3:
				replyLinkLocal.getMediaEmail().setStatus(3);
				MeetLocalController.getInstance(context).updateReplyStatus(replyLinkLocal, replyLinkLocal.getMediaEmail(), null, 2, null);
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 3);
				intent.putExtra(RES_MSG_RLY_KEY, replyLinkLocal);
				intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
				intent.putExtra(RES_IS_UPLOAD_KEY, false);
				context.sendBroadcast(intent);
				break;

			default:
				break;
			}

		} else if (obj instanceof MeetingLinkLocal) {
			MeetingLinkLocal mMeetingLinkLocal = (MeetingLinkLocal) obj;
			Integer itemposition = (Integer) curObj;
			if (itemposition >= 0 && itemposition < mMeetingLinkLocal.getMeetingAnnexs().size()) {
				mMeetingLinkLocal.getMeetingAnnexs().get(itemposition).setStatus(3);
				MeetLocalController.getInstance(context).updateMeetingAnnex(mMeetingLinkLocal, mMeetingLinkLocal.getMeetingAnnexs().get(itemposition), 3);
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 3);
				intent.putExtra(RES_MSG_RLY_KEY, mMeetingLinkLocal);
				intent.putExtra(RES_MSG_CUR_ATTACH_KEY, (Serializable) mMeetingLinkLocal.getMeetingAnnexs().get(itemposition));
				intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
				intent.putExtra(RES_IS_UPLOAD_KEY, false);
				context.sendBroadcast(intent);
			}
		} else if (obj instanceof MailUserMessage) {
			// The mail message is set to 2 before the index check, so even a bad index changes it.
			MailUserMessage message = (MailUserMessage) obj;
			message.getMailMessage().setStatus(2);
			Integer itemposition = (Integer) curObj;
			if (itemposition >= 0 && itemposition < message.getAttachs().size()) {
				MailAttachment attach = message.getAttachs().get(itemposition);
				attach.setStatus(3);
				MessageLocalController.getInstance(context).updateAttachment(message, attach);
				Intent intent = new Intent();
				intent.setAction("com.way.filesend");
				intent.putExtra(RES_STATUS_KEY, 3);
				intent.putExtra(RES_MSG_RLY_KEY, message);
				intent.putExtra(RES_MSG_CUR_ATTACH_KEY, attach);
				intent.putExtra(RES_MSG_DESCRIPTION_KEY, description);
				intent.putExtra(RES_IS_UPLOAD_KEY, false);
				context.sendBroadcast(intent);

			}
		}
	}

	/**
	 * Sends one file with the shared UploadManager and reports through listener, or uploadListener
	 * when it is null. Progress and completion come from the SDK's handlers and are moved onto the
	 * shared thread pool before the listener is called. When isUpload is false no callback is ever
	 * made, not even on failure. The storage key and token must come from the caller.
	 */
	private void uploadToQiniu(final String filePath, String key, String token, final Object obj, final Object curObj, final boolean isUpload, final NettyFileSendListener listener) {
		final NettyFileSendListener callback;
		if (listener == null) {
			callback = uploadListener;
		} else {
			callback = listener;
		}
		try {
			// The manager is built on first use and kept; the batch methods check the same field.
			if (uploadManager == null) {
				uploadManager = newUploadManager();
			}
			// The UploadOptions arguments here are no extra parameters, no MIME type, CRC check
			// off, this progress handler and no cancellation signal.
			UploadOptions uploadOptions = new UploadOptions(null, null, false,
					new UpProgressHandler() {
						@Override
						public void progress(String key, double percent) {
							Log.info(logTag,
									"七牛上传progress:" + percent + "\n" + key);
							// The SDK reports a fraction from 0 to 1; it is scaled to percent and
							// rounded, so 0.456 becomes 45.6 and then 46, the value the progress
							// handlers compare with 100.
							percent*=100;
							final long p = Math.round(percent);
							// Each progress report becomes a separate pool task, so with several
							// pool threads the listener calls can overlap.
							if (isUpload)
								ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
									@Override
									public void run() {
										callback.onProgress(filePath, true, p, 0, obj, curObj);
									}
								});
						}
					}, null);

			uploadManager.put(filePath, key, token, new UpCompletionHandler() {
				@Override
				public void complete(final String key, final ResponseInfo info,
						JSONObject res) {
					// res包含hash、key等信息，具体字段取决于上传策略的设置
					Log.info(logTag, "七牛上传complete:" + key + ",\r\n " + info + ",\r\n " + res);
					if (isUpload)
						ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								// Only HTTP 200 counts as success; a null ResponseInfo or any
								// other status code goes to onFailure with the generic message.
								if (info != null
										&& info.statusCode == HttpURLConnection.HTTP_OK) {
									Message message = new Message();
									// The key returned by the upload, not the file path, travels
									// in Message.obj; onUploadSuccess reads it back from there as
									// the storage key.
									message.obj = key;
									callback.onSuccess(message, filePath, "上传成功", obj, curObj);
								} else {
									callback.onFailure(filePath, "上传失败", obj, curObj);
								}
							}
						});
				}
			}, uploadOptions);
		} catch (final Exception e) {
			// Catches exceptions thrown while building the manager or starting put, and turns them
			// into a failure callback that carries the exception message.
			if (isUpload)
				ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(filePath, "上传失败:" + e.getMessage(), obj, curObj);
					}
				});
		}
	}
	/**
	 * Upload pipeline used by TaskRunnalbe: check the path, build a storage key, compress images,
	 * get a token, then call uploadToQiniu. It runs on the caller's thread, and the token request
	 * is a synchronous HTTP call. Unlike uploadToQiniu, an empty path reports failure even when
	 * isUpload is false.
	 */
	private void prepareAndUpload(final Object obj, final Object curObj, String path,boolean isUpload,
								  NettyFileSendListener listener) {
		// 1 压缩
		final NettyFileSendListener callback;
		if (listener == null) {
			callback = uploadListener;
		} else {
			callback = listener;
		}
		if (TextUtils.isEmpty(path)) {
			callback.onFailure(path, "上传失败:地址不存在",obj,curObj);
			return;
		}
		// Keys are "Media-" plus a random UUID plus ".mp3" for mp3 paths, otherwise "File-" plus a
		// UUID plus what FileUtils.getFileExtension returns for the path. The UUID keeps two
		// uploads of the same file from sharing a key.
		StringBuffer keyCxt = new StringBuffer();
		if(path.endsWith(".mp3")){
			keyCxt.append("Media-");
			keyCxt.append(UUID.randomUUID());
			keyCxt.append(".mp3");
		}else{
			keyCxt.append("File-");
			keyCxt.append(UUID.randomUUID());
			keyCxt.append(FileUtils.getFileExtension(path));
		}
		String imageFile = path;
		// File type 7 is compressed before upload: at most 640x480, JPEG, quality 75, written to a
		// folder named after the path's hashCode. Because the key was built from the original
		// path, a compressed file keeps the original extension in its key.
		int type = FileTypeUtil.getFileType(imageFile);
		if (type == 7) {
			File oldImgFile = new File(path);
			try {
				Log.info(logTag, "压缩前path:" + path);
				String output = Constant.IMAGE_COMPRESS_DIR + path.hashCode() + File.separator;
				File newImgFile = new ImageCompressor.Builder(MyApplication.getInstance())
						.setMaxWidth(640.0F)
						.setMaxHeight(480.0F)
						.setQuality(75)
						.setCompressFormat(Bitmap.CompressFormat.JPEG)
						.setDestinationDirectoryPath(output)
						.build()
						.compressToFile(oldImgFile);
				// If compression throws, the exception is swallowed and imageFile stays as the
				// original path, so the upload goes ahead uncompressed.
				imageFile = output + newImgFile.getName();
				Log.info(logTag, "压缩后path:" + imageFile);
			} catch (Exception e) {
			}
		}

		// A cached token less than an hour old skips the server request.
		String qiniuToken = getCachedQiniuToken(0);
		if(qiniuToken==null){
			// A code of 0 counts as success and the body is the token string. It is cached with
			// the current time, in the "token,savedAtMillis" form that getCachedQiniuToken parses.
			ResultHead<JsonElement> res = OKhttpController.getInstance().postFormWithTokenSync(logTag, Constant.SERVER_URL, "/secret/uploadToken", null);
			if(res.getCode()==0){
				qiniuToken = res.getBody().getAsString();
				MyApplication.getInstance().setQiniuToken(qiniuToken+","+System.currentTimeMillis());
			}else{
				// When no token can be had, the method returns without uploading; the failure is
				// reported only for uploads.
				if (isUpload)
					callback.onFailure(imageFile, "上传失败:",obj,curObj);
				return;
			}
		}

		uploadToQiniu(imageFile,keyCxt.toString(),qiniuToken,obj,curObj,isUpload,callback);

	}

	/**
	 * Uploads one image under a key chosen by the caller, on the shared thread pool, so it returns
	 * at once. The image is always compressed, whatever its type, and the head-image token slot is
	 * used. obj is null and curObj is 0, so with the default listener the dispatched handlers find
	 * no matching type and only log.
	 */
	public void uploadImage(String path,final String key,final boolean isUpload,NettyFileSendListener listener){
		final NettyFileSendListener finalCallBack = listener==null?uploadListener:listener;
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The cached token is read before the path check, so an empty path still costs the
				// cache lookup but never a server request.
				String qiniuToken = getCachedFileToken(0);
				if(TextUtils.isEmpty(path)){
					finalCallBack.onFailure(path, "上传失败:地址不存在",null,0);
					return;
				}
				String imageFile = path;
				// A failed compression leaves imageFile as the original path and the upload goes
				// ahead.
				try {
					File oldImgFile = new File(path);
					Log.info(logTag, "压缩前path:" + path);
					String output = Constant.IMAGE_COMPRESS_DIR + path.hashCode() + File.separator;
					File newImgFile = new ImageCompressor.Builder(MyApplication.getInstance())
							.setMaxWidth(640.0F)
							.setMaxHeight(480.0F)
							.setQuality(75)
							.setCompressFormat(Bitmap.CompressFormat.JPEG)
							.setDestinationDirectoryPath(output)
							.build()
							.compressToFile(oldImgFile);
					imageFile = output + newImgFile.getName();
					Log.info(logTag, "压缩后path:" + imageFile);
				} catch (Exception e) {
				}

				// The fetched token goes into the head-image slot with its timestamp, which
				// getCachedFileToken reads on the next call.
				if(qiniuToken==null){
					ResultHead<JsonElement> res = OKhttpController.getInstance().postFormWithTokenSync(logTag, Constant.SERVER_URL, "/secret/uploadImgToken", null);
					if(res.getCode()==0){
						qiniuToken = res.getBody().getAsString();
						MyApplication.getInstance().setQiniuHeadImgToken(qiniuToken+","+System.currentTimeMillis());
					}else{
						if (isUpload)
							finalCallBack.onFailure(imageFile, "上传失败:",null,0);
						return;
					}
				}

				uploadToQiniu(imageFile,key, qiniuToken,null,0,isUpload,finalCallBack);
			}

		});

	}

    /**
     * 同步上传
     */
    public boolean uploadBatchSync(final ArrayList<DiscoveryFile> files, final ArrayList<DiscoveryFile> resultFiles,
                                   final BatchUploadQiniuListener uploadListener) {
        //获取token
        String qiniuToken = getCachedImageToken(0);
        // uploadBatchSync uploads the files one by one and blocks the calling thread for the token
        // request and for each upload. It returns true only when every file ended up in
        // resultFiles. The listener is told about each file as it completes, and a token failure
        // reports code 1 with an empty message and returns false.
        if (qiniuToken == null) {
            String msg;
            HashMap<String, String> params = new HashMap<>();
            ResultHead<JsonElement> res = OKhttpController.getInstance().postFormWithTokenSync(logTag, Constant.DISCOVERY_SERVER_URL,
										"/secret/discoveryToken", params);

            if (res.getCode() == 0) {
                qiniuToken = res.getBody().getAsString();
                SpCache.putString("qiniu_token_discoverImg_value",qiniuToken + ","+ System.currentTimeMillis());
            } else {
                Log.error(logTag, "upLoadBatchByQiNiu: get token failed");
                if (uploadListener != null) {
                    msg = "";
                    uploadListener.onUploadResult(1, msg, resultFiles);

                }
                //失败，直接返回
                return false;
            }
        }
        //初始化上传对象
        if (uploadManager == null) {
            uploadManager = newUploadManager();
        }
        // A fresh monitor for each call: the loop waits on it after each put, and the completion
        // handler wakes the loop through it.
        final Object lock = new Object();
        for (int i = 0; i < files.size(); i++) {
            final DiscoveryFile fileBean = files.get(i);
            String imageFile = fileBean.getFilePath();
            final File oldImgFile = new File(imageFile);

            //判断文件的存在性
            if (!oldImgFile.exists()) {
                continue;
            }
            StringBuffer keyCxt = new StringBuffer();
            // Type 7 is compressed with ImgCompressManager and its width and height are recorded
            // on the bean. Other files are sent as they are under a "File-" key. If compression
            // throws, the original path is measured and uploaded.
            if (fileBean.getFileType() == 7) {
                //压缩
                try {
                    String oldPath = oldImgFile.getPath();
                    Log.info(logTag, "压缩前path:" + oldPath);
                    String output = Constant.IMAGE_COMPRESS_DIR + oldPath.hashCode() + File.separator;
                    imageFile = ImgCompressManager.getInstance().compressImage(oldImgFile).getPath();

                    Log.info(logTag, "压缩后path:" + imageFile);
                } catch (Exception e) {
                }

                int[] imgSize = ImgCompressManager.getInstance().getImageSize(imageFile);
                fileBean.setWidth(imgSize[0] + "");
                fileBean.setHeight(imgSize[1] + "");
                keyCxt.append("Img-");
            } else {
                keyCxt.append("File-");
            }
            // The size is taken from the file actually sent, so for an image it is the compressed
            // size.
            fileBean.setFileSize(FileSizeUtil.getFileSize(imageFile, 1) + "");
            keyCxt.append(UUID.randomUUID());
            keyCxt.append(FileUtils.getFileExtension(imageFile));

            //同步上传
            uploadManager.put(imageFile, keyCxt.toString(), qiniuToken, new UpCompletionHandler() {
                @Override
                public void complete(final String key, ResponseInfo info, JSONObject res) {
                    // res包含hash、key等信息，具体字段取决于上传策略的设置
                    Log.info(logTag, "七牛上传complete:" + key + ",\r\n " + info + ",\r\n " + res);

                    int resultCode = 0;
                    // On HTTP 200 the bean's path is replaced by the storage key and the bean is
                    // added to resultFiles; the listener gets code 0 then, and code 1 otherwise.
                    if (info != null && info.statusCode == HttpURLConnection.HTTP_OK) {
                        fileBean.setFilePath(key);
                        resultFiles.add(fileBean);
                    } else {
                        resultCode = 1;
                    }
                    // The wake-up comes from a new thread after a 200 ms sleep, which gives the
                    // loop thread time to reach lock.wait(); a notify sent before that wait would
                    // be lost and the loop would block.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            synchronized (lock) {
                                lock.notify();// 唤醒
                            }

                        }
                    }).start();
                    if (uploadListener != null) {
                        uploadListener.onUploadResult(resultCode, key, resultFiles);
                    }
                }
            }, new UploadOptions(null, null, true, null, null));

            // Blocks until the completion handler's helper thread calls notify. The SDK's handlers
            // must therefore run on a thread other than this one, or this wait never ends.
            synchronized (lock) {
                try {
                    lock.wait();// 出让当前的CPU控制并休眠该进程
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

            // This relies on resultFiles holding one entry per earlier index. With an empty list
            // passed in, after index 2 succeeds it holds 3 entries and the loop goes on; a failed
            // upload leaves it at 2 and ends the batch.
            if (resultFiles.size() == i) {
                //上传失败，返回
                break;
            }
        }

        // True only when the result list is as long as the input list.
        if (files.size() == resultFiles.size()) {
            return true;
        }
        return false;
    }
	/**
	 * Uploads one file under a key chosen by the caller, on the shared thread pool, with no
	 * compression and the discovery token from SpCache. It uses the same null obj and curObj of 0
	 * as uploadImage.
	 */
	public void uploadDiscoveryImage(String path,final String key,final boolean isUpload,NettyFileSendListener listener){
		final NettyFileSendListener finalCallBack = listener==null?uploadListener:listener;
		ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String qiniuToken = getCachedImageToken(0);
				if(TextUtils.isEmpty(path)){
					finalCallBack.onFailure(path, "上传失败:地址不存在",null,0);
					return;
				}
				// No compression step here, so the file is sent as given.
				String imageFile = path;
				if(qiniuToken==null){
					HashMap<String, String> params = new HashMap<>();
					ResultHead<JsonElement> res = OKhttpController.getInstance().postFormWithTokenSync(logTag, Constant.DISCOVERY_SERVER_URL,
							"/secret/discoveryToken", params);
					// The fetched token is saved with its timestamp through setQiniuHeadImgToken.
					if(res.getCode()==0){
						qiniuToken = res.getBody().getAsString();
                        MyApplication.getInstance().setQiniuHeadImgToken(qiniuToken + ","
                                + System.currentTimeMillis());
					}else{
						if (isUpload)
							finalCallBack.onFailure(imageFile, "上传失败:",null,0);
						return;
					}
				}

				uploadToQiniu(imageFile,key, qiniuToken,null,0,isUpload,finalCallBack);
			}

		});

	}

    /**
     * 异步上传
     */
    public void uploadBatchAsync(final ArrayList<DiscoveryFile> files, final ArrayList<DiscoveryFile> resultFiles,
                                 final BatchUploadQiniuListener uploadListener) {
        //获取token
        String qiniuToken = getCachedImageToken(0);
        // uploadBatchAsync starts all uploads without waiting and returns after the loop. The
        // listener is called once per file as each completion arrives, in whatever order they
        // finish, and resultFiles grows from those callbacks. A token failure reports code 1 with
        // an empty message and starts nothing.
        if (qiniuToken == null) {
            String msg;
            HashMap<String, String> params = new HashMap<>();
            ResultHead<JsonElement> res = OKhttpController.getInstance().postFormWithTokenSync(logTag, Constant.DISCOVERY_SERVER_URL,
										"/secret/discoveryToken", params);

            if (res.getCode() == 0) {
                qiniuToken = res.getBody().getAsString();
                SpCache.putString("qiniu_token_discoverImg_value",qiniuToken + ","+ System.currentTimeMillis());
            } else {
                Log.error(logTag, "upLoadBatchByQiNiu: get token failed");
                if (uploadListener != null) {
                    msg = "";
                    uploadListener.onUploadResult(1, msg, resultFiles);

                }
                //失败，直接返回
                return;
            }
        }
        //初始化上传对象
        if (uploadManager == null) {
            uploadManager = newUploadManager();
        }
        // Missing files are skipped silently, as in the sync version.
        for (int i = 0; i < files.size(); i++) {
            final DiscoveryFile fileBean = files.get(i);
            String imageFile = fileBean.getFilePath();
            File oldImgFile = new File(imageFile);

            //判断文件的存在性
            if (!oldImgFile.exists()) {
                continue;
            }
            // Every file is compressed here, whatever its type, with the same 640x480 JPEG
            // quality-75 settings as prepareAndUpload. If that fails, the original path is kept.
            try {
                String oldPath = oldImgFile.getPath();
                Log.info(logTag, "压缩前path:" + oldPath);
                String output = Constant.IMAGE_COMPRESS_DIR + oldPath.hashCode() + File.separator;
                File newImgFile = new ImageCompressor.Builder(MyApplication.getInstance())
                        .setMaxWidth(640.0F)
                        .setMaxHeight(480.0F)
                        .setQuality(75)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(output)
                        .build()
                        .compressToFile(oldImgFile);
                imageFile = output + newImgFile.getName();
                Log.info(logTag, "压缩后path:" + imageFile);
            } catch (Exception e) {
            }
            // Width and height are read from whatever file will be uploaded, compressed or
            // original.
            int[] imgSize = ImgCompressManager.getInstance().getImageSize(imageFile);
            fileBean.setWidth(imgSize[0] + "");
            fileBean.setHeight(imgSize[1] + "");

            StringBuffer keyCxt = new StringBuffer();
            keyCxt.append("Img-");
            keyCxt.append(UUID.randomUUID());
            keyCxt.append(FileUtils.getFileExtension(imageFile));

            uploadManager.put(imageFile, keyCxt.toString(), qiniuToken, new UpCompletionHandler() {
                @Override
                public void complete(final String key, ResponseInfo info, JSONObject res) {
                    // res包含hash、key等信息，具体字段取决于上传策略的设置
                    Log.info(logTag, "七牛上传complete:" + key + ",\r\n " + info + ",\r\n " + res);

                    // Success replaces the bean's path with the storage key and adds it to
                    // resultFiles. Completions can arrive on other threads while the loop is still
                    // starting uploads, and resultFiles is a plain ArrayList.
                    int resultCode = 0;
                    if (info != null && info.statusCode == HttpURLConnection.HTTP_OK) {
                        fileBean.setFilePath(key);
                        resultFiles.add(fileBean);
                    } else {
                        resultCode = 1;
                    }
                    if (uploadListener != null) {
                        uploadListener.onUploadResult(resultCode, key, resultFiles);
                    }
                }
            }, new UploadOptions(null, null, true, null, null));
        }
    }

    /**
     * Callback contract for all transfers: address is the file path or URL, obj is the owning
     * message and curObj the item index; progress is a percentage.
     */
    public interface NettyFileSendListener {

        public void onSuccess(Message serVerMsg, String address, String msg, Object obj, Object curObj);

        public void onFailure(String address, String description, Object obj, Object curObj);

        public void onProgress(String address, boolean isUpload, Long progress, int fileType, Object obj, Object curObj);

    }

	/**
	 * One queued transfer request. run() checks the path and the network, then sends uploads to
	 * prepareAndUpload and downloads to ignoreTransfer. A null listener is replaced with the
	 * matching default listener before any callback.
	 */
	class TaskRunnalbe implements Runnable {
		private String key;
		private String filePath;
		private NettyFileSendListener listener;
		private Object obj;
		private Object curObj;
		private boolean isUpload = false;

		TaskRunnalbe(boolean isU) {
			isUpload = isU;
		}

		/**
		 * Runs on the shared thread pool. Any exception thrown by the steps below becomes a
		 * failure callback with the "download error" text, for uploads as well.
		 */
		@Override
		public void run() {
			try {
				if (isUpload) {//上传
					// Replacing a null listener first means the failure calls below always have a
					// target.
					if (listener == null) {
						listener = uploadListener;
					}
					if (filePath == null) {
						if (listener != null) {
							listener.onFailure(filePath, "文件路径地址为空",obj,curObj);
						}
						return;
					}
					// The key falls back to the file path when none was given.
					if (key == null) {
						key = filePath;
					}
					// A network state other than 0 is treated as unavailable and fails the task
					// before any token request or upload.
					if (((MyApplication) context).getNetworkState() != 0) {
						if (listener != null) {
							listener.onFailure(filePath, "当前网络不可用",obj,curObj);
						}
						return;
					}
					Log.info(logTag, "开始上传:" + filePath);
					prepareAndUpload(obj, curObj, filePath, true, listener);

				} else {//下载
					if (listener == null) {
						listener = downloadListener;
					}
					if (filePath == null) {
						if (listener != null) {
							listener.onFailure(filePath, "文件路径地址为空",obj,curObj);
						}
						return;
					}
					if (key == null) {
						key = filePath;
					}
					if (((MyApplication) context).getNetworkState() != 0) {
						if (listener != null) {
							listener.onFailure(filePath, "当前网络不可用",obj,curObj);
						}
						return;
					}
					// Downloads pass the path as both address and key, with true as the upload
					// flag argument.
					ignoreTransfer(filePath,filePath,obj,curObj,true,listener);
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onFailure(filePath, "下载异常",obj,curObj);
				}
			}
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public NettyFileSendListener getListener() {
			return listener;
		}

		public void setListener(NettyFileSendListener listener) {
			this.listener = listener;
		}

		public Object getObj() {
			return obj;
		}

		public void setObj(Object obj) {
			this.obj = obj;
		}

		public Object getCurObj() {
			return curObj;
		}

		public void setCurObj(Object curObj) {
			this.curObj = curObj;
		}

	}

	/**
	 * Public entry that TaskRunnalbe's download branch calls with the path as both address and
	 * key.
	 */
	public void ignoreTransfer(String address, String key,
			Object obj, Object curObj, boolean isUpload, NettyFileSendListener listener) {
	}

	/**
	 * Routes one FileUpData to a handler by its upload flag and sendResType: 1 progress, 2
	 * success, 3 failure. Any other type is ignored. The default listeners build these records and
	 * enqueue them on the application's task worker.
	 */
	public void dispatchUpdate(FileUpData fileUpData) {// 统一调度
		String address = fileUpData.getAddressKey();
		String msg = fileUpData.getMsg();
		Object obj = fileUpData.getObj();
		Object curObj = fileUpData.getCurObj();
		fileUpData.getId_channel();
		Long progress = fileUpData.getProgress();
		int fileType = fileUpData.getFileType();
		boolean isUpload = fileUpData.isUpload();

		// The upload flag on the record, not the object type, decides between the upload and
		// download handlers; only upload success also gets the whole record, for the server
		// Message it carries.
		if (isUpload) {
			switch (fileUpData.getSendResType()) {
				case 1:
					onUploadProgress(address, isUpload, progress, fileType, obj, curObj);
					break;
				case 2:
					onUploadSuccess(fileUpData, address, msg, obj, curObj);
					break;
				case 3:
					onUploadFailure(address, msg, obj, curObj);
					break;
			}
		} else {
			switch (fileUpData.getSendResType()) {
				case 1:
					onDownloadProgress(address, isUpload, progress, fileType, obj, curObj);
					break;
				case 2:
					onDownloadSuccess(address, msg, obj, curObj);
					break;
				case 3:
					onDownloadFailure(address, msg, obj, curObj);
					break;
			}
		}

	}

	/**
	 * Starts a download of url to path through FileDownloader. detect first checks the URL: a new
	 * file is created and started in path's parent folder under path's file name, a known URL is
	 * restarted, and a failed detection is only logged.
	 */
	public void downloadFile(String url,String path){
		final File file = new File(path);
		// path must have a parent folder; getParentFile returns null otherwise and this line
		// throws.
		final String parentPath = file.getParentFile().getPath();
		final String fileName = file.getName();
		FileDownloader.detect(url, new OnDetectBigUrlFileListener() {

			@Override
			public void onDetectNewDownloadFile(String url, String contentDisposition, String localPath, long fileSize) {
				FileDownloader.createAndStart(url, parentPath, fileName);
			}

			@Override
			public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason reason) {
				Log.error(logTag,url,reason);
			}

			@Override
			public void onDetectUrlFileExist(String url) {
				FileDownloader.start(url);
			}
		});
	}



	// 调用开始下载服务
	public void startDownloadService(String url, String targetPath, Object obj,Object curObj) {
		// The FileUpData is flagged as a download and carries the owning object and index, so the
		// service can send its events back through the download handlers. It has no result type
		// yet.
		FileUpData fileUpData = new FileUpData();
		fileUpData.setAddressKey(url);
		fileUpData.setObj(obj);
		fileUpData.setCurObj(curObj);
		fileUpData.setUpload(false);

		// The URL, target path and record go to FileDownloaderService as extras, and the download
		// itself runs in that service.
		Intent intent = new Intent(context, FileDownloaderService.class);
		intent.putExtra("download_url", url);
		intent.putExtra("download_target_path", targetPath);
		intent.putExtra("download_msg_data", fileUpData);
		context.startService(intent);
	}
}
