/*
 * A screen for writing one mail to a single recipient, with a subject, a body and a horizontal
 * strip of attachments. onCreateView inflates the layout once and keeps it, finds the account from
 * the current user, then fills the fields from a draft or from a quoted reply built on a worker
 * thread and passed back through the mhand handler. Attachments come back in onActivityResult from
 * the gallery, camera, doodle and attachment-picker screens. Each is appended to selAttach, the
 * list the grid adapter also holds, and updateGridView resizes the grid to match. The send button
 * queues the mail through MailSendController and empties the draft; leaving the screen writes any
 * typed text back into draftMessage in onDestroyView.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AddAttachActivity;
import com.fendanix.hiibook.activitys.AttachPicGalleryActivity;
import com.fendanix.hiibook.activitys.BaseActivity;
import com.fendanix.hiibook.activitys.TuyaActivity;
import com.fendanix.hiibook.adapters.SendMailAttachListAdapter;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.listener.IMailSelAttachListener;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.views.pageshow.GestureAcitvity;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.Utils;
import com.fendanix.hiibook.views.CustomRelativeLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 邮件写信类
 *
 */
public class MailchatSendFragment extends BaseFragment implements View.OnClickListener {

    /**
     * To人
     */
    private String toSender;

    /**
     * 当前账户
     */
    private Account account;
    private Button backButton;
    private Button munuButton;
    private EditText subjectEdit;
    private EditText contentEdit;
    private TextView mainTitle;
    private TextView attachAddView;
    private View rootView;
    /**
     * Exit animation that closePage plays; when it ends, the listener set in onCreateView hides
     * the keyboard and pops the back stack, so the page closes only after the animation finishes.
     */
    private Animation animationOunt;
    private final String tag = "MailchatSendFragment";
    private UserLocal currentUser;
    /**
     * Filled once in onCreateView; updateGridView reads its density to turn the 69dp item width
     * into pixels.
     */
    private DisplayMetrics displayMetrics;
    private GridView gridView;
    private SendMailAttachListAdapter attachListAdapter;
    /**
     * The adapter is built with this same list instance, so every change here must be followed by
     * notifyDataSetChanged, and the field must not be reassigned or the grid would stop seeing
     * updates.
     */
    private List<MailAttachment> selAttach = new ArrayList<MailAttachment>();
    /**
     * One popup is shared by the add-attachment menu and the edit-attachment menu; selPopupWindow
     * swaps its content view between them.
     */
    private PopupWindow popWindowSel;
    /**
     * These menu views stay null until selPopupWindow first inflates them; onClick tells them
     * apart by comparing view identity.
     */
    private View addOthersView;
    private View fromPhotoView;
    private View fromCameraView;
    private View fromAttachView;
    private View editAttach;
    private View seeAttach;
    private View deleteAttach;

    /**
     * 草稿箱信息
     */
    private MailUserMessage draftMessage;

    /**
     * Index into selAttach of the attachment last tapped in the grid, or -1 when none; the preview
     * and delete branches of onClick read it.
     */
    private int currentSelAttachPositon = -1;

    public MailUserMessage getDraftMessage() {
        return draftMessage;
    }

    /**
     * Must be set before the first onCreateView, because initDraftAttach copies the draft into the
     * fields only when the view is first inflated; this object is later changed in place on send
     * and in onDestroyView.
     */
    public void setDraftMessage(MailUserMessage draftMessage) {
        this.draftMessage = draftMessage;
    }

    /**
     * Message being replied to; it is used to prefill the subject and a quoted body only when
     * there is no draft.
     */
    private MailUserMessage currentMailMessage;

    /**
     * Must be set before the view is created, since initView shows it as the title; it is also
     * stored as both the receiver and the to-person of the draft and the send request.
     */
    public void setToSender(String toSender) {
        this.toSender = toSender;

    }

