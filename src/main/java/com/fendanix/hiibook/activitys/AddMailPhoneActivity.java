/*
 * Shows the phone's contacts in a paged list and sends the selected ones back to the calling
 * screen. onCreate binds the views, sets up the adapter and starts a LoadContactsTask for page 0.
 * Each load-more from the list starts another task for the next page. Each finished task appends
 * its page to the shared persons list, refreshes the adapter and re-arms the list's busy flag.
 * Clicking the menu button returns the selected contacts as a result extra; clicking back finishes
 * with no result set.
 */
package com.fendanix.hiibook.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.IndexAdapter;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.model.PersonModel;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.tasks.async.SafeTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddMailPhoneActivity extends BaseActivity {
    private final String tag = AddMailPhoneActivity.class.getSimpleName();

    @BindView(R.id.back)
    Button back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.menu)
    Button menu;
    @BindView(R.id.edit_frame)
    View edit_frame;
    @BindView(R.id.listView1)
    XListView listView1;

    /**
     * Grows by one page per successful load and is never cleared, so the adapter shows every page
     * fetched so far.
     */
    private List<PersonModel> persons = new ArrayList<PersonModel>();
    private IndexAdapter indexAdapter;
    /**
     * The adapter receives this map, and the menu click sends it back to the caller as the
     * selection.
     */
    private HashMap<String,PersonModel> selectedPersons = new HashMap<String,PersonModel>();
    /**
     * Page to request: 0 in onCreate, then incremented before each load-more, so the third load
     * asks for page 2.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkman);
        ButterKnife.bind(this);

        initViews();

        // The list's pull-refresh-end flag works as a busy guard. It is set false before a task
        // starts and true again in onPostExecute, so only one load runs at a time.
        if (listView1.isPullRefreshEnd()) {
            listView1.setPullRefreshEnd(false);
            LoadContactsTask task = new LoadContactsTask();
            task.execute(pageIndex);
        }
    }

    private void initViews() {
        edit_frame.setVisibility(View.GONE);
        this.menu.setVisibility(View.VISIBLE);
        this.menu.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);

        this.title.setText(getString(R.string.phone_caontact_title));

        // Pulling down to refresh is off, so only load-more fetches further pages; onRefresh below
        // is never meant to run.
        listView1.setPullLoadEnable(true);
        listView1.setPullRefreshEnable(false);
        indexAdapter = new IndexAdapter(this,persons,selectedPersons);
        indexAdapter.setReciverSellistener(new IndexAdapter.ReciverSellistener() {
            @Override
            public void onSelectionChanged(HashMap<String, PersonModel> selectItems) {

            }
        });
        listView1.setAdapter(indexAdapter);
        listView1.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                if (listView1.isPullRefreshEnd()) {
                    listView1.setPullRefreshEnd(false);
                    LoadContactsTask task = new LoadContactsTask();
                    // Incremented before execute, so the task receives the new page number.
                    pageIndex++;
                    task.execute(pageIndex);
                }
            }
        });
    }

    @OnClick({R.id.menu, R.id.back, R.id.phoneContactView})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.menu:
                // With nothing selected no result is set, so the caller gets the default result.
                if (selectedPersons.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_select_data_tag",selectedPersons);
                    setResult(ResultCode.SELECT_HASH_PERSONS,intent);
                }
                finish();
                break;
        }
    }

    private class LoadContactsTask extends SafeTask<Integer,Integer,List<PersonModel>> {

        @Override
        protected List<PersonModel> doInBackground(Integer... params) throws Exception {
            // Passes 100 and the page number from execute, then wraps each returned LinkUser in a
            // PersonModel.
            List<LinkUser> linkUsers = PersonController.getInstance(getApplicationContext()).loadPhoneContacts(100,params[0]);
            List<PersonModel> personModels = new ArrayList<>();
            for (int i = 0; i < linkUsers.size(); i++) {
                PersonModel personModel = new PersonModel(linkUsers.get(i));
                personModels.add(personModel);
            }
            return personModels;
        }

        @Override
        protected void onPostExecute(List<PersonModel> personModels, Exception e) throws Exception {
            super.onPostExecute(personModels, e);
            // On failure both list flags are reset anyway, so the user can trigger load-more again
            // to retry.
            if (e != null) {
                listView1.setPullRefreshEnd(true);
                listView1.stopLoadMore();
                Toast.makeText(AddMailPhoneActivity.this, getString(R.string.contacts_get_error),Toast.LENGTH_SHORT).show();
            } else {
                persons.addAll(personModels);
                indexAdapter.notifyDataSetChanged();
                listView1.setPullRefreshEnd(true);
                listView1.stopLoadMore();

                // An empty page means there is nothing more to load
                if (personModels.size() == 0) {
                    listView1.setPullLoadEnable(false);
                }
            }
        }
    }
}
