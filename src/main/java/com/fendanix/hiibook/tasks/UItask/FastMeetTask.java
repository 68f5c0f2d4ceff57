/*
 * Creates a temporary meeting with a set of contacts, or reuses a meeting already found for them,
 * and then opens its chat screen. onPreExecute shows a progress HUD. doInBackground gets the
 * members either from the given contacts or from the members found for the subject, and returns a
 * matching existing meeting if there is one. Otherwise it creates the meeting on the server and
 * passes the result to the background worker, the event bus and the invitation mailer.
 * onPostExecute hides the HUD and starts MeetChatActiviy with the meeting, or shows a failure
 * toast when the result is null.
 */
package com.fendanix.hiibook.tasks.UItask;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.config.BigData;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MailThemeController;
import com.fendanix.hiibook.controller.MeetMsgController;
import com.fendanix.hiibook.controller.MeetNotifyController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.NewMeetMsgEvent;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.ServerDataHandler;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.widgets.ProgressHUD;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FastMeetTask extends SafeTask<String, Integer, MeetingLinkLocal>{

	private String theme;
	private String subject;
	private Context context;
	private ProgressHUD progressHud;
	private Random random=new Random();
	private List<LinkUser> linkUsers;
	private List<MeetingUserLocal> meetingUsers=new ArrayList<>();
	
	
	public FastMeetTask(Context context,String theme,List<LinkUser> linkUsers){
		this.context=context;
		this.linkUsers=linkUsers;
		this.theme=theme;
	}
	
	/**
	 * Theme stays null here, so doInBackground builds one from the contacts' virtual names.
	 */
	public FastMeetTask(Context context,List<LinkUser> linkUsers){
		this.context=context;
		this.linkUsers=linkUsers;
	}
	
	/**
	 * No contacts are given, so doInBackground first loads the members found for this subject and
	 * the current user.
	 */
	public FastMeetTask(Context context,String subject,String theme){
		this.context=context;
		this.subject=subject;
		this.theme=theme;
	}
	
	@Override
	protected void onPreExecute() throws Exception {
		super.onPreExecute();
		showProgress("正在创建,请稍后...");
	}

	@Override
	protected MeetingLinkLocal doInBackground(String... params) throws Exception {
		MeetingLinkLocal meetingLinkLocal=null;
		UserLocal userLocal=MyApplication.getInstance().getCurrentUser();
		
		if(linkUsers==null){
			linkUsers=MailThemeController.getInstance(MyApplication.getInstance()).findThemeMembers(userLocal,subject);
		}
		
		StringBuilder strThemeBuild = new StringBuilder();
		List<String> emailList=new ArrayList<>();
		String userList=null;
		
		if(linkUsers!=null){
			for(LinkUser lu:linkUsers){
				String email=lu.getEmail();
				String emailDomain=EmailUtils.checkEmail(email);
				// Only addresses for which checkEmail returns null become members or feed the
				// default theme.
				if(emailDomain==null){
					// Without a theme, the first two usable contacts form it. The first adds its
					// name and "@", the second adds its name, and since the text then no longer
					// ends with "@", later contacts add nothing; Ann, Bob and Cy give "Ann@Bob".
					if(TextUtils.isEmpty(theme)){
						if(strThemeBuild.length() == 0){
							strThemeBuild.append(lu.getUserVirtualName());
							strThemeBuild.append("@");
						}else if(strThemeBuild.toString().endsWith("@")){
							strThemeBuild.append(lu.getUserVirtualName());
						}
					}
					// A duplicate address is kept once. The current user's own address gets
					// SUPER_ADMIN and every other address gets USER.
					if(!emailList.contains(email)){
						emailList.add(email);
						MeetingUserLocal meetingUser=new MeetingUserLocal();
						meetingUser.setEmail(email);
						if(email.contentEquals(userLocal.getEmail())){
							meetingUser.setRole("SUPER_ADMIN");
						}else{
							meetingUser.setRole("USER");
						}
						meetingUsers.add(meetingUser);
					}
				}
			}
			// remove returns true only if the current user was among the contacts and was already
			// added above as SUPER_ADMIN; otherwise the user is added here. Either way, emailList
			// now holds only the other members, and that list goes to the shared-meeting lookup,
			// the userList parameter and the invitations.
			if(!emailList.remove(userLocal.getEmail())){//会议参与者不包含自己,会议包含自己
				MeetingUserLocal meetingUser=new MeetingUserLocal();
				meetingUser.setEmail(userLocal.getEmail());
				meetingUser.setRole("SUPER_ADMIN");
				meetingUsers.add(meetingUser);
			}
			
			// A meeting found for these addresses is returned as it is, so in that case there is
			// no server call, no invitation and no member write.
			meetingLinkLocal=MeetMsgController.getInstance().findSharedMeeting(emailList, userLocal);
			
			if(meetingLinkLocal!=null){
				return meetingLinkLocal;
			}else{
				// userList is sent only when there is at least one other member.
				if(emailList.size()>0){
					userList=GsonUtils.toJson(emailList);
				}
			}
		}
		
		if(TextUtils.isEmpty(theme)){
			theme=strThemeBuild.toString();
		}
		
		// With no theme and no usable contact, the localized no-title string becomes the theme.
		if(TextUtils.isEmpty(theme)){
			theme=context.getString(R.string.email_description_noTitle);
		}
		
		meetingLinkLocal=new MeetingLinkLocal();
		meetingLinkLocal.setEmail(userLocal.getEmail());
		meetingLinkLocal.setTheme(theme);
		meetingLinkLocal.setHostEmail(userLocal.getEmail());
		// nextInt(6) gives 0 to 5, so the colour is one of the first six names in
		// BigData.meetingColorNames.
		meetingLinkLocal.setColor(BigData.meetingColorNames[random.nextInt(6)]);
		meetingLinkLocal.setIsTemp(1);
		
		HashMap<String, String> map=new HashMap<>();
		map.put("email", userLocal.getEmail());//发起人
		map.put("theme", theme);//会议主题
		map.put("phoneType", "Android");//会议手机类型
		map.put("color",meetingLinkLocal.getColor());//会议颜色
		map.put("isTemp", meetingLinkLocal.getIsTemp()+"");//是否是临时会话
		if(userList!=null){
			map.put("userList",userList);//会议成员列表
		}

		ResultHead<JsonElement> resultHead=OKhttpController.getInstance().postFormWithTokenSync("FastMeetTask",Constant.SERVER_URL, "/secret/createMeetingAndUser", map);
		// Only a zero code with a non-null body counts as success, and that body must carry
		// meetingId and timeLong. Any other response makes the task return null, which
		// onPostExecute turns into the failure toast.
		if(resultHead.getCode()==0){
			JsonElement jsonElement=resultHead.getBody();
			if(jsonElement!=null){
				JsonObject jsonObject=jsonElement.getAsJsonObject();
				meetingLinkLocal.setMeetingId(jsonObject.get("meetingId").getAsInt());
				meetingLinkLocal.setLongtime(jsonObject.get("timeLong").getAsLong());
				// The send time is set to the server's timeLong value.
				meetingLinkLocal.setSendTime(meetingLinkLocal.getLongtime());
				meetingLinkLocal.setStatus(2);
				MeetNotifyController.getInstance(MyApplication.getInstance()).saveAcceptReply(meetingLinkLocal, userLocal, ResourceUtils.getString(R.string.meet_chat_msg_notice_warn_text));
				NettyData nettyData=new NettyData();
				nettyData.setMsgTyep(1001);
				nettyData.setObj(meetingLinkLocal);
				MyApplication.getInstance().getTaskWorker().enqueue(new ServerDataHandler(nettyData, MyApplication.getInstance()));
				EventBus.getDefault().post(new NewMeetMsgEvent(meetingLinkLocal, 1));
				MailSendController.getInstance(MyApplication.getInstance()).sendMeetingInvitation(MyApplication.getInstance().getCurrentAccount(), emailList, userLocal, meetingLinkLocal);
				// The members collected above get the meeting id and host email only now, because
				// the id comes from the server. They go to the worker as the obj of a Message with
				// arg1 set to 1, wrapped in a DbUpdateObj of type 1005.
				if(meetingUsers.size()>0){
					for(MeetingUserLocal meetingUser:meetingUsers){
						meetingUser.setMeetingId(meetingLinkLocal.getMeetingId());
						meetingUser.setHostEmail(meetingLinkLocal.getHostEmail());
					}
					DbUpdateObj dbUpdateObj=new DbUpdateObj();
					dbUpdateObj.setMsgType(1005);
					Message msg=new Message();
					msg.arg1=1;
					msg.obj=meetingUsers;
					dbUpdateObj.setMsg(msg);
					MyApplication.getInstance().getTaskWorker().enqueue(new DbUpdateObjHandler(MyApplication.getInstance(), dbUpdateObj));
				}
				return meetingLinkLocal;
			}	
		}
		return null;
	}

	@Override
	protected void onPostExecute(MeetingLinkLocal result, Exception e) throws Exception {
		super.onPostExecute(result, e);
		hideProgress();
		if(result!=null){
			Intent intent = null;
			intent = MeetChatActiviy.createIntent(context, null, result);
			// CLEAR_TOP clears activities above an existing chat screen in the task instead of
			// stacking another screen on top of them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}else{
			ToastUtil.showShortToast(context, "临时会话创建失败，请稍后再试!");
		}
	}
	
	protected void showProgress(String message) {
		// Any earlier HUD is cancelled first, so only one stays on screen.
		if (this.progressHud != null) {
			this.progressHud.cancel();
		}

		this.progressHud = ProgressHUD.show(context, message, true, true, null);
	}

	protected void hideProgress() {
		if (progressHud != null) {
			progressHud.dismiss();
		}
	}

}
