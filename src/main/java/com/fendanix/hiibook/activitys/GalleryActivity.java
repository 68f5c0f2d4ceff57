/*
 * Shows the attachments from a list extra in a full-screen CustomGallery. A title bar holds a
 * position counter and a menu button that either copies the selected image into the public DCIM
 * folder or deletes it. onCreate reads the extras, and initView wires the gallery, adapter and
 * gesture detector. onItemSelected then keeps firstIndex, the counter and the menu button's tag
 * current for the save and delete paths. Deleting removes the entry at firstIndex and announces
 * that index through a local broadcast. Tapping an item toggles the title bar, and a double tap
 * toggles the zoom of the selected image.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.GalleryCustomAdapter;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailUserMessage;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.CustomGallery;
import com.fendanix.hiibook.views.MyImageView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	private Button backButton, menuButton;
	private TextView titleView;
	private MailUserMessage mailUserMsg;
	private List<MailAttachment> attahs = new ArrayList<MailAttachment>();

	private String dcimPath;

	private CustomGallery viewPaper;

	private String tag = "GalleryActivity";

	private GalleryCustomAdapter adapter;

	private Toast topToast = null;

	private View daohangCiew;

	/**
	 * Index of the selected gallery item; set from the "positin" extra and then by onItemSelected,
	 * and used as the removal index in deleteSelFile.
	 */
	private int firstIndex = 0;

	private boolean isSave = true;

	private static final String EXTRA_MY_USER = "myuser";
	private static final String EXTRA_CUR_USER = "currentuser";
	private static final String EXTRA_OTHER_USER = "otherUser";
	private static final String EXTRA_NEEDSQL = "needSql";

	/**
	 * Packs the launch extras; onCreate casts the "attachs" value to a list of MailAttachment, so
	 * temp is expected to be such a list.
	 */
	public static Intent actionActivityIntent(Context context, Serializable temp, boolean isSave,
			int curIndex) {
		Intent intent = new Intent(context, GalleryActivity.class);
		if (temp != null) {
			intent.putExtra("attachs", temp);
		}
		intent.putExtra("positin", curIndex);

		intent.putExtra("isSave", isSave);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attah_page_gallery);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Read before initView, which picks the menu button drawable from isSave.
		isSave = getIntent().getBooleanExtra("isSave", true);

		firstIndex = getIntent().getIntExtra("positin", 0);
		initView();
		initListener();
		Serializable obj = getIntent().getSerializableExtra("attachs");
		if (obj != null) {
			List<MailAttachment> temp = (List<MailAttachment>) obj;
			attahs.addAll(temp);
		}
		// One-based counter, so index 0 of 3 items reads "1/3".
		titleView.setText(firstIndex + 1 + "/" + attahs.size());
		if (attahs.size() > 0) {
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

		if (isSave) {
			menuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
		} else {
			menuButton.setBackgroundResource(R.drawable.button_daohang_pic_del_sel);
		}
		menuButton.setVisibility(View.VISIBLE);
		titleView.setText("");
		viewPaper = (CustomGallery) findViewById(R.id.pager);
		adapter = new GalleryCustomAdapter(this);

		viewPaper.setVerticalFadingEdgeEnabled(false);
		viewPaper.setHorizontalFadingEdgeEnabled(false);
		// Double taps are routed through MySimpleGesture to zoom the selected image.
		viewPaper.setDetector(new GestureDetector(this, new MySimpleGesture()));
		adapter.setItems(attahs);
		viewPaper.setOnItemClickListener(this);
		viewPaper.setOnItemSelectedListener(this);
	}

	private void initListener() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
	}

	private void savePIc(MailAttachment attament) {
		if (attament == null) {
			Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (dcimPath == null) {
				// Resolved once and kept with a trailing separator so the attachment name can be
				// appended directly.
				dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
						+ File.separator;
			}
			Log.info(tag, "保存路径:" + dcimPath + attament.getName());
			String destPath = dcimPath + attament.getName();
			// The copy runs only if the destination stays inside DCIM; a failed check and a failed
			// copy both give the same failure toast.
			boolean isOK = isInsideDir(dcimPath, destPath) && FileUtils.copyFile(attament.getPath(), destPath);

			if (isOK) {
				initToast(this, "图片保存到相册", R.drawable.toast_img_save);
			} else {
				Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links, so a name that climbs out of DCIM fails the prefix
	 * test. The trailing separator stops a sibling folder such as DCIM2 from matching, and an
	 * IOException is treated as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private synchronized void deleteSelFile(MailAttachment attament) {
		if (attament != null) {
			if (attahs.size() > 0) {
				// Removes by position rather than by the tagged attachment. It then broadcasts the
				// removed index on the local "com.way.fileDelete" action under "attachIndex" so a
				// receiver in this app can drop the same entry; deleting the third item sends
				// attachIndex 2.
				attahs.remove(firstIndex);
				adapter.notifyDataSetChanged();

				Intent intent = new Intent();
				intent.setAction("com.way.fileDelete");
				intent.putExtra("attachIndex", firstIndex);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			} else {
				// With an empty list there is nothing left to show, so the screen closes.
				attahs.remove(attament);
				finish();
			}
		}
	}

	public void initToast(Context context, String top_hint, int img_res) {

		// Built on the first call only; later calls reshow the same toast, so their hint and image
		// arguments are not applied.
		if (topToast == null) {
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

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == menuButton) {
			if (isSave) {
				savePIc((MailAttachment) menuButton.getTag());
			} else {
				deleteSelFile((MailAttachment) menuButton.getTag());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any tap on a gallery item shows the title bar if it is hidden and hides it otherwise.
		if (daohangCiew.getVisibility() != View.VISIBLE) {
			daohangCiew.setVisibility(View.VISIBLE);
		} else {
			daohangCiew.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Tracks the selection so delete knows which index to remove and save gets the matching
		// attachment through the menu button's tag.
		firstIndex = position;

		Log.info(tag, "选中附件位置：" + firstIndex);
		titleView.setText(position + 1 + "/" + attahs.size());
		menuButton.setTag(attahs.get(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Returning true marks single taps as handled by this detector.
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// The selected item view is taken to be a ViewGroup whose first child holds the image;
			// only a MyImageView child is zoomed.
			View view = ((ViewGroup) viewPaper.getSelectedView()).getChildAt(0);
			if (view instanceof MyImageView) {
				Log.info(tag, "is MyImageView");
				MyImageView imageView = (MyImageView) view;

				// Toggles zoom: an image scaled above its minimum returns to the minimum,
				// otherwise it jumps to the maximum.
				if (imageView.getScale() > imageView.getMiniZoom()) {
					imageView.zoomTo(imageView.getMiniZoom());
				} else {
					imageView.zoomTo(imageView.getMaxZoom());
				}
			} else {
				Log.info(tag, "is not MyImageView");
			}
			return true;
		}

	}

	/**
	 * Callback taking the tapped view and its position.
	 */
	public interface GalleryListener {
		void onBgClickListener(View view, int position);
	}
}
