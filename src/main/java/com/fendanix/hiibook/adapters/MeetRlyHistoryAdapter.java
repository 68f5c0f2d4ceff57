/*
 * Supplies a ListView with the rows of a meeting's reply history, drawing each reply as a sent or
 * received chat bubble that holds text, an image, a file attachment or a voice clip.
 * getItemViewType picks one of eight layouts. It decides from whether the reply's email matches
 * the user given to setCurrentUser, and from the reply's type code and first annex. getView
 * inflates or recycles that layout, wires click handlers that forward to the listener from
 * setListerner, and ends with bindHolder to fill in content. selectionMode and selectedItems
 * together drive the per-row checkboxes, voice durations reach their TextViews through uiHandler,
 * and refreshReplyItem rebinds one visible row in place after a reply's annexes change.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fsck.k9.helper.SizeFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetRlyHistoryServerActiviy;
import com.fendanix.hiibook.emoji.InputHelper;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.model.netclient.res.MeetingReplyLinkSever;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.views.CircleTextView;
import com.fendanix.hiibook.views.SvgImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会议回复历史adapter
 *
 */
public class MeetRlyHistoryAdapter extends BaseAdapter {

    /**
     * Row view types. ListView uses these values as indexes into its recycler, so each must be
     * distinct and lie in 0 to getViewTypeCount() - 1, that is 0..7. A recycled convertView only
     * comes back for a row of the same type, which is what lets getView trust the cached
     * ChatHolder.
     */
    private final int viewTypeTextTo = 0;// 文本接收
    private final int viewTypeTextSend = 1;// 文本发送
    private final int viewTypeImageSend = 2;// 图片发送
    private final int viewTypeImageTo = 3;// 图片接收
    private final int viewTypeAttachSend = 4;// 附件发送
    private final int viewTypeAttachTo = 5;// 附件接收
    private final int viewTypeVoiceTo = 6;// 语音接收
    private final int viewTypeVoiceSend = 7;// 语音发送
    /**
     * Used to inflate, read resources and format sizes. bindHolder also casts it to Activity when
     * building emoji spans, so text rows containing brackets need an Activity context.
     */
    private Context context;
    private String logTag = MeetRlyHistoryAdapter.class.getSimpleName();
    private LayoutInflater inflater = null;
    /**
     * Held by reference as passed in, so the caller's list is the data. Rows read it by position
     * on every bind, and the click handlers capture the position and look the item up only when
     * clicked.
     */
    private List<MeetingReplyLinkSever> items;
    /**
     * Replies ticked in selection mode. The checkbox listener set in getView adds and removes
     * entries, any getView call made while selectionMode is false clears it, and getSelectedItems
     * hands out this same list.
     */
    private List<MeetingReplyLinkSever> selectedItems = new ArrayList<MeetingReplyLinkSever>();
    private boolean selectionMode = false;
    private MeetRlyHistoryServerActiviy.OnItemClickListener itemClickListener;
    /**
     * Stays null until setCurrentUser is called. While it is null, getItemViewType treats every
     * reply as received, so rows drawn before the user is set use the received layouts.
     */
    private UserLocal currentUser;
    private DisplayImageOptions displayOptions;

