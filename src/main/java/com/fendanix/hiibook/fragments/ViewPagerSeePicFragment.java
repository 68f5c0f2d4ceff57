/*
 * Shows mail picture attachments in a swipeable pager. The list comes from the host activity's
 * extra data, which is either a list of attachments or a list of messages, and in the message case
 * each message contributes its first attachment. At first only the attachment at the start
 * position is shown. A background task then finds the items before and after it: the earlier ones
 * are inserted at the front on the UI thread and the pager is moved so the start item stays in
 * view, and the later ones are appended when the task finishes. The item tap and the back key both
 * send a close request to the host listener.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.BaseActivity;
import com.fendanix.hiibook.controller.listener.ReciveFragmentListener;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.views.pageshow.CustomPaperAdapter;
import com.fendanix.hiibook.views.pageshow.GestureViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerSeePicFragment extends BaseFragment {

    public static final String EXTRA_INIT_ATTACH_POSITION = "extra_init_attach_position";
    @BindView(R.id.pager)
    GestureViewPager viewPaper;
    @BindView(R.id.progress_value)
    TextView progressValue;
    private List<Serializable> pageItems = new ArrayList<>();
    private List<MailUserMessage> pageMessages = new ArrayList<MailUserMessage>();
    private int initPosition =0;
    private List<MailAttachment> attachments;
    private List<MailUserMessage> messages;
    private int currentPage = 0;
    private Object source;

    private CustomPaperAdapter adapter;
    private Unbinder unbinder;
    private ReciveFragmentListener listener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            source = baseActivity.getExtraData();
        }
        if (activity instanceof ReciveFragmentListener) {
            listener = (ReciveFragmentListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing null as the parent skips the container's layout params.
        View view = inflater.inflate(R.layout.attah_picpage_gallery, null);
        unbinder = ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            initPosition = bundle.getInt(EXTRA_INIT_ATTACH_POSITION, 0);
        }
        // Must run before setupPager, because the adapter is built around pageItems. The task
        // starts last because it uses the adapter and the pager.
        collectInitialItems();
        setupPager();
        new AnylizeTask().execute();
        return view;
    }

    private void collectInitialItems() {
        // The class of the first element picks the mode. An empty list matches neither mode, so
        // pageItems stays empty and initPosition is unchanged.
        if (source != null && source instanceof List){
            List sourceList = (List) source;
            if (sourceList.size()>0){
                if (sourceList.get(0) instanceof MailAttachment){
                    attachments = (List<MailAttachment>) source;
                    if (attachments != null) {
                        // Clamps an out-of-range start to the last item, so with 3 attachments a
                        // start of 5 becomes 2.
                        if (initPosition >= attachments.size()) {
                            initPosition = attachments.size() - 1;
                        }
                        if (initPosition >= 0) {
                            pageItems.add(attachments.get(initPosition));
                        }
                    }
                } else if (sourceList.get(0) instanceof MailUserMessage){
                    messages = (List<MailUserMessage>) source;
                    if (messages != null) {
                        if (initPosition >= messages.size()) {
                            initPosition = messages.size() - 1;
                        }
                        if (initPosition >= 0) {
                            MailUserMessage message = messages.get(initPosition);
                            List<MailAttachment> messageAttachs = message.getAttachs();
                            // A message with no attachments adds nothing, so pageItems and
                            // pageMessages stay empty together. Otherwise both get one entry at
                            // the same index.
                            if (messageAttachs!= null && messageAttachs.size()>0){
                                pageItems.add(messageAttachs.get(0));
                                pageMessages.add(message);
                            }
                        }
                    }
                }
            }
        }
    }


    private void setupPager() {
        // The adapter holds pageItems itself, so the later insertions only need
        // notifyDataSetChanged to appear.
        adapter = new CustomPaperAdapter(getActivity().getSupportFragmentManager(), pageItems);
        // pageMessages is an ArrayList, which implements Serializable, so the cast succeeds.
        adapter.setOverrideItems((Serializable) pageMessages);
        viewPaper.setAdapter(adapter);
        viewPaper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        adapter.setListener(new CustomPaperAdapter.OnItemClickListener() {
            @Override
            public void onItemView(View view, int position) {
                // Tapping any page asks the host to close this fragment.
                if (listener!=null){
                    listener.onFragmentClose();
                }
            }

            @Override
            public void onItemData(int position, Serializable t) {

            }
        });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the fragment is visible and has a host listener; otherwise
        // the key is passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && isVisible() && listener!=null){
            listener.onFragmentClose();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the bindings to clear were created in onCreateView.
        unbinder.unbind();
    }

    class AnylizeTask extends SafeTask<Integer, String, List<MailAttachment>> {
        @Override
        protected List<MailAttachment> doInBackground(Integer... params) throws Exception {
            List<MailAttachment> laterAttachs = null;
            // The clamp in collectInitialItems leaves -1 for an empty list, so this branch returns
            // null and nothing is added.
            if (initPosition <0){
                //do nothing
            }else if (attachments!=null){
                if (initPosition >= attachments.size()){
                    initPosition = attachments.size() - 1;
                }
                // With a start of 2 among 5 attachments, the items before are indexes 0 and 1 and
                // the items after are indexes 3 and 4. Both are subList views of the source list.
                final List<MailAttachment> foreAttach = attachments.subList(0,initPosition);

                Activity act = getActivity();
                if (act!=null){
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pageItems.addAll(0,foreAttach);
                            adapter.notifyDataSetChanged();
                            // Before the insert, pageItems holds only the start item, so after it
                            // the last index is the start item's new position.
                            viewPaper.setCurrentItem(pageItems.size() - 1,false);
                        }
                    });
                }
                laterAttachs = attachments.subList(initPosition+1,attachments.size());
            }else if(messages!=null){
                if (initPosition >= messages.size()){
                    initPosition = messages.size() - 1;
                }
                final List<Serializable> foreAttach = new ArrayList<Serializable>();
                laterAttachs = new ArrayList<>();
                List<MailUserMessage> forwardMessages = new ArrayList<>();
                for (int index=0;index<messages.size();++index){
                    MailUserMessage message = messages.get(index);
                    // Messages that report isMail are skipped, and so are messages without
                    // attachments.
                    if (message.getMailMessage().isMail())continue;

                    List<MailAttachment> messageAttachs = message.getAttachs();
                    if (messageAttachs==null || messageAttachs.size() == 0)continue;
                    int type = messageAttachs.get(0).getType();
                    // Type 0 falls back to a type worked out from the file name. Only types 7, 9
                    // and 12 count as picture pages.
                    if (type == 0) {
                        type = FileTypeUtil.getFileType(messageAttachs.get(0).getName());
                    }
                    boolean pic = type ==7 || type==9 || type==12;
                    if (pic){
                        // The start message itself is not added again because collectInitialItems
                        // already placed it. forwardMessages gathers the earlier messages, in step
                        // with foreAttach.
                        if (index < initPosition){
                            forwardMessages.add(message);
                            foreAttach.add(messageAttachs.get(0));
                        }else if (index == initPosition){
                            if (foreAttach.size()>0){
                                // The earlier messages are put before the start message so
                                // pageMessages keeps the same order as pageItems.
                                pageMessages.addAll(0,forwardMessages);
                                forwardMessages.clear();
                                Activity act = getActivity();
                                if (act!=null){
                                    act.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pageItems.addAll(0,foreAttach);
                                            adapter.notifyDataSetChanged();
                                            viewPaper.setCurrentItem(pageItems.size() - 1, false);
                                        }
                                    });
                                }
                            }
                        }else {
                            // After the start message, forwardMessages is reused to collect the
                            // later messages alongside laterAttachs.
                            forwardMessages.add(message);
                            laterAttachs.add(messageAttachs.get(0));
                        }
                    }
                }
                // The later messages are appended only when later attachments exist; an empty
                // result becomes null so onPostExecuteSafely appends nothing.
                if (laterAttachs.size()>0){
                    pageMessages.addAll(forwardMessages);
                }
                else laterAttachs = null;
            }
            return laterAttachs;
        }

        @Override
        protected void onPostExecuteSafely(List<MailAttachment> result, Exception e) throws Exception {
            super.onPostExecuteSafely(result, e);
            if (result != null){
                // lastIndex is read before the append, so it still points at the start item. For
                // example, with pageItems [a, b, start], lastIndex is 2; after [c, d] is appended
                // the pager stays on index 2.
                int lastIndex = pageItems.size()-1;
                pageItems.addAll(lastIndex + 1,result);
                adapter.notifyDataSetChanged();
                viewPaper.setCurrentItem(lastIndex,false);
            }
        }
    }

}
