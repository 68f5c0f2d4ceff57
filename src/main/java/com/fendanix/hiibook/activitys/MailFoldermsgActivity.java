/*
 * Hosts MainMailChildFolderFragment for a single mail folder, passes it the launch extras, and
 * shows a bottom selection menu while messages are selected. The fragment reports selection
 * changes to SelShowFolderMenuListener, which stores a MailMsgSelDoneEvent as the menu's tag.
 * Tapping a menu item sets the event's action, posts the event on EventBus and hides the menu. The
 * folder id and display name from the extras decide which menu items appear and which are dimmed.
 * initViews runs before the fragment transaction, so the menu views exist before the fragment can
 * call back.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.listener.MailMsgDoListener;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.events.MailMsgSelDoneEvent;
import com.fendanix.hiibook.fragments.MainMailChildFolderFragment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class MailFoldermsgActivity extends BaseActivity{
	private TitleHeaderBar titleBar;

	private MainMailChildFolderFragment folderFragment;
	private Animation menuInAnim;
	private Animation menuOutAnim;
	private View cancelView;
	private View deleteView;
	private View setReadView;
	private View starView;
	private View topView;
	private View selMenu;
	/**
	 * Stays -1 when the intent has no extras.
	 */
	private long folderId = -1;
	private String folderName = "";
	/**
	 * Title text and menu selector; falls back to folderName when the extra is empty.
	 */
	private String folderVitialName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.fragment_folder_msg_layout);

    	folderFragment = MainMailChildFolderFragment.newInstance();
    	// When there are no extras, the defaults above stand and the fragment receives null
    	// arguments.
    	Bundle args = getIntent().getExtras();
    	if (args != null) {
    		folderId = args.getLong("extra_folder_id_key", -1);
    		folderName = args.getString("extra_folder_name_key","");
    		folderVitialName = args.getString("extra_folder_vitial_name_key","");
    		if(TextUtils.isEmpty(folderVitialName))
    			folderVitialName = folderName ;
    	}

    	initViews();

    	folderFragment.setArguments(args);
    	// Type 2 is copied into every MailMsgSelDoneEvent this listener builds.
    	folderFragment.setMailMsgDoListener(new SelShowFolderMenuListener(2));
    	getSupportFragmentManager()
    	.beginTransaction()
    	.replace(R.id.content, folderFragment)
    	.commitAllowingStateLoss();

    }

    private void initViews() {
    	
    	menuInAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.bounce_menu_in);
		menuOutAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.bounce_menu_out);
    	
		selMenu=findViewById(R.id.main_sel_menu);
		
		setReadView = selMenu.findViewById(R.id.setReadContainer);
		topView= selMenu.findViewById(R.id.topContainer);
		starView= selMenu.findViewById(R.id.starContainer);
		// For folderId -105 the menu offers the star item instead of the top item.
		if(folderId == -105L){
			topView.setVisibility(View.GONE);
			starView.setVisibility(View.VISIBLE);
		}else{
			// When the display name contains the R.string.meet_bottom_TextSend text, the set-read
			// item is dimmed.
			if(MailFoldermsgActivity.this.folderVitialName.contains(MailFoldermsgActivity.this.getString(R.string.meet_bottom_TextSend))){
				ImageView icon= (ImageView) setReadView.findViewById(R.id.setReadIcon);
				TextView txt= (TextView) setReadView.findViewById(R.id.txt);
				setItemEnabled(setReadView,icon,txt,false);
			}
			ImageView icon= (ImageView) topView.findViewById(R.id.topIcon);
			TextView txt= (TextView) topView.findViewById(R.id.topText);
			// In this branch the top item is always shown dimmed.
			setItemEnabled(topView,icon,txt,false);
			topView.setVisibility(View.VISIBLE);
			starView.setVisibility(View.GONE);

		}
		
		deleteView = selMenu.findViewById(R.id.delteContainer);
		cancelView = selMenu.findViewById(R.id.cancleContainer);
		
		titleBar= (TitleHeaderBar) findViewById(R.id.header_bar);
		titleBar.setTitle(folderVitialName);
        titleBar.setLeftImageResource(R.drawable.button_back_sel);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setReadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds the event stored by onSelectionChanged, or null. Each menu action
				// hides the menu and drops the tag.
				MailMsgSelDoneEvent event=(MailMsgSelDoneEvent) selMenu.getTag();
				if (event != null) {
					event.mailAction=MailAction.setRead	;
					EventBus.getDefault().post(event);
				}
				hideSelMenu();
			}
		});

		starView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MailMsgSelDoneEvent event=(MailMsgSelDoneEvent) selMenu.getTag();
				if (event != null) {
					event.mailAction=MailAction.cancleStar	;
					EventBus.getDefault().post(event);
				}
				hideSelMenu();
			}
		});

		deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MailMsgSelDoneEvent event=(MailMsgSelDoneEvent) selMenu.getTag();
				if (event != null) {
					event.mailAction=MailAction.delete	;
					EventBus.getDefault().post(event);
				}
				hideSelMenu();
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MailMsgSelDoneEvent event=(MailMsgSelDoneEvent) selMenu.getTag();
				if (event != null) {
					event.mailAction=MailAction.cancle	;
					EventBus.getDefault().post(event);
				}
				hideSelMenu();
			}
		});
    }

	/**
	 * Full opacity (image alpha 255, text 1.0) when enabled, and faded (100 and 0.5) otherwise.
	 * setImageAlpha needs API 16, hence the annotation.
	 */
	@TargetApi(16)
	private void setItemEnabled(View view, ImageView icon, TextView txt, boolean clickable) {
		if(clickable){
			view.setClickable(true);
			icon.setImageAlpha(255);
			txt.setAlpha(1.0f);
		}else{
			view.setClickable(false);
			icon.setImageAlpha(100);
			txt.setAlpha(0.5f);
		}
	}

    /**
     * Only changes visibility; the tag is set separately by onSelectionChanged.
     */
    private void showSelMenu() {
		if(selMenu!=null&& selMenu.getVisibility()!=View.VISIBLE){
			selMenu.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Clears the tag together with hiding, so a later tap cannot repost an old selection. Nothing
	 * happens if the menu is already hidden.
	 */
	private void hideSelMenu() {
		if(selMenu!=null&& selMenu.getVisibility()==View.VISIBLE){
			selMenu.setTag(null);
			selMenu.setVisibility(View.GONE);
		}
	}


	class SelShowFolderMenuListener implements MailMsgDoListener {
		/**
		 * The default is always overwritten by the constructor argument.
		 */
		private int type=2;
		public SelShowFolderMenuListener(int type) {
			super();
			this.type = type;
		}
		@Override
		public void onItemAction(View view, int pos,
									MailAction action,  UserLocal userLocal) {
			// Any item action marks the whole folder as read, whatever the position or action
			// passed in.
			MailFoldermsgActivity.this.folderFragment.markAllAsRead();
		}

		@Override
		public void onSelectionChanged(MailAction action, HashMap<String, MailUserMessage> msgMap,UserLocal userLocal) {
			// A non-empty selection shows the menu and replaces the tag with a fresh event for the
			// current map. For example, selecting three messages stores an event holding three
			// entries, while deselecting all of them hides the menu and clears the tag.
			if (msgMap.size() > 0) {
				showSelMenu();	
				MailMsgSelDoneEvent event = new MailMsgSelDoneEvent(type,action,  userLocal,msgMap);
				selMenu.setTag(event);
				
			} else{
				hideSelMenu();
			}
		}
	}
    
}
