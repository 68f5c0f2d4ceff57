/*
 * Shows mail attachments in a full-screen pager with a title bar reading current/total and a
 * single menu button. createIntent packs the list, start index and isSave flag; onCreate reads the
 * flags, builds views and the adapter around the attachments list, fills that list, and only then
 * attaches the adapter. Each page change updates position, the title and the menu button's tag,
 * which holds the attachment the button acts on; photo taps toggle the title bar and scrolling
 * hides it. In save mode the button opens FileSavePathActivity, otherwise it removes the current
 * attachment and sends its index in a local broadcast.
 */
package com.fendanix.hiibook.views.pageshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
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
import com.fendanix.hiibook.activitys.FileSavePathActivity;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.utils.FileUtils;
import com.fendanix.hiibook.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//email图片浏览控件
public class GestureAcitvity extends Activity implements
        View.OnClickListener {

    private GestureViewPager pager;
    private View mainTitle;
    private Button backButton, menuButton;
    private TextView titleView;
    private GestureViewPaperAdapter adapter;
    /**
     * The same list instance is given to the adapter, so it must be mutated in place and never
     * reassigned.
     */
    private List<MailAttachment> attachments = new ArrayList<MailAttachment>();
    private String savePath, TAG = "GestureAcitvity";
    private Toast toast = null;
    /**
     * Extra key for the deleted index in the "com.way.fileDelete" broadcast; the other two
     * activities in this package send the same key.
     */
    public static final String ATTACH_INDEX_EXTRA = "attachIndex";
    /**
     * Index of the page shown; set from the intent, then kept in step by onPageSelected and read
     * by deleteAttachment.
     */
    private int position = 0;
    /**
     * Must be set before initViews, which styles the menu button from it.
     */
    private boolean isSave = true;

    /**
     * The toast is built once and cached, so the layout text and icon from the first call stay on
     * later shows; the duration is set to short after creation with long.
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
     * The extra keys written here must match those read in onCreate; a null list is left out,
     * which onCreate turns into an empty pager.
     */
    public static Intent createIntent(Context context, Serializable attachs, boolean isSave, int positin) {
        Intent intent = new Intent(context, GestureAcitvity.class);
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
        // Unchecked cast: the extra must be a serializable List of MailAttachment; a missing extra
        // leaves the list empty.
        List<MailAttachment> md = (List<MailAttachment>) getIntent()
                .getSerializableExtra("attachs");

        if (md != null)
            attachments.addAll(md);

        // For a start index of 2 in five attachments this shows "3/5".
        titleView.setText((position + 1) + "/" + attachments.size());
        if (attachments.size() > 0) {
            menuButton.setTag(attachments.get(0));
        }
        // The adapter is attached after the list is filled so its first count sees every item, and
        // setCurrentItem needs the adapter in place.
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
    }

    private void initViews() {
        mainTitle = findViewById(R.id.main_title);
        mainTitle.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) mainTitle.findViewById(R.id.back);
        titleView = (TextView) mainTitle.findViewById(R.id.title);
        menuButton = (Button) mainTitle.findViewById(R.id.menu);
        // Save mode shows a save icon; delete mode shows a text label instead.
        if (isSave)
            menuButton.setBackgroundResource(R.drawable.button_daohang_pic_save_sel);
        else
            menuButton.setText(getString(R.string.mainMailItem_delete));

        menuButton.setVisibility(View.VISIBLE);
        titleView.setText("");
        pager = (GestureViewPager) findViewById(R.id.pager);
        adapter = new GestureViewPaperAdapter(this, attachments);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // Only photo taps matter here, toggling the title bar; item-click callbacks are ignored.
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
                // Keeps the activity's index in step with the pager, since deleteAttachment
                // removes by this value.
                GestureAcitvity.this.position = position;
                titleView.setText((position + 1) + "/" + attachments.size());
                // The tag is the attachment the menu button will save or delete.
                menuButton.setTag(attachments.get(position));
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change, including returning to idle, hides the title bar.
                mainTitle.setVisibility(View.GONE);
            }
        });
    }

    public interface GalleryListener {
        void onItemClick(View view, int positin);
    }

    /**
     * Copies the attachment's file into the public DCIM folder, computing and creating that folder
     * on first use and caching it in savePath.
     */
    private void saveAttachment(MailAttachment attach) {
        if (attach == null) {
            Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        if (savePath == null) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator;
            File saveFile = new File(savePath);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
        }
        // Keeps only the final path segment of the name, so nested names do not create subfolders.
        String fileName = baseName(attach.getName());
        Log.info(TAG, "保存路径:" + savePath + fileName);
        // A false result from the copy leads to the failure toast.
        if (FileUtils.copyFile(attach.getPath(),
                savePath + fileName)) {
            showSaveToast(this, "保存到" + savePath, R.drawable.toast_img_save);
        } else
            Toast.makeText(this, "保存失败，附件不存在", Toast.LENGTH_SHORT).show();
    }

    /**
     * Strips any directory part: "a/b/c.jpg" becomes "c.jpg"; null stays null.
     */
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
                // The broadcast goes out before removal, carrying the index the item had in the
                // list as it was; deleting index 0 of 3 sends 0, leaves 2 items and shows "1/2".
                Intent intent = new Intent();
                intent.setAction("com.way.fileDelete");
                intent.putExtra(ATTACH_INDEX_EXTRA, position);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                // position is an int, so this is removal by index, whereas the else branch removes
                // by equality.
                attachments.remove(position);
                adapter.notifyDataSetChanged();
                // Closes the viewer once the last attachment is deleted.
                if (attachments.size() == 0) {
                    finish();
                } else {
                    titleView.setText((position + 1) + "/" + attachments.size());
                }
            } else {
                attachments.remove(attach);
                finish();
            }


        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the two title buttons.
        if (backButton == v) {
            finish();
        } else if (menuButton == v) {
            if (isSave) {
                Intent intent = FileSavePathActivity.createIntent(GestureAcitvity.this, (MailAttachment) menuButton.getTag());
                startActivity(intent);
            } else {
                deleteAttachment((MailAttachment) menuButton.getTag());
            }

        }
    }

}
