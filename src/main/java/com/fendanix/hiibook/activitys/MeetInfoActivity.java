/*
 * Shows one meeting's member list and lets the current user manage the meeting: list members,
 * email or remove them, exit or dissolve the meeting, change its theme image and make it
 * permanent. onCreate reads the MeetingLinkLocal extra and builds the views and the adapter, which
 * shares personList and meetingLinkLocal by reference. It then starts InitDatatask, which fills
 * personList from local storage and then from the server, and loadRolePermission, which fetches
 * the user's role; both results feed the adapter. A new theme image goes picture source, camera or
 * gallery, then crop, then upload, then the theme update call, linked by onActivityResult request
 * codes. EventBus subscribers keep the open screen in step with changes made elsewhere.
 */
package com.fendanix.hiibook.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.swipemenulistview.SwipeMenu;
import com.custom.swipemenulistview.SwipeMenuCreator;
import com.custom.swipemenulistview.SwipeMenuItem;
import com.custom.swipemenulistview.SwipeMenuLayout;
import com.custom.swipemenulistview.type.SwipeMenuTypeListView;
import com.fsck.k9.Account;
import com.google.gson.JsonElement;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.MeetInfoAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.controller.MeetingMgrController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.controller.callback.CommonCallback;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.LinkUserLocalUpdateEvent;
import com.fendanix.hiibook.events.MeetAddPersonEvent;
import com.fendanix.hiibook.events.MeetDeleteEvent;
import com.fendanix.hiibook.events.MeetMsgUpdateEvent;
import com.fendanix.hiibook.events.MeetSuperAdminTransferEvent;
import com.fendanix.hiibook.events.NewMeetMsgEvent;
import com.fendanix.hiibook.model.MeetingRoleAndPermisson;
import com.fendanix.hiibook.model.UpdateMeetingThemePicInfo;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.model.netclient.bean.MeetingMsgBean;
import com.fendanix.hiibook.model.netclient.bodys.User;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.model.netclient.res.NettyData;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.model.viewbean.MeetPersonBean;
import com.fendanix.hiibook.model.viewbean.MeetUpdateBean;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.MeetingReplyLinkLocalNewHanlder;
import com.fendanix.hiibook.tasks.ServerDataHandler;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.utils.image.ImageUtils;
import com.fendanix.hiibook.views.MyBottomMenuDialog;
import com.fendanix.hiibook.views.MyDialog;
import com.fendanix.hiibook.views.MyStandDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

