/*
 * Forwards one chat reply or mail message into one or more meetings the user picks. onCreate reads
 * the item to forward from the serialData extra, builds the list and asks MeetLocalController for
 * the user's meetings. The loaded page goes to handler, which appends it to meetingLinks and
 * refreshes the adapter. When the menu button is pressed, buildReplyLink turns the item into a new
 * MeetingReplyLinkLocal for each selected meeting. Each non-null result is queued on the
 * application's task worker, and then the screen closes.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fsck.k9.Account;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetTransmitAdapter;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.listener.MeetMessageListener;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.tasks.MeetingReplyLinkLocalNewHanlder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：消息转发到会议界面
 */
public class MeetTransmitToActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;// 返回按钮

	private TextView titleText;// 标题

	private ListView listView;

	private MeetTransmitAdapter adapter;

	private Button menuButton;

	/**
	 * Shared by reference with MeetTransmitAdapter; it is changed only in handler, on the main
	 * thread.
	 */
	private List<MeetingLinkLocal> meetingLinks = new ArrayList<MeetingLinkLocal>();

	protected static final String EXTRA_SERIAL_DATA = "serialData";// 数据

	private Serializable serialData;

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there even if
	 * the meeting listener is called on another thread; only what == 0 carries a meeting list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				List<MeetingLinkLocal> meetLinks = (List<MeetingLinkLocal>) msg.obj;
				meetingLinks.addAll(meetLinks);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The account is stored only as its UUID, and only when one is given; data must be a
	 * MeetingReplyLinkLocal or a MailUserMessage for the menu button to forward anything.
	 */
	public static Intent createIntent(Context context, Account account, Serializable data) {
		Intent intent = new Intent(context, MeetTransmitToActivity.class);
		if (account != null) {
			intent.putExtra("account", account.getUuid());
		}
		intent.putExtra(EXTRA_SERIAL_DATA, data);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transmit_meet_page);
		serialData = getIntent().getSerializableExtra(EXTRA_SERIAL_DATA);
		initViews();
		initListeners();
		// Only non-empty pages reach handler; a failed load is ignored and leaves the list empty.
		MeetLocalController.getInstance(getApplicationContext()).loadMeetingPage(userLocal, -1, 0, false, new MeetMessageListener() {

			@Override
			public void onMeetsLoadFailed(UserLocal user, List<MeetingLinkLocal> meetingLinkLocals, String errorInfo, Object result) {

			}

			@Override
			public void onMeetsLoaded(UserLocal user, List<MeetingLinkLocal> links, boolean refresh) {
				if (links != null && links.size() > 0) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = links;
					handler.sendMessage(msg);
				}
			}

		});

	}

	private void initViews() {
		View mainTitleView = findViewById(R.id.main_title);
		mainTitleView.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) mainTitleView.findViewById(R.id.back);
		titleText = (TextView) mainTitleView.findViewById(R.id.title);
		menuButton = (Button) mainTitleView.findViewById(R.id.menu);
		menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
		menuButton.setVisibility(View.VISIBLE);
		titleText.setText(getResources().getString(R.string.transmitPageTitle));
		listView = (ListView) findViewById(R.id.listView1);

		adapter = new MeetTransmitAdapter(this, meetingLinks);
		listView.setAdapter(adapter);

	}

	/**
	 * 描述：设置监听器
	 * 
	 */
	private void initListeners() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			MeetTransmitToActivity.this.finish();

		} else if (v == menuButton) {
			// With nothing selected the button does nothing and the screen stays open. Each
			// selected meeting gets its own newly built reply, and builds that return null are
			// skipped.
			if (adapter.getSelectedLinks().size() > 0) {
				for (int i = 0; i < adapter.getSelectedLinks().size(); i++) {
					MeetingReplyLinkLocal replyLink = buildReplyLink(serialData,
							adapter.getSelectedLinks().get(i).getMeetingId());
					if (replyLink != null) {
						((MyApplication) getApplication()).getTaskWorker().enqueue(
								new MeetingReplyLinkLocalNewHanlder(replyLink, getApplicationContext()));
					}
				}
				finish();
			}
		}

	}

	/**
	 * Returns null when serialData is null, of any other type, or a non-mail message without a
	 * usable attachment. Every reply it builds names the current user as sender and host, with
	 * read state 1, the current time and the target meeting id.
	 */
	private MeetingReplyLinkLocal buildReplyLink(Serializable serialData, int meetingId) {
		MeetingReplyLinkLocal replyLink = null;

		if (serialData != null) {
			if (serialData instanceof MeetingReplyLinkLocal) {
				MeetingReplyLinkLocal sourceReply = (MeetingReplyLinkLocal) serialData;
				replyLink = new MeetingReplyLinkLocal();
				replyLink.setEmail(userLocal.getEmail());
				replyLink.setHostEmail(userLocal.getEmail());
				replyLink.setPhoneType("Android");
				replyLink.setReadState(1);
				replyLink.setReplyTime(System.currentTimeMillis());
				replyLink.setLongtime(replyLink.getReplyTime());
				replyLink.setMeetingId(meetingId);

				replyLink.setReplyContent(sourceReply.getReplyContent());
				// A source of type 3 (voice, per the comment) is resent as type 2 with one annex,
				// named from the current time plus .mp3, that points at the source's local and
				// server file paths. If the source has no media, the reply carries no annex.
				if (sourceReply.getType() == 3) {// 语音
					replyLink.setType(2);
					if (sourceReply.getMediaEmail() != null) {
						List<MeetingAnnexsLocal> links = new ArrayList<>();
						MeetingAnnexsLocal annexsLocal = new MeetingAnnexsLocal();
						annexsLocal.setAnnexName(System.currentTimeMillis() + ".mp3");
						annexsLocal.setFileType(8);
						annexsLocal.setLocalPath(sourceReply.getMediaEmail().getLocalPath());
						annexsLocal.setAnnexPath(sourceReply.getMediaEmail().getFilePath());
						links.add(annexsLocal);
						replyLink.setMeetingAnnexs(links);
					}
				} else {
					// Other types keep the type and the annex list of the source.
					replyLink.setType(sourceReply.getType());
					replyLink.setMeetingAnnexs(sourceReply.getMeetingAnnexs());
				}
			} else if (serialData instanceof MailUserMessage) {
				MailUserMessage mailUserMessage = (MailUserMessage) serialData;
				// 如果是邮件
				if (mailUserMessage.getMailMessage().isMail()) {
					replyLink = new MeetingReplyLinkLocal();
					List<MailAttachment> attachments = mailUserMessage.getAttachs();
					// 如果有附件
					if (attachments != null && attachments.size() > 0) {
						replyLink.setReadState(1);
						replyLink.setReplyTime(System.currentTimeMillis());
						replyLink.setLongtime(replyLink.getReplyTime());
						replyLink.setMeetingId(meetingId);
						replyLink.setEmail(userLocal.getEmail());
						replyLink.setHostEmail(userLocal.getEmail());
						replyLink.setPhoneType("Android");
						replyLink.setType(2);

						MeetingAnnexsLocal attLink = new MeetingAnnexsLocal();
						attLink.setAnnexName(attachments.get(0).getName());
						attLink.setFileType(attachments.get(0).getType());
						attLink.setLocalPath(attachments.get(0).getPath());
						attLink.setAnnexPath(attachments.get(0).getServerPaht());
						// A non-empty path from checkLocalFileExist replaces the attachment's own
						// path; otherwise the attachment's path is kept.
						String localPath = attLink.checkLocalFileExist();
						if (!TextUtils.isEmpty(localPath)) {
							attLink.setLocalPath(localPath);
						}
						List<MeetingAnnexsLocal> attLinks = new ArrayList<>();
						attLinks.add(attLink);
						replyLink.setMeetingAnnexs(attLinks);

					} else {// 邮件内容
						replyLink.setReadState(1);
						replyLink.setReplyTime(System.currentTimeMillis());
						replyLink.setLongtime(replyLink.getReplyTime());
						replyLink.setMeetingId(meetingId);
						replyLink.setEmail(userLocal.getEmail());
						replyLink.setHostEmail(userLocal.getEmail());
						replyLink.setPhoneType("Android");
						replyLink.setType(1);
						// A mail without attachments is forwarded as text (type 1); an empty body
						// falls back to the no-title string resource.
						if (TextUtils.isEmpty(mailUserMessage.getMailMessage().getContent())) {
							replyLink.setReplyContent(getResources().getString(R.string.email_description_noTitle));
						} else {
							replyLink.setReplyContent(mailUserMessage.getMailMessage().getContent());
						}
					}

				} else {
					replyLink = new MeetingReplyLinkLocal();
					replyLink.setReadState(1);
					replyLink.setReplyTime(System.currentTimeMillis());
					replyLink.setLongtime(replyLink.getReplyTime());
					replyLink.setMeetingId(meetingId);
					replyLink.setEmail(userLocal.getEmail());
					replyLink.setHostEmail(userLocal.getEmail());
					replyLink.setPhoneType("Android");
					// Non-mail messages are forwarded only for attach types 2 and 3, as type 2
					// with the first attachment. Any other attach type, or no attachments, makes
					// the method return null, and that meeting is skipped.
					if (mailUserMessage.getMailMessage().getAttachType() == 3
							|| mailUserMessage.getMailMessage().getAttachType() == 2) {
						replyLink.setType(2);
						List<MailAttachment> attachments = mailUserMessage.getAttachs();
						if (attachments != null && attachments.size() > 0) {
							MeetingAnnexsLocal attLink = new MeetingAnnexsLocal();
							attLink.setAnnexName(attachments.get(0).getName());
							attLink.setFileType(attachments.get(0).getType());
							attLink.setLocalPath(attachments.get(0).getPath());
							attLink.setAnnexPath(attachments.get(0).getServerPaht());
							List<MeetingAnnexsLocal> attLinks = new ArrayList<>();
							attLinks.add(attLink);
							replyLink.setMeetingAnnexs(attLinks);
						} else {
							return null;
						}
					} else {
						return null;
					}

				}
			} else {
				return null;
			}

		}

		return replyLink;
	}
}
