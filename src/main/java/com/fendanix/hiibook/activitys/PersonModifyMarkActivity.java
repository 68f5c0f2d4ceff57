/*
 * Lets the user edit a private mark for one contact: a remark name, a description and a single
 * image. onCreate reads the LinkUser from the launch intent (creating a blank ContactMark if it
 * has none), binds the views, shows the stored mark, then asks the server for the contact's
 * current image filename and shows the mark again. Picking an image goes from a popup to a capture
 * screen or a photo picker; onActivityResult sets imagePath, and the loader listener copies it
 * into contactMark once the bitmap loads. Saving either returns the mark at once or, when the
 * image changed, waits for a PersonMarkInfoChangeEvent before finishing with RESULT_OK.
 */
package com.fendanix.hiibook.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.ContactMark;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.events.PersonMarkInfoChangeEvent;
import com.fendanix.hiibook.model.ContactDetailModel;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.tasks.UpdateLinkMarkHandler;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.Utils;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.views.MatchWidthImageView;
import com.fendanix.hiibook.views.MyProgerssDialog;
import com.fendanix.hiibook.views.pageshow.GestureAcitvity;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 修改对方"单独标注" 新增Activity
 */
public class PersonModifyMarkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key under which createIntent stores the LinkUser that initData reads back.
     */
    public static final String EXTRA_LINKUSER_SERIABLE = "extra_linkuser_seriable";
    /**
     * Key under which the edited ContactMark is returned with RESULT_OK after a successful save.
     */
    public static final String EXTRA_CONTACTMARK_SERIABLE = "extra_contactmark_seriable";

    /**
     * The LinkUser must be non-null, because initData calls getContactMark on it without a check.
     */
    public static Intent createIntent(Context context, LinkUser value) {
        Intent intent = new Intent(context, PersonModifyMarkActivity.class);
        intent.putExtra(EXTRA_LINKUSER_SERIABLE, value);
        return intent;
    }

    private final String tag = PersonModifyMarkActivity.class.getSimpleName();

    //--------------------------domain-----------------------------------//
    private LinkUser linkUser; //联系人
    /**
     * Edited in place by saveContactMark, the image listener, the file-delete receiver and the
     * server response, and handed back as the activity result.
     */
    private ContactMark contactMark; //联系人私有标注内容


    //--------------------------view-----------------------------------//
    private Button backButton;
    private Button menuButton;
    private TextView titleView;

    private EditText nameEdit;
    private TextView deleteNameView;
    private TextView addImgTitleView;
    private EditText describeEdit;
    private MatchWidthImageView markImageView;

    /**
     * The popup and its views are built on the first showImagePopup and reused; onClick tells the
     * two entries apart by comparing view identity with selPicView and takePicView.
     */
    private PopupWindow popupWindow;
    private View selPicView;
    private View takePicView;
    private View takeVideoView;
    private View popupContentView;

    /**
     * Shown when saving starts; dismissed on finish, on a failed event, or in onDestroy.
     */
    private MyProgerssDialog progressDialog;

    //---------------------------localData-----------------------//

    private String imagePath;

    public static final int REQUEST_CODE = 11;

    /**
     * Holds at most one MailAttachment, the current image; loadAttachmentImage clears it before
     * adding, and tapping the image passes it to GestureAcitvity.
     */
    private List<MailAttachment> attachments = new ArrayList<>();

    /**
     * Filename the mark had when it was shown; saveContactMark compares it with imagePath to
     * decide whether the image changed. Starting at "" means no stored image and no pick are seen
     * as no change.
     */
    private String originalImagePath = "";


    //--------------------------Flow control---------------------------//


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalinfo_modify_mark);

        // Runs first because showContactMark and fetchContactDetail both read contactMark.
        initData();
        initViews();

        // Built before showContactMark, since that may load the stored image straight away with
        // these options.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
                .build(); // 显示图片的配置选项

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.way.fileDelete");
        // The receiver clears the image when this action arrives; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(fileDeleteReceiver, intentFilter);

        // Needed for onEventRequestModifyMarkInfo to receive the result of an image-changing save;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Local data is shown first; fetchContactDetail calls showContactMark again when the
        // server answers.
        showContactMark();

        fetchContactDetail();
    }

    /**
     * If the contact has no mark yet, a new one is keyed by the current user's email as host and
     * the contact's email as toemail, so server requests and saves still have both keys.
     */
    private void initData() {
        linkUser = (LinkUser) getIntent().getSerializableExtra(EXTRA_LINKUSER_SERIABLE);
        contactMark = linkUser.getContactMark();
        if (contactMark == null) {
            contactMark = new ContactMark();
            contactMark.setHostEmail(userLocal.getEmail());
            contactMark.setToemail(linkUser.getEmail());
        }
    }

    private void initViews() {
        // Taps outside the dialog do not close it, so the dialog stays up during a save.
        progressDialog = new MyProgerssDialog(this, R.style.framedialog);
        progressDialog.updateMessage(getString(R.string.request_server_doing_description));
        progressDialog.setCanceledOnTouchOutside(false);

        View title = findViewById(R.id.main_title);
        title.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) title.findViewById(R.id.back);

        titleView = (TextView) title.findViewById(R.id.title);
        menuButton = (Button) title.findViewById(R.id.menu);
        menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
        menuButton.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.personal_info_modifyMarkName));

        nameEdit = (EditText) findViewById(R.id.editName);
        deleteNameView = (TextView) findViewById(R.id.edit_delete);
        describeEdit = (EditText) findViewById(R.id.editdescrp);
        markImageView = (MatchWidthImageView) findViewById(R.id.mark_img);
        addImgTitleView = (TextView) findViewById(R.id.addImgTitle);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        // saveContactMark either finishes at once or leaves the dialog up until the change event
        // arrives.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //确定保存标注 （修改头像、性名、标注的操作）
                hideKeyboard();
                progressDialog.showIfNotShowing();
                saveContactMark();
            }
        });

        //清除姓名按钮
        deleteNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is cleared; saving then stores "" as the remark name, because the
                // text is trimmed but not checked.
                nameEdit.setText("");
            }
        });

        //添加图片按钮: 拍照、相册选取
        addImgTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup();
            }
        });

        //点击图片按钮
        markImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer on the one-item attachments list at index 0; the false flag is
                // passed as it stands.
                Intent intent = GestureAcitvity.createIntent(
                        PersonModifyMarkActivity.this, (Serializable) attachments, false, 0);
                startActivity(intent);
            }
        });
    }

    /**
     * A non-empty filename becomes both imagePath and originalImagePath. For example, filename
     * "a.jpg" sets both to "a.jpg", so saving without picking a new image is not counted as an
     * image change.
     */
    private void showContactMark() {
        if (contactMark != null) {
            nameEdit.setText(contactMark.getRname());
            describeEdit.setText(contactMark.getDescribes());
            if (!TextUtils.isEmpty(contactMark.getFilename())) {
                imagePath = contactMark.getFilename();
                originalImagePath = contactMark.getFilename();
                loadAttachmentImage();
            }
        }
    }

    /**
     * Posts the contact's email to the findContacts endpoint to get the server's current image
     * filename for this contact.
     */
    private void fetchContactDetail() {
        try {
            OkHttpUtils.post(Constant.BASE_URL + "/secret/findContacts")
                    .tag("PersonModifyMarkActivity")
                    .params("toemail", contactMark.getToemail())
                    .setCertificates(new InputStream[0])
                    .execute(new GsonCallback<ContactDetailModel>(ContactDetailModel.class, getApplication()) {
                        @Override
                        public void onResponse(boolean isFromCache, ContactDetailModel result, Request request, @Nullable Response response) {
                            // A non-null email is taken as a found record: its filename goes into
                            // the mark, and the local link record is updated in the background.
                            if (result != null && result.email != null) {
                                contactMark.setFilename(result.filename);
                                ((MyApplication) getApplication()).getTaskWorker().enqueue(new UpdateLinkMarkHandler(
                                        getApplicationContext(), contactMark));
                            }
                            // Runs whether or not a record came back, so the fields are refilled
                            // from contactMark in both cases.
                            showContactMark();
                        }

                    });
        } catch (Exception e) {

        }
    }

    /**
     * Name and description are trimmed and written into contactMark before the image check, so
     * both save paths carry them.
     */
    private void saveContactMark() {
        String rname = nameEdit.getText().toString().trim();
        String describes = describeEdit.getText().toString().trim();
        //修改保存头像、性名、标注内容
        contactMark.setRname(rname);
        contactMark.setDescribes(describes);

        boolean changeAvatar = false;
        // Any difference counts as a change, including removal: original "a.jpg" with imagePath ""
        // after a delete gives true, and original "a.jpg" with imagePath "b.jpg" also gives true.
        if (originalImagePath == null || !originalImagePath.equals(imagePath)) {
            changeAvatar = true;
        }
        // Both empty (for example "" and null) means there was never an image, so nothing is
        // uploaded.
        if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(originalImagePath)) {
            changeAvatar = false;
        }

        // A contact record flagged isUpdate 1 is saved only when no group is found for this email
        // under the current user.
        ContactsInfo info = new ContactsInfo();
        info.setEmail(contactMark.getToemail());
        info.setIsUpdate(1);
        if (ContactsController.getInstance().findGroupByContactEmail(info.getEmail(),
                userLocal.getEmail()) == null) {
            ContactsController.getInstance().saveContact(info, userLocal.getEmail());
        }

        // When the image changed, PersonController takes over and the screen waits for
        // PersonMarkInfoChangeEvent with the dialog still shown; otherwise the link record update
        // is queued and the mark is returned at once.
        if (changeAvatar) {
            PersonController.getInstance(getApplicationContext()).updateContactMark(
                    changeAvatar, contactMark);
        } else {
            //通知linkphone上层，然后finish掉该activity
            ((MyApplication) getApplication()).getTaskWorker().enqueue(new UpdateLinkMarkHandler(
                    getApplicationContext(), contactMark));
            progressDialog.dismissIfShowing();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CONTACTMARK_SERIABLE, contactMark);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void showImagePopup() {
        hideKeyboard();
        // The popup content is inflated and wired only once; later calls reuse it.
        if (popupContentView == null) {
            popupContentView = LayoutInflater.from(this)
                    .inflate(R.layout.mail_chat_pop_pic1, null);
            View content = popupContentView
                    .findViewById(R.id.pop_content_id);
            content.setBackgroundColor(Color.WHITE);
            ((TextView) popupContentView.findViewById(R.id.title)).setText(R.string.tv_select_image);
            // Setting a listener, even a null one, makes the root clickable, so taps on it are
            // consumed.
            popupContentView.setOnClickListener(null);
            View pop_bg = popupContentView.findViewById(R.id.pop_bg);
            // Tapping the backdrop closes the popup without choosing.
            pop_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            selPicView = popupContentView.findViewById(R.id.selPic);
            takePicView = popupContentView.findViewById(R.id.takePic);
            if (takePicView != null) {
                ((ImageView) takePicView.findViewById(R.id.imageView1))
                        .setImageResource(R.drawable.pop_item_takepic_sel);
                ((TextView) takePicView.findViewById(R.id.textView1))
                        .setText(R.string.btn_tv_photograph);
            }
            takeVideoView = popupContentView.findViewById(R.id.takeVideo);
            if (takeVideoView != null) {

                ((ImageView) takeVideoView.findViewById(R.id.imageView1))
                        .setImageResource(R.drawable.pop_item_attach_sel);
                ((TextView) takeVideoView.findViewById(R.id.textView1))
                        .setText(R.string.tv_email_select);
            }
            // Only the gallery and camera entries send clicks to this activity's onClick; the
            // video entry is hidden.
            selPicView.setOnClickListener(this);
            takePicView.setOnClickListener(this);
            takeVideoView.setVisibility(View.GONE);
        }
        // The window fills the screen so that its backdrop can catch outside taps; it is created
        // once and reused.
        if (popupWindow == null) {

            //定死popWindow大小
            popupWindow = new PopupWindow(popupContentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        } else {
            popupWindow.setContentView(popupContentView);
        }
        // Anchored on nameEdit only to reach its window; the content sits at the bottom centre.
        popupWindow.showAtLocation(nameEdit, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Only onLoadingComplete acts. contactMark takes the new filename and upload key only after
     * the bitmap actually loads, so a failed load leaves the mark's filename unchanged.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            view.setVisibility(View.VISIBLE);
            ((ImageView) view).setImageBitmap(bitmap);
            // Hides the add-image prompt, which the file-delete receiver shows again.
            addImgTitleView.setVisibility(View.INVISIBLE);

            contactMark.setFilename(imagePath);
            // The upload key is derived by contactMark from the same path that was just stored as
            // its filename.
            contactMark.setImgKey(contactMark.generateQiniuUploadKey(imagePath));
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }

    };

    /**
     * An empty path does nothing. A path starting with "http" is loaded as a server attachment;
     * any other path is loaded as a local file.
     */
    private void loadAttachmentImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            MailAttachment att = new MailAttachment();
            if (imagePath.startsWith("http")) {
                att.setServerPaht(imagePath);
                AttahcImgLoader.displayAttachment(true, markImageView, att,
                        displayImageOptions, imageLoadingListener);
            } else {
                att.setPath(imagePath);
                AttahcImgLoader.displayImage(imagePath, markImageView, displayImageOptions, imageLoadingListener);
            }
            // The name comes from the path's file name and type 7 is passed as it stands; the list
            // is then replaced so it always holds just this image.
            att.setName(FileUtils.getFileName(imagePath));
            att.setType(7);
            attachments.clear();
            attachments.add(att);

        }
    }


    /**
     * Undoes both registrations made in onCreate and closes the dialog, since a dialog still
     * showing when its activity is destroyed leaks its window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fileDeleteReceiver);
        EventBus.getDefault().unregister(this);
        progressDialog.dismissIfShowing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch is chosen by request code and the result code each caller returns.
        if (requestCode == ResultCode.SELECT_CAMER
                && resultCode != Activity.RESULT_OK) {// 拍照
            if (imagePath != null && (new File(imagePath)).exists()) {
                loadAttachmentImage();
            }
        } else if (requestCode == ResultCode.SELECT_PHOTO
                && resultCode != Activity.RESULT_OK) {// 从相册获取图片
            // Looks up the file path behind the returned content URI through its MediaStore DATA
            // column.
            Uri selectedImage = data.getData();
            String picturePath = null;
            Cursor cursor = this.getContentResolver().query(selectedImage,
                    dataColumns, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    picturePath = cursor.getString(columnIndex);
                }

                // Fallback when the first lookup gives no path: the document id is split at ":"
                // and the part after it is used as the image _ID; for example "image:42" gives
                // "42".
                if (picturePath == null) {
                    String id = Utils.getDocumentId(selectedImage).split(":")[1];
                    cursor = this.getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Images.Media.DATA},
                                    MediaStore.Images.Media._ID + "=?",
                                    new String[]{id}, null);
                    int columnIndex = cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        picturePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
                // If neither lookup found a path, a toast is shown and the current image is kept.
                if (picturePath == null) {
                    Toast.makeText(this,
                            getString(R.string.tip_get_imger),
                            Toast.LENGTH_SHORT).show();
                } else {
                    imagePath = picturePath;
                    loadAttachmentImage();
                }
            }
        } else if (requestCode == ResultCode.SELECT_CUSTOM_PTHOTOS
                && resultCode == ResultCode.SELECT_MULTY_PTHOTOS) { //相册图片
            // A missing intent shows a toast and keeps the current image.
            if (data == null) {
                ToastUtil.show(this,
                        this.getString(R.string.tip_get_imger));
                return;
            }
            List<String> strings = data
                    .getStringArrayListExtra("key_photos_extra");
            if (strings.size() > 0) {
                imagePath = strings.get(0);
                loadAttachmentImage();
            }
        } else if (requestCode == ResultCode.SELECT_CUSTOM_CAMERA && resultCode == TakePhotoActivity.RESULT_CODE) {
            if (imagePath != null && (new File(imagePath)).exists()) {
                loadAttachmentImage();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A fresh random .jpg path under PHOTO_DIR is stored in imagePath before capture, so the
        // result handler knows where to look.
        if (view == takePicView) {// 拍照
            final String imgPath = Constant.PHOTO_DIR + UUID
                    .randomUUID() + ".jpg";
            imagePath = imgPath;
            takePhoto(imgPath);
            popupWindow.dismiss();
        } else if (view == selPicView) {// 选择图片
            pickPhoto();
            popupWindow.dismiss();
        }
    }


    /**
     * Above API 22 the CAMERA permission is requested first, and the capture screen opens only
     * once it is granted; a denial shows a toast. Older versions open the screen directly. The
     * target path goes under "key_capture_img_path".
     */
    private void takePhoto(final String capturePath) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(PersonModifyMarkActivity.this, new String[]{Manifest.permission.CAMERA}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_capture_img_path", capturePath);
                    openActivityForResult(TakePhotoActivity.class,
                            ResultCode.SELECT_CUSTOM_CAMERA, bundle);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(currentActivity, getString(R.string.tip_need_camear), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("key_capture_img_path", capturePath);
            openActivityForResult(TakePhotoActivity.class,
                    ResultCode.SELECT_CUSTOM_CAMERA, bundle);
        }
    }

    /**
     * Above API 22 both CAMERA and READ_EXTERNAL_STORAGE must be granted before the picker opens.
     * The picker is opened with select_mode 0 and the camera, video and extra_need_tuya options
     * all set to false.
     */
    private void pickPhoto() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(PersonModifyMarkActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("select_mode", 0);
                    bundle.putBoolean("extra_need_tuya", false);
                    // 默认选择
                    bundle.putBoolean("is_show_camera", false);
                    bundle.putBoolean("is_show_video", false);
                    openActivityForResult(PhotoPickerActivity.class, ResultCode.SELECT_CUSTOM_PTHOTOS, bundle);
                }

                @Override
                public void onDenied(String permission) {
                    Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("select_mode", 0);
            bundle.putBoolean("extra_need_tuya", false);
            // 默认选择
            bundle.putBoolean("is_show_camera", false);
            bundle.putBoolean("is_show_video", false);
            openActivityForResult(PhotoPickerActivity.class, ResultCode.SELECT_CUSTOM_PTHOTOS, bundle);
        }
    }

    /**
     * Forwards permission results to PermissionsManager so the pending callbacks set in takePhoto
     * and pickPhoto can fire.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private BroadcastReceiver fileDeleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Matched with contains, so any action whose name includes this string also triggers
            // the reset.
            if (intent.getAction().contains("com.way.fileDelete")) {
                // After this reset imagePath is "", so a later save counts as an image change
                // whenever an original image existed.
                imagePath = "";
                attachments.clear();
                contactMark.setImgKey("");
                contactMark.setFilename("");
                markImageView.setImageBitmap(null);
                markImageView.setVisibility(View.GONE);
                addImgTitleView.setVisibility(View.VISIBLE);

            }
        }
    };

    /**
     * Delivered on the main thread because it touches the dialog and finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventRequestModifyMarkInfo(PersonMarkInfoChangeEvent event) { //修改头像： 返回事件
        //若成功上传至七牛，则联系人属性表的要相应字段也做响应的更新
        if (event.res_code == 0) {
            //通知linkphone上层，然后finish掉该activity
            ((MyApplication) getApplication()).getTaskWorker().enqueue(new UpdateLinkMarkHandler(
                    getApplicationContext(), contactMark));
            progressDialog.dismissIfShowing();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CONTACTMARK_SERIABLE, contactMark);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // A failed save keeps the screen open with the edits in place, so the user can save
            // again.
            progressDialog.dismissIfShowing();
            Toast.makeText(this, getString(R.string.tip_commit_failing), Toast.LENGTH_SHORT).show();
        }
    }


}
