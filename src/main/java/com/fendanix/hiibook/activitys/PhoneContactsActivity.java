/*
 * Lists the phone's contacts in pages of 500, loaded one at a time by a background task. Tapping a
 * contact opens a person screen. Tapping the edit frame slides the title bar, edit frame and list
 * up by the title bar's height and shows a search fragment; the back key or the fragment's close
 * callback slides them back down. The list's pull-refresh-end flag makes sure only one page load
 * runs at a time. The ready flag makes sure only one slide runs at a time.
 */
package com.fendanix.hiibook.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.listviews.view.XListView;
import com.custom.swipemenulistview.SwipeMenuListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.LinkManAdapter;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.fragments.LinkmanSearchFragment;
import com.fendanix.hiibook.tasks.async.CustomAsyncTask;
import com.fendanix.hiibook.tasks.async.SafeTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 * 手机联系人
 */
public class PhoneContactsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ReciveFragmentListener {
    private Button backButton;
    private Button menuButton;
    private TextView titleView;

    private View titleBar;
    private SwipeMenuListView listView;
    /**
     * Backs the adapter; each loaded page is appended here, so the list only grows while the
     * activity lives.
     */
    private List<LinkUser> linkUsers = new ArrayList<LinkUser>();
    private LinkManAdapter adapter;
    private FragmentManager fragmentManager;
    private LinkmanSearchFragment searchFragment;
    private View editFrame;
    /**
     * The signed title-bar height for the current slide, negative when sliding up. It is a field
     * because the animation's end listener reads it after slideViews returns.
     */
    private int translationOffset = 0;
    /**
     * Cleared while a slide animation runs and set again only in onAnimationEnd, so taps made
     * during the 200 ms animation are ignored.
     */
    private boolean ready = true;

    public static Intent newIntent(Context context) {
        return new Intent(context, PhoneContactsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.linkman);
        initViews();
        initSearchFragment();
        initListeners();


        // Load first data.
        if (listView.isPullRefreshEnd()) {
            listView.setPullRefreshEnd(false);
            loadTask = new LoadContactsTask();
            loadTask.execute(page);
        }
    }

    /**
     * Holds the most recent load task so onDestroy can cancel it.
     */
    private LoadContactsTask loadTask = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a task that is still running is cancelled; a finished one is left alone.
        if (loadTask != null && loadTask.getStatus() == CustomAsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.main_title);
        titleBar.setBackgroundResource(R.drawable.main_title_bg);
        backButton = (Button) titleBar.findViewById(R.id.back);
        menuButton = (Button) titleBar.findViewById(R.id.menu);
        menuButton.setBackgroundResource(R.drawable.button_meet_allpersonadd_sel);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        titleView.setText(getString(R.string.phone_caontact_title));
        listView = (SwipeMenuListView) findViewById(R.id.listView1);

