/*
 * Shows mail attachments in a full-screen pager with the same title, tag and page-change flow as
 * the other two viewers, backed by GestureViewPaperAdapter. The menu button either copies the
 * tagged attachment into a "pic" folder under Constant.APP_DIR_WITH_SEPARATOR, or removes the
 * current attachment and broadcasts its index on "com.way.fileDelete". The attachments list is
 * shared with the adapter, so every removal is followed by notifyDataSetChanged before the title
 * is updated.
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
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GestureTuyaAcitvity extends Activity implements
        View.OnClickListener {

    private GestureViewPager pager;
    private View mainTitle;
    private Button backButton, menuButton;
    private TextView titleView;
    private GestureViewPaperAdapter adapter;
    /**
     * Shared with the adapter by reference; must be changed in place.
     */
    private List<MailAttachment> attachments = new ArrayList<MailAttachment>();
    private String savePath, TAG = "GestureTuyaAcitvity";
    private Toast toast = null;
    private int position = 0;
    /**
     * Read from the intent before initViews picks the menu icon.
     */
    private boolean isSave = true;


    /**
     * Extras written here must use the keys onCreate reads; a null list is simply not added.
     */
    public static Intent createIntent(Context context, Serializable attachs, boolean isSave, int positin) {
        Intent intent = new Intent(context, GestureTuyaAcitvity.class);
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
        // Unchecked cast to a List of MailAttachment; null leaves the pager empty.
        List<MailAttachment> md = (List<MailAttachment>) getIntent()
                .getSerializableExtra("attachs");

        if (md != null)
            attachments.addAll(md);
        // A start index of 1 with three attachments shows "2/3".
        titleView.setText((position + 1) + "/" + attachments.size());
        if (attachments.size() > 0) {
            menuButton.setTag(attachments.get(0));
        }
        // Attached after the list is filled so the first count is complete; setCurrentItem follows
        // the adapter.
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

        menuButton.setVisibility(View.VISIBLE);
        titleView.setText("");
        pager = (GestureViewPager) findViewById(R.id.pager);
        // The adapter sees later removals through this list reference.
        adapter = new GestureViewPaperAdapter(this, attachments);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // Photo taps toggle the title bar; item clicks are ignored.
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
            public void onItemClick(int position, MeetingAnnexsLocal attach) {

            }
        });
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps position aligned with the pager for deleteAttachment and the title.
                GestureTuyaAcitvity.this.position = position;
                titleView.setText((position + 1) + "/" + attachments.size());
                menuButton.setTag(attachments.get(position));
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
     * Copies the attachment's file into the app's "pic" folder and reports the result in a toast.
     */
    private void saveAttachment(MailAttachment attach) {
        if (attach == null) {
            Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the path is computed and cached here; no directory is created in this method.
        if (savePath == null) {
            savePath = Constant.APP_DIR_WITH_SEPARATOR + "pic" + File.separator;
        }
        // Only the final segment of the name is used, so the file lands directly in savePath.
        String fileName = baseName(attach.getName());
        Log.info(TAG, "保存路径:" + savePath + fileName);
        // A false result from the copy shows the failure toast.
        if (FileUtils.copyFile(attach.getPath(),
                savePath + fileName)) {
            showSaveToast(this, "保存到" + savePath, R.drawable.toast_img_save);
        } else
            Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
    }

    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * Removes the shown attachment by index, or by equality when the index is out of range, in
     * which case the activity closes.
     */
    private synchronized void deleteAttachment(MailAttachment attach) {

        if (attach != null) {
            if (position < attachments.size()) {
                // Index-based removal; the pager rebuilds its pages on notifyDataSetChanged.
                attachments.remove(position);
                adapter.notifyDataSetChanged();
                titleView.setText((position + 1) + "/" + attachments.size());
                // Broadcast after removal, still carrying the removed item's former index;
                // deleting index 0 of 2 sends 0 and shows "1/1".
                Intent intent = new Intent();
                intent.setAction("com.way.fileDelete");
                intent.putExtra(GestureAcitvity.ATTACH_INDEX_EXTRA, position);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                attachments.remove(attach);
                finish();
            }


        }
    }

    /**
     * The toast is created once and reused, so text and icon from the first call persist.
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
     * The two title buttons are matched by identity.
     */
    @Override
    public void onClick(View v) {
        if (backButton == v) {
            finish();
        } else if (menuButton == v) {
            if (isSave) {
                // The tag holds the attachment of the page shown, set in onCreate and on each page
                // change.
                saveAttachment((MailAttachment) menuButton.getTag());
            } else {
                //删除
                deleteAttachment((MailAttachment) menuButton.getTag());
            }

        }
    }

}
