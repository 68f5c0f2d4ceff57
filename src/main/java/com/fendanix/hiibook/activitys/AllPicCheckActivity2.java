/*
 * Shows a meeting reply's image attachments full screen in a swipeable pager and saves the current
 * one to a local picture folder. onCreate seeds the pager with the first attachment of the
 * MeetingReplyLinkLocal passed as "attachs". When needSql is set, the first page-scroll event asks
 * MeetLocalController for neighbouring replies. Results reach linkAttachListener and are posted to
 * mhand: what 0 prepends a batch, what 2 requests the second batch, and what 1 appends that batch.
 * The save button's tag tracks the attachment on screen; saving copies the local file or else
 * loads the image through ImageLoader.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.netclient.res.MeetingAnnexsLocal;
import com.fendanix.hiibook.netclient.res.MeetingReplyLinkLocal;
import com.fendanix.hiibook.pageshow.GestureViewPager;
import com.fendanix.hiibook.pageshow.GestureViewPaperMeetAdapter;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllPicCheckActivity2 extends Activity implements View.OnClickListener
{

	private GestureViewPaperMeetAdapter adapter;

	/**
	 * Whether to fetch neighbouring replies; cleared on the first scroll so the fetch is started
	 * once.
	 */
	private static final String EXTRA_NEEDSQL="needSql";
	private static final String EXTRA_CUR_USER = "currentuser";
	private static final String EXTRA_MY_USER = "myuser";
	private static final String EXTRA_OTHER_USER = "otherUser";

	private List<MeetingAnnexsLocal> attahs = new ArrayList<MeetingAnnexsLocal>();
	private View daohangCiew;
	private Button backButton, menuButton;
	private TextView titleView;
	private GestureViewPager viewPaper;
	private String dcimPath;
	private boolean needSql=false;
	private UserLocal currentUser;
	private Long mailId=0l;
	private MeetingReplyLinkLocal meetRlyLocal;
	private String tag = "AllPicCheckActivity";

	/**
	 * Only when needDB is true are the user and both LinkUsers put in the intent; of those, only
	 * EXTRA_CUR_USER is read back here.
	 */
	public static Intent actionActivityIntent(Context context,Serializable temp,boolean needDB, UserLocal user,LinkUser mylinkUser,LinkUser otherUser) {
		Intent it = new Intent(context, AllPicCheckActivity2.class);
		it.putExtra(EXTRA_NEEDSQL, needDB);
		if(temp!=null){
			it.putExtra("attachs", temp);
		}
		if(needDB){
			it.putExtra(EXTRA_CUR_USER, user);
			it.putExtra(EXTRA_MY_USER, mylinkUser);
			it.putExtra(EXTRA_OTHER_USER, otherUser);
		}
		return it;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attah_picpage_gallery);
		// 隐藏状态栏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Serializable obj=getIntent().getSerializableExtra("attachs");
		needSql=getIntent().getBooleanExtra(EXTRA_NEEDSQL, false);
		initView();
		initListener();
		// Only a MeetingReplyLinkLocal is handled; any other extra leaves the pager empty.
		if(obj!=null && obj instanceof MeetingReplyLinkLocal ){
			meetRlyLocal=(MeetingReplyLinkLocal) obj;
			List<MeetingAnnexsLocal> temp=meetRlyLocal.getMeetingAnnexs();
			mailId=meetRlyLocal.getLocalId();
			// Just the first attachment is shown at first; a reply with three annexes starts with
			// one page.
			if(temp!=null && temp.size()>0){
				attahs.add(temp.get(0));
			}
			if(attahs.size()>0){
				// The initial page gets no onPageSelected call, so the save button's tag is set
				// here for it.
				menuButton.setTag(attahs.get(0));
			}
		}

		viewPaper.setAdapter(adapter);
		viewPaper.setOnPageChangeListener(new GuidePageChangeListener());
		viewPaper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AllPicCheckActivity2.this.finish();
			}
		});
	}

	private void initView() {

		daohangCiew = findViewById(R.id.main_title);
		daohangCiew.setBackgroundResource(R.drawable.bg_pop_up);
		backButton = (Button) daohangCiew.findViewById(R.id.back);
		titleView = (TextView) daohangCiew.findViewById(R.id.title);
		menuButton = (Button) daohangCiew.findViewById(R.id.menu);

		menuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
		menuButton.setVisibility(View.VISIBLE);
		titleView.setText("");

		
		
		viewPaper = (GestureViewPager) findViewById(R.id.pager);
		adapter = new GestureViewPaperMeetAdapter(this, attahs);
		adapter.setListener(new GestureViewPaperMeetAdapter.OnItemClickListener() {
			
			@Override
			public void onReciverClickListener(View v, int position) {
				// Tapping a picture toggles the title bar.
				if(daohangCiew.getVisibility()!=View.VISIBLE){
					daohangCiew.setVisibility(View.VISIBLE);
				}else{
					daohangCiew.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReciverDownloadProgress(int progress,
					MeetingAnnexsLocal attachment) {
				
			}
			
		});

	}
	
	private void initListener() 
	{
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
			// Any scroll-state change hides the title bar.
			daohangCiew.setVisibility(View.GONE);
			
			// Lets only the first scroll event with needSql set go on to the fetch; every later
			// event returns here.
			synchronized (this) {
				if(needSql){
					needSql=false;
				}else{
					return;
				}
			}
			
			currentUser = (UserLocal) getIntent()
					.getSerializableExtra(EXTRA_CUR_USER);
			if(meetRlyLocal!=null){
				// The true request's results come back through linkAttachListener.getMessage.
				MeetLocalController.getInstance(getApplication()).getLocalLinkRlyMsgAttach(meetRlyLocal,
						true, linkAttachListener);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		
		@Override
		public void onPageSelected(int arg0) {
			Log.info(tag, "onPageSelected arg0="+arg0);
			// Example: the second of five pages shows "2/5"; the tag keeps the save button
			// pointing at that page's attachment.
			titleView.setText((arg0 + 1) + "/" + attahs.size());
			menuButton.setTag(attahs.get(arg0));
		}
	}

	private void savePIc(MeetingAnnexsLocal attament) {
		if (attament == null) {
			Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
			return;
		} else if (dcimPath == null) {
			String path = Constant.PATH_SAVE_FILE;
			dcimPath = path + "pic" + File.separator;
			File dcim = new File(dcimPath);
			if (!dcim.exists()) {
				dcim.mkdirs();
			}
		}
		
		Log.info(tag, "dcimPath:"+dcimPath+attament.getAnnexName());
		
		// Canonical paths are compared so a name that resolves outside the folder, such as
		// "../x.jpg", is refused.
		if (!isInsideFolder(dcimPath, attament.getAnnexName())) {
			Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Copying the local file is tried first; if there is no local path or the copy fails, the
		// image is loaded from the server instead.
		if (attament.getLocalPath() != null) {
			boolean isOK = FileUtils.copyFile(attament.getLocalPath(), dcimPath
					+ attament.getAnnexName());
			if (isOK) {
				initToast(this, "保存到" + dcimPath, R.drawable.toast_img_save);
				return;
			}
		}
		
		
		if (attament.getAnnexPath() != null) {
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Constant.net_filePath+FileUtils.generateNewFilePath(attament.getAnnexPath(),2));
			if (bitmap != null) {
				ImageUtils.saveBitmap(dcimPath, attament.getAnnexName(),bitmap);
				initToast(this, "保存到" + dcimPath, R.drawable.toast_img_save);
				bitmap.recycle();
				return;
			}
		} 
		Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
	}

	private boolean isInsideFolder(String folder, String name) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder + name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private Toast topToast=null;
	public void initToast(Context context, String top_hint,int img_res) {
		// The toast is built once and reused, so later calls show the first hint and icon again;
		// both callers pass the same text.
		if(topToast==null){
			topToast = Toast.makeText(context, top_hint,Toast.LENGTH_LONG);
			topToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0,0);
			View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_img_save, null,false);
			TextView icon = (TextView) toastRoot.findViewById(R.id.icon);
			TextView text = (TextView) toastRoot.findViewById(R.id.text);
			text.setText(top_hint);
			icon.setBackgroundResource(img_res);
			topToast.setView(toastRoot);
			topToast.setDuration(1000);
		}
		topToast.show();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == menuButton) {
			savePIc((MeetingAnnexsLocal)menuButton.getTag());
		}
	}
	

	/**
	 * Judging by how the handler inserts them, getMessage delivers replies placed before the
	 * current one and receiveAfter those placed after it.
	 */
	public interface ChildMeetMessageListener {
		void getMessage(UserLocal currentAciton, List<MeetingReplyLinkLocal> meetRlyMsgs);

		void receiveAfter(UserLocal currentAction, List<MeetingReplyLinkLocal> meetRlyMsgs);
	}

	public interface ViewPageListener {
		void onBgClickListener(View view, int position);
	}

	private ChildMeetMessageListener linkAttachListener=new ChildMeetMessageListener() {
		
		@Override
		public void receiveAfter(UserLocal currentAction,List<MeetingReplyLinkLocal> meetRlyMsgs) {
			if(meetRlyMsgs!=null){
				List<MeetingAnnexsLocal> temp=new ArrayList<MeetingAnnexsLocal>();
				for(int i=0;i<meetRlyMsgs.size();i++){
					// Each reply contributes only its first annex, which requires every reply to
					// have at least one.
					temp.add(meetRlyMsgs.get(i).getMeetingAnnexs().get(0));
				}
				if(temp.size()>0){
					Message msg=new Message();
					msg.what=1;
					msg.obj=temp;
					mhand.sendMessage(msg);
				}
			}
		}
		
		@Override
		public void getMessage(UserLocal currentAction, List<MeetingReplyLinkLocal> meetRlyMsgs) {
			if(meetRlyMsgs!=null){
				List<MeetingAnnexsLocal> temp=new ArrayList<MeetingAnnexsLocal>();
				for(int i=0;i<meetRlyMsgs.size();i++){
					temp.add(meetRlyMsgs.get(i).getMeetingAnnexs().get(0));
				}
				if(temp.size()>0){
					Message msg=new Message();
					msg.what=0;
					msg.obj=temp;
					mhand.sendMessage(msg);
				}
			}
			
			// Posted even when no batch arrived, so the second request always follows the first.
			mhand.sendEmptyMessage(2);
		}
	};
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch the pager and adapter.
	 */
	private Handler mhand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				synchronized (attahs) {
					List<MeetingAnnexsLocal> beforeTmep = (List<MeetingAnnexsLocal>) msg.obj;
					// Prepending shifts the original picture to the end; example: one item plus
					// three prepended gives size 4, and item 3 is the original picture.
					attahs.addAll(0, beforeTmep);
					viewPaper.setCurrentItem(attahs.size() - 1);
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				synchronized (attahs) {
					List<MeetingAnnexsLocal> afterTemp = (List<MeetingAnnexsLocal>) msg.obj;
					// Taken before appending, so the view stays on the item that was last;
					// example: size 4 plus two appended keeps item 3 shown.
					int currentIndex=attahs.size() - 1;
					attahs.addAll(currentIndex+1, afterTemp);
					viewPaper.setCurrentItem(currentIndex);
					adapter.notifyDataSetChanged();
				}
				
				break;
			case 2:
				// The second request, with false, reports through receiveAfter.
				MeetLocalController.getInstance(getApplication()).getLocalLinkRlyMsgAttach(meetRlyLocal,
						false, linkAttachListener);
				break;

			}
		}
	};
}
