/*
 * Shows meeting annexes in a full-screen pager with the same title, tag and page-change flow as
 * the mail viewer, plus a progress label driven by the adapter. The adapter reports a percentage
 * through onItemClick, which shows or hides the label. The menu button either copies the current
 * annex into a "pic" folder under Constant.APP_DIR_WITH_SEPARATOR, or removes it from the shared
 * list and broadcasts its index on "com.way.fileDelete". Because the adapter holds the same list
 * instance, removals reach the pager only through notifyDataSetChanged.
 */
package com.fendanix.hiibook.views.pageshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//会议的图片浏览控件
public class GestureMeetAcitvity extends Activity implements
        View.OnClickListener {

    private GestureViewPager pager;
    private View mainTitle;
    private Button backButton, menuButton;
    private TextView titleView, progressView;
    private GestureViewPaperMeetAdapter adapter;
    /**
     * Shared with the adapter by reference; mutate in place, never reassign.
     */
    private List<MeetingAnnexsLocal> meetingAnnexs = new ArrayList<MeetingAnnexsLocal>();
    private String savePath, TAG = "GestureMeetAcitvity";
    private Toast toast = null;
    private int position = 0;
    /**
     * Read from the intent before initViews, which picks the save or delete icon from it.
     */
    private boolean isSave = true;

    /**
     * Built once and cached, so a later call shows the first call's message and icon again.
     */
    public void showSaveToast(Context context, String message, int icon) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);

            View v = LayoutInflater.from(context).inflate(R.layout.toast_img_save,
                    null, false);

            TextView iconView = (TextView) v.findViewById(R.id.icon);
            TextView textView = (TextView) v.findViewById(R.id.text);
            textView.setText(message);
            iconView.setBackgroundResource(icon);
            toast.setView(v);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Extra keys must match those read in onCreate; a null list is left out and the pager starts
     * empty.
     */
    public static Intent createIntent(Context context, Serializable attachs, boolean isSave, int positin) {
        Intent intent = new Intent(context, GestureMeetAcitvity.class);
        if (attachs != null)
            intent.putExtra("attachs", attachs);

        intent.putExtra("positin", positin);
        intent.putExtra("isSave", isSave);
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_paper_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isSave = getIntent().getBooleanExtra("isSave", true);
        position = getIntent().getIntExtra("positin", 0);
        initViews();
        bindListeners();
        // Unchecked cast: the extra must be a List of MeetingAnnexsLocal; a missing extra leaves
        // the list empty.
        List<MeetingAnnexsLocal> md = (List<MeetingAnnexsLocal>) getIntent()
                .getSerializableExtra("attachs");
        if (md != null)
            meetingAnnexs.addAll(md);
        // A start index of 0 with four annexes shows "1/4".
        titleView.setText((position + 1) + "/" + meetingAnnexs.size());
        if (meetingAnnexs.size() > 0) {
            menuButton.setTag(meetingAnnexs.get(0));
        }
        // Set after the list is filled so the first count includes every annex; setCurrentItem
        // then needs the adapter.
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
    }

    private void initViews() {
        mainTitle = findViewById(R.id.main_title);
        mainTitle.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) mainTitle.findViewById(R.id.back);
        titleView = (TextView) mainTitle.findViewById(R.id.title);
        menuButton = (Button) mainTitle.findViewById(R.id.menu);
        if (isSave)
            menuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
        else
            menuButton.setBackgroundResource(R.drawable.button_daohang_pic_del_sel);

        // Looked up on the activity layout rather than in the title bar, so it stays visible when
        // the title hides.
        progressView = (TextView) findViewById(R.id.progress_value);
        menuButton.setVisibility(View.VISIBLE);
        titleView.setText("");
        pager = (GestureViewPager) findViewById(R.id.pager);
        // Given the list reference, so later removals here show in the pager after
        // notifyDataSetChanged.
        adapter = new GestureViewPaperMeetAdapter(this, meetingAnnexs);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // Photo taps toggle the title bar; the item-click callback carries a download percentage
        // instead of a position.
        adapter.setListener(new GestureViewPaperMeetAdapter.OnItemClickListener() {
            @Override
            public void onPhotoTap(View view, int position) {
                if (mainTitle.getVisibility() != View.VISIBLE) {
                    mainTitle.setVisibility(View.VISIBLE);
                } else {
                    mainTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemClick(int progress, MeetingAnnexsLocal attach) {
                // At 100 or more the label is hidden but keeps its space; below that it reads, for
                // example, "42%" for 42.
                if (progress >= 100) {
                    progressView.setVisibility(View.INVISIBLE);
                    progressView.setText("");
                } else {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setText(progress + "%");
                }
            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps position in step with the pager so deleteAnnex removes the page on screen.
                GestureMeetAcitvity.this.position = position;
                titleView.setText((position + 1) + "/" + meetingAnnexs.size());
                menuButton.setTag(meetingAnnexs.get(position));
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change hides the title bar.
                mainTitle.setVisibility(View.GONE);
            }
        });
    }

    public interface GalleryListener {
        void onItemClick(View view, int positin);
    }

    /**
     * Copies the annex's file into the app folder, reporting the result in a toast.
     */
    private void saveAnnex(MeetingAnnexsLocal attach) {
        if (attach == null) {
            Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        if (savePath == null) {
            // The save folder sits under Constant.APP_DIR_WITH_SEPARATOR in "pic". It is created once and then cached
            // in savePath.
            savePath = Constant.APP_DIR_WITH_SEPARATOR + "pic" + File.separator;
            File saveFile = new File(savePath);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
        }
        // Uses only the last segment of the annex name as the target file name.
        String fileName = baseName(attach.getAnnexName());
        Log.info(TAG, "保存路径:" + savePath + fileName);
        // The local path wins over the annex path; if it is set but the copy fails, the annex path
        // is not tried.
        if (attach.getLocalPath() != null) {
            if (FileUtils.copyFile(attach.getLocalPath(),
                    savePath + fileName)) {
                showSaveToast(this, "保存到相册", R.drawable.toast_img_save);
            } else
                Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
        } else if (attach.getAnnexPath() != null) {
            // Success here names the folder in the toast, while the local-path branch shows a
            // fixed message.
            if (FileUtils.copyFile(attach.getAnnexPath(),
                    savePath + fileName)) {
                showSaveToast(this, "保存到" + savePath, R.drawable.toast_img_save);
            } else
                Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * Removes the shown annex by index, or by equality with the tag when the index is out of
     * range, which also closes the activity.
     */
    private synchronized void deleteAnnex(MeetingAnnexsLocal attach) {

        if (attach != null) {
            if (position < meetingAnnexs.size()) {
                // Removal by index; the pager then rebuilds its pages from the shortened list.
                meetingAnnexs.remove(position);
                adapter.notifyDataSetChanged();
                // With three annexes and position 1 deleted, two remain and this shows "2/2".
                titleView.setText((position + 1) + "/" + meetingAnnexs.size());
                // Sent after removal but still carrying the removed item's former index.
                Intent intent = new Intent();
                intent.setAction("com.way.fileDelete");
                intent.putExtra(GestureAcitvity.ATTACH_INDEX_EXTRA, position);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                meetingAnnexs.remove(attach);
                finish();
            }
        }
    }

    /**
     * The two title buttons are matched by identity.
     */
    @Override
    public void onClick(View v) {
        if (backButton == v) {
            finish();
        } else if (menuButton == v) {
            if (isSave) {
                // Saving happens directly here, without another activity.
                saveAnnex((MeetingAnnexsLocal) menuButton.getTag());
            } else {
                //删除
                deleteAnnex((MeetingAnnexsLocal) menuButton.getTag());
            }
        }
    }

}
