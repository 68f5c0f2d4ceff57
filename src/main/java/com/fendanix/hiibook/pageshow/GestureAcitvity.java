/*
 * Shows mail attachments from the launching Intent in a full-screen swipeable pager, under a title
 * bar with a page counter and one menu button that either saves or deletes the current item.
 * actionActivityIntent packs the list, start index and mode, and onCreate reads them back, builds
 * views and listeners, then fills the shared attachment list before attaching the adapter. The
 * page-change listener keeps firstIndex and the menu button's tag on the current attachment, and
 * onClick hands that tag to savePIc or deleteSelFile. A deletion is announced by local broadcast
 * carrying the removed index.
 */
package com.fendanix.hiibook.pageshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.netclient.res.MeetingAnnexsLocal;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GestureAcitvity extends Activity implements View.OnClickListener{
	private GestureViewPager viewPaper;
	/**
	 * The adapter is built in initView with this same list instance, so items added later in
	 * onCreate reach the pager without a new adapter.
	 */
	private List<MailAttachment> attahs= new ArrayList<MailAttachment>();
	private GestureViewPaperAdapter adapter;
	private String tag="GalleryActivity";
	private Toast topToast=null;
	/**
	 * Index of the page on screen: seeded from the Intent, replaced by onPageSelected, and used by
	 * deleteSelFile as the position to remove.
	 */
	private int firstIndex=0;
	private TextView titleView;
	private Button backButton;
	private Button menuButton;
	private View daohangCiew;
	private boolean isSave =true;
	
	/**
	 * The keys "attachs", "positin" and "isSave" must match the ones onCreate reads; a null list
	 * is left out, so the pager opens empty.
	 */
	public static Intent actionActivityIntent(Context context,Serializable temp,boolean isSave,int curIndex){
		Intent intent = new Intent(context,GestureAcitvity.class);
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
		// Read before initView, which picks the save or delete icon from this flag.
		isSave = getIntent().getBooleanExtra("isSave", true);
		firstIndex = getIntent().getIntExtra("positin",0);
		initView();
		initListener();
		@ SuppressWarnings("unchecked")
		List<MailAttachment> obj = (List<MailAttachment>) getIntent().getSerializableExtra("attachs");
		if(obj!=null){
			attahs.addAll(obj);
		}
		// One-based counter, e.g. start index 2 with five attachments reads "3/5".
		titleView.setText((firstIndex+1)+"/"+attahs.size());
		if(attahs.size() > 0){
			// Until a page change fires, the menu acts on the first attachment.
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
		menuButton.setVisibility(View.VISIBLE);
		titleView.setText("");
		viewPaper=(GestureViewPager)findViewById(R.id.pager);
		adapter = new GestureViewPaperAdapter(this,attahs);
	}
	private void initListener() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		// The listener type comes from GestureViewPaperMeetAdapter; only the tap callback does
		// work in this activity.
		adapter.setListener(new GestureViewPaperMeetAdapter.OnItemClickListener() {
			
			@Override
			public void onReciverDownloadProgress(int progress,
					MeetingAnnexsLocal attament) {

			}
			
			@Override
			public void onReciverClickListener(View v, int position) {
				// Each tap on a page flips the title bar between shown and gone.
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
				// The tag is how onClick learns which attachment the menu button applies to.
				menuButton.setTag(attahs.get(arg0));
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			// Any change of scroll state, including the start of a drag, hides the bar.
			public void onPageScrollStateChanged(int arg0) {
				daohangCiew.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Resolved and created on the first save, then reused.
	 */
	private String dcimPath;
	private void savePIc(MailAttachment attament){
		if (attament == null) {
			Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
		}else{
			if(dcimPath==null){
				// Public DCIM directory of external storage, ending in a separator so a file name
				// can be appended.
				dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+File.separator;
				File file = new File(dcimPath);
				if(!file.exists()){
					file.mkdirs();
				}
			}
			// The target takes only the base name, so attachments with the same name share one
			// target path.
			String fileName = baseName(attament.getName());
			Log.info(tag,"保存路径:"+dcimPath+fileName);
			boolean isOK = FileUtils.copyFile(attament.getPath(),dcimPath+fileName);
			if(isOK){
				initToast(this, "保存到"+dcimPath, R.drawable.toast_img_save);
			}else{
				Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Strips directory parts: "docs/img/a.jpg" gives "a.jpg"; null stays null.
	 */
	private static String baseName(String name){
		return name == null ? null : new File(name).getName();
	}
	
	/**
	 * A null attachment does nothing. Otherwise the item at the current page index is removed, not
	 * the tagged object itself.
	 */
	private synchronized void deleteSelFile(MailAttachment attament){
		if (attament == null) {
			
		}else{
			if(firstIndex < attahs.size()){
				attahs.remove(firstIndex);
				adapter.notifyDataSetChanged();
				Intent intent =new Intent();
				intent.setAction("com.way.fileDelete");
				intent.putExtra("attachIndex",firstIndex);
				// Receivers of this action get the removed index so they can drop the same entry
				// from their own list.
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				// Closes once the last attachment is gone; otherwise the counter keeps the same
				// index, e.g. deleting page 3 of 5 shows "3/4".
				if(attahs.size() ==0){
					finish();
				}else{
					titleView.setText((firstIndex+1)+"/"+attahs.size());
				}
			}else{
				// Index past the end: removes by object and closes.
				attahs.remove(attament);
				finish();
			}
			
		}
	}
	
	/**
	 * Builds the centered custom toast on the first call only and reuses it, so the text and icon
	 * of that first call are shown every time.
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
		// Buttons are matched by identity against the fields set in initView.
		if(v==backButton){
			finish();
		}else if(v==menuButton){
			// The mode chosen at launch decides whether the tagged attachment is saved or deleted.
			if(isSave){
				savePIc((MailAttachment)menuButton.getTag());
			}else{
				deleteSelFile((MailAttachment)menuButton.getTag());
			}
		}
	}
}
