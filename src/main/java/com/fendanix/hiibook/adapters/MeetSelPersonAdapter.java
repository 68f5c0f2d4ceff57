/*
 * Shows a list of ContactsInfo in a RecyclerView, each item with a name and a head image. Taps on
 * an item or on its delete area are passed to an optional OnRecyclerViewItemClickListener.
 * onCreateViewHolder delegates to inflateHolder, onBindViewHolder delegates to fillHolder, and
 * ButterKnife binds the holder's views. The contacts list is kept by reference, so the caller
 * changes it and then notifies the adapter.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.views.ImageLoadProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MeetSelPersonAdapter extends RecyclerView.Adapter<MeetSelPersonAdapter.ViewHolder> {
    private static final String TAG = "MeetSelPersonAdapter";
    private Context context = null;
    private LayoutInflater inflater;
    private ArrayList<ContactsInfo> contacts;

    /**
     * onItemClick fires for a tap on containerView and onItemDelete for a tap on del_container.
     * Each receives the contact the holder was last bound to.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, ContactsInfo contacts);

        void onItemDelete(View view, ContactsInfo contacts);
    }

    /**
     * This field is optional; while it is null, taps are ignored.
     */
    private OnRecyclerViewItemClickListener listener;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        fillHolder(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int layoutType) {
        return inflateHolder(viewGroup, layoutType);
    }

    public MeetSelPersonAdapter(Context context, ArrayList<ContactsInfo> contacts) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    public ViewHolder inflateHolder(ViewGroup viewGroup, int type) {
        // Passing the parent with attachToRoot false gives the item the parent's layout params
        // while leaving RecyclerView to attach the view itself.
        View view = inflater.inflate(R.layout.activity_meet_addperson_head_item, viewGroup, false);
        return new ViewHolder(view);
    }

    public void fillHolder(ViewHolder holder, int position) {
        // Both click listeners are created again on every bind and capture this contact. A
        // recycled holder therefore reports the contact of its latest bind, not the one it was
        // created for.
        final ContactsInfo contact = contacts.get(position);
        holder.name.setText(contact.getUserName());
        ImageLoadProxy.displayImage(contact.getHeadIcon(), holder.headIcon);
        holder.containerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so a listener set after binding still
                // receives it.
                if (listener != null)
                    listener.onItemClick(v, contact);

            }
        });
        holder.delContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDelete(v, contact);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public OnRecyclerViewItemClickListener getListener() {
        return listener;
    }

    public void setOnRecyclerViewItemClickListener(
            OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.headIcon)
        CircleImageView headIcon;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.containerView)
        View containerView;
        @BindView(R.id.del_container)
        RelativeLayout delContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
