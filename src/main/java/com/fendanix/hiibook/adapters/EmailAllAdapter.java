/*
 * Backs a list with two row types: position 0 is a search header whose buttons open mail search or
 * report a mark-all-read action, and each later position N shows entry N-1 of mailUserMessages.
 * getView picks the layout through getItemViewType, reuses holders kept as view tags, and on mail
 * rows runs bindSelection before bindMailItem. Selection state lives in selectedMessages, keyed by
 * the message id as a string and handed out by getSelectedMessages. hasSelection tracks whether
 * that map is non-empty, and a change in it redraws the whole list so every row shows or hides its
 * overlay.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MailSearchActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.controller.listener.MailMsgDoListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.fragments.MainMailSearchFragment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.CircleTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EmailAllAdapter extends BaseAdapter{
    /**
     * These are the values getItemViewType returns; BaseAdapter needs them to lie in 0 to
     * getViewTypeCount()-1.
     */
    public static final int viewTypeSearch=0;
    public static final int viewTypeMail=1;
    private LayoutInflater inflater = null;
    private List<MailUserMessage> mailUserMessages;
    private Context context;
    private String logTag="EmailAdapter";
    private MailMsgDoListener doListener;

    /**
     * Keys are the message id turned into a string, so selecting the same message again removes it
     * rather than adding a duplicate.
     */
    private HashMap<String, MailUserMessage> selectedMessages = new HashMap<>();
    /**
     * Recomputed from the map on every bind and in the select handler; a change of this flag
     * triggers notifyDataSetChanged.
     */
    private boolean hasSelection = false;
    private DisplayImageOptions displayOptions;
    private int attachIconSize = 0;

    public EmailAllAdapter(Context context, List<MailUserMessage> mailUserMessages) {
        super();
        inflater = LayoutInflater.from(context);
        this.mailUserMessages = mailUserMessages;
        this.context = context;
        attachIconSize = context.getResources().getDimensionPixelSize(R.dimen.mailchatitem_Send_attachIconWH);
        // Empty URIs and failed loads both show head_default, images are cached in memory and on
        // disk, and RGB_565 stores 2 bytes per pixel where ARGB_8888 would use 4.
        displayOptions=new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public int getCount() {
        // One extra row for the header: with 3 messages the list has 4 rows, and positions 1 to 3
        // map to indices 0 to 2.
        return this.mailUserMessages.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from mailUserMessages by index, so this returns null and getItemId returns
        // 0 for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // Position 0 is the search header; mail rows follow it.
    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return viewTypeSearch;
        }else{
            return viewTypeMail;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct view types so ListView keeps a separate recycle pool
        // for each; a header view handed back for a mail row would fail the cast to ViewHolder.
        return 2;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder searchViewHolder = null;
        ViewHolder holder = null;
        switch (getItemViewType(position)){
            case viewTypeMail:
                if (convertView == null) {
                    convertView =inflater.inflate(R.layout.fragment_list_folder_left_item, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // A recycled row still holds the previous message's text, and bindMailItem sets
                // mailContent only for mail entries, so these fields are cleared first.
                holder.name.setText("");
                holder.mailContent.setText("");
                holder.date.setText("");
                // Subtracting one skips the header so the index fits mailUserMessages.
                bindSelection(holder,position-1);
                bindMailItem(holder,position-1);
                break;
            default:
                if (convertView == null) {
                    convertView =inflater.inflate(R.layout.fragment_list_search_read_item, null);
                    searchViewHolder = new SearchViewHolder(convertView);
                    convertView.setTag(searchViewHolder);
                } else {
                    searchViewHolder = (SearchViewHolder) convertView.getTag();
                }
                // Listeners are set again on every getView, replacing the earlier one; setAllRead
                // is sent with position -1 because it applies to no single row.
                searchViewHolder.setRead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.info(logTag,"setRead click");
                        if(doListener != null){
                            doListener.onItemAction(v,-1, MailAction.setAllRead,MyApplication.getInstance().getCurrentUser());
                        }
                    }
                });
                searchViewHolder.searchContain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast below needs the context to be an Activity, otherwise it throws
                        // ClassCastException after the search screen has started; the empty
                        // animations suppress the transition.
                        Intent intent = new Intent(context,MailSearchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_searchmode_tag", MainMailSearchFragment.SearchMode.all);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim);
                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * Sets a mail row's check icon and overlay from selectedMessages and installs the toggle
     * handler; the overlay is visible on every row while any message is selected.
     */
    private void bindSelection(final ViewHolder holder, final int position){
        if(selectedMessages.size() > 0){
            this.hasSelection = true;
        }else{
            this.hasSelection = false;
        }
        // The key is built the same way as in the click handler so lookups and inserts match.
        if(selectedMessages.containsKey(""+this.mailUserMessages.get(position).getMailMessage().getId())){
            setSelectedState(true, holder);
        }else{
            setSelectedState(false, holder);
        }
        if(this.hasSelection){
            holder.alpaView.setVisibility(View.VISIBLE);
        }else{
            holder.alpaView.setVisibility(View.GONE);
        }

        // The handler captures this position and holder; because it is replaced on each bind, a
        // recycled holder always toggles the message it currently shows.
        holder.clickSelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mutation of the map and the hasSelection check happen together under the map's
                // lock.
                synchronized (selectedMessages) {
                    MailUserMessage msg = mailUserMessages.get(position);
                    String key = ""+msg.getMailMessage().getId();
                    if(selectedMessages.containsKey(key)){
                        selectedMessages.remove(key);
                        setSelectedState(false, holder);
                    }else{
                        selectedMessages.put(key, msg);
                        setSelectedState(true, holder);
                    }
                    // The list redraws only when selection starts or ends: the first pick (size 0
                    // to 1) sets hasSelection and shows every overlay, a second pick (1 to 2)
                    // updates just this row, removing the last (1 to 0) hides them.
                    if(selectedMessages.size() > 0){
                        if(true != hasSelection){
                            hasSelection = true;
                            EmailAllAdapter.this.notifyDataSetChanged();
                        }

                    }else{
                        if(false != hasSelection){
                            hasSelection = false;
                            EmailAllAdapter.this.notifyDataSetChanged();
                        }
                    }

                    // The listener is passed the adapter's own map, the same object
                    // getSelectedMessages returns.
                    if(doListener != null){
                        doListener.onSelectionChanged(MailAction.def, selectedMessages, MyApplication.getInstance().getCurrentUser());
                    }
                }
            }
        });
        // Tapping the overlay runs the select control's click handler, so it toggles selection the
        // same way.
        holder.alpaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.clickSelView.performClick();
            }
        });
    }
    /**
     * Selected rows get the highlighted check icon and a tinted overlay; unselected rows get the
     * normal icon and a transparent overlay.
     */
    private void setSelectedState(boolean isSelected, ViewHolder holder){
        if(isSelected){
            holder.select_img.setImageResource(R.drawable.frg_list_item_sel_h_icon);
            holder.alpaView.setBackgroundResource(R.color.frag_alpah_View_bgColor);
        }else{
            holder.select_img.setImageResource(R.drawable.frg_list_item_sel_nor_icon);
            holder.alpaView.setBackgroundResource(R.drawable.transparent);
        }
    }


    /**
     * Fills a mail row: avatar first, then sender name, relative date, and for mail entries the
     * title, preview and attachment icon.
     */
    private void bindMailItem(ViewHolder holder,int position){
        final MailUserMessage mailUserMessage = mailUserMessages.get(position);
        LinkUser linkUser=mailUserMessage.getUser();
        // The Name result decides whether the avatar shows a color, a drawable resource, or a
        // loaded image.
        Name name= FileTypeUtil.getNameFromUser(linkUser);
        holder.headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(PersonalActivity.createIntent(context, mailUserMessage.getUser().getEmail(), PersonalActivity.MODE_CONTACT, true));
            }
        });
        // A color or resource is set first so the avatar shows something before any image load
        // finishes.
        if(name.isShowColor()){
            holder.headIcon.setBackgroundColor(name.getColor());
        }else{
            holder.headIcon.setImageResource(name.getRes());
        }
        holder.headIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.headIcon.setTag(null);
        if(name.isShowImg()){
            if(name.getNetPath()!=null){
                if((holder.headIcon.getTag()!=null) && (name.getNetPath().contentEquals(holder.headIcon.getTag().toString()))){
                    holder.headIcon.setImageResource(R.drawable.head_default);
                }
                AttahcImgLoader.displayImage(name.getNetPath(), holder.headIcon, displayOptions,imageLoadingListener);
            }else{
                AttahcImgLoader.displayImage("file://" + name.getHeadPath(), holder.headIcon, displayOptions,imageLoadingListener);
            }
        }


        MailMessage mailMessage = mailUserMessage.getMailMessage();
        holder.name.setText(linkUser.getUserVirtualName());
        // The message time is read as epoch milliseconds by java.util.Date before relative
        // formatting.
        holder.date.setText(DateUtils.formatRelativeDate(new Date(mailMessage.getTime())));
        // TextUtils.isEmpty is true for both null and "", so either falls back to the no-title or
        // no-content string.
        if(mailMessage.isMail()){
            String title = mailMessage.getTitle();
            if(TextUtils.isEmpty(title)){
                title = context.getResources().getString(R.string.email_description_noTitle);
            }
            holder.mailTitle.setText(title);
            String preview = mailMessage.getPreviewContent();
            if(TextUtils.isEmpty(preview)){
                preview = context.getResources().getString(R.string.email_description_noContent);
            }
            holder.mailContent.setText(preview);
            if(mailMessage.isHasAttach()){
                holder.attachIconImg.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the icon's space, so rows with and without attachments keep the
                // same layout.
                holder.attachIconImg.setVisibility(View.INVISIBLE);
            }
        }
        // The tag is shown only when the read state equals 2; any other value hides it.
        if(mailMessage.getReadState() == 2){
            holder.msgTagTv.setVisibility(View.VISIBLE);
        }else{
            holder.msgTagTv.setVisibility(View.INVISIBLE);
        }
    }

    static class SearchViewHolder {
        @BindView(R.id.search_contain)
        RelativeLayout searchContain;
        @BindView(R.id.setRead)
        TextView setRead;

        SearchViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
    /**
     * Kept as the row's view tag; ButterKnife.bind fills the annotated fields from the inflated
     * row.
     */
    static class ViewHolder {
        @BindView(R.id.head_icon)
        CircleImageView headIcon;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.mailTitle)
        TextView mailTitle;
        @BindView(R.id.mailContent)
        TextView mailContent;
        @BindView(R.id.attachIcon)
        ImageView attachIconImg;
        @BindView(R.id.msgTag)
        CircleTextView msgTagTv;
        @BindView(R.id.titleContainer)
        View titleContainerView;
        @BindView(R.id.clickSelView)
        TextView clickSelView;
        @BindView(R.id.select_tv)
        ImageView select_img;
        @BindView(R.id.title_bg)
        View titleBgView;
        @BindView(R.id.alpaView)
        View alpaView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
    public void setDoListener(MailMsgDoListener doListener) {
        this.doListener = doListener;
    }

    /**
     * Returns the live map, so a caller's changes show up on the rows' next bind.
     */
    public HashMap<String, MailUserMessage> getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * On completion the bitmap is set on the target view, which must be an ImageView; the other
     * callbacks do nothing.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if(view!=null){
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
}
