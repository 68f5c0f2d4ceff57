/*
 * Lists the folders of the email given in the arguments, marking the folder last chosen for that
 * email. A tap stores the chosen folder id in preferences under "<email>_FOLDER_ID" and posts a
 * FolderMessageEvent with its id and name on the default EventBus. ButterKnife binds the list in
 * onCreateView and the kept Unbinder releases it in onDestroyView. The same folders list backs the
 * adapter and the click handler, so row positions match list indexes.
 */
package com.fendanix.hiibook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.adapters.FolderListAdapter;
import com.fendanix.hiibook.controller.FolderController;
import com.fendanix.hiibook.entitys.Folders;
import com.fendanix.hiibook.events.FolderMessageEvent;
import com.fendanix.hiibook.tasks.async.LogUtil;
import com.fendanix.hiibook.utils.PrefsUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FolderListFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    @BindView(R.id.lv_folder_list) ListView mLvFolderList;
    private List<Folders> folders =  new ArrayList<Folders>();
    private FolderListAdapter adapter;
    private Unbinder unbinder;
    private String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_folder_list, null);

        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // Without arguments email stays null and the preference key becomes "null_FOLDER_ID".
            email = bundle.getString("email");
            LogUtil.debug("folder email:" + email);
        }

        folders = FolderController.getInstance(getActivity().getApplicationContext()).getFoldersByEmail(email);

        String key = email + "_FOLDER_ID";
        // -1L is returned when nothing is stored; the cast holds because onItemClick stores a
        // Long.
        long preId = (Long) PrefsUtils.getValue(getActivity(), key, -1L);
        if (folders != null && folders.size() > 0)
        {
            for (int i = 0; i < folders.size(); i++)
            {
                Folders folder = folders.get(i);

                // The loop stops at the first folder whose id matches, so at most one folder
                // starts checked.
                if (preId == folder.getFolderId())
                {
                    folder.isChecked = true;
                    break;
                }
            }
        }

        adapter = new FolderListAdapter(getActivity());
        adapter.setItems(folders);
        mLvFolderList.setAdapter(adapter);
        mLvFolderList.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String key = email + "_FOLDER_ID";
        // Checks only the tapped folder and unchecks all others, skipping null entries. For
        // example, tapping position 2 of 4 checks folder 2, stores its id and posts its event,
        // then unchecks 0, 1 and 3.
        for (int i = 0; i < folders.size(); i++)
        {
            Folders folder = folders.get(i);
            if (null == folder)
            {
                continue;
            }
            if(i == position){
                folder.isChecked = true;
                PrefsUtils.putValue(getActivity(), key, Long.valueOf(folder.getFolderId()));
                FolderMessageEvent messageEvent = new FolderMessageEvent(folder.getFolderId(),folder.getName());
                messageEvent.setAction("action");
                EventBus.getDefault().post(messageEvent);
            }else{
                folder.isChecked = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override public void onDestroyView()
    {
        super.onDestroyView();
        // Unbinding after super clears the bound list field once the view hierarchy is gone.
        unbinder.unbind();
    }
}