    /**
     * onCreateView overwrites this value whenever it can find a current user, so it lasts only
     * when no user is found.
     */
    public void setAccount(Account account) {
        this.account = account;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated only for the first call; later calls return the cached rootView
        // (detached from its parent in onDestroyView), so text and attachments typed earlier
        // survive a return from the back stack.
        if (rootView == null) {
            animationOunt = AnimationUtils.loadAnimation(getActivity(), R.anim.mailchat_menu_send_hide);
            animationOunt.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The keyboard is hidden before the pop so it does not stay open over the
                    // screen underneath.
                    toggleKeyboard(false);
                    FragmentManager fm = getFragmentManager();
                    if (fm != null) {
                        fm.popBackStack();
                    }
                }
            });
            rootView = inflater.inflate(R.layout.mail_chat_send, container, false);
            // Setting a null click listener still marks the view clickable, so touches on empty
            // areas are consumed here instead of reaching the views underneath.
            rootView.setOnClickListener(null);
            // The user comes from the hosting BaseActivity, or from the application when the
            // activity has none; the account is then looked up by the user's mail UUID.
            currentUser = ((BaseActivity) (getActivity())).getUserLocal();
            if (currentUser != null) {
                account = Preferences.getPreferences(getActivity()).getAccount(currentUser.getMailUuid());
            } else {
                currentUser = ((MyApplication) (getActivity().getApplication())).getCurrentUser();
                if (currentUser != null) {
                    account = Preferences.getPreferences(getActivity()).getAccount(currentUser.getMailUuid());
                }
            }
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Order matters: initView creates the edit fields and adapter that initDraftAttach
            // then writes into.
            initView(rootView);
            initListener();
            initDraftAttach();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // When subject, body and attachments are all empty, an existing draft is only marked
        // deleted; otherwise the draft is created if needed and overwritten with the trimmed text,
        // the recipient and the current time.
        if (contentEdit.getText().toString().trim().contentEquals("") && subjectEdit.getText().toString().trim().contentEquals("") && selAttach.size() == 0) {
            if (draftMessage != null) {
                draftMessage.getMailMessage().setDelete(true);
            }
        } else {
            if (draftMessage == null) {
                draftMessage = new MailUserMessage();
                MailMessage mailMsg = new MailMessage();
                draftMessage.setMailMessage(mailMsg);
            }
            draftMessage.getMailMessage().setContent(contentEdit.getText().toString().trim());
            // The preview text is the whole trimmed body, the same string stored as the content.
            draftMessage.getMailMessage().setPreviewContent(contentEdit.getText().toString().trim());
            draftMessage.getMailMessage().setTitle(subjectEdit.getText().toString().trim());
            draftMessage.getMailMessage().setSender(currentUser.getEmail());
            draftMessage.getMailMessage().setToPerson(toSender);
            draftMessage.getMailMessage().setReceiver(toSender);
            draftMessage.getMailMessage().setEmail(currentUser.getEmail());
            draftMessage.getMailMessage().setTime(System.currentTimeMillis());
            // hasAttach and the attachment list are kept in step: an empty selection is stored as
            // null with the flag false.
            if (selAttach.size() > 0) {
                draftMessage.getMailMessage().setHasAttach(true);
                draftMessage.setAttachs(selAttach);
            } else {
                draftMessage.getMailMessage().setHasAttach(false);
                draftMessage.setAttachs(null);
            }
        }
        // A view that still has a parent cannot be added to another container, so the cached
        // rootView is removed here to let onCreateView return it next time.
        if (rootView != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);// 将原布局从父容器中移除

    }

    /**
     * Sets up the title bar as a compose bar: the title shows the recipient, and the menu button
     * is restyled and shown as the send button.
     */
    private void initView(View view) {
        View daohangView = view.findViewById(R.id.main_title);
        backButton = (Button) daohangView.findViewById(R.id.back);
        mainTitle = (TextView) daohangView.findViewById(R.id.title);
        mainTitle.setOnClickListener(null);
        mainTitle.setText(toSender);
        munuButton = (Button) daohangView.findViewById(R.id.menu);
        backButton.setBackgroundResource(R.drawable.button_mail_rly_back_sel);
        munuButton.setBackgroundResource(R.drawable.button_mail_rly_ok_sel);
        munuButton.setVisibility(View.VISIBLE);
        attachAddView = (TextView) view.findViewById(R.id.attachAdd);
        subjectEdit = (EditText) view.findViewById(R.id.subject);
        contentEdit = (EditText) view.findViewById(R.id.content);
        // The attachment grid sits inside an included receivers layout, so it is looked up through
        // that container.
        gridView = (GridView) (view.findViewById(R.id.grid_chat_receivers).findViewById(R.id.grid));
        gridView.setVisibility(View.VISIBLE);
        attachListAdapter = new SendMailAttachListAdapter(getActivity(), selAttach);
        attachListAdapter.setAttachListener(attachListener);
        gridView.setAdapter(attachListAdapter);

        CustomRelativeLayout mainLayoutView = (CustomRelativeLayout) view.findViewById(R.id.mail_sendmain);
        // Records in the inherited keyboardVisible flag whether the soft keyboard is showing,
        // based on the size changes the custom layout reports.
        mainLayoutView.setOnSizeChangedListener(new CustomRelativeLayout.onSizeChangedListener() {
            @Override
            public void onSizeChanged(boolean flag, int height) {
                keyboardVisible = flag;
                Log.info(tag, "键盘可见:" + flag);
            }
        });
    }

    private void initListener() {
        backButton.setOnClickListener(this);
        munuButton.setOnClickListener(this);
        attachAddView.setOnClickListener(this);
    }    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page tracking is paired by the same tag: the page ends here and starts again
        // in onResume.
        MobclickAgent.onPageEnd(tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
    }

    /**
     * A draft takes priority over a reply. For a draft, the text is set right away and the
     * attachments are copied on a pool thread, then message 0 refreshes the grid on the handler's
     * thread.
     */
    private void initDraftAttach() {
        if (draftMessage != null) {
            subjectEdit.setText(draftMessage.getMailMessage().getTitle());
            contentEdit.setText(draftMessage.getMailMessage().getContent());

            ThreadPoolExcuteUtils.getInstance().execute(
                    new Runnable() {

                        @Override
                        public void run() {
                            // Attachments are copied only when the draft's flag is set and its
                            // list is non-empty, so a draft with the flag but no list adds
                            // nothing.
                            if (draftMessage.getMailMessage().isHasAttach() && draftMessage.getAttachs() != null && draftMessage.getAttachs().size() > 0) {
                                selAttach.addAll(draftMessage.getAttachs());
                            }
                            mhand.sendEmptyMessage(0);
                        }
                    }
            );
        } else if (currentMailMessage != null) {
            subjectEdit.setText(currentMailMessage.getMailMessage().getTitle());
            // A quoted body is built only when the user's getIsWithEmail() equals 1; the text is
            // built on a pool thread and posted back as message 1, which puts it into the body
            // field.
            if (currentUser != null && currentUser.getIsWithEmail() == 1) {
                ThreadPoolExcuteUtils.getInstance().execute(

                        new Runnable() {

                            @Override
                            public void run() {
                                String temp = MailSendController.getInstance(getActivity().getApplication()).buildQuotedContent(currentMailMessage.getMailMessage(), "", false, null, currentUser);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = temp;
                                mhand.sendMessage(msg);
                            }
                        });
            }
        }
    }

    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * fragment. Message 0 sizes the grid for the attachments already added (hence addNum 0) and
     * refreshes it; message 1 carries the quoted text in obj.
     */
    private Handler mhand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    updateGridView(0);
                    attachListAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    contentEdit.setText(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without an Intent, such as a cancelled picker, are ignored by every branch.
        if (data != null) {
            Log.info(tag, "resultCode:" + resultCode + " " + requestCode);
            // The gallery branch does not check resultCode. It first asks the returned URI for its
            // MediaStore DATA column; if that yields no path, it falls back to looking up the
            // image by its document ID.
            if (requestCode == ResultCode.SELECT_PHOTO) {
                // 来自相册
                Uri uri = data.getData();
                Activity at = getActivity();
                if (at != null) {
                    ContentResolver cr = at.getContentResolver();
                    Cursor cursor = cr.query(uri, proj, null, null, null);
                    if (cursor != null) {
                        String img_path = null;
                        if (cursor.moveToFirst()) {
                            int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            img_path = cursor.getString(actual_image_column_index);
                        }
                        if (img_path == null) {
                            // 通过文档ID到媒体库中查询路径
                            cursor.close();
                            String wholeID = Utils.getDocumentId(uri);
                            // The document ID is split on ':' and the part after the first colon
                            // is used as the media _ID, e.g. "image:42" gives "42".
                            String id = wholeID.split(":")[1];
                            String[] column = {MediaStore.Images.Media.DATA};
                            String sel = MediaStore.Images.Media._ID + "=?";
                            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
                            int columnIndex = cursor.getColumnIndex(column[0]);
                            if (cursor.moveToFirst()) {
                                img_path = cursor.getString(columnIndex);
                            }
                        }
                        cursor.close();
                        if (img_path == null) {
                            Toast.makeText(at, "获取系统图片失败", Toast.LENGTH_SHORT).show();
                        } else {
                            // 图片选择成功，添加到附件列表
                            MailAttachment tempAttach = new MailAttachment();
                            tempAttach.setPath(img_path);
                            tempAttach.setName(img_path.substring(img_path.lastIndexOf("/") + 1));
                            tempAttach.setEmail(currentUser.getEmail());
                            tempAttach.setType(7);
                            // updateGridView runs before the add, so addNum 1 counts the item
                            // about to be appended: with 2 attachments already present, the grid
                            // is sized for 3 columns.
                            updateGridView(1);
                            selAttach.add(tempAttach);
                            attachListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && (requestCode == ResultCode.SELECT_CAMER)) {
                // 来自相机拍照的
                Uri uri = data.getData();
                Activity at = getActivity();
                if (at != null) {
                    ContentResolver cr = at.getContentResolver();
                    Cursor cursor = cr.query(uri, proj, null, null, null);
                    if (cursor != null) {
                        int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String img_path = cursor.getString(actual_image_column_index);
                        cursor.close();
                        Log.info(tag, "take pic end:" + img_path + " " + img_path.substring(img_path.lastIndexOf("/") + 1));
                        MailAttachment tempAttach = new MailAttachment();
                        tempAttach.setPath(img_path);
                        tempAttach.setName(img_path.substring(img_path.lastIndexOf("/") + 1));
                        tempAttach.setEmail(currentUser.getEmail());
                        tempAttach.setType(7);
                        updateGridView(1);
                        selAttach.add(tempAttach);
                        attachListAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == ResultCode.SELECT_ATTACH) {
                // 来自附件选择返回的
                String selAttachStr = data.getExtras().getString("selAttach");
                List<MailAttachment> temp = GsonUtils.getListMailAttachment(selAttachStr);
                if (temp != null) {
                    Log.info(tag, "收到附件个数" + temp.size() + " " + selAttach.size());
                    updateGridView(temp.size());
                    selAttach.addAll(temp);
                    attachListAdapter.notifyDataSetChanged();
                } else {
                    Log.info(tag, "gson解析为Null " + selAttachStr);
                }

            } else if (requestCode == ResultCode.SELECT_TUYA) {// 从涂鸦页返回附件
                // The doodle screen returns a file path under "selCamera"; the file is added as an
                // attachment only if it exists on disk.
                String selAttachStr = data.getExtras().getString("selCamera");
                File file = new File(selAttachStr);
                Activity at = getActivity();
                if (at != null) {
                    if (!file.exists()) {
                        Toast.makeText(at, "涂鸦文件不存在", Toast.LENGTH_SHORT).show();
                    } else {
                        MailAttachment tempAttach = new MailAttachment();
                        tempAttach.setPath(selAttachStr);
                        tempAttach.setName(selAttachStr.substring(selAttachStr.lastIndexOf("/") + 1));
                        tempAttach.setEmail(currentUser.getEmail());
                        tempAttach.setType(7);
                        updateGridView(1);
                        selAttach.add(tempAttach);
                        attachListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks are told apart by view identity, which covers the title-bar buttons and the popup
        // rows created in selPopupWindow.
        if (v == backButton) {
            closePage();
        } else if (v == munuButton) {
            toggleKeyboard(false);
            // Sending needs at least one of attachments, subject or body; the trimmed text is what
            // gets checked and what gets sent.
            if (selAttach.size() == 0 && subjectEdit.getText().toString().trim().contentEquals("") && contentEdit.getText().toString().trim().contentEquals("")) {
                Toast.makeText(getActivity(), "没有填写邮件内容", Toast.LENGTH_SHORT).show();
            } else {
                // Queues the send with the account, user, attachment list, trimmed subject and
                // body, and toSender as the recipient; the remaining arguments are passed as null.
                MailSendController.getInstance(getActivity().getApplication()).queueSendParamData(account, currentUser, selAttach, subjectEdit.getText().toString().trim(), contentEdit.getText().toString().trim(), null, toSender, null, null);
                // After sending, the draft is marked deleted and its title, content, preview and
                // attachments are cleared.
                if (draftMessage != null) {
                    draftMessage.getMailMessage().setDelete(true);
                    draftMessage.getMailMessage().setTitle("");
                    draftMessage.getMailMessage().setContent("");
                    draftMessage.getMailMessage().setPreviewContent("");
                    draftMessage.setAttachs(null);
                }
                closePage();
            }
        } else if (v == attachAddView) {
            selPopupWindow(1);
        } else if (v == fromPhotoView) {
            // 从手机相册
            startActivityForResult(TuyaActivity.createIntent(getActivity(), 2, false), ResultCode.SELECT_TUYA);
            popWindowSel.dismiss();
        } else if (v == fromCameraView) {// 从相机拍照
            startActivityForResult(TuyaActivity.createIntent(getActivity(), 1, false), ResultCode.SELECT_TUYA);
            popWindowSel.dismiss();
        } else if (v == fromAttachView) {
            startActivityForResult(AddAttachActivity.createIntent(getActivity(), null), ResultCode.SELECT_ATTACH);
        } else if (v == seeAttach) {
            // The preview wraps only the selected attachment in a new message and opens the
            // gallery at index 0 of that one-item list.
            MailUserMessage mailMsg = new MailUserMessage();
            List<MailAttachment> temp = new ArrayList<MailAttachment>();
            temp.add(selAttach.get(currentSelAttachPositon));
            mailMsg.setAttachs(temp);
            startActivity(AttachPicGalleryActivity.createIntent(getActivity(), mailMsg, null, 0));
        } else if (v == deleteAttach) {
            // Removes the attachment at the remembered position and resets the position to -1;
            // updateGridView(0) runs after the removal, so the grid is sized for the new count.
            selAttach.remove(currentSelAttachPositon);
            currentSelAttachPositon = -1;
            attachListAdapter.notifyDataSetChanged();
            updateGridView(0);
            popWindowSel.dismiss();
        }
    }


    /**
     * 初始化选择框界面
     *
     * @param type 1 添加附件，2 编辑附件
     */
    private void selPopupWindow(int type) {
        // The keyboard is hidden before the popup opens. Each menu view is inflated once and kept,
        // so later calls only reattach it to the shared popup.
        forceHideKeyboard();
        View view = null;
        switch (type) {
            case 1:
                if (addOthersView == null) {
                    addOthersView = LayoutInflater.from(
                            getActivity()).inflate(R.layout.mail_chat_pop_pic1,
                            null);
                    addOthersView.setOnClickListener(null);
                    ((TextView) addOthersView.findViewById(R.id.title)).setText("添加附件");
                    // The pop_bg area fills the popup, so tapping outside the menu rows dismisses
                    // it.
                    addOthersView.findViewById(R.id.pop_bg).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    popWindowSel.dismiss();
                                }
                            });
                    fromPhotoView = addOthersView.findViewById(R.id.selPic);
                    fromCameraView = addOthersView.findViewById(R.id.takePic);

                    // The camera row gets its icon and label here; the row with id takeVideo below
                    // is reused as the "select from attachments" entry.
                    if (fromCameraView != null) {
                        ((ImageView) (fromCameraView
                                .findViewById(R.id.imageView1)))
                                .setImageResource(R.drawable.pop_item_takepic_sel);
                        ((TextView) fromCameraView
                                .findViewById(R.id.textView1)).setText("拍照");
                    }
                    fromAttachView = addOthersView.findViewById(R.id.takeVideo);

                    if (fromAttachView != null) {
                        ((ImageView) (fromAttachView
                                .findViewById(R.id.imageView1)))
                                .setImageResource(R.drawable.pop_item_attach_sel);
                        ((TextView) fromAttachView
                                .findViewById(R.id.textView1))
                                .setText("从附件选择");
                    }

                    fromPhotoView.setOnClickListener(this);
                    fromCameraView.setOnClickListener(this);
                    fromAttachView.setOnClickListener(this);


                }
                view = addOthersView;
                break;
            case 2:
                //编辑附件
                if(editAttach==null){
                    editAttach = LayoutInflater.from(
                            getActivity()).inflate(R.layout.mail_send_pop_editattach,
                            null);
                    // As with rootView, the null listener makes the menu consume touches that miss
                    // its rows.
                    editAttach.setOnClickListener(null);
                    editAttach.findViewById(R.id.pop_bg).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    popWindowSel.dismiss();
                                }
                            });
                    seeAttach = editAttach.findViewById(R.id.seeAttach);

                    if (seeAttach != null) {
                        ((ImageView) (seeAttach
                                .findViewById(R.id.imageView1)))
                                .setImageResource(R.drawable.pop_item_preview_sel);
                        ((TextView) seeAttach
                                .findViewById(R.id.textView1)).setText("预览");
                    }
                    deleteAttach = editAttach.findViewById(R.id.deleteAttach);

                    if (deleteAttach != null) {
                        ((ImageView) (deleteAttach
                                .findViewById(R.id.imageView1)))
                                .setImageResource(R.drawable.pop_item_delete_sel);
                        ((TextView) deleteAttach
                                .findViewById(R.id.textView1))
                                .setText("删除");
                    }

                    seeAttach.setOnClickListener(this);
                    deleteAttach.setOnClickListener(this);
                }

                view= editAttach;

                break;
        }
        // The popup is built once with the first menu view shown, then its content is swapped on
        // later calls. Focusable ends up true, and a background drawable is set so outside touches
        // can close it.
        if (popWindowSel == null) {
            popWindowSel = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popWindowSel.setFocusable(false);
            popWindowSel.setOutsideTouchable(true);
            popWindowSel.setBackgroundDrawable(new ColorDrawable());
            popWindowSel.setFocusable(true);
        } else {
            popWindowSel.setContentView(view);
        }
        // Anchored through attachAddView's window and shown at the bottom centre; since the popup
        // fills the parent, it covers the whole screen.
        popWindowSel.showAtLocation(attachAddView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    /**
     * Closing goes through the exit animation; the back stack is popped only by the animation's
     * end listener.
     */
    public void closePage() {
        rootView.startAnimation(animationOunt);
    }

    /**
     * Projection with only the image file-path column, used by the gallery and camera queries in
     * onActivityResult.
     */
    private String[] proj = {MediaStore.Images.Media.DATA};

    // ----------------------------------附件操作区-----------------------
    private IMailSelAttachListener attachListener = new IMailSelAttachListener() {

        @Override
        public void onAttachSelected(MailAttachment attach, int item) {
            currentSelAttachPositon = item;
            startActivity(GestureAcitvity.createIntent(getActivity(),
                    (Serializable) selAttach,false, item));

        }
    };

    /**
     * 更新删除附件
     *
     * @param rmIndex 要删除的附件位置
     */
    public void updateSelAttach(int rmIndex) {
        // Indexes at or beyond the list size are ignored; unlike the delete branch in onClick,
        // this does not recompute the grid size.
        if (rmIndex < selAttach.size()) {
            selAttach.remove(rmIndex);
            attachListAdapter.notifyDataSetChanged();
        }

    }

    // 修改gridview
    private void updateGridView(int addNum) {
        // 计算gridview需要的宽度
        int i = selAttach.size() + addNum;
        if (i <= 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);

        }
        float density = displayMetrics.density;
        int gridfullWdth = (int) (i * 69 * density);
        int gridItemWdth = (int) (69 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridfullWdth, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(gridItemWdth);
        gridView.setNumColumns(i);
    }

    /**
     * 获取CurrentMailMessage
     *
     * @return 当前邮件
     */
    public MailUserMessage getCurrentMailMessage() {
        return currentMailMessage;
    }

    /**
     * 设置CurrentMailMessage
     *
     * @param currentMailMessage 当前邮件
     */
    public void setCurrentMailMessage(MailUserMessage currentMailMessage) {
        // Must be set before the first onCreateView to prefill a reply, and it is used only when
        // no draft was set.
        this.currentMailMessage = currentMailMessage;
    }


}
