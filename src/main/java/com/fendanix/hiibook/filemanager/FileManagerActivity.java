/*
 * Shows the file-category screen with a per-category count and opens a file list when a tile is
 * tapped. onCreate binds the views, registers on EventBus and calls initViews. initViews creates
 * the FileCategoryHelper and then starts a background scan, whose counts are written into the
 * count TextViews on the UI thread. A tap is mapped from view id to category: Other opens
 * FileSelectActivity, and every other category opens FileListByCategoryActivity. Both carry the
 * selection limit from this activity's own extras, and the EventBus registration is removed in
 * onDestroy.
 */
package com.fendanix.hiibook.filemanager;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.BaseActivity;
import com.fendanix.hiibook.activitys.FileSelectActivity;
import com.fendanix.hiibook.events.FileChooseEvent;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;

public class FileManagerActivity extends BaseActivity {

    public static final String ENUM_TYPE_KEY = "enum_key_type";
    /**
     * Key for the selection limit, read back with a default of -1 by FileListByCategoryActivity.
     */
    public static final String EXTRA_MAX_NUM_KEY = "extra_sel_max_num_type";
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;

    @BindView(R.id.tv_image_count)
    TextView tvImageCount;

    @BindView(R.id.tv_video_count)
    TextView tvVideoCount;

    @BindView(R.id.tv_music_count)
    TextView tvMusicCount;

    @BindView(R.id.tv_document_count)
    TextView tvDocumentCount;

    @BindView(R.id.tv_zip_count)
    TextView tvZipCount;

    @BindView(R.id.tv_apk_count)
    TextView tvApkCount;

    @BindView(R.id.view_category_apk)
    LinearLayout categoryApk;

    @BindView(R.id.view_category_music)
    LinearLayout categoryMusic;

    @BindView(R.id.view_category_image)
    LinearLayout viewCategoryImage;

    @BindView(R.id.view_category_video)
    LinearLayout viewCategoryVideo;

    @BindView(R.id.view_category_document)
    LinearLayout viewCategoryDocument;

    @BindView(R.id.view_category_zip)
    LinearLayout viewCategoryZip;

    @BindView(R.id.view_category_others)
    LinearLayout viewCategoryOthers;


    /**
     * Maps each category in FileCategoryHelper.sCategories to its position in that array; the
     * first category maps to 0.
     */
    private HashMap<FileCategoryHelper.FileCategory, Integer> categoryCounts = new HashMap<FileCategoryHelper.FileCategory, Integer>();

    private FileCategoryHelper categoryHelper;

    /**
     * Static, shared by all instances and filled once by the block below; it maps tile view ids to
     * categories for onClick.
     */
    private static HashMap<Integer, FileCategoryHelper.FileCategory> categoryByViewId;
    static {
        categoryByViewId = new HashMap<Integer, FileCategoryHelper.FileCategory>();
        categoryByViewId.put(R.id.view_category_image,FileCategoryHelper.FileCategory.Picture);
        categoryByViewId.put(R.id.view_category_video,FileCategoryHelper.FileCategory.Video);
        categoryByViewId.put(R.id.view_category_music,FileCategoryHelper.FileCategory.Music);
        categoryByViewId.put(R.id.view_category_document,FileCategoryHelper.FileCategory.Doc);
        categoryByViewId.put(R.id.view_category_zip,FileCategoryHelper.FileCategory.Zip);
        categoryByViewId.put(R.id.view_category_apk,FileCategoryHelper.FileCategory.Apk);
        categoryByViewId.put(R.id.view_category_apk,FileCategoryHelper.FileCategory.Apk);
        categoryByViewId.put(R.id.view_category_others,FileCategoryHelper.FileCategory.Other);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        ButterKnife.bind(this);
        // Registering requires at least one @Subscribe method, here onEventFileChoose. The
        // matching unregister happens in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
    }



    @Override
    protected void onDestroy() {
         super.onDestroy();
         EventBus.getDefault().unregister(this);
    }
    /**
     * initCategories must run first, because it creates categoryHelper, which the background
     * scan started by refreshCategories uses.
     */
    private void initViews() {
        headerBar.setTitle(getString(R.string.title_file_choose));
        initCategories();
        refreshCategories();
    }