    public MeetRlyHistoryAdapter(Context context, List<MeetingReplyLinkSever> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        // One option set shared by the avatar, thumbnail and attachment-icon loads. The default
        // image stands in while loading, for an empty URI and on failure, and
        // resetViewBeforeLoading clears a recycled ImageView first. Results are cached in memory
        // and on disk and decoded as RGB_565, two bytes per pixel instead of four for ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.hii_img_default)
                .showImageForEmptyUri(R.drawable.hii_img_default)
                .showImageOnFail(R.drawable.hii_img_default).resetViewBeforeLoading(true)
                .displayer(new SimpleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Besides returning the layout type, this marks the reply as sent or received through setTo,
     * and getView later stores that flag on the voice icon. The check is an exact string
     * comparison of the reply's email with the current user's, so the reply's email must be
     * non-null whenever a current user is set. Example: the user's email equal to the reply's,
     * type 2, first annex file type 9 gives viewTypeImageSend (2); the same reply from someone
     * else gives viewTypeImageTo (3).
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (currentUser != null && items.get(position).getEmail().contentEquals(currentUser.getEmail())) {
            items.get(position).setTo(false);
            // Type code 1 and any unknown code map to text, 3 to voice and 4 straight to image.
            // Code 2 becomes an image row only when the first annex has file type 7, 9 or 12, and
            // otherwise an attachment row, including when there are no annexes at all.
            switch (items.get(position).getType()) {
                case 1:
                    type = viewTypeTextSend;
                    break;
                case 2:
                    if (items.get(position).getMeetingAnnexs() != null
                            && items.get(position).getMeetingAnnexs().size() > 0
                            && (items.get(position).getMeetingAnnexs().get(0).getFileType() == 7
                            || items.get(position).getMeetingAnnexs().get(0).getFileType() == 9 || items
                            .get(position).getMeetingAnnexs().get(0).getFileType() == 12)) {
                        type = viewTypeImageSend;

                    } else {
                        type = viewTypeAttachSend;
                    }
                    break;
                case 3:
                    type = viewTypeVoiceSend;
                    break;
                case 4:
                    type = viewTypeImageSend;
                    break;
                default:
                    type = viewTypeTextSend;
                    break;
            }
        } else {
            // Mirrors the sent branch with the received layouts, using the same code-to-layout
            // rules.
            items.get(position).setTo(true);
            switch (items.get(position).getType()) {
                case 1:
                    type = viewTypeTextTo;
                    break;
                case 2:
                    if (items.get(position).getMeetingAnnexs() != null
                            && items.get(position).getMeetingAnnexs().size() > 0
                            && (items.get(position).getMeetingAnnexs().get(0).getFileType() == 7
                            || items.get(position).getMeetingAnnexs().get(0).getFileType() == 9 || items
                            .get(position).getMeetingAnnexs().get(0).getFileType() == 12)) {

                        type = viewTypeImageTo;
                    } else {
                        type = viewTypeAttachTo;
                    }
                    break;
                case 3:
                    type = viewTypeVoiceTo;
                    break;
                case 4:
                    type = viewTypeImageTo;
                    break;
                default:
                    type = viewTypeTextTo;
                    break;
            }
        }

        return type;
    }

    /**
     * Must equal the number of view-type constants above; a smaller value would let
     * getItemViewType return an index the ListView recycler cannot hold.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatHolder holder = null;
        // Only a fresh view is inflated and searched for widgets; a recycled one brings its
        // ChatHolder in its tag. Because the recycler returns views of the same type, the holder's
        // fields match the layout.
        if (convertView == null) {
            holder = new ChatHolder();
            // Each layout fills a different set of holder fields and leaves the rest null, and the
            // later switch and bindHolder pick which fields to read by the same view type.
            // Received layouts also unhide the sender nickname.
            switch (getItemViewType(position)) {
                case viewTypeTextSend:
                    // 得到要填充的view
                    convertView = inflater.inflate(R.layout.mail_chat_item_send2, null);
                    // 找控件
                    holder.subject = (TextView) convertView.findViewById(R.id.subject);
                    holder.mailContent = (TextView) convertView.findViewById(R.id.mailContent);
                    holder.content = convertView.findViewById(R.id.content);
                    holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                    break;
                case viewTypeTextTo:
                    convertView = inflater.inflate(R.layout.mail_chat_itme_to2, null);
                    holder.subject = (TextView) convertView.findViewById(R.id.subject);
                    holder.mailContent = (TextView) convertView.findViewById(R.id.mailContent);
                    holder.content = convertView.findViewById(R.id.content);
                    holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                    holder.nameNick.setVisibility(View.VISIBLE);
                    break;
                case viewTypeImageTo:
                    convertView = inflater.inflate(R.layout.chat_img_to, null);
                    holder.imageContent = (ImageView) convertView.findViewById(R.id.content);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                    holder.videoIcon = (TextView) convertView.findViewById(R.id.icon_video);
                    holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                    holder.nameNick.setVisibility(View.VISIBLE);

                    break;
                case viewTypeImageSend:
                    convertView = inflater.inflate(R.layout.chat_img_send, null);
                    holder.imageContent = (ImageView) convertView.findViewById(R.id.content);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                    holder.videoIcon = (TextView) convertView.findViewById(R.id.icon_video);
                    holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                    break;
                case viewTypeAttachSend:
                    convertView = inflater.inflate(R.layout.chat_attach_item_send, null);
                    holder.content = convertView.findViewById(R.id.content);
                    holder.attachName = (TextView) convertView.findViewById(R.id.name);
                    holder.attachContent = (TextView) convertView.findViewById(R.id.attachContent);
                    holder.attachIcon = (ImageView) convertView.findViewById(R.id.attahicon);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                    holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                    break;
                case viewTypeAttachTo:
                    convertView = inflater.inflate(R.layout.chat_attach_item_to, null);
                    holder.content = convertView.findViewById(R.id.content);
                    holder.attachName = (TextView) convertView.findViewById(R.id.name);
                    holder.attachContent = (TextView) convertView.findViewById(R.id.attachContent);
                    holder.attachIcon = (ImageView) convertView.findViewById(R.id.attahicon);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                    holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                    holder.nameNick.setVisibility(View.VISIBLE);
                    break;
                case viewTypeVoiceTo:
                    convertView = inflater.inflate(R.layout.chat_voice_to, null);
                    holder.content = convertView.findViewById(R.id.content);
                    holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voic_icon);
                    holder.voiceIcon.setBackgroundResource(R.drawable.mail_voice_left_icon);
                    holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
                    holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                    holder.nameNick.setVisibility(View.VISIBLE);
                    break;
                case viewTypeVoiceSend:
                    convertView = inflater.inflate(R.layout.chat_voice_send, null);
                    holder.content = convertView.findViewById(R.id.content);
                    holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voic_icon);
                    holder.voiceIcon.setBackgroundResource(R.drawable.mail_voice_right_icon);
                    holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
                    holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                    break;
            }

            // These widgets are looked up for every layout and then used below without null
            // checks, so each of the eight layouts has to contain headText, date, dateIcon,
            // unreadStateIcon, sendFailIcon, select, select_hideView and headIcon.
            holder.headText = (CircleTextView) convertView.findViewById(R.id.headText);
            holder.headText.setVisibility(View.VISIBLE);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.dateIcon = (ImageView) convertView.findViewById(R.id.dateIcon);
            holder.unreadStateIcon = (TextView) convertView.findViewById(R.id.unreadStateIcon);
            holder.sendFailIcon = (TextView) convertView.findViewById(R.id.sendFailIcon);
            holder.select = (CheckBox) convertView.findViewById(R.id.select);
            holder.selectHideView = convertView.findViewById(R.id.select_hideView);// 透视view
            holder.headIcon = (SvgImageView) convertView.findViewById(R.id.headIcon);
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }
        // The listener is replaced on every bind so that it refers to this row's position rather
        // than to the row the recycled view showed before. Removal finds the item through the
        // list's equals comparison.
        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The list is locked while it changes. The activity is told only while at least
                // one reply stays selected, so unticking the last one sends no onListChanged.
                synchronized (selectedItems) {
                    if (isChecked) {
                        // 证明添加
                        selectedItems.add(items.get(position));
                    } else {
                        selectedItems.remove(items.get(position));
                    }

                    if (selectedItems.size() > 0 && itemClickListener != null) {
                        itemClickListener.onListChanged(selectedItems);
                    }
                }

            }
        });

        // In selection mode the checkbox shows whether this reply is stored in selectedItems;
        // outside it, the checkbox and its overlay view are gone.
        if (selectionMode) {
            holder.selectHideView.setVisibility(View.VISIBLE);
            holder.select.setVisibility(View.VISIBLE);
            if (selectedItems.contains(items.get(position))) {

                holder.select.setChecked(true);
            } else {
                holder.select.setChecked(false);
            }

        } else {
            // Any row drawn outside selection mode empties the whole selection, so leaving
            // selection mode and redrawing the list drops earlier picks.
            selectedItems.clear();
            holder.select.setVisibility(View.GONE);
            holder.selectHideView.setVisibility(View.GONE);
        }

        // Tapping the avatar goes through onItemContentClick with code 0, and only when a listener
        // is set.
        holder.headText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemContentClick(v, 0, position, items.get(position));
                }
            }
        });
        // Whole-row gestures report to onItemAction: code 1 for a long press, 3 for a tap, and 2
        // for a tap on the send-failure icon. These three handlers call itemClickListener
        // directly, so setListerner has to run before rows can be touched.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                itemClickListener.onItemAction(arg0, 1, position, items.get(position));

                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.onItemAction(v, 3, position, items.get(position));
            }
        });

        holder.sendFailIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.onItemAction(v, 2, position, items.get(position));
            }
        });
        // Wires the inner bubble per type. A long press inside the bubble is forwarded to the
        // row's performLongClick so it reaches the code 1 handler above, while a tap reports code
        // 0 with the tapped view.
        switch (getItemViewType(position)) {
            case viewTypeTextSend:
            case viewTypeTextTo:
                final View finalView = convertView;
                holder.content.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View arg0) {
                        finalView.performLongClick();
                        return true;
                    }
                });
                holder.content.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemAction(v, 0, position, items.get(position));
                        }
                    }
                });
                break;
            case viewTypeImageSend:
            case viewTypeImageTo:
                if (holder.imageContent != null) {
                    final View finalView1 = convertView;
                    holder.imageContent.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            finalView1.performLongClick();// 激活长按
                            return true;
                        }
                    });
                    holder.imageContent.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemAction(v, 0, position, items.get(position));
                            }
                        }
                    });
                } else {
                    // If the cached holder has no such widget, the row is returned at once and
                    // bindHolder is skipped.
                    return convertView;
                }
                break;
            case viewTypeAttachSend:
            case viewTypeAttachTo:
                if (holder.content != null) {
                    final View finalView2 = convertView;
                    holder.content.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            finalView2.performLongClick();
                            return true;
                        }
                    });
                    holder.content.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemAction(v, 0, position, items.get(position));
                            }
                        }
                    });
                } else {
                    return convertView;
                }
                break;
            case viewTypeVoiceSend:
            case viewTypeVoiceTo:
                if (holder.voiceIcon != null) {
                    // Keeps the sent/received flag from getItemViewType on the voice icon, so the
                    // flag travels with the icon view passed to onItemAction.
                    holder.voiceIcon.setTag(items.get(position).isTo());
                    final View finalView3 = convertView;
                    holder.content.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View arg0) {
                            finalView3.performLongClick();
                            return true;
                        }
                    });
                    final ImageView iconView = holder.voiceIcon;
                    // A tap anywhere on the voice bubble is routed to the icon's click, so
                    // onItemAction receives the icon view rather than the bubble for voice taps.
                    holder.content.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            iconView.performClick();
                        }
                    });
                    holder.voiceIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemAction(v, 0, position, items.get(position));
                            }
                        }
                    });
                } else {
                    return convertView;
                }
                break;
            default:
                break;
        }
        // Binding runs last, after the listeners are set. It recomputes the view type, which also
        // refreshes the reply's sent/received flag.
        bindHolder(getItemViewType(position), items.get(position), holder);

        return convertView;
    }

    /**
     * 绑定参数
     */
    private void bindHolder(int type, MeetingReplyLinkLocal item, ChatHolder holder) {


        // A read state of 2 shows the unread marker. Other values hide it with INVISIBLE, which
        // keeps the space it takes in the layout.
        LinkUser user = item.getLinkUser();

        if (item.getReadState() == 2) {

            holder.unreadStateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.unreadStateIcon.setVisibility(View.INVISIBLE);
        }

        // FileTypeUtil turns the sender into one of two avatars. A letter avatar is drawn on
        // headText with either a color or a background resource. An image avatar is loaded into
        // headIcon from the network path when one exists, and from the local head path otherwise.
        Name name = FileTypeUtil.getNameFromUser(user);

        // Clearing the bitmap first keeps a recycled row from showing the previous sender's
        // picture; for letter avatars headIcon stays empty.
        holder.headIcon.setImageBitmap(null);
        if (!name.isShowImg()) {// 代表字母
            holder.headText.setText(name.getName());
            if (name.isShowColor()) {
                holder.headText.setBackgroundColor(name.getColor());
            } else {
                holder.headText.setBackgroundResource(name.getRes());
            }
        } else {// 代表头像
            if (name.getNetPath() != null) {
                ImageLoader.getInstance().displayImage(name.getNetPath(), holder.headIcon, displayOptions,
                        imageLoadingListener);
            } else {
                AttahcImgLoader.displayImage(name.getHeadPath(), holder.headIcon, displayOptions,
                        imageLoadingListener);
            }

        }

        // getLongtime is read as milliseconds since the epoch and shown as a relative date.
        // Replies flagged by isPointToMsg get a red date and icon, the rest the normal date color.
        Date date = new Date(item.getLongtime());
        String dateString = DateUtils.formatRelativeDate(date);
        holder.date.setText(dateString);
        if (item.isPointToMsg()) {
            holder.dateIcon.setImageResource(R.drawable.mail_chat_item_date_red);
            holder.date.setTextColor(Color.RED);
        } else {
            holder.dateIcon.setImageResource(R.drawable.mail_chat_item_date);
            holder.date.setTextColor(context.getResources().getColor(R.color.chat_itme_date_textColor));
        }
        switch (type) {
            case viewTypeTextTo:
                holder.nameNick.setText(user.getUserVirtualName());

                holder.subject.setText("");
                String content = item.getReplyContent();
                // Emoji conversion runs only when the text contains both '[' and ']' anywhere, in
                // either order: "ok [smile]" and "a]b[" are both converted, while plain "ok" is
                // set as is. The context is cast to Activity here, and the reply content must be
                // non-null.
                if (content.indexOf("[") != -1 && content.indexOf("]") != -1) {

                    InputHelper inputHelper = new InputHelper((Activity) context);
                    Spannable spanable = inputHelper.toEmojiSpannable(holder.mailContent.getResources(), content);
                    holder.mailContent.setText(spanable);
                } else {
                    holder.mailContent.setText(content);
                }
                break;
            // Sent text rows leave the nickname untouched and keep the send-failure icon hidden.
            case viewTypeTextSend:
                holder.subject.setText("");
                content = item.getReplyContent();
                if (content.indexOf("[") != -1 && content.indexOf("]") != -1) {

                    InputHelper inputHelper = new InputHelper((Activity) context);
                    Spannable spanable = inputHelper.toEmojiSpannable(holder.mailContent.getResources(), content);
                    holder.mailContent.setText(spanable);
                } else {
                    holder.mailContent.setText(content);
                }

                holder.sendFailIcon.setVisibility(View.INVISIBLE);
                if (item.getStatus() == 3) {
                }

                break;
            case viewTypeImageTo:
            case viewTypeImageSend:
                // Reads the first annex without a size check, so an image row needs at least one
                // annex; for type 2, getItemViewType already required that.
                List<MeetingAnnexsLocal> mAnnexsLocals = item.getMeetingAnnexs();
                holder.nameNick.setText(user.getUserVirtualName());

                holder.sendFailIcon.setVisibility(View.INVISIBLE);

                // File type 9 shows the video badge, 12 a different badge, and any other type
                // hides it.
                if (mAnnexsLocals.get(0).getFileType() == 9) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    holder.videoIcon.setBackgroundResource(R.drawable.mail_chat_video_icon);
                } else if (mAnnexsLocals.get(0).getFileType() == 12) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    holder.videoIcon.setBackgroundResource(R.drawable.mail_chat_tuyavoice_icon);
                } else {
                    holder.videoIcon.setVisibility(View.INVISIBLE);
                }

                // The bar shows only while neither the annex nor the reply has status 3, the annex
                // has status 1, and progress lies strictly between 0 and 100. Example: status 1 at
                // 45 shows a bar at 45; status 1 at 0 or at 100, or status 2, hides it.
                if (!(mAnnexsLocals.get(0).getStatus() == 3 || item.getStatus() == 3)) {
                    if (mAnnexsLocals.get(0).getStatus() == 2) {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else if (mAnnexsLocals.get(0).getStatus() == 1
                            && mAnnexsLocals.get(0).getProgress() < 100
                            && mAnnexsLocals.get(0).getProgress() != 0) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(mAnnexsLocals.get(0).getProgress().intValue());
                    } else {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
                // Picks the annex to draw. A lone annex is used whatever its type; with exactly
                // two, the first whose name FileTypeUtil maps to 7 is used. With three or more, or
                // two without such a name, nothing is loaded and the ImageView keeps what it had.
                MeetingAnnexsLocal attach = null;
                if (mAnnexsLocals.size() == 1) {
                    attach = mAnnexsLocals.get(0);
                } else if (mAnnexsLocals.size() == 2) {
                    for (int j = 0; j < mAnnexsLocals.size(); j++) {
                        if (FileTypeUtil.getFileType(mAnnexsLocals.get(j).getAnnexName()) == 7) {
                            attach = mAnnexsLocals.get(j);
                            break;
                        }
                    }
                }
                if (attach == null) {// 没有图片，则返回
                    break;
                }

                // A local copy that exists on disk is used first; otherwise the download target
                // path is tried below.
                if (!TextUtils.isEmpty(attach.getLocalPath()) && new File(attach.getLocalPath()).exists()) {// 是否存在源文件
                    // For file type 12 the picture shown is the sibling .jpg of the stored file. A
                    // pool thread splits the stored file into that .jpg and a .mp3 unless both
                    // already exist with non-zero length. The display request is queued at once
                    // without waiting, so the .jpg may still be missing when the load starts.
                    if (attach.getFileType() == 12) {
                        final String jpgPath = FileMergeUtils.replaceExtension(attach.getLocalPath(), ".jpg");
                        final MeetingAnnexsLocal annexCopy = attach;
                        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                String mergeFilePath = annexCopy.getLocalPath();
                                String annexName = annexCopy.getAnnexName();
                                String mp3Path = FileMergeUtils.replaceExtension(annexCopy.getLocalPath(), ".mp3");

                                File vFile = new File(jpgPath);
                                File aFile = new File(mp3Path);
                                if (vFile.exists() && vFile.length() != 0 && aFile.exists()
                                        && aFile.length() != 0) {
                                    // /不重复解析
                                } else {// 重新解析
                                    // The output directory is the stored path with the annex name
                                    // cut out, e.g. "/d/x.ext" with name "x.ext" gives "/d/". The
                                    // base name is the annex name after
                                    // FileMergeUtils.removeExtension. String.replace cuts every
                                    // occurrence of the name, not just the last one.
                                    if (!FileMergeUtils.splitMergedFile(mergeFilePath,
                                            mergeFilePath.replace(annexName, ""),
                                            FileMergeUtils.removeExtension(annexName))) {
                                        // 不存在直接删除掉//
                                        File vFileDelete = new File(jpgPath);
                                        if (vFileDelete.exists()) {
                                            vFileDelete.delete();
                                        }

                                    }
                                }

                            }

                        });

                        AttahcImgLoader.displayImage(jpgPath, holder.imageContent, displayOptions,
                                imageLoadingListener);

                    } else {// 图片
                        AttahcImgLoader.displayAttachment(true, holder.imageContent, attach, displayOptions,
                                imageLoadingListener);
                    }

                } else {
                    // With no usable local copy, the download location from
                    // getTargetPathHashCodePath is checked. If that file exists, type 12 goes
                    // through the same split, type 9 is shown with displayAttachment's first
                    // argument false, and other types with true. If it doesn't exist,
                    // displayAttachment is still called with true.
                    final String filePath = attach.getTargetPathHashCodePath();
                    if (new File(filePath).exists()) {// 是否存在源文件

                        if (attach.getFileType() == 12) {
                            final String jpgPath = FileMergeUtils.replaceExtension(filePath, ".jpg");
                            final MeetingAnnexsLocal annexCopy = attach;
                            ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {

                                @Override
                                public void run() {
                                    // Same split as above, with the download path used both as the
                                    // source and as the base for the output directory.
                                    String mergeFilePath = filePath;
                                    String annexName = annexCopy.getAnnexName();
                                    String mp3Path = FileMergeUtils.replaceExtension(filePath, ".mp3");
                                    File vFile = new File(jpgPath);
                                    File aFile = new File(mp3Path);
                                    if (vFile.exists() && vFile.length() != 0 && aFile.exists()
                                            && aFile.length() != 0) {
                                        // /不重复解析
                                    } else {// 重新解析
                                        if (!FileMergeUtils
                                                .splitMergedFile(mergeFilePath,
                                                        filePath.replace(annexName, ""),
                                                        FileMergeUtils.removeExtension(annexName))) {
                                            // 不存在直接删除掉//
                                            File vFileDelete = new File(jpgPath);
                                            if (vFileDelete.exists()) {
                                                vFileDelete.delete();
                                            }
                                        }
                                    }
                                }

                            });

                            AttahcImgLoader.displayImage(jpgPath, holder.imageContent, displayOptions,
                                    imageLoadingListener);

                        } else if (attach.getFileType() == 9) {// 视频则取截屏
                            AttahcImgLoader.displayAttachment(false, holder.imageContent, attach, displayOptions,
                                    imageLoadingListener);
                        } else {// 图片
                            AttahcImgLoader.displayAttachment(true, holder.imageContent, attach, displayOptions,
                                    imageLoadingListener);
                        }
                    } else {
                        AttahcImgLoader.displayAttachment(true, holder.imageContent, attach, displayOptions,
                                imageLoadingListener);
                    }


                }

                break;
            case viewTypeAttachSend:
            case viewTypeAttachTo:
                // An attachment row with no annexes is left unbound past this point, keeping
                // whatever the recycled view last showed in its name, size and icon.
                mAnnexsLocals = item.getMeetingAnnexs();

                if (mAnnexsLocals == null || mAnnexsLocals.size() <= 0) {
                    break;
                }
                holder.nameNick.setText(user.getUserVirtualName());
                holder.attachName.setText(mAnnexsLocals.get(0).getAnnexName());
                // The size arrives as a string. If it won't parse as a number, the stack trace is
                // printed and 0 is used. Example: "2048.0" parses to 2048.0 and is passed to
                // SizeFormatter as 2048.
                if (!TextUtils.isEmpty(mAnnexsLocals.get(0).getLength())) {
                    double annexSize = 0;
                    try {
                        annexSize = Double.parseDouble(mAnnexsLocals.get(0).getLength());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    holder.attachContent.setText(SizeFormatter.formatSize(context, (long) annexSize));
                } else {
                    holder.attachContent.setText("");
                }

                holder.attachIcon.setScaleType(ImageView.ScaleType.FIT_XY);

                holder.sendFailIcon.setVisibility(View.INVISIBLE);

                // The progress rule differs from image rows: status 1 with progress below 100, 0
                // included, shows the bar. Status 3 on the annex or the reply shows the
                // send-failure icon and leaves the bar as it was.
                if (!(mAnnexsLocals.get(0).getStatus() == 3 || item.getStatus() == 3)) {
                    if (mAnnexsLocals.get(0).getStatus() == 2) {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else if (mAnnexsLocals.get(0).getStatus() == 1
                            && mAnnexsLocals.get(0).getProgress() < 100) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(mAnnexsLocals.get(0).getProgress().intValue());
                    } else {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.sendFailIcon.setVisibility(View.VISIBLE);
                }
                // Received rows use the left-facing icon set.
                if (type == viewTypeAttachTo) {
                    setAttachIcon(holder, mAnnexsLocals.get(0), true);
                } else {
                    setAttachIcon(holder, mAnnexsLocals.get(0), false);
                }
                break;
            case viewTypeVoiceSend:
            case viewTypeVoiceTo:
                // The voice duration reaches the TextView through uiHandler. A stored play time is
                // posted at once. When it is 0, RecordUtil measures the local file, or the
                // downloaded copy if only that exists, and its callback posts the result. With
                // neither file present, the time text isn't changed.
                holder.nameNick.setText(user.getUserVirtualName());
                MediaEmailLocal mediaEmail = null;
                mediaEmail = item.getMediaEmail();
                if (mediaEmail != null) {
                    final TextView timeView = holder.voiceTime;
                    int duration = mediaEmail.getPlayTime();
                    if (duration != 0) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = timeView;
                        message.arg1 = duration;
                        uiHandler.sendMessage(message);
                    } else {
                        if (mediaEmail.getLocalPath() != null) {
                            RecordUtil.loadVoiceDuration(context, mediaEmail.getLocalPath(), new RecordUtil.OnReceiveVoiceListener() {

                                @Override
                                public void onDuration(int mDuration) {
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = timeView;
                                    message.arg1 = mDuration;

                                    uiHandler.sendMessage(message);
                                }
                            });
                        } else if (mediaEmail.getFilePath() != null && new File(mediaEmail.getTargetPathHashCodePath()).exists()) {
                            RecordUtil.loadVoiceDuration(context, mediaEmail.getTargetPathHashCodePath(), new RecordUtil.OnReceiveVoiceListener() {

                                @Override
                                public void onDuration(int mDuration) {
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = timeView;
                                    message.arg1 = mDuration;

                                    uiHandler.sendMessage(message);
                                }
                            });
                        }
                    }

                    // The send-failure icon is hidden when neither the clip nor the reply has
                    // status 3.
                    if (mediaEmail.getStatus() != 3 && item.getStatus() != 3) {
                        holder.sendFailIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.sendFailIcon.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    /**
     * Listener that receives every content and action callback from the rows; it is kept until
     * replaced.
     */
    public void setListerner(MeetRlyHistoryServerActiviy.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Only stores the flag; rows change when the list redraws them, e.g. after
     * notifyDataSetChanged, and the first redraw with false also clears selectedItems.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    // 设置附件icon
    private void setAttachIcon(ChatHolder holder, MeetingAnnexsLocal attachmentLocal, boolean isLeft) {
        // Status 2 hides the progress bar. The icon is chosen from the file type that FileTypeUtil
        // derives from the annex name, with left-facing variants for received rows; types 5 and 9
        // share the video drawable, and unknown types get the generic one. Any exception is
        // printed and swallowed, leaving the icon as set so far, so one bad annex does not stop
        // the row from being returned.
        try {
            if (attachmentLocal.getStatus() == 2) {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
            holder.attachIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            switch (FileTypeUtil.getFileType(attachmentLocal.getAnnexName())) {
                case 1:
                    if (isLeft) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_word_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_word);
                    }
                    break;
                case 2:
                    if (isLeft) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_exc_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_exc);
                    }
                    break;
                case 3:
                    if (isLeft) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_pdf_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_pdf);
                    }
                    break;
                case 4:
                    if (isLeft) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_ppt_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_ppt);
                    }
                    break;
                case 5:
                    if (isLeft) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_video_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_video);
                    }
                    break;
                case 6:
                    if (isLeft) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_txt_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_txt);
                    }
                    break;
                case 7:

                    // Type 7 ignores the side: a centered generic icon is shown first, then the
                    // picture itself is loaded over it. Each branch below makes the same
                    // displayAttachment call.
                    holder.attachIcon.setScaleType(ImageView.ScaleType.CENTER);
                    holder.attachIcon.setImageResource(R.drawable.attachment_other);
                    if (attachmentLocal.getLocalPath() != null) {

                        AttahcImgLoader
                                .displayAttachment(true, holder.attachIcon, attachmentLocal, displayOptions, imageLoadingListener);
                    } else {
                        if (new File(attachmentLocal.getTargetPathHashCodePath()).exists()) {
                            AttahcImgLoader.displayAttachment(true, holder.attachIcon, attachmentLocal, displayOptions,
                                    imageLoadingListener);
                        } else {
                            AttahcImgLoader.displayAttachment(true, holder.attachIcon, attachmentLocal, displayOptions,
                                    imageLoadingListener);
                        }

                    }

                    break;
                case 8:
                    if (isLeft) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_voice_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_voice);
                    }
                    break;
                case 9:
                    if (isLeft) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_video_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_video);
                    }
                    break;
                case 10:
                    if (isLeft) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_rar_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_rar);
                    }
                    break;
                default:
                    if (isLeft) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_other_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_other);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Widget cache stored as the row view's tag. Fields a layout doesn't use stay null, so code
     * must read only the fields that match the row's view type.
     */
    private class ChatHolder {
        private CircleTextView headText;

        private TextView nameNick;
        private TextView subject;
        private SvgImageView headIcon;
        private TextView mailContent;
        private View content;

        private TextView voiceTime;
        private ImageView voiceIcon;

        private ImageView imageContent;

        private TextView date;
        private ImageView dateIcon;
        private CheckBox select;
        private View selectHideView;

        private TextView attachName;
        private TextView attachContent;
        private ImageView attachIcon;

        private ProgressBar progressBar;

        private TextView sendFailIcon;

        private TextView unreadStateIcon;
        private TextView videoIcon;

    }

    /**
     * Returns the live list, not a copy; it changes as boxes are ticked and is emptied by redraws
     * outside selection mode.
     */
    public List<MeetingReplyLinkSever> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Decides which replies count as sent; call it before the list is first drawn, or call
     * notifyDataSetChanged afterwards.
     */
    public void setCurrentUser(UserLocal user) {
        this.currentUser = user;
    }

    /**
     * 刷新列表中对应回复的条目
     */
    public void refreshReplyItem(ListView listView, MeetingReplyLinkLocal replyLinkLocal) {
        // Rebinds the row for one reply without redrawing the whole list. It returns quietly when
        // either argument or the ListView's adapter is missing.
        if (replyLinkLocal == null || listView == null || listView.getAdapter() == null) {
            return;
        }
        // Only the visible range is scanned, comparing reply ids, and each item is cast to
        // MeetingReplyLinkLocal. The first match is updated and the loop stops; a reply that is
        // off screen is left untouched.
        int annexId = replyLinkLocal.getReplyId();
        int firstIndex = listView.getFirstVisiblePosition();
        int lastIndex = listView.getLastVisiblePosition();
        for (int i = firstIndex; i <= lastIndex; i++) {

            if (listView.getAdapter().getItem(i) != null
                    && annexId == ((MeetingReplyLinkLocal) listView.getAdapter().getItem(i)).getReplyId()) {

                // Copies the new annexes onto the adapter's own item, so the rebind below and any
                // later one read the new status and progress. A null annex list keeps the old one.
                if (replyLinkLocal.getMeetingAnnexs() != null) {

                    ((MeetingReplyLinkLocal) listView.getAdapter().getItem(i)).setMeetingAnnexs(
                            replyLinkLocal.getMeetingAnnexs());
                }
                // Child views are indexed from the first visible row: with the first visible
                // position at 10 and the match at 13, the child is index 3.
                View view = listView.getChildAt(i - firstIndex);
                if (view != null) {
                    ChatHolder holder = (ChatHolder) view.getTag();
                    if (holder != null) {
                        // Calling getView with the existing view takes the recycled path, so the
                        // same view is rewired and rebound in place and its return value can be
                        // ignored.
                        listView.getAdapter().getView(i, view,
                                listView);
                    } else {
                        Log.info(logTag, "holder 为null:");
                    }
                }
                break;
            }

        }

    }

    /**
     * Built with the no-argument constructor, this Handler runs on the looper of the thread that
     * created the adapter, so the RecordUtil callbacks update views there. Message 0 writes a play
     * time padded by its size: 5 gives "5'", 15 gives "   15'" and 45 gives "       45'". A time
     * of 0 clears the text, and 60 or more leaves it unchanged. Message 1 refreshes the whole
     * list.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    TextView timeView = (TextView) msg.obj;
                    if (timeView != null) {
                        int playTime = msg.arg1;
                        if (playTime == 0) {
                            timeView.setText("");
                        } else if (playTime < 10) {

                            timeView.setText(playTime + "" + "'");
                        } else if (playTime < 30) {
                            timeView.setText("   " + playTime + "" + "'");
                        } else if (playTime < 60) {
                            timeView.setText("       " + playTime + "" + "'");
                        }
                    }

                    break;
                case 1:
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Only completion does anything: the loaded bitmap is put on the target view, which must be an
     * ImageView. Start, failure and cancel are ignored.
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
            if (view != null) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
}
