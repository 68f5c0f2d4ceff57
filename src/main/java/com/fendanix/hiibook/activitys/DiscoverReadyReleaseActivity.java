/*
 * Lists the current user's queued discover posts, which it takes from DiscoverReleaseController.
 * Tapping a pending or failed post opens a two-item dialog: the first item starts the send
 * service, and the bottom item deletes the post. The screen listens on EventBus for
 * DiscoverNewReleseEvent to update post statuses and to drop sent posts. readyBeans is the list
 * the adapter shows, and each change to it is followed by notifyDataSetChanged. The activity
 * registers on the bus in onCreate and unregisters in onDestroy.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.DiscoverReadyRealseAdapter;
import com.fendanix.hiibook.controller.DiscoverReleaseController;
import com.fendanix.hiibook.entitys.DiscoverReadyReleaseBean;
import com.fendanix.hiibook.events.DiscoverNewReleseEvent;
import com.fendanix.hiibook.views.StandDialog;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class DiscoverReadyReleaseActivity extends BaseActivity
{
    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;

    @BindView(R.id.listView)
    ListView listView;

    private DiscoverReadyRealseAdapter adapter;

    private ArrayList<DiscoverReadyReleaseBean> readyBeans = new ArrayList<>();

    private StandDialog actionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_release_layout);
        ButterKnife.bind(this);
        initViews();
        EventBus.getDefault().register(this);
        // A null list from the controller closes the screen at once; the bus registration made
        // just before is undone in onDestroy.
        List<DiscoverReadyReleaseBean> releaseBeans = DiscoverReleaseController.getInstance().getReleaseBeans(userLocal.getEmail());
        if (releaseBeans == null)
            finish();
        else {
            readyBeans.addAll(releaseBeans);
            adapter.setItems(readyBeans);
        }
    }

    private void initViews()
    {
        headerBar.setTitle(getString(R.string.discover_release_send_list_title));
        adapter = new DiscoverReadyRealseAdapter(this);
        adapter.setItems(readyBeans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Posts in any status other than failed or pending open no dialog.
                DiscoverReadyReleaseBean releaseBean = readyBeans.get(position);
                if (releaseBean.getStatus() == DiscoverReleaseController.STATUS_FAILED)
                    showActionDialog(1,releaseBean);
                else if (releaseBean.getStatus() == DiscoverReleaseController.STATUS_PENDING)
                    showActionDialog(0,releaseBean);
            }
        });
    }

    /**
     * type 1 is used for a failed post and 0 for a pending one; only the first item's text
     * differs. The dialog is created once and reused, and its listener is replaced on every call
     * so that it captures the post just tapped.
     */
    private void showActionDialog(int type, final DiscoverReadyReleaseBean bean)
    {
        if (actionDialog == null)
            actionDialog = new StandDialog(this, R.style.framedialog);

        if (type == 1)
        {
            String[] resend_items = {getString(R.string.dialog_discover_sending_item_resend),
                    getString(R.string.dialog_discover_sending_item_delete)};
            // The mode is set from the item count, 2 here, so that it matches the texts passed
            // next.
            actionDialog.setTitleText(getString(R.string.dialog_discover_sending_title))
                    .setMode(resend_items.length)
                    .setTexts(resend_items);
        }else {
            String[] sending_items = {getString(R.string.dialog_discover_sending_item_firstsend),
                    getString(R.string.dialog_discover_sending_item_delete)};
            actionDialog.setTitleText(getString(R.string.dialog_discover_sending_title))
                    .setMode(sending_items.length)
                    .setTexts(sending_items);
        }
        actionDialog.setClickListener(new StandDialog.BottomStandDilogListener()
        {
            @Override
            public void onItem0Clicked(View v)
            {
                super.onItem0Clicked(v);
                // startSendService takes no post, so this action is not tied to the tapped item.
                DiscoverReleaseController.getInstance().startSendService();
            }

            @Override
            public void onBottomClicked(View v)
            {
                // The post is removed from the controller, then the event is posted, then the post
                // is removed from the local list; this activity's own handler also receives the
                // event.
                DiscoverReleaseController.getInstance().deleteReleaseBean(userLocal.getEmail(),bean);
                EventBus.getDefault().post(new DiscoverNewReleseEvent(bean));
                readyBeans.remove(bean);
                adapter.notifyDataSetChanged();
            }
        });
        actionDialog.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventDiscoverNewReleseEvent(DiscoverNewReleseEvent event)
    {
        if (event.bean != null){
            for (DiscoverReadyReleaseBean bean : readyBeans)
            {
               // Status changes are applied to the local copy whose id matches the event's post.
               if (bean.getId() == event.bean.getId())
               {
                  switch (event.bean.getStatus())
                  {
                      case DiscoverReleaseController.STATUS_SENDING:
                      case DiscoverReleaseController.STATUS_FAILED:
                        bean.setStatus(event.bean.getStatus());
                        break;
                      case DiscoverReleaseController.STATUS_SENT:
                          bean.setStatus(event.bean.getStatus());
                          // Removing the item inside the for-each is followed at once by break, so
                          // the iterator is never advanced after the list has changed.
                          readyBeans.remove(bean);
                          break;
                  }
                   break;
               }
            }
            // The list is refreshed even when no post matched the event.
            adapter.notifyDataSetChanged();
        }
    }
}
