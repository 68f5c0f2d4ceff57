/*
 * Lets the user edit an HTML signature in a rich-text editor and send it to the server. The
 * starting HTML arrives as an intent extra and is loaded into the editor after the views are
 * built. A bottom toolbar applies bold, italic, underline, links and images. An image goes from
 * the picker result to a local re-save, a file upload and then a server lookup of its URL, and the
 * upload callbacks hand their UI work back to the main thread. The save button posts the editor's
 * HTML with the user's id and email; on success it stores the HTML in the local user, queues a
 * save task and closes the page.
 */
package com.fendanix.hiibook.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.utils.ImageUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.utils.Utils;
import com.fendanix.hiibook.views.MyProgerssDialog;
import com.fendanix.hiibook.widgets.richeditor.RichEditor;

import java.io.InputStream;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**HTML编辑页面
 */
public class HtmlEditActivity extends BaseActivity {
    /**
     * Key of the intent extra holding the starting HTML; createIntent writes it and onCreate reads
     * it.
     */
    public static final String      EXTRA_HTML_TAG      = "extra_html_tag";
    /**
     * Used both as the log tag and as the tag of the OkHttp requests this page sends.
     */
    private final String            tag                 = "HtmlEditActivity";

    private Button                  backButton;
    private TextView                titleView;
    private Button                  menuButton;

    private DisplayMetrics          displayMetrics;

    private RichEditor              editor;

    private TextView                deleteView;              // 清除文本信息

    /**
     * Starting HTML from the intent. getStringExtra gives null when the extra is missing, and
     * loadHtmlContent passes that value to editor.setHtml as it is.
     */
    private String                  htmlContent         = "";
    /**
     * Dialog used only on the image upload path; submitSignature uses showProgress and
     * hideProgress instead.
     */
    private MyProgerssDialog        progressDialog;

    /**
     * Built once in initViews and reused by each showLinkDialog call, which overwrites its icon,
     * title, view and buttons before creating a new dialog.
     */
    private AlertDialog.Builder     dialogBuilder;

    /**
     * The htmlTag passed here becomes the editor's initial content when the page opens.
     */
    public static Intent createIntent(Context context, String htmlTag) {
        Intent mIntent = new Intent(context, HtmlEditActivity.class);
        mIntent.putExtra(EXTRA_HTML_TAG, htmlTag);
        return mIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: htmlContent is read first, initViews assigns editor, and only
        // then do loadHtmlContent and focusEditor use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_edit_layout);
        htmlContent = getIntent().getStringExtra(EXTRA_HTML_TAG);
        initViews();
        initProgressDialog();
        loadHtmlContent();
        editor.focusEditor();
    }

