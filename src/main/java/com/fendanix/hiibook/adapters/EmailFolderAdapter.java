/*
 * Backs a mail list whose first row is a search header; each later row n shows messages[n - 1]
 * from the list passed in. getView picks the layout by view type and reuses a recycled row's
 * holder from its tag, then bindSelection and bindMessage fill the row. Tapped rows are kept in
 * selectedMessages, keyed by the message id as a string. While that map is non-empty, every row
 * shows its overlay, and each change is reported to the MailMsgDoListener with the current user.
 * Header taps open mail search or send the mark-all-read action to the listener.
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

/**
 * 邮箱的适配器
 */
public class EmailFolderAdapter extends BaseAdapter {

    private String TAG = "EmailFolderAdapter";
    // 第一项为搜索栏，其余为邮件项
    public static final int TYPE_SEARCH = 0;
    public static final int TYPE_ITEM = 1;
    private int attachIconSize = 0;
    /**
     * Held by reference, not copied, so a caller that changes it must call notifyDataSetChanged;
     * an empty list still yields the header row.
     */
    private List<MailUserMessage> messages;

    /**
     * Keyed by the string form of the mail id, e.g. id 42 becomes "42"; a second tap on the same
     * message removes its entry.
     */
    private HashMap<String, MailUserMessage> selectedMessages = new HashMap<String, MailUserMessage>();
    /**
     * Mirrors whether selectedMessages is non-empty; it is recomputed on each bind and flipped in
     * the click handler, so the full redraw runs only when it changes.
     */
    private boolean selectionMode = false;

    private MailMsgDoListener listener;

    private LayoutInflater inflater = null;

    private Context context;

    /**
     * Avatar options: the default head drawable for empty or failed loads, memory and disk
     * caching, and RGB_565 bitmaps scaled exactly to the view.
     */
    private DisplayImageOptions displayOptions;