        adapter = new LinkManAdapter(this, linkUsers);
        listView.setAdapter(adapter);
        // Both pull actions start off; load-more is turned on later, and refresh stays off, which
        // matches the empty onRefresh below.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        editFrame = findViewById(R.id.edit_frame);
    }

    private void initSearchFragment() {
        fragmentManager = getSupportFragmentManager();
        // One fragment instance is reused; slideViews adds it on each slide up and removes it on
        // each slide down.
        searchFragment = new LinkmanSearchFragment();
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        editFrame.setOnClickListener(this);
        // Load-more is turned on here, after initViews turned it off. initListeners must
        // therefore run after initViews.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Same guard as the first load in onCreate, so repeated load-more gestures cannot
                // start overlapping tasks.
                if (listView.isPullRefreshEnd()) {
                    listView.setPullRefreshEnd(false);
                    loadTask = new LoadContactsTask();
                    // The page number is advanced before the task runs: the first load uses page
                    // 0, and the first load-more asks for page 1.
                    page++;
                    loadTask.execute(page);
                }
            }
        });
    }

    /**
     * Page index passed to loadPhoneContacts together with pageSize.
     */
    private int page = 0;
    private int pageSize = 500;

    /**
     * 手机联系人加载程序
     */
    private class LoadContactsTask extends SafeTask<Integer, Integer, List<LinkUser>> {

        @Override
        protected List<LinkUser> doInBackgroundSafely(Integer... params) throws Exception {
            // params[0] is the page number given to execute; the page size always comes from the
            // field.
            return PersonController.getInstance(getApplicationContext()).loadPhoneContacts(pageSize, params[0]);
        }

        @Override
        protected void onPostExecuteSafely(List<LinkUser> linkUsers, Exception error) throws Exception {
            super.onPostExecuteSafely(linkUsers, error);
            // On error nothing is appended, and both list flags are reset so the user can trigger
            // load-more again.
            if (error != null) {
                listView.setPullRefreshEnd(true);
                listView.stopLoadMore();
                Toast.makeText(PhoneContactsActivity.this, getString(R.string.contacts_get_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The parameter shadows the field, so the outer field is named explicitly to
                // append the page.
                PhoneContactsActivity.this.linkUsers.addAll(linkUsers);
                adapter.notifyDataSetChanged();
                listView.stopLoadMore();
                listView.setPullRefreshEnd(true);
                // A short page ends paging. For example, if 500 are requested and 320 come back,
                // load-more is disabled. An empty page is also under 500, so the first test adds
                // nothing.
                if (linkUsers.size() == 0 || linkUsers.size() < pageSize) {
                    listView.setPullLoadEnable(false);
                }
            }
        }
    }


    /**
     * Passing true moves the three views up by the title bar's height, and false moves them back
     * down.
     */
    public synchronized void slideViews(boolean slidedown) {
        if (ready) {
            ready = false;
            if (slidedown) {
                translationOffset = -titleBar.getHeight();
            } else {
                translationOffset = titleBar.getHeight();
            }
            // A TranslateAnimation only moves what is drawn. onAnimationEnd therefore clears it
            // and re-lays out each view at the shifted position; without that, the views would
            // jump back.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, translationOffset);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // This fires on the slide down: the visible search fragment is removed as the
                    // views start moving back.
                    if (searchFragment.isVisible()) {
                        fragmentManager.beginTransaction().remove(searchFragment).commit();
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleBar.clearAnimation();
                    editFrame.clearAnimation();
                    listView.clearAnimation();

                    // Each view's top and bottom are shifted by the same offset, so the views keep
                    // their height and land where the animation left them.
                    titleBar.layout(titleBar.getLeft(), titleBar.getTop() + translationOffset,
                            titleBar.getRight(), titleBar.getBottom()
                                    + translationOffset);

                    editFrame.layout(editFrame.getLeft(), editFrame.getTop() + translationOffset,
                            editFrame.getRight(), editFrame.getBottom()
                                    + translationOffset);
                    listView.layout(listView.getLeft(),
                            listView.getTop() + translationOffset,
                            listView.getRight(), listView.getBottom()
                                    + translationOffset);

                    // A negative offset means the views moved up. The title bar is hidden, and the
                    // fragment is attached with the phone contact type into replace_page.
                    if (translationOffset < 0) {
                        titleBar.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("linman_type_tag_extra", LinkmanSearchFragment.LinkManType.phoneType);
                        searchFragment.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.replace_page, searchFragment)
                                .commit();

                    } else {
                        titleBar.setVisibility(View.VISIBLE);
                    }
                    ready = true;
                }
            });
            // One animation object drives all three views, so they move together and its listener
            // runs once.
            translateAnimation.setDuration(200);
            titleBar.startAnimation(translateAnimation);
            editFrame.startAnimation(translateAnimation);
            listView.startAnimation(translateAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == editFrame) {
            slideViews(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of contact indexes. The check keeps a row past the last
        // contact from indexing out of range: with 10 contacts, position 11 gives 10 > 10, which
        // is false.
        if (linkUsers.size() > position - 1) {
            startActivity(PersonalActivity.createIntent(this, linkUsers.get(position - 1).getEmail(), PersonalActivity.MODE_CONTACT, true));
        }
    }

    @Override
    public void onFragmentClose() {
        // The fragment asks to close, so the views slide back down, and the fragment is removed as
        // the animation starts.
        slideViews(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While search is showing, back closes the search instead of finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                searchFragment.isVisible()) {
            slideViews(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
