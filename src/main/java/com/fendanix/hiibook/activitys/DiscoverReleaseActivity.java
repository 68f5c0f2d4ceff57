/*
 * Lets the user compose a post from text, up to nine images, one optional non-image file and a set
 * of tags, then queues it for sending. Images live in the attachments list shared with the grid
 * adapter, the single file lives in attachedFile, and the chosen tags are kept as the tag object
 * of tvTagContent. Images come back from the photo picker through onActivityResult, while files
 * arrive as a FileChooseEvent on EventBus, and a local broadcast can remove an image by index.
 * Submitting checks the text and images, then FinishTask builds the post off the main thread,
 * saves it as pending through DiscoverReleaseController, starts the send service and closes the
 * screen.
 */
package com.fendanix.hiibook.activitys;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.DisCoverReleaseAdapter;
import com.fendanix.hiibook.controller.DiscoverReleaseController;
import com.fendanix.hiibook.controller.listener.NodoubleClickListener;
import com.fendanix.hiibook.entitys.DiscoverReadyReleaseBean;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.events.FileChooseEvent;
import com.fendanix.hiibook.filemanager.FileManagerActivity;
import com.fendanix.hiibook.model.DContacts;
import com.fendanix.hiibook.model.DiscoverTagModel;
import com.fendanix.hiibook.model.DiscoveryFile;
import com.fendanix.hiibook.model.DiscoveryPost;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.model.request.DiscoverReleseRequest;
import com.fendanix.hiibook.model.request.Lable;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.FileSizeUtil;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.ImgCompressManager;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.grant.PermissionsManager;
import com.fendanix.hiibook.utils.grant.PermissionsResultAction;
import com.fendanix.hiibook.views.MyBottomMenuDialog;
import com.fendanix.hiibook.views.pageshow.GestureAcitvity;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享动态
 */