    public EmailFolderAdapter(Context context, List<MailUserMessage> messages) {
        inflater = LayoutInflater.from(context);
        attachIconSize = context.getResources().getDimensionPixelSize(R.dimen.mailchatitem_Send_attachIconWH);
        this.messages = messages;
        this.context = context;
        displayOptions = new DisplayImageOptions.Builder()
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
        // One extra row for the search header: 3 messages give 4 rows.
        return messages.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; with the two view types ListView keeps separate recycle
        // pools, so a header view is never handed to a mail row.
        return position == 0 ? TYPE_SEARCH : TYPE_ITEM;


    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView comes from the pool of the same view type, so the tag cast below
        // matches the layout.
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                final ViewHolder holder ;
                if (null == convertView) {
                    convertView = inflater.inflate(R.layout.fragment_list_folder_left_item, null);
                    holder = new ViewHolder(convertView);
                    // The holder rides on the row as its tag, so a recycled row skips the id
                    // lookups.
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                //首先清空基本文本
                holder.name.setText("");
                holder.mailContent.setText("");
                holder.name.setText("");
                holder.date.setText("");

                // Shifted by one for the header: row 1 binds messages[0].
                bindSelection(holder, position - 1);

                bindMessage(holder, position - 1);
                break;
            default:
                SearchViewHolder searchHolder;
                if (null == convertView) {
                    convertView = inflater.inflate(R.layout.fragment_list_search_read_item, null);
                    searchHolder = new SearchViewHolder(convertView);
                    convertView.setTag(searchHolder);
                } else {
                    searchHolder = (SearchViewHolder) convertView.getTag();
                }

                // Listeners are set again on each bind, replacing those left on a recycled header.
                searchHolder.setRead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.info(TAG, "setRead click");
                        if (listener != null) {
                            // The mark-all action is sent with position 0 and a null map.
                            listener.onItemAction(v, 0, MailAction.setAllRead,null);
                        }
                    }
                });

                searchHolder.searchContain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast below requires the adapter's context to be an Activity; any
                        // other context throws ClassCastException.
                        Intent intent = new Intent(context, MailSearchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_searchmode_tag", MainMailSearchFragment.SearchMode.all);
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.empty_anim,R.anim.empty_anim);
                    }
                });


                break;

        }

        return convertView;
    }

    /**
     * select
     * @param holder
     * @param position
     */
    private void bindSelection(final ViewHolder holder, final int position) {
        // Mode is derived from the map, so a row bound after a selection change matches the state
        // of the whole list.
        if (selectedMessages.size() > 0) {
            selectionMode = true;
        } else {
            selectionMode = false;
        }
        if (selectedMessages.containsKey( "" + messages.get(position).getMailMessage().getId())) {
            setSelectedState(true, holder);
        } else {
            setSelectedState(false, holder);
        }
        // While anything is selected, every row shows alpaView; its click is forwarded below, so
        // tapping it toggles that row.
        if (selectionMode) {
            holder.alpaView.setVisibility(View.VISIBLE);
        } else {
            holder.alpaView.setVisibility(View.GONE);
        }
        // position is captured at bind time; after recycling, the listener set by the latest bind
        // is the one in effect.
        holder.clickSelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggle: an id already in the map is removed and its row drawn unselected;
                // otherwise it is added and drawn selected.
                synchronized (selectedMessages)
                {
                    MailUserMessage message = messages.get(position);
                    if (selectedMessages.containsKey("" +message.getMailMessage().getId())) {
                        selectedMessages.remove("" +message.getMailMessage().getId());
                        setSelectedState(false, holder);
                    } else {
                        selectedMessages.put("" +message.getMailMessage().getId(), message);
                        setSelectedState(true, holder);
                    }

                    // Only a flip of selection mode redraws the whole list to show or hide every
                    // overlay; toggling another row while already in mode repaints just this
                    // holder.
                    if (selectedMessages.size() > 0) {
                        if (true != selectionMode) {
                            selectionMode = true;
                            notifyDataSetChanged();
                        }
                    } else {
                        if (false != selectionMode) {
                            selectionMode = false;
                            notifyDataSetChanged();
                        }
                    }
                    if (null != listener) {
                        // The listener receives the adapter's own map together with the current
                        // user.
                        listener.onSelectionChanged(MailAction.selected,selectedMessages, MyApplication.getInstance().getCurrentUser());
                    }
                }
            }
        });


        holder.alpaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the select view, so both views share one toggle path.
                holder.clickSelView.performClick();
            }
        });
    }


    /**
     * Shared by all avatar loads; only completion does work, putting the bitmap into the target
     * view, which must be an ImageView.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (view != null) {
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };
    /**
     * 绑定邮件基本信息
     * @param holder
     * @param position
     */
    private void bindMessage(final ViewHolder holder, int position) {
        // position is already shifted past the header row.
        final MailUserMessage message = messages.get(position);
        LinkUser user = message.getUser();

        // 设置头像和名字和时间
        Name name = FileTypeUtil.getNameFromUser(user);
        // Tapping the avatar opens the contact page for the sender's email address.
        holder.headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(PersonalActivity.createIntent(context,message.getUser().getEmail(), PersonalActivity.MODE_CONTACT, true));
            }
        });

        // Clears any tag left on a recycled avatar view before a new load.
        holder.headIcon.setTag(null);
        if (name.isShowImg()) {
            if (name.getNetPath() != null) {
                AttahcImgLoader.displayImage(name.getNetPath(), holder.headIcon, displayOptions,imageLoadingListener);
            } else {
                AttahcImgLoader.displayImage("file://" + name.getHeadPath(), holder.headIcon, displayOptions,imageLoadingListener);
            }
        }

        MailMessage mailMessage = message.getMailMessage();
        // 设置名字
        holder.name.setText(user.getUserVirtualName());
        // The mail time is passed to java.util.Date as epoch milliseconds and shown as a relative
        // date.
        String dateStr = DateUtils.formatRelativeDate(new Date(mailMessage.getTime()));
        holder.date.setText(dateStr);
        if (mailMessage.isMail()) {

            // 如果邮件主题为空，则将之设置为无主题
            String title = mailMessage.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = context.getResources().getString(R.string.email_description_noTitle);
            }
            holder.mailTitle.setText(title);
            String contentStr = mailMessage.getPreviewContent();
            if (TextUtils.isEmpty(contentStr)) {
                contentStr = context.getResources().getString(R.string.email_description_noContent);
            }
            holder.mailContent.setText(contentStr);

        }


        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without attachments
        // keep the same layout.
        if (mailMessage.isHasAttach()) {
            holder.attachIconImg.setVisibility(View.VISIBLE);
        } else {
            holder.attachIconImg.setVisibility(View.INVISIBLE);
        }

        // Only read state 2 shows the round tag; any other value hides it but keeps its space.
        if (mailMessage.getReadState() == 2) {
            holder.msgTagTv.setVisibility(View.VISIBLE);
        } else {
            holder.msgTagTv.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Paints one row: the highlight icon and tinted overlay when selected, the normal icon and
     * transparent overlay otherwise.
     */
    private void setSelectedState(boolean selected, ViewHolder holder) {
        if (selected) {
            holder.select_img.setImageResource(R.drawable.frg_list_item_sel_h_icon);
            holder.alpaView.setBackgroundResource(R.color.frag_alpah_View_bgColor);
        } else {
            holder.select_img.setImageResource(R.drawable.frg_list_item_sel_nor_icon);
            holder.alpaView.setBackgroundResource(R.drawable.transparent);
        }
    }

    /**
     * Returns the adapter's own map, so changes made by the caller show on the rows at their next
     * bind.
     */
    public HashMap<String, MailUserMessage> getSelectedMessages() {
        return selectedMessages;
    }


    /**
     * The listener may stay null; every call site checks it before use.
     */
    public void setListener(MailMsgDoListener listener) {
        this.listener = listener;
    }

    /**
     * ButterKnife.bind in the constructor fills these fields from one mail row.
     */
    static class ViewHolder {
        @BindView(R.id.head_icon)
        CircleImageView headIcon;               // user head icon
        @BindView(R.id.name)
        TextView name;                          // 用户virtualName
        @BindView(R.id.date)
        TextView date;                          // 时间
        @BindView(R.id.mailTitle)
        TextView mailTitle;                     // mailtitle
        @BindView(R.id.mailContent)
        TextView mailContent;                   // 发信内容
        @BindView(R.id.attachIcon)
        ImageView attachIconImg;                // 附件图标
        @BindView(R.id.msgTag)
        CircleTextView msgTagTv;                // 未读标识 圆点

        @BindView(R.id.select_tv)
        ImageView select_img;
        @BindView(R.id.title_bg)
        View titleBgView;
        @BindView(R.id.alpaView)
        View alpaView;
        @BindView(R.id.titleContainer)
        View titleContainerView;
        @BindView(R.id.clickSelView)
        TextView clickSelView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the header row's search area and mark-all-read text.
     */
    static class SearchViewHolder{
        @BindView(R.id.search_contain)
        RelativeLayout searchContain;
        @BindView(R.id.setRead)
        TextView setRead;

        SearchViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }




}
