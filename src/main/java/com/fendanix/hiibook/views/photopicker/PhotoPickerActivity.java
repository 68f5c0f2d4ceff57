/*
 * Lets the user pick photos from device folders and hands the result back to the caller, or first
 * routes it through TuyaActivity, the recorder or the video player. onCreate reads the intent
 * extras, wires the buttons and runs loadFoldersTask. That task fills folderMap in the background,
 * then calls populateGrid on the UI thread to fill the grid from the all-photos folder and prepare
 * the folder list. PhotoAdapter reports selection changes through photoClickCallBack, which
 * commits at once in single mode and otherwise updates the commit button's count. The folder list
 * is inflated from a ViewStub on first use and slid in and out by two AnimatorSets built once,
 * while results from the editor and recorder come back through onActivityResult.
 */
package com.fendanix.hiibook.views.photopicker;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.BaseActivity;
import com.fendanix.hiibook.activitys.TuyaActivity;
import com.fendanix.hiibook.events.FileChooseEvent;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.video.ui.PlayVideoActiviy;
import com.fendanix.hiibook.video.ui.RecorderActivity;
import com.fendanix.hiibook.views.photopicker.adapters.FolderAdapter;
import com.fendanix.hiibook.views.photopicker.adapters.PhotoAdapter;
import com.fendanix.hiibook.views.photopicker.beans.Photo;
import com.fendanix.hiibook.views.photopicker.beans.PhotoFolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoPickerActivity extends BaseActivity {

    public final String logTag = PhotoPickerActivity.class.getSimpleName();

    /**
     * Intent extra keys read by readIntentExtras; EXTRA_PHOTOS is the key under which the selected
     * path list is returned.
     */
    public static final String EXTRA_IS_SHOW_CAMERA = "is_show_camera";
    public static final String EXTRA_IS_SHOW_VIDEO = "is_show_video";
    public static final String EXTRA_NEED_TUYA = "extra_need_tuya";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_MAX_NUM = "max_num";
    public static final String EXTRA_TUYA_NEED_VOICE = "extra_tuya_need_voice";
    public static final String EXTRA_TUYA_END_TEXT = "extra_tuya_end_text";

    public static final String EXTRA_PHOTOS = "key_photos_extra";

    /**
     * initCommitButton shows the commit button only for SELECT_MODE_MULTI, while the selection
     * callback auto-commits only for SELECT_MODE_SINGLE.
     */
    public static final int SELECT_MODE_SINGLE = 0;
    public static final int SELECT_MODE_MULTI = 1;

    /**
     * Cap passed to PhotoAdapter.setMaxSelected when EXTRA_MAX_NUM is absent.
     */
    public static final int DEFAULT_MAX_NUM = 9;

    /**
     * Key of the all-photos folder: populateGrid requires folderMap to contain it and pins it
     * first in the folder list; only this folder can show camera and video tiles.
     */
    private static final String ALL_PHOTOS_NAME = "所有图片";

    /**
     * Shared with PhotoAdapter as its data; a folder click clears and refills this same list
     * rather than creating a new one.
     */
    private List<Photo> photos = new ArrayList<>();
    private PhotoAdapter photoAdapter;

    /**
     * Written by loadFoldersTask on a background thread and read only from onPostExecute onward.
     */
    private Map<String, PhotoFolder> folderMap;
    private ListView folderListView;

    @BindView(R.id.photo_gridview)
    GridView photoGridview;
    @BindView(R.id.floder_name)
    TextView floderName;
    @BindView(R.id.photo_num)
    TextView photoNum;
    @BindView(R.id.bottom_tab_bar)
    RelativeLayout bottomTabBar;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.commit)
    Button commit;

    /**
     * Given to PhotoAdapter at construction; the commit handler and the button label read it after
     * each selection change.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * folderShowing flips as soon as a show or hide animation starts, not when it ends;
     * folderInflated makes the ViewStub, adapter and animations get set up only once.
     */
    boolean folderShowing = false;
    boolean folderInflated = false;

    private boolean showCamera = false;
    private boolean showVideo = false;
    private int selectMode = SELECT_MODE_SINGLE;
    private int maxNum = DEFAULT_MAX_NUM;
    private boolean needTuya = true;
    private boolean tuyaNeedVoice = true;
    private String tuyaEndText;

    /**
     * Both sets stay empty until createFolderAnimations fills them on the first folder-list
     * display.
     */
    private AnimatorSet showAnimatorSet = new AnimatorSet();
    private AnimatorSet hideAnimatorSet = new AnimatorSet();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopicker_main);
        ButterKnife.bind(this);

        // Order matters. Binding must come first because commit is used, and the extras must be
        // read before initCommitButton(), which checks selectMode.
        readIntentExtras();
        initCommitButton();
        initClickListeners();

        // An AsyncTask instance can run only once, so this field can't be executed again later,
        // for example to refresh the folders.
        loadFoldersTask.execute();
        listenForVideoPick();
    }

    private void listenForVideoPick() {
        // Registers a static listener on PlayVideoActiviy. A finished pick is posted as a one-path
        // FileChooseEvent on the default EventBus, and the picker then closes instead of answering
        // through onActivityResult.
        PlayVideoActiviy.setPickFinishListener(new PlayVideoActiviy.PickFinishListener() {
            @Override
            public void onPickFinish(String filePath) {
                List<String> filePaths = new ArrayList<String>();
                filePaths.add(filePath);
                EventBus.getDefault().post(new FileChooseEvent(filePaths));
                PhotoPickerActivity.this.finish();
            }

        });
    }

    private void readIntentExtras() {
        // Defaults: no camera or video tiles, single mode, at most DEFAULT_MAX_NUM, and editing
        // with voice enabled.
        showCamera = getIntent().getBooleanExtra(EXTRA_IS_SHOW_CAMERA, false);
        showVideo = getIntent().getBooleanExtra(EXTRA_IS_SHOW_VIDEO, false);
        selectMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, SELECT_MODE_SINGLE);
        maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, DEFAULT_MAX_NUM);
        needTuya = getIntent().getBooleanExtra(EXTRA_NEED_TUYA, true);
        tuyaNeedVoice = getIntent().getBooleanExtra(EXTRA_TUYA_NEED_VOICE, true);
        tuyaEndText = getIntent().getStringExtra(EXTRA_TUYA_END_TEXT);
        // A missing or empty end text falls back to TuyaActivity.actionSend.
        if (TextUtils.isEmpty(tuyaEndText)) {
            tuyaEndText = TuyaActivity.actionSend;
        }
    }

    private void initCommitButton() {
        if (selectMode == SELECT_MODE_MULTI) {
            commit.setVisibility(View.VISIBLE);
            updateCommitButton();
        } else {
            commit.setVisibility(View.GONE);
        }
    }

    private void initClickListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPickerActivity.this.finish();
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection does nothing. Exactly one path with needTuya opens the
                // editor; any other case, for example two paths, returns the list under
                // EXTRA_PHOTOS with result SELECT_MULTY_PTHOTOS.
                if (selectedPaths.size() != 0) {
                    if (selectedPaths.size() == 1 && needTuya) {
                        startTuyaEdit(selectedPaths.get(0));
                    } else {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra(EXTRA_PHOTOS, selectedPaths);
                        setResult(ResultCode.SELECT_MULTY_PTHOTOS, intent);
                        finish();
                    }
                }

            }
        });
    }

    private void populateGrid() {

        // Runs once, so photos is still empty before addAll; if folderMap lacks the all-photos
        // key, this line throws. For example, 120 photos show as "120张".
        photos.addAll(folderMap.get(ALL_PHOTOS_NAME).getPhotoList());
        photoNum.setText(photos.size() + "张");

        photoAdapter = new PhotoAdapter(getApplicationContext(), photos, selectedPaths);
        // The grid opens on the all-photos folder, so camera and video tiles follow the extras
        // here.
        photoAdapter.setCameraEnabled(showCamera);
        photoAdapter.setVideoEnabled(showVideo);
        photoAdapter.setChooseMode(selectMode);
        photoAdapter.setMaxSelected(maxNum);
        photoAdapter.setPhotoClickCallBack(photoClickCallBack);

        photoGridview.setAdapter(photoAdapter);

        // Map iteration order decides the order of the other folders; only the all-photos folder
        // is moved to index 0 and marked selected.
        Set<String> folderPaths = folderMap.keySet();
        final List<PhotoFolder> folders = new ArrayList<>();
        for (String folder : folderPaths) {
            if (ALL_PHOTOS_NAME.equals(folder)) {
                PhotoFolder photoFolder = folderMap.get(folder);
                photoFolder.setIsSelected(true);
                folders.add(0, photoFolder);
            } else {
                folders.add(folderMap.get(folder));
            }
        }

        // The folders list is built once here and reused on every tap of the folder name.
        floderName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderList(folders);
            }
        });
    }

    /**
     * For example, three selected paths enable the button with the label "确定(3)", while none
     * disables it with the plain label.
     */
    private void updateCommitButton() {
        if (selectedPaths.size() > 0) {
            commit.setEnabled(true);
            commit.setText("确定(" + selectedPaths.size() + ")");
        } else {
            commit.setEnabled(false);
            commit.setText("确定");
        }
    }

    private void showFolderList(final List<PhotoFolder> folders) {
        // The first call inflates the stub, wires the adapter and touch handling and builds the
        // animations; later calls only toggle the list.
        if (!folderInflated) {

            ViewStub stub = (ViewStub) findViewById(R.id.floder_stub);
            stub.inflate();

            final View dimLayout = findViewById(R.id.dim_layout);

            folderListView = (ListView) findViewById(R.id.listview_floder);
            final FolderAdapter folderAdapter = new FolderAdapter(PhotoPickerActivity.this, folders);
            folderListView.setAdapter(folderAdapter);

            folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Clearing every flag first keeps exactly one folder marked as selected.
                    for (PhotoFolder folder : folders) folder.setIsSelected(false);

                    PhotoFolder folder = folders.get(position);
                    folder.setIsSelected(true);
                    folderAdapter.notifyDataSetChanged();

                    photos.clear();
                    photos.addAll(folder.getPhotoList());
                    photoNum.setText(photos.size() + "张");

                    // Camera and video tiles appear only in the all-photos folder, and only when
                    // the extras enabled them.
                    if (ALL_PHOTOS_NAME.equals(folder.getName())) {
                        photoAdapter.setCameraEnabled(showCamera);
                        photoAdapter.setVideoEnabled(showVideo);
                    } else {
                        photoAdapter.setCameraEnabled(false);
                        photoAdapter.setVideoEnabled(false);
                    }

                    // Setting the adapter again makes the grid rebuild its items from the refilled
                    // photos list.
                    photoGridview.setAdapter(photoAdapter);
                    toggleFolderList();
                    floderName.setText(folder.getName());
                }
            });

            dimLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    // While the list is open, a touch on the dimmed area closes it and is
                    // consumed; while it is closed, touches pass through.
                    if (folderShowing) {
                        toggleFolderList();
                        return true;
                    }
                    return false;
                }
            });

            createFolderAnimations(dimLayout);
            folderInflated = true;
        }

        toggleFolderList();
    }

    private void toggleFolderList() {
        if (folderShowing) {
            hideAnimatorSet.start();
            folderShowing = false;
        } else {
            showAnimatorSet.start();
            folderShowing = true;
        }
    }

    private void createFolderAnimations(final View dimLayout) {
        int actionBarSize = 0;
        TypedValue typedValue = new TypedValue();
        // If the theme doesn't resolve actionBarSize, the offset uses 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        final int displayHeight = OtherUtils.getHeightInPx(this);
        // For example, a 1920 px display with a 168 px action bar gives 1920 - 3 * 168 = 1416 px
        // as the slide distance.
        int folderLayoutHeight = displayHeight - actionBarSize * 3;

        // Showing moves the list's translationY from folderLayoutHeight to 0 while the dim layer
        // fades from 0 to 0.7 alpha, linearly over 300 ms; hiding runs both in reverse.
        ObjectAnimator dimLayoutAnimationShow = ObjectAnimator.ofFloat(dimLayout, "alpha", 0, 0.7f);
        ObjectAnimator dimLayoutAnimationHide = ObjectAnimator.ofFloat(dimLayout, "alpha", 0.7f, 0);
        ObjectAnimator folderListAnimationShow = ObjectAnimator.ofFloat(folderListView, "translationY",
                folderLayoutHeight, 0);
        ObjectAnimator folderListAnimationHide = ObjectAnimator.ofFloat(folderListView, "translationY",
                0, folderLayoutHeight);

        LinearInterpolator interpolator = new LinearInterpolator();

        showAnimatorSet.play(folderListAnimationShow).with(dimLayoutAnimationShow);
        showAnimatorSet.setDuration(300);
        showAnimatorSet.setInterpolator(interpolator);

        hideAnimatorSet.play(folderListAnimationHide).with(dimLayoutAnimationHide);
        hideAnimatorSet.setDuration(300);
        hideAnimatorSet.setInterpolator(interpolator);
    }


    /**
     * 弹出录像
     */
    private void startRecorder() {
        // Runtime permissions apply only above LOLLIPOP_MR1; older versions open the recorder
        // directly. Its result comes back with request code SELECT_CAMERA_VIDEO.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(currentActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent();
                    intent.setClass(currentActivity, RecorderActivity.class);
                    startActivityForResult(intent, ResultCode.SELECT_CAMERA_VIDEO);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(currentActivity, "您需要开启拍照权限，才能使用此功能", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Intent intent = new Intent();
            intent.setClass(currentActivity, RecorderActivity.class);
            startActivityForResult(intent, ResultCode.SELECT_CAMERA_VIDEO);
        }

    }

    /**
     * 弹出照相
     */
    private void startTakePhoto() {

        // Requests CAMERA and READ_EXTERNAL_STORAGE, then opens TuyaActivity with 1 and no path,
        // whereas startTuyaEdit passes 2 and the chosen path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(PhotoPickerActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    startActivityForResult(TuyaActivity.createIntent(currentActivity, 1, tuyaNeedVoice, tuyaEndText), ResultCode.SELECT_TUYA);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(currentActivity, "您需要开打开摄像头权限，才能使用此功能", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            startActivityForResult(TuyaActivity.createIntent(currentActivity, 1, tuyaNeedVoice, tuyaEndText), ResultCode.SELECT_TUYA);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards every permission result to PermissionsManager, the object that received the
        // PermissionsResultAction callbacks in startRecorder and startTakePhoto.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * 传递路径path到涂鸦页
     *
     * @param path
     */
    private void startTuyaEdit(String path) {
        // The editor's answer comes back through onActivityResult under request code SELECT_TUYA.
        startActivityForResult(TuyaActivity.createIntent(PhotoPickerActivity.this, 2, tuyaNeedVoice, tuyaEndText, path), ResultCode.SELECT_TUYA);
    }


    /**
     * load photos folders task
     */
    private AsyncTask loadFoldersTask = new AsyncTask() {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread, so folderMap must not be read before onPostExecute.
            folderMap = PhotoUtils.getPhotoFolders(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread, which is why populateGrid can touch views here.
            populateGrid();
        }
    };

    private PhotoAdapter.PhotoClickCallBack photoClickCallBack = new PhotoAdapter.PhotoClickCallBack() {
        @Override
        public void onSelectionChanged() {
            Log.i(logTag, "on sel photo:" + selectedPaths.toString());
            if (selectMode == SELECT_MODE_SINGLE) {
                // performClick still runs the commit listener even though the button is GONE in
                // single mode.
                commit.performClick();//单选模式，选择完成即确定
            } else {
                updateCommitButton();
            }
        }

        @Override
        public void onCameraClick(View view) {
            Log.i(logTag, "onClickStartCamera");
            startTakePhoto();
        }

        @Override
        public void onVideoClick(View view) {
            Log.i(logTag, "onClickStartVideo");
            startRecorder();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the data and closes only when the result code equals the same constant as the
        // request code; any other result leaves the picker open.
        if (requestCode == ResultCode.SELECT_TUYA && resultCode == ResultCode.SELECT_TUYA) {
            setResult(ResultCode.SELECT_TUYA, data);
            finish();
        } else if (requestCode == ResultCode.SELECT_CAMERA_VIDEO && resultCode == ResultCode.SELECT_CAMERA_VIDEO) {
            setResult(ResultCode.SELECT_CAMERA_VIDEO, data);
            finish();
        }
    }
}
