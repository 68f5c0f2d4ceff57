/*
 * Runs a two-step gesture-password setup. The user draws a pattern, then draws it again to
 * confirm, and a matching second drawing is saved through the application's LockPatternUtils. The
 * pattern listener drives the flow by calling updateStage, which records the current Stage, sets
 * the message text and display mode, and clears the drawing or schedules it to be cleared. The
 * first accepted pattern is kept in chosenPattern and shaded on a 3x3 preview grid. Stage and
 * pattern survive recreation through the saved-instance Bundle, and leaving by save or by the
 * header's back button finishes the activity and posts a GesturePasswordEvent.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.events.GesturePasswordEvent;
import com.fendanix.hiibook.views.lockpattern.LockPatternUtils;
import com.fendanix.hiibook.views.lockpattern.LockPatternView;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 
  * @ClassName: GesturePasswordCreateActivity 
  * @Description: 手势密码创建
 */
public class GesturePasswordCreateActivity extends  BaseActivity {
	
	/**
	 * Default for managerType when the launching Intent has no extras, so neither the reset nor
	 * the delete branch matches. If extras exist without EXTRA_TYPE, getInt gives 0 instead.
	 */
	private static final int NO_TYPE = -1;
	// 保存用户当前已经选择的Pattern到Bundle时使用的键
    private static final String PATTERN_KEY = "chosenPattern";
 // 保存UI状态到Bundle时使用的键
    private static final String STAGE_KEY = "uiStage";
	
	private LockPatternView lockPatternView;
	private Button rightButton;//确认
	private Button resetButton;//清除
	private TitleHeaderBar headerBar;
	protected TextView messageText;
	// 当前用户输入的Pattern
    protected List<LockPatternView.Cell> chosenPattern = null;
	/**
	 * Only updateStage writes this. onPatternDetected reads it to decide whether a drawing is a
	 * first choice or a confirmation.
	 */
	private Stage stage = Stage.Introduction;//UI
	private Toast toast;
	/**
	 * Indexed [row][column] to match LockPatternView.Cell rows and columns 0..2. initPreviewViews
	 * replaces this array with one filled from the layout.
	 */
	private View[][] previewViews = new View[3][3];
	
	private final List<LockPatternView.Cell> hintCells = new ArrayList<LockPatternView.Cell>();
	/**
	 * Read from EXTRA_TYPE. TYPE_RESET changes the intro text and the success toast, and stops the
	 * back button from clearing the lock.
	 */
	private int managerType = NO_TYPE;
	
