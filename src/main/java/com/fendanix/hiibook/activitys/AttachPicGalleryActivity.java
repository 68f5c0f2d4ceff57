/*
 * Shows a full-screen, swipeable gallery of attachment images with a title bar that taps toggle, a
 * page counter and a save or delete button. createIntent packs the attachment source and start
 * index, and onCreate reads them back to pick one pager adapter. A reply link wins over a mail
 * message, and a mail message wins over a meeting link, because each later branch overwrites
 * pagerAdapter. The page-change listener keeps currentIndex, the title and the menu button's tag
 * in step with the visible page, and the menu click acts on that tag. Adapter callbacks report
 * load progress into the shared progress field, which the save logic checks before fetching an
 * image again.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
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
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.views.pageshow.GestureViewPager;
import com.fendanix.hiibook.views.pageshow.GestureViewPaperMeetAdapter;
import com.fendanix.hiibook.views.pageshow.GestureViewPaperTuyaAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附件图片浏览
 */
public class AttachPicGalleryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set when the gallery is opened from a meeting; its annexes feed GestureViewPaperMeetAdapter.
	 */
	private MeetingLinkLocal meetingLink;
	private GestureViewPager pager;
	/**
	 * Page being shown; set from the "index" extra (-1 when absent) and then by each page
	 * selection, and deleteAttach removes the entry at this position.
	 */
	private int currentIndex;
	/**
	 * Attachments behind the title counter and the menu button tag; taken from the meeting or
	 * reply link, or built from a mail message's attachments.
	 */
	private List<MeetingAnnexsLocal> annexes;
	private String TAG = "AttachPicGalleryActivity";
	private Button backButton;
	private View mainTitle;
	private TextView titleView;
	private Button menuButton;
	private TextView progressValue;

	/**
	 * 是否显示保存按钮
	 */
	private boolean showSaveButton = true;
	private Toast toast = null;
	private String savePath;
	/**
	 * Last load percentage reported by an adapter callback; it starts at 100, so a save before any
	 * report is treated as fully loaded.
	 */
	private int progress = 100;
	private MeetingReplyLinkLocal replyLink;
	private GestureViewPaperMeetAdapter.OnItemClickListener itemClickListener;
	private PagerAdapter pagerAdapter;
	private MailUserMessage mailMessage;

    /**
     * Stores "index" only when attachs or _meetingLink is non-null, so with both null onCreate
     * reads -1 and leaves the pager on its first page.
     */
    public static Intent createIntent(Context context, Serializable attachs,MeetingLinkLocal _meetingLink, int index) {
        Intent intent = new Intent(context, AttachPicGalleryActivity.class);

		if(attachs != null ) {
			intent.putExtra("attachs", attachs);
			intent.putExtra("index", index);
		}

		if(_meetingLink != null ) {

			intent.putExtra("meetlink", _meetingLink);
			intent.putExtra("index", index);
		}
		return intent;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		useDefaultStatusBar = false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.attah_picpage_gallery);
		// "attachs" may hold a reply link or a mail message; any other serializable type is
		// ignored.
		Serializable mailattch = getIntent().getSerializableExtra("attachs");
		if(mailattch != null){
			if(mailattch instanceof MeetingReplyLinkLocal){
				replyLink = (MeetingReplyLinkLocal) mailattch;
			}else if(mailattch instanceof MailUserMessage){
				mailMessage = (MailUserMessage) mailattch;
			}
		}

		// Must run before the adapter setup below, since the listeners and the initial tag use
		// mainTitle, progressValue and menuButton.
		initTitleBar();


		meetingLink = (MeetingLinkLocal) getIntent().getSerializableExtra("meetlink");
		currentIndex = getIntent().getIntExtra("index", -1);


		pager = (GestureViewPager) findViewById(R.id.pager);
		if(meetingLink != null ){
			annexes = meetingLink.getMeetingAnnexs();
			pagerAdapter = new GestureViewPaperMeetAdapter(this,annexes);
			// A photo tap toggles the title bar, and onItemClick carries the load progress: 42
			// shows "42%", while 100 or more hides the label.
			itemClickListener = ( GestureViewPaperMeetAdapter.OnItemClickListener)new GestureViewPaperMeetAdapter.OnItemClickListener(){
				@Override
				public void onPhotoTap(View v, int index) {
					if(mainTitle.getVisibility()!=View.VISIBLE){
						mainTitle.setVisibility(View.VISIBLE);
					}else{
						mainTitle.setVisibility(View.GONE);
					}
				}
				@Override
				public void onItemClick(int progress, MeetingAnnexsLocal attach) {
					AttachPicGalleryActivity.this.progress = progress;
					if(progress >= 100) {
						progressValue.setVisibility(View.INVISIBLE);
						progressValue.setText("");
					} else {
						progressValue.setVisibility(View.VISIBLE);
						progressValue.setText(progress + "%");
					}
				}

			};
			((GestureViewPaperMeetAdapter)pagerAdapter).setListener(itemClickListener);
		}

		if(mailMessage != null ) {

			if(annexes == null){
				annexes = new ArrayList<>();
			}

			// Attachments whose FileTypeUtil type code equals 8 are skipped, and each other one is
			// converted to a MeetingAnnexsLocal so the counter and tag use the same type as the
			// other sources.
			for (int i = 0; i < mailMessage.getAttachs().size(); i++){
				int type = FileTypeUtil.getFileType(mailMessage.getAttachs().get(i).getName());
				if(type != 8){
					MeetingAnnexsLocal meetingAttch = mailMessage.getAttachs().get(i).transferToMeetAttach();
					annexes.add(meetingAttch);
				}
			}

			// This adapter is built from the whole mail message, not from the filtered annexes
			// list.
			pagerAdapter = new GestureViewPaperTuyaAdapter(this,mailMessage);
			((GestureViewPaperTuyaAdapter)pagerAdapter).setListener( new GestureViewPaperTuyaAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int index) {
					if(mainTitle.getVisibility()!=View.VISIBLE){
						mainTitle.setVisibility(View.VISIBLE);
					}else{
						mainTitle.setVisibility(View.GONE);
					}
				}
			});
		}

		// Checked last, so a reply link replaces any list and adapter set up above.
		if(replyLink != null ){
			annexes = replyLink.getMeetingAnnexs();
			pagerAdapter = new GestureViewPaperMeetAdapter(this, annexes);
			itemClickListener = ( GestureViewPaperMeetAdapter.OnItemClickListener)new GestureViewPaperMeetAdapter.OnItemClickListener(){
				@Override
				public void onPhotoTap(View v, int index) {
					if(mainTitle.getVisibility()!=View.VISIBLE){
						mainTitle.setVisibility(View.VISIBLE);
					}else{
						mainTitle.setVisibility(View.GONE);
					}
				}
				@Override
				public void onItemClick(int progress, MeetingAnnexsLocal attach) {
					AttachPicGalleryActivity.this.progress = progress;
					if(progress >= 100) {
						progressValue.setVisibility(View.INVISIBLE);
						progressValue.setText("");
					} else {
						progressValue.setVisibility(View.VISIBLE);
						progressValue.setText(progress + "%");
					}
				}

			};
			((GestureViewPaperMeetAdapter)pagerAdapter).setListener(itemClickListener);
		}

		pager.setAdapter(pagerAdapter);
	// Jumps only for a non-negative index; the title text stays empty until the first page
	// selection.
	if(currentIndex>=0){
		pager.setCurrentItem(currentIndex);
	}

        // Gives the menu button a target before any page change fires.
        if(annexes != null && annexes.size() > 0) {
            menuButton.setTag(annexes.get(0));
        }
        initListeners();

		setupHomeKeyListener();

    }

	private void setupHomeKeyListener() {
	}

	/**
     * 初始化标题栏控件
     */
    private void initTitleBar() {
        mainTitle = findViewById(R.id.main_title);
        mainTitle.setBackgroundResource(R.drawable.main_title_bg);
		backButton = (Button) mainTitle.findViewById(R.id.back);
		titleView = (TextView) mainTitle.findViewById(R.id.title);
		menuButton = (Button) mainTitle.findViewById(R.id.menu);
		// showSaveButton picks both the menu icon here and the action in onClick.
		if(showSaveButton) {
			menuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
		} else {
			menuButton.setBackgroundResource(R.drawable.button_daohang_pic_del_sel);
		}
		progressValue = (TextView) findViewById(R.id.progress_value);
		menuButton.setVisibility(View.VISIBLE);
		titleView.setText("");
    }

	/**
	 * 设置按钮点击与翻页监听
	 */
	private void initListeners(){
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position is 0-based: with 5 attachments, position 2 shows "3/5" and tags the
				// third attachment.
				currentIndex = position;
				if(annexes != null) {
					titleView.setText((position + 1) + "/" + annexes.size());
					menuButton.setTag(annexes.get(position));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Any scroll state change, including the start of a drag, hides the title bar.
				mainTitle.setVisibility(View.GONE);
			}
		});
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
		// Whichever adapter type is in use releases its recorder when the screen leaves the
		// foreground.
		if(pagerAdapter != null) {
			if(pagerAdapter instanceof GestureViewPaperTuyaAdapter){
				((GestureViewPaperTuyaAdapter) pagerAdapter).releaseRecorder();
			}else if(pagerAdapter instanceof GestureViewPaperMeetAdapter){
				((GestureViewPaperMeetAdapter) pagerAdapter).releaseRecorder();
			}

		}

	}

	@Override
	public void onClick(View v) {
		if(v == backButton) {
			finish();
		} else if (v == menuButton) {
			if(showSaveButton) {
				// Passes the tagged attachment to FileSavePathActivity, then logs a "picSeeType"
				// event keyed by the save string.
				startActivity(FileSavePathActivity.createIntent(this, (MeetingAnnexsLocal)menuButton.getTag()));
				Map<String,String> params = new HashMap<String, String>();
				params.put(getString(R.string.pic_save),"1");
				UmengUtils.logEventWithParams(this,"picSeeType",params);
			} else {
				deleteAttach((MeetingAnnexsLocal)menuButton.getTag());
				Map<String,String> params = new HashMap<String ,String>();
				params.put(getString(R.string.pic_delete),"1");
				UmengUtils.logEventWithParams(this,"picSeeType",params);
			}
		}
	}
	/**
	 * Copies or re-fetches an attachment image into the app's "pic" folder and shows a toast for
	 * each outcome.
	 */
	private void saveAttach(MeetingAnnexsLocal attach) {
		if(attach == null) {
			Toast.makeText(this, getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT).show();
			return;
		}
		// The folder path is built once and cached, and mkdirs creates any missing parents.
		if(savePath == null){
			savePath = Constant.appRootDir +"pic"+ File.separator;
			File file = new File(savePath);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		// Tries the sources in order: the local copy, then the annex path, then, if that copy
		// fails and progress is at least 100, a fetch from imageBaseUrl plus the type-2 path from
		// FileUtils.getPathByType.
		if(attach.getLocalPath() != null){//存在则直接将图片从目录拷贝到指定目录文件
			if(FileUtils.copyFile(attach.getLocalPath(), savePath + attach.getAnnexName())){
                showSaveToast(this, getString(R.string.tip_save_to) + savePath, R.drawable.toast_img_save);
            }else{
                Toast.makeText(this, getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT).show();
            }
		}else if(attach.getAnnexPath() != null){
			//复制失败时，已下载完则重新加载图片并保存，否则提示下载进度
			if(FileUtils.copyFile(attach.getAnnexPath(), savePath + attach.getAnnexName())){
                showSaveToast(this, getString(R.string.tip_save_to) + savePath, R.drawable.toast_img_save);
            }else if(progress >= 100){
				// loadImageSync blocks the calling thread until the image loads, returning null on
				// failure.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Constant.imageBaseUrl+FileUtils.getPathByType(attach.getAnnexPath(),2));
				if(bitmap != null){
					ImageUtils.saveBitmap(savePath,attach.getAnnexName(),bitmap);
					showSaveToast(this, getString(R.string.tip_save_to) + savePath, R.drawable.toast_img_save);
				}else{
					Toast.makeText(this, getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT).show();
				}
			} else {
                // Below 100 the toast appends the raw percent, for example 60.
                Toast.makeText(this, getString(R.string.tip_download_progress) + progress, Toast.LENGTH_SHORT).show();
            }

		}else {
			Toast.makeText(this, getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 删除附件
	 * @param attach
	 */
	private synchronized void deleteAttach(MeetingAnnexsLocal attach) {
		if(attach != null) {
			// With an in-range index, the entry at currentIndex is removed, the pager is refreshed
			// and the counter is rewritten. A local "com.way.fileDelete" broadcast then carries
			// the index so receivers can drop the same item, and the attachment object is also
			// removed from the list.
			if (currentIndex < annexes.size()){
				annexes.remove(currentIndex);
				pagerAdapter.notifyDataSetChanged();
				titleView.setText(currentIndex + 1 + "/" + annexes.size());
				Intent deleteIntent = new Intent();
				deleteIntent.setAction("com.way.fileDelete");
				deleteIntent.putExtra("attachIndex", currentIndex);
				LocalBroadcastManager.getInstance(this).sendBroadcast(deleteIntent);
				annexes.remove(attach);
			}else{
				// When currentIndex is past the end, only the object is removed and the gallery
				// closes.
				annexes.remove(attach);
				finish();
			}
		}
	}

	public interface ViewPageListener {
		void onPageClick(View v, int index);
	}
	/**
	 * 保存成功提示
	 * @param context
	 * @param message
	 * @param resId
	 */
	public void showSaveToast(Context context, String message,int resId) {
		// The toast and its custom view are built on the first call only; later calls reshow it
		// with the message and icon from that first call.
		if(toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			View v = LayoutInflater.from(context).inflate(R.layout.toast_img_save, null, false);
			TextView icon = (TextView) v.findViewById(R.id.icon);
			TextView text = (TextView) v.findViewById(R.id.text);
			text.setText(message);
			icon.setBackgroundResource(resId);
			toast.setView(v);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}
}
