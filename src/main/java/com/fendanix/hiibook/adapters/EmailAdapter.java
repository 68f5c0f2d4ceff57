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
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.HtmlActivity;
import com.fendanix.hiibook.activitys.MailSearchActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.controller.listener.MailMsgDoListener;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.TopSetEntity;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.events.MainAdvertEvent;
import com.fendanix.hiibook.fragments.MainMailSearchFragment;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.MainAdvertData;
import com.fendanix.hiibook.model.MainAdvertItem;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.SpCache;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EmailAdapter extends BaseAdapter {
    private String TAG = "EmailAdapter";
    public static final int TYPE_SEARCH = 0;
    public static final int TYPE_ADVERT = 1;
    public static final int TYPE_MAIL = 2;
    private Context context;
    private LayoutInflater inflater = null;
    private List<MailUserMessage> messages;
    private HashMap<String, MailUserMessage> selectedMessages = new HashMap<String, MailUserMessage>();//选择的消息
    private List<String> selectedTopEmails = new ArrayList<String>();// 需要置顶设置的Email;
    //选择模式
    private boolean selectionMode = false;
    private int badgeWidthWide = TableLayout.LayoutParams.WRAP_CONTENT; // 标签宽带
    private int badgeHeight = TableLayout.LayoutParams.WRAP_CONTENT; // 标签高度
    private MailMsgDoListener mailMsgListener;
    private DisplayImageOptions displayOptions;
    private MainAdvertData advertData;
    private SwipeLayout topSwipeLayout;
    public EmailAdapter(Context context, List<MailUserMessage> messages) {
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
        this.context = context;
        badgeWidthWide = context.getResources().getDimensionPixelSize(R.dimen.mainMailItem_num_textBg2W);
        badgeHeight = context.getResources().getDimensionPixelSize(R.dimen.mainMailItem_num_textBg2H);
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.head_default)
                .showImageOnLoading(R.drawable.head_default).showImageOnFail(R.drawable.head_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).displayer(new SimpleBitmapDisplayer()).build();
        loadAdvert(null);
    }

    @Override
    public int getCount() {
        return messages.size() + 2;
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
        if (position == 0) {
            return TYPE_SEARCH;
        } else if (position == 1) {
            return TYPE_ADVERT;
        } else {
            return TYPE_MAIL;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_ADVERT:
                AdvertViewHolder advertViewHolder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.main_top_title, null);
                    advertViewHolder = new AdvertViewHolder(convertView);
                    topSwipeLayout = advertViewHolder.swipeLayout;
                    convertView.setTag(advertViewHolder);
                } else {
                    advertViewHolder = (AdvertViewHolder) convertView.getTag();
                }
                bindAdvert(advertViewHolder, convertView);
                break;
            case TYPE_MAIL:
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.frament_list_mail_chat_item, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.name.setText("");
                holder.mailContent.setText("");
                holder.date.setText("");
                bindSelection(holder, position - 2);
                bindMessage(holder, position - 2);
                break;
            default:
                SearchViewHolder searchViewHolder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.fragment_list_search_read_item, null);
                    searchViewHolder = new SearchViewHolder(convertView);
                    convertView.setTag(searchViewHolder);
                } else {
                    searchViewHolder = (SearchViewHolder) convertView.getTag();
                }
                searchViewHolder.setRead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.info(TAG, "setRead click");
                        if (mailMsgListener != null) {
                            mailMsgListener.onItemAction(view, -1, MailAction.setAllRead,
                                    MyApplication.getInstance().getCurrentUser());
                        }
                    }
                });
                searchViewHolder.searchContain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(context, MailSearchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_searchmode_tag",
                                MainMailSearchFragment.SearchMode.all);
                        context.startActivity(it);
                        ((Activity) context).overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * 设置显示选择区域
     *
     * @param holder
     * @param position
     */
    private void bindSelection(final ViewHolder holder, final int position) {
        if (selectedMessages.size() > 0) {// 存在选中的消息
            selectionMode = true;
        } else {
            selectedTopEmails.clear();
            selectionMode = false;
        }
        if (selectedMessages.containsKey(messages.get(position).getUser().getEmail())) {
            setSelected(true, holder);
        } else {
            setSelected(false, holder);
        }
        if (selectionMode) {
            holder.alpaView.setVisibility(View.VISIBLE);
        } else {
            holder.alpaView.setVisibility(View.GONE);
        }
        holder.clickSelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synchronized (selectedMessages) {
                    if (position < messages.size()) {
                        MailUserMessage message = messages.get(position);
                        String email = message.getUser().getEmail();
                        if (selectedMessages.containsKey(email)) {// 选中的就清除选中
                            selectedMessages.remove(email);
                            setSelected(false, holder);
                        } else {// 没有选中的，就选中
                            selectedMessages.put(email, message);
                            setSelected(true, holder);
                        }
                        TopSetEntity topSetEntity = message.getTopSetEntity();
                        if (topSetEntity == null || !topSetEntity.isTop()) {
                            if (selectedTopEmails.contains(email)) {
                                selectedTopEmails.remove(email);
                            } else {
                                selectedTopEmails.add(email);
                            }
                        }
                        boolean isSelectionMode;
                        if (selectedMessages.size() > 0) {
                            isSelectionMode = true;
                            if (isSelectionMode != selectionMode) {
                                selectionMode = isSelectionMode;
                                notifyDataSetChanged();
                            }
                        } else {
                            selectedTopEmails.clear();
                            isSelectionMode = false;
                            if (isSelectionMode != selectionMode) {
                                selectionMode = isSelectionMode;
                                notifyDataSetChanged();
                            }
                        }
                        if (mailMsgListener != null) {
                            MailAction action = MailAction.cancleTop;
                            if (selectedTopEmails.size() > 0) {
                                action = MailAction.setTop;
                            }
                            mailMsgListener.onSelectionChanged(action, selectedMessages,
                                    MyApplication.getInstance().getCurrentUser());
                        }
                    }

                }
            }
        });
        holder.alpaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.clickSelView.performClick();
            }
        });
    }

    /**
     * 绑定广告
     *
     * @param holder
     * @param convertView
     */
    private void bindAdvert(final AdvertViewHolder holder, View convertView) {
        if (advertData != null && !advertData.vernum.contentEquals("0") && advertData.list != null && advertData.list
                .size() != 0 && !advertData.list.get(0).isDelete) {
            holder.swipeLayout.setVisibility(View.VISIBLE);
            final MainAdvertItem advertItem = advertData.list.get(0);
            holder.titleTv.setText(advertItem.name);
            holder.contentTv.setText(advertItem.content);
            holder.advertTv.setText(advertItem.type);
            holder.delTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    advertData.list.get(0).isDelete = true;
                    SpCache.putString("SP_MAIN_TOP_ADVERT_KEY" + advertData.email, GsonUtils.toJson(advertData));
                    EventBus.getDefault().post(new MainAdvertEvent(MainAdvertEvent.ACTION_DISMISS));
                }
            });
            holder.contentRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.debug(TAG, "setOnClickListener:");
                    if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                        holder.swipeLayout.close();
                    } else {
                        context.startActivity(HtmlActivity.newIntent(context, advertItem.url, advertItem.name, true,
                                true));
                    }
                }
            });
        } else {
            holder.swipeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置邮件列表ITEM
     *
     * @param holder
     * @param position
     */
    private void bindMessage(ViewHolder holder, int position) {
        final MailUserMessage message = messages.get(position);
        final LinkUser user = message.getUser();
        Name name = FileTypeUtil.getNameFromUser(user);
        holder.headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(PersonalActivity.createIntent(context, message.getUser()
                                .getEmail(), PersonalActivity.MODE_CONTACT,
                        true));
            }
        });
        if (name.isShowImg()) {// 判断是否需要加载图片
            if (name.getNetPath() != null) {
                AttahcImgLoader.displayImage(name.getNetPath(), holder.headIcon, displayOptions,
                        imageLoadingListener);
            } else {
                AttahcImgLoader.displayImage(
                        "file://" + name.getHeadPath(),
                        holder.headIcon, displayOptions, imageLoadingListener);
            }
        }
        MailMessage mailMessage = message.getMailMessage();
        holder.name.setText(user.getUserVirtualName());
        holder.date.setText(DateUtils.formatRelativeDate(new Date(mailMessage.getTime())));
        if (mailMessage.isMail()) {
            String content = mailMessage.getTitle();
            if (TextUtils.isEmpty(content)) {
                content = context.getResources().getString(R.string.email_description_noTitle);
            }
            if (mailMessage.getFolder().contentEquals("DRAFTBOX")) {
                holder.mailContent.setText(context.getString(R.string.title_draft) + content);
            } else {
                holder.mailContent.setText(content);
            }
        } else {
            //IM消息
            holder.mailContent.setText(context.getResources().getString(R.string.mail_new_server_msg));
            if (message.getAttachs() != null && message.getAttachs().size() > 0) {
                MailAttachment attachment = message.getAttachs().get(0);
                switch (attachment.getType()) {
                    case 7:
                        holder.mailContent.setText(context.getResources().getString(R.string.file_attch_type_img));
                        break;
                    case 8:
                        holder.mailContent.setText(context.getResources().getString(R.string.file_attch_type_audio));
                        break;
                    case 9:
                        holder.mailContent.setText(context.getResources().getString(R.string.file_attch_type_video));
                        break;
                    case 12:
                        holder.mailContent.setText(context.getResources().getString(R.string.file_attch_type_pvg));
                        break;
                    default:
                        holder.mailContent.setText(context.getResources().getString(R.string.file_attch_type_file));
                        break;
                }
            } else if(message.getMailMessage().getAttachType()==111){
                holder.mailContent.setText(message.getMailMessage().getPreviewContent());
            }else {
                holder.mailContent.setText("");
            }
        }
        showUnread(holder.msgTag, message.getUnReadMessage());
    }

    /** The unread badge: hidden at 0, a round badge below 10, a wide one above, "99+" from 100. */
    protected void showUnread(TextView msgTag, int unread) {
        if (unread == 0) {
            msgTag.setVisibility(View.INVISIBLE);
        } else {
            msgTag.setVisibility(View.VISIBLE);
            if (unread < 10) {
                msgTag.setText("" + unread);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        msgTag.getLayoutParams();
                lp.height = badgeHeight;
                lp.width = badgeHeight;
                msgTag.setBackgroundResource(R.drawable.email_num_bg_round);
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                        msgTag.getLayoutParams();
                lp.height = badgeHeight;
                lp.width = badgeWidthWide;
                msgTag.setBackgroundResource(R.drawable.email_msg_num_bg);
                if (unread >= 100) {
                    msgTag.setText("99+");
                } else {
                    msgTag.setText("" + unread);
                }
            }
        }
    }

    static class ViewHolder {
        @BindView(R.id.headicon)
        CircleImageView headIcon;
        @BindView(R.id.msgTag)
        TextView msgTag;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.content)
        TextView mailContent;
        @BindView(R.id.clickSelView)
        TextView clickSelView;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.select_img)
        ImageView select_img;
        @BindView(R.id.alpaView)
        View alpaView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class SearchViewHolder {
        @BindView(R.id.setRead)
        TextView setRead;
        @BindView(R.id.search_contain)
        RelativeLayout searchContain;

        SearchViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class AdvertViewHolder {
        @BindView(R.id.contentRl)
        RelativeLayout contentRl;
        @BindView(R.id.swipeLayout)
        SwipeLayout swipeLayout;
        @BindView(R.id.titleTv)
        TextView titleTv;
        @BindView(R.id.contentTv)
        TextView contentTv;
        @BindView(R.id.delTv)
        TextView delTv;
        @BindView(R.id.advertTv)
        TextView advertTv;

        AdvertViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private void setSelected(boolean isSelected, ViewHolder holder) {
        if (isSelected) {
            holder.select_img.setImageResource(R.drawable.frg_list_item_sel_h_icon);
            holder.alpaView.setBackgroundResource(R.color.frag_alpah_View_bgColor);
        } else {
            holder.select_img.setImageResource(R.drawable.frg_list_item_sel_nor_icon);
            holder.alpaView.setBackgroundResource(R.drawable.transparent);
        }
    }

    /**
     * 邮件图片加载器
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
                ((ImageView)view).setImageBitmap(null);
                ((ImageView)view).setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    public MailMsgDoListener getMailMsgListener() {
        return mailMsgListener;
    }

    public HashMap<String, MailUserMessage> getSelectedMessages() {
        return selectedMessages;
    }

    public void setMailMsgListener(MailMsgDoListener mailMsgListener) {
        this.mailMsgListener = mailMsgListener;
    }

    public MainAdvertData getAdvertData() {
        return advertData;
    }

    public void hideAdvert(){
        if(advertData!=null&&advertData.list!=null&&advertData.list.size()>0) {
            advertData.list.get(0).isDelete=true;
        }
        if(topSwipeLayout!=null){
            topSwipeLayout.setVisibility(View.GONE);
        }
    }

    public void loadAdvert(UserLocal defaultUser){
        if(defaultUser==null){
            defaultUser = MyApplication.getInstance().getCurrentUser();
        }
        if(defaultUser!=null){
            String advertJson= SpCache.getString("SP_MAIN_TOP_ADVERT_KEY"+defaultUser.getEmail(), "");
            if(!TextUtils.isEmpty(advertJson)){
                advertData = GsonUtils.fromJson(advertJson,MainAdvertData.class);
                if(advertData!=null){
                    advertData.email=defaultUser.getEmail();
                }else {
                    advertData=null;
                }
            }else{
                advertData=null;
            }
        }
    }
}