	/**
	 * postClearPatternRunnable posts this with a 2000 ms delay to wipe a wrong drawing. The
	 * listener removes it as soon as a new drawing starts or the pattern is cleared, so it cannot
	 * erase the new attempt.
	 */
	private Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
        }
    };
    
	/**
     * The pattern listener that responds according to a user choosing a new
     * lock pattern.
     */
    protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            lockPatternView.removeCallbacks(clearPatternRunnable);
            showRecordingInProgress();
        }

        public void onPatternCleared() {
            lockPatternView.removeCallbacks(clearPatternRunnable);
        }

        // In NeedToConfirm or ConfirmWrong the drawing is compared with chosenPattern by
        // List.equals, so the same cells in another order do not match. In Introduction or
        // ChoiceTooShort it must have at least 4 cells: a 3-cell drawing gives ChoiceTooShort, and
        // a 5-cell drawing is stored and moves to NeedToConfirm. Any other stage throws.
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        	//界面判空处理
            if (pattern == null) {
                return;
            }
            if (stage == Stage.NeedToConfirm ||
                    stage == Stage.ConfirmWrong) {
                // Every path into a confirm stage stores chosenPattern first, so the stage and the
                // pattern must agree here.
                if (chosenPattern == null) throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
                if (chosenPattern.equals(pattern)) {//判断前后的手势密码是否相同
                    updateStage(Stage.ChoiceConfirmed);
                    //保存密码
                    saveChosenPattern();
                } else {
                    updateStage(Stage.ConfirmWrong);
                }
            } else if (stage == Stage.Introduction || stage == Stage.ChoiceTooShort){//此处判断少于4位的密码
                if (pattern.size() < 4) {
                	updateStage(Stage.ChoiceTooShort);
                } else {
                	//第一次绘制点的集合
                    chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
                    updateStage(Stage.NeedToConfirm);
                    lockPatternView.clearPattern();//重置lockPatternView
                    updatePreviewViews();
                }
            } else {
                throw new IllegalStateException(
                        "Unexpected stage " + stage + " when " + "entering the pattern.");
            }
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        private void showRecordingInProgress(){
        	messageText.setText(R.string.lockpattern_recording_inprogress);//“绘制中”
        }
    };
	
    /**
     * Reuses one Toast, so a new message replaces the shown text instead of queuing another toast.
     */
    private void showMessage(CharSequence message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
     	setContentView(R.layout.gesturepassword_create);
     	initViews();
     	// A null Bundle means a fresh start. Otherwise the stage and pattern written by
     	// onSaveInstanceState are restored.
     	if (savedInstanceState == null) {//第一次创建activty时
     		 // 删除先前已经设置的密码
     		chosenPattern = null;
     		lockPatternView.clearPattern();
     		updateStage(Stage.Introduction);//更新UI
     	}else {//当activty被回收再次进入时
     		//恢复之前的状态
     		final String patternString = savedInstanceState.getString(PATTERN_KEY);
            if (patternString != null) {
                chosenPattern = LockPatternUtils.stringToPattern(patternString);
            }
            // The stage is stored by ordinal, so reordering the Stage constants would restore the
            // wrong step. A missing key reads as 0, which is Introduction.
            updateStage(Stage.values()[savedInstanceState.getInt(STAGE_KEY)]);
     	}
	}
	
	/**
	 * 
	  * @Description: 初始化View
	 */
	private void initViews() {
		Bundle bundle=this.getIntent().getExtras();
		if (bundle!=null) {
			managerType=bundle.getInt(GesturePasswordSettingsActivity.EXTRA_TYPE);
		}
		headerBar=(TitleHeaderBar) findViewById(R.id.header_bar);
		headerBar.setTitle(getString(R.string.gesture_page_title));
		headerBar.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In create mode, backing out clears any stored lock. In reset mode the old
				// pattern stays, because only a confirmed new one replaces it.
				if (managerType!=GesturePasswordSettingsActivity.TYPE_RESET) {
					MyApplication.getInstance().getLockPatternUtils().clearLock();
				}
				finish();
				// Lets the settings screen re-read whether a pattern is stored.
				EventBus.getDefault().post(new GesturePasswordEvent());
			}
		});
		hintCells.add(LockPatternView.Cell.of(0, 0));
	    hintCells.add(LockPatternView.Cell.of(0, 1));
	    hintCells.add(LockPatternView.Cell.of(1, 1));
	    hintCells.add(LockPatternView.Cell.of(2, 1));
	    hintCells.add(LockPatternView.Cell.of(2, 2));
		lockPatternView=(LockPatternView)findViewById(R.id.gesturepwd_create_lockview);
		messageText=(TextView)findViewById(R.id.gesturepwd_create_text);
		lockPatternView.setOnPatternListener(patternListener);
		lockPatternView.setTactileFeedbackEnabled(true);
		rightButton=(Button)findViewById(R.id.right_btn);
		resetButton=(Button)findViewById(R.id.reset_btn);
		initPreviewViews();
	}
	
	 /**
	  * Fills the grid row by row: preview_0..2 form row 0, preview_3..5 row 1 and preview_6..8 row
	  * 2.
	  */
	 private void initPreviewViews() {
		 previewViews = new View[3][3];
        previewViews[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
        previewViews[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
        previewViews[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
        previewViews[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
        previewViews[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
        previewViews[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
        previewViews[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
        previewViews[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
        previewViews[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);
	}
	
	/**
	 * Highlights the preview view for each chosen cell. For example, cells (0,0), (1,1) and (2,2)
	 * mark preview_0, preview_4 and preview_8.
	 */
	private void updatePreviewViews() {
		
		if( chosenPattern != null){
			Log.i("way", "result = " + chosenPattern.toString());
		
			for (LockPatternView.Cell cell : chosenPattern) {
				Log.i("way", "cell.getRow() = " + cell.getRow() + ", cell.getColumn() = " + cell.getColumn());
				previewViews[cell.getRow()][cell.getColumn()].setBackgroundResource(R.drawable.gesture_create_grid_selected);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the stage as its ordinal and the pattern in LockPatternUtils' string form, the
		// inverse of the restore in onCreate.
		outState.putInt(STAGE_KEY, stage.ordinal());
        if (chosenPattern != null) {
            outState.putString(PATTERN_KEY, LockPatternUtils.patternToString(chosenPattern));
        }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it cannot close the screen; other keys return false without
        // reaching super.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
    }
	
	/**
	 * Each stage bundles a header string id, the two button modes, a footer id (-1 in every stage
	 * here) and whether drawing is enabled. This class reads only headerMessage.
	 */
	protected enum Stage {

        /**
         * 初次进入用户绘制手势密码界面
         */
		Introduction(
				R.string.lockpattern_recording_intro_header, LeftButtonMode.Cancel,
				RightButtonMode.ContinueDisabled, -1, true),

        /**
         * 帮助界面显示如何正确的绘制手势密码
         */
        HelpScreen(
        		R.string.lockpattern_settings_help_how_to_record, LeftButtonMode.Gone,
                RightButtonMode.Ok, -1, false),

        /**
         * 手势密码太短错误界面
         */
        ChoiceTooShort(
                R.string.lockpattern_recording_incorrect_too_short, LeftButtonMode.Retry,
                RightButtonMode.ContinueDisabled, -1, true),

        /**
         * 首次手势密码有效，提示再次绘制确认
         */
        FirstChoiceValid(
                R.string.lockpattern_pattern_entered_header, LeftButtonMode.Retry,
                RightButtonMode.Continue, -1, false),

        /**
         * 第二次输入密码，确认密码
         */
        NeedToConfirm(
                R.string.lockpattern_need_to_confirm, LeftButtonMode.Cancel,
                RightButtonMode.ConfirmDisabled, -1, true),

        /**
         * 第二次确认密码时候出错，需要重新绘制
         */
        ConfirmWrong(
                R.string.lockpattern_need_to_unlock_wrong, LeftButtonMode.Cancel,
                RightButtonMode.ConfirmDisabled, -1, true),

        /**
         * 第二次确认密码时候正确，提示保存密码
         */
        ChoiceConfirmed(
                R.string.lockpattern_pattern_confirmed_header, LeftButtonMode.Cancel,
                RightButtonMode.Confirm, -1, false);
		
	     /**
	      * @param headerMessage
	      *            main message to display in the header.
	      * @param leftMode
	      *            left button mode.
	      * @param rightMode
	      *            right button mode.
	      * @param footerMessage
	      *            footer message.
	      * @param patternEnabled
	      *            is the pattern enabled?
	      */
		private Stage(int headerMessage, LeftButtonMode leftMode, RightButtonMode rightMode,
				int footerMessage, boolean patternEnabled) {
			this.headerMessage = headerMessage;
			this.leftMode = leftMode;
			this.rightMode = rightMode;
			this.footerMessage = footerMessage;
			this.patternEnabled = patternEnabled;
		}
		
		final int headerMessage;
        final LeftButtonMode leftMode;
        final RightButtonMode rightMode;
        final int footerMessage;
        final boolean patternEnabled;
	}
	
	//根据当前阶段更新界面
	private void updateStage(Stage stage) {
		// Every call first resets the display mode to Correct, so only ChoiceTooShort and
		// ConfirmWrong end up showing Wrong.
		this.stage= stage;
		if (stage == Stage.ChoiceTooShort) {
			// The string is formatted with 4, the same minimum length that onPatternDetected
			// checks.
			messageText.setText(
                    getResources().getString(stage.headerMessage, 4));
		} else {
			messageText.setText(stage.headerMessage);
			// In reset mode the intro prompt is replaced with the draw-new-password tip.
			if ((stage==Stage.Introduction)&&managerType==GesturePasswordSettingsActivity.TYPE_RESET) {
				messageText.setText(getString(R.string.tip_draw_new_password));
			}
		}
		
		 // 默认显示为正确状态
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		
		// Stages without a case, such as ChoiceConfirmed, only change the text; for
		// ChoiceConfirmed, saveChosenPattern then finishes the screen.
		switch (this.stage) {
		case Introduction:
			lockPatternView.clearPattern();
			break;
		case ChoiceTooShort:
			 lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			postClearPatternRunnable();
			break;
		case NeedToConfirm:
			 lockPatternView.clearPattern();
			 updatePreviewViews();
			break;
		case ConfirmWrong:
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			postClearPatternRunnable();
			break;
		}
	}
	
	// Clear the recorded pattern
    private void postClearPatternRunnable() {
        // Removing first keeps at most one clear pending, so repeated errors restart the 2-second
        // delay rather than stacking clears.
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, 2000);
    }
	
	 // Save the pattern
    private void saveChosenPattern() {
        // Stores the pattern before finishing. The toast text depends on whether this was a reset
        // or a first setup.
        MyApplication.getInstance().getLockPatternUtils().saveLockPattern(chosenPattern);
        if (managerType==GesturePasswordSettingsActivity.TYPE_RESET) {
        	showToast(getString(R.string.password_update_success));
		}else {
			showToast(getString(R.string.password_setting_success));
		}
        finish();
        EventBus.getDefault().post(new GesturePasswordEvent());
    }

	/**
	 * A label id and an enabled flag for each left-button state; Gone uses -1 for no label.
	 */
	enum LeftButtonMode {
        Cancel(android.R.string.cancel, true),
        CancelDisabled(android.R.string.cancel, false),
        Retry(R.string.lockpattern_retry_button_text, true),
        RetryDisabled(R.string.lockpattern_retry_button_text, false),
        Gone(-1, false);
		
		LeftButtonMode(int text, boolean enabled) {
			this.text = text;
			this.enabled = enabled;
		}

		final int text;
        final boolean enabled;
	}
	
	enum RightButtonMode {
        Continue(R.string.lockpattern_continue_button_text, true),
        ContinueDisabled(R.string.lockpattern_continue_button_text, false),
        Confirm(R.string.lockpattern_confirm_button_text, true),
        ConfirmDisabled(R.string.lockpattern_confirm_button_text, false),
        Ok(android.R.string.ok, true);
		
		RightButtonMode(int text, boolean enabled) {
			this.text = text;
			this.enabled = enabled;
		}

        final int text;
        final boolean enabled;
	}
	
	/**
	 * Applies the slide-down exit animation on every finish path, including save and the header
	 * back button.
	 */
	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.slide_no_change,R.anim.slide_down_info);
	}
	
}
