/*
 * Shared base for the app's screens. onCreate reads the current user and mail account from the
 * application object and builds image options. It also registers a broadcast receiver for
 * file-send and app-exit actions, adds the activity to a shared stack, starts a home-key listener
 * and subscribes a network observer. onDestroy undoes the receiver, stack entry, listener and
 * observer, so subclasses must call super in both methods. Subclasses react through the empty
 * hooks onFileSendResult, onAppExit, onNetTypeChanged and onNetworkUnavailable, which the receiver
 * and observer call. Both setContentView overrides apply the translucent, tinted status bar once
 * the layout exists.
 */
package com.fendanix.hiibook.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fsck.k9.Account;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.base.BaseFragmentActivity;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.ActivityManager;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.listener.HomeKeyListener;
import com.fendanix.hiibook.utils.network.NetChangeObserver;
import com.fendanix.hiibook.utils.network.NetStateReceiver;
import com.fendanix.hiibook.utils.network.NetUtils;
import com.fendanix.hiibook.views.MyDialogExit;
import com.fendanix.hiibook.widgets.ProgressHUD;

import java.io.Serializable;
import java.util.Locale;

public class BaseActivity extends BaseFragmentActivity {
    /**
     * Image options for subclasses. Empty URIs and failed loads fall back to the default head
     * drawable, and images are cached in memory and on disk. RGB_565 uses two bytes per pixel
     * instead of four for ARGB_8888.
     */
    protected DisplayImageOptions displayImageOptions;
    protected InputMethodManager inputMethodManager;
    private MyApplication app;
    /**
     * Page name sent to analytics in onResume and onPause. It is never reassigned, so every
     * subclass reports the same base class name.
     */
    private String pageName = BaseActivity.class.getSimpleName();
    protected final static String ACCOUNT_KEY = "account";
    /**
     * Only one progress HUD is tracked; showProgress cancels the previous one before replacing the
     * reference.
     */
    private ProgressHUD progressHud;
    /**
     * Snapshot of the current user taken in onCreate and reread in navigateAfterExit; the code
     * treats it as possibly null.
     */
    protected UserLocal userLocal;
    protected  Account mailAccount;
    protected Activity currentActivity;
    private HomeKeyListener homeKeyListener;
    /**
     * Window view used for keyboard calls. Only hideKeyboard assigns it, from the decor view, so
     * showKeyboard does nothing until hideKeyboard has run once.
     */
    private View focusView;

    private static final int DEFAULT_FLAG = 1;

    /**
     * Request code given to the crop library in startCrop; a result carrying this code comes from
     * that crop.
     */
    protected final int cropRequestCode = 105;// 裁剪requestCode
    /**
     * Projection for a MediaStore query that reads the file path column of an image.
     */
    protected  String[] dataColumns = { MediaStore.Images.Media.DATA };
    /**
     * Read by applyStatusBarStyle inside setContentView, so a subclass must set it before calling
     * setContentView: true gives the title background tint, false gives a transparent bar.
     */
    protected boolean useDefaultStatusBar = true;
    protected NetChangeObserver netChangeObserver = null;

    /**
     * The new HUD is created through runOnUiThread, so callers on background threads such as the
     * file-send callback can use it. The old HUD is cancelled first, so at most one is referenced.
     */
    protected void showProgress(final String msg) {
        if (progressHud != null) {
            progressHud.cancel();
        }
        runOnUiThread(new Runnable() {
            public void run() {
                progressHud = ProgressHUD.show(BaseActivity.this, msg, true, true,
                        null);
            }
        });
    }