    /**
     * Prepares the upload dialog. Touches outside it do not cancel it, so it stays up until the
     * upload's success or error path dismisses it.
     */
    private void initProgressDialog() {
        progressDialog = new MyProgerssDialog(this);
        progressDialog.updateMessage(getString(R.string.request_server_doing_description));
        progressDialog.setCanceledOnTouchOutside(false);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the picker started from the image button: the result is resolved to a file
        // path, re-saved under a fresh name and uploaded.
        if (requestCode == ResultCode.SELECT_PHOTO) {
            String imageUrl = null;
            if (data != null && data.getData() != null) {
                Uri uri_ablum = data.getData();
                // First tries to read the file path from the DATA column of the returned content
                // URI, using the dataColumns projection.
                Cursor cursor = getContentResolver().query(uri_ablum, dataColumns, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                    //部分手机无法获取路径则换另一种查询方式
                    if (imageUrl == null) {
                        // Fallback: the document id is split on ':' and its second part is used as
                        // the MediaStore _ID, so an id such as 'image:42' looks up row '42'.
                        String documentId = Utils.getDocumentId(uri_ablum);
                        String imagePath = documentId.split(":")[1];
                        String[] projection = {MediaStore.Images.Media.DATA};
                        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, MediaStore.Images.Media._ID + "=?",
                                new String[]{imagePath}, null);
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        if (cursor.moveToFirst()) {
                            imageUrl = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                    if (imageUrl == null) {
                        Toast.makeText(this, getString(R.string.tip_get_system_image_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        // The picked image is decoded and written again as a PNG with a random
                        // UUID name under Constant.IMAGE_DIR. From here imageUrl holds the path of
                        // that copy, and the copy is what gets uploaded.
                        Bitmap bitmap = ImageUtils.decodeBitmap(imageUrl, 99);
                        imageUrl = Constant.IMAGE_DIR + UUID.
                                randomUUID() + ".png";
                        ImageUtils.saveBitmapToPath(imageUrl, bitmap);
                        // The dialog is shown before the upload starts and is dismissed by the
                        // upload's success or error paths.
                        showProgressDialog();
                        uploadImage(imageUrl);
                    }
                }
            } else {
                // Reached when the result carries no data URI.
                Toast.makeText(this, getString(R.string.tip_select_pic_failed), Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * 初始化标题栏、编辑器及底部编辑按钮
     */
    private void initViews() {
        // Title bar buttons and toolbar items are looked up inside their container views. Each
        // toolbar item reuses a layout whose menu_icon ImageView gets its own drawable.
        View main_title = findViewById(R.id.main_title);

        backButton = (Button) main_title.findViewById(R.id.back);
        titleView = (TextView) main_title.findViewById(R.id.title);
        menuButton = (Button) main_title.findViewById(R.id.menu);

        main_title.setBackgroundResource(R.drawable.main_title_bg);

        backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
        titleView.setText(getResources().getString(R.string.personal_info_emialSign));


        menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
        menuButton.setVisibility(View.VISIBLE);


        editor = (RichEditor) findViewById(R.id.editorRichEditor);
        editor.setEditorHeight(200);
        editor.setEditorFontSize(16);
        editor.setPadding(10, 10, 10, 10);
        editor.setPlaceholder("");

        deleteView = (TextView) findViewById(R.id.edit_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setHtml(""); //清除内容
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before submitting; submitSignature then clears editor focus
                // and reads the HTML.
                hideKeyboard();
                submitSignature();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Back discards the edits: the page closes without sending anything.
                editor.clearFocusEditor();
                finish();
            }
        });

        View bottomEdit = findViewById(R.id.bottome_edit);

        // 加粗
        View boldView = bottomEdit.findViewById(R.id.blod);
        boldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setBold();
            }
        });
        ImageView iconIv = (ImageView) boldView.findViewById(R.id.menu_icon);
        iconIv.setImageResource(R.drawable.html_edit_bold);



        // 字体颜色
        View fontColorView = bottomEdit.findViewById(R.id.color);
        // The colour item is hidden, so its listener cannot fire from the UI. If it were shown,
        // the first click would set green, because isBlack starts false, and later clicks would
        // alternate between black and green.
        fontColorView.setVisibility(View.GONE);
        ImageView fontColorIv = (ImageView) fontColorView.findViewById(R.id.menu_icon);
        fontColorIv.setImageResource(R.drawable.html_edit_colour);
        fontColorView.setOnClickListener(new View.OnClickListener() {
            boolean isBlack;

            @Override
            public void onClick(View v) {
                editor.setTextColor(isBlack ? Color.BLACK : Color.GREEN);
                isBlack = !isBlack;
            }
        });

        // 斜体
        View italicView = bottomEdit.findViewById(R.id.italic);
        ImageView italicIv = (ImageView) italicView.findViewById(R.id.menu_icon);
        italicIv.setImageResource(R.drawable.html_edit_italic);
        italicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setItalic();
            }
        });

