/*
 * Submits meeting replies and mail-reply attachment details to the server as blocking form posts,
 * then records the outcome on the reply object. postMeetingReply and postMailReply each build a
 * parameter map, send it through OKhttpController.postFormWithTokenSync, set status 2 on success
 * or 3 on failure, and enqueue a ServerDataHandler task carrying a type-1001 NettyData that wraps
 * the reply. postMeetingReply broadcasts a com.way.filesend intent on both outcomes, while
 * postMailReply broadcasts only on success. sendPendingMessages is a separate recovery pass over
 * every logged-in user's database that resets in-flight rows and clears the outbox folder.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;
import android.content.Intent;

import com.fsck.k9.Account;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.tasks.ServerDataHandler;
import com.fendanix.hiibook.utils.FileSizeUtil;
import com.fendanix.hiibook.utils.Log;

import java.util.HashMap;
import java.util.List;

/**
 * 将回复消息提交到服务器，结果交给 ServerDataHandler 处理并通过广播传出去
 */
public class MessageRlyPostController extends BaseController {

    /**
     * Used both as the log tag and as the OkHttp request tag passed to OKhttpController.
     */
    private String logTag = "MessageRlyPostController";
    private static volatile  MessageRlyPostController instance = null;

    protected MessageRlyPostController(Context ctx) {
        super(ctx);
    }

    /**
     * The Context from the first call is kept for the life of the singleton; the argument of every
     * later call is ignored.
     */
    public static MessageRlyPostController getInstance(Context context) {
        if (instance == null) {
            instance = new MessageRlyPostController(context);
        }
        return instance;
    }