    /**
     * Dismisses whichever HUD is current when the posted runnable runs, not when this is called.
     * The reference is not cleared afterwards.
     */
    protected void hideProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressHud != null) {
                    progressHud.dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // User and account are cached once here; later changes in the application are only picked
        // up again by navigateAfterExit.
        app = (MyApplication) getApplication();
        userLocal = app.getCurrentUser();
        mailAccount = app.getCurrentAccount();
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default).cacheInMemory(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
                .build();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // 使用旧版的归并排序
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // Both actions are handled by appReceiver. Each live BaseActivity registers its own
        // receiver, so every open screen gets each broadcast.
        IntentFilter proFilter = new IntentFilter();
        proFilter.addAction("com.way.filesend");
        proFilter.addAction("com.way.appExit");
        // From API 33 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(appReceiver, proFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(appReceiver, proFilter);
        }

        // 存放Activity堆栈
        ActivityManager.getInstance().addActivity(this);
        // Lets subclasses and anonymous callbacks refer to this screen as a plain Activity.
        currentActivity = this;

        // 关闭debug日志
        MobclickAgent.setDebugMode(false);
        // 关闭Activity自动统计
        MobclickAgent.openActivityDurationTrack(false);
        // 友盟统计场景类型
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // 监听用户键用于及用户进行解锁 start
        homeKeyListener = new HomeKeyListener(this);
        // Callbacks are attached before startListening so the first home-key event already reaches
        // them.
        setupHomeKeyListener();
        // 开始监听
        homeKeyListener.startListening();
        // 监听用户键用于及用户进行解锁 end

        // 去掉Window的默认背景
        getWindow().setBackgroundDrawable(null);

        // 网络监听
        netChangeObserver = new NetChangeObserver() {
            @Override
            public void onNetConnected(NetUtils.NetType type) {
                onNetTypeChanged(type);
            }

            @Override
            public void onNetDisconnected() {
                onNetworkUnavailable();
            }
        };
        // The anonymous observer holds a reference to this activity, which is why onDestroy
        // removes it again.
        NetStateReceiver.addObserver(netChangeObserver);
    }

    /**
     * Empty hooks called from the network observer; subclasses override them to react to
     * connecting, changing type or disconnecting.
     */
    protected void onNetTypeChanged(final NetUtils.NetType type){
    }

    protected void onNetworkUnavailable(){

    }

    /**
     * 用于解锁
     */
    private void setupHomeKeyListener() {
        // Both long-press and return-to-foreground reread the user from the application rather
        // than the cached field, and open gesture unlock only when the user's status is 1.
        // Recent-apps and screen-off events are ignored.
        homeKeyListener
                .setOnHomePressedListener(new HomeKeyListener.OnHomePressedListener() {
                    @Override
                    public void onHomeLongPressed() {
                        UserLocal user = MyApplication.getInstance().getCurrentUser();
                        if (user != null && user.getStatus() == 1) {
                            openGestureUnlock();
                        }
                    }

                    @Override
                    public void onBackToFront() {
                        UserLocal user = MyApplication.getInstance().getCurrentUser();
                        if (user != null && user.getStatus() == 1) {
                            openGestureUnlock();
                        }
                    }

                    @Override
                    public void onRecentAppsPressed() {
                    }

                    @Override
                    public void onScreenOff() {

                    }
                });

    }

    /**
     * The style is applied after inflation because applyStatusBarTint reads the first child of the
     * content view, which exists only once a layout has been set.
     */
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        applyStatusBarStyle();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyStatusBarStyle();
    }

    public Object getExtraData(){ return null;}


    /**
     * 沉浸状态栏（4.4以上系统支持）
     */
    private void applyStatusBarStyle() {
        // Below KitKat nothing changes. From KitKat on, the status and navigation bars are made
        // translucent, then tinted according to useDefaultStatusBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Translucent navigation bar
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (useDefaultStatusBar) {
                applyStatusBarTint(0);
            } else {
                applyStatusBarTint(-1);
            }
        }
    }

    /**
     * 状态栏着色
     * @param color 0为默认标题背景，-1为透明，其它为着色资源
     */
    protected void applyStatusBarTint(int color) {
        // A new tint manager is built on every call, for both the status and navigation bars. The
        // layout root is the first child of android.R.id.content, so a layout must already be set.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintAlpha(0.0F);
        // Only case -1 turns fitsSystemWindows off, letting content draw under the translucent
        // bar. Case 0 and any other value, for example a drawable id, keep the root padded below
        // the bar.
        switch (color){
            case 0:
                ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
                tintManager.setStatusBarTintResource(R.drawable.main_title_bg);
                break;
            case -1:
                ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(false);
                tintManager.setStatusBarTintResource(R.drawable.transparent);
                break;
            default:
                ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
                tintManager.setStatusBarTintResource(color);
                break;
        }
    }

    /**
     * The session resume is always reported; the page start is reported only while tracking is not
     * suppressed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if(!trackingSuppressed){
            MobclickAgent.onPageStart(pageName);
        }
    }

    /**
     * When true, onResume skips the page-start event and onPause skips the session pause call.
     */
    private boolean trackingSuppressed = false;
    protected  void setTrackingSuppressed(boolean trackingSuppressed){
        this.trackingSuppressed = trackingSuppressed;
    }

    /**
     * Created on first use and reused; its content is reset before every show.
     */
    private MyDialogExit exitDialog;

    /**
     * Called after an app-exit broadcast and rereads user and account first. With a user whose
     * status is not 0, it optionally shows the exit dialog with the email and returns to
     * MainSlidingTabActivity. With no user or status 0, it finishes every tracked activity and
     * opens the mailbox login type screen, passing the email and dialog flag on.
     */
    protected void navigateAfterExit(String email,boolean showDialog){
        this.userLocal = ((MyApplication) getApplication()).getCurrentUser();
        this.mailAccount = ((MyApplication) getApplication()).getCurrentAccount();
        if (userLocal != null && userLocal.getStatus() != 0) {
            if(showDialog) {
                if (exitDialog == null) {
                    exitDialog = new MyDialogExit(this,R.style.framedialog);
                    exitDialog.setListener(new MyDialogExit.OnDialogCickListener() {
                        @Override
                        public void onConfirm(View v) {
                        }
                    });
                }
                    String content = getResources().getString(R.string.exit_dialog_content,email);
                    exitDialog.setContent(content);
                    exitDialog.show();
            }

            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing main screen and finishes the
            // activities above it instead of stacking another copy.
            Intent mainSlidingTabIntent = new Intent();
            mainSlidingTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainSlidingTabIntent.setClass(BaseActivity.this, MainSlidingTabActivity.class);
            startActivity(mainSlidingTabIntent);
        } else {
            // The login screen starts in a new task because every tracked activity, this one
            // included, is being finished.
            ActivityManager.getInstance().finishAllActivity();
            Intent startLoginType = new Intent();
            startLoginType.setClass(getApplicationContext(),
                    LoginMailBoxTypeActivity.class);
            startLoginType.putExtra("showDialog",showDialog);
            startLoginType.putExtra("email",email);
            startLoginType.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startLoginType);
            finish();
        }
    }

    /**
     * Whenever any screen becomes visible, all notifications on the application's notification
     * manager are cancelled.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.getNotificationManager().cancelAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        if(!trackingSuppressed){
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reverses each registration from onCreate. unregisterReceiver throws IllegalArgumentException
     * for a receiver that was never registered, so onCreate must have completed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(appReceiver);
        ActivityManager.getInstance().removeActivity(this);
        if (homeKeyListener != null) {
            homeKeyListener.stopListening();
        }
        NetStateReceiver.removeObserver(netChangeObserver);
    }

    public UserLocal getUserLocal() {
        return userLocal;
    }

    /**
     * Runs only after hideKeyboard has set focusView; it requests soft input for that view and
     * also toggles it with SHOW_FORCED.
     */
    protected void showKeyboard(){
        if(inputMethodManager != null && focusView != null){
            inputMethodManager.showSoftInput(focusView,InputMethodManager.SHOW_FORCED);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * The decor view is looked up once and kept. peekDecorView returns null before the window's
     * decor exists; then nothing happens and the lookup is tried again on the next call.
     */
    public void hideKeyboard(){
        if (inputMethodManager != null) {
            if (focusView == null){
                focusView = this.getWindow().peekDecorView();
            }
            if (focusView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Routes the two actions registered in onCreate. File-send extras are unpacked on a pool
     * thread, so onFileSendResult runs off the UI thread and overrides must post view changes
     * themselves. App-exit calls onAppExit and then navigateAfterExit on the main thread.
     */
    private BroadcastReceiver appReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if(intent.getAction().contentEquals("com.way.filesend")) {
                ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        int stuatsCode = intent.getIntExtra(
                                "res_staus", -1);
                        // Only positive status codes are reported; a missing extra defaults to -1
                        // and is ignored.
                        if (stuatsCode > 0) {
                            Serializable rlyObj = intent
                                    .getSerializableExtra("res_msg_rly");
                            Serializable attachObj = intent
                                    .getSerializableExtra("res_msg_curAttach");
                            String msgDescription = intent
                                    .getStringExtra("res_msg_description");
                            String progressStr = intent
                                    .getStringExtra("res_msg_cur_progress");

                            boolean isSending = intent.getBooleanExtra(
                                    "res_is_upload", false);

                            // Status 4 is dropped for a MailUserMessage, MeetingReplyLinkLocal or
                            // MeetingLinkLocal payload. Every other case reaches onFileSendResult,
                            // for example status 4 with another payload type or status 2 with a
                            // MailUserMessage.
                            boolean isResultMsg = true;
                            if (rlyObj instanceof MailUserMessage) {
                                if (stuatsCode == 4) {
                                    isResultMsg = false;
                                }
                            } else  if (rlyObj instanceof MeetingReplyLinkLocal) {
                                if (stuatsCode == 4) {
                                    isResultMsg = false;
                                }
                            } else if (rlyObj instanceof MeetingLinkLocal) {
                                if (stuatsCode == 4) {
                                    isResultMsg = false;
                                }
                            }
                            if (isResultMsg) {
                                BaseActivity.this.onFileSendResult(isSending, stuatsCode,
                                        rlyObj, attachObj, msgDescription, progressStr);
                            }
                        }
                    }
                });
            } else if (intent.getAction().contentEquals("com.way.appExit")) {
                boolean showDialog = intent.getBooleanExtra("showDialog", false);
                String email = intent.getStringExtra("email");
                BaseActivity.this.onAppExit();
                BaseActivity.this.navigateAfterExit(email,showDialog);
            }
        }

    };

    /**
     * Starts a square crop from source into desti; the result arrives in onActivityResult with
     * cropRequestCode.
     */
    protected  void startCrop(Uri source,Uri desti){
        Crop.of(source,desti).asSquare().start(this, cropRequestCode);
    }

    /**
     * Example: at density 2.0, dipToPx(16) gives 32. At density 1.5, 3 dip gives 4.5, and the cast
     * truncates it to 4.
     */
    protected int dipToPx(int dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, getResources().getDisplayMetrics());
    }

    /**
     * Changes the locale in this Resources configuration; strings looked up afterwards use it,
     * while text already set on views stays as it was.
     */
    protected  void setLocale(Locale locale){
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
    }

    /**
     * Receives the unpacked extras of a file-send broadcast, on a pool thread; the default does
     * nothing.
     */
    protected void onFileSendResult(boolean isSending, int stuatsCode,
                                    Serializable rlyObj, Serializable attachObj, String msgDescription,
                                    String progressStr) {
    }

    /**
     * Runs before navigateAfterExit when an app-exit broadcast arrives; the default does nothing.
     */
    protected void onAppExit() {
    }

    /**
     * 打开手势解锁
     */
    private void openGestureUnlock() {
        // A stored reset value equal to "1001" opens the error validation screen. Otherwise the
        // unlock screen opens only if a pattern has been saved.
        String isReset = SpCache.getString("isResetGesture", "");
        boolean isError = !StringUtils.isEmpty(isReset) && isReset.equals("1001");
        if (isError) {
            Intent intent = new Intent(this,GestureErrorValidateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            if (MyApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                // Any unlock screen already open is finished first, so only one instance is
                // tracked.
                ActivityManager.getInstance().finishActivity(GesturePasswordUnlockActivity.class);
                // 打开手势密码解锁界面
                Intent intent = new Intent(this, GesturePasswordUnlockActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }
}
