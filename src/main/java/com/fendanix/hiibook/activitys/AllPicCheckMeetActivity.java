/*
 * Shows meeting reply pictures full screen in a swipeable pager, starting with the first annex of
 * the reply passed in the intent. When needSql is set, the first scroll-state change asks
 * MeetLocalController for the neighbouring picture replies. Results come back through
 * meetMessageListener and are posted to mainHandler, which splices them into annexList, the list
 * the pager adapter also holds. The menu button's tag always carries the annex the user is looking
 * at, and the save, share and scan actions all read that tag.
 */
package com.fendanix.hiibook.activitys;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.barcode.utils.CodeUtils;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.ShareController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.pageshow.GestureViewPager;
import com.fendanix.hiibook.views.pageshow.GestureViewPaperMeetAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示所有原大小的pic消息（左右滑动）
 */
public class AllPicCheckMeetActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Intent extra keys. The three user keys are written only when needSql is true, and of them
	 * only CURRENT_USER_EXTRA is read back, at the first scroll.
	 */
	private final static String NEED_SQL_EXTRA = "needSql";
	private final static String CURRENT_USER_EXTRA = "currentuser";
	private final static String MY_USER_EXTRA = "myuser";
	private final static String OTHER_USER_EXTRA = "otherUser";
	
    private GestureViewPaperMeetAdapter 					mPageAdapter;
    /**
     * 当前显示的pic集合
     */
    private List<MeetingAnnexsLocal>  			annexList     = new ArrayList<MeetingAnnexsLocal>();

    private GestureViewPager mGesturePager;
    private Button                    mBackButton;
    private Button 				   mMenuButton;
    private TextView 		   mTitleTextView;
    private View 				   mTitle;
    private ImageView shareIv;
    private ImageView saveIv;
    private ImageView scanIv;

    /**
     * 该消息为第一个消息
     */
    private MeetingReplyLinkLocal meetingReplyLink;
    /**
     * 当前用户
     */
    private UserLocal				currentUser;
    /**
     * Starts from the intent extra and doubles as a one-shot guard: the page listener clears it on
     * the first scroll-state change, so reply loading is started at most once per activity.
     */
    private boolean 				needSql         = false;
    /**
     * 首个消息的本地id
     */
    private Long localId = 0L;
    private String logTag="AllPicCheckMeetActivity";

    /**
     * Builds the launch intent. onCreate acts on attachs only when it is a MeetingReplyLinkLocal;
     * the user extras are added only with needSql, because only then does the first scroll read
     * them.
     */
    public static Intent createIntent(Context context, Serializable attachs,boolean needSql,UserLocal currentUser, LinkUser myUser,LinkUser otherUser)
    {
        Intent intent = new Intent(context, AllPicCheckMeetActivity.class);
        intent.putExtra(NEED_SQL_EXTRA,needSql);
        if(attachs!=null)
        	intent.putExtra("attachs", attachs);
    	if(needSql){
    		intent.putExtra(CURRENT_USER_EXTRA, currentUser);
            intent.putExtra(MY_USER_EXTRA, myUser);
            intent.putExtra(OTHER_USER_EXTRA, otherUser);
    	}
    	
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        useDefaultStatusBar = false;
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_all_pic_check_meet);

        Serializable attchment = getIntent().getSerializableExtra("attachs");
        needSql = getIntent().getBooleanExtra(NEED_SQL_EXTRA,false);

        // This must run before initListeners and before the attachment handling below,
        // because it assigns the buttons and the pager those steps use.
        initViews();
        initListeners();
        
        // Only the first annex of the passed reply is shown at first; a reply with no annexes
        // leaves annexList empty, so the pager starts with no pages and the menu button has no
        // tag.
        if(attchment!=null){
        	if(attchment instanceof MeetingReplyLinkLocal){
	        	this.meetingReplyLink = (MeetingReplyLinkLocal)attchment;
	        	List<MeetingAnnexsLocal> annexs=meetingReplyLink.getMeetingAnnexs();
	        	localId = meetingReplyLink.getLocalId();
	            if (annexs != null && annexs.size() > 0){
	                annexList.add(annexs.get(0));
	            }
	
	            if (annexList.size() > 0){
	                // Tagging the menu button with the shown annex makes it the target of the
	                // menu, save, share and scan actions until onPageSelected retags it.
	                mMenuButton.setTag(annexList.get(0));
	            }
        	}
        }
        // Set after annexList is filled so the adapter's first page count already includes the
        // initial picture.
        mGesturePager.setAdapter(mPageAdapter);
        mGesturePager.setOnPageChangeListener(new GuidePageChangeListener());
        mGesturePager.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    }

    /**
     * 初始化标题栏、图片页和底部工具栏
     */
    private void initViews()
    {
        mTitle = findViewById(R.id.main_title);
        mTitle.setBackgroundResource(R.drawable.main_title_bg);
        mBackButton = (Button) mTitle.findViewById(R.id.back);
        mTitleTextView = (TextView) mTitle.findViewById(R.id.title);
        mMenuButton = (Button) mTitle.findViewById(R.id.menu);
        mMenuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
        mTitleTextView.setText("");
        mGesturePager = (GestureViewPager) findViewById(R.id.pager);
        // The adapter receives the annexList field itself; mainHandler later grows that same list
        // in place and then calls notifyDataSetChanged, so the pages follow the list.
        mPageAdapter = new GestureViewPaperMeetAdapter(this, annexList);
        mPageAdapter.setListener(new GestureViewPaperMeetAdapter.OnItemClickListener()
        {
            @Override
            public void onPhotoTap(View v, int index){
                // A photo tap toggles the title bar between visible and gone; any scroll-state
                // change hides it again in GuidePageChangeListener.
                if (mTitle.getVisibility() != View.VISIBLE){
                    mTitle.setVisibility(View.VISIBLE);
                }
                else{
                    mTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemClick(int index, MeetingAnnexsLocal annexs){
            }
        });

        shareIv=(ImageView) findViewById(R.id.imv_share);
        saveIv = (ImageView) findViewById(R.id.imv_save);
        scanIv=(ImageView) findViewById(R.id.imv_scan_pic);
        shareIv.setOnClickListener(toolbarClickListener);
        saveIv.setOnClickListener(toolbarClickListener);
        scanIv.setOnClickListener(toolbarClickListener);
    }

    private void initListeners()
    {
        mBackButton.setOnClickListener(this);
        mMenuButton.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 保存pic
     */
    private void saveAnnex(MeetingAnnexsLocal annexs)
    {
        if (null == annexs){
            Toast.makeText(this, getString(R.string.tip_attchment_save_failed),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The directory is worked out and created once, on the first save, then reused for every
        // later save in this activity.
        if (saveDirectory == null){
        	saveDirectory=Constant.PIC_ROOT_DIR+"pic"+File.separator;
            File file = new File(saveDirectory);
            if (!file.exists()){
                file.mkdirs();
            }
        }

        Log.info(logTag,"dcimPath:" + saveDirectory + annexs.getAnnexName());

        // 先根据本地地址复制文件
        if(annexs.getLocalPath()!=null&&FileUtils.copyFile(annexs.getLocalPath(), saveDirectory + annexs.getAnnexName())){
        	showSaveToast(AllPicCheckMeetActivity.this, getString(R.string.tip_save_to)+saveDirectory, R.drawable.toast_img_save);
        	return;
        }
        
        // 根据网络地址加载图片并保存
        if (annexs.getAnnexPath() != null){
               // loadImageSync blocks the calling thread until the image is loaded and returns
               // null if loading fails, which leads to the failure toast below; on success the
               // bitmap is recycled after saving since it is never displayed.
               Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Constant.PIC_PATH + FileUtils.getPathByType(annexs.getAnnexPath(), 2));
               
               if (bitmap != null){
                   ImageUtils.saveBitmap(saveDirectory, annexs.getAnnexName(), bitmap);
                   showSaveToast(AllPicCheckMeetActivity.this, getString(R.string.tip_save_to)+saveDirectory, R.drawable.toast_img_save);
                   bitmap.recycle();
                   return;
               }        
           }
        // Reached only when neither the local copy nor the network download produced a saved file.
        Toast.makeText(this, getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * 用来保存pic弹出的toast
     */
    private Toast saveToast = null;

    public void showSaveToast(Context context, String title, int iconDrawable){
        // The toast is built once and cached, so later calls re-show it with the first call's text
        // and icon whatever title and iconDrawable they pass; the duration ends up short because
        // it is reset after makeText.
        if (saveToast == null){
            saveToast = Toast.makeText(context, title, Toast.LENGTH_LONG);
            saveToast.setGravity(Gravity.CENTER, 0, 0);
            View v = LayoutInflater.from(context).inflate(R.layout.toast_img_save, null, false);
            TextView arrowIcon = (TextView) v.findViewById(R.id.icon);
            TextView tv = (TextView) v.findViewById(R.id.text);
            tv.setText(title);
            arrowIcon.setBackgroundResource(iconDrawable);
            saveToast.setView(v);
            saveToast.setDuration(Toast.LENGTH_SHORT);
        }
        saveToast.show();
    }

    @Override
    public void onClick(View v)
    {
        if (v == mBackButton){
            finish();
        } else if (v == mMenuButton){
            // Opens the save-path screen for whichever annex is currently tagged on the menu
            // button.
            startActivity(FileSavePathActivity.createIntent(AllPicCheckMeetActivity.this,
                    (MeetingAnnexsLocal) mMenuButton.getTag()));
        }

    }

    /**
     * 保存该图片的目录
     */
    private String saveDirectory;
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int arg0)
        {
            mTitle.setVisibility(View.GONE);

            // 只在第一次滑动时加载前后的pic消息
            synchronized (this){
                if (!needSql){
                    return;
                }
                needSql = false;
            }
            // The current user is read from the intent only now, at the first scroll, not in
            // onCreate.
            currentUser = (UserLocal)getIntent().getSerializableExtra(CURRENT_USER_EXTRA);
            
            // Starts a two-step load: onPreviousLoaded always posts message 2, and mainHandler
            // answers that with a second loadPicReplies call passing false.
            if(meetingReplyLink!=null){
				MeetLocalController.getInstance(getApplication()).loadPicReplies(meetingReplyLink, true, meetMessageListener);
			}
        }

        @Override
        public void onPageScrolled(int rPos, float rOff, int rWidth)
        {

        }

        @Override
        public void onPageSelected(int index)
        {
        	Log.info(logTag,"onPageSelected arg0=" + index);
            // Shows a 1-based position; for example, index 2 with six pictures loaded gives "3/6".
            mTitleTextView.setText((index + 1) + "/" + annexList.size());
            // Retagging here keeps the menu and toolbar actions pointed at the page now on screen.
            mMenuButton.setTag(annexList.get(index));
        }

    }

    // 监听到页面发生点击事件后的处理逻辑
    public interface ViewPageListener
    {
        public void onItemClick(View v, int index);
    }

    /**
     * Every branch works on the annex tagged on the menu button, that is the page last selected or
     * the initial picture.
     */
    private View.OnClickListener toolbarClickListener=new View.OnClickListener() {
   		@Override
   		public void onClick(View v) {
   			switch (v.getId()) {
   			case R.id.imv_save:	//保存
   				startActivity(FileSavePathActivity.createIntent(AllPicCheckMeetActivity.this,
                        (MeetingAnnexsLocal) mMenuButton.getTag()));
   				break;
   			case R.id.imv_share:	//分享
   				// The path from checkLocalFileExist is handed straight to the share call.
   				String savePath=((MeetingAnnexsLocal)mMenuButton.getTag()).checkLocalFileExist();
   				ShareController.shareCompressedFileToWeixin(currentActivity, savePath,null);
   				break;
   			case R.id.imv_scan_pic:	//扫一扫
   				String qrCodePath=((MeetingAnnexsLocal)mMenuButton.getTag()).checkLocalFileExist();
   				LogUtil.debug(logTag, "barcode:"+qrCodePath);
   		        // Any exception while building the path or starting the analysis is printed and
   		        // swallowed, so the tap then has no visible effect.
   		        try {
   		        	File file = new File(qrCodePath);
   			        String qrCodePathString = file.getAbsolutePath();
   					CodeUtils.analyzeBitmap(qrCodePathString, new CodeUtils.AnalyzeCallback() {
   					    @Override
   					    public void onAnalyzeSuccess(Bitmap bitmap, String result) {
   					    	Bundle extras=new Bundle();
   					    	// The decoded text is passed under the "email" key, which
   					    	// BarcodeScanResultDialogActivity must read under that name.
   					    	extras.putString("email", result);
   					    	openActivity(BarcodeScanResultDialogActivity.class,extras);
   					    }

   					    @Override
   					    public void onAnalyzeFailed() {
   					    	showToast(getString(R.string.tip_failure_analysis_barcode));
   					    }
   					});
   		        } catch (Exception e) {
   		            e.printStackTrace();
   		        }
   		        break;
   			default:
   				break;
   			}
   		}
   	};
   	
    private ChildMeetMessageListener meetMessageListener=new ChildMeetMessageListener() {
		
		/**
		 * 加载前面的回复
		 * @param other
		 * @param replies
		 */
		@Override
		public void onPreviousLoaded(UserLocal other, List<MeetingReplyLinkLocal> replies) {
			if(replies!=null){
				// Each reply contributes only its first annex, giving one page per reply in the
				// order the replies arrive.
				List<MeetingAnnexsLocal> annexsList=new ArrayList<MeetingAnnexsLocal>();
				for(int i=0;i<replies.size();i++){
					annexsList.add(replies.get(i).getMeetingAnnexs().get(0));
				}
				if(annexsList.size()>0){
					// The list is posted to mainHandler rather than added here, so annexList and
					// the adapter are only changed inside handleMessage.
					Message message=new Message();
					message.what=0;
					message.obj=annexsList;
					mainHandler.sendMessage(message);
				}
			}
			// Sent even when replies is null or empty, so the second loadPicReplies call still
			// starts.
			mainHandler.sendEmptyMessage(2);
		}
		
		/**
		 * 加载后面的回复
		 * @param other
		 * @param replies
		 */
		@Override
		public void onNextLoaded(UserLocal other, List<MeetingReplyLinkLocal> replies) {
			if(replies!=null){
				List<MeetingAnnexsLocal> annexsList=new ArrayList<MeetingAnnexsLocal>();
				for(int i=0;i<replies.size();i++){
					annexsList.add(replies.get(i).getMeetingAnnexs().get(0));
				}
				if(annexsList.size()>0){
					Message message=new Message();
					message.what=1;
					message.obj=annexsList;
					mainHandler.sendMessage(message);
				}
			}
		}

		
	};
    
    /**
     * Created in a field initializer while the activity is constructed on the main thread, so the
     * handler runs its messages on the main looper.
     */
    private Handler mainHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:	//加载前面的聊天信息
					synchronized (annexList) {
						List<MeetingAnnexsLocal> annexlist = (List<MeetingAnnexsLocal>) msg.obj;
						// Earlier pictures are prepended. For example, with only the opened
						// picture in the list and three earlier ones arriving, the size becomes 4
						// and the pager jumps to index 3, keeping the opened picture in view.
						annexList.addAll(0, annexlist);
		            	mPageAdapter.notifyDataSetChanged();
		            	mGesturePager.setCurrentItem((annexList.size()-1),false);
					}
				break;
			case 1:	//加载后面的聊天信息
					synchronized (annexList) {
						List<MeetingAnnexsLocal> annexlist = (List<MeetingAnnexsLocal>) msg.obj;
						// Later pictures are appended after the current last item, and the pager
						// stays on that item. For example, a size of 4 gives currentIndex 3;
						// appending two makes the size 6 and the view remains on index 3.
						int currentIndex=annexList.size()-1;
						annexList.addAll(currentIndex+1, annexlist);
		            	mPageAdapter.notifyDataSetChanged();
		            	mGesturePager.setCurrentItem(currentIndex,false);
					}
				break;
			case 2://加载聊天信息
				// Answers message 2 from onPreviousLoaded with the second load, passing false.
				MeetLocalController.getInstance(AllPicCheckMeetActivity.this.getApplication()).loadPicReplies(meetingReplyLink, false, meetMessageListener);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 查询pic回复后将数据传到外层的Activity
	 */
	public interface ChildMeetMessageListener
	{
		/**
		 * 加載數據
		 * @param uLocal
		 * @param replyLinks
		 */
		public void onPreviousLoaded(UserLocal uLocal, List<MeetingReplyLinkLocal> replyLinks);
		
		/**
		 * Implemented by meetMessageListener, which MeetLocalController calls with the loaded
		 * reply lists; each callback turns replies into annexes and forwards them to mainHandler.
		 */
		public void onNextLoaded(UserLocal uLocal, List<MeetingReplyLinkLocal> replyLinks);
	}
}
