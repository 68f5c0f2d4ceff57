/*
 * Creates a meeting from a theme name, a member list and an optional cropped head image. Tapping
 * the head icon opens a dialog that leads to the camera (request 1) or the gallery (request 2);
 * both go to the system crop (request 0), and the cropped file is decoded and uploaded, and the
 * returned URL is kept in themeImgUrl. Grid position 0 opens the member selector, whose result (or
 * a MeetCreateEvent) fills selectedPersons. The header button runs createMeeting, which saves a
 * local record, posts to the server, then on success updates that record, queues database and
 * notification tasks, mails invitations and finishes. On error it deletes the local record
 * instead.
 */
package com.fendanix.hiibook.activitys;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetCreatePersonsAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.events.MeetCreateEvent;
import com.fendanix.hiibook.events.NewMeetMsgEvent;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.ServerDataHandler;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.utils.image.ImageUtils;
import com.fendanix.hiibook.views.StandDialog;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MeetCreateGroupActivity extends Base2Activity {
    private static final String TAG = "MeetCreateGroupActivity";

    /**
     * In createMeeting's response, the entry whose email matches the current user gets
     * ROLE_SUPER_ADMIN and every other entry gets ROLE_USER.
     */
    public static final String ROLE_SUPER_ADMIN = "SUPER_ADMIN";
    public static final String ROLE_ADMIN = "ADMIN";
    public static final String ROLE_USER = "USER";

    /**
     * Crop output directory. It is evaluated once when the class loads and is emptied by
     * clearPortraitDir.
     */
    private static final String PORTRAIT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Hiibook/Portrait/";
    private static final int DEFAULT_TIMEOUT = 30000;
    /**
     * Serves both as the crop output width and height and as the decode bound, so the head image
     * is 200x200.
     */
    private static final int MAX_HEAD_ICON_SIZE = 200;

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.headIcon)
    CircleImageView headIcon;
    @BindView(R.id.edit_name)
    EditText editName;//名称
    @BindView(R.id.personsTile)
    TextView personsTile;
    @BindView(R.id.personsGridView)
    GridView personsGridView;//成员

    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.name_contaner)
    RelativeLayout nameContaner;

    /**
     * Set by takePhoto; the camera writes to this URI and its result intent carries no data, so
     * request 1 crops from here.
     */
    private Uri photoUri;
    private String pendingPath;
    private StandDialog standDialog;
    private MeetCreatePersonsAdapter personsAdapter;
    /**
     * The adapter receives this list, and the grid's cell 0 is the add cell, so grid position n
     * shows element n-1.
     */
    private ArrayList<ContactsInfo> selectedPersons = new ArrayList<>();

    /**
     * cropFile and cropPath are assigned by createCropOutputUri before the crop starts and are
     * read by onHeadPhotoCaptured when request 0 returns.
     */
    private File cropFile;
    private String cropPath;

    public PopupWindow popupWindow = null;
    private Bitmap headBitmap;

    /**
     * Becomes false when a submit starts and true again on an empty theme, on error or on
     * response, so a second tap during a request returns early.
     */
    private boolean canSubmit = true;
    /**
     * themeColor is re-chosen on every submit; themeImgUrl stays null until an upload succeeds and
     * is sent as the themeImg parameter.
     */
    private String themeColor;
    private String themeImgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_creategroup_layout);
        ButterKnife.bind(this);
        initViews();
        initListeners();
        // Registered after binding so that onEvent can already update personsTile.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化标题栏和成员列表
     */
    private void initViews() {
        headerBar.setTitle(getString(R.string.title_create_meet));
        headerBar.setRightText(getString(R.string.btn_create));

        personsAdapter = new MeetCreatePersonsAdapter(this, selectedPersons);
        personsGridView.setAdapter(personsAdapter);

        // The debouncing listener drops rapid repeat taps, and the keyboard is hidden before the
        // request's progress dialog appears.
        headerBar.setRightOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                hideKeyboard();
                createMeeting();
            }
        });
    }

    /**
     * 提交，创建会议
     */
    private void createMeeting() {
        if (canSubmit) {
            canSubmit = false;
        } else {
            return;
        }

        // String.valueOf turns a null Editable into "null" rather than throwing.
        final String theme = String.valueOf(editName.getText());
        if (StringUtils.isEmpty(theme)) {
            showToast(getString(R.string.tip_meeting_theme_not_null));
            // Restores the flag so the user can retry after typing a name.
            canSubmit = true;
            return;
        }

        chooseRandomColor();

        final List<String> emails = new ArrayList<>();
        String userListJson;
        if (selectedPersons != null && selectedPersons.size() > 0) {
            for (int i = 0; i < selectedPersons.size(); i++) {
                emails.add(selectedPersons.get(i).getEmail());
            }
        }

        // With no members picked, the list holds just the current user's email, so the creator is
        // always in userList.
        if (emails.size() == 0) {
            emails.add(userLocal.getEmail());
        }
        userListJson = GsonUtils.toJson(emails);

        // The record is saved with status 1 before the request; onError deletes it by getLocalId,
        // and onResponse updates this same object.
        final MeetingLinkLocal meetingLink = new MeetingLinkLocal();
        meetingLink.setEmail(userLocal.getEmail());
        meetingLink.setHostEmail(userLocal.getEmail());
        meetingLink.setTheme(theme);
        meetingLink.setPhoneType("Android");
        meetingLink.setStatus(1);
        meetingLink.setLongtime(System.currentTimeMillis());
        meetingLink.setSendTime(meetingLink.getLongtime());
        meetingLink.setColor(themeColor);
        MeetLocalController.getInstance(this.getApplication()).saveMeeting(userLocal, meetingLink, null);

        // userList is the JSON array of emails, and themeImg is null when no head image was
        // uploaded.
        OkHttpUtils.post(Constant.BASE_URL + "/secret/createNewMeeting")
                .tag(TAG)
                .params("theme", theme)
                .params("themeImg", themeImgUrl)
                .params("color", themeColor)
                .params("userList", userListJson)
                .params("phoneType", "Android").setCertificates(new InputStream[0]).execute(new GsonCallback<String>(String.class, currentActivity) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                MeetCreateGroupActivity.this.showProgress(getString(R.string.progress_create_meetings));
            }

            @Override
            public void onError(boolean fromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(fromCache, call, response, e);
                // Status 3 is set before the local row is deleted by its local id.
                meetingLink.setStatus(3);
                MeetLocalController.getInstance(MeetCreateGroupActivity.this.getApplication()).deleteLocalMeeting(meetingLink
                        .getLocalId().intValue());
                canSubmit = true;
                MeetCreateGroupActivity.this.hideProgress();
                showToast(getString(R.string.tip_meet_create_failed));
            }

            @Override
            public void onResponse(boolean isFromCache, String myResponse, Request request, @Nullable Response response) {
                // Progress and the submit flag are reset before parsing, so a parse exception
                // still leaves the screen usable.
                MeetCreateGroupActivity.this.hideProgress();
                canSubmit = true;
                if (myResponse != null) {
                    JsonElement element = new JsonParser().parse(myResponse.toString());
                    if (element != null) {
                        if (element != null) {
                            JsonObject jo = element.getAsJsonObject();
                            // The response must be a JSON object with meetingId and timeLong;
                            // themeImg is read only when present.
                            int meetingId = jo.get("meetingId").getAsInt();
                            long timeLong = jo.get("timeLong").getAsLong();
                            List<MeetingUserLocal> meetingUserLocals = new ArrayList<>();
                            if (emails != null && emails.size() > 0) {
                                for (int i = 0; i < emails.size(); i++) {
                                    MeetingUserLocal user = new MeetingUserLocal();
                                    user.setEmail(emails.get(i));
                                    user.setMeetingId(meetingId);
                                    user.setHostEmail(userLocal.getEmail());
                                    // The email equal to the current user becomes super admin. For
                                    // example, with [me, a, b] the roles are SUPER_ADMIN, USER,
                                    // USER.
                                    if (emails.get(i).equals(userLocal.getEmail())) {
                                        user.setRole(ROLE_SUPER_ADMIN);
                                    } else {
                                        user.setRole(ROLE_USER);
                                    }
                                    meetingUserLocals.add(user);
                                }

                                // Message type 1005 with arg1 1 carries the member rows to
                                // DbUpdateObjHandler on the application task worker.
                                DbUpdateObj dbUpdateObj = new DbUpdateObj();
                                dbUpdateObj.setMsgType(1005);

                                Message msg = new Message();
                                msg.arg1 = 1;
                                msg.obj = meetingUserLocals;
                                dbUpdateObj.setMsg(msg);

                                MyApplication.getInstance().getTaskWorker().enqueue(new DbUpdateObjHandler(MyApplication.getInstance(), dbUpdateObj));
                            }

                            //更新
                            meetingLink.setMeetingId(meetingId);
                            // The server's meeting id and time replace the local values, and
                            // sendTime follows that server time below.
                            meetingLink.setLongtime(timeLong);

                            if (jo.has("themeImg")) {
                                String themeImg = jo.get("themeImg").getAsString();
                                meetingLink.setThemeImg(themeImg);
                            }
                            meetingLink.setSendTime(meetingLink.getLongtime());
                            meetingLink.setStatus(2);

                            // Message type 1001 wraps the updated meeting for ServerDataHandler,
                            // queued on the same task worker.
                            NettyData nettyData = new NettyData();
                            nettyData.setMsgTyep(1001);
                            nettyData.setObj(meetingLink);
                            //通知
                            ((MyApplication) MeetCreateGroupActivity.this.getApplication()).getTaskWorker().enqueue(new ServerDataHandler(nettyData, MeetCreateGroupActivity.this
                                    .getApplicationContext()));

                            //发送邮件通知
                            MailSendController.getInstance(MyApplication.getInstance()).sendMeetingInvitation(MyApplication.getInstance().getCurrentAccount(), emails, userLocal, meetingLink);

                            //通知会议
                            EventBus.getDefault().post(new NewMeetMsgEvent(meetingLink, 1));
                            // Finishes only after all tasks are queued and the event is posted; a
                            // response without members would still reach this point.
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * 清空图片缓存目录
     */
    public void clearPortraitDir() {
        // Deletes only the files directly inside PORTRAIT_DIR. It runs after a successful upload,
        // once the bitmap is already in memory.
        File file = new File(PORTRAIT_DIR);
        if (file.exists() && file.isDirectory()) {
            for (String item : file.list()) {
                new File(file, item).delete();
            }
        }
    }

    private void chooseRandomColor() {
        Random random = new Random();
        // nextInt(6) gives 0..5, so the index is 1..6 and always matches a case in
        // setColorByIndex; for example, 2 becomes 3 and selects red.
        setColorByIndex(random.nextInt(6) + 1);
    }

    /**
     * 监听
     */
    private void initListeners() {
        personsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 0 is the add cell. Any other position maps to selectedPersons index
                // position-1, so position 3 opens the third contact.
                if (position == 0) {
                    openPersonSelector();
                } else {
                    ContactsInfo contacts = selectedPersons.get(position - 1);
                    String email = contacts.getEmail();
                    MeetCreateGroupActivity.this.startActivity(PersonalActivity.createIntent(currentActivity, email, PersonalActivity.MODE_CONTACT));
                }
            }
        });

        // This is set after ButterKnife.bind, so it replaces the click listener the binding put on
        // headIcon.
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                showHeadIconDialog();
            }
        });
    }

    /**
     * 选择头像
     */
    private void showHeadIconDialog() {
        // The first item starts the camera path and the bottom item starts the gallery path.
        String[] items = new String[]{
                getString(R.string.mail_chat_pop_picTakePic),
                ResourceUtils.getString(R.string.mail_chat_pop_picSelPhoto)};
        if (standDialog == null) {
            standDialog = new StandDialog(this, R.style.framedialog);
        }
        standDialog = new StandDialog(this, R.style.framedialog);
        standDialog.setTitleText(this.getString(R.string.title_select_head_icon))
                .setTexts(items)
                .setMode(2)
                .setClickListener(new StandDialog.BottomStandDilogListener() {
                    @Override
                    public void onItem0Clicked(View v) {
                        checkCameraPermissionAndCapture();
                    }

                    @Override
                    public void onBottomClicked(View v) {
                        pickImageFromGallery();
                    }
                });
        standDialog.show();
    }

    /**
     * 从相册选择图片
     */
    private void pickImageFromGallery() {
        // Both branches use request code 2, so onActivityResult crops the URI from data.getData().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), 2);
        } else {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.choose_image)), 2);
        }
    }

    private void dismissPopup() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 检测相机权限
     */
    private void checkCameraPermissionAndCapture() {
        // Only API 23 and above need the runtime camera request; older versions go straight to
        // takePhoto.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(currentActivity, new String[]{
                    Manifest.permission.CAMERA
            }, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    takePhoto();
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the results so that PermissionsManager can call the pending onGranted or
        // onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled camera, gallery, crop or selector results are ignored, and the earlier state
        // is kept.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Requests 1 and 2 both lead to cropImage, whose result comes back as request 0.
        switch (requestCode) {
            case 0://裁剪完成
                onHeadPhotoCaptured();
                break;
            case 1://拍照完成
                cropImage(photoUri);
                break;
            case 2://相册选图完成
                cropImage(data.getData());
                break;
            case ResultCode.SELECT_MEET_ADD_PERSONS://成员选择完成
                onPersonsSelected(data);
                break;
        }
    }

    /**
     * 裁剪完成，上传头像
     */
    private void onHeadPhotoCaptured() {
        // Decodes only when a crop path exists and its file is present, and uploads only if
        // decoding produced a bitmap.
        showProgress(getString(R.string.tip_upload_image_ing));
        if (!StringUtils.isEmpty(cropPath) && cropFile.exists()) {
            headBitmap = ImageUtils.decodeBitmap(cropPath, MAX_HEAD_ICON_SIZE, MAX_HEAD_ICON_SIZE);
        } else {
            ToastUtil.show(currentActivity, getString(R.string.tip_pic_upload_failed));
        }
        if (headBitmap != null) {
            uploadHeadIcon(cropPath);
        }
    }

    /**
     * 上传头像
     */
    private void uploadHeadIcon(String path) {
        // A random UUID names the upload. On success msg.obj becomes themeImgUrl, and the view
        // update and directory cleanup run on the UI thread.
        String imageUUID = UUID.randomUUID().toString();
        FileUpdownController.getInstance(this.getApplication()).uploadImage(path, imageUUID, true, new FileUpdownController.NettyFileSendListener() {
            @Override
            public void onSuccess(Message msg, String id, String path, Object tag, Object extra) {
                MeetCreateGroupActivity.this.hideProgress();
                if (msg != null) {
                    themeImgUrl = msg.obj.toString();
                    MeetCreateGroupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headIcon.setImageBitmap(headBitmap);
                            clearPortraitDir();
                        }
                    });
                }
            }

            @Override
            public void onProgress(String id, boolean finished, Long total, int progress, Object tag, Object extra) {
            }

            @Override
            public void onFailure(String id, String error, Object tag, Object extra) {
                MeetCreateGroupActivity.this.hideProgress();
                ToastUtil.showLong(currentActivity, getString(R.string.tip_pic_upload_failed));
            }
        });
    }

    /**
     * 裁剪图片
     */
    private void cropImage(Uri uri) {
        // Asks for a 1:1 crop scaled to MAX_HEAD_ICON_SIZE on each side, written to the file from
        // createCropOutputUri and returned as request 0.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCropOutputUri(uri));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", MAX_HEAD_ICON_SIZE);
        intent.putExtra("outputY", MAX_HEAD_ICON_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 0);
    }

    /**
     * Returns null after a toast when external storage isn't mounted. Otherwise it names the
     * output hiibook_crop_<yyyyMMddHHmmss>.<source suffix>, for example a .png source gives .png,
     * and falls back to jpg when there is no suffix.
     */
    private Uri createCropOutputUri(Uri uri) {
        Uri cropUri = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File dirFile = new File(PORTRAIT_DIR);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            //裁剪图片文件名称
            String cropName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // Tries a direct path first, then a content-resolver lookup, so the suffix can be read
            // from either kind of URI.
            String fileName = ImageUtils.getPath(uri);
            if (StringUtils.isEmpty(fileName)) {
                fileName = ImageUtils.getRealPath(currentActivity, uri);
            }

            String postfix = FileUtils.getSuffix(fileName);
            if (StringUtils.isEmpty(postfix)) {
                postfix = "jpg";
            }
            cropName = "hiibook_crop_" + cropName + "." + postfix;
            cropPath = PORTRAIT_DIR + cropName;
            cropFile = new File(cropPath);
            cropUri = Uri.fromFile(cropFile);
        } else {
            ToastUtil.show(currentActivity, getString(R.string.tip_check_sdcard_exists));
        }
        return cropUri;
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // pickPath stays empty when storage isn't mounted, which selects the toast branch below.
        String pickPath = "";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // This camera directory is separate from PORTRAIT_DIR, so captured photos are not
            // removed by clearPortraitDir.
            pickPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/hiibook/Camera/";

            File dirFile = new File(pickPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }

        if (StringUtils.isEmpty(pickPath)) {
            ToastUtil.show(currentActivity, getString(R.string.tip_check_sdcard_exists));
        } else {
            // The photo is named hiibook_<yyyyMMddHHmmss>.jpg in the camera directory.
            String pickName = "hiibook_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            pickName = pickName + ".jpg";
            File pickFile = new File(pickPath, pickName);
            photoUri = Uri.fromFile(pickFile);
            String pickFullPath = pickPath + pickName;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);
        }
    }

    private void openPersonSelector() {
        Bundle args = new Bundle();
        // The current selection goes out under "extra_sel_persons", and onPersonsSelected reads
        // the result back under the same key.
        args.putParcelableArrayList("extra_sel_persons", selectedPersons);
        openActivityForResult(MeetAddPersonActivity.class, ResultCode.SELECT_MEET_ADD_PERSONS, args);
    }

    private void onPersonsSelected(Intent data) {
        if (data != null) {
            ArrayList<ContactsInfo> pickedPersons = data.getParcelableArrayListExtra("extra_sel_persons");
            // A null or empty result keeps the current members. Otherwise the list is refilled in
            // place, so the adapter's reference sees the change.
            if (pickedPersons != null && pickedPersons.size() > 0) {
                selectedPersons.clear();
                selectedPersons.addAll(pickedPersons);
                personsAdapter.notifyDataSetChanged();
                personsTile.setText(getString(R.string.tip_meet_member) + pickedPersons.size() + getString(R.string.tip_people_no_limit));
            }
        }
    }

    @OnClick({R.id.headIcon})
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Subscribe
    public void onEvent(MeetCreateEvent event) {
        if (event != null) {
            // Replaces the list reference with the event's list; a null list shows the no-limit
            // text.
            selectedPersons = event.getContactsList();
            if (selectedPersons != null) {
                personsTile.setText(getString(R.string.tip_meet_member) + selectedPersons.size() + getString(R.string.tip_people_no_limit));
            } else {
                personsTile.setText(getString(R.string.tip_no_limit));
            }
        }
    }

    /**
     * Indexes outside 1..6 leave themeColor unchanged.
     */
    private void setColorByIndex(int index) {
        switch (index) {
            case 1: {//黄色
                themeColor = "im_meeting_yellow";
                break;
            }
            case 2: {//蓝色
                themeColor = "im_meeting_blue";
                break;
            }
            case 3: {//红色
                themeColor = "im_meeting_red";
                break;
            }
            case 4: {//青色
                themeColor = "im_meeting_cyan";
                break;
            }
            case 5: {//紫色
                themeColor = "im_meeting_purple";
                break;
            }
            case 6: {//绿色
                themeColor = "im_meeting_green";
                break;
            }
        }
    }
}
