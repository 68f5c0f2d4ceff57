/*
 * Lets the user mark up a photo with freehand lines, typed text and an optional voice clip, then
 * returns the result to the calling screen. The photo comes from a path passed in the intent, from
 * the camera screen that onCreate starts, or from a system image chooser. onActivityResult or
 * loadPickedImage then stores it in the tag of tuyaContainer, as a decoded Bitmap or as a file
 * path. Tool buttons switch between text, pen and voice panels, and the voice panel records an MP3
 * of up to 30 seconds while a Timer posts the elapsed seconds to the main-thread handler.
 * saveAndSend either reuses the untouched photo or renders the whole container into a new bitmap,
 * writes a JPEG on a pool thread, merges it with the voice file when there is one, and posts the
 * final path to the handler, which sets the activity result and finishes.
 */
package com.fendanix.hiibook.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.BigData;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.UmengUtils;
import com.fendanix.hiibook.utils.UriToPathUtils;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.widgets.graffitiphoto.TuyaView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The tag of tuyaContainer holds a Bitmap decoded from camera bytes, a String path, or null. The
 * readers in onActivityResult and saveAndSend check instanceof Bitmap before treating it as a
 * bitmap, and onActivityResult recycles an old Bitmap tag before clearing it.
 */
public class TuyaActivity extends BaseActivity implements OnClickListener {
    /**
     * When this extra holds a path, onCreate shows that image directly and starts neither the
     * camera nor the chooser. createIntent puts null here unless the five-argument overload is
     * given a path.
     */
    public static final String EXTRA_IMG_SEL_PATH = "extra_img_sel_path";
    /**
     * Values for doneState: capture opens the custom camera screen, and any other value, such as
     * pick, opens the system image chooser.
     */
    private static final int STATE_CAPTURE = 1;
    private static final int STATE_PICK = 2;
    /**
     * Values carried under actionKey. Only actionComplete changes behaviour: initViews gives the
     * send button the Complete label and skips the first-use guide. Other values, including
     * actionSend, get the Send label and the guide.
     */
    public static String actionSend = "action_send";
    public static String actionComplete = "action_comPlete";
    public static String actionKey = "action_key";
    private final String logTag = "TuyaActivity";
    /**
     * Holds the URI returned by the chooser so that loadPickedImage can still reach it after the
     * storage permission request comes back.
     */
    private Uri imageUri;
    /**
     * Directory for saved JPEGs. saveAndSend creates it with mkdirs when it is missing.
     */
    private String savePath = Constant.PHOTO_DIR;
    private ImageView imageView;
    private View tuyaContainer;
    private TuyaView tuyaView;
    private Button backButton;
    private TextView sendView;
    private Button menuButton;
    private TextView blackColorView;
    private TextView redColorView;
    private TextView yellowColorView;
    private TextView blueColorView;
    private TextView whiteColorView;
    private TextView pinkColorView;
    private TextView greenColorView;
    private TextView purpleColorView;
    private View thinBg;
    private View wideBg;
    private TextView tuyaToolView;
    private TextView writeToolView;
    private TextView voiceToolView;
    private EditText editText;
    private View voicePanel;
    private View colorPanel;
    private TextView voicePlayIcon;
    private TextView voiceDeleteIcon;
    private TextView voicePressIcon;
    private TextView voiceRecordTime;
    /**
     * One recorder serves the whole activity. A recorder state of 1 or 2, or isRecording, blocks a
     * new start, and onDestroy stops it.
     */
    private MP3Recorder mp3Recorder = new MP3Recorder();
    /**
     * Ticks once a second during a recording. It is cancelled on release, at 30 seconds, before a
     * new recording and in onDestroy. A new Timer is built for each recording because a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private Timer timer;
    /**
     * Elapsed seconds shown in the record label. It is reset to 0 at each start and incremented on
     * the Timer thread after each tick is posted.
     */
    private int recordSeconds = 1;
    private int recordState = 0;// 0未录音 1录音中 2录音停止
    /**
     * Path of the accepted recording, or null. It is set only after a press passes the length,
     * readability and existence checks. A non-null value counts as content in hasNoContent and
     * triggers the merge in saveAndSend.
     */
    private String voicePath = null;
    /**
     * Preselected image path from the intent extra. Null means onCreate must fetch an image from
     * the camera or the chooser.
     */
    private String imagePath;
    /**
     * Display options for path-based images. loadPickedImage and the preselected path use them,
     * while the camera-path fallback in onActivityResult passes null options.
     */
    private DisplayImageOptions imageOptions;
    private ImageView guideView;
    private RecordUtil recordUtil;
    /**
     * Bitmap rendered from the whole container in saveAndSend. The pool thread recycles it and
     * sets it to null after writing, and onDestroy recycles it if that never happened.
     */
    private Bitmap drawnBitmap;
    /**
     * Raw screen Y of the previous touch on the text box, used to turn each move into a scroll
     * distance.
     */
    private float lastTouchY;
    private float lastTouchX;
    private String[] projection = {MediaStore.Images.Media.DATA};
    /**
     * Read from the intent in onCreate, defaulting to STATE_CAPTURE when the extra is absent.
     */
    private int doneState = 1;
    /**
     * When false, initViews hides the voice tool and moves the remaining tool buttons by a margin.
     */
    private boolean voiceEnabled = true;
    /**
     * Every createIntent overload sets this extra, and initViews compares it against
     * actionComplete.
     */
    private String action = "";
    /**
     * 处理倒计时显示的处理者
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by the delete icon, so the label resets whenever a clip is cleared or a new
                // recording begins, because startVoiceRecording clicks that icon.
                case 0:
                    voiceRecordTime.setText(R.string.vr_most_record);
                    break;
                // Sent once a second by the recording timer. The Timer thread may not touch views,
                // so the count travels here as msg.obj, an Integer boxed from recordSeconds.
                case 1:
                    int seconds = (int) msg.obj;
                    voiceRecordTime.setText(getString(R.string.vr_already) + seconds + "'");
                    break;
                // Sent by the save threads with the final image or merged file path in msg.obj.
                // The current voicePath is passed along with it, and the result is returned to the
                // caller.
                case 2:
                    // return image and voice
                    String imagePath = msg.obj.toString();
                    returnResultWithMedia(imagePath, voicePath);
                    break;

                // Sent when writing the JPEG fails. The caller then gets result code 300 with an
                // empty intent instead of a path.
                case 3:
                    setResult(300, new Intent());
                    finish();
                    break;
            }
        }
    };

    /**
     * Shortest overload: voice enabled, actionSend, and no preselected image.
     */
    public static Intent createIntent(final Context context, final int doneState) {
        return createIntent(context, doneState, true);
    }

