/*
 * Checks a drawn gesture against the stored one and acts according to the launch type. TYPE_DELETE
 * clears the stored lock and posts a GesturePasswordEvent, TYPE_RESET opens the create screen with
 * the same extras, and no type just finishes. Wrong drawings of 4 or more cells count toward a
 * limit of 5. At the limit, a flag is saved to SpCache, GestureErrorValidateActivity is opened and
 * the pattern view is disabled. If no pattern is stored when the screen resumes, it hands over to
 * the create screen.
 */
package com.fendanix.hiibook.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.events.GesturePasswordEvent;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.views.lockpattern.LockPatternView;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 
  * @ClassName: GesturePasswordUnlockActivity 
  * @Description: 手势密码解锁
 */
public class GesturePasswordUnlockActivity extends BaseActivity{
	
	
	 /**
	  * The value written to SpCache under "isResetGesture" when the error limit is reached.
	  */
	 public static final String RESET_GESTURE_FLAG = "1001";

	private LockPatternView lockPatternView;
	private TextView messageText;
	private TextView forgetText;
	private Animation shakeAnimation;
	private TitleHeaderBar headerBar;
	
	private int errorCount = 0;
	private Toast toast;
	private CountDownTimer countDownTimer = null;
	private Handler handler = new Handler();
	/**
	 * -1 when there are no extras; extras without the key give 0. Both fall through to a plain
	 * unlock.
	 */
	private int type=-1;
	Bundle extras=null;
	private Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            lockPatternView.clearPattern();
        }
    };
	
	    // The pattern listener that responds according to a user choosing a new
    // lock pattern.
    protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            lockPatternView.removeCallbacks(clearPatternRunnable);
            onPatternInProgress();
        }

        public void onPatternCleared() {
            lockPatternView.removeCallbacks(clearPatternRunnable);
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // 判断用户绘制图案是否正确
            if (pattern != null) {
                if (MyApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {//判断密码是否正确
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct); 
                    if (type==GesturePasswordSettingsActivity.TYPE_DELETE) {
                    	MyApplication.getInstance().getLockPatternUtils().clearLock();  //清空保存的密码
                    	EventBus.getDefault().post(new GesturePasswordEvent());
                    	showToast(getString(R.string.tip_gesture_has_delete));
					}else if (type==GesturePasswordSettingsActivity.TYPE_RESET) {
						// Passing the same extras carries TYPE_RESET into the create screen, which
						// then shows the new-password prompt and keeps the old lock if the user
						// backs out.
						openActivity(GesturePasswordCreateActivity.class, extras);
					}else {
						//普通解锁
						LogUtils.d(getString(R.string.tip_unclock_success));
					}
                    
                    // 运行成功，还原界面
                    finish();
                } else {
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Only drawings of at least 4 cells count. For example, the third counted miss
                    // gives retry 2 and the message shows 2. The fifth gives retry 0, which shows
                    // the limit message and opens the validation screen.
                    if (pattern.size() >= 4) {
                        errorCount++;
                        int retry = 5 - errorCount;
                        // A negative retry leaves the message unchanged.
                        if (retry >= 0) {
                            if (retry == 0){
                            	messageText.setText(getString(R.string.tip_gesture_password_max_error_times));
                            	SpCache.putString("isResetGesture",RESET_GESTURE_FLAG);
                            	openActivity(GestureErrorValidateActivity.class);
                            }else {
                            	 messageText.setText(getString(R.string.tip_password_error_retry)+retry+getString(R.string.tip_total));
							}
                            messageText.setTextColor(Color.RED);
                            messageText.startAnimation(shakeAnimation);// 错误图案抖动动画
                        }
                    } else {
                        showToast(getString(R.string.tip_input_password_length_not_enough));
                    }
                    // At the limit the view is disabled so no more attempts are taken, and the
                    // clear runs through handler after 2000 ms. Below the limit the clear is
                    // posted on the view itself, where onPatternStart can cancel it.
                    if (errorCount >= 5) {//达到五次数，重设图案
                        lockPatternView.clearPattern();
                        lockPatternView.setEnabled(false);
                        handler.postDelayed(clearPasswordRunnable, 2000);
                    } else {
                        lockPatternView.postDelayed(clearPatternRunnable, 2000);
                    }
                }

            }
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }
        
        private void onPatternInProgress(){}
    };
	
    Runnable clearPasswordRunnable = new Runnable() {
        public void run() {
        	lockPatternView.clearPattern();
        }
    };
    
    /**
     * Reuses one centred Toast, replacing its text on later calls.
     */
    private void showMessage(CharSequence message) {
        if (toast == null) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_unlock);
		//初始化
		forgetText=(TextView)findViewById(R.id.gesturepwd_unlock_forget);
		lockPatternView=(LockPatternView)findViewById(R.id.gesturepwd_unlock_lockview);
		lockPatternView.setOnPatternListener(patternListener);
		lockPatternView.setTactileFeedbackEnabled(true);
		messageText=(TextView)findViewById(R.id.gesturepwd_unlock_text);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		headerBar=(TitleHeaderBar)findViewById(R.id.header_bar);
		headerBar.setTitle(getString(R.string.gesture_page_title));
		
		extras=this.getIntent().getExtras();
		if (extras!=null) {
			type=extras.getInt(GesturePasswordSettingsActivity.EXTRA_TYPE);
		}
		if (type==GesturePasswordSettingsActivity.TYPE_DELETE) {
			messageText.setText(getString(R.string.title_del_gesture_password));
			headerBar.setVisibility(View.VISIBLE);
		}else if (type==GesturePasswordSettingsActivity.TYPE_RESET) {
			messageText.setText(getString(R.string.title_draw_old_gesture_password));
			headerBar.setVisibility(View.VISIBLE);
		}else {
			headerBar.setVisibility(View.GONE);
		}
		
		forgetText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(GestureErrorValidateActivity.class);
			}
		});
		headerBar.setLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		//当手势密码被删除，则跳转到手势密码创建
		 if (!MyApplication.getInstance().getLockPatternUtils().savedPatternExists()) {// 以前没有，创建绘制解锁图案
	            startActivity(new Intent(this,GesturePasswordCreateActivity.class));
	            finish();
	     }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key; the header's left button is the way out in delete and reset
        // modes.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled only when one has been assigned.
		if( countDownTimer != null ) {
			countDownTimer.cancel();
		}
	}
}
