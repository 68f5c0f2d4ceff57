/*
 * Lets the user browse storage folders, tick files and send their paths back to the caller.
 * onCreate reads an optional maximum count, builds the views and shows a root list of up to three
 * start folders: external storage, DCIM and the app's file folder. Tapping a folder runs
 * loadDirectory, which refills the shared fileList that MyAdapter draws, and the up buttons run
 * goToParent. Check boxes in MyAdapter add to and remove from selectedFiles, which
 * updateSelectionInfo totals and resetState empties on every folder change. Sending posts a
 * FileChooseEvent, sets a result intent of semicolon-joined paths and finishes.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.events.FileChooseEvent;
import com.fendanix.hiibook.filemanager.FileManagerActivity;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.utils.ActivityManager;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileSizeUtil;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.MyDialogErrorPrompt;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选取文件
 */
public class FileSelectActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 日志TAG
     */
    private String logTag = "FileSelectActivity";
    /**
     * 标题状态栏
     */
    private View titleBar;
    /**
     * Shows the catalog title while the root list is shown and the folder name once loadDirectory
     * has opened a folder.
     */
    private TextView titleView;
    /**
     * 返回上层按钮
     */
    private Button goBackButton;
    /**
     * 返回按钮
     */
    private Button backButton;
    /**
     * 取消按钮
     */
    private Button menuButton;
    /**
     * 当前目录
     */
    private File currentDir;
    /**
     * The list and its adapter both work on fileList, so every screen change is a refill of
     * fileList followed by notifyDataSetChanged.
     */
    private ListView listView;
    private  MyAdapter adapter;
    /**
     *  默认存储路径为相机保存目录
     */
    private String defaultPath = "/sdcard/";
    /**
     * 附件更目录文件夹
     */
    private String saveDir = Constant.ROOT_PATH + "/hiibook/file/";
    /**
     * 目录下文件列表
     */
    private ArrayList<File> fileList;

    protected String[] columns = {MediaStore.MediaColumns.DATA};
    /**
     * Built once, on the first loadRootList call; each entry ends with a separator so goToParent
     * can match it against currentDir's path plus a separator.
     */
    private List<String> rootPaths = new ArrayList<String>();
    /**
     * Shows the count of ticked files and their summed size, or nothing when the sum is zero.
     */
    @BindView(R.id.sel_file_numSize)
    TextView selNumView;
    @BindView(R.id.up_text)
    TextView upText;

    /**
     * Files ticked in the current folder; resetState empties it, so ticks do not survive moving to
     * another folder or back to the root.
     */
    private List<File> selectedFiles = new ArrayList<File>();
    private TextView pathView;
    /**
     * True while the root list is shown; resetState uses it to hide the up controls, and MyAdapter
     * uses it to show fixed labels instead of file names.
     */
    private boolean atRoot = false;
    @BindView(R.id.sel_file_send)
    TextView sendView;
    private MyDialogErrorPrompt errorDialog;
    /**
     * -1 means no limit on the number of files sent; any other value caps it in onViewClick.
     */
    private int maxNum = -1;

    /**
     * The intent carries no extras, so an activity started this way keeps maxNum at -1.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, FileSelectActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_select);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // A missing key also yields -1, the no-limit value.
            maxNum = bundle.getInt("extra_sel_max_num_type", -1);
        }
        defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        Log.info(logTag, "包路径：" + getExternalCacheDir().getAbsolutePath() + File.separator);

        // Order matters: initViews assigns the buttons, list, adapter and fileList that
        // initListeners and loadRootList then use.
        initViews();
        initListeners();
        loadRootList();
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        titleBar = findViewById(R.id.main_title);
        titleBar.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleBar.findViewById(R.id.back);

        menuButton = (Button) titleBar.findViewById(R.id.menu);
        menuButton.setText(getResources().getString(R.string.email_content_search_cancle));
        menuButton.setVisibility(View.VISIBLE);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        titleView.setText(getString(R.string.tip_file_selection));
        //当前的目录
        pathView = (TextView) findViewById(R.id.file_path);
        // Until loadDirectory sets a folder path, this line shows the DCIM path from onCreate;
        // loadRootList does not change it.
        pathView.setText(defaultPath);

        // "返回上层"按钮
        goBackButton = (Button) findViewById(R.id.goback);
        listView = (ListView) findViewById(R.id.listView1);
        fileList = new ArrayList<File>();
        // The adapter keeps the same list object, not a copy, so later clear and add calls on
        // fileList show up after notifyDataSetChanged.
        adapter = new MyAdapter(this, fileList);
        listView.setAdapter(adapter);


    }

    /**
     * 触发事件接听侦听
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        goBackButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        menuButton.setOnClickListener(this);
    }

    /**
     * 加载存储卡存储根目录到listview
     */
    private void loadRootList() {
        //先构建目录
        File targetDir = new File(saveDir);
        // Creates the app folder first so the root entry for it points at an existing folder.
        if(!targetDir.exists()) {
            targetDir.mkdirs();
        }
        atRoot = true;
        // atRoot is set before resetState because resetState reads it to hide the up text and back
        // button.
        resetState();
        // Later calls reuse the list already built, so the root entries are fixed for the life of
        // the activity.
        if(rootPaths.size() == 0) {
            String sdcardPath = getInnerSDCardPath();
            String dcimPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getPath();
            if(!TextUtils.isEmpty(sdcardPath)) {
                rootPaths.add(sdcardPath+File.separator);
            }
            if(!TextUtils.isEmpty(dcimPath)) {
                rootPaths.add(dcimPath + File.separator);
            }
            // saveDir already ends with "/", so no separator is added here.
            rootPaths.add(saveDir);
        }

        fileList.clear();
        for (int i = 0; i < rootPaths.size(); i++) {
            File front = new File(rootPaths.get(i));
            fileList.add(front);
        }

        //默认按首字母排序
        Collections.sort(fileList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((File) o1, (File) o2);
            }

            public int compareByName(File f1, File f2) {

                int i = 0;
                // A null entry compares equal to anything, leaving its position to the stable
                // sort.
                if (f1 == null || f2 == null) {

                } else {
                    String s1 = f1.getName();
                    String s2 = f2.getName();
                    char c1 = s1.charAt(0);
                    char c2 = s2.charAt(0);
                    if (Character.toUpperCase(c1) > Character.toUpperCase(c2)) {
                        i = 1;
                    } else if (Character.toUpperCase(c1) == Character
                            .toUpperCase(c2)) {
                        i = 0;
                    } else {
                        i = -1;
                    }
                }
                return i;

            }
        });

        adapter.notifyDataSetChanged();
        titleView.setText(getString(R.string.title_catalog));


    }
    /**
     * Returns the external storage root path, the first candidate root entry.
     */
    public String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 返回上一级目录
     */
    private void goToParent() {
        // Does nothing before any folder has been opened, since currentDir is still null then.
        if (currentDir != null) {
            File parent = currentDir.getParentFile();
            if (parent != null) {
                // 判断是否是跟目录
                if (rootPaths.contains(currentDir.getPath()+File.separator)) {
                    loadRootList();

                    titleView.setText(getString(R.string.title_catalog));
                } else {
                    // Any deeper folder moves up one level and is listed again through
                    // loadDirectory.
                    currentDir = parent;
                    loadDirectory();
                }


            }
        }
    }
    /**
     * Callers must set atRoot first: it picks whether the up controls are shown, and every call
     * also drops the selection and resets the send button and summary.
     */
    private void resetState() {
        if(atRoot) {
            upText.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        } else {
            upText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }

        selectedFiles.clear();

        sendView.setBackgroundResource(R.drawable.activiy_file_noselect_send);
        selNumView.setText("");
    }

    private void showErrorDialog(String msg) {
        // The dialog is created on first use and reused for later messages.
        if(errorDialog == null) {
            errorDialog = new MyDialogErrorPrompt(this, R.style.framedialog);
        }
        errorDialog.setMessage(msg);
        errorDialog.show();
    }
    @SuppressLint("StringFormatMatches")
    private void updateSelectionInfo() {
        if(selectedFiles.size() > 0) {
            sendView.setBackgroundResource(R.drawable.activiy_file_select_send);
        } else {
            sendView.setBackgroundResource(R.drawable.activiy_file_noselect_send);
        }
        double size = 0;
        for(int i=0; i<selectedFiles.size(); i++) {
            File file = selectedFiles.get(i);
            size += FileSizeUtil.getFileSize(file.getPath(), 3);
        }
        if(size > 0) {
            selNumView.setText(getResources().getString(R.string.file_select_fileNumSize, selectedFiles.size(),size+"MB"));
        } else {
            selNumView.setText("");
        }

    }

    /**
     * Lists currentDir into fileList, skipping hidden entries and empty files, sorts folders
     * before files and updates the title and path line.
     */
    private void loadDirectory() {
        atRoot = false;

        if (currentDir != null) {
            File[] firstLevelFiles = currentDir.listFiles();
            // A null listing (the path is not a readable folder) and an empty folder both only
            // show a toast and keep the list that was already on screen.
            if (firstLevelFiles == null) {
                Toast.makeText(this, getString(R.string.tip_catalog_not_exists),
                        Toast.LENGTH_SHORT).show();
                return;
            } else if (firstLevelFiles.length == 0) {
                Toast.makeText(this, getString(R.string.tip_catalog_is_null),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            //清除数据
            fileList.clear();
            resetState();


            if (firstLevelFiles != null) {
                for (File f : currentDir.listFiles()) {

                    // 过滤掉隐藏的文件或文件夹以及空文件

                    if (f.getName().startsWith(".")) {
                        continue;
                    }
                    // Zero-length files are left out, but empty folders are still listed.
                    if(!f.isDirectory() && f.length() == 0) {
                        continue;
                    }
                    fileList.add(f);

                }

            }

            // If sorting throws, the error is logged and the list is shown in listing order.
            try {
                //重新排序：目录在前，再按首字母排序
                Collections.sort(fileList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareDirsFirst((File) o1, (File) o2);
                    }

                    public int compareDirsFirst(File f1, File f2) {
                        int i = 0;
                        if (f1 == null || f2 == null) {

                        } else {
                            int k1 = f1.isDirectory() ? 0 : 1;
                            int k2 = f2.isDirectory() ? 0 : 1;
                            if (k1 < k2) {
                                i = -1;
                            } else if (k1 > k2) {
                                i = 1;
                            } else {
                                String s1 = f1.getName();
                                String s2 = f2.getName();
                                char c1 = s1.charAt(0);
                                char c2 = s2.charAt(0);
                                if (Character.toUpperCase(c1) > Character.toUpperCase(c2)) {
                                    i = 1;
                                } else if (Character.toUpperCase(c1) == Character
                                        .toUpperCase(c2)) {
                                    i = 0;
                                } else {
                                    i = -1;
                                }
                            }

                        }

                        return i;
                    }

                });

            } catch (Exception e) {
                Log.error(logTag, e.getMessage(), e);
            }

            adapter.notifyDataSetChanged();
            titleView.setText(currentDir.getName());
            pathView.setText(currentDir.getPath());
        }
    }

    /**
     * Checks run in order: nothing ticked does nothing; with a limit, more ticked files than
     * maxNum shows a dialog (maxNum 3 with 4 ticked names 3); with a limit, a zero-length first
     * file shows another dialog.
     */
    @OnClick({R.id.sel_file_send})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.sel_file_send:
                 //转发文件操作
                if(selectedFiles.size() == 0) {
                    return;
                }
                if(maxNum != -1) {
                    if(selectedFiles.size() > maxNum) {
                        showErrorDialog(getString(R.string.file_sel_max_num_tips, String.valueOf(maxNum)));
                        return;
                    }
                }
                if(maxNum != -1 && selectedFiles.get(0).length() == 0) {
                    showErrorDialog(getString(R.string.file_sel_max0_tips));
                    return;
                }
                List<String> paths = new ArrayList<String>();
                // Each path is followed by ";", so two files give "a;b;" with a trailing
                // separator.
                StringBuffer buf = new StringBuffer();
                for(File file :selectedFiles) {
                    buf.append(file.getPath());
                    buf.append(";");
                    paths.add(file.getPath());
                }
                // The same paths go out twice: to EventBus subscribers as a list and to the caller
                // as the result string.
                EventBus.getDefault().post(new FileChooseEvent(paths));
                Intent intent = new Intent();
                intent.putExtra("selAttach", buf.toString());

                //完成文件选择工作
                setResult(ResultCode.SELECT_PHONE_ATTACH, intent);
                finish();
                // Also closes FileManagerActivity through the app's activity manager once this
                // screen has finished.
                ActivityManager.getInstance().finishActivity(FileManagerActivity.class);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Both up buttons go to the parent folder; the menu button, labelled cancel, finishes
        // without setting a result.
        if (v == goBackButton) { // 返回上一级目录
            goToParent();
        } else if (v == backButton) { // 返回上一级目录
            goToParent();
        } else if (v == menuButton) {
            finish();
        }
    }

    /**
     * Draws fileList with two row layouts: folders get a name and icon, and files also get a check
     * box that edits the outer selectedFiles.
     */
    class MyAdapter extends BaseAdapter {
        private final int dirType = 0;
        private final int fileType = 1;
        private ArrayList<File> files;
        private LayoutInflater inflater;
        private DisplayImageOptions displayOptions;
        public MyAdapter(Context context, ArrayList<File> files) {
            this.files = files;
            this.inflater = LayoutInflater.from(context);

            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.attachment_other)
                    .showImageForEmptyUri(R.drawable.attachment_other)
                    .showImageOnFail(R.drawable.attachment_other)
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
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
            // The type decides which layout a recycled row has, so it must agree with the inflate
            // choice in getView.
            if(files.get(position).isDirectory()) {
                return dirType;
            } else {
                return fileType;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns, here dirType and
            // fileType.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder viewHolder = null;
            View view = convertView;
            // New rows keep their child views in a ViewHolder tag, so recycled rows skip the
            // findViewById lookups.
            if (view == null) {
                viewHolder = new ViewHolder();

                if (type == dirType) {
                    view = inflater.inflate(R.layout.file_select_itme_p, parent, false);
                    viewHolder.nameView = (TextView) view.findViewById(R.id.textView1);
                    viewHolder.iconView = (ImageView) view.findViewById(R.id.headicon);
                } else {
                    view = inflater.inflate(R.layout.attach_sel_item, null);
                    viewHolder.iconView = (ImageView) view.findViewById(R.id.headicon);
                    viewHolder.nameView = (TextView) view.findViewById(R.id.name);
                    viewHolder.contentView = (TextView) view.findViewById(R.id.content);
                    viewHolder.checkBox = (CheckBox) view.findViewById(R.id.select);
                    viewHolder.numView  =(TextView)view.findViewById(R.id.num);
                    final CheckBox checkBox = viewHolder.checkBox;
                    // A tap anywhere on a file row toggles its check box.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkBox.performClick();
                        }
                    });
                }
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if(type == fileType) {
                // The listener is replaced on every bind with the current position, because a
                // recycled row may now show another file. Setting it before the setChecked calls
                // below means those calls fire the new listener, which only confirms what
                // selectedFiles already holds.
                final int position1 = position;
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked) {
                            if(!selectedFiles.contains(files.get(position1))) {
                                selectedFiles.add(files.get(position1));
                            }
                        } else {
                            selectedFiles.remove(files.get(position1));
                        }
                        updateSelectionInfo();
                    }
                });
            }
            if(atRoot) {
                // The first three root rows get fixed labels and icons: a name containing "DCIM",
                // the name "file", and anything else as the storage card.
                if(position <3) {
                    if (files.get(position).getName().contains("DCIM")) {
                        viewHolder.nameView.setText(getResources().getString(R.string.file_select_Dcim));
                        viewHolder.iconView.setImageResource(R.drawable.listview_fileselect_folder_dcim_icon);
                    } else if(files.get(position).getName().equals("file")) {
                        viewHolder.nameView.setText(getResources().getString(R.string.file_select_Hiibook));
                        viewHolder.iconView.setImageResource(R.drawable.listview_fileselect_folder_icon);
                    } else {
                        viewHolder.nameView.setText(getResources().getString(R.string.file_select_sd));
                        viewHolder.iconView.setImageResource(R.drawable.listview_fileselect_folder_sd_icon);
                    }
                } else {
                    viewHolder.nameView.setText(files.get(position).getName());
                }
            } else {
                viewHolder.nameView.setText(files.get(position).getName());
                if(type == fileType) {
                    // File rows get a type icon, and their check state is taken from selectedFiles
                    // so a recycled row does not keep another file's tick.
                    loadThumbnail(viewHolder, files.get(position).getPath());
                    if(selectedFiles.contains(files.get(position))) {
                        viewHolder.checkBox.setChecked(true);
                    } else {
                        viewHolder.checkBox.setChecked(false);
                    }
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.listview_fileselect_folder_icon);
                }
            }

            return view;
        }
        /**
         * Picks an icon from the code FileTypeUtil returns; code 7 loads the file itself as a
         * thumbnail, and any unlisted code gets the generic icon.
         */
        private void loadThumbnail(ViewHolder viewHoder, String filePath){
            try{
                // Reset on every bind because code 7 switches a row to CENTER, and a recycled row
                // would otherwise keep it.
                viewHoder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                switch (FileTypeUtil.getFileType(filePath)){
                    case 1:
                        viewHoder.iconView.setImageResource(R.drawable.attachment_word);
                        break;
                    case 2:
                        viewHoder.iconView.setImageResource(R.drawable.attachment_excel);
                        break;
                    case 3:
                        viewHoder.iconView.setImageResource(R.drawable.attachment_pdf);
                        break;
                    case 4:
                        viewHoder.iconView.setImageResource(R.drawable.attachment_ppt);
                        break;
                    case 5:
                        viewHoder.iconView.setImageResource(R.drawable.attachment_video);
                        break;
                    case 6:
                        viewHoder.iconView.setImageResource(R.drawable.attachment_txt);
                        break;
                    case 7:
                        viewHoder.iconView.setScaleType(ImageView.ScaleType.CENTER);
                        AttahcImgLoader.displayImage(filePath, viewHoder.iconView, displayOptions, imageListener);
                        break;
                    case 8:
                        viewHoder.iconView.setImageResource(R.drawable.attachment_voice);
                        break;
                    case 9:
                        viewHoder.iconView.setImageResource(R.drawable.attachment_video);
                        break;
                    case 10:
                        viewHoder.iconView.setImageResource(R.drawable.attachment_rar);
                        break;
                    default:
                        viewHoder.iconView.setImageResource(R.drawable.attachment_other);
                        break;
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }
        public class ViewHolder {
            public TextView nameView;
            public TextView contentView;
            public ImageView iconView;
            public CheckBox checkBox;
            public TextView numView;
            public TextView spareView;
        }
        /**
         * Only a completed load does anything: it puts the bitmap on the view passed back.
         */
        private ImageLoadingListener imageListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            }

            @Override
            public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
                if (view != null) {
                    ImageView iv = (ImageView) view;
                    iv.setImageBitmap(arg2);
                }

            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }

        };
    }
    /**
     * currentDir is set before the folder check, so tapping a file entry also changes currentDir
     * without loading anything.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        //点击进入下级文件夹
        currentDir = fileList.get(position);
        if (currentDir.isDirectory()) {
            loadDirectory();
        }
    }
}