public class DiscoverReleaseActivity extends BaseActivity {

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;
    @BindView(R.id.content_edit)
    EditText contentEdit;
    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.release_range_text)
    TextView releaseRangeText;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.tv_tag_title)
    TextView tvTagTitle;
    @BindView(R.id.tv_tag_content)
    TextView tvTagContent;
    @BindView(R.id.rl_addTag)
    RelativeLayout rlAddTag;
    @BindView(R.id.attach_des_tv)
    TextView attachDesTv;
    @BindView(R.id.del_img)//文件
    ImageView delImg;
    @BindView(R.id.doc_container)//文件容器
    RelativeLayout docContainer;
    private String logTag = "DiscoverReleaseActivity";
    /**
     * Tapping this view opens the same help screen as the range text.
     */
    @BindView(R.id.radioCoverView)
    View radioCoverView;

    /**
     * Backing list for the image grid. The adapter holds this same list, so every add or remove
     * here must be followed by adapter.notifyDataSetChanged(). Entries are stored with type 7, and
     * buildPost turns each one into a file of the post.
     */
    private ArrayList<MailAttachment> attachments = new ArrayList<>();
    private DisCoverReleaseAdapter adapter;

    /**
     * Upper bound on images. The picker is asked only for the remaining room: with 3 images
     * already chosen it gets a max of 6. Images delivered by event are refused once the list holds
     * 9.
     */
    private int maxImageCount = 9;
    /**
     * Visibility scope copied into both the request and the post. It starts at 0, and no code in
     * this class assigns another value.
     */
    private int scope = 0;

    /**
     * Created on first use in showAttachMenu and reused after that. Its texts and listener are set
     * again on each show.
     */
    private MyBottomMenuDialog menuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_release_layout);
        ButterKnife.bind(this);
        // Registration lets onEventFileChooseEvent receive picked files; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initViews();
    }

    public void initViews() {
        headerBar.setRightText(getString(R.string.discover_release_menu_right_text));
        delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the single non-image file so that buildPost adds no attachment list. The
                // next picked file creates a fresh object.
                attachedFile = null;
                docContainer.setVisibility(View.GONE);
            }
        });
        rlAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view's tag holds the current tag selection, or null until the tag screen
                // first returns. It is passed along so that screen can show what is already
                // selected.
                ArrayList<DiscoverTagModel> discoverTagModels = (ArrayList<DiscoverTagModel>) tvTagContent.getTag();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("extra_sel_tag", discoverTagModels);
                openActivityForResult(DiscoverAddTagActivity.class, ResultCode.SELECT_CUSTOM_TAG, bundle);
            }
        });
        releaseRangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(DiscoverHelpActivity.class);
            }
        });
        radioCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(DiscoverHelpActivity.class);
            }
        });
        headerBar.setRightTextClickListener(new NodoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Together with the no-double-click listener, this flag lets only one submission
                // run at a time. Each validation failure below sets it back to true so the user
                // can retry, while a started task leaves it false until the screen closes.
                if (canSubmit) {
                    canSubmit = false;
                } else {
                    return;
                }
                DiscoverReleseRequest discoverReleseRequest = new DiscoverReleseRequest();
                discoverReleseRequest.setMsgType(1);
                discoverReleseRequest.setScope(scope);
                // The text is checked before the images, so when both are missing only the text
                // prompt is shown.
                discoverReleseRequest.setContent(contentEdit.getText().toString().trim());
                if (TextUtils.isEmpty(discoverReleseRequest.getContent())) {
                    ToastUtil.show(currentActivity, "说点故事吧!");
                    canSubmit = true;
                    return;
                }
                // Starts with an empty label list so the request never carries null labels when no
                // tags were chosen. Each selected tag becomes a Lable with only its name set.
                discoverReleseRequest.setLabelList(new ArrayList<Lable>());
                ArrayList<DiscoverTagModel> discoverTagModels = (ArrayList<DiscoverTagModel>) tvTagContent.getTag();
                if (discoverTagModels != null) {
                    List<Lable> lableList = new ArrayList<>();

                    for (DiscoverTagModel tagModel : discoverTagModels) {
                        Lable label = new Lable();
                        label.setName(tagModel.getContent());
                        lableList.add(label);
                    }
                    discoverReleseRequest.setLabelList(lableList);
                }
                if (attachments.size() == 0) {
                    ToastUtil.show(currentActivity, "至少选择一张图片哦!");
                    canSubmit = true;
                    return;
                }
                // The request is completed in the background task with the file list built from
                // the current attachments.
                FinishTask finishTask = new FinishTask();
                finishTask.execute(discoverReleseRequest);
            }
        });

        adapter = new DisCoverReleaseAdapter(currentActivity, attachments);
        gridView.setAdapter(adapter);
        adapter.setListener(new DisCoverReleaseAdapter.OnItemClickListener() {
            @Override
            public void onImageClicked(View view, int position, Object model) {
                // Opens the viewer at the clicked position over the full image list.
                startActivity(GestureAcitvity.createIntent(currentActivity, attachments, false, position));
            }

            @Override
            public void onAddClicked(View view, int position) {
                showAttachMenu();
            }
        });

        IntentFilter filter = new IntentFilter();
        // Sent within the app by another screen, asking to drop an image from the grid by index.
        filter.addAction("com.way.fileDelete");
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // reach the receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(fileDeleteReceiver, filter);

    }

    /**
     * Index 0 puts the "on" icon on the first radio child and the "off" icon on the second. Any
     * other index does the reverse. Each button's drawables are cleared before its left drawable
     * is set.
     */
    private void updateRadioIcons(RadioGroup radioGroup, int checkedIndex) {
        if (checkedIndex == 0) {
            RadioButton btn = (RadioButton) radioGroup.getChildAt(0);
            btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_issue_select_on, 0, 0, 0);
            RadioButton btn1 = (RadioButton) radioGroup.getChildAt(1);
            btn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_issue_select_off, 0, 0, 0);
        } else {
            RadioButton btn = (RadioButton) radioGroup.getChildAt(0);
            btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_issue_select_off, 0, 0, 0);
            RadioButton btn1 = (RadioButton) radioGroup.getChildAt(1);
            btn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btn1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_issue_select_on, 0, 0, 0);
        }
    }

    private BroadcastReceiver fileDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contains("com.way.fileDelete")) {
                // A missing index extra defaults to 0, which removes the first image. An index not
                // below the list size is ignored: for example, 5 with 3 images removes nothing.
                int index = intent.getIntExtra("attachIndex", 0);
                if (index < attachments.size()) {
                    attachments.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }

        }
    };

    private void showAttachMenu() {
        if (menuDialog == null) {
            menuDialog = new MyBottomMenuDialog(this,
                    R.style.framedialog);
        }
        // Two menu entries: the first opens the photo picker for the remaining image slots, and
        // the second opens the file chooser.
        String[] strTexts = {getString(R.string.choose_image), getString(R.string.tip_select_file)};
        String[] descStrs = {getString(R.string.headerbg_eggfind_dialog_hint_txt), "可以共享一些文件哦"};

        menuDialog.setMenuTexts(strTexts, descStrs).
                setSelectedMenu(strTexts.length).
                setListener(new MyBottomMenuDialog.BottomStandDilogListener() {

                    @Override
                    public void onItem1Click(View view) {
                        super.onItem1Click(view);
                        requestPickPhotos(maxImageCount - attachments.size());
                    }

                    @Override
                    public void onItem2Click(View view) {
                        super.onItem2Click(view);
                        chooseFile();
                    }
                });
        menuDialog.show();
    }
    
    /**
     * Holds at most one non-image file. It is filled by onEventFileChooseEvent and cleared by the
     * delete icon. buildPost adds it to both the post's file list and its attachment list.
     */
    private DiscoveryFile attachedFile;//选择的文件

    private boolean canSubmit = true;

    /**
     * Runs the slow part of submission off the main thread. buildPost reads each image path for
     * size and dimensions, then the result is stored and sending is triggered.
     */
    class FinishTask extends SafeTask<DiscoverReleseRequest, String, DiscoverReadyReleaseBean> {
        @Override
        protected DiscoverReadyReleaseBean doInBackground(DiscoverReleseRequest... params) throws Exception {
            DiscoveryPost post = buildPost(params[0]);
            // Copies the built file list into the request so that the stored request JSON carries
            // the same files as the post.
            params[0].setFileList(post.getFileList());
            DiscoverReadyReleaseBean bean = new DiscoverReadyReleaseBean();
            bean.setData(GsonUtils.toJson(post));
            bean.setDiscoveryPost(post);
            // The bean is saved as pending under the current user's email. Sending happens
            // afterwards through the service started in onPostExecute.
            bean.setStatus(DiscoverReleaseController.STATUS_PENDING);
            bean.setRequestData(GsonUtils.toJson(params[0]));

            DiscoverReleaseController.getInstance().saveReleaseBean(userLocal.getEmail(), bean);
            return bean;
        }

        @Override
        protected void onPostExecute(DiscoverReadyReleaseBean bean, Exception e) throws Exception {
            super.onPostExecute(bean, e);
            // A null bean starts no send service, but the screen closes in either case.
            if (bean != null) {
                DiscoverReleaseController.getInstance().startSendService();
            }
            finish();
        }
    }

    /**
     * 构建发布对象
     */
    private DiscoveryPost buildPost(DiscoverReleseRequest params) {
        // Builds the post from the request text and scope, the current time, and a contact holding
        // the local user's email, portrait path and virtual name. Each grid image becomes a file
        // of type 7. Its size comes from FileSizeUtil, and its width and height come from the
        // first two values of ImgCompressManager.getImageSize.
        DiscoveryPost discoveryModel = new DiscoveryPost();
        discoveryModel.setContent(params.getContent());
        discoveryModel.setTime(System.currentTimeMillis());
        DContacts dContacts = new DContacts();
        dContacts.email = userLocal.getEmail();
        dContacts.portraitPath = userLocal.getPortraitPath();
        dContacts.rname = userLocal.getUserVirtualName();
        discoveryModel.setContacts(dContacts);

        ArrayList<DiscoveryFile> fileList = new ArrayList<>();

        for (MailAttachment data : attachments) {

            DiscoveryFile file = new DiscoveryFile();
            file.setFileName(data.getName());
            file.setFilePath(data.getPath());
            file.setFileType(7);
            file.setFileSize(FileSizeUtil.getFileSize(file.getFilePath(), 1) + "");
            int[] attr = ImgCompressManager.getInstance().getImageSize(file.getFilePath());
            file.setWidth(attr[0] + "");
            file.setHeight(attr[1] + "");
            fileList.add(file);
        }

        ArrayList<DiscoveryFile> attaList = new ArrayList<>();
        if (attachedFile != null) {
            // The attached file's size is filled in here because onEventFileChooseEvent sets only
            // its type, path and name. The file is listed after the images in the file list, and
            // alone in the attachment list.
            attachedFile.setFileSize(FileSizeUtil.getFileSize(attachedFile.getFilePath(), 1) + "");
            fileList.add(attachedFile);
            attaList.add(attachedFile);
            discoveryModel.setAttaList(attaList);
        }
        // New posts start with zero praise and message type 1, matching the request.
        discoveryModel.setPraiseCount(0);
        discoveryModel.setFileList(fileList);
        discoveryModel.setMsgType(1);
        discoveryModel.setScope(params.getScope());
        return discoveryModel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A multi-select result returns a list of paths; the camera result returns one path under
        // a different result code. Each path becomes a type-7 attachment named after its file. No
        // count check happens here; the limit was passed to the picker as max_num.
        if (requestCode == ResultCode.SELECT_CUSTOM_PTHOTOS) {
            if (resultCode == ResultCode.SELECT_MULTY_PTHOTOS) {
                ArrayList<String> images = data.getStringArrayListExtra("key_photos_extra");
                for (String s : images) {
                    MailAttachment mailAttachment = new MailAttachment();
                    mailAttachment.setPath(s);
                    mailAttachment.setName(FileUtils.getFileName(mailAttachment.getPath()));
                    mailAttachment.setType(7);
                    attachments.add(mailAttachment);

                }
                adapter.notifyDataSetChanged();
            } else if (resultCode == ResultCode.SELECT_TUYA) {
                String cameraPath = data.getStringExtra("selCamera");
                MailAttachment mailAttachment = new MailAttachment();
                mailAttachment.setPath(cameraPath);
                mailAttachment.setName(FileUtils.getFileName(mailAttachment.getPath()));
                mailAttachment.setType(7);
                attachments.add(mailAttachment);
                adapter.notifyDataSetChanged();
            }

        } else if (requestCode == ResultCode.SELECT_CUSTOM_TAG) {
            // The tag screen returns the full selection, which replaces the previous one. For
            // example, tags a and b display as "a; b; ". A null list empties the text and clears
            // the stored tags.
            if (resultCode == ResultCode.SELECT_CUSTOM_TAG) {
                ArrayList<DiscoverTagModel> selTagModels = data.getParcelableArrayListExtra("extra_sel_tag");
                StringBuilder stringBuilder = new StringBuilder();
                if (selTagModels != null) {
                    for (DiscoverTagModel selTagModel : selTagModels) {
                        stringBuilder.append(selTagModel.getContent()).append(";").append(" ");
                    }
                }
                tvTagContent.setTag(selTagModels);
                tvTagContent.setText(stringBuilder.toString());

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus and receiver registrations made in onCreate/initViews.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fileDeleteReceiver);
    }

    /**
     * 选择图片，拍照
     */
    private void startPhotoPicker(int maxNum) {
        // Opens the picker in select mode 1, limited to maxNum, with the camera shown and the
        // video and tuya extras off. Its result comes back to onActivityResult under
        // SELECT_CUSTOM_PTHOTOS.
        Intent intent = new Intent(DiscoverReleaseActivity.this, PhotoPickerActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("select_mode", 1);
        extras.putInt("max_num", maxNum);
        extras.putBoolean("extra_need_tuya", false);
        extras.putBoolean("is_show_camera", true);
        extras.putBoolean("extra_tuya_need_voice", false);
        extras.putBoolean("is_show_video", false);
        intent.putExtras(extras);
        startActivityForResult(intent, ResultCode.SELECT_CUSTOM_PTHOTOS);
    }


    /**
     * 选择文件
     */
    private void chooseFile() {
        // On API levels above 22, storage permissions are requested first and the file manager
        // opens only once they are granted; older levels open it directly. Picked files are
        // handled in onEventFileChooseEvent, because onActivityResult has no branch for
        // SELECT_PHONE_ATTACH.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_sel_max_num_type", 1);
                            openActivityForResult(FileManagerActivity.class, ResultCode.SELECT_PHONE_ATTACH, bundle);
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast.makeText(currentActivity, getString(R.string.tv_no_permisson_read_phone_file), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_sel_max_num_type", 1);
            openActivityForResult(FileManagerActivity.class, ResultCode.SELECT_PHONE_ATTACH, bundle);
        }
    }

    private void requestPickPhotos(int maxNum) {
        // Camera and storage permissions follow the same pattern before the photo picker opens. A
        // denial only shows a toast.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionsManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            startPhotoPicker(maxNum);
                        }

                        @Override
                        public void onDenied(String permission) {
                            Toast.makeText(currentActivity, getString(R.string.tip_need_open_camera_permissions), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            startPhotoPicker(maxNum);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards permission results to PermissionsManager so that the callbacks passed in
        // chooseFile and requestPickPhotos can run.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventFileChooseEvent(FileChooseEvent event) {
        // Empty events are ignored. When several paths are delivered, only the first is used.
        if (event == null || event.getFilePathList() == null || event.getFilePathList().size() == 0) {
            return;
        }
        String filePaht = event.getFilePathList().get(0);
        int fileType = FileTypeUtil.getFileType(filePaht);
        MailAttachment mailAttachment = new MailAttachment();
        mailAttachment.setName(FileUtils.getFileName(filePaht));
        mailAttachment.setType(fileType);
        mailAttachment.setPath(filePaht);
        // Images go to the grid up to maxImageCount; with 9 already present, the new one is
        // dropped with a toast. Any other type replaces the single attached file, reusing the
        // existing object, and its name is shown in the file row, which is made visible.
        if (fileType == 7) {//图片与其他文件分开处理
            if (attachments.size() < maxImageCount) {
                attachments.add(mailAttachment);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(currentActivity, "选择图片已达上限");
            }
        } else {
            if (attachedFile == null) {
                attachedFile = new DiscoveryFile();
            }
            attachedFile.setFileType(mailAttachment.getType());
            attachedFile.setFilePath(mailAttachment.getPath());
            attachedFile.setFileName(mailAttachment.getName());
            attachDesTv.setText(attachedFile.getFileName());
            docContainer.setVisibility(View.VISIBLE);
        }
    }
}
