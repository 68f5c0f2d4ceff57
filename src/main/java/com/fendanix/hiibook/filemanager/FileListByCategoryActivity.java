/*
 * Shows the files of one category, passed in the intent extras, and lets the user open a file or
 * select files and send them back. onCreate reads the extras, attaches an adapter to the shared
 * fileInfos list, and then queries the category on a worker thread. The results are appended to
 * that list on the UI thread. The adapter's checked-change callback stores the selection and
 * updates the bottom bar. The send button checks the selection against the optional limit, then
 * posts a FileChooseEvent on EventBus and closes both this screen and FileManagerActivity.
 */
package com.fendanix.hiibook.filemanager;

import android.content.ActivityNotFoundException;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.util.LogUtils;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.BaseActivity;
import com.fendanix.hiibook.adapters.FileListAdapter;
import com.fendanix.hiibook.events.FileChooseEvent;
import com.fendanix.hiibook.utils.ActivityManager;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.views.MyDialogErrorPrompt;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListByCategoryActivity extends BaseActivity {

    @BindView(R.id.lv_file_list)
    ListView lvFileList;

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;


    @BindView(R.id.sel_file_numSize)
    TextView selFileNumSize;

    @BindView(R.id.sel_file_send)
    TextView selFileSend;

    @BindView(R.id.bottom_container)
    RelativeLayout bottomContainer;

    private FileListAdapter adapter = null;
    /**
     * This same list instance is handed to the adapter in initAdapter, and loadFiles appends to it
     * in place. Reassigning the field would leave the adapter showing the old list.
     */
    private ArrayList<FileInfo> fileInfos = new ArrayList<>();
    /**
     * Stays null when the intent carries no extras.
     */
    FileCategoryHelper.FileCategory category = null;
    /**
     * Null until the adapter's callback first fires; each callback then replaces it with the list
     * it passes.
     */
    private List<FileInfo> selectedFiles = null;
    /**
     * Implemented in initAdapter and registered on the adapter; the list passed in becomes
     * selectedFiles.
     */
    public interface OnCheckedChangeListener{
        void onCheckedChanged(List<FileInfo> list);
    }
    private FileCategoryHelper categoryHelper;
    /**
     * -1 means no limit. Any other value makes the send button also check the count and the first
     * file's size.
     */
    private int maxSelectNum = -1;
    private MyDialogErrorPrompt errorDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);

        ButterKnife.bind(this);

        categoryHelper = new FileCategoryHelper(this);

        // read the category and selection limit, set the title
        readIntentExtras();

        // init adapter
        initAdapter();

        // This must follow readIntentExtras and initAdapter. The background query reads category,
        // and the UI-thread callback notifies the adapter.
        loadFiles();

        initListeners();
    }

    private void initListeners() {
        lvFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is only logged. Taps on directories are ignored, and only plain
                // files are opened.
                FileInfo fileInfo = (FileInfo) parent.getItemAtPosition(position);
                if(fileInfo == null){
                    LogUtils.d("file does not exist on position:" + position);
                    return;
                }
                else if(fileInfo.isDir)
                    return;
                else {
                    openFile(fileInfo);
                }
            }
        });

        selFileSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-directory selections are collected, so a selection made up only of
                // directories ends in the "nothing to send" toast.
                List<String> filePathList=new ArrayList<>();
                if(selectedFiles != null&&selectedFiles.size()>0){
                    for(int i=0;i<selectedFiles.size();i++){
                        FileInfo fileInfo = selectedFiles.get(i);
                        if(!fileInfo.isDir){
                            filePathList.add(fileInfo.filePath);
                        }
                    }
                }

                // The checks run in order, and the size checks look only at the first path. With
                // maxSelectNum 1 and two files selected, the count message is shown and nothing is
                // sent.
                if (maxSelectNum != -1 && filePathList.size() > maxSelectNum){
                    showErrorDialog(getString(R.string.file_sel_max_num_tips,String.valueOf(maxSelectNum)));
                }
                else if (maxSelectNum != -1 && new File(filePathList.get(0)).length() == 0){
                    showErrorDialog(getString(R.string.file_sel_max0_tips));
                }
                else if (maxSelectNum != -1 && new File(filePathList.get(0)).length() / 1024 / 1024 > 10){
                    showErrorDialog(getString(R.string.file_sel_max_num_tips,String.valueOf(maxSelectNum)));
                }
                else if(filePathList != null && filePathList.size() > 0){
                    // Posts the paths for subscribers, then closes this screen and the category
                    // screen that opened it.
                    EventBus.getDefault().post(new FileChooseEvent(filePathList));
                    finish();
                    ActivityManager.getInstance().finishActivity(FileManagerActivity.class);
                }else {
                    ToastUtil.showToast(currentActivity, getString(R.string.tip_find_no_able_to_send));
                }
            }
        });
    }
    /**
     * One dialog instance is created lazily and reused; later errors only change its message.
     */
    private void showErrorDialog(String msg) {
        if(errorDialog == null){
            errorDialog = new MyDialogErrorPrompt(this, R.style.framedialog);
        }
        errorDialog.setMessage(msg);
        errorDialog.show();
    }


    /**
     * A missing viewer on the direct launch path is logged, and the screen stays open.
     */
    private void openFile(FileInfo fileInfo) {
        try {
            FileIntentBuilder.openFile(this, fileInfo.filePath);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("fail to view file: " + e.toString());
        }
    }

    /**
     * Without extras, category stays null and maxSelectNum stays -1. A category with no branch
     * below, such as null, leaves the header title as it is.
     */
    private void readIntentExtras() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            category = (FileCategoryHelper.FileCategory) b.getSerializable("category");
            maxSelectNum = b.getInt(FileManagerActivity.EXTRA_MAX_NUM_KEY, -1);
        }
        if(category == FileCategoryHelper.FileCategory.Picture){
            headerBar.setTitle(getString(R.string.attahc_menu_image));
        }
        if(category == FileCategoryHelper.FileCategory.Video){
            headerBar.setTitle(getString(R.string.attahc_menu_audio));
        }
        if(category == FileCategoryHelper.FileCategory.Music){
            headerBar.setTitle(getString(R.string.title_music));
        }

        if(category == FileCategoryHelper.FileCategory.Doc){
            headerBar.setTitle(getString(R.string.title_doc));
        }
        if(category == FileCategoryHelper.FileCategory.Zip){
            headerBar.setTitle(getString(R.string.title_zip));
        }
        if(category == FileCategoryHelper.FileCategory.Apk){
            headerBar.setTitle(getString(R.string.install_pachage));
        }
    }

    /**
     * The adapter receives fileInfos itself, not a copy, which is what lets loadFiles update the
     * list in place.
     */
    private void initAdapter() {
        adapter = new FileListAdapter(this);
        adapter.setItems(fileInfos);
        lvFileList.setAdapter(adapter);
        adapter.setmOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(List<FileInfo> list) {
                selectedFiles = list;
                if(list != null && list.size() > 0){
                    // Sums fileSize over the checked items. For example, 1024 + 2048 gives 3072,
                    // which FileUtil.formatSize turns into text. A null or empty list hides the
                    // bottom bar instead.
                    long sumSize = 0;
                    for (int i = 0; i < list.size(); i++) {
                        FileInfo fileInfo = list.get(i);
                        sumSize += fileInfo.fileSize;
                    }
                    bottomContainer.setVisibility(View.VISIBLE);
                    selFileNumSize.setText(getString(R.string.tip_has_choose)+"（"+list.size()+"）："+FileUtil.formatSize(sumSize));
                }else {
                    bottomContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * queryFiles runs off the main thread. The list is appended to and the adapter notified on the
     * UI thread, because the adapter reads that list.
     */
    private void loadFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This local list shadows the field, so the field is named through
                // FileListByCategoryActivity.this below.
                final ArrayList<FileInfo> fileInfos = queryFiles();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(fileInfos.size()>0)
                            FileListByCategoryActivity.this.fileInfos.addAll(fileInfos);
                        // Runs even when no rows came back, so the list is refreshed either way.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }



    /**
     * The All category runs no query and returns an empty list. Other categories walk the cursor
     * from the first row and skip rows that give no FileInfo.
     */
    public ArrayList<FileInfo> queryFiles() {

        ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();

        // init sorted file list
        com.fendanix.hiibook.filemanager.FileSortHelper fileSortHelper = new com.fendanix.hiibook.filemanager.FileSortHelper();

        // get all files of this category
        if (category != FileCategoryHelper.FileCategory.All) {
            // The sort order comes from a freshly built FileSortHelper, so each load uses that
            // helper's initial sort method.
            Cursor c = categoryHelper.query(category,fileSortHelper.getSortMethod());
            if (c.moveToFirst()) {
                do {
                    FileInfo fileInfo = fileInfoFromCursor(c);
                    if(fileInfo != null){
                        fileInfoList.add(fileInfo);
                    }
                } while (c.moveToNext());
            }
        }
        return fileInfoList;
    }
    /**
     * Reads the path from column 1 and delegates to FileUtil.getFileInfo. A null or empty cursor
     * gives null, which queryFiles skips.
     */
    private FileInfo fileInfoFromCursor(Cursor c) {
        if(c == null || c.getCount()==0){
            return null;
        }
        String path = c.getString(1);
        return FileUtil.getFileInfo(path);
    }
}
