/*
 * Shows a full-screen, swipeable pager over the attachments of a MailUserMessage extra. A title
 * bar shows a counter of current position over total, and its menu button either copies the
 * current image into the public DCIM folder or drops it from the list. onCreate reads the extras
 * built by actionActivityIntent and then wires the adapter and the page listener. The page
 * listener keeps firstIndex, the counter and the menu button's tag in step; that tag is the
 * attachment the save and delete paths act on. Tapping a page toggles the title bar, and scrolling
 * hides it.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.PicAllGalleryAdapter;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllPicSingleCheckActivity extends Activity implements View.OnClickListener {

	private Button backButton, menuButton;

	private TextView titleView;

	private MailUserMessage mailUserMsg;

	private List<MailAttachment> attahs = new ArrayList<MailAttachment>();

	private SharedPreferences mySharedPreferences;

	private String dcimPath;

	private ViewPager viewPaper;

	private String tag = "AllPicCheckActivity";

	private PicAllGalleryAdapter adapter;

	private Toast topToast = null;

	private View daohangCiew;

	/**
	 * Position of the page on screen; starts as the "positin" extra, is updated by onPageSelected,
	 * and deleteSelFile uses it to choose where to move the pager.
	 */
	private int firstIndex = 0;

	/**
	 * True shows a save button and makes the menu button copy to DCIM; false shows a delete button
	 * instead. Read from the "isSave" extra, defaulting to true.
	 */
	private boolean isSave = true;

	private static final String EXTRA_MY_USER = "myuser";
	private static final String EXTRA_CUR_USER = "currentuser";
	private static final String EXTRA_OTHER_USER = "otherUser";
	private static final String EXTRA_NEEDSQL = "needSql";

	/**
	 * Builds the launch intent; temp is put under "attachs" only when non-null, and onCreate
	 * accepts it only if it is a MailUserMessage, so any other value leaves the pager empty.
	 */
	public static Intent actionActivityIntent(Context context, Serializable temp, boolean isSave,
                                              int curIndex) {
		Intent intent = new Intent(context, AllPicSingleCheckActivity.class);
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
		setContentView(R.layout.attah_picpage_gallery);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Both extras are read before initView because initView picks the menu button drawable
		// from isSave.
		isSave = getIntent().getBooleanExtra("isSave", true);

		firstIndex = getIntent().getIntExtra("positin", 0);
		initView();
		initListener();
		Serializable obj = getIntent().getSerializableExtra("attachs");
		if (obj != null && obj instanceof MailUserMessage) {
			mailUserMsg = (MailUserMessage) obj;
			List<MailAttachment> temp = mailUserMsg.getAttachs();
			if (temp != null) {
				attahs.addAll(temp);
			}
		}
		// The counter is one-based: opening at index 2 with 5 attachments shows "3/5".
		titleView.setText(firstIndex + 1 + "/" + attahs.size());
		if (attahs.size() > 0) {
			// Seeds the menu button's target attachment; later page selections replace it.
			menuButton.setTag(attahs.get(0));
		}
		viewPaper.setAdapter(adapter);
		viewPaper.setCurrentItem(firstIndex);
		viewPaper.setOnPageChangeListener(new GuidePageChangeListener());
		viewPaper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
		viewPaper = (ViewPager) findViewById(R.id.pager);
		adapter = new PicAllGalleryAdapter(this, attahs);
		adapter.setListener(listener);
	}

	private void initListener() {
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
			Log.info(tag, "dcimPath:" + dcimPath + attament.getName());
			String destPath = dcimPath + attament.getName();
			// The copy runs only if the destination stays inside DCIM; either check failing gives
			// the same failure toast.
			boolean isOK = isInsideDir(dcimPath, destPath) && FileUtils.copyFile(attament.getPath(), destPath);

			if (isOK) {
				initToast(this, "图片保存到相册", R.drawable.toast_img_save);
			} else {
				Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and links: a name of "../x.jpg" canonicalises
	 * to a file beside DCIM, lacks the DCIM prefix and returns false. The appended separator keeps
	 * a sibling such as DCIM2 from matching, and an IOException counts as outside.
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
				// Moves the pager off the current page before removing: back one page when
				// firstIndex is above 1, otherwise forward one. The attachment is then removed by
				// equality, with the adapter notified both before and after.
				if (firstIndex > 1) {
					viewPaper.setCurrentItem(firstIndex - 1);
				} else {
					viewPaper.setCurrentItem(firstIndex + 1);
				}
				adapter.notifyDataSetChanged();
				attahs.remove(attament);
				adapter.notifyDataSetChanged();
			} else {
				// With an empty list there is nothing left to show, so the screen closes.
				attahs.remove(attament);
				finish();
			}
		}
	}

	/**
	 * The toast and its custom view are built on the first call only; later calls show the same
	 * toast again, so their hint and image arguments are not applied.
	 */
	public void initToast(Context context, String top_hint, int img_res) {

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
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == menuButton) {
			if (isSave) {
				savePIc((MailAttachment) menuButton.getTag());
			} else {
				Toast.makeText(this, "删除", Toast.LENGTH_SHORT).show();
				deleteSelFile((MailAttachment) menuButton.getTag());
			}
		}
	}

	/**
	 * Handed to the adapter so a tap on a page toggles the title bar between visible and gone.
	 */
	private AllPicCheckActivity.ViewPageListener listener = new AllPicCheckActivity.ViewPageListener() {

		@Override
		public void onItemClick(View view, int position) {
			if (daohangCiew.getVisibility() != View.VISIBLE) {
				daohangCiew.setVisibility(View.VISIBLE);
			} else {
				daohangCiew.setVisibility(View.GONE);
			}
		}
	};

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Any change of scroll state, including the start of a drag, hides the title bar.
			daohangCiew.setVisibility(View.GONE);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps index, counter and the menu button's target attachment in step with the shown
			// page.
			firstIndex = position;
			titleView.setText(position + 1 + "/" + attahs.size());
			menuButton.setTag(attahs.get(position));
		}

	}

}
