/*
 * Turns a list of Serializable items into pager fragments, one per position, choosing a
 * ViewPaperVideoFragment when a MeetingAnnexsLocal or MailAttachment has type 9 and a
 * ViewPaperImageFragment for everything else. For type-9 items, an entry in overrideItems at the
 * same index is handed to the video fragment; otherwise the single item is wrapped in a new
 * container object. The adapter's listener is passed to each fragment at creation, so setListener
 * must be called before pages are built for them to receive it. Destroyed fragments are stopped or
 * released, and POSITION_NONE makes every notifyDataSetChanged rebuild all pages.
 */
package com.fendanix.hiibook.views.pageshow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.fragments.ViewPaperImageFragment;
import com.fendanix.hiibook.fragments.ViewPaperVideoFragment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.utils.FileTypeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomPaperAdapter extends FragmentStatePagerAdapter {

    public interface OnItemClickListener {
        void onItemView(View view, int position);

        void onItemData(int position, Serializable serializable);
    }

    @SuppressWarnings("unused")
    private static final String TAG = CustomPaperAdapter.class.getSimpleName();
    /**
     * Held by reference, not copied; getCount reads it on each call, so caller-side changes show
     * up after notifyDataSetChanged.
     */
    private List<Serializable> items;
    /**
     * Optional and indexed in parallel with items; consulted only for type-9 positions that fall
     * inside its size.
     */
    private List<Serializable> overrideItems;
    private OnItemClickListener listener;
    private Object primaryItem;


    public CustomPaperAdapter(FragmentManager fm, List<Serializable> mailAttachments) {
        super(fm);
        this.items = mailAttachments;
    }

    @Override
    public Fragment getItem(int position) {
        Serializable item = items.get(position);
        Fragment fragment;
        if (item instanceof MeetingAnnexsLocal) {
            // A file type of 0 counts as unknown, so it is derived from the annex name and written
            // back into the item, which lets later calls skip the lookup.
            if (((MeetingAnnexsLocal) item).getFileType() == 0) {
                ((MeetingAnnexsLocal) item).setFileType(FileTypeUtil.getFileType(((MeetingAnnexsLocal) item).getAnnexName()));
            }
            if (((MeetingAnnexsLocal) item).getFileType() == 9) {
                // The override is used only if the list exists and reaches this index; with 3
                // items and an override list of size 2, position 2 falls back to the wrapper
                // branch.
                if (overrideItems != null && position < overrideItems.size()) {
                    fragment = ViewPaperVideoFragment.newInstance(overrideItems.get(position));
                    ((ViewPaperVideoFragment) fragment).setListener(listener);
                } else {
                    // Wraps the lone annex in a one-element list inside a new
                    // MeetingReplyLinkLocal of type 2, which becomes the video fragment's
                    // argument.
                    MeetingReplyLinkLocal meetingReplyLinkLocal = new MeetingReplyLinkLocal();
                    List<MeetingAnnexsLocal> annexsList = new ArrayList<>();
                    if (((MeetingAnnexsLocal) item).getFileType() == 0) {
                        ((MeetingAnnexsLocal) item).setFileType(FileTypeUtil.getFileType(((MeetingAnnexsLocal) item).getAnnexName()));
                    }
                    annexsList.add((MeetingAnnexsLocal) item);
                    meetingReplyLinkLocal.setType(2);
                    meetingReplyLinkLocal.setMeetingAnnexs(annexsList);
                    fragment = ViewPaperVideoFragment.newInstance(meetingReplyLinkLocal);
                    ((ViewPaperVideoFragment) fragment).setListener(listener);
                }
            } else {
                fragment = ViewPaperImageFragment.newInstance(item);
                ((ViewPaperImageFragment) fragment).setListener(listener);
            }
        } else if (item instanceof MailAttachment) {
            // Mail attachments use getType directly; unlike annexes, a type of 0 is not derived
            // from the name.
            if (((MailAttachment) item).getType() == 9) {
                if (overrideItems != null && position < overrideItems.size()) {
                    fragment = ViewPaperVideoFragment.newInstance(overrideItems.get(position));
                    ((ViewPaperVideoFragment) fragment).setListener(listener);
                } else {
                    // Same wrapping as for annexes, but into a MailUserMessage holding only this
                    // attachment.
                    MailUserMessage mailUserMessage = new MailUserMessage();
                    List<MailAttachment> annexsList = new ArrayList<>();
                    annexsList.add((MailAttachment) item);
                    mailUserMessage.setAttachs(annexsList);
                    fragment = ViewPaperVideoFragment.newInstance(mailUserMessage);
                    ((ViewPaperVideoFragment) fragment).setListener(listener);
                }

            } else {
                fragment = ViewPaperImageFragment.newInstance(item);
                ((ViewPaperImageFragment) fragment).setListener(listener);
            }
        } else {
            // Any other item class is shown as an image.
            fragment = ViewPaperImageFragment.newInstance(item);
            ((ViewPaperImageFragment) fragment).setListener(listener);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Frees the fragment's resources after the base class removes it, so a video scrolled out
        // of the pager's retained range stops playing.
        super.destroyItem(container, position, object);
        if (object instanceof ViewPaperVideoFragment) {
            ((ViewPaperVideoFragment) object).stopPlayback();
        } else if (object instanceof ViewPaperImageFragment) {
            ((ViewPaperImageFragment) object).releaseRecord();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every existing fragment as gone, so after notifyDataSetChanged the pager
        // recreates all pages and removed items leave no stale pages behind.
        return POSITION_NONE;
    }

    /**
     * Records the fragment the pager is currently showing before the base class handles it.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        primaryItem = object;
        super.setPrimaryItem(container, position, object);
    }


    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<Serializable> getOverrideItems() {
        return overrideItems;
    }

    /**
     * The argument is cast to List without checking element types; a non-null value that is not a
     * List throws ClassCastException here.
     */
    public void setOverrideItems(Serializable overrideItems) {
        this.overrideItems = (List<Serializable>) overrideItems;
    }


}