    /**
     * Defaults the action to actionSend and leaves the image path null.
     */
    public static Intent createIntent(final Context context, final int doneState, final boolean enableVoice) {
        return createIntent(context, doneState, enableVoice, actionSend);
    }

    /**
     * Leaves the preselected image path null.
     */
    public static Intent createIntent(final Context context, final int doneState, final boolean enableVoice,
                                      String action) {

        return createIntent(context, doneState, enableVoice, action, null);
    }

    /**
     * Packs each option under the key that onCreate reads back: doneState, voiceState, actionKey
     * and EXTRA_IMG_SEL_PATH.
     */
    public static Intent createIntent(final Context context, final int doneState, final boolean enableVoice,
                                      String action, String selPhotoPath) {
        final Intent intent = new Intent();
        intent.setClass(context, TuyaActivity.class);
        intent.putExtra("doneState", doneState);
        intent.putExtra("voiceState", enableVoice);
        intent.putExtra(actionKey, action);
        intent.putExtra(EXTRA_IMG_SEL_PATH, selPhotoPath);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires the no-title feature to be requested before setContentView and throws
        // if the order is reversed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.mail_tuya);

        // The extras must be read before initViews, because it branches on action and
        // voiceEnabled. bindListeners must come after it, because it uses the views that
        // initViews finds.
        doneState = this.getIntent().getIntExtra("doneState", STATE_CAPTURE);
        voiceEnabled = this.getIntent().getBooleanExtra("voiceState", true);
        action = getIntent().getStringExtra(actionKey);
        imagePath = getIntent().getStringExtra(EXTRA_IMG_SEL_PATH);
        initViews();
        bindListeners();

        // Memory caching is off, and RGB_565 stores 2 bytes per pixel instead of 4. A 1080 by 1920
        // photo therefore takes about 4 MB rather than about 8 MB.
        imageOptions =
                new DisplayImageOptions.Builder().considerExifParams(true).cacheInMemory(false)
                        .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

        // paintWidth is static on TuyaView, so it is reset to the thin width here. Without the
        // reset, a wide setting from an earlier session would carry over.
        TuyaView.paintWidth = 7;

        // Exactly one image source is used: the preselected path, the camera screen or the system
        // chooser. The two launched screens report back through onActivityResult.
        if (imagePath != null) {
            tuyaContainer.setTag(imagePath);
            AttahcImgLoader.displayImage(imagePath, imageView, imageOptions, null);
        } else if (doneState == STATE_CAPTURE) {
            startActivityForResult(TakePhotoActivity.createIntent(this), ResultCode.SELECT_CUSTOM_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.tv_select_image)), ResultCode.SELECT_PHOTO);
        }
        // Records one analytics event each time the editor opens.
        UmengUtils.logEvent(this, "email_tuya_function");
    }

    private void initViews() {
        View topView = findViewById(R.id.main_title);
        topView.setBackgroundResource(R.drawable.main_title_bg);
        topView.setOnClickListener(null);
        backButton = topView.findViewById(R.id.back);
        TextView titleView = topView.findViewById(R.id.title);
        titleView.setText(R.string.tv_scrawl);
        menuButton = topView.findViewById(R.id.menu);
        // The menu button works as the undo button. It starts hidden, and the TuyaView listener
        // shows it only while the reported line is non-zero; hasNoContent relies on that
        // visibility.
        menuButton.setBackgroundResource(R.drawable.tuya_chexiao_sel);
        menuButton.setVisibility(View.INVISIBLE);

        tuyaToolView = findViewById(R.id.tool_tuya);
        writeToolView = findViewById(R.id.tool_write);
        voiceToolView = findViewById(R.id.tool_voice);
        sendView = findViewById(R.id.tool_send);
        editText = findViewById(R.id.editText1);
        // The text box stays disabled until writing mode enables it, and switching to pen or voice
        // disables it again.
        editText.setEnabled(false);

        imageView = findViewById(R.id.imageView1);
        tuyaContainer = findViewById(R.id.tuya);
        tuyaView = findViewById(R.id.tuyaView);
        guideView = findViewById(R.id.guide);
        if (actionComplete.contentEquals(action)) {

            sendView.setText(getString(R.string.meet_bottom_TextComplete));

        } else {
            showGuideOnce();
            sendView.setText(getString(R.string.meet_bottom_TextSend));
        }

        if (voiceEnabled) {
            voiceToolView.setVisibility(View.VISIBLE);
        } else {
            // Without the voice tool, the pen and text buttons get this dimension as a left margin
            // and the send button gets it as a right margin. The casts assume these buttons sit in
            // a RelativeLayout.
            final int margin = this.getResources().getDimensionPixelSize(R.dimen.tuya_modify_margin);
            ((android.widget.RelativeLayout.LayoutParams) tuyaToolView.getLayoutParams()).setMargins(margin, 0, 0, 0);
            ((android.widget.RelativeLayout.LayoutParams) writeToolView.getLayoutParams()).setMargins(margin, 0, 0, 0);
            ((android.widget.RelativeLayout.LayoutParams) sendView.getLayoutParams()).setMargins(0, 0, margin, 0);
            voiceToolView.setVisibility(View.INVISIBLE);
        }

        voicePanel = findViewById(R.id.tuya_voice_sel);
        voicePlayIcon = voicePanel.findViewById(R.id.voic_play_icon);
        // Tag 1 means the play icon is showing. onClick reads this tag to choose between starting
        // and stopping playback, and setVoiceButtonState keeps it in step with the background.
        voicePlayIcon.setTag(1);
        voiceDeleteIcon = voicePanel.findViewById(R.id.voic_del_icon);
        voicePressIcon = voicePanel.findViewById(R.id.voic_press_icon);
        voiceRecordTime = voicePanel.findViewById(R.id.voic_record_time);

        colorPanel = findViewById(R.id.tuya_color_sel);
        thinBg = colorPanel.findViewById(R.id.thin_bg);
        wideBg = colorPanel.findViewById(R.id.wide_bg);
        // Each swatch is the textView1 child inside its colour row, and those inner views receive
        // the clicks that onClick compares.
        blackColorView = colorPanel.findViewById(R.id.black).findViewById(R.id.textView1);
        redColorView = colorPanel.findViewById(R.id.red).findViewById(R.id.textView1);
        yellowColorView = colorPanel.findViewById(R.id.yellow).findViewById(R.id.textView1);
        blueColorView = colorPanel.findViewById(R.id.blue).findViewById(R.id.textView1);
        whiteColorView = colorPanel.findViewById(R.id.white).findViewById(R.id.textView1);
        pinkColorView = colorPanel.findViewById(R.id.pink).findViewById(R.id.textView1);
        greenColorView = colorPanel.findViewById(R.id.green).findViewById(R.id.textView1);
        purpleColorView = colorPanel.findViewById(R.id.purple).findViewById(R.id.textView1);
        // Applies case 8 as the starting colour, which also sets the static TuyaView.paintColor
        // for the new session.
        selectColor(8);
    }

    /**
     * 使用引导*
     */
    private void showGuideOnce() {
        // The guide appears only when consumeHintFlag returns true for this key. The preference is
        // then written false, and a tap on the guide hides it.
        if (((MyApplication) getApplication()).consumeHintFlag("shwo_tuya_gudie")) {
            guideView.setTag(R.drawable.meet_tuya_guide1);
            guideView.setImageResource(R.drawable.meet_tuya_guide1);
            guideView.setVisibility(View.VISIBLE);
            ((MyApplication) this.getApplication()).putBooleanPref("shwo_tuya_gudie", false);
            guideView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                }
            });
        } else {
            guideView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after initViews, since every listener is attached to a view that initViews looks
     * up.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        writeToolView.setOnClickListener(this);
        tuyaToolView.setOnClickListener(this);
        voiceToolView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Dragging over the text box scrolls its parent LinearLayout by the finger's
                // vertical movement. With the last Y at 500 and a move to 480, scrollBy gets 20,
                // and the last Y becomes 480 for the next move.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = event.getRawY();
                        lastTouchX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        synchronized (this) {
                            ((LinearLayout) editText.getParent()).scrollBy(0, (int) (lastTouchY - event.getRawY()));
                            lastTouchY = event.getRawY();
                        }
                        break;
                }
                // Returning false leaves the event to the EditText's own touch handling.
                return false;
            }
        });
        tuyaView.setListener(new TuyaView.onReceiverCurrentLineListener() {
            @Override
            public void onReceiveCurrentLine(final int currentLine) {
                if (currentLine == 0) {
                    menuButton.setVisibility(View.INVISIBLE);
                } else {
                    menuButton.setVisibility(View.VISIBLE);
                }
            }
        });
        voicePlayIcon.setOnClickListener(this);
        voiceDeleteIcon.setOnClickListener(this);
        voicePressIcon.setOnClickListener(this);

        // Recording works by press and hold: ACTION_DOWN starts it, and ACTION_UP or ACTION_CANCEL
        // stops it and checks the clip.
        voicePressIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startVoiceRecording();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only a press that set recordState to 1 is finished here. recordState
                        // then moves to 2, so a second UP or CANCEL is ignored.
                        if (recordState == 1) {
                            recordState = 2;
                            // The tag is the start time in milliseconds set by
                            // startVoiceRecording, so a null tag means no recording was ever
                            // started.
                            if (mp3Recorder != null && voicePressIcon.getTag() != null) {
                                voicePressIcon.setBackgroundResource(R.drawable.tuya_voice_rec_nor);
                                final String saveVoicePath = mp3Recorder.getFilePath();
                                // The recorder is stopped only in state 2 or 3. In any other state
                                // the clip is not accepted, and voicePath stays null as the start
                                // left it.
                                if (mp3Recorder.getState() == 2 || mp3Recorder.getState() == 3) {
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    mp3Recorder.stop();

                                    if (!TextUtils.isEmpty(saveVoicePath)) {
                                        if (voicePressIcon.getTag() != null) {
                                            // The tag holds a long boxed from
                                            // System.currentTimeMillis. A press shorter than 500
                                            // ms, for example one released 300 ms after the start,
                                            // is rejected with a toast.
                                            final long time = (long) voicePressIcon.getTag();
                                            if (System.currentTimeMillis() - time < 500) {
                                                Toast.makeText(TuyaActivity.this,
                                                        getString(R.string.tip_video_short_agin), Toast.LENGTH_SHORT)
                                                        .show();
                                                File file = new File(saveVoicePath);
                                                if (file.exists()) {
                                                    // deleteOnExit only marks the file for removal when
                                                    // the VM exits, so the file stays on disk while the
                                                    // app runs.
                                                    file.deleteOnExit();
                                                }
                                                // This break leaves the whole switch, so voicePath
                                                // stays null and the short clip is not kept.
                                                break;
                                            }
                                        }

                                        try {
                                            // The returned duration is not used. The call only
                                            // confirms the file can be read, and an IOException
                                            // shows an error and leaves voicePath null.
                                            RecordUtil.getVoiceDuration(TuyaActivity.this, saveVoicePath);
                                        } catch (IOException e) {
                                            Toast.makeText(
                                                    TuyaActivity.this,
                                                    TuyaActivity.this.getResources().getString(
                                                            R.string.record_voice_error), Toast.LENGTH_SHORT).show();
                                            break;
                                        }
                                        // The clip is accepted only if its file exists.
                                        File file = new File(saveVoicePath);
                                        if (file.exists()) {
                                            voicePath = saveVoicePath;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });
        thinBg.setOnClickListener(this);
        wideBg.setOnClickListener(this);
        blackColorView.setOnClickListener(this);
        redColorView.setOnClickListener(this);
        yellowColorView.setOnClickListener(this);
        blueColorView.setOnClickListener(this);
        whiteColorView.setOnClickListener(this);
        pinkColorView.setOnClickListener(this);
        greenColorView.setOnClickListener(this);
        purpleColorView.setOnClickListener(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any result, including a cancelled one, first clears the image view and recycles a decoded
     * bitmap held in the tag, so each branch below starts from an empty container.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.info(this.logTag, "tuya onActivityResult:requestCode=" + requestCode + " " + resultCode);
        imageView.setImageBitmap(null);
        if (tuyaContainer.getTag() != null && tuyaContainer.getTag() instanceof Bitmap) {
            ((Bitmap) tuyaContainer.getTag()).recycle();
        }
        tuyaContainer.setTag(null);

        // A chooser result with data goes through the storage permission check before the URI is
        // turned into a path.
        if (ResultCode.SELECT_PHOTO == requestCode && data != null) {
            imageUri = data.getData();
            ensureStoragePermission();
        } else if (ResultCode.SELECT_CUSTOM_CAMERA == requestCode && TakePhotoActivity.RESULT_CODE == resultCode) {
            // The camera screen can hand over JPEG bytes through the static BigData.cachedBytes.
            // When those bytes are null, it returns a file path in key_capture_img_path instead.
            if (BigData.cachedBytes != null) {

                Options opts = new Options();
                // The first pass decodes only the dimensions into opts and allocates no pixels, so
                // the sample size can be chosen before the real decode.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(BigData.cachedBytes, 0, BigData.cachedBytes.length, opts);

                // inSampleSize divides each dimension: a value of 2 turns a 4000 by 3000 photo
                // into 2000 by 1500, a quarter of the pixels.
                opts.inSampleSize =
                        ImageUtils.calculateInSampleSize(opts, ScreenUtils.getScreenWidth(this),
                                ScreenUtils.getScreenHeight(this));// 设置缩放比例
                opts.inPurgeable = true;
                opts.inJustDecodeBounds = false;

                // The camera passes its rotation in degrees. A non-zero angle decodes the photo
                // and then builds a rotated, filtered copy through a Matrix. Angle 0 decodes it
                // once as it is.
                int angle = data.getIntExtra("key_capture_img_angle", 0);
                Bitmap bmp = null;
                if (angle != 0) {
                    Bitmap decoded = BitmapFactory.decodeByteArray(BigData.cachedBytes, 0, BigData.cachedBytes.length, opts);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angle);
                    bmp = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                } else {
                    bmp = BitmapFactory.decodeByteArray(BigData.cachedBytes, 0, BigData.cachedBytes.length, opts);
                }
                imageView.setImageBitmap(bmp);
                // The decoded Bitmap itself becomes the tag, so saveAndSend can write it out or
                // recycle it later.
                tuyaContainer.setTag(bmp);
                // Clearing the static buffer lets the bytes be freed and keeps a later result from
                // decoding the same photo again.
                BigData.cachedBytes = null;
            } else {
                // The path is stored as the tag, matching the chooser and preselected cases.
                String imageFile = data.getStringExtra("key_capture_img_path");
                AttahcImgLoader.displayImage(imageFile, imageView, null, null);
                tuyaContainer.setTag(imageFile);
            }
        } else {
            // Any other outcome, such as a cancelled camera or a chooser that returned no data,
            // closes the editor without setting a result.
            this.finish();
        }
    }

    /**
     * Request code 101 ties this request to onRequestPermissionsResult. When permission is already
     * granted, the image loads at once.
     */
    private void ensureStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        } else {
            loadPickedImage();
        }
    }

    /**
     * Resolves the stored chooser URI to a file path. An empty result shows a toast and leaves the
     * container without an image.
     */
    private void loadPickedImage() {

        String imgPath = UriToPathUtils.getPath(this, imageUri);
        if (TextUtils.isEmpty(imgPath)) {
            Toast.makeText(TuyaActivity.this, getString(R.string.tip_image_select_failing), Toast.LENGTH_SHORT).show();
        } else {
            tuyaContainer.setTag(imgPath);
            AttahcImgLoader.displayImage(imgPath, imageView, imageOptions, null);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Only a grant for request 101 loads the image. A denial leaves the editor open
                // with an empty image.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPickedImage();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns the image path as selCamera and, only when non-null, the voice path as selVoice,
     * under result code SELECT_TUYA, then closes.
     */
    public void returnResultWithMedia(final String cameraPath, final String speechPath) {
        final Intent intent = new Intent();
        intent.putExtra("selCamera", cameraPath);
        if (speechPath != null) {
            intent.putExtra("selVoice", speechPath);
        }
        this.setResult(ResultCode.SELECT_TUYA, intent);
        this.finish();
    }

    /**
     * Cases 1 to 8 each set the static TuyaView.paintColor, give the chosen swatch its highlighted
     * background and give the other seven their normal one. Any other id changes nothing.
     */
    private void selectColor(final int id) {
        switch (id) {
            case 1:
                TuyaView.paintColor = Color.parseColor("#000000");
                this.blackColorView.setBackgroundResource(R.drawable.tuya_color_black_cho);
                this.redColorView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
                this.yellowColorView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
                this.blueColorView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
                this.whiteColorView.setBackgroundResource(R.drawable.tuya_color_white_nor);
                this.pinkColorView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
                this.greenColorView.setBackgroundResource(R.drawable.tuya_color_green_nor);
                this.purpleColorView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
                break;
            case 2:
                TuyaView.paintColor = Color.parseColor("#d34114");
                this.blackColorView.setBackgroundResource(R.drawable.tuya_color_black_nor);
                this.redColorView.setBackgroundResource(R.drawable.tuya_color_orange_cho);
                this.yellowColorView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
                this.blueColorView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
                this.whiteColorView.setBackgroundResource(R.drawable.tuya_color_white_nor);
                this.pinkColorView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
                this.greenColorView.setBackgroundResource(R.drawable.tuya_color_green_nor);
                this.purpleColorView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
                break;
            case 3:
                TuyaView.paintColor = Color.parseColor("#d3bf14");
                this.blackColorView.setBackgroundResource(R.drawable.tuya_color_black_nor);
                this.redColorView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
                this.yellowColorView.setBackgroundResource(R.drawable.tuya_color_yellow_cho);
                this.blueColorView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
                this.whiteColorView.setBackgroundResource(R.drawable.tuya_color_white_nor);
                this.pinkColorView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
                this.greenColorView.setBackgroundResource(R.drawable.tuya_color_green_nor);
                this.purpleColorView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
                break;
            case 4:
                TuyaView.paintColor = Color.parseColor("#059eed");
                this.blackColorView.setBackgroundResource(R.drawable.tuya_color_black_nor);
                this.redColorView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
                this.yellowColorView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
                this.blueColorView.setBackgroundResource(R.drawable.tuya_color_blue_cho);
                this.whiteColorView.setBackgroundResource(R.drawable.tuya_color_white_nor);
                this.pinkColorView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
                this.greenColorView.setBackgroundResource(R.drawable.tuya_color_green_nor);
                this.purpleColorView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
                break;
            case 5:
                TuyaView.paintColor = Color.parseColor("#ffffff");
                this.blackColorView.setBackgroundResource(R.drawable.tuya_color_black_nor);
                this.redColorView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
                this.yellowColorView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
                this.blueColorView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
                this.whiteColorView.setBackgroundResource(R.drawable.tuya_color_white_cho);
                this.pinkColorView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
                this.greenColorView.setBackgroundResource(R.drawable.tuya_color_green_nor);
                this.purpleColorView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
                break;
            case 6:
                TuyaView.paintColor = Color.parseColor("#d31472");
                this.blackColorView.setBackgroundResource(R.drawable.tuya_color_black_nor);
                this.redColorView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
                this.yellowColorView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
                this.blueColorView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
                this.whiteColorView.setBackgroundResource(R.drawable.tuya_color_white_nor);
                this.pinkColorView.setBackgroundResource(R.drawable.tuya_color_pink_cho);
                this.greenColorView.setBackgroundResource(R.drawable.tuya_color_green_nor);
                this.purpleColorView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
                break;
            case 7:
                TuyaView.paintColor = Color.parseColor("#14d39b");
                this.blackColorView.setBackgroundResource(R.drawable.tuya_color_black_nor);
                this.redColorView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
                this.yellowColorView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
                this.blueColorView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
                this.whiteColorView.setBackgroundResource(R.drawable.tuya_color_white_nor);
                this.pinkColorView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
                this.greenColorView.setBackgroundResource(R.drawable.tuya_color_green_cho);
                this.purpleColorView.setBackgroundResource(R.drawable.tuya_color_purple_nor);
                break;
            case 8:
                TuyaView.paintColor = Color.parseColor("#8d14d3");
                this.blackColorView.setBackgroundResource(R.drawable.tuya_color_black_nor);
                this.redColorView.setBackgroundResource(R.drawable.tuya_color_orange_nor);
                this.yellowColorView.setBackgroundResource(R.drawable.tuya_color_yellow_nor);
                this.blueColorView.setBackgroundResource(R.drawable.tuya_color_blue_nor);
                this.whiteColorView.setBackgroundResource(R.drawable.tuya_color_white_nor);
                this.pinkColorView.setBackgroundResource(R.drawable.tuya_color_pink_nor);
                this.greenColorView.setBackgroundResource(R.drawable.tuya_color_green_nor);
                this.purpleColorView.setBackgroundResource(R.drawable.tuya_color_purple_pre);
                break;
            default:
                break;
        }
    }

    /**
     * Empties the text box and calls undo until it returns -1. The back button runs this before
     * finishing.
     */
    public void clearDrawing() {
        editText.setText("");
        while (tuyaView.undo(false) != -1) {
            tuyaView.undo(false);
        }
    }

    private void startVoiceRecording() {
        // 检测权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Runtime permission checks apply only above API 22. Newer devices start recording
            // inside onGranted, while older ones start directly in the else branch, which repeats
            // the same steps.
            PermissionsManager.getInstance().requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            // Starts only when the recorder is in neither state 1 nor 2, is not
                            // recording, and recordState is not 1, so a repeated DOWN during a
                            // recording is ignored.
                            if (mp3Recorder.getState() != 1 && mp3Recorder.getState() != 2 && !mp3Recorder.isRecording()
                                    && recordState != 1) {
                                recordState = 1;
                                // Clicking the delete icon discards any earlier clip and posts
                                // message 0 to reset the label before the new recording.
                                voiceDeleteIcon.performClick();
                                voicePath = null;
                                // The release handler compares this start time against its 500 ms
                                // minimum.
                                voicePressIcon.setTag(System.currentTimeMillis());
                                voicePressIcon.setBackgroundResource(R.drawable.tuya_voice_rec_h);
                                try {
                                    // The recorder gets a 30000 ms limit and a file named by the
                                    // start time in milliseconds under VOICE_DIR.
                                    mp3Recorder.setMaxDuration(30 * 1000);
                                    mp3Recorder.start(Constant.VOICE_DIR + System.currentTimeMillis() + ".mp3");

                                    recordSeconds = 0;
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    timer = new Timer();
                                    // Fires at once and then every 1000 ms on the Timer thread,
                                    // posting 0, 1, 2 and so on. The tick that sees 30, about 30
                                    // seconds in, cancels the timer and stops the recorder, then
                                    // still posts 30.
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (recordSeconds >= 30) {
                                                timer.cancel();
                                                mp3Recorder.stop();
                                            }
                                            Message m = new Message();
                                            m.what = 1;
                                            m.obj = recordSeconds;
                                            // Views may only change on the main thread, so each
                                            // tick goes through the handler, which the no-argument
                                            // constructor bound to the thread that created the
                                            // activity.
                                            handler.sendMessage(m);
                                            recordSeconds++;
                                        }
                                    }, 0, 1000);
                                } catch (IOException e) {
                                    Log.error(logTag, e.getMessage(), e);
                                    // On a failed start the recorder state is set to 3 and an
                                    // error toast is shown. recordState stays 1 until the release
                                    // handler moves it to 2.
                                    mp3Recorder.setState(3);
                                    Toast.makeText(TuyaActivity.this, TuyaActivity.this.getResources()
                                            .getString(R.string.record_voice_error), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            // A denied permission sets recorder state 3 and shows the error toast
                            // without starting.
                            mp3Recorder.setState(3);
                            Toast.makeText(TuyaActivity.this,
                                    TuyaActivity.this.getResources().getString(R.string.record_voice_error), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Runs the same start steps as onGranted above, directly, because no runtime request
            // is needed at this API level.
            if (mp3Recorder.getState() != 1 && mp3Recorder.getState() != 2 && !mp3Recorder.isRecording()
                    && recordState != 1) {
                recordState = 1;
                voiceDeleteIcon.performClick();
                voicePath = null;
                voicePressIcon.setTag(System.currentTimeMillis());
                voicePressIcon.setBackgroundResource(R.drawable.tuya_voice_rec_h);
                try {
                    mp3Recorder.setMaxDuration(30 * 1000);
                    mp3Recorder.start(Constant.VOICE_DIR + System.currentTimeMillis() + ".mp3");

                    recordSeconds = 0;
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (recordSeconds >= 30) {
                                timer.cancel();
                                mp3Recorder.stop();
                            }
                            Message m = new Message();
                            m.what = 1;
                            m.obj = recordSeconds;
                            handler.sendMessage(m);
                            recordSeconds++;
                        }
                    }, 0, 1000);
                } catch (IOException e) {
                    Log.error(logTag, e.getMessage(), e);
                    mp3Recorder.setState(3);
                    Toast.makeText(TuyaActivity.this, TuyaActivity.this.getResources()
                            .getString(R.string.record_voice_error), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Releases the rendered bitmap, the recorder, the player and the timer. Cancelling the timer
     * stops its thread from posting further ticks to the handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (drawnBitmap != null) {
            drawnBitmap.recycle();
            drawnBitmap = null;
        }
        if (mp3Recorder != null) {
            mp3Recorder.stop();
        }
        if (recordUtil != null) {
            recordUtil.release();
            recordUtil = null;
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Dispatches by comparing the clicked view with each field. The voice press icon is also
     * registered here but has no branch, so its recording runs only through the touch listener.
     */
    @Override
    public void onClick(final View v) {
        // The tool buttons call switchToolMode with 1 for text, 3 for voice and 2 for pen. Each
        // logs an analytics event whose parameter key is that tool's label.
        if (v == writeToolView) {
            this.switchToolMode(1);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(this.getString(R.string.tv_draw_characters), "1");
            UmengUtils.logEventWithParams(this, "email_tuya_function", map);
        } else if (v == voiceToolView) {
            this.switchToolMode(3);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(this.getString(R.string.tv_draw_miusc), "1");
            UmengUtils.logEventWithParams(this, "email_tuya_function", map);
        } else if (v == tuyaToolView) {
            this.switchToolMode(2);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(this.getString(R.string.tv_draw_paint), "1");
            UmengUtils.logEventWithParams(this, "email_tuya_function", map);
        } else if (v == sendView) {
            // send photograph
            saveAndSend();
        } else if (v == backButton) {
            // Back clears the text and undoes lines, then finishes without calling setResult, so
            // the caller receives the default cancelled result.
            clearDrawing();
            finish();
        } else if (v == menuButton) {
            tuyaView.undo(false);
        } else if (v == thinBg) {
            // Stroke widths are static on TuyaView: 7 for thin and 15 for wide.
            TuyaView.paintWidth = 7;
        } else if (v == wideBg) {
            TuyaView.paintWidth = 15;
        } else if (v == blackColorView) {
            this.selectColor(1);
        } else if (v == redColorView) {
            this.selectColor(2);
        } else if (v == yellowColorView) {
            this.selectColor(3);
        } else if (v == blueColorView) {
            this.selectColor(4);
        } else if (v == whiteColorView) {
            this.selectColor(5);
        } else if (v == pinkColorView) {
            this.selectColor(6);
        } else if (v == greenColorView) {
            this.selectColor(7);
        } else if (v == purpleColorView) {
            this.selectColor(8);
        } else if (v == voicePlayIcon) {
            // Playback needs an accepted clip. The player is created on first use and released in
            // onDestroy.
            if (voicePath != null) {
                if (recordUtil == null) {
                    recordUtil = new RecordUtil();
                }
                // Tag 1 starts playback and switches the icon to stop. Tag 2 stops it and restores
                // the play icon.
                if ((int) voicePlayIcon.getTag() == 1) {
                    recordUtil.play(voicePath, new RecordUtil.OnReceiveStopListener() {
                        @Override
                        public void onStop() {
                            // The stop callback posts to the UI thread before changing the icon.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setVoiceButtonState(1);
                                }
                            });
                        }
                    });
                    setVoiceButtonState(2);
                } else {
                    setVoiceButtonState(1);
                    recordUtil.stopPlaying();
                }
            }
        } else if (v == voiceDeleteIcon) {
            // The file is only marked for deletion at VM exit, and the toast appears only if the
            // file existed. voicePath is cleared either way.
            synchronized (this) {
                if (voicePath != null) {
                    File tempFile = new File(voicePath);
                    if (tempFile.exists()) {
                        tempFile.deleteOnExit();
                        Toast.makeText(this, this.getString(R.string.tip_del_ago_video), Toast.LENGTH_SHORT).show();
                    }
                }
                voicePath = null;
            }
            // Message 0 resets the record label whether or not a clip existed.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The text box is hidden on every resume, including the first, so it appears only after
        // writing mode is chosen.
        editText.setVisibility(View.INVISIBLE);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Keeps the play icon's tag and background in step: 1 shows play and 2 shows stop. Other
     * values change nothing.
     */
    private void setVoiceButtonState(int state) {
        switch (state) {
            case 1:
                voicePlayIcon.setTag(1);
                voicePlayIcon.setBackgroundResource(R.drawable.tuya_voice_plaly_sel);
                break;
            case 2:
                voicePlayIcon.setTag(2);
                voicePlayIcon.setBackgroundResource(R.drawable.tuya_voice_stop_sel);
                break;

            default:
                break;
        }
    }

    /**
     * Mode 1 is text, 2 is pen and 3 is voice. The chosen tool gets its selected background and
     * the other two get their normal one.
     */
    private void switchToolMode(final int mode) {
        switch (mode) {
            case 1:
                writeToolView.setBackgroundResource(R.drawable.tuya_write_sel);
                tuyaToolView.setBackgroundResource(R.drawable.tuya_tuya_nor);
                voiceToolView.setBackgroundResource(R.drawable.tuya_voice_nor);
                // Text mode shows, enables and focuses the box, toggles the soft keyboard and
                // hides both panels.
                editText.setVisibility(View.VISIBLE);
                editText.setEnabled(true);
                editText.requestFocus();
                ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                voicePanel.setVisibility(View.INVISIBLE);
                colorPanel.setVisibility(View.INVISIBLE);
                break;
            case 2:
                writeToolView.setBackgroundResource(R.drawable.tuya_write_nor);
                tuyaToolView.setBackgroundResource(R.drawable.tuya_tuya_sel);
                voiceToolView.setBackgroundResource(R.drawable.tuya_voice_nor);
                // Leaving text mode hides the box only when it is empty, so typed text stays over
                // the image.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setVisibility(View.INVISIBLE);
                }
                editText.setEnabled(false);
                editText.clearFocus();
                voicePanel.setVisibility(View.INVISIBLE);
                // A second tap on the pen tool hides the colour panel again, and the voice panel
                // is always hidden in this mode.
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    colorPanel.setVisibility(View.INVISIBLE);
                } else {
                    colorPanel.setVisibility(View.VISIBLE);
                }

                break;
            case 3:
                writeToolView.setBackgroundResource(R.drawable.tuya_write_nor);
                tuyaToolView.setBackgroundResource(R.drawable.tuya_tuya_nor);
                voiceToolView.setBackgroundResource(R.drawable.tuya_voice_sel);
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setVisibility(View.INVISIBLE);
                }
                editText.setEnabled(false);
                editText.clearFocus();
                colorPanel.setVisibility(View.INVISIBLE);
                // A second tap on the voice tool hides its panel again, and the colour panel is
                // always hidden in this mode.
                if (voicePanel.getVisibility() == View.VISIBLE) {
                    voicePanel.setVisibility(View.INVISIBLE);
                } else {
                    voicePanel.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * True only when the undo button is hidden, no clip was accepted and the text box is exactly
     * empty. Any one of these failing makes the image count as edited.
     */
    private boolean hasNoContent() {
        return !(menuButton.getVisibility() == View.VISIBLE || voicePath != null || !editText.getText().toString()
                .contentEquals(""));
    }

    /**
     * Chooses between two save paths by hasNoContent, and reports back through handler message 2
     * with a path or message 3 on failure.
     */
    private void saveAndSend() {
        // The text box is shown only if it holds more than whitespace, so that the render includes
        // it. Text of only spaces is hidden here but still counts as content in hasNoContent.
        if (this.editText.getText().toString().trim().contentEquals("")) {
            editText.setVisibility(View.INVISIBLE);
        } else {
            editText.setVisibility(View.VISIBLE);
            editText.clearFocus();
        }
        // The tag is read on the UI thread and captured for the worker thread.
        final Object tag = tuyaContainer.getTag();
        if (this.hasNoContent()) {
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    Message m = new Message();
                    m.what = 2;
                    // An untouched camera bitmap is written to a JPEG whose name comes from the
                    // current time in yyyyMMddhhmmss form plus .jpg, then recycled.
                    if (tag != null && tag instanceof Bitmap) {
                        FileOutputStream fos = null;
                        Bitmap bitmap;
                        bitmap = (Bitmap) tag;

                        String dateTime = DateFormat.format("yyyyMMddhhmmss", new Date()).toString() + ".jpg";
                        String path = savePath + dateTime;
                        Log.info("TuyaActivity", path);
                        try {
                            File folder = new File(savePath);
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            fos = new FileOutputStream(savePath + dateTime);
                            // Quality 100 is the highest JPEG quality setting.
                            bitmap.compress(CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                            bitmap.recycle();
                            m.obj = savePath + dateTime;
                            handler.sendMessage(m);
                        } catch (final Exception e) {
                            e.printStackTrace();
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // Any failure closes the stream if it was opened and posts message 3.
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        // An untouched photo that already has a path is returned as it is, with no
                        // copy written.
                        m.obj = tag.toString();
                        handler.sendMessage(m);
                    }
                }

            });
        } else {

            // Rendering happens on the UI thread: the container and its children are drawn at the
            // container's current size into a 32-bit bitmap. For example, 1080 by 1500 pixels
            // takes about 6.5 MB.
            drawnBitmap =
                    Bitmap.createBitmap(tuyaContainer.getWidth(), tuyaContainer.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(drawnBitmap);
            tuyaContainer.layout(0, 0, tuyaContainer.getWidth(), tuyaContainer.getHeight());
            tuyaContainer.draw(canvas);
            // After the render, the original decoded camera bitmap is no longer needed and is
            // recycled.
            if (tag != null && tag instanceof Bitmap) {
                ((Bitmap) tag).recycle();
            }
            if (drawnBitmap == null) {
                Toast.makeText(this, this.getString(R.string.tip_image_save_failing_agin), Toast.LENGTH_SHORT).show();
                return;
            }
            // The JPEG write and any merge run on a pool thread, so the UI thread is not blocked
            // by file work.
            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream fos = null;
                    // The same timestamp names both the JPEG and, when there is a clip, the merged
                    // .pvg file.
                    String dateTime = DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
                    String photoName = dateTime + ".jpg";
                    String path = savePath + photoName;
                    Log.info("TuyaActivity", path);
                    try {
                        File folder = new File(savePath);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        fos = new FileOutputStream(savePath + photoName);
                        drawnBitmap.compress(CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        drawnBitmap.recycle();
                        drawnBitmap = null;
                        String finalPath = savePath + photoName;
                        Message m = new Message();
                        m.what = 2;
                        // With a clip, the JPEG and MP3 are merged into one .pvg file under
                        // PHOTO_DIR. On success both source files are deleted, splitMergedFile
                        // runs on the result with the timestamp as name, and the .pvg path is
                        // returned; a failed merge returns the plain JPEG path.
                        if (voicePath != null) {
                            final String videoName = dateTime + ".pvg";
                            boolean mergeSuccessful =
                                    FileMergeUtils.mergeFiles(path, voicePath, Constant.PHOTO_DIR + videoName);
                            if (mergeSuccessful) {
                                File imageFile = new File(path);
                                imageFile.delete();
                                File voiceFile = new File(voicePath);
                                voiceFile.delete();
                                FileMergeUtils.splitMergedFile(Constant.PHOTO_DIR + videoName, Constant.PHOTO_DIR, dateTime);
                                m.obj = Constant.PHOTO_DIR + videoName;
                            } else {
                                m.obj = finalPath;
                            }
                        } else {
                            m.obj = finalPath;
                        }
                        handler.sendMessage(m);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Posts message 3, so the caller gets result code 300.
                        handler.sendEmptyMessage(3);
                    }
                }
            });
        }
    }
}
