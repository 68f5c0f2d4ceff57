/*
 * Shows meeting attachments in a full-screen swipeable gallery. The attachments, a start position
 * and a save-or-delete flag arrive as extras on the launching intent. onCreate reads the flag
 * before building views, because the flag picks the menu button's icon. It then fills the attahs
 * list that the adapter already holds. Each selection updates firstIndex, the "n/total" title and
 * the menu button's tag, and onClick hands that tagged attachment to savePIc (copy into the public
 * DCIM folder) or deleteSelFile (drop it from the list and broadcast its index).
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.GalleryCustomMeetAdapter;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.CustomGallery;
import com.fendanix.hiibook.views.MyImageView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GalleryMeetActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private CustomGallery viewPaper;
	private Button backButton;
	private Button menuButton;
	private TextView titleView;
	private View daohangCiew;
	/**
	 * 默认选中的附件位置
	 */
	private int firstIndex = 0;
	/**
	 * Holds the same list object as attahs (set in initView), so items added or removed in attahs
	 * appear after notifyDataSetChanged.
	 */
	private GalleryCustomMeetAdapter adapter;
	// 附件数据

	private List<MeetingAnnexsLocal> attahs = new ArrayList<MeetingAnnexsLocal>();
	private String tag = "AllPicCheckActivity";
	/**
	 * 保存图片信息提示
	 */
	private Toast topToast = null;
	/**
	 * 图片保存路径
	 */
	private String dcimPath;
	/**
	 * True gives the save icon and copy-to-album action; false gives the delete icon and remove
	 * action; read from the "isSave" extra.
	 */
	private boolean isSave = true;

	/**
	 * 打开当前Activity的intent
	 * 
	 * @param context
	 * @param temp
	 * @param isSave
	 *            是否显示保存按钮
	 * @param curIndex
	 *            选中的位置
	 * @return
	 */
	public static Intent actionActivityIntent(Context context, Serializable temp, boolean isSave,
			int curIndex) {
		// The extra keys "attachs", "positin" and "isSave" must match what onCreate reads; with a
		// null list no "attachs" extra is added and the gallery opens empty.
		Intent lIntent = new Intent(context, GalleryMeetActivity.class);
		if (temp != null) {
			lIntent.putExtra("attachs", temp);
		}
		lIntent.putExtra("positin", curIndex);
		lIntent.putExtra("isSave", isSave);
		return lIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.attah_page_gallery);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Read before initView, since initView chooses the menu icon from isSave.
		isSave = getIntent().getBooleanExtra("isSave", true);
		firstIndex = getIntent().getIntExtra("positin", 0);
		initView();
		initListener();
		@SuppressWarnings("unchecked")
		List<MeetingAnnexsLocal> attachList = (List<MeetingAnnexsLocal>) getIntent()
				.getSerializableExtra("attachs");
		if (attachList != null) {
			// Copies into the existing list rather than replacing it, so the adapter given attahs
			// in initView sees these items.
			attahs.addAll(attachList);
		}
		// The title is one-based: a start position of 2 with 5 attachments shows "3/5".
		titleView.setText(firstIndex + 1 + "/" + attahs.size());
		if (attahs.size() > 0) {
			// Starts with the first item; onItemSelected replaces the tag with the item at the
			// actual selection.
			menuButton.setTag(attahs.get(0));
		}
		viewPaper.setAdapter(adapter);
		viewPaper.setSelection(firstIndex);
	}

	private void initView() {
		daohangCiew = findViewById(R.id.main_title);
		daohangCiew.setBackgroundResource(R.drawable.bg_pop_up);
		backButton = (Button) daohangCiew.findViewById(R.id.back);
		titleView = (TextView) daohangCiew.findViewById(R.id.title);
		menuButton = (Button) daohangCiew.findViewById(R.id.menu);
		// 判断是保存还是删除
		if (isSave) {
			menuButton
					.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
		} else {
			menuButton
					.setBackgroundResource(R.drawable.button_daohang_pic_del_sel);
		}
		menuButton.setVisibility(View.VISIBLE);
		titleView.setText("");
		viewPaper = (CustomGallery) findViewById(R.id.pager);
		adapter = new GalleryCustomMeetAdapter(this);
		viewPaper.setVerticalFadingEdgeEnabled(false);
		viewPaper.setHorizontalFadingEdgeEnabled(false);
		// The custom gallery uses this detector so that double taps reach MySimpleGesture.
		GestureDetector detector = new GestureDetector(this,
				new MySimpleGesture());
		viewPaper.setDetector(detector);
		adapter.setItems(attahs);
		viewPaper.setOnItemClickListener(this);
		viewPaper.setOnItemSelectedListener(this);
	}

	private void initListener() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}

	// 双击缩放图片的手势监听
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Toggles zoom on the current image: above its minimum scale it zooms back to the
			// minimum, otherwise it zooms to the maximum.
			View view = viewPaper.getSelectedView();
			if (view instanceof MyImageView) {
				MyImageView imageView = (MyImageView) view;
				float currentScale = imageView.getScale();
				if (currentScale > imageView.getMiniZoom()) {
					imageView.zoomTo(imageView.getMiniZoom());
				} else {
					imageView.zoomTo(imageView.getMaxZoom());
				}
			}
			return true;
		}

	}

	/**
	 * 保存图片到相册
	 * 
	 * @param attFile
	 *            要保存的附件
	 */
	private void savePIc(MeetingAnnexsLocal attFile) {
		boolean isOK = false;
		if (attFile == null) {
			Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// Computed once and cached with a trailing separator, so the logged name can be appended
		// directly.
		if (dcimPath == null) {
			dcimPath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getPath()
					+ File.separator;
		}
		Log.info(tag, "保存路径:" + dcimPath + attFile.getAnnexName());
		// A null result covers a null name, a name resolving outside the DCIM folder, or a path
		// error; all show the same failure toast.
		String destPath = resolveSavePath(attFile.getAnnexName());
		if (destPath == null) {
			Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// The local copy is preferred; the annex path is used only when no local path is set.
		if (attFile.getLocalPath() != null) {
			isOK = FileUtils.copyFile(attFile.getLocalPath(), destPath);
			if (isOK) {
				this.initToast(this, "保存到相册", R.drawable.toast_img_save);
			} else {
				Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
				return;
			}

		} else if (attFile.getAnnexPath() != null) {
			isOK = FileUtils.copyFile(attFile.getAnnexPath(), destPath);
			if (isOK) {
				this.initToast(this, "保存到相册", R.drawable.toast_img_save);
			} else {
				Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * 计算附件在相册目录中的保存路径，路径须位于相册目录之内
	 * 
	 * @param name
	 *            附件名称
	 * @return 保存路径，不在相册目录内时返回 null
	 */
	private String resolveSavePath(String name) {
		if (name == null) {
			return null;
		}
		try {
			// Canonical paths resolve ".." and links, so a name like "../x.jpg" ends up outside
			// base and fails the prefix check.
			File base = new File(dcimPath).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// Appending the separator stops a sibling folder whose name merely begins with the
			// base name from passing.
			if (!target.getPath().startsWith(base.getPath() + File.separator)) {
				return null;
			}
			return target.getPath();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 删除当前选中的附件
	 * 
	 * @param attFile
	 */
	private synchronized void deleteSelFile(MeetingAnnexsLocal attFile) {
		if (attFile == null) {
			return;
		}
		// Removes the entry at firstIndex, the current selection, rather than looking up attFile;
		// the parent screen receives that index through a local broadcast with action
		// "com.way.fileDelete".
		if (attahs.size() > 0) {
			// 删除附件
			attahs.remove(this.firstIndex);
			adapter.notifyDataSetChanged();
			// 告诉父界面 附件删除
			Intent intent = new Intent();
			intent.setAction("com.way.fileDelete");
			intent.putExtra("attachIndex", firstIndex);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} else {
			// Reached only when the list is already empty; the screen closes.
			attahs.remove(attFile);
			finish();
		}
	}

	/**
	 * 保存图片提示
	 * 
	 * @param context
	 * @param top_hint
	 *            保存位置,例如：保存到相册
	 * @param img_res
	 *            保存图标
	 */
	public void initToast(Context context, String top_hint, int img_res) {
		// The toast is built once and reused, so hint text and icon from later calls are not
		// applied.
		if (topToast == null) {
			topToast = Toast.makeText(context, top_hint, Toast.LENGTH_LONG);
			topToast.setGravity(Gravity.CENTER, 0, 0);
			final View view;
			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			view = mLayoutInflater
					.inflate(R.layout.toast_img_save, null, false);
			TextView icon = (TextView) view.findViewById(R.id.icon);
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(top_hint);
			icon.setBackgroundResource(img_res);
			topToast.setView(view);
			topToast.setDuration(1000);
		}
		topToast.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call so the analytics agent records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == menuButton) {
			if (isSave) {
				this.savePIc((MeetingAnnexsLocal) menuButton.getTag());
			} else {
				this.deleteSelFile((MeetingAnnexsLocal) menuButton.getTag());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on any gallery item shows the title bar if it is hidden, and hides it otherwise.
		if (daohangCiew.getVisibility() != View.VISIBLE) {
			daohangCiew.setVisibility(View.VISIBLE);
		} else {
			daohangCiew.setVisibility(View.GONE);
		}
	}

	public interface GalleryListener {
		void onBgClickListener(View bottomView, int rightViewVisible);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Keeps the index that deleteSelFile removes and the tag that onClick passes to save or
		// delete in step with the visible item.
		firstIndex = position;
		Log.info(tag, "选中附件位置：" + firstIndex);
		titleView.setText((position + 1) + "/" + attahs.size());
		menuButton.setTag(attahs.get(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
