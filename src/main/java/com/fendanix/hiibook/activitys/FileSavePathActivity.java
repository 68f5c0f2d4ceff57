/*
 * Lets the user browse device directories and then either saves a mail attachment or meeting annex
 * into the chosen directory, or hands that directory back to the caller. The caller builds the
 * intent with createIntent, passing the item and a mode flag. onCreate reads both, builds the
 * views and shows a root list made from primary external storage, the public DCIM directory and
 * the app's file directory. Tapping an entry descends through loadFileList and the path label
 * climbs through goToParentDirectory; both rewrite the shared currentDir and fileList that
 * MyAdapter draws. The title button then copies the item into currentDir or returns
 * SELECT_FILE_PATH with that path, and finishes in both modes.
 */
package com.fendanix.hiibook.activitys;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.ImageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * @说明:文件保存目录选择界面
 */
public class FileSavePathActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 附件或会议附件传值标签
     */
    private static final String SERIAL_TAG = "serial_tag";

    /**
     * 标记是否为选择保存目录模式
     */
    private static final String RES_SAVE_PATH_TAG = "res_save_path_tag";

    private String TAG = "FileSavePathActivity";

    /**
     * Backing list shared by reference with MyAdapter. It is created once in initViews and
     * afterwards only cleared and refilled in place, so notifyDataSetChanged is enough to redraw
     * it.
     */
    private ArrayList<File> fileList; // 存放文件列表

    private MyAdapter adapter;

    private TextView filePathView; // 上一级目录

    private ListView listView;

    private Button backButton;// 返回

    private Button menuButton;

    private TextView titleView;

    private View titleBar;

    /**
     * Directory that the save button and path mode act on. onItemClick also sets it to the tapped
     * entry before checking whether that entry is a directory.
     */
    private File currentDir;// 保存当前目录

    /**
     * 系统配置的附件保存目录
     */
    private String defaultSavePath = Constant.SD_CARD_PATH + "/hiibook/file/";

    /**
     * Ends with a separator so that goToParentDirectory's check, currentDir.getPath() plus a
     * separator, can match it in rootPaths. Its last path part is "file", which MyAdapter uses to
     * give this root entry the app label.
     */
    private String hiibookDir = Constant.SD_CARD_PATH + "/hiibook/file/";

    /**
     * 是否在根级目录标识
     */
    private boolean atRootLevel = false;

    /**
     * 记录可选根目录路径集合(用于展示设备上当前可访问的目录)
     */
    private List<String> rootPaths = new ArrayList<>();

    /**
     * Item to save, read from SERIAL_TAG. onClick saves it only when it is a MailAttachment or a
     * MeetingAnnexsLocal; any other value saves nothing.
     */
    private Serializable serialExtra;

    /**
     * 是否为选择保存目录模式
     */
    private boolean resSavePathMode = false;

    /**
     * intent方式调用
     *
     * @param context Context
     * @return Intent
     */
    public static Intent createIntent(Context context, Serializable parameter) {
        // Passes false, so the title button saves the passed item instead of returning a directory
        // path.
        return createIntent(context, parameter, false);
    }

    /**
     * @param context
     * @param resSavePathMode false 全局默认方式
     * @return
     */
    public static Intent createIntent(Context context, Serializable parameter, boolean resSavePathMode) {
        Intent intent = new Intent(context, FileSavePathActivity.class);
        intent.putExtra(SERIAL_TAG, parameter);
        // onClick reads this flag to choose between saving serialExtra and returning the chosen
        // directory.
        intent.putExtra(RES_SAVE_PATH_TAG, resSavePathMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_path_select);
        // Both extras are read before the views are built. A missing boolean extra defaults to
        // false, which is save mode.
        serialExtra = getIntent().getSerializableExtra(SERIAL_TAG);
        resSavePathMode = getIntent().getBooleanExtra(RES_SAVE_PATH_TAG, false);
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // initViews must run before showRootDirectories, because it creates fileList and adapter,
        // which showRootDirectories clears and refreshes.
        initViews();
        setListeners();
        // 初始化 currentDir 为默认目录
        currentDir = new File(defaultSavePath);
        if (!currentDir.exists()) {
            currentDir.mkdirs();
        }
        showRootDirectories();
        // Log only. The external SD paths from getExtSDCardPath are never added to rootPaths.
        Log.i(TAG, "getInnerSDCardPath:" + getInnerSDCardPath());
        Log.i(TAG, "getExtSDCardPath:" + getExtSDCardPath().toString());
    }

    /**
     * 显示根级可选目录
     */
    private void showRootDirectories() {
        // MyAdapter reads this flag to give the first root entries fixed labels and icons instead
        // of their file names.
        atRootLevel = true;

        // 初始化可选目录路径
        if (rootPaths.size() == 0) {
            // rootPaths is filled only on the first visit and reused on later returns to the root
            // level, so it holds at most three entries: storage root, DCIM and the app directory.
            // Each entry ends with a separator to match goToParentDirectory's comparison.
            String sdCardPath = getInnerSDCardPath();
            String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
            if (!TextUtils.isEmpty(sdCardPath)) {
                rootPaths.add(sdCardPath + File.separator);
            }
            if (!TextUtils.isEmpty(dcimPath)) {
                rootPaths.add(dcimPath + File.separator);
            }
            rootPaths.add(hiibookDir);
            Log.i(TAG, "rootPaths:" + rootPaths.toString());
        }

        // Refilled from rootPaths on every visit, which drops any directory listing the list held
        // before.
        fileList.clear();
        for (int i = 0; i < rootPaths.size(); i++) {
            fileList.add(new File(rootPaths.get(i)));
        }
        //根级目录排序
        Collections.sort(fileList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                // Orders entries by the first character of each name, ignoring case. Names that
                // share that character compare equal and keep their relative order, because
                // Collections.sort is stable. For example, "DCIM" sorts before "file" because 'D'
                // < 'F'.
                return compareFileNames((File) o1, (File) o2);
            }

            public int compareFileNames(File file1, File file2) {
                int i = 0;
                if (file1 != null && file2 != null) {
                    char ch1 = file1.getName().charAt(0);
                    char ch2 = file2.getName().charAt(0);
                    if (Character.toUpperCase(ch1) > Character.toUpperCase(ch2)) {
                        i = 1;
                    } else if (Character.toUpperCase(ch1) != Character.toUpperCase(ch2)) {
                        i = -1;
                    }
                }
                return i;
            }
        });

        // The adapter holds this same fileList instance, so notifying it is enough to redraw the
        // new entries.
        adapter.notifyDataSetChanged();
        titleView.setText(getString(R.string.title_catalog));
    }

    /**
     * 创建初始化存放下载文件的目录
     */
    private void createDefaultDir() {
        File file = new File(hiibookDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * All four views report to this activity's own onClick and onItemClick.
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        filePathView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        menuButton.setOnClickListener(this);
    }

    /**
     * Must run before setListeners, which attaches listeners to the views created here.
     */
    private void initViews() {

        titleBar = findViewById(R.id.main_title);
        titleBar.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleBar.findViewById(R.id.back);
        menuButton = (Button) titleBar.findViewById(R.id.menu);
        // The button gets the save label in both modes, although in path mode it returns the
        // directory instead of saving.
        menuButton.setText(getString(R.string.mail_chat_pop_attachSave));
        menuButton.setVisibility(View.VISIBLE);
        titleView = (TextView) titleBar.findViewById(R.id.title);

        filePathView = (TextView) findViewById(R.id.file_path);
        filePathView.setText(getResources().getString(R.string.storage_back_dir));
        listView = (ListView) findViewById(R.id.listView1);
        fileList = new ArrayList<File>();
        // The adapter keeps this list instance, and every later change is made to it in place.
        adapter = new MyAdapter(this, fileList);
        listView.setAdapter(adapter);

    }

    /**
     * Writes the attachment into currentDir under its own name, trying three sources in order: a
     * copy from its local path, a copy from getTargetPathHashCodePath when it has a server path,
     * then a blocking image load from the server path saved as a bitmap. Each success registers
     * the file through saveImageToGallery and shows a success toast. Any other outcome shows the
     * failure toast.
     */
    private void saveAttachment(MailAttachment attachment) {
        if (attachment == null) {
            Toast.makeText(FileSavePathActivity.this,
                    getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Holds the directory with a trailing separator here, used as dirPath, and the file
            // name is appended to it later.
            StringBuffer path = new StringBuffer();
            path.append(currentDir.getPath());
            path.append(File.separator);

            String dirPath = path.toString();
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Rejects names whose file would land outside dir. "a.png" resolves directly under dir
            // and passes. "../a.png" or "sub/a.png" resolve to a different parent and fail.
            // String.valueOf turns a null name into "null" instead of throwing.
            if (!isInsideDir(dir, String.valueOf(attachment.getName()))) {
                Toast.makeText(FileSavePathActivity.this,
                        getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // Full target path. If the local path is null or copying from it fails, control falls
            // through to the server-path branches.
            path.append(attachment.getName());
            // 本地以及缓存中存在 则执行copy操作
            if (attachment.getPath() != null
                    && FileUtils.copyFile(attachment.getPath(),
                    path.toString())) {
                saveImageToGallery(path.toString());
                Toast.makeText(FileSavePathActivity.this,
                        getString(R.string.tip_save_success),
                        Toast.LENGTH_SHORT).show();
            } else {// 需要执行下载流程
                // Without a server path there is no other source, so the save fails.
                if (attachment.getServerPaht() != null) {
                    if(FileUtils.copyFile(attachment.getTargetPathHashCodePath(), path.toString())) {
                        saveImageToGallery(path.toString());
                        Toast.makeText(FileSavePathActivity.this,
                                getString(R.string.tip_save_success),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Last attempt: a synchronous load of the server path through ImageLoader.
                        // A null bitmap leads to the failure toast.
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
                                attachment.getServerPaht());
                        if (bitmap != null) {
                            // Saved by directory and name, whereas saveMeetingAnnex passes the
                            // full target path to saveBitmapToPath.
                            ImageUtils.saveBitmap(dirPath, attachment.getName(),
                                    bitmap);
                            saveImageToGallery(path.toString());
                            Toast.makeText(FileSavePathActivity.this,
                                    getString(R.string.tip_save_success),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    FileSavePathActivity.this,
                                    getString(R.string.tip_attchment_save_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(FileSavePathActivity.this,
                            getString(R.string.tip_attchment_save_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Same three-step order as saveAttachment. It uses the annex's local path, then
     * getTargetPathHashCodePath, then a bitmap loaded from the annex path, and names the file
     * after getAnnexName.
     */
    private void saveMeetingAnnex(MeetingAnnexsLocal annex) {
        if (annex == null) {
            Toast.makeText(FileSavePathActivity.this,
                    getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT)
                    .show();
        } else {
            StringBuffer filesb = new StringBuffer();
            filesb.append(currentDir.getPath());
            filesb.append(File.separator);

            File root = new File(filesb.toString());
            if (!root.exists()) {
                root.mkdirs();
            }

            // Same containment check as saveAttachment, applied to the annex name before anything
            // is written.
            if (!isInsideDir(root, String.valueOf(annex.getAnnexName()))) {
                Toast.makeText(FileSavePathActivity.this,
                        getString(R.string.tip_attchment_save_failed), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            filesb.append(annex.getAnnexName());
            // 本地以及缓存中存在 则执行copy操作
            if (annex.getLocalPath() != null
                    && FileUtils.copyFile(annex.getLocalPath(),
                    filesb.toString())) {
                saveImageToGallery(filesb.toString());
                Toast.makeText(FileSavePathActivity.this,
                        getString(R.string.tip_save_success),
                        Toast.LENGTH_SHORT).show();
            } else {// 需要执行下载流程
                if (annex.getAnnexPath() != null) {
                    if (FileUtils.copyFile(annex.getTargetPathHashCodePath(), filesb.toString())) {
                        saveImageToGallery(filesb.toString());
                        Toast.makeText(FileSavePathActivity.this,
                                getString(R.string.tip_save_success),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Blocking load of the annex path, used only when both copy attempts have
                        // failed.
                        Bitmap bitmap = ImageLoader.getInstance()
                                .loadImageSync(annex.getAnnexPath());
                        if (bitmap != null) {
                            ImageUtils.saveBitmapToPath(filesb.toString(), bitmap);
                            saveImageToGallery(filesb.toString());
                            Toast.makeText(FileSavePathActivity.this,
                                    getString(R.string.tip_save_success),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    FileSavePathActivity.this,
                                    getString(R.string.tip_attchment_save_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(FileSavePathActivity.this,
                            getString(R.string.tip_attchment_save_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Resolves dir and dir/name canonically, which collapses ".." and follows symbolic links. It
     * accepts only when the target's parent is exactly dir. An IOException counts as outside. For
     * example, name "." resolves to dir itself, whose parent is not dir, so it is rejected.
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            File target = new File(dir, name).getCanonicalFile();
            return dir.getCanonicalFile().equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Leaving one of the root entries returns to the root list rather than to the entry's real
     * parent. Otherwise currentDir moves up one level and is listed. After onCreate, currentDir is
     * the app directory, which is in rootPaths, so pressing up there redraws the root list. When
     * getParentFile is null, nothing happens.
     */
    private void goToParentDirectory() {
        File pDir = currentDir.getParentFile();
        if(null != pDir) {
            if (rootPaths.contains(currentDir.getPath() + File.separator)) {
                showRootDirectories();
                titleView.setText(getString(R.string.title_catalog));
            } else {
                // currentDir is moved up before listing, so it stays at the parent even if the
                // listing fails.
                currentDir = pDir;
                loadFileList();
            }
        }
    }

    /**
     * Lists the visible subdirectories of currentDir, sorted by first letter, and titles the
     * screen with the directory's name. When listFiles returns null, as for a missing or
     * unreadable directory, a toast is shown and fileList and the title keep their previous
     * contents.
     */
    private void loadFileList() {
        // Cleared here, so MyAdapter shows real names and type icons for this listing.
        atRootLevel = false;
        File[] files = currentDir.listFiles();
        if (files == null) {
            Toast.makeText(FileSavePathActivity.this, getString(R.string.tip_catalog_not_exists), Toast.LENGTH_SHORT).show();

        } else {
            fileList.clear();
            if (files != null) {
                File[] dirs = currentDir.listFiles();
                int count = dirs.length;

                for (int i = 0; i < count; i++) {
                    File file = dirs[i];
                    // Plain files, and entries whose names start with ".", are left out of the
                    // list.
                    if (file.isDirectory() && !file.getName().startsWith(".")) {
                        fileList.add(file);
                    }
                }
            }

            // 以a，b，c...字母顺序来排列
            try {
                //按照首字母顺序排序(忽略大小写)
                Collections.sort(fileList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        // Same first-character, case-ignoring order as the root list. An exception
                        // thrown by the sort is ignored and the list is still shown.
                        return compareFileNames((File) o1, (File) o2);
                    }

                    public int compareFileNames(File file1, File file2) {
                        int i = 0;
                        if (file1 != null && file2 != null) {
                            char ch1 = file1.getName().charAt(0);
                            char ch2 = file2.getName().charAt(0);
                            if (Character.toUpperCase(ch1) > Character.toUpperCase(ch2)) {
                                i = 1;
                            } else if (Character.toUpperCase(ch1) != Character.toUpperCase(ch2)) {
                                i = -1;
                            }
                        }
                        return i;
                    }
                });
            } catch (Exception e) {
            }

            adapter.notifyDataSetChanged();
            // 设置当前目录
            titleView.setText(currentDir.getName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == filePathView) { //上一级目录
            // The path label doubles as the "up one level" control.
            goToParentDirectory();

        } else if (v == backButton) { //返回
            finish();

        } else if (v == menuButton) { //附件保存
            // Save mode writes serialExtra into currentDir. Path mode returns currentDir with a
            // trailing separator under "fileSelectPath".
            if (!resSavePathMode) {
                // A null or unrecognised extra saves nothing, yet the activity still finishes
                // below.
                if (null != serialExtra) {
                    if (serialExtra instanceof MailAttachment) {
                        saveAttachment((MailAttachment) serialExtra);
                    } else if (serialExtra instanceof MeetingAnnexsLocal) {
                        saveMeetingAnnex((MeetingAnnexsLocal) serialExtra);
                    }
                }
            } else {
                //返回选择的保存目录地址
                String path = currentDir.getPath() + File.separator;
                Intent i = new Intent();
                i.putExtra("fileSelectPath", path);
                setResult(ResultCode.SELECT_FILE_PATH, i);
            }
            // Runs in both modes, whether or not the save succeeded.
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // currentDir is replaced before the type check. A directory is opened; any other entry is
        // returned as "selAttach" with SELECT_PHONE_ATTACH and the activity closes.
        currentDir = fileList.get(position);
        if (currentDir.isDirectory()) {
            loadFileList();
        } else {
            String path = currentDir.getPath();
            Intent i = new Intent();
            i.putExtra("selAttach", path);
            setResult(ResultCode.SELECT_PHONE_ATTACH, i);
            finish();
        }
    }

    // 重新写了一个适配器
    class MyAdapter extends BaseAdapter {
        /**
         * These two codes, together with getViewTypeCount returning 2, make the ListView recycle
         * directory rows only for directories and file rows only for files. getView relies on this
         * when it reuses a row's tag.
         */
        private final int TYPE_DIR = 0;
        private final int TYPE_FILE = 1;

        /**
         * The activity's own fileList, so changes made there appear after notifyDataSetChanged.
         */
        private ArrayList<File> files;
        private LayoutInflater inflater;// 布局装载器对象
        /**
         * Used by setFileIcon for thumbnails: a placeholder icon while loading, for an empty URI
         * and on failure, a memory cache, EXIF handling and RGB_565 decoding.
         */
        private DisplayImageOptions displayOptions;

        public MyAdapter(Context context, ArrayList<File> files) {
            this.files = files;
            inflater = LayoutInflater.from(context);

            // 加载显示选项
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.attachment_other)
                    .showImageForEmptyUri(R.drawable.attachment_other)
                    .showImageOnFail(R.drawable.attachment_other).cacheInMemory(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY).build();
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Checked against the filesystem on every call, not stored when the entry was added.
            return files.get(position).isDirectory() ? TYPE_DIR : TYPE_FILE;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and its holder stored as the tag only when there is no row to
            // recycle. A recycled row reuses its holder, which matches because view types are kept
            // apart.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                if (getItemViewType(position) == TYPE_DIR) {
                    convertView = inflater.inflate(R.layout.file_select_itme_p, parent, false);
                    holder.nameView = (TextView) convertView.findViewById(R.id.textView1);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.headicon);
                } else {
                    // 附件适配设置
                    convertView = inflater.inflate(R.layout.attach_item, null);
                    holder.headIconNameView = (TextView) convertView
                            .findViewById(R.id.headiconName);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.headicon);
                    holder.nameView = (TextView) convertView.findViewById(R.id.name);
                    holder.contentView = (TextView) convertView.findViewById(R.id.content);
                    holder.dateView = (TextView) convertView.findViewById(R.id.date);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // At the root level, positions 0 to 2 get fixed labels. A name containing "DCIM" gets
            // the DCIM label, the name "file" from hiibookDir gets the app label, and any other
            // name, such as the storage root's, gets the SD label.
            if (atRootLevel) {
                //前三项可选目录显示自定义名称
                if (position < 3) {
                    if (files.get(position).getName().contains("DCIM")) {
                        holder.nameView.setText(getResources().getString(R.string.file_select_Dcim));
                        holder.iconView.setImageResource(R.drawable.listview_fileselect_folder_dcim_icon);
                    } else if (files.get(position).getName().equals("file")) {
                        holder.nameView.setText(getResources().getString(R.string.file_select_Hiibook));
                        holder.iconView.setImageResource(R.drawable.listview_fileselect_folder_icon);
                    } else {
                        holder.nameView.setText(getResources().getString(R.string.file_select_sd));
                        holder.iconView.setImageResource(R.drawable.listview_fileselect_folder_sd_icon);
                    }
                } else {
                    holder.nameView.setText(files.get(position).getName());
                    holder.iconView.setImageResource(R.drawable.listview_fileselect_folder_icon);
                }
            } else {
                // Inside a directory listing, rows show their real name and an icon chosen by
                // type.
                holder.nameView.setText(files.get(position).getName());
                if (getItemViewType(position) == TYPE_FILE) {
                    setFileIcon(holder, files.get(position).getPath());
                } else {
                    holder.iconView.setImageResource(R.drawable.listview_fileselect_folder_icon);
                }
            }

            return convertView;
        }

        /**
         * Picks a drawable from FileTypeUtil's type code. Code 7 instead loads the file itself as
         * a thumbnail with CENTER scaling. The scale type is reset to FIT_CENTER first because
         * recycled rows may still carry CENTER from an earlier code-7 row. Exceptions are only
         * printed.
         */
        private void setFileIcon(ViewHolder holder, String path){
            try {
                holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                switch (FileTypeUtil.getFileType(path)) {
                    case 1:
                        holder.iconView.setImageResource(R.drawable.attachment_word);
                        break;
                    case 2:
                        holder.iconView.setImageResource(R.drawable.attachment_excel);
                        break;
                    case 3:
                        holder.iconView.setImageResource(R.drawable.attachment_pdf);
                        break;
                    case 4:
                        holder.iconView.setImageResource(R.drawable.attachment_ppt);
                        break;
                    case 5:
                        holder.iconView.setImageResource(R.drawable.attachment_video);
                        break;
                    case 6:
                        holder.iconView.setImageResource(R.drawable.attachment_txt);
                        break;
                    case 7:
                        holder.iconView.setScaleType(ImageView.ScaleType.CENTER);
                        // While the image loads, the placeholder from displayOptions is shown; the
                        // listener below sets the decoded bitmap once loading completes.
                        AttahcImgLoader.displayImage(path, holder.iconView, displayOptions, imageLoadingListener);
                        break;

                    case 8:
                        holder.iconView.setImageResource(R.drawable.attachment_voice);
                        break;

                    case 9:
                        holder.iconView.setImageResource(R.drawable.attachment_video);
                        break;

                    case 10:
                        holder.iconView.setImageResource(R.drawable.attachment_rar);
                        break;

                    default:
                        holder.iconView.setImageResource(R.drawable.attachment_other);
                        break;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Only onLoadingComplete acts, putting the bitmap into the target view. Start, failure and
         * cancel leave what is shown to displayOptions.
         */
        private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // nothing
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // nothing
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (view != null) {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // nothing
            }
        };

        /**
         * viewholder模式，节约每次findViewById造成的系统资源消耗
         */
        public class ViewHolder {
            public TextView nameView; // 文件名
            public ImageView iconView; // 头像
            public TextView contentView;// 内容显示
            public TextView headIconNameView;// 头像昵称
            public TextView dateView;// 发送日期
        }
    }

    /**
     * 刷新保存的图片，让相册刷新
     *
     * @param absoluteFilePath 文件完全路径
     * @return 保存结果
     */
    public boolean saveImageToGallery(String absoluteFilePath) {
        // Registers the file in MediaStore only for type code 7, the code setFileIcon loads as a
        // thumbnail; any other type returns true without doing anything. It returns false only
        // when external storage is not mounted. A failed insert is logged and still returns true.
        int fileType = FileTypeUtil.getFileType(absoluteFilePath);
        boolean result = true;
        if (fileType == 7) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                result = false;
            } else {
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().toString());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                    // The new row points at the already written file through the DATA column; no
                    // bytes are written through the returned URI.
                    values.put(MediaStore.Images.ImageColumns.DATA, absoluteFilePath);
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                    Log.e(TAG, "saveImgToGallery", e);
                }
            }
        }
        return result;
    }


    /**
     * 获取机子默认的路径
     */
    public String getInnerSDCardPath() {
        // Primary external storage path without a trailing separator; showRootDirectories appends
        // one.
        return Environment.getExternalStorageDirectory().getPath();

    }

    /**
     * 获取外置SD卡路径
     *
     * @return 应该就一条记录或空
     */
    public List<String> getExtSDCardPath() {
        // Runs the shell "mount" command and keeps field 1 of each output line that contains
        // "extSdCard", if that path is an existing directory. Any exception, including a line with
        // fewer than two fields, returns the paths collected so far. If nothing matches, the list
        // is empty.
        List<String> lResult = new ArrayList<String>();
        try {
            Runtime rt = Runtime.getRuntime();
            // 运行mount命令，获取命令的输出，得到系统中挂载的所有目录
            Process proc = rt.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            // 读取mount命令的执行信息
            while ((line = br.readLine()) != null) {
                if (line.contains("extSdCard")) {
                    String[] arr = line.split(" ");
                    // Field 1 is taken as the mount point. For example, "dev /mnt/extSdCard vfat
                    // rw" yields "/mnt/extSdCard".
                    String path = arr[1];
                    File file = new File(path);
                    if (file.isDirectory()) {
                        // 可用的存储
                        Log.i(TAG, "外置sd卡路径:" + path);
                        lResult.add(path);
                    }
                }
            }

            // 关闭资源
            isr.close();
            is.close();

        } catch (Exception e) {
            return lResult;
        }

        return lResult;
    }

}