        // 插入图片
        View imgView = bottomEdit.findViewById(R.id.img);
        ImageView imgIv = (ImageView) imgView.findViewById(R.id.menu_icon);
        imgIv.setImageResource(R.drawable.html_edit_picture);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser for any openable image; the result comes back to
                // onActivityResult under ResultCode.SELECT_PHOTO.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent,
                        getString(R.string.choose_image)), ResultCode.SELECT_PHOTO);

            }
        });

        // 下划线
        View underLineView = bottomEdit.findViewById(R.id.underLine);
        ImageView underLineIv = (ImageView) underLineView.findViewById(R.id.menu_icon);
        underLineIv.setImageResource(R.drawable.html_edit_underline);
        underLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setUnderline();
            }
        });

        // 添加超链接
        View linkView = bottomEdit.findViewById(R.id.addLink);
        ImageView linkIv = (ImageView) linkView.findViewById(R.id.menu_icon);
        linkIv.setImageResource(R.drawable.html_edit_link);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLinkDialog();
            }
        });


        // The framedialog style is applied through the two-argument constructor only from
        // Honeycomb on; older versions get the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialogBuilder = new AlertDialog.Builder(this, R.style.framedialog);
        } else {
            dialogBuilder = new AlertDialog.Builder(this);
        }

    }
    /**
     * 提交签名到服务器
     */
    private void submitSignature() {
        editor.clearFocusEditor();
        // html is captured as final, so the success callback stores exactly what was sent even if
        // the editor changes while the request runs.
        final String html = editor.getHtml();
        Log.info(tag,"modify html:"+html);

        showProgress(getString(R.string.tip_submit_ing));
        // Sends the user id, a fixed phone type, the email, an empty portrait path and the
        // signature HTML, and tags the request with the page tag.
        PostRequest request = OkHttpUtils.post(Constant.SERVER_URL+"/secret/updateUserByUserId").tag(tag)
                .params("userId",""+userLocal.getUserId())
                .params("phoneType","Android")
                .params("email",userLocal.getEmail())
                .params("portraitPath","").params("signature", html).setCertificates(new InputStream[0]);
        request.execute(new GsonCallback<LinkUser>(LinkUser.class,MyApplication.getInstance()){
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // On failure the page stays open with the edits kept, so the user can submit
                // again.
                super.onError(isFromCache, call, response, e);
                hideProgress();
                ToastUtil.showLongToast(currentActivity, getString(R.string.update_personalinfo_toserver_errorinfo));
            }

            @Override
            public void onResponse(boolean isFromCache, LinkUser response, Request request, @Nullable Response response2) {
                hideProgress();
                // The local copy changes only after the server accepts the update. It is then
                // persisted through a SaveUserHandler queued on the task worker before the page
                // closes.
                userLocal.setSignature(html);
                SaveUserHandler saveUserTask = new SaveUserHandler(userLocal,MyApplication.getInstance());
                MyApplication.getInstance().getTaskWorker().enqueue(saveUserTask);

                finish();
            }
        });

    }


    /**
     * 加载初始html内容信息
     */
    private void loadHtmlContent() {
        LogUtil.debug("htmlContent" + htmlContent);
        editor.setHtml(htmlContent);
    }

    /**
     * 添加link
     */
    private void showLinkDialog() {

        // A fresh view is inflated for each dialog, so input from an earlier opening is not kept.
        View linkAdressView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_html_link, null);
        final EditText linkAdressEt = (EditText) linkAdressView.findViewById(R.id.etLinkAdrress);
        linkAdressEt.setText("http://");
        CharSequence etext = linkAdressEt.getText();
        if (etext instanceof Spannable) {
            Selection.setSelection((Spannable) etext, etext.length()); // 把光标设置到最后面
        }

        final EditText linkNameEt = (EditText) linkAdressView.findViewById(R.id.etLinkName);

        dialogBuilder.setIcon(R.drawable.app_logo);
        dialogBuilder.setTitle(getString(R.string.email_sign_edit_link_tag));
        dialogBuilder.setView(linkAdressView);
        dialogBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = linkAdressEt.getText().toString().trim();
                String title = linkNameEt.getText().toString().trim();
                // A link is inserted only when the trimmed address is non-empty; an empty name is
                // still passed to insertLink.
                if (!TextUtils.isEmpty(url)) {
                    editor.insertLink(url, title);
                }
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog linkDialog = dialogBuilder.create();
        linkDialog.show();

    }


    /**
     * Shows the progress dialog if it is not already showing.
     */
    private void showProgressDialog() {
        progressDialog.showIfNotShowing();
    }

    /**
     * Two UUIDs are in play: the local copy's name made in onActivityResult, and this separate
     * 'sign_' upload name. The upload name is also the key used to ask the server for the image
     * URL.
     */
    private void uploadImage(String imagePath) {
        final String fileName = "sign_"+UUID.randomUUID() + ".png";
        FileUpdownController.getInstance(getApplication()).uploadImage(imagePath, fileName, true, new FileUpdownController.NettyFileSendListener() {
            @Override
            public void onProgress(String ownerUuid, boolean isSend, Long currentNum, int currentProgress, Object tag, Object userData) {
            }

            @Override
            public void onSuccess(Message msg, String ownerUuid, String absoluteFileName, Object tag, Object userData) {
                // After the file is sent, the server is asked for the URL of fileName. Both this
                // callback and the HTTP callbacks below do their UI work through runOnUiThread.
                PostRequest request = OkHttpUtils.post(Constant.SERVER_URL+"/system/getImgPath").tag(HtmlEditActivity.this.tag)
                        .params("filename",fileName).setCertificates(new InputStream[0]);
                request.execute(new GsonCallback<String>(String.class,getApplication()){
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        showUploadError("add img fail");
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String response, Request request, @Nullable Response response2) {
                        if(response!=null){
                            // The response text is parsed as a JSON object; the string in its
                            // 'url' member is the image address inserted into the editor.
                            String url = new JsonParser().parse(response).getAsJsonObject().getAsJsonObject().get("url").getAsString();
                            insertImage(url);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismissIfShowing();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(String ownerUuid, String absoluteFileName, Object tag, Object userData) {
                // An upload failure and a URL lookup failure both end in showUploadError, which
                // dismisses the dialog and shows a short toast with the message.
                showUploadError("add img fail");
            }
        });
    }

    /**
     * Posts to the UI thread because its callers are the upload and HTTP callbacks;
     * editor.insertImage receives the URL and an empty string.
     */
    private void insertImage(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editor.insertImage(url, "");
            }
        });

    }

    private void showUploadError(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismissIfShowing();
                Toast.makeText(HtmlEditActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
