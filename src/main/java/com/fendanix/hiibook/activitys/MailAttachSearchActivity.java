/*
 * Searches the signed-in user's mail attachments by name as the user types, shows the matches in a
 * list and opens one when it is tapped. Each text change with a non-blank keyword starts a
 * background thread that queries AttachController. The thread posts its results through handler to
 * the main thread, where the shared attachments list is replaced and the adapter is notified. The
 * adapter observer then shows or hides the empty view, taking its text from the current search
 * box. initViews must run before initListeners, because the listeners and the observer use
 * emptyView, adapter and listView.
 */
package com.fendanix.hiibook.activitys;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.AttachAdapter;
import com.fendanix.hiibook.controller.AttachController;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.tasks.UItask.SeeMailAttachTask;
import com.fendanix.hiibook.views.CustomRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索附件界面
 */
public class MailAttachSearchActivity extends BaseActivity  {
    @BindView(R.id.search_cancle_icon)
    TextView cancleTv;

    @BindView(R.id.editText1)
    EditText searchEditView;

    @BindView(R.id.search_bg)
    CustomRelativeLayout bgView;

    @BindView(R.id.listView_search)
    ListView listView;
    private AttachAdapter adapter;


    private String keyword;
    /**
     * Backing list handed to AttachAdapter. It is changed only on the main thread, either inside
     * the handler post or in the blank-keyword branch, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<MailAttachment> attachments =new ArrayList<>();
    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread.
     */
    private Handler handler=new Handler();
    private View emptyView;

    /**
     * Runs after every notifyDataSetChanged. With no results it shows the empty view: the keyed
     * message for a non-blank search (typing "pdf" with zero hits shows the text built with
     * "pdf"), or the default hint for a blank box.
     */
    private DataSetObserver adapterObserver=new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if(attachments.size()==0){
                emptyView.setVisibility(View.VISIBLE);
                String key=searchEditView.getText().toString().trim();
                if(!TextUtils.isEmpty(key)){
                    TextView textV = (TextView) emptyView.findViewById(R.id.text);
                    textV.setText(getString(R.string.search_email_res_key_text,key));
                }else{
                    TextView textV = (TextView) emptyView.findViewById(R.id.text);
                    textV.setText(getString(R.string.search_email_attach_default_text));
                }
            }else{
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkman_search);
        ButterKnife.bind(this);
        initViews();
        initListeners();
    }

    protected void initViews() {
        emptyView = findViewById(R.id.no_data_search_layout);
        TextView textV = (TextView) emptyView.findViewById(R.id.text);
        textV.setText(getString(R.string.search_email_attach_default_text));
        emptyView.setVisibility(View.VISIBLE);
        bgView.setBackgroundColor(0xfff3f3f3);
        //搜索结果
        listView = (ListView)findViewById(R.id.listView_search);
        adapter = new AttachAdapter(this, attachments);
        listView.setAdapter(adapter);
        // Registered only after the adapter is set, so the first notify can already reach
        // emptyView; it is unregistered in onDestroy.
        adapter.registerDataSetObserver(adapterObserver);

    }

    private void initListeners() {
        cancleTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

        searchEditView.setHint(getString(R.string.title_attachment_search));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1,
                                    int arg2, long arg3) {

                // arg2 is the clicked position, used directly as an index into attachments, the
                // same list the adapter displays.
                new SeeMailAttachTask(currentActivity).execute(attachments.get(arg2));
            }
        });
        searchEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The text is trimmed, so input made only of spaces counts as empty and takes the
                // clearing branch.
                keyword=s.toString().trim();
                if(!TextUtils.isEmpty(keyword)){

                    // The query runs off the main thread. Its result list is captured as final and
                    // handed back through handler, so attachments and the adapter are only touched
                    // on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<MailAttachment> results= AttachController.getInstance(MyApplication.getInstance()).searchAttachmentsByName(userLocal.getEmail(),keyword);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    attachments.clear();
                                    attachments.addAll(results);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                }else{
                    // For a blank keyword the list is cleared without a query, and the observer
                    // then restores the default hint.
                    attachments.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unregisterDataSetObserver(adapterObserver);
    }

    @Override
    public void finish() {
        super.finish();
        // The same empty animation is used for enter and exit on every finish, including the
        // cancel button.
        overridePendingTransition(R.anim.empty_anim,R.anim.empty_anim);
    }

}