    /**
     * Rewrites statuses so interrupted sends show as undo rather than stuck in progress, once per
     * logged-in user database.
     */
    public void sendPendingMessages() {

        // With no logged-in users nothing is touched.
        List<UserLocal> users = CommonDbController.getInstance().getLoggedInUsers();

        if (users == null || users.size() == 0) {
            return;
        }

        // The try wraps the whole loop, so a DbException for one user skips every user after it.
        try {
            for (UserLocal user : users) {
                DbUtils dbUtil = MyApplication.getInstance().getDbUtilsByUser(user);
                // Tables are created first so the updates below do not fail on a fresh per-user
                // database.
                dbUtil.createTableIfNotExist(MeetingLinkLocal.class);
                dbUtil.createTableIfNotExist(MeetingReplyLinkLocal.class);
                dbUtil.createTableIfNotExist(MeetingAnnexsLocal.class);
                dbUtil.createTableIfNotExist(MailAttachment.class);
                dbUtil.createTableIfNotExist(MailMessage.class);

                //将全部发送中的改为 undo
                dbUtil.execNonQuery("update com_fendanix_hiibook_netclient_res_MeetingLinkLocal set status=3   where  status=1");
                dbUtil.execNonQuery("update com_fendanix_hiibook_netclient_res_MeetingReplyLinkLocal set status=3   where  status=1");
                dbUtil.execNonQuery("update com_fendanix_hiibook_netclient_res_MeetingAnnexsLocal set status=3   where  status=1");
                dbUtil.execNonQuery("update com_fendanix_hiibook_entitys_MailMessage set status=3   where  status=1");
                dbUtil.execNonQuery("update com_fendanix_hiibook_entitys_MailAttachment set status=3   where  status=1");
                // Mail downloads left at downloadState 1 are reset to 3 the same way as sends.
                dbUtil.execNonQuery("update com_fendanix_hiibook_entitys_MailMessage set downloadState=3   where  downloadState=1");
                // 发件箱中 status=0 的消息也改为 undo
                dbUtil.execNonQuery("update com_fendanix_hiibook_entitys_MailMessage set status=3   where  status=0 and folder ='OUTBOX'");
                // Without an account only the database updates run and the outbox folder is left
                // as is.
                Account mAccount = MyApplication.getInstance().getAccountOf(user);
                if (mAccount!=null) {
                    MessageLocalController.getInstance(context).clearFolder(mAccount,mAccount.getOutboxFolderName());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }



    // 服务器邮件回复消息
    @SuppressWarnings("unchecked")
    public void postMeetingReply(MeetingReplyLinkLocal replyMsg, String postUrl){

        // A null reply is only logged; no request, task or broadcast follows.
        if (replyMsg == null) {
            Log.info(logTag, "回复消息为Null");
            return;
        }
        ResultHead<JsonElement> resultHead = null;
        HashMap<String, String> params = new HashMap<>();

        // Numeric fields are sent as text, e.g. type 3 becomes "3".
        params.put("types", replyMsg.getType() +"");
        params.put("meetingId", replyMsg.getMeetingId()+"");
        params.put("email", replyMsg.getEmail());
        params.put("replyContent", replyMsg.getReplyContent());
        params.put("phoneType", "Android");
        params.put("toEmail", replyMsg.getToEmail());
        params.put("localId",replyMsg.getLocalId()+"");
        // For type 3 the media item supplies recordTimes and a fixed length of "0"; if it is null,
        // annexFile, recordTimes and length are all left out.
        if (replyMsg.getType() == 3) {
            if (replyMsg.getMediaEmail()!=null) {
                /*
                 * 向参数中也增加文件
                 * */
                params.put("annexFile", postUrl);
                params.put("recordTimes",replyMsg.getMediaEmail().getPlayTime()+"");
                Log.info(logTag, "media playtime:"+replyMsg.getMediaEmail().getPlayTime());
                params.put("length", "0");

                Log.info(logTag, "开始 Post 提交消息:"+postUrl);
            }
        } else {
            // For other types the annex fields come from the attachment list, with length taken
            // from FileSizeUtil on the checked local file in unit 1.
            List<MeetingAnnexsLocal> mattachmentslist = replyMsg.getMeetingAnnexs();
            if(mattachmentslist!=null){
                for(int i = 0;i<mattachmentslist.size();i++){
                    //  可能删除了 要检查
                    Double length = FileSizeUtil.getFileSize(mattachmentslist.get(i).checkLocalFileExist(), 1);
                    params.put("fileName", (mattachmentslist.get(i)).getAnnexName());
                    params.put("annexFile", postUrl);
                    params.put("length", length +"");

                    Log.info(logTag, "开始 Post 提交消息:"+postUrl);
                }

            }
        }
        // Blocks until the server answers; the endpoint is Constant.SERVER_URL followed by
        // /secret/sendMeetReply.
        resultHead = OKhttpController.getInstance().postFormWithTokenSync(logTag,Constant.SERVER_URL, "/secret/sendMeetReply", params);

        // Success needs code 0 and a body; the 1005 results OKhttpController builds for errors,
        // and any other code, take the failure branch.
        if (resultHead != null && resultHead.getCode() == 0 && resultHead.getBody() != null) {
            JsonObject JsonObjectContent =resultHead.getBody().getAsJsonObject();
            // The response body must carry replyId and replyTime, which become the reply's server
            // id and time.
            replyMsg.setReplyId(JsonObjectContent.get("replyId").getAsInt());
            replyMsg.setStatus(2);
            replyMsg.setReplyTime(JsonObjectContent.get("replyTime").getAsLong());
            // longtime mirrors the server reply time.
            replyMsg.setLongtime(replyMsg.getReplyTime());
            /** server数据处理 */
            NettyData nd = new NettyData();
            // Type 1001 is used on both branches; the handler tells the outcomes apart by the
            // status just set.
            nd.setMsgTyep(1001);
            nd.setObj(replyMsg);
            ((MyApplication) context).getTaskWorker().enqueue(new ServerDataHandler(nd, context));
            // Listeners get res_staus 2, the updated reply and res_is_upload true.
            Intent intent = new Intent();
            intent.setAction("com.way.filesend");
            intent.putExtra("res_staus", 2);
            intent.putExtra("res_msg_rly", replyMsg);
            intent.putExtra("res_is_upload", true);
            context.sendBroadcast(intent);

        } else {
            // Status 3 marks the reply as failed, matching the value sendPendingMessages uses for
            // interrupted sends.
            replyMsg.setStatus(3);
            /** server数据处理 */
            NettyData nd = new NettyData();
            nd.setMsgTyep(1001);
            nd.setObj(replyMsg);
            ((MyApplication) context).getTaskWorker().enqueue(new ServerDataHandler(nd, context));

            // Same broadcast as on success except res_staus is 3.
            Intent intent = new Intent();
            intent.setAction("com.way.filesend");
            intent.putExtra("res_staus", 3);
            intent.putExtra("res_msg_rly", replyMsg);
            intent.putExtra("res_is_upload", true);
            context.sendBroadcast(intent);
        }

    }


//服务器邮件回复附件上传
@SuppressWarnings("unchecked")
public void postMailReply(MailUserMessage replyMsg, String postUrl)
  {
      // A null reply makes the method do nothing, without logging.
      if (replyMsg != null)
      {
          HashMap<String, String> params = new HashMap();

          // localId is the local message id, so the server response can be matched back to this
          // row.
          params.put("email", replyMsg.getMailMessage().getEmail());
          params.put("receiveEmail", replyMsg.getMailMessage().getReceiver());
          params.put("localId", replyMsg.getMailMessage().getId() + "");
          params.put("type", replyMsg.getMailMessage().getAttachType() + "");

          // The file fields are rebuilt for each attachment in turn.
          for (int i = 0; i < replyMsg.getAttachs().size(); i++)
          {
              params.put("length", FileSizeUtil.getFileSize(replyMsg.getAttachs().get(i).checkLocalFileExist(), 1) +"");
              params.put("fileName", replyMsg.getAttachs().get(i).getName() + "");
              params.put("filePath", postUrl);

              Log.info(this.logTag, "开始 Post 提交消息:" + postUrl);
              // recordTimes is added only for attach type 3, using the attachment's play time.
              if (replyMsg.getMailMessage().getAttachType() == 3) {
                  params.put("recordTimes", replyMsg.getAttachs().get(i).getPlayTime() + "");
              }
          }

          // Blocks until the server answers on /secret/sendEmailReply.
          ResultHead<JsonElement> resultHead = OKhttpController.getInstance().postFormWithTokenSync(this.logTag, Constant.SERVER_URL, "/secret/sendEmailReply", params);
          // A code-0 reply with no body matches neither branch, so the message keeps its status
          // and no task or broadcast is made.
          if ((resultHead != null) && (resultHead.getCode() == 0))
          {
              if (resultHead.getBody() != null) {
                  JsonObject JsonObjectContent = resultHead.getBody().getAsJsonObject();
                  // The message and every attachment are marked status 2.
                  replyMsg.getMailMessage().setStatus(2);
                  if (replyMsg.getAttachs() != null)
                  {
                      for (int j = 0; j < replyMsg.getAttachs().size(); j++) {
                          replyMsg.getAttachs().get(j).setStatus(2);
                      }
                  }
                  // The body must carry msgid and datetime, which become the reply id and time.
                  replyMsg.getMailMessage().setRly_msgId(JsonObjectContent.get("msgid").getAsInt());
                  replyMsg.getMailMessage().setTime(JsonObjectContent.get("datetime").getAsLong());
                  // Only the first attachment gets the server time and reply id copied onto it.
                  replyMsg.getAttachs().get(0).setTime(replyMsg.getMailMessage().getTime());
                  replyMsg.getAttachs().get(0).setRly_msgId(replyMsg.getMailMessage().getRly_msgId());

                  // The whole MailUserMessage, message plus attachments, is handed to
                  // ServerDataHandler.
                  NettyData nd = new NettyData();
                  nd.setMsgTyep(1001);
                  nd.setObj(replyMsg);
                  ((MyApplication)this.context).getTaskWorker().enqueue(new ServerDataHandler(nd, this.context));
                  Intent intent = new Intent();
                  intent.setAction("com.way.filesend");
                  intent.putExtra("res_staus", 2);
                  intent.putExtra("res_msg_rly", replyMsg);
                  intent.putExtra("res_is_upload", true);
                  this.context.sendBroadcast(intent);
              }
          }
          else
          {
              // On failure only the message status is set to 3; attachments keep theirs and no
              // broadcast is sent.
              replyMsg.getMailMessage().setStatus(3);
              NettyData nd = new NettyData();
              nd.setMsgTyep(1001);
              nd.setObj(replyMsg);
              ((MyApplication)this.context).getTaskWorker().enqueue(new ServerDataHandler(nd, this.context));
          }
      }
  }

}