// 会议信息
public class MeetInfoActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Edge length in pixels, used both for the crop output (outputX/outputY) and as the decode
     * bounds in uploadCroppedImage, so a theme image is a 200 by 200 square.
     */
    private static final int IMAGE_SIZE = 200;
    /**
     * Key that createIntent uses to store the serialized meeting and that onCreate uses to read it
     * back.
     */
    public static final String EXTRA_MEETING_LINK_LOCAL = "meetlinklocal";
    /**
     * Callback the adapter fires when the meeting's header image is tapped; initViews installs the
     * only implementation, which opens the picture menu for a SUPER_ADMIN only.
     */
    public interface OnHeadImageClickListener{
        void onClick();
    }
    /**
     * Doubles as the log tag and as the OkHttp tag on every request this screen sends, and is
     * passed as the first argument of the synchronous member fetch.
     */
    private static final String TAG = "MeetInfoActivity";
    /**
     * The current user's membership row for this meeting. InitDatatask sets it on a background
     * thread and loadRolePermission patches its role. It is null until loaded, so every
     * permission check treats null as no rights.
     */
    private MeetingUserLocal meetingUserLocal;
    private Button backButton;
    private TextView titleView;
    /**
     * Guide image that showGuideOnce shows on the first visit; a tap on it hides it again through
     * onClick.
     */
    private ImageView hiimeetButton;
    /**
     * Member list view; it has a header view, so adapter row indexes are offset from list
     * positions (see onItemClick and onMenuItemClick).
     */
    private SwipeMenuTypeListView meetInfoListView;
    private MeetInfoAdapter adapter;
    /**
     * The meeting on display. It comes from the intent and is then changed in place by the theme
     * upload, the permanent-meeting call, InitDatatask (member list) and the event handlers, so
     * the adapter's reference always sees the newest values.
     */
    private MeetingLinkLocal meetingLinkLocal;
    //长按item弹出的Dialog
    private MyDialog deleteDialog;
    /**
     * Created on first use and then reused, so its content text keeps the meeting theme from the
     * first time it was shown.
     */
    private MyStandDialog foreverDialog;
    //三个点
    private ImageView menuButton;
    /**
     * One dialog shared by the meeting menu and the picture-source menu; each caller resets its
     * texts and listener before showing it, so the last caller's listener is the one that fires.
     */
    private MyBottomMenuDialog bottomMenuDialog;
    //更新成功后的会议头像图片地址
    private String uploadedThemeImgUrl;
    /**
     * Result of the role request; it stays null until that request succeeds, and showMeetingMenu
     * treats null as not being a SUPER_ADMIN.
     */
    private MeetingRoleAndPermisson rolePermission=null;
    /**
     * Target file for the camera. takeCameraPhoto sets it before launching the camera, and
     * onActivityResult reads it back for request code 1, because the camera writes to this URI and
     * does not return the image in the result intent.
     */
    private Uri cameraImageUri;
    //裁剪后图片地址
    private String cropFilePath;
    /**
     * Set together with cropFilePath in createCropOutputUri; uploadCroppedImage checks that it
     * exists before decoding.
     */
    private File cropFile;
    //裁剪后图片
    private Bitmap bitmap;
    /**
     * Puts the account UUID under "account" and the meeting under EXTRA_MEETING_LINK_LOCAL, and
     * leaves out either extra when its argument is null.
     */
    public static Intent createIntent(Context context, Account account, MeetingLinkLocal meetingLinkLocal){
        Intent intent = new Intent(context, MeetInfoActivity.class);
        if(account != null){
            intent.putExtra("account", account.getUuid());
        }
        if(meetingLinkLocal != null){
            intent.putExtra(EXTRA_MEETING_LINK_LOCAL, meetingLinkLocal);
        }
        return intent;
    }
    /**
     * Crop outputs are written here. clearPortraitDir deletes every entry in this directory
     * once an upload succeeds. The path is computed once, when the class loads.
     */
    private static final String PORTRAIT_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/Hiibook/Portrait/";
    /**
     * Backing list of the adapter. It is only ever cleared and refilled, never replaced, because
     * the adapter holds this same list instance.
     */
    private List<MeetPersonBean> personList=new ArrayList<MeetPersonBean>();

    /**
     * Order matters: initViews creates the adapter and buttons that initListeners, loadData and
     * loadRolePermission all use, and the EventBus registration comes last, after the first loads
     * have been started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meet_info_layout);

        meetingLinkLocal = (MeetingLinkLocal) getIntent().getSerializableExtra(EXTRA_MEETING_LINK_LOCAL);
        if (meetingLinkLocal==null){
            finish();
        }
        initViews();
        initListeners();
        // Passing true makes InitDatatask sync the member list from the server after it shows the
        // local copy.
        loadData(true);
        loadRolePermission();
        showGuideOnce();
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Asks the server for the user's role and module rights in this meeting. On success it stores
     * the result, copies the role and the m_user flag into meetingUserLocal if InitDatatask has
     * already loaded that row (the two run concurrently, so it may still be null), hands the
     * result to the adapter and reveals the menu button. It runs again on a level-1
     * MeetSuperAdminTransferEvent.
     */
    private void loadRolePermission() {
        showProgress(getString(R.string.xlistview_header_hint_loading));
        String meetingId=String.valueOf(meetingLinkLocal.getMeetingId());
        PostRequest post = OkHttpUtils.post(Constant.BASE_URL + "/secret/getMeetingRoleByEmail").tag(TAG)
                .params("meetingid",meetingId).setCertificates(new InputStream[0]);
        post.execute(new GsonCallback<MeetingRoleAndPermisson>(MeetingRoleAndPermisson.class, currentActivity) {
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                hideProgress();
            }

            @Override
            public void onResponse(boolean isFromCache, MeetingRoleAndPermisson rolePermission, Request request, @Nullable Response response) {
                hideProgress();
                if (rolePermission != null) {
                    MeetInfoActivity.this.rolePermission = rolePermission;
                    if(meetingUserLocal != null){
                        // Patches the local membership row so that canManageMembers and the
                        // swipe-button rules see the server's current role and not the stored one.
                        meetingUserLocal.setRole(MeetInfoActivity.this.rolePermission.role.role);
                        meetingUserLocal.setStatus_add_delete_user(MeetInfoActivity.this.rolePermission.module.m_user);
                    }
                    adapter.setRolePermission(rolePermission);
                    // The three-dot menu appears only after a role is known, so showMeetingMenu
                    // reached through this button has a role to branch on.
                    menuButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Builds a one-entry bottom menu: a SUPER_ADMIN gets the dissolve entry and anyone else gets
     * the exit entry. Both confirmations end in quitOrDeleteMeeting, which picks the server call
     * from meetingUserLocal's role and not from rolePermission.
     */
    private void showMeetingMenu() {
        if (bottomMenuDialog==null){
            bottomMenuDialog=new MyBottomMenuDialog(this,R.style.framedialog);
        }
        // Called with 1, the length of the one-entry arrays below, just as showPictureSourceMenu
        // passes its two-entry length.
        bottomMenuDialog.setSelectedMenu(1);
        final String[] menuItems;
        final String[] menuItemSubs;
        if(rolePermission != null && rolePermission.role.role.equals("SUPER_ADMIN")){
            //超级管理员：解散会议
            menuItems=new String[]{ResourceUtils
                    .getString(R.string.dissolution_meetings)};
            menuItemSubs=new String[]{
                    getString(R.string.delete_all_meetings),
            };
        }else{
            //非超级管理员
            menuItems=new String[]{ResourceUtils
                    .getString(R.string.exit_meet)};
            menuItemSubs=new String[]{
                    getString(R.string.title_unable_to_view_history),
            };
        }

        bottomMenuDialog.setMenuTexts(menuItems,menuItemSubs);
        bottomMenuDialog
                .setListener(new MyBottomMenuDialog.BottomStandDilogListener() {
                    @Override
                    public void onItem1Click(View v) {
                        super.onItem1Click(v);
                        // Checked again at click time, so a role that changed after the menu
                        // opened decides which confirmation appears.
                        if(rolePermission != null && rolePermission.role.role.equals("SUPER_ADMIN")){
                            showDissolveConfirm(getString(R.string.tip_sure_dissolution_meet));
                        }else{
                            showExitConfirm(getString(R.string.tip_sure_exit_meet));
                        }

                    }
                });
        bottomMenuDialog.show();
    }
    private void refreshAfterThemeUpdate() {


    }
    @Override
    public void onClick(View view) {
        // Back closes the screen; a tap on the guide image only hides it.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.hiimeet:
                hiimeetButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The list has two leading positions before the first member, so position 2 maps to
        // personList index 0; lower positions and anything past the end are ignored.
        int itemIndex = position - 2;
        if (itemIndex < personList.size() && itemIndex >= 0)
            startActivity(PersonalActivity.createIntent(this, personList.get(itemIndex).linkUser.getEmail(), PersonalActivity.MODE_CONTACT, true));
    }
    //选择会议头像图片来源：拍照或相册
    private void showPictureSourceMenu() {

        // Reuses the dialog that showMeetingMenu may have created; the new texts and listener
        // below replace the ones set there.
        if (bottomMenuDialog == null) {
            bottomMenuDialog = new MyBottomMenuDialog(this, R.style.framedialog);
        }

        final String[] menuItems = {
                getString(R.string.mail_chat_pop_picTakePic), getString(R.string.mail_chat_pop_picSelPhoto)};
        final String[] menuItemSubs = {
                getString(R.string.tv_select_picture_hint_txt), getString(R.string.tv_select_video_hint_txt)};

        // Entry 1 takes a photo, after the camera permission check, and entry 2 opens the gallery;
        // both end in onActivityResult.
        bottomMenuDialog.setMenuTexts(menuItems, menuItemSubs).setSelectedMenu(menuItems.length).setListener(new MyBottomMenuDialog.BottomStandDilogListener() {
            @Override
            public void onItem1Click(View v) {
                super.onItem1Click(v);
                openCameraWithPermission();
            }

            @Override
            public void onItem2Click(View v) {
                super.onItem2Click(v);
                // 调用系统相册
                pickImageFromGallery();
            }
        });
        bottomMenuDialog.show();

    }
    // 调用系统相册
    private void pickImageFromGallery() {
        // 启动系统相册
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Before KitKat the picker is a GET_CONTENT chooser for images; from KitKat on it is
            // ACTION_PICK on the external images store. Both use request code 2, whose result URI
            // goes to cropImage.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(intent,
                    getString(R.string.choose_image));
            startActivityForResult(wrapperIntent, 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(intent,
                    getString(R.string.choose_image));
            startActivityForResult(wrapperIntent, 2);
        }
    }
    private void openCameraWithPermission() {
        // Runtime permissions exist only above API 22, so older devices go straight to the camera;
        // on newer ones the result comes back through onRequestPermissionsResult into
        // PermissionsManager, which then calls onGranted or onDenied.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(currentActivity,
                    new String[]{Manifest.permission.CAMERA},
                     new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            takeCameraPhoto();
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast.makeText(currentActivity,
                                    getString(R.string.tip_need_open_camera_permissions),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            takeCameraPhoto();
        }
    }
    //必须重写才能得到回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards every permission result to PermissionsManager; without this, the
        // PermissionsResultAction in openCameraWithPermission would never be called.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from the camera, gallery or crop end the chain here with no
        // message.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 0：裁剪 1：拍照 2：从相册选
        switch (requestCode) {
            case 0:
                uploadCroppedImage();
                break;
            case 1:
                // Code 1 means the camera has written to cameraImageUri, so that file is cropped
                // next.
                cropImage(cameraImageUri);
                break;
            case 2:
                // Code 2 is the gallery pick; the chosen image's URI comes in the result intent.
                Uri uri = data.getData();
                cropImage(uri);
                break;
        }
    }
    /**
     * Runs when the crop finishes. It decodes the crop file within 200 by 200 bounds to confirm it
     * is a readable image, and only then uploads the file at the saved path.
     */
    private void uploadCroppedImage() {
        final String identityFilePath = cropFilePath;
        showProgress(getString(R.string.tip_upload_image_ing));
        // The empty-path test comes first, so cropFile is not touched when no crop path was ever
        // set.
        if (!StringUtils.isEmpty(cropFilePath) && cropFile.exists()) {
            bitmap = ImageUtils.decodeBitmap(cropFilePath, IMAGE_SIZE,
                    IMAGE_SIZE);
        } else {
            ToastUtil.showShort(currentActivity,getString(R.string.tip_pic_upload_failed));
        }
        // The decoded bitmap only gates the upload; uploadImageFile sends the file at the path,
        // not the bitmap.
        if (bitmap != null) {
            uploadImageFile(identityFilePath);
        }
    }

    private void uploadImageFile(String path) {
        String identityFilePath = path;
        // A fresh random UUID names each upload, so repeated uploads of the same crop file get
        // different ids.
        final String fileId = UUID.randomUUID().toString();
        FileUpdownController.getInstance(getApplication()).uploadImage(identityFilePath, fileId, true, new FileUpdownController.NettyFileSendListener() {
            @Override
            public void onSuccess(Message message, String mailId, String filePath, Object context, Object extraobj) {
                hideProgress();
                if (message != null) {
                    // The upload's result message carries the stored image's URL in obj; that URL
                    // is sent to the server as the new theme.
                    uploadedThemeImgUrl = message.obj.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The temporary crop files are deleted only after a successful upload,
                            // before the theme update request is sent.
                            clearPortraitDir();
                            updateMeetingThemeImg(uploadedThemeImgUrl);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String mailId, String errorMsg, Object context, Object extraobj) {
                hideProgress();
                ToastUtil.showLong(currentActivity,
                        getString(R.string.tip_pic_upload_failed));
            }

            @Override
            public void onProgress(String mailId, boolean isUpload, Long totalSize, int percent, Object context, Object extraobj) {

            }
        });

    }

    //修改会议主题图片
    private void updateMeetingThemeImg(String imageUrl) {
        // Sends the meeting id, the uploaded image URL and the platform name; the progress dialog
        // opened in uploadCroppedImage is closed by this callback.
        PostRequest post = OkHttpUtils.post(Constant.BASE_URL + "/secret/updateMeetingThemeImg").tag(TAG)
                .params("meetingId", String.valueOf(meetingLinkLocal.getMeetingId()))
                .params("themeImg", imageUrl)
                .params("phoneType","Android")
                .setCertificates(new InputStream[0]);
        post.execute(new CommonCallback<UpdateMeetingThemePicInfo>(currentActivity) {
            @Override
            public void onResponse(boolean isFromCache, UpdateMeetingThemePicInfo updateMeetingThemePicInfo, Request request, @Nullable Response response) {
                applyThemeResult(isFromCache, updateMeetingThemePicInfo, request, response);
            }

            @Override
            public UpdateMeetingThemePicInfo parseResponse(Response response) throws Exception {
                // The body is read once as text; an empty body yields null, which applyThemeResult
                // reports as a failed update.
                String responseStr = response.body().string();
                UpdateMeetingThemePicInfo updateMeetingThemePicInfo = TextUtils.isEmpty(responseStr) ? null : GsonUtils.fromJson(responseStr, UpdateMeetingThemePicInfo.class);
                return updateMeetingThemePicInfo;

            }

            // Success needs code 0 and a non-null body. It then updates the theme image on the
            // shared meeting object, refreshes the list, writes the change to local storage for
            // the current user's email and posts a NewMeetMsgEvent of type 105 so other screens
            // refresh; this screen's own subscriber handles only 106, 108 and 109.
            public void applyThemeResult(boolean isFromCache, UpdateMeetingThemePicInfo updateMeetingThemePicInfo, Request request, @Nullable Response response) {
                hideProgress();
                if (updateMeetingThemePicInfo == null || updateMeetingThemePicInfo.code != 0) {
                    showToast(getString(R.string.tip_update_failed));
                    return;
                }
                if (updateMeetingThemePicInfo.body != null) {
                    showToast(getString(R.string.tip_update_success));
                    meetingLinkLocal.setThemeImg(updateMeetingThemePicInfo.body.themeImg);
                    //刷新会议详情列表头像
                    adapter.notifyDataSetChanged();
                    //通知其他页面刷新会议头像
                    MeetUpdateBean meetUpdateBean = new MeetUpdateBean();
                    meetUpdateBean.meetingId = meetingLinkLocal.getMeetingId();
                    meetUpdateBean.themeImg = updateMeetingThemePicInfo.body.themeImg;
                    MeetLocalController.getInstance(MyApplication.getInstance()).updateMeetingTheme(meetUpdateBean, userLocal.getEmail());
                    NewMeetMsgEvent newMeetMsgEvent = new NewMeetMsgEvent(meetUpdateBean, 105);
                    EventBus.getDefault().post(newMeetMsgEvent);
                    refreshAfterThemeUpdate();
                } else {
                    showToast(getString(R.string.tip_update_failed));
                }

            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                hideProgress();
                showToast(getString(R.string.tip_pic_upload_failed));
            }
        });
    }


    /**
     * 上传图片完成后调用，删除头像临时目录下的文件
     */
    public void clearPortraitDir() {
        // Deletes every entry directly inside PORTRAIT_DIR. File.delete removes only files and
        // empty directories, and its return value is not checked.
        File file = new File(PORTRAIT_DIR);
        if (file.exists() && file.isDirectory()) {
            String[] tempLists = file.list();
            for (int i = 0; i < tempLists.length; i++) {
                /*** 删除第i个子文件或目录 **/
                File tempFile = new File(file, tempLists[i]);
                tempFile.delete();
            }
        }
    }
    /**
     * 剪切图片
     */
    private void cropImage(Uri uri) {
        // Asks the system crop activity for a 1:1 crop scaled to 200 by 200 and written to the URI
        // from createCropOutputUri; its result returns under request code 0.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // Also sets cropFilePath and cropFile, which uploadCroppedImage reads, so it must run
        // before the crop activity is started.
        Uri outputUri = createCropOutputUri(uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", IMAGE_SIZE);
        intent.putExtra("outputY", IMAGE_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // 调用系统的剪裁图片的系统Activity
        startActivityForResult(intent, 0);
    }
    /**
     * 创建剪裁图片保存的地址
     */
    private Uri createCropOutputUri(Uri uri) {
        // Builds the crop target in PORTRAIT_DIR, or returns null with a toast when external
        // storage is not mounted. The name is "hiibook_crop_" plus a 14-digit yyyyMMddHHmmss stamp
        // plus the source's suffix: a source path ending in ".png" gives
        // "hiibook_crop_<stamp>.png", and a source with no suffix falls back to ".jpg".
        Uri outputUri = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 创建目录
            File dir = new File(PORTRAIT_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 生成文件名
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = sdf.format(new Date());
            // The file path is tried first from the URI alone, then through a content-resolver
            // lookup; it is only used to pick the suffix.
            String filePath = ImageUtils.getPath(uri);
            if (StringUtils.isEmpty(filePath)) {
                filePath = ImageUtils.getRealPath(currentActivity, uri);
            }
            String suffix = FileUtils.getSuffix(filePath);
            suffix = StringUtils.isEmpty(suffix) ? "jpg" : suffix;
            fileName = "hiibook_crop_" + fileName + "." + suffix;
            cropFilePath = PORTRAIT_DIR + fileName;
            cropFile = new File(cropFilePath);

            outputUri = Uri.fromFile(cropFile);
        } else {
            ToastUtil.showShort(currentActivity,getString(R.string.tip_check_sdcard_exists));
        }
        return outputUri;
    }

    /**
     * 以系统时间生成照片文件并调用相机拍照
     */
    private void takeCameraPhoto() {
        // An empty filePath stands for unmounted storage. Photos go to "/hiibook/Camera/", a
        // different directory from PORTRAIT_DIR, so clearPortraitDir does not clean them up.
        String filePath = "";
        // Photos are named "hiibook_" plus a 14-digit timestamp plus ".jpg" in the camera
        // directory, so two shots in the same second get the same file name.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/hiibook/Camera/";
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        if (StringUtils.isEmpty(filePath)) {
            ToastUtil.showShort(currentActivity,getString(R.string.tip_check_sdcard_exists));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = sdf.format(new Date());
            fileName = "hiibook_" + fileName + ".jpg";
            cameraImageUri = Uri.fromFile(new File(filePath, fileName));
            filePath = filePath + fileName;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full-size photo to cameraImageUri, which is
            // why case 1 of onActivityResult does not read the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, 1);
        }
    }
    /**
     * Builds the title bar, guide image, adapter, swipe-menu list and the shared confirm dialog.
     * The adapter is created here, before initListeners and the data loads use it.
     */
    private void initViews() {
        UserLocal user=MyApplication.getInstance().getCurrentUser();
        menuButton=(ImageView)findViewById(R.id.imv_btn_menu);


        View title = findViewById(R.id.main_title);
        // Clearing the title bar's own click listener keeps taps on its background from doing
        // anything; the back button inside still gets its listener in initListeners.
        title.setOnClickListener(null);
        title.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) title.findViewById(R.id.back);
        titleView = (TextView) title.findViewById(R.id.title);

        hiimeetButton = (ImageView) findViewById(R.id.hiimeet);
        hiimeetButton.setOnClickListener(this);

        // The adapter keeps the same meeting object and person list this activity later changes in
        // place, so notifyDataSetChanged is enough to show updates.
        adapter = new MeetInfoAdapter(this, meetingLinkLocal, personList);
        if(user != null)
        adapter.setUserEmail(user.getEmail());
        adapter.setOnHeadImageClickListener(new OnHeadImageClickListener() {
            @Override
            public void onClick() {
                // Only a SUPER_ADMIN, by the local membership row (possibly patched by
                // loadRolePermission), may change the theme image; while that row is still null
                // the tap does nothing.
                if(meetingUserLocal != null && "SUPER_ADMIN".contentEquals(meetingUserLocal.getRole())){
                    showPictureSourceMenu();
                }

            }
        });
        meetInfoListView = (SwipeMenuTypeListView) findViewById(R.id.meetInfo);
        meetInfoListView.setAdapter(adapter);
        meetInfoListView.setPullLoadEnable(false);
        meetInfoListView.setPullRefreshEnable(false);
        meetInfoListView.getmHeaderView().setBackgroundResource(R.drawable.main_title_bg);
        //给listView条目增加滑动效果
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The adapter decides the view types: type 1 rows get the send and delete items,
                // and every other row gets no swipe menu at all.
                switch (menu.getViewType()) {

                    case 1:
                        addSendAndDeleteItems(menu);
                        break;
                    default:
                        hideMenu(menu);
                }
            }

            private void hideMenu(SwipeMenu menu) {
                menu.setShowMenu(false);
            }

            private void addSendItem(SwipeMenu menu) {
                SwipeMenuItem sendItem = new SwipeMenuItem(
                        getApplicationContext());
                sendItem.setBackground(new ColorDrawable(Color.rgb(0xC6, 0xC6,
                        0xC6)));
                sendItem.setWidth(dipToPx(90));
                sendItem.setTitleSize(18);
                sendItem.setTitleColor(Color.WHITE);
                sendItem.setTitle(getString(R.string.personalinfo_sendEmail));
                menu.addMenuItem(sendItem);
            }

            // Send goes in at index 0 and delete at index 1; onMenuItemClick switches on these
            // indexes and onItemViewChange hides child 1, so the order must stay as it is.
            private void addSendAndDeleteItems(SwipeMenu menu) {
                SwipeMenuItem sendItem = new SwipeMenuItem(
                        getApplicationContext());
                sendItem.setBackground(new ColorDrawable(Color.rgb(0xC6, 0xC6,
                        0xC6)));
                sendItem.setWidth(dipToPx(90));
                sendItem.setTitleSize(18);
                sendItem.setTitleColor(Color.WHITE);
                sendItem.setTitle(getString(R.string.personalinfo_sendEmail));
                menu.addMenuItem(sendItem);


                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF2,
                        0x79, 0x35)));
                // set item width
                deleteItem.setWidth(dipToPx(90));

                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitle(getString(R.string.mail_chat_pop_attachDelete));

                menu.addMenuItem(deleteItem);
            }
        };
        meetInfoListView.setMenuCreator(creator);
        // Created once and shared by the dissolve and exit confirmations, which each set their own
        // listener before showing it.
        deleteDialog=new MyDialog(this,R.style.framedialog);


    }

    private void initListeners() {
        adapter.setOnReciverItemClickListener(new MeetInfoAdapter.OnReciverItemClickListener() {
            @Override
            public void onForeverAssignClick() {
                showForeverDialog();
            }
        });
        backButton.setOnClickListener(this);
        meetInfoListView.setOnItemClickListener(this);
        meetInfoListView
                .setOnItemViewChangeListener(new SwipeMenuTypeListView.OnItemViewChangeListener() {

                    @Override
                    public void onItemViewChange(SwipeMenuLayout layout,
                                                      int position) {
                        // Child 1 of the menu is the delete item added in addSendAndDeleteItems;
                        // rows without a swipe menu give null here and are left alone.
                        View deleteButton = layout.getMenuView()
                                .getChildAt(1);

                        View iconView=layout.getContentView().findViewById(R.id.createrIcon);
                        if (deleteButton != null && iconView != null) {
                            // 群主：显示；普通成员：不显示
                            // 如果没有权限，直接隐藏删除删除按钮
                            if(!canManageMembers()){
                                deleteButton.setVisibility(View.GONE);
                            }else{//有权限 ：只对有权限的才显示删除，显示不删除权限的就隐藏掉
                                // The local meetingUserLocal is the swiped row's member, read from
                                // the icon's tag, while MeetInfoActivity.this.meetingUserLocal is
                                // the current user. Delete is hidden on the user's own row, always
                                // shown for a SUPER_ADMIN, and for other managers hidden on
                                // SUPER_ADMIN and ADMIN rows and shown on plain or untagged rows.
                                MeetingUserLocal meetingUserLocal=(MeetingUserLocal)iconView.getTag() ;
                                // 是本身调整操作的，不能出现滑出删除按钮的操作
                                if(meetingUserLocal != null && meetingUserLocal.getEmail()
                                        .contentEquals(MeetInfoActivity.this.meetingUserLocal.getEmail())){
                                    deleteButton.setVisibility(View.GONE);
                                }else if("SUPER_ADMIN".contentEquals(MeetInfoActivity.this.
                                        meetingUserLocal.getRole())){//只有自己是超级管理员才能移除群成员
                                    deleteButton.setVisibility(View.VISIBLE);
                                }else{
                                    if(meetingUserLocal != null){
                                        if("SUPER_ADMIN".contentEquals(meetingUserLocal.getRole())
                                                || "ADMIN".contentEquals(meetingUserLocal.getRole())){
                                            //超级管理员 或者 管理员不能移除
                                            deleteButton.setVisibility(View.GONE);
                                        }else{
                                            deleteButton.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        deleteButton.setVisibility(View.VISIBLE);
                                    }

                                }

                            }
                        }

                    }

                });
        meetInfoListView.setOnMenuItemClickListener(new SwipeMenuTypeListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position,
                                                   SwipeMenu menu, int index) {
                Log.debug(TAG, "delete" + " index:" + index
                        + ",position:" + position);
                // Swipe positions are offset by one header row, so position 1 maps to personList
                // index 0.
                final int itemIndex = position - 1;
                if (itemIndex < 0 || itemIndex > personList.size()) {
                    return;
                }
                final LinkUser linkUser = personList.get(itemIndex).linkUser;
                switch (index) {
                    case 0:// send email
                        // Opens the compose screen with only this member as recipient, passed
                        // under the "extra_write_init_setting" key.
                        WriteEmailSet emailSet = WriteEmailSet.generateOnlyReciverData(linkUser.getEmail());
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("extra_write_init_setting", emailSet);
                        openActivity(WriteEmailActivity.class, arguments);
                        break;
                    case 1:// delete
                        // The delete item is normally shown only where onItemViewChange allowed
                        // it, and removeMember itself still blocks deleting the current user.
                        removeMember(personList.get(itemIndex));
                        break;
                }
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMeetingMenu();
            }
        });
    }

    /**
     * A user may manage members when their role is SUPER_ADMIN or ADMIN, or when the add/delete
     * flag is 0; that flag comes from the m_user module value once loadRolePermission has run. A
     * null membership row yields no rights.
     */
    private boolean canManageMembers() {
        if(meetingUserLocal == null){
            return false;
        }
        return "SUPER_ADMIN".contentEquals(meetingUserLocal.getRole()) ||
                "ADMIN".contentEquals(meetingUserLocal.getRole()) ||
                meetingUserLocal.getStatus_add_delete_user() == 0;
    }

    private void showForeverDialog() {
        if (foreverDialog == null) {

            // Built once with this listener; OK sends the permanent-meeting request and cancel
            // only closes the dialog.
            foreverDialog = new MyStandDialog(this, R.style.framedialog).setOnDialogClickListener(new MyStandDialog.OnDialogCickListener() {
                @Override
                public void onOk(View v) {
                    makeMeetingPermanent();
                }

                @Override
                public void onCancel(View v) {
                }
            });
            foreverDialog.setTitleText(getString(R.string.meet_time_to_forever_title_text));
            // The meeting theme is formatted into the confirmation text here, once, when the
            // dialog is first built.
            foreverDialog.setContentText(getString(R.string.meet_time_to_forever_confirm_help_text, meetingLinkLocal.getTheme()));
            foreverDialog.setCancelText(getString(R.string.btn_ignore));
            foreverDialog.setOkText(getString(R.string.btn_yes));
        }
        foreverDialog.show();
    }


    //显示解散对话框
    private void showDissolveConfirm(String tip) {
        // The listener is replaced on each call, so the shared dialog always confirms the action
        // that opened it.
        deleteDialog.setListener(new MyDialog.OnDialogCickListener() {
            @Override
            public void onConfirm(View v) {
                quitOrDeleteMeeting(meetingLinkLocal);
            }
        });

        deleteDialog.show();
        // The title is set after show(), on the dialog that is already visible.
        deleteDialog.setTitle(tip);
    }
    private void showExitConfirm(String tip) {
        deleteDialog.setListener(new MyDialog.OnDialogCickListener() {
            @Override
            public void onConfirm(View v) {
                quitOrDeleteMeeting(meetingLinkLocal);
            }
        });

        deleteDialog.show();
        deleteDialog.setTitle(tip);
    }

    /**
     * true means "local, then server"; the add-person event passes false, which reloads only the
     * local copy.
     */
    private void loadData(boolean isForceLoadRemote) {
        new InitDatatask().execute(new Boolean[]{isForceLoadRemote});
    }
    /**
     * Loads members in two phases: the local copy is put on screen from the background thread
     * through runOnUiThread, and the optional server copy is returned to onPostExecuteSafely. A
     * null result leaves the list as it was. The task also fills meetingUserLocal and the
     * meeting's user list.
     */
    class InitDatatask extends SafeTask<Boolean, Integer, List<MeetPersonBean>> {
        @Override
        protected void onPreExecuteSafely() throws Exception {
            super.onPreExecuteSafely();

        }

        @Override
        protected List<MeetPersonBean> doInBackgroundSafely(Boolean... isForceLoadRemote) throws Exception {
            // With no meeting there is nothing to load, and applyPersons ignores the null result.
            if(meetingLinkLocal == null){
                return null;
            }
            // Filled by queryMeetPersons and then stored on the meeting as its user list.
            ArrayList<LinkUser> userList = new ArrayList<>();
            // The current user's membership row is loaded on this worker thread, while the
            // permission checks read it on the UI thread.
            meetingUserLocal = MeetingMgrController.getInstance().findMeetingUser(userLocal.getEmail(), meetingLinkLocal.getMeetingId());
            final List<MeetPersonBean> localPersons = MeetLocalController.getInstance(getApplication()).queryMeetPersons(userLocal, meetingLinkLocal.getMeetingId(), userList);
            meetingLinkLocal.setUserList(userList);
            // Only a non-empty local list is shown early, so an empty local cache does not blank
            // the screen before the server answers.
            if(localPersons != null && localPersons.size() > 0){
                sortPersons(localPersons);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyPersons(localPersons);
                    }
                });
            }

            if(isForceLoadRemote[0]){
                HashMap paramsMap = new HashMap();
                paramsMap.put("meetingId",""+meetingLinkLocal.getMeetingId());
                // A blocking request is allowed here because this runs in the task's background
                // method.
                final ResultHead<JsonElement> resultHead = OKhttpController.getInstance().postFormWithTokenSync(TAG, Constant.BASE_URL, "/secret/findAllMeetUserById", paramsMap);//同步请求

                // Only code 0 replaces the list; any other code keeps the local data already on
                // screen.
                if (resultHead.getCode() == 0) {
                    String userListResponse = resultHead.getBody().toString();
                    // A new list is handed to parseMeetPersons, so the local-phase users are not
                    // mixed with the server's.
                    userList = new ArrayList<>();
                    List<MeetPersonBean> persons = MeetLocalController.getInstance(getApplication()).parseMeetPersons(userList, userListResponse, meetingLinkLocal.getMeetingId(), userLocal);
                    meetingLinkLocal.setUserList(userList);
                    if (persons != null) {
                        sortPersons(persons);
                        return persons;
                    }
                }
            }

            return null;
        }

        /**
         * Orders SUPER_ADMIN rows first, then ADMIN rows, then the row whose email equals the
         * meeting's email, then the rest by the uppercased first letter of the email. For example
         * "bob@x" and "Alice@y" compare 'B' against 'A', the comparator returns 1, and Alice is
         * placed first.
         */
        private void sortPersons(List<MeetPersonBean> persons) {
            Collections.sort(persons, new Comparator<MeetPersonBean>() {
                @Override
                public int compare(MeetPersonBean lhs, MeetPersonBean rhs) {
                    char firstLetter1 = Character.toUpperCase(lhs.linkUser.getEmail().charAt(0));
                    char firstLetter2 = Character.toUpperCase(rhs.linkUser.getEmail().charAt(0));
                    if ("SUPER_ADMIN".contentEquals(lhs.meetingUserLocal.getRole())) {
                        return -1;
                    } else if ("SUPER_ADMIN".contentEquals(rhs.meetingUserLocal.getRole())) {
                        return 1;
                    } else if("ADMIN".contentEquals(lhs.meetingUserLocal.getRole())){
                        return -1;
                    }else if("ADMIN".contentEquals(rhs.meetingUserLocal.getRole())){
                        return 1;
                    }else if(lhs.linkUser.getEmail().contentEquals(meetingLinkLocal.getEmail())){
                        return -1;
                    }else if(rhs.linkUser.getEmail().contentEquals(meetingLinkLocal.getEmail())){
                        return 1;
                    }else if (firstLetter1 > firstLetter2) {
                        return 1;
                    } else if (firstLetter1 == firstLetter2) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
        }

        @Override
        protected void onPostExecuteSafely(List<MeetPersonBean> persons, Exception e) throws Exception {
            super.onPostExecuteSafely(persons, e);
            // Applies the server list; a null from a skipped or failed server sync leaves the
            // locally loaded list on screen.
            applyPersons(persons);
        }

        /**
         * Refills the shared list in place and points the adapter at the current meeting object
         * before redrawing.
         */
        private void applyPersons(List<MeetPersonBean> persons){
            if(persons != null){
                personList.clear();
                personList.addAll(persons);
                adapter.setMeetingLink(meetingLinkLocal);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 退出或解散会议
    private void quitOrDeleteMeeting(final MeetingLinkLocal meetingLinkLocal) {
        try {
            // Reads the role from meetingUserLocal; if InitDatatask has not loaded it yet, the
            // user takes the leave path even when the menu offered dissolving.
            if(meetingUserLocal != null && meetingUserLocal.getRole().equals("SUPER_ADMIN")){
                final PostRequest post = OkHttpUtils.post(Constant.BASE_URL + "/secret/delMeeting").tag(TAG)
                        .params("meetingId", "" +meetingLinkLocal.getMeetingId())
                        .params("email", userLocal.getEmail())
                        .setCertificates(new InputStream[0]);
                post.execute(new GsonCallback<String>(String.class,getApplication()){
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        Toast.makeText(MeetInfoActivity.this, getString(R.string.tip_meet_del_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // 本地删除该会议
                        DbUpdateObj dbUpdateObj = new DbUpdateObj();
                        dbUpdateObj.setMsgType(1007);
                        Message msg = new Message();
                        msg.arg1 = meetingLinkLocal.getMeetingId();
                        dbUpdateObj.setMsg(msg);
                        ((MyApplication)getApplication()).getTaskWorker()
                                .enqueue(new DbUpdateObjHandler(getApplicationContext(), dbUpdateObj));

                        EventBus.getDefault().post(new MeetMsgUpdateEvent(MeetInfoActivity.this.meetingLinkLocal, 3));
                        finish();
                    }
                });
            }else{
                // The server takes the members to remove as a JSON array of emails; here it holds
                // only the current user.
                List<String> userList = new ArrayList<>();
                userList.add(userLocal.getEmail());
                final PostRequest post = OkHttpUtils.post(Constant.BASE_URL + "/secret/delMeetUser").tag(TAG)
                        .params("meetingId", "" + meetingLinkLocal.getMeetingId())
                        .params("email", userLocal.getEmail())
                        .params("userlist", GsonUtils.toJson(userList))
                        .setCertificates(new InputStream[0]);
                post.execute(new GsonCallback<String>(String.class,getApplication()){
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        Toast.makeText(MeetInfoActivity.this, getString(R.string.tip_meet_del_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // 本地删除该会议
                        DbUpdateObj dbUpdateObj = new DbUpdateObj();
                        dbUpdateObj.setMsgType(1007);
                        Message msg = new Message();
                        msg.arg1 = meetingLinkLocal.getMeetingId();
                        dbUpdateObj.setMsg(msg);
                        ((MyApplication)getApplication()).getTaskWorker()
                                .enqueue(new DbUpdateObjHandler(getApplicationContext(), dbUpdateObj));

                        EventBus.getDefault().post(new MeetMsgUpdateEvent(MeetInfoActivity.this.meetingLinkLocal, 3));
                        finish();
                    }
                });
            }

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.tip_meet_del_failed), Toast.LENGTH_SHORT).show();
        }
    }

    // 第一次进入会议详情页，提示退出会议/解散会议的方式
    private void showGuideOnce() {
        final String KEY_SHWO_MEET_INFO_GUDIE = "shwo_meet_info_gudie";
        // The guide shows only while consumeHintFlag returns true, and false is then stored under
        // the same key.
        if (MyApplication.getInstance().consumeHintFlag(KEY_SHWO_MEET_INFO_GUDIE)) {
            // The tag keeps the drawable id of the image being shown.
            hiimeetButton.setTag(Integer.valueOf(R.drawable.hiimeet_exit));
            hiimeetButton.setImageResource(R.drawable.hiimeet_exit);
            hiimeetButton.setVisibility(View.VISIBLE);
            MyApplication.getInstance().putBooleanPref(KEY_SHWO_MEET_INFO_GUDIE, false);
        } else {
            hiimeetButton.setVisibility(View.GONE);
        }
    }

    /**
     * Removes another member from the meeting on the server. On success it queues a local system
     * message naming the removed member, updates the stored meeting, and takes the member off the
     * on-screen list and the meeting's user list.
     */
    private void removeMember(final MeetPersonBean person) {
        if (person == null)
            return;
        // Removing yourself is refused here; leaving goes through quitOrDeleteMeeting instead.
        if(person.linkUser.getEmail().contentEquals(userLocal.getEmail())){
            //不能删除自己
            ToastUtil.showShort(currentActivity,getString(R.string.tip_can_not_del_self));
            return;
        }
        showProgress(getString(R.string.tip_delete_ing));
        List<String> userList = new ArrayList<>();
        userList.add(person.linkUser.getEmail());
        try {
            final PostRequest post = OkHttpUtils.post(Constant.BASE_URL + "/secret/delMeetUser").tag(TAG)
                    .params("meetingId", "" + meetingLinkLocal.getMeetingId())
                    .params("email", userLocal.getEmail())
                    .params("userlist", GsonUtils.toJson(userList))
                    .setCertificates(new InputStream[0]);
            post.execute(new GsonCallback<String>(String.class, getApplication()) {
                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                    hideProgress();
                    ToastUtil.showShort(currentActivity, getString(R.string.tip_del_failed));
                }

                @Override
                public void onResponse(boolean isFromCache, String user, Request request, @Nullable Response response) {
                    hideProgress();
                    LinkUser linkUser = person.linkUser;
                    if (linkUser != null) {
                        MeetingReplyLinkLocal replyLinkLocal = new MeetingReplyLinkLocal();
                        replyLinkLocal.setMeetingId(meetingLinkLocal.getMeetingId());
                        // The message reads as the two string resources with the member's virtual
                        // name in between.
                        replyLinkLocal.setReplyContent(getString(R.string.msg_has) + linkUser.getUserVirtualName() + getString(R.string.tip_remove_from_meet));
                        NettyData replyNewLinkNetty = new NettyData();
                        replyNewLinkNetty.setMsgTyep(1030);
                        replyNewLinkNetty.setObj(replyLinkLocal);

                        ((MyApplication) getApplication()).getTaskWorker()
                                .enqueue(new MeetingReplyLinkLocalNewHanlder(replyLinkLocal, getApplicationContext()));
                        final MeetingMsgBean deleteMeetingMnsg = new MeetingMsgBean();
                        deleteMeetingMnsg.setMeetingId(meetingLinkLocal.getMeetingId());
                        List<User> userList = new ArrayList<User>();
                        userList.add(linkUser);
                        deleteMeetingMnsg.setUserlist(userList);
                        // Updates the stored meeting from a message that lists the removed user,
                        // with action code 3, before the screen is updated.
                        MeetLocalController.getInstance(getApplication()).updateMeetByMsg(userLocal, deleteMeetingMnsg, 3, null);
                        // The shared list and the adapter are changed on the UI thread, and person
                        // is removed by object identity from personList.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (meetingLinkLocal.getUserList() != null) {
                                    meetingLinkLocal.getUserList().remove(person.linkUser);
                                }
                                if (adapter != null) {
                                    personList.remove(person);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            hideProgress();
            ToastUtil.showShort(currentActivity, getString(R.string.tip_del_failed));

        }
    }

    /**
     * Asks the server to turn a temporary meeting into a permanent one. On success it sets isTemp
     * to 0 locally, queues a type-109 update carrying the new flag (the same type
     * onEventNewMeetMsgEvent handles as the temporary-flag change) and redraws the list.
     */
    private void makeMeetingPermanent() {
        showProgress(getString(R.string.request_server_doing_description));
        try {
            final PostRequest post = OkHttpUtils.post(Constant.BASE_URL + "/secret/updateMeetingTemp").tag(TAG)
                    .params("meetingId", "" + meetingLinkLocal.getMeetingId())
                    .setCertificates(new InputStream[0]);
            post.execute(new GsonCallback<String>(String.class, getApplication()) {
                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                    super.onError(isFromCache, call, response, e);
                    hideProgress();
                    ToastUtil.showShort(currentActivity, getString(R.string.update_personalinfo_toserver_errorinfo));
                }

                @Override
                public void onResponse(boolean isFromCache, String user, Request request, @Nullable Response response) {
                    // The shared meeting object changes at once, so the adapter's redraw below
                    // shows the meeting as permanent.
                    meetingLinkLocal.setIsTemp(0);
                    MeetUpdateBean meetUpdateBean = new MeetUpdateBean();
                    meetUpdateBean.meetingId = meetingLinkLocal.getMeetingId();
                    meetUpdateBean.isTemp = meetingLinkLocal.getIsTemp();
                    NettyData nettyData = new NettyData();
                    nettyData.setMsgTyep(109);
                    nettyData.setObj(meetUpdateBean);
                    MyApplication.getInstance().getTaskWorker().enqueue(new ServerDataHandler(nettyData, getApplicationContext()));
                    hideProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            hideProgress();
            ToastUtil.showShort(currentActivity, getString(R.string.update_personalinfo_toserver_errorinfo));
        }
    }

    @Subscribe
    public void onEventSuperAdminEvent(MeetSuperAdminTransferEvent superAdminEvent) {
        // Only level 1 transfers reload the role; the reload shows a progress dialog and, on
        // success, patches the membership row as on first load.
        if (superAdminEvent != null && superAdminEvent.getLevel() == 1){
            loadRolePermission();
        }
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetAddPersonEvent(MeetAddPersonEvent addPersonEvent) {
        // A member was added elsewhere; the list is rebuilt from local storage only, with no
        // server request.
        loadData(false);

    }

    /**
     * Runs on a background thread and changes the linkUser objects in personList there, posting
     * only the redraw to the UI thread. Only the first row whose email matches is updated.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onEventLinkUserLocalUpdate(LinkUserLocalUpdateEvent updateEvent) {
        if (updateEvent.action == LinkUserLocalUpdateEvent.LINKUSER_UPDATE_MODIFY && updateEvent.linkUser != null) {
            // 关联头像更新事件
            for (MeetPersonBean person : personList) {
                if (person.linkUser.getEmail()
                        .contentEquals(updateEvent.linkUser.getEmail())) {
                    person.linkUser.setPortraitPath(updateEvent.linkUser.getPortraitPath());
                    person.linkUser.setThumbnail(updateEvent.linkUser.getThumbnail());
                    person.linkUser.setUserName(updateEvent.linkUser.getUserName());
                    person.linkUser.setMarkName(updateEvent.linkUser.getMarkName());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventNewMeetMsgEvent(NewMeetMsgEvent newMeetMsgEvent) {
        // 修改会议主题
        if (newMeetMsgEvent.msgType == 106) {
            MeetUpdateBean meetMsg = (MeetUpdateBean)newMeetMsgEvent.msg;

            if (meetMsg != null &&
                    meetMsg.meetingId == meetingLinkLocal.getMeetingId()) {
                if(!TextUtils.isEmpty(meetMsg.theme)){
                    meetingLinkLocal.setTheme(meetMsg.theme);
                    adapter.notifyDataSetChanged();
                }
            }
        }else if (newMeetMsgEvent.msgType == 109) {
            // 修改会议是否为临时会议
            MeetUpdateBean meetMsg = (MeetUpdateBean)newMeetMsgEvent.msg;
            if (meetMsg != null &&
                    meetMsg.meetingId == meetingLinkLocal.getMeetingId()) {
                meetingLinkLocal.setIsTemp(meetMsg.isTemp);
                adapter.notifyDataSetChanged();
            }
        }else if (newMeetMsgEvent.msgType == 108) {
            MeetUpdateBean meetMsg = (MeetUpdateBean)newMeetMsgEvent.msg;
            if(meetMsg != null && meetMsg.meetingId == meetingLinkLocal.getMeetingId()){
                finish();
            }
        }

    }
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMeetDeleteEvent(MeetDeleteEvent meetDeleteEvent) {
        // An event with no meeting is ignored; a matching meeting id closes this screen.
        if(meetDeleteEvent.meetingLinkLocal == null) return;
        if(meetDeleteEvent.meetingLinkLocal.getMeetingId() == meetingLinkLocal.getMeetingId()){
            finish();
        }
    }
}