    @OnClick({R.id.view_category_image,R.id.view_category_video,R.id.view_category_music,R.id.view_category_document,R.id.view_category_zip,R.id.view_category_apk,R.id.view_category_others})
    public void onClick(View v){
        // A view id missing from the map gives null, and the tap is then ignored.
        FileCategoryHelper.FileCategory fc = categoryByViewId.get(v.getId());
        if (fc != null) {
            if(fc == FileCategoryHelper.FileCategory.Other){
                Bundle bundle = new Bundle();
                Bundle sendData = getIntent().getExtras();
                if(sendData != null){
                    // The limit is copied only when this activity has extras. Otherwise the key is
                    // left out, and the next screen falls back to -1.
                    bundle.putInt(EXTRA_MAX_NUM_KEY, sendData.getInt(EXTRA_MAX_NUM_KEY, -1));
                }
                openActivity(FileSelectActivity.class,bundle);
            }else {
                // The list screen builds its own FileCategoryHelper, so the category is also
                // passed in the bundle under "category".
                selectCategory(fc);
                Bundle bundle = new Bundle();
                bundle.putSerializable("category", fc);
                Bundle sendData = getIntent().getExtras();
                if(sendData != null){
                    bundle.putInt(EXTRA_MAX_NUM_KEY, sendData.getInt(EXTRA_MAX_NUM_KEY, -1));
                }
                openActivity(FileListByCategoryActivity.class,bundle);
            }
        }
    }
    private void selectCategory(FileCategoryHelper.FileCategory fc) {
        categoryHelper.setCurCategory(fc);
    }


    private void initCategories() {
        categoryHelper = new FileCategoryHelper(this);
        for (int i = 0; i < FileCategoryHelper.sCategories.length; i++)
            categoryCounts.put(FileCategoryHelper.sCategories[i], i);
    }

    private void refreshCategories() {
        scanCategoriesInBackground();
    }

    private void scanCategoriesInBackground() {
        new Thread(new Runnable() {
            public void run() {
                // The scan runs on the worker thread. The TextViews are touched only inside
                // runOnUiThread, where the count of each category in sCategories is applied.
                categoryHelper.refreshCategoryInfo();
                runOnUiThread(new Runnable() {
                    public void run() {
                        for (FileCategoryHelper.FileCategory fc : FileCategoryHelper.sCategories) {
                            FileCategoryHelper.CategoryInfo categoryInfo = categoryHelper.getCategoryInfos()
                                    .get(fc);
                            updateCategoryCount(fc, categoryInfo.count);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the count in parentheses, so a Doc count of 12 becomes "(12)" in tv_document_count.
     * Categories with no count view get id 0 and are skipped.
     */
    private void updateCategoryCount(FileCategoryHelper.FileCategory category, long count) {
        int id = getCountViewId(category);
        if (id != 0) {
            setCountText(id, "(" + count + ")");
        }
    }

    private void setCountText(int id, String countText) {
        TextView text = (TextView) findViewById(id);
        text.setText(countText);
    }

    /**
     * Other, and any value not listed, returns 0, meaning the category has no count view.
     */
    private static int getCountViewId(FileCategoryHelper.FileCategory category) {
        int id = 0;
        switch (category) {
            case Doc:
                id = R.id.tv_document_count;
                break;

            case Zip:
                id = R.id.tv_zip_count;
                break;

            case Apk:
                id = R.id.tv_apk_count;
                break;

            case Video:
                id = R.id.tv_video_count;
                break;

            case Music:
                id = R.id.tv_music_count;
                break;

            case Picture:
                id = R.id.tv_image_count;
                break;

            case Other:
            default:
                break;
        }
        return id;
    }

    /**
     * Receives the FileChooseEvent posted by FileListByCategoryActivity's send button; for a
     * non-null event it reads the path list.
     */
    @Subscribe
    public void onEventFileChoose(FileChooseEvent event){
        if(event != null){
            event.getFilePathList();
        }
    }
}
