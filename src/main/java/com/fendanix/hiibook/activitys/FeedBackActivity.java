/*
 * Collects a feedback text and a list of attachments, then hands both to MailSendController to be
 * mailed as one message. Attachments come back through onActivityResult from three screens: the
 * camera, a photo picker and an attachment-selection screen. Each result appends MailAttachment
 * entries to the shared attachments list, which the grid adapter displays, and refreshAttachGrid
 * resizes the grid to one fixed-width column per entry. One PopupWindow is reused for two menus,
 * adding an attachment and viewing or deleting a tapped one, and selectedAttachIndex carries the
 * tapped position between them. The send listener is registered only between onResume and onPause,
 * and sendRequested gates the completion toast.
 */
package com.fendanix.hiibook.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fsck.k9.Account;
import com.fsck.k9.controller.MessagingListener;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.SendMailAttachListAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.listener.IMailSelAttachListener;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener {

    /**
     * Free feedback text; its trimmed value decides, together with the attachment count, whether
     * sendFeedback sends anything.
     */
    private EditText contentEdit;

    private Bitmap head2;

    /**
     * Screen metrics whose density converts the fixed 69dp attachment column width to pixels in
     * refreshAttachGrid.
     */
    private DisplayMetrics dm;

    private Button menuButton;

    private Button backButton;

    private TextView titleView;

    /**
     * attachDescriptionView is shown only while the list is empty and, like addAttachView, opens
     * the add-attachment popup when tapped.
     */
    private TextView attachDescriptionView, addAttachView;

    private GridView attachGrid;

    private SendMailAttachListAdapter attachAdapter;

    private PackageManager packageManager;

    /**
     * Holds this app's package info for the version line in the feedback body; it stays null if
     * the lookup in onCreate fails.
     */
    private PackageInfo packageInfo;

    private String logTag = "FeedBackActivity";

    private final int requestCodeReserved = 101;

    /**
     * Request code for the camera capture; onActivityResult pairs it with RESULT_OK before reading
     * photoPath.
     */
    private final int requestCodeCamera = 103;

    /**
     * Request code for the attachment-selection screen, whose result carries a JSON list under
     * "selAttach".
     */
    private final int requestCodeAttachSelect = 104;

    /**
     * Popup menu rows, looked up once when their popup is first inflated and null before that;
     * onClick matches them by identity.
     */
    private View selPicItem, takePicItem, takeVideoItem, deleteAttachItem, seeAttachItem;

    /**
     * A single window shared by both menus; showAttachPopup swaps its content view instead of
     * creating a second window.
     */
    private PopupWindow popupWindow = null;

    /**
     * Inflated views are cached so each menu's rows and listeners are set up only once.
     */
    private View attachPopupView;

    private View editAttachPopupView;

    // 附件列表list
    private List<MailAttachment> attachments = new ArrayList<MailAttachment>();

    /**
     * Position of the attachment the user tapped, set by attachSelListener; -1 means none, and it
     * is reset to -1 after a delete.
     */
    private int selectedAttachIndex = -1;

    /**
     * Set only once sendFeedback actually queues a message, so the completion callback reacts only
     * to sends started from here.
     */
    private boolean sendRequested = false;

    /**
     * Builds the launch intent; the account's UUID is stored under the "account" extra, and a null
     * account leaves the extra out.
     */
    public static Intent createIntent(Context context, Account account) {
        Intent i = new Intent(context, FeedBackActivity.class);
        if (account != null)
            i.putExtra("account", account.getUuid());
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        // dm must be filled before initViews runs, because that calls
        // refreshAttachGrid, which reads dm.density.
        dm = new DisplayMetrics();
        // 得到显示屏的宽高
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 初始化控件;
        initViews();
        initListeners();
        packageManager = this.getPackageManager();

        // If the lookup fails, packageInfo stays null, and sendFeedback then sends the
        // feedback without the device and version block.
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the shared title bar: the back button becomes a close button and the menu button
     * becomes the visible send action.
     */
    private void initViews() {

        View titleView = findViewById(R.id.main_title);
        titleView.setBackgroundResource(R.drawable.main_title_bg);

        backButton = (Button) titleView.findViewById(R.id.back);
        this.titleView = (TextView) titleView.findViewById(R.id.title);
        menuButton = (Button) titleView.findViewById(R.id.menu);

        backButton.setBackgroundResource(R.drawable.button_writemail_close_sel);
        menuButton.setText(getResources().getString(R.string.feed_back_menu_text));
        menuButton.setVisibility(View.VISIBLE);
        this.titleView.setText(getString(R.string.main_right_feedback));

        attachDescriptionView = (TextView) findViewById(R.id.attachDescription);
        addAttachView = (TextView) findViewById(R.id.attachAdd);

        // The grid sits inside the grid_receivers include, so it is looked up within that view
        // rather than on the whole layout.
        attachGrid = (GridView) findViewById(R.id.grid_receivers).findViewById(R.id.grid);
        // The adapter is given the attachments list itself, so later add, addAll and remove calls
        // followed by notifyDataSetChanged are what update the grid.
        attachAdapter = new SendMailAttachListAdapter(this, attachments);
        attachAdapter.setAttachListener(attachSelListener);
        attachGrid.setAdapter(attachAdapter);

        contentEdit = (EditText) findViewById(R.id.content);

        // With the list still empty, this hides the grid and shows the description text.
        refreshAttachGrid(0);
    }

    private void initListeners() {

        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        addAttachView.setOnClickListener(this);
        attachDescriptionView.setOnClickListener(this);

        // Clears the hint while the field has focus and restores it when focus leaves.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    contentEdit.setHint("");
                } else {
                    contentEdit.setHint(getResources().getString(R.string.feed_back_content));
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so send callbacks reach this activity only while
        // it is in the foreground.
        MailSendController.getInstance(getApplication()).addSendListener(sendListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MailSendController.getInstance(getApplication()).removeSendListener(sendListener);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Dispatches results from the camera, the photo picker and the attachment screen; each path
     * appends to attachments and resizes the grid.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.info(logTag, "resultCode:" + resultCode + " " + requestCode);
        Uri uri = null;
        // With no logged-in user, results of every request code are dropped, since each attachment
        // records the user's email.
        if (userLocal == null) {
            Toast.makeText(this, R.string.tip_repeat_login, Toast.LENGTH_SHORT).show();
            return;
        }
        // The camera was given photoPath as its output file, so the file is checked first; the
        // data URI is only a fallback when no file was written there.
        if (resultCode == RESULT_OK && requestCode == requestCodeCamera) {// 拍照附件.保存到文件中 .
            File lastFile = new File(photoPath);
            if (lastFile.exists()) {
                String path = photoPath;
                // idx is the position of the last slash; for a path ending in "/x/123.jpg",
                // substring(idx + 1) in the log yields "123.jpg".
                int idx = path.lastIndexOf("/");
                Log.info(logTag, "take pic end:" + path + " " + path.substring(idx + 1));
                MailAttachment attach = new MailAttachment();
                attach.setPath(path);
                attach.setName(path.substring(idx));
                attach.setEmail(userLocal.getEmail());
                attach.setType(7);
                // The grid is sized with delta 1 before the add, so the count already includes the
                // new entry: with two attachments it lays out three columns.
                refreshAttachGrid(1);
                attachments.add(attach);
                attachAdapter.notifyDataSetChanged();
                return;
            }
            // uri was just set to null, so this branch always runs and takes the URI from the
            // returned intent, if any.
            if (uri == null) {
                if (data != null) {
                    uri = data.getData();
                }
                if (uri == null) {
                    Toast.makeText(this, "get img uri failed", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Resolves the returned URI to a file path by reading the MediaStore DATA column of
            // the first row; a null cursor adds nothing.
            Cursor imagecursor = getContentResolver().query(uri, dataColumns, null, null, null);
            if (imagecursor != null) {
                int idx = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                imagecursor.moveToFirst();
                String path = imagecursor.getString(idx);
                imagecursor.close();
                idx = path.lastIndexOf("/");
                Log.info(logTag, "take pic end:" + path + " " + path.substring(idx + 1));
                MailAttachment attach = new MailAttachment();
                attach.setPath(path);
                attach.setName(path.substring(idx));
                attach.setEmail(userLocal.getEmail());
                attach.setType(7);
                refreshAttachGrid(1);
                attachments.add(attach);
                attachAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == ResultCode.SELECT_CUSTOM_PTHOTOS && resultCode == ResultCode.SELECT_MULTY_PTHOTOS) {
            if (data == null) {
                ToastUtil.showShortToast(FeedBackActivity.this, getString(R.string.tip_select_pic_failed));
                return;
            }
            List<String> resultList = data.getStringArrayListExtra("key_photos_extra");
            // An empty path list adds nothing and shows no message.
            if (resultList.size() > 0) {
                String path = resultList.get(0);
                MailAttachment attach = new MailAttachment();
                attach.setPath(path);
                attach.setName(path.substring(path.lastIndexOf("/") + 1));
                attach.setEmail(userLocal.getEmail());
                attach.setType(7);
                refreshAttachGrid(1);
                attachments.add(attach);
                attachAdapter.notifyDataSetChanged();
            }
        }

        // A separate if rather than an else-if, so it is tested after, and independently of, the
        // branches above.
        if (data != null && requestCode == requestCodeAttachSelect) {// 选择附件列表
            String attachJson = data.getExtras().getString("selAttach");
            List<MailAttachment> attachList = GsonUtils.getListMailAttachment(attachJson);
            // If the JSON does not parse into a list, the grid and list are left unchanged and
            // only a log line is written.
            if (attachList != null) {
                // Called with the number of parsed entries before addAll, matching the count the
                // list will have once they are appended.
                refreshAttachGrid(attachList.size());
                attachments.addAll(attachList);
                attachAdapter.notifyDataSetChanged();
            } else {
                Log.info(logTag, "gson解析为Null " + attachJson);
            }
        }
    }

    /**
     * Sizes the grid for attachments.size() + delta, so callers can pass the number of entries
     * they are about to add. The grid is a single row of cnt columns, each 69dp wide. For example,
     * with density 2 and cnt 3 the width is 69*3*2 = 414px and each column is 138px; with cnt 0
     * the grid is hidden and the description is shown.
     */
    private void refreshAttachGrid(int delta) {

        int cnt = attachments.size() + delta;
        if (cnt <= 0) {
            attachGrid.setVisibility(View.GONE);
            attachDescriptionView.setVisibility(View.VISIBLE);
        } else {
            attachGrid.setVisibility(View.VISIBLE);
            attachDescriptionView.setVisibility(View.GONE);
        }
        float density = dm.density;
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams((int) (69 * cnt * density), LayoutParams.WRAP_CONTENT);
        attachGrid.setLayoutParams(par);
        attachGrid.setColumnWidth((int) (69 * density));
        attachGrid.setNumColumns(cnt);
    }

    /**
     * Appends a device and version block to the typed text when packageInfo is available, then
     * queues the mail and closes the screen. It refuses only when the text is blank and there are
     * no attachments.
     */
    private void sendFeedback() {

        String content = contentEdit.getText().toString().trim();
        // 设备信息不计入反馈内容
        boolean contentEmpty = content.contentEquals("");

        if (packageInfo != null) {
            // Each label string is joined directly to its value, so any spacing or line breaks
            // come only from the string resources.
            StringBuffer buffer = new StringBuffer();
            buffer.append(getString(R.string.tel_serial_number) + android.os.Build.MODEL);
            buffer.append(getString(R.string.tel_sdk_version) + android.os.Build.VERSION.SDK_INT);
            buffer.append(getString(R.string.tel_system_version) + android.os.Build.VERSION.RELEASE);
            buffer.append(getString(R.string.tel_app_version) + packageInfo.versionName + getString(R.string.tel_come_from)
                    + "Android");
            content += buffer.toString();
        }

        if (contentEmpty && attachments.size() < 1) {
            Toast.makeText(this, getString(R.string.tip_option), Toast.LENGTH_SHORT).show();
        } else {
            // Set before queuing so that the send listener's completion callback knows this screen
            // asked for a send.
            sendRequested = true;
            // Passes the live attachments list, a fixed subject and a fixed recipient; the text
            // body includes the device block whenever it was built.
            MailSendController.getInstance(getApplication()).sendMailToRecipient(mailAccount, userLocal, attachments,
                    "意见反馈", content, "", "feedback@mail.example", null, null);

            // The screen closes right after queuing; the send itself continues in
            // MailSendController.
            finish();
        }
    }

    /**
     * Routes clicks by view identity for the title buttons, the add-attachment entry points and
     * the rows of both popup menus.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            hideKeyboard();
            finish();
        } else if (v == addAttachView || v == attachDescriptionView) {
            showAttachPopup(1);
        } else if (v == menuButton) {
            hideKeyboard();
            sendFeedback();
        } else if (v == selPicItem) {
            pickPhoto();
            popupWindow.dismiss();
        } else if (v == takePicItem) {
            takePhoto();
            popupWindow.dismiss();
        } else if (v == takeVideoItem) {
            // Opens the attachment-selection screen; its result comes back under
            // requestCodeAttachSelect.
            startActivityForResult(AddAttachActivity.createIntent(FeedBackActivity.this, null), requestCodeAttachSelect);
        } else if (v == seeAttachItem) {
            // Wraps only the tapped attachment in a one-item message so the gallery opens on it at
            // position 0.
            MailUserMessage mum = new MailUserMessage();
            List<MailAttachment> attches = new ArrayList<MailAttachment>();
            attches.add(attachments.get(selectedAttachIndex));
            mum.setAttachs(attches);
            startActivity(AttachPicGalleryActivity.createIntent(FeedBackActivity.this, mum, null, 0));
        } else if (v == deleteAttachItem) {
            // Removes by the index stored by attachSelListener, then resizes the grid with delta 0
            // because the removal has already happened.
            attachments.remove(selectedAttachIndex);
            selectedAttachIndex = -1;
            attachAdapter.notifyDataSetChanged();
            refreshAttachGrid(0);
            popupWindow.dismiss();
        }
    }

    private String photoPath = "";

    /**
     * Makes sure IMAGE_DIR exists, then launches the camera with a timestamp-named output file in
     * it. On API levels above LOLLIPOP_MR1, camera permission is requested first and the launch
     * runs only in onGranted.
     */
    private void takePhoto() {
        File fd = new File(Constant.IMAGE_DIR);
        if (!fd.exists())
            fd.mkdirs();

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            MyApplication.getInstance().setBackToFront(true);
                            // photoPath is a field because onActivityResult reads it later to find
                            // the captured file.
                            photoPath = Constant.IMAGE_DIR + System.currentTimeMillis() + ".jpg";
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);// action is capture
                            // EXTRA_OUTPUT makes the camera write the full image to photoPath,
                            // which is the file onActivityResult checks for.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                            intent.putExtra("orientation", 0);
                            startActivityForResult(intent, requestCodeCamera);
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast.makeText(currentActivity, getString(R.string.tip_open_permission), Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            MyApplication.getInstance().setBackToFront(true);
            photoPath = Constant.IMAGE_DIR + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);// action is capture
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            intent.putExtra("orientation", 0);
            startActivityForResult(intent, requestCodeCamera);
        }
    }

    /**
     * Opens PhotoPickerActivity with camera and video hidden; on API levels above LOLLIPOP_MR1 it
     * first needs storage read permission. The result returns under SELECT_CUSTOM_PTHOTOS.
     */
    private void pickPhoto() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("select_mode", 0);
                            bundle.putBoolean("extra_need_tuya", false);
                            bundle.putBoolean("is_show_camera", false);
                            bundle.putBoolean("is_show_video", false);
                            openActivityForResult(PhotoPickerActivity.class, ResultCode.SELECT_CUSTOM_PTHOTOS, bundle);
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast.makeText(currentActivity, getString(R.string.tip_open_permission), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("select_mode", 0);
            bundle.putBoolean("extra_need_tuya", false);
            bundle.putBoolean("is_show_camera", false);
            bundle.putBoolean("is_show_video", false);
            openActivityForResult(PhotoPickerActivity.class, ResultCode.SELECT_CUSTOM_PTHOTOS, bundle);
        }
    }

    /**
     * Forwards permission results so PermissionsManager can run the pending onGranted or onDenied
     * callback set up in takePhoto or pickPhoto.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    // 选择器
    private void showAttachPopup(int type) {
        hideKeyboard();
        View popupView = null;
        switch (type) {
            case 1:
                if (attachPopupView == null) {
                    attachPopupView = LayoutInflater.from(this).inflate(R.layout.mail_chat_pop_pic1, null);
                    TextView title = (TextView) attachPopupView.findViewById(R.id.title);
                    title.setText(getString(R.string.title_add_attachement));
                    attachPopupView.setOnClickListener(null);
                    // A tap on the dimmed background dismisses the popup.
                    attachPopupView.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    selPicItem = attachPopupView.findViewById(R.id.selPic);
                    takePicItem = attachPopupView.findViewById(R.id.takePic);
                    if (takePicItem != null) {
                        ((ImageView) takePicItem.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_takepic_sel);
                        ((TextView) takePicItem.findViewById(R.id.textView1)).setText(getString(R.string.mail_chat_pop_picTakePic));
                    }
                    takeVideoItem = attachPopupView.findViewById(R.id.takeVideo);
                    if (takeVideoItem != null) {
                        ((ImageView) takeVideoItem.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_attach_sel);
                        ((TextView) takeVideoItem.findViewById(R.id.textView1)).setText(getString(R.string.mail_chat_pop_attachEmail));
                    }
                    // Menu rows report to this activity's onClick, which tells them apart by
                    // comparing against the cached fields.
                    selPicItem.setOnClickListener(this);
                    takePicItem.setOnClickListener(this);
                    takeVideoItem.setOnClickListener(this);
                }
                popupView = attachPopupView;
                break;
            case 2:
                if (editAttachPopupView == null) {
                    editAttachPopupView = LayoutInflater.from(this).inflate(R.layout.mail_send_pop_editattach, null);
                    editAttachPopupView.setOnClickListener(null);
                    editAttachPopupView.findViewById(R.id.pop_bg).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    seeAttachItem = editAttachPopupView.findViewById(R.id.seeAttach);
                    if (seeAttachItem != null) {
                        ((ImageView) seeAttachItem.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_preview_sel);
                        ((TextView) seeAttachItem.findViewById(R.id.textView1)).setText(getString(R.string.mail_chat_pop_attachSee));
                    }
                    deleteAttachItem = editAttachPopupView.findViewById(R.id.deleteAttach);
                    if (deleteAttachItem != null) {
                        ((ImageView) deleteAttachItem.findViewById(R.id.imageView1)).setImageResource(R.drawable.pop_item_delete_sel);
                        ((TextView) deleteAttachItem.findViewById(R.id.textView1)).setText(getString(R.string.mail_chat_pop_attachDelete));
                    }
                    seeAttachItem.setOnClickListener(FeedBackActivity.this);
                    deleteAttachItem.setOnClickListener(FeedBackActivity.this);
                }
                popupView = editAttachPopupView;
                break;
            default:
                break;
        }

        // The window is created once with whichever menu is shown first; later calls only replace
        // its content view. Focus ends up true because the second setFocusable call wins.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set so that touches outside the content can dismiss the
            // window.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setFocusable(true);
        } else {
            popupWindow.setContentView(popupView);
        }
        // The anchor view only supplies the window token; the popup is placed at the bottom centre
        // of the screen.
        popupWindow.showAtLocation(addAttachView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Each callback posts its work with runOnUiThread because toasts and finish must run on the
     * main thread.
     */
    private MessagingListener sendListener = new MessagingListener() {

        @Override
        public void sendPendingMessagesStarted(Account account) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(FeedBackActivity.this, getString(R.string.tip_start_send), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void sendPendingMessagesCompleted(Account account) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only sends queued from this screen close it with the sent message; other
                    // pending sends leave it open.
                    if (sendRequested) {
                        Toast.makeText(FeedBackActivity.this, getString(R.string.tip_mail_has_send), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        }

        @Override
        public void sendPendingMessagesFailed(Account account) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(FeedBackActivity.this, getString(R.string.tip_mail_send_failed), Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * The adapter reports which attachment was tapped; its index is kept for the see and delete
     * rows, and then the edit menu is shown.
     */
    private IMailSelAttachListener attachSelListener = new IMailSelAttachListener() {
        @Override
        public void onAttachSelected(MailAttachment attachment, int index) {
            FeedBackActivity.this.selectedAttachIndex = index;
            showAttachPopup(2);
        }
    };

}
