/*
 * Shows meeting attachments from the launching Intent in a full-screen swipeable pager, under a
 * title bar with a page counter and one menu button that either saves or deletes the current item.
 * onCreate reads the list, start index and mode from the Intent, builds views and listeners, then
 * fills the list the adapter already holds. The adapter reports taps, which toggle the title bar,
 * and download progress, which drives a percentage label. Page changes keep firstIndex and the
 * menu button's tag on the current attachment, and onClick passes that tag to savePIc or
 * deleteSelFile, which broadcasts deletions locally.
 */
package com.fendanix.hiibook.pageshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.netclient.res.MeetingAnnexsLocal;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GestureMeetAcitvity extends Activity implements View.OnClickListener{
	private GestureViewPager viewPaper;
	/**
	 * Shared with the adapter created in initView, so items added in onCreate appear without
	 * building a new adapter.
	 */
	private List<MeetingAnnexsLocal> attahs= new ArrayList<MeetingAnnexsLocal>();
	private GestureViewPaperMeetAdapter adapter;
	private String tag="GalleryActivity";
	private Toast topToast=null;
	/**
	 * Current page: starts at the Intent's "positin", is updated by onPageSelected, and is the
	 * position deleteSelFile removes.
	 */
	private int firstIndex=0;
	private TextView titleView;
	private Button backButton;
	private Button menuButton;
	private View daohangCiew;
	private boolean isSave =true;
	private TextView progressValueText;
	
	/**
	 * Keys must match the ones onCreate reads; with a null list nothing is stored and the pager
	 * opens empty.
	 */
	public static Intent actionActivityIntent(Context context,Serializable temp,boolean isSave,int curIndex){
		Intent intent = new Intent(context,GestureMeetAcitvity.class);
		if(temp!=null){
			intent.putExtra("attachs", temp);
		}
		intent.putExtra("positin", curIndex);
		intent.putExtra("isSave", isSave);
		return intent;	
	}
	
	@ Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_paper_layout);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must be read before initView, which chooses the save or delete icon from it.
		isSave = getIntent().getBooleanExtra("isSave", true);
		firstIndex = getIntent().getIntExtra("positin",0);
		initView();
		initListener();
		@ SuppressWarnings("unchecked")
		List<MeetingAnnexsLocal> obj = (List<MeetingAnnexsLocal>) getIntent().getSerializableExtra("attachs");
		if(obj!=null){
			attahs.addAll(obj);
		}
		// One-based counter, e.g. index 0 of 4 reads "1/4".
		titleView.setText((firstIndex+1)+"/"+attahs.size());
		if(attahs.size() > 0){
			// The first attachment is the menu's target until a page change replaces the tag.
			menuButton.setTag(attahs.get(0));
		}
		viewPaper.setAdapter(adapter);
		viewPaper.setCurrentItem(firstIndex);
	}
	
	private void initView() {
		daohangCiew = findViewById(R.id.main_title);
		daohangCiew.setBackgroundResource(R.drawable.bg_pop_up);
		backButton = (Button) daohangCiew.findViewById(R.id.back);
		titleView = (TextView) daohangCiew.findViewById(R.id.title);
		menuButton = (Button) daohangCiew.findViewById(R.id.menu);
		if(isSave){
			menuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
		}else{
			menuButton.setBackgroundResource(R.drawable.button_daohang_pic_del_sel);
		}
		// Percentage label found in the activity layout rather than in the title bar.
		progressValueText = (TextView) findViewById(R.id.progress_value);
		menuButton.setVisibility(View.VISIBLE);
		titleView.setText("");
		viewPaper=(GestureViewPager)findViewById(R.id.pager);
		adapter = new GestureViewPaperMeetAdapter(this,attahs);
	}
	private void initListener() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		adapter.setListener(new GestureViewPaperMeetAdapter.OnItemClickListener() {
			
			@Override
			public void onReciverDownloadProgress(int progress,MeetingAnnexsLocal attachment) {
				// Values of 100 or more hide and clear the label; anything lower shows it, e.g. 42
				// becomes "42%".
				if(progress>=100){
					progressValueText.setVisibility(View.INVISIBLE);
					progressValueText.setText("");
				}else{
					progressValueText.setVisibility(View.VISIBLE);
					progressValueText.setText(progress+"%");
				}

			}
			
			@Override
			public void onReciverClickListener(View v, int position) {
				// Each tap on a page toggles the title bar.
				if(daohangCiew.getVisibility()!=View.VISIBLE){
					daohangCiew.setVisibility(View.VISIBLE);
				}else{
					daohangCiew.setVisibility(View.GONE);
				}
			}
		});
		viewPaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int arg0) {
				firstIndex = arg0;
				titleView.setText((firstIndex+1)+"/"+attahs.size());
				// onClick reads this tag to find the attachment the menu button acts on.
				menuButton.setTag(attahs.get(arg0));
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			public void onPageScrollStateChanged(int arg0) {
				// Any scroll state change, including the start of a drag, hides the title bar.
				daohangCiew.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Computed and created on the first save, then cached.
	 */
	private String dcimPath;
	private void savePIc(MeetingAnnexsLocal attament){
		if (attament == null) {
			Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
		}else{
			if(dcimPath==null){
				// Target folder is a "pic" subfolder of Constant.PATH_SAVE_FILE, with a trailing
				// separator for appending names.
				dcimPath = Constant.PATH_SAVE_FILE+"pic"+File.separator;
				File file = new File(dcimPath);
				if(!file.exists()){
					file.mkdirs();
				}
			}
			// Only the last path segment of the annex name is kept, e.g. "x/y/plan.png" gives
			// "plan.png".
			String fileName = baseName(attament.getAnnexName());
			Log.info(tag,"保存路径:"+dcimPath+fileName);
			// The local path is tried first and the annex path only when it is null; with both
			// null the failure toast is shown.
			if(attament.getLocalPath()!=null){
				boolean isOK = FileUtils.copyFile(attament.getLocalPath(), dcimPath + fileName);
				if(isOK){
					// This branch shows a fixed message, while the annex-path branch shows the
					// folder path.
					initToast(this, "保存到相册", R.drawable.toast_img_save);
				}else{
					Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
				}
			}else if(attament.getAnnexPath()!=null){
				boolean isOK = FileUtils.copyFile(attament.getAnnexPath(), dcimPath + fileName);
				if(isOK){
					initToast(this, "保存到"+dcimPath, R.drawable.toast_img_save);
				}else{
					Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Returns the last path segment; null stays null.
	 */
	private static String baseName(String name){
		return name == null ? null : new File(name).getName();
	}
	
	/**
	 * A null attachment does nothing. Otherwise the item at the current page index is removed and
	 * the activity stays open.
	 */
	private synchronized void deleteSelFile(MeetingAnnexsLocal attament){
		if (attament == null) {
			
		}else{
			if(firstIndex < attahs.size()){
				attahs.remove(firstIndex);
				adapter.notifyDataSetChanged();
				// The counter keeps the same index, so deleting page 3 of 5 shows "3/4", now the
				// item that slid into that slot.
				titleView.setText((firstIndex+1)+"/"+attahs.size());
				Intent intent =new Intent();
				intent.setAction("com.way.fileDelete");
				intent.putExtra("attachIndex",firstIndex);
				// Receivers of this action get the removed index to drop the matching entry from
				// their own list.
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}else{
				// Index past the end: removes by object and closes.
				attahs.remove(attament);
				finish();
			}
		}
	}
	
	/**
	 * The toast is built once with the first call's text and icon and reused afterwards, so later
	 * calls show that same content.
	 */
	public void initToast(Context context,String top_hint,int img_res){
		if(topToast==null){
			topToast = Toast.makeText(context, top_hint, Toast.LENGTH_LONG);
			topToast.setGravity(Gravity.CENTER, 0, 0);
			View view = LayoutInflater.from(context).inflate(R.layout.toast_img_save, null, false);
			TextView iconView = (TextView) view.findViewById(R.id.icon);
			TextView textView = (TextView) view.findViewById(R.id.text);
			textView.setText(top_hint);
			iconView.setBackgroundResource(img_res);
			topToast.setView(view);
			topToast.setDuration(1000);
		}
		topToast.show();
	}
	
	public interface GalleryListener {
	    void onBgClickListener(View view, int position);
	  }

	@ Override
	public void onClick(View v) {
		// Buttons are compared by identity with the fields set in initView.
		if(v==backButton){
			finish();
		}else if(v==menuButton){
			// The launch mode decides whether the tagged attachment is saved or deleted.
			if(isSave){
				savePIc((MeetingAnnexsLocal)menuButton.getTag());
			}else{
				deleteSelFile((MeetingAnnexsLocal)menuButton.getTag());
			}
		}
	}
}
