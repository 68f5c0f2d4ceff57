/*
 * Renders a mail conversation as a ListView of chat bubbles. Each MailUserMessage is sorted into
 * one of nine row kinds: notice, text, image or video, attachment and voice, with the last four
 * split by isTo. A row is inflated once into a ChatHolder, wired with click handlers in getView
 * and filled by bindMessage. Taps are reported to a MailChattingActivity.OnItemClickListener as
 * small integer action codes. A long press turns on select mode, where rows show checkboxes and
 * ticked messages collect in selectedMessages. Download progress and send-state changes arrive
 * through updateDownloadProgress and updateMessageState, which patch the matching visible item and
 * redraw only that row.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsck.k9.helper.SizeFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.Name;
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
 * The adapter holds the caller's list by reference and never replaces it. getCount, getItem and
 * every position captured in a click or checkbox listener index into that same list, so a position
 * refers to the list as it was at bind time.
 */
public class EmailChatAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Row kind codes returned by getItemViewType. ListView needs them to lie between 0 and
     * getViewTypeCount() minus one, so a new kind needs both a new code here and a larger count
     * there.
     */
    private final int viewTypeTextTo = 0;
    private final int viewTypeTextSend = 1;
    private final int viewTypeImageSend = 2;
    private final int viewTypeImageTo = 3;
    private final int viewTypeAttachSend = 4;
    private final int viewTypeAttachTo = 5;
    private final int viewTypeVoiceTo = 6;
    private final int viewTypeVoiceSend = 7;
    private final int viewTypeNotice = 8;
    private List<MailUserMessage> messages;
    /**
     * Tag used for the debug and info logs written by the two update methods.
     */
    private String logTag = "EmailChatAdapter";
    private DisplayImageOptions displayOptions;
    /**
     * Receives every action code produced by the row handlers; set through setListerner.
     */
    private MailChattingActivity.OnItemClickListener listener;
    /**
     * Messages ticked in select mode, held by reference. The checkbox callback uses this list as
     * its lock, getSelectedMessages hands out this same object, and any non-notice bind outside
     * select mode empties it.
     */
    private List<MailUserMessage> selectedMessages = new ArrayList<MailUserMessage>();
    /**
     * Read on each bind to decide checkbox visibility and bubble margins, so a change shows only
     * on rows bound afterwards.
     */
    private boolean selectMode = false;
    /**
     * Horizontal margins in pixels, resolved once in the constructor. The select variants shift
     * text rows by the hidden checkbox width so the checkbox has room when select mode is on.
     */
    private int selectSendMargin = 0;
    private int sendMargin = 0;
    private int receiveMargin = 0;
    private int selectReceiveMargin = 0;
    /**
     * Read only when a row is first inflated, so a change through setShowNickName affects newly
     * created rows, not recycled ones. Sent rows always hide the nickname whatever this says.
     */
    private boolean showNickName = false;


    public EmailChatAdapter(Context context, List<MailUserMessage> messages) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.messages = messages;
        /*初始化邮件消息状态中的设置margin*/
        sendMargin = this.context.getResources().getDimensionPixelSize(R.dimen.mailchatitem_Send_PaoMarginL);
        // Example: with a send margin of 60 px and a checkbox width of 40 px, select mode gives
        // received text bubbles a 20 px right margin. The state-icon left margin grows by the same
        // 40 px.
        selectSendMargin = sendMargin - this.context.getResources().getDimensionPixelSize(R.dimen.checkbox_emailchat_hide_WH);
        receiveMargin = this.context.getResources().getDimensionPixelSize(R.dimen.mailchatitem_Send_PaoMarginL_fu);
        selectReceiveMargin = receiveMargin + this.context.getResources().getDimensionPixelSize(R.dimen.checkbox_emailchat_hide_WH);
        // One option set is shared by avatars and attachment thumbnails. The same default drawable
        // covers loading, an empty URI and failure, and results are cached in memory and on disk.
        // EXIF orientation is honoured, RGB_565 takes two bytes per pixel instead of four, and
        // EXACTLY scales to the target view size.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.hii_img_default) // resource or drawable
                .showImageForEmptyUri(R.drawable.hii_img_default) // resource or drawable
                .showImageOnFail(R.drawable.hii_img_default) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();

    }


    @Override
    public int getCount() {
        // Counts every message, including notice rows, because each list entry maps to exactly one
        // row.
        return messages.size();
    }

    @Override
    public Object getItem(int i) {

        // Returns the MailUserMessage itself; the update methods cast the result of getItem back
        // to that type.
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0. BaseAdapter does not declare stable ids by default, so no code
        // here relies on the id.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order. An attachType of 111 makes a notice row whatever the
        // direction; otherwise isTo picks the received or sent family. A message whose isMail is
        // true always becomes a text row, and only non-mail messages are classified by their first
        // attachment. Example: a received non-mail message whose first attachment has type 8
        // yields viewTypeVoiceTo (6).
        if (messages.get(position).getMailMessage().getAttachType() == 111) {
            return viewTypeNotice;
        }
        if (messages.get(position).isTo()) {
            /*非邮件时*/
            if (!messages.get(position).getMailMessage().isMail()) {
                /*当包含有附件时*/
                if (messages.get(position).getAttachs().size() > 0) {
                    /*以图片方式展示的附件*/
                    if (messages.get(position).getAttachs().get(0).getType() == 7 || messages.get(position).getAttachs().get(0).getType() == 9 || messages.get(position).getAttachs().get(0).getType() == 12) {
                        return viewTypeImageTo;
                    } else {
                        /*是否为语音附件*/
                        boolean isToVoice = (messages.get(position).getAttachs().get(0).getType() == 8);
                        if (isToVoice) {
                            //语音 附件
                            return viewTypeVoiceTo;
                        } else {
                            return viewTypeAttachTo;
                        }
                    }


                }
                // A non-mail message with an empty attachment list falls through to a plain text
                // row, so the get(0) calls above only run when an attachment exists.
                return viewTypeTextTo;
            } else {
                return viewTypeTextTo;
            }

        } else {
            if (!messages.get(position).getMailMessage().isMail()) {

                if (messages.get(position).getAttachs().size() > 0) {
                    // The sent side uses the same attachment tests as the received side, so both
                    // families always pick matching bubble shapes.
                    if (messages.get(position).getAttachs().get(0).getType() == 7 || messages.get(position).getAttachs().get(0).getType() == 9 || messages.get(position).getAttachs().get(0).getType() == 12) {
                        return viewTypeImageSend;
                    } else {
                        boolean fromVoice = (messages.get(position).getAttachs().get(0).getType() == 8);
                        if (fromVoice) {
                            //语音
                            return viewTypeVoiceSend;
                        } else {
                            //有附件
                            return viewTypeAttachSend;
                        }
                    }
                }
                return viewTypeTextSend;
            } else {
                return viewTypeTextSend;
            }

        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct codes above. ListView then reuses a recycled view only
        // for a row of the same kind, so the tagged holder always has the fields that kind fills.
        return 9;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Because kinds are kept apart for recycling, a non-null convertView always comes from a
        // row of this same type. The type is computed once here, but the later switch and
        // bindMessage call getItemViewType again with the same result.
        final int type = getItemViewType(position);
        ChatHolder holder = null;
        if (convertView == null) {
            holder = new ChatHolder();
            // Notice rows capture only text, date and the selection views. The notice branch
            // further down touches nothing else, since headText, nickName and the state icons stay
            // null for this layout.
            if (type == viewTypeNotice) {
                convertView = inflater.inflate(R.layout.chat_notice_warn_item, null);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.selectBox = (CheckBox) convertView.findViewById(R.id.select);
                holder.selectHideView = convertView.findViewById(R.id.select_hideView);
                // Clearing the click listener at inflation means a notice row never reports taps;
                // its later bind sets no handlers either.
                convertView.setOnClickListener(null);
                convertView.setTag(holder);
            } else {
                switch (type) {
                    case viewTypeImageSend:
                        convertView = inflater.inflate(R.layout.chat_img_send, null);
                        holder.contentImage = (ImageView) convertView.findViewById(R.id.content);
                        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                        holder.videoIcon = (TextView) convertView.findViewById(R.id.icon_video);
                        // CENTER_CROP fills the fixed bubble, cropping rather than letterboxing
                        // images of other aspect ratios.
                        holder.contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.dateIcon = (ImageView) convertView.findViewById(R.id.dateIcon);
                        holder.nickName = (TextView) convertView.findViewById(R.id.nameNick);
                        break;
                    case viewTypeImageTo:
                        convertView = inflater.inflate(R.layout.chat_img_to, null);
                        holder.contentImage = (ImageView) convertView.findViewById(R.id.content);
                        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                        holder.videoIcon = (TextView) convertView.findViewById(R.id.icon_video);
                        holder.contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.dateIcon = (ImageView) convertView.findViewById(R.id.dateIcon);
                        holder.nickName = (TextView) convertView.findViewById(R.id.nameNick);
                        // Received image rows apply the nickname setting only here, at inflation.
                        if (showNickName) {
                            holder.nickName.setVisibility(View.VISIBLE);
                        } else {
                            holder.nickName.setVisibility(View.GONE);
                        }
                        break;
                    case viewTypeTextSend:
                        convertView = inflater.inflate(R.layout.mail_chat_item_send, null);
                        holder.attachIcon = (ImageView) convertView.findViewById(R.id.attachIcon);
                        holder.subject = (TextView) convertView.findViewById(R.id.subject);
                        holder.content = (TextView) convertView.findViewById(R.id.mailContent);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.dateIcon = (ImageView) convertView.findViewById(R.id.dateIcon);
                        holder.nickName = (TextView) convertView.findViewById(R.id.nameNick);
                        // Sent text rows never show a nickname, whatever showNickName says.
                        holder.nickName.setVisibility(View.GONE);
                        break;
                    case viewTypeAttachSend:
                        convertView = inflater.inflate(R.layout.chat_attach_item_send, null);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.attachName = (TextView) convertView.findViewById(R.id.name);
                        holder.attachContent = (TextView) convertView.findViewById(R.id.attachContent);
                        holder.attachImage = (ImageView) convertView.findViewById(R.id.attahicon);
                        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                        holder.dateIcon = (ImageView) convertView.findViewById(R.id.dateIcon);
                        holder.nickName = (TextView) convertView.findViewById(R.id.nameNick);
                        holder.nickName.setVisibility(View.GONE);
                        break;
                    case viewTypeAttachTo:
                        convertView = inflater.inflate(R.layout.chat_attach_item_to, null);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.attachName = (TextView) convertView.findViewById(R.id.name);
                        holder.attachContent = (TextView) convertView.findViewById(R.id.attachContent);
                        holder.attachImage = (ImageView) convertView.findViewById(R.id.attahicon);
                        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                        holder.dateIcon = (ImageView) convertView.findViewById(R.id.dateIcon);
                        holder.nickName = (TextView) convertView.findViewById(R.id.nameNick);
                        if (showNickName) {
                            holder.nickName.setVisibility(View.VISIBLE);
                        } else {
                            holder.nickName.setVisibility(View.GONE);
                        }
                        break;
                    case viewTypeTextTo:
                        convertView = inflater.inflate(R.layout.mail_chat_itme_to, null);
                        holder.subject = (TextView) convertView.findViewById(R.id.subject);
                        holder.attachIcon = (ImageView) convertView.findViewById(R.id.attachIcon);
                        holder.content = (TextView) convertView.findViewById(R.id.mailContent);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.dateIcon = (ImageView) convertView.findViewById(R.id.dateIcon);
                        // Only the received text layout provides stateIconContent, and only the
                        // viewTypeTextTo branch of bindMessage reads it.
                        holder.stateIconContent = convertView.findViewById(R.id.stateIconContent);
                        holder.nickName = (TextView) convertView.findViewById(R.id.nameNick);
                        if (showNickName) {
                            holder.nickName.setVisibility(View.VISIBLE);
                        } else {
                            holder.nickName.setVisibility(View.GONE);
                        }
                        break;
                    case viewTypeVoiceTo:
                        convertView = inflater.inflate(R.layout.chat_voice_to, null);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voic_icon);
                        // Received and sent voice bubbles differ only in the direction of this
                        // icon background.
                        holder.voiceIcon.setBackgroundResource(R.drawable.mail_voice_left_icon);
                        holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
                        holder.dateIcon = (ImageView) convertView.findViewById(R.id.dateIcon);
                        holder.nickName = (TextView) convertView.findViewById(R.id.nameNick);
                        if (showNickName) {
                            holder.nickName.setVisibility(View.VISIBLE);
                        } else {
                            holder.nickName.setVisibility(View.GONE);
                        }
                        break;
                    case viewTypeVoiceSend:
                        convertView = inflater.inflate(R.layout.chat_voice_send, null);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voic_icon);
                        holder.voiceIcon.setBackgroundResource(R.drawable.mail_voice_right_icon);
                        holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
                        holder.dateIcon = (ImageView) convertView.findViewById(R.id.dateIcon);
                        holder.nickName = (TextView) convertView.findViewById(R.id.nameNick);
                        holder.nickName.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // These views are looked up after the switch, so every non-notice layout must
                // define these ids. Otherwise the setVisibility, setPadding and setScaleType calls
                // here would throw a NullPointerException.
                holder.headText = (CircleTextView) convertView.findViewById(R.id.headText);
                holder.headText.setVisibility(View.VISIBLE);
                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.dateText.setPadding(0, 0, 0, 0);
                holder.sendStateProgress = (ProgressBar) convertView.findViewById(R.id.sendState_progressbar);
                holder.unreadStateIcon = (TextView) convertView.findViewById(R.id.unreadStateIcon);
                holder.unreadStateIcon = (TextView) convertView.findViewById(R.id.unreadStateIcon);
                holder.sendFailIcon = (TextView) convertView.findViewById(R.id.sendFailIcon);
                holder.selectBox = (CheckBox) convertView.findViewById(R.id.select);
                holder.selectHideView = convertView.findViewById(R.id.select_hideView);
                holder.headIcon = (SvgImageView) convertView.findViewById(R.id.headIcon);
                holder.headIcon.setScaleType(ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            }
        } else {
            // A recycled row keeps its holder as the view tag, so no findViewById runs on reuse.
            holder = (ChatHolder) convertView.getTag();
        }

        ///checkbox的监听处理，记录选中的邮件
        holder.selectBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // The listener is replaced on every bind before setChecked runs below, so a
                // recycled checkbox reports toggles for the current position. The callback fires
                // only while at least one message stays selected, so unticking the last one sends
                // nothing.
                synchronized (selectedMessages) {
                    if (arg1) {
                        selectedMessages.add(messages.get(position));
                    } else {
                        selectedMessages.remove(messages.get(position));
                    }
                    if (selectedMessages.size() > 0 && listener != null) {
                        listener.onSelectionChanged(selectedMessages);
                    }
                }
            }
        });
        // Notice rows show only the title and the formatted time, then skip all click wiring and
        // bindMessage.
        if (type == viewTypeNotice) {
            holder.content.setText(messages.get(position).getMailMessage().getTitle());
            long date = messages.get(position).getMailMessage().getTime();
            holder.dateText.setText(DateUtils.formatChatTime(new Date(date)));
        } else {
            // A long press anywhere on the row switches on select mode and reports action code 1.
            // The listener is used here without a null check, so it must be set before the user
            // can long-press.
            convertView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    setSelectMode(true);
                    listener.onItemClick(v, 1, position, messages.get(position));
                    return true;
                }
            });
            // In select mode each rebind restores the checkbox from selectedMessages, which keeps
            // ticks correct as views are recycled while scrolling.
            if (selectMode) {
                holder.selectHideView.setVisibility(View.VISIBLE);
                holder.selectBox.setVisibility(View.VISIBLE);
                if (selectedMessages.contains(messages.get(position))) {
                    holder.selectBox.setChecked(true);
                } else {
                    holder.selectBox.setChecked(false);
                }
            } else {
                // Outside select mode, every bind empties the shared selection. Leaving select
                // mode therefore discards earlier ticks as soon as any row is redrawn.
                selectedMessages.clear();
                holder.selectBox.setVisibility(View.GONE);
                holder.selectHideView.setVisibility(View.GONE);
            }
            // Action codes sent to the listener: 4 for the unread marker, 0 for a content tap, 3
            // for a row tap and 2 for the send-failure icon. A tap on the lettered avatar goes to
            // onItemLongClick with 0.
            holder.unreadStateIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, 4, position, messages.get(position));
                    }
                }
            });
            holder.headText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(v, 0, position, messages.get(position));
                    }
                }
            });
            // Row and send-failure taps call the listener unguarded, unlike the unread and avatar
            // handlers.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, 3, position, messages.get(position));
                }
            });
            holder.sendFailIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, 2, position, messages.get(position));
                }
            });
            // Child views take touches for themselves, so each bubble forwards its long press to
            // the row with performLongClick to reach the select-mode handler. Its own short tap is
            // reported as action 0.
            switch (getItemViewType(position)) {
                case viewTypeTextSend:
                case viewTypeTextTo:
                    final View rootView = convertView;
                    holder.contentView.setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            rootView.performLongClick();
                            // Returning false leaves the event unconsumed by the child; the row's
                            // handler has already run through performLongClick.
                            return false;
                        }
                    });
                    holder.contentView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(v, 0, position, messages.get(position));
                            }
                        }
                    });
                    break;
                case viewTypeImageSend:
                case viewTypeImageTo:
                    // Image, attachment and voice rows return before bindMessage when their key
                    // view is missing. The recycled content then stays as it was.
                    if (holder.contentImage != null) {
                        final View rootView2 = convertView;
                        holder.contentImage.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                rootView2.performLongClick();
                                return false;
                            }
                        });
                        holder.contentImage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onItemClick(v, 0, position, messages.get(position));
                                }
                            }
                        });
                    } else {
                        return convertView;
                    }
                    break;
                case viewTypeAttachSend:
                case viewTypeAttachTo:
                    if (holder.contentView != null) {
                        final View rootView3 = convertView;
                        holder.contentView.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                rootView3.performLongClick();
                                return false;
                            }
                        });
                        holder.contentView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onItemClick(v, 0, position, messages.get(position));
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
                        // The direction flag is stored as the icon's tag. A tap anywhere in the
                        // bubble becomes an icon click, so the listener always receives the icon
                        // as its view for voice rows.
                        holder.voiceIcon.setTag(messages.get(position).isTo());
                        final View rootView4 = convertView;
                        holder.contentView.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                rootView4.performLongClick();
                                return false;
                            }
                        });
                        final ImageView icon = holder.voiceIcon;
                        holder.contentView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                icon.performClick();
                            }
                        });
                        holder.voiceIcon.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onItemClick(v, 0, position, messages.get(position));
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
            // Binding runs after all handlers are attached, so it only sets content, visibility
            // and state, never listeners.
            bindMessage(getItemViewType(position), messages.get(position), holder);
        }
        return convertView;
    }


    /*去绑定各种消息的值和状态*/
    private void bindMessage(final int type, MailUserMessage message, ChatHolder holder) {
        // Without a linked contact, a temporary LinkUser is built from the sender address so the
        // avatar and nickname can still be derived.
        LinkUser linkuser = message.getUser();
        if (linkuser == null) {
            linkuser = new LinkUser();
            linkuser.setEmail(message.getMailMessage().getSender());
        }
        /*mailMessage里面有邮件的阅读状态，发送时间等等*/
        MailMessage mailMessage = message.getMailMessage();
        // The existing comments treat read state 2 as unread. INVISIBLE rather than GONE keeps the
        // marker's space, so the bubble does not shift between the two states.
        if (mailMessage.getReadState() == 2) {
            //读取到未读
            holder.unreadStateIcon.setVisibility(View.VISIBLE);
        } else {
            //读取到了已读
            holder.unreadStateIcon.setVisibility(View.INVISIBLE);
        }
        // Set on every kind, even when the nickname view is hidden.
        holder.nickName.setText(linkuser.getUserVirtualName());
        /*设置头像的核心工作发生在这里*/
        Name name = FileTypeUtil.getNameFromUser(linkuser);
        /*有图片就显示图片*/
        if (!name.isShowImg()) {
            // Lettered avatar: the name text over either a solid colour or a drawable, as the Name
            // object chooses.
            holder.headText.setText(name.getName());
            if (name.isShowColor()) {
                holder.headText.setBackgroundColor(name.getColor());
            } else {
                holder.headText.setBackgroundResource(name.getRes());
            }
        } else {
            // Image avatar: a network path goes through the shared ImageLoader; otherwise the
            // local head path goes through AttahcImgLoader. Both use the common options and
            // completion listener.
            if (name.getNetPath() != null) {
                ImageLoader.getInstance().displayImage(name.getNetPath(), holder.headIcon, displayOptions, imageLoadingListener);
            } else {
                AttahcImgLoader.displayImage(name.getHeadPath(), holder.headIcon, displayOptions, imageLoadingListener);
            }
        }


        // Messages flagged by isPointToEmail get a red date icon and pure red date text. Both
        // branches set both values so recycled rows never keep the other colour.
        if (message.isPointToEmail()) {
            holder.dateIcon.setImageResource(R.drawable.mail_chat_item_date_red);
            holder.dateText.setTextColor(0xffff0000);
        } else {
            holder.dateIcon.setImageResource(R.drawable.mail_chat_item_date);
            holder.dateText.setTextColor(context.getResources().getColor(R.color.chat_itme_date_textColor));
        }
        holder.dateText.setText(DateUtils.formatChatTime(new Date(mailMessage.getTime())));
        /*针对不同消息的展现不同值*/
        switch (type) {
            case viewTypeTextTo: {
                // These casts rely on the received text layout placing both views inside a
                // RelativeLayout.
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) holder.contentView
                        .getLayoutParams();
                RelativeLayout.LayoutParams stateIconParams = (RelativeLayout.LayoutParams) holder.stateIconContent
                        .getLayoutParams();
                // Only received text rows move with select mode: the bubble's right margin and the
                // state icon's left margin switch between the normal and checkbox-adjusted values.
                if (selectMode) {
                    rp.rightMargin = selectSendMargin;
                    stateIconParams.leftMargin = selectReceiveMargin;
                } else {
                    rp.rightMargin = sendMargin;
                    stateIconParams.leftMargin = receiveMargin;
                }
                // An empty or null title falls back to the localized no-title string, so a
                // recycled row never shows the previous message's subject.
                if (TextUtils.isEmpty(mailMessage.getTitle())) {
                    holder.subject.setText(context.getResources().getString(R.string.email_description_noTitle));
                } else
                    holder.subject.setText(mailMessage.getTitle());
                holder.content.setText(mailMessage.getPreviewContent());
                // The paperclip only marks that the mail has attachments; text rows never load or
                // show the attachments themselves.
                if (mailMessage.isHasAttach()) {
                    holder.attachIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.attachIcon.setVisibility(View.GONE);
                }

                break;
            }

            /*发送的简单文字消息的更新*/
            case viewTypeTextSend: {
                if (TextUtils.isEmpty(mailMessage.getTitle())) {
                    holder.subject.setText(context.getResources().getString(R.string.email_description_noTitle));
                } else holder.subject.setText(mailMessage.getTitle());
                holder.content.setText(mailMessage.getPreviewContent());
                holder.dateText.setText(DateUtils.formatChatTime(new Date(mailMessage.getTime())));
                /*有附件的时候才会出现附件的标志*/
                if (mailMessage.isHasAttach()) {
                    holder.attachIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.attachIcon.setVisibility(View.GONE);
                }
                /*发送失败*/
                if (mailMessage.getStatus() == 3) {
                    // Status 3 shows the failure icon and hides the spinner, and status 2 hides
                    // the spinner. Any other status shows the spinner. The failure icon uses
                    // INVISIBLE so the layout keeps its width.
                    holder.sendStateProgress.setVisibility(View.GONE);
                    holder.sendFailIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.sendFailIcon.setVisibility(View.INVISIBLE);
                    if (mailMessage.getStatus() == 2) {
                        holder.sendStateProgress.setVisibility(View.GONE);
                    }
                    else {
                        holder.sendStateProgress.setVisibility(View.VISIBLE);
                    }
                }

                break;
            }
            /*图片或者视频*/
            case viewTypeImageSend:
            case viewTypeImageTo:
                // attachs is never empty here, because getItemViewType picks an image kind only
                // after checking size > 0. Type 9 gets the video badge and type 12 the
                // sticker-voice badge.
                final List<MailAttachment> attachs = message.getAttachs();
                holder.sendFailIcon.setVisibility(View.INVISIBLE);
                if (attachs.get(0).getType() == 9) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    holder.videoIcon.setBackgroundResource(R.drawable.mail_chat_video_icon);
                } /*贴图语音*/
                else if (attachs.get(0).getType() == 12) {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                    holder.videoIcon.setBackgroundResource(R.drawable.mail_chat_tuyavoice_icon);
                } else {
                    holder.videoIcon.setVisibility(View.INVISIBLE);
                }
                //发送失败
                if (mailMessage.getStatus() == 3) {
                    // On failure the transfer bar is also reset to 0, so a later retry starts from
                    // an empty bar.
                    holder.sendStateProgress.setVisibility(View.GONE);
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.sendFailIcon.setVisibility(View.VISIBLE);
                } else {
                    if (mailMessage.getStatus() == 2) {
                        holder.sendStateProgress.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        // Otherwise, a received message never shows the send spinner. The transfer
                        // bar shows only while the first attachment has status 1 and a progress
                        // from 0 to 99.
                        if (message.isTo()) {
                            holder.sendStateProgress.setVisibility(View.GONE);
                        } else {
                            holder.sendStateProgress.setVisibility(View.VISIBLE);
                        }
                        final int percent_1 = (int) attachs.get(0).getProgress();
                        if (attachs.get(0).getStatus() == 1 && percent_1 < 100 && percent_1 >= 0) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            // The bar only moves forward. If it shows 40 and a rebind arrives with
                            // 35, it stays at 40, so updates arriving out of order cannot make it
                            // jump back.
                            if (percent_1 > holder.progressBar.getProgress())
                                holder.progressBar.setProgress((int) attachs.get(0).getProgress());
                        } else {
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // With one attachment, that one is shown. With two, the first whose file name maps
                // to file type 7 is chosen. With three or more, attachMail stays null and the
                // bubble image is left as it was.
                MailAttachment attachMail = null;
                if (attachs.size() == 1) {
                    attachMail = attachs.get(0);
                } else if (attachs.size() == 2) {
                    for (int i = 0; i < attachs.size(); i++) {
                        if (FileTypeUtil.getFileType(attachs.get(i).getName()) == 7) {
                            attachMail = attachs.get(i);
                            break;
                        }
                    }
                }

                if (attachMail != null) {
                    holder.contentImage.setScaleType(ScaleType.CENTER_CROP);
                    // A non-null path means the file is on the device. Type 12 items are drawn
                    // from their .jpg sibling; other types go through displayAttachment.
                    if (attachMail.getPath() != null) {
                        if (attachMail.getType() == 12) {
                            String jpgPath = FileMergeUtils.replaceExtension(attachMail.getPath(), ".jpg");
                            AttahcImgLoader.displayImage(jpgPath, holder.contentImage, displayOptions, imageLoadingListener);
                        } else
                            AttahcImgLoader.displayAttachment(true, holder.contentImage, attachMail, displayOptions, imageLoadingListener);
                    } else {
                        // Without a local path, the cache location from getTargetPathHashCodePath
                        // decides whether the file has already been fetched.
                        String mailCircleFolderPath = attachMail.getTargetPathHashCodePath();
                        File file = new File(mailCircleFolderPath);
                        if (file.exists()) {
                            // A fetched type 12 item is one merged file. A pool thread splits it
                            // into .jpg and .mp3 files beside it when either is missing or empty,
                            // while the .jpg path goes to the loader at once. That load can hit
                            // the default failure drawable if the split has not finished.
                            if (attachMail.getType() == 12) {
                                final String videoName = attachMail.getName();
                                final String mergedFilePath = mailCircleFolderPath;
                                final String jpgPath = FileMergeUtils.replaceExtension(mergedFilePath, ".jpg");
                                final String mp3Path = FileMergeUtils.replaceExtension(mergedFilePath, ".mp3");
                                ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                                    public void run() {
                                        File jpgFile = new File(jpgPath);
                                        File mp3File = new File(mp3Path);
                                        //图片或音频文件不存在或者为空的时候，拆分合成的文件
                                        if (!jpgFile.exists() || (jpgFile.length() == 0) || !mp3File.exists() || (mp3File.length() == 0)) {
                                            // The folder comes from cutting the file name out of
                                            // the merged path, and the base name drops the
                                            // extension. For example, a merged path ending in
                                            // /x/clip.bin gives the folder /x/ and the base clip.
                                            String mailCircleFolderPath = mergedFilePath.replace(videoName, "");
                                            String baseName = FileMergeUtils.removeExtension(videoName);
                                            if (!FileMergeUtils.splitMergedFile(mergedFilePath, mailCircleFolderPath, baseName)) {
                                                //失败时删除图片文件
                                                File failedJpg = new File(jpgPath);
                                                // A failed split deletes any partial .jpg, so the
                                                // existence and size check starts a new split on the
                                                // next bind.
                                                if (failedJpg.exists()) failedJpg.delete();
                                            }
                                        }
                                    }
                                });
                                AttahcImgLoader.displayImage(jpgPath, holder.contentImage, displayOptions, imageLoadingListener);
                            } else
                                AttahcImgLoader.displayAttachment(true, holder.contentImage, attachMail, displayOptions, imageLoadingListener);
                        } else {
                            // A type 12 item that is not yet on disk, and whose first attachment
                            // is not at status 1, is queued for download from its server path into
                            // the cache location. The thumbnail request below runs either way.
                            if (attachMail.getType() == 12 && message.getAttachs().get(0).getStatus() != 1) {
                                String serverPaht = attachMail.getServerPaht();
                                FileUpdownController.getInstance(context).downloadFile(serverPaht, attachMail.getTargetPathHashCodePath());
                            }
                            AttahcImgLoader.displayAttachment(true, holder.contentImage, attachMail, displayOptions, imageLoadingListener);
                        }
                    }
                }

                break;
            /*附件类型信息的更新*/
            case viewTypeAttachSend:
            case viewTypeAttachTo:
                List<MailAttachment> attachments = message.getAttachs();
                // The null and empty check here guards rows whose attachments were replaced after
                // classification.
                if (attachments != null && attachments.size() > 0) {
                    holder.attachName.setText(attachments.get(0).getName());
                    if (attachments.get(0).getSize() != 0) {
                        holder.attachContent.setText(attachments.get(0).getSize() + "");

                    }
                    // A size of 0 clears the text, so a recycled row never keeps an earlier file's
                    // size. Any other size is formatted by SizeFormatter.
                    if (attachments.get(0).getSize() != 0) {
                        holder.attachContent.setText(SizeFormatter.formatSize(context, attachments.get(0).getSize()));
                    } else {
                        holder.attachContent.setText("");
                    }
                    holder.attachImage.setScaleType(ScaleType.FIT_XY);
                    holder.sendFailIcon.setVisibility(View.INVISIBLE);
                    // The status handling mirrors image rows: 3 shows the failure icon and empties
                    // the bar, 2 hides both indicators, and anything else shows the send spinner
                    // for sent messages only.
                    if (mailMessage.getStatus() == 3) {
                        holder.sendStateProgress.setVisibility(View.GONE);
                        holder.progressBar.setProgress(0);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.sendFailIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (mailMessage.getStatus() == 2) {
                            holder.sendStateProgress.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            if (message.isTo()) {
                                holder.sendStateProgress.setVisibility(View.GONE);
                            } else {
                                holder.sendStateProgress.setVisibility(View.VISIBLE);
                            }
                            final int percent_22 = (int) attachments.get(0).getProgress();
                            // Status 1 with progress below 100 shows the bar, which again only
                            // advances; any other case resets and hides it.
                            if (attachments.get(0).getStatus() == 1 && percent_22 < 100) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                if (percent_22 > holder.progressBar.getProgress())
                                    holder.progressBar.setProgress(percent_22);
                            } else {
                                holder.progressBar.setProgress(0);
                                holder.progressBar.setVisibility(View.INVISIBLE);
                            }

                        }
                    }
                    /*为这个附件设置对应的图标*/
                    setAttachIcon(holder, attachments.get(0), message.isTo());
                }
                break;
            case viewTypeVoiceTo:
            case viewTypeVoiceSend:
                /*仅有一个附件且为语音*/
                if (message.getAttachs() != null && message.getAttachs().size() == 1) {
                    // The duration comes from the first source that applies: a stored positive
                    // play time is posted at once; otherwise a local path is measured by
                    // RecordUtil; otherwise, for a server-side file already in the cache location,
                    // that cached file is measured. Every result reaches the TextView through
                    // handler on the main thread.
                    if (message.getAttachs().get(0).getPlayTime() > 0) {
                        // what 0 is the only code handler acts on; obj carries the target TextView
                        // and arg1 the duration value.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = holder.voiceTime;
                        msg.arg1 = (int) message.getAttachs().get(0).getPlayTime();
                        handler.sendMessage(msg);

                    } else if (message.getAttachs().get(0).getPath() != null) {
                        if (message.getAttachs().get(0).getPlayTime() == 0) {
                            /*音频时长制定完毕后，发送消息让handler加载时长文本框*/
                            RecordUtil.loadVoiceDuration(context, message.getAttachs().get(0).getPath(), new RecordUtil.OnReceiveVoiceListener() {
                                @Override
                                public void onDuration(int duration) {
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = holder.voiceTime;
                                    message.arg1 = duration;
                                    handler.sendMessage(message);
                                }

                            });
                        }
                    } else if (message.getAttachs().get(0).getServerPaht() != null) {
                        String targetPath = message.getAttachs().get(0).getTargetPathHashCodePath();
                        File file = new File(targetPath);
                        if (file.exists() && message.getAttachs().get(0).getPlayTime() == 0) {
                            /*音频时长制定完毕后，发送消息让handler加载时长文本框*/
                            RecordUtil.loadVoiceDuration(context, targetPath, new RecordUtil.OnReceiveVoiceListener() {
                                @Override
                                public void onDuration(int duration) {
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = holder.voiceTime;
                                    message.arg1 = duration;
                                    handler.sendMessage(message);
                                }

                            });
                        }
                    }
                }
                // Send-state icons follow the same rules as text rows, except that received voice
                // messages never show the spinner.
                if (mailMessage.getStatus() == 3) {
                    holder.sendStateProgress.setVisibility(View.GONE);
                    holder.sendFailIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.sendFailIcon.setVisibility(View.INVISIBLE);
                    if (mailMessage.getStatus() == 2) {
                        holder.sendStateProgress.setVisibility(View.GONE);
                    }
                    else {
                        if (message.isTo()) {
                            holder.sendStateProgress.setVisibility(View.GONE);
                        } else {
                            holder.sendStateProgress.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
        }
    }


    /*适配器的监听器*/
    public void setListerner(MailChattingActivity.OnItemClickListener listener) {
        // Several row handlers call this listener without a null check, so it is expected to be
        // set before the list becomes interactive.
        this.listener = listener;
    }

    /**
     * One listener serves every avatar and thumbnail load. On completion it sets the decoded
     * bitmap directly on the target view, which is cast to ImageView without a check.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

            if (arg1 != null) {
                ((ImageView) arg1).setImageBitmap(arg2);

            }
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {

        }
    };


    /**
     * Caches the child views of one row, filled at inflation. Which fields are set depends on the
     * row kind, and the others stay null, so bindMessage and getView touch only the fields valid
     * for the type they are given.
     */
    private class ChatHolder {
        private ImageView attachIcon;
        private TextView subject;
        private TextView content;
        private TextView dateText;
        private TextView unusedText;
        private View contentView;
        private ImageView dateIcon;
        private  TextView unreadStateIcon;
        private TextView videoIcon;
        private ProgressBar progressBar;
        private CheckBox selectBox;
        private ProgressBar sendStateProgress;
        private TextView sendFailIcon;
        private SvgImageView headIcon;
        private CircleTextView headText;
        private TextView attachName;
        private TextView attachContent;
        private ImageView attachImage;
        private View stateIconContent;
        private View selectHideView;
        private TextView nickName;
        private ImageView voiceIcon;
        private TextView voiceTime;
        private ImageView contentImage;
    }

    /*在主线程中显示语音时长*/
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so durations measured elsewhere can safely update the view.
        // Leading spaces widen the bubble with length: 5 gives 5', 15 gives three spaces then 15',
        // 45 gives seven spaces then 45', and 0 clears the text.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    final TextView voiceTime = (TextView) msg.obj;
                    // A null TextView is skipped, so a message posted for a holder without voice
                    // views does nothing.
                    if (voiceTime != null) {
                        int time = msg.arg1;
                        if (time == 0) {
                            voiceTime.setText("");
                        } else if (time < 10) {
                            voiceTime.setText(time + "'");
                        } else if (time < 30) {
                            voiceTime.setText("   " + time + "'");
                        } else {
                            voiceTime.setText("       " + time + "'");
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    public boolean getSelectMode() {
        return selectMode;
    }

    /**
     * Only flips the flag. Checkboxes and margins on visible rows change when those rows are next
     * bound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }


    /**
     * Picks the file-type icon from the attachment's name through FileTypeUtil, using the
     * left-facing variant for received messages. Any exception is printed and swallowed, so a bad
     * attachment leaves the icon as far as it got instead of breaking the row.
     */
    private void setAttachIcon(ChatHolder holder, MailAttachment item, boolean showLeftIcon) {
        try {
            // Status 2 hides the transfer bar before the icon is chosen, in addition to the status
            // handling in bindMessage.
            if (item.getStatus() == 2) {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
            holder.attachImage.setScaleType(ScaleType.FIT_CENTER);
            switch (FileTypeUtil.getFileType(item.getName())) {
                case 2:
                    if (showLeftIcon) {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_exc_left);
                    } else {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_exc);
                    }
                    break;
                case 4:
                    if (showLeftIcon) {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_ppt_left);
                    } else {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_ppt);
                    }
                    break;
                case 1:
                    if (showLeftIcon) {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_word_left);
                    } else {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_word);
                    }
                    break;
                case 3:
                    if (showLeftIcon) {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_pdf_left);
                    } else {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_pdf);
                    }
                    break;
                case 8:
                    if (showLeftIcon) {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_voice_left);
                    } else {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_voice);
                    }
                    break;
                case 5:
                    if (showLeftIcon) {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_video_left);
                    } else {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_video);
                    }
                    break;
                case 6:
                    if (showLeftIcon) {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_txt_left);
                    } else {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_txt);
                    }
                    break;
                // Images show a centred placeholder first, then displayAttachment replaces it with
                // the real thumbnail. All three branches make the same call whether or not the
                // file is local.
                case 7:
                    holder.attachImage.setScaleType(ScaleType.CENTER);
                    holder.attachImage.setImageResource(R.drawable.attachment_other);
                    if (item.getPath() != null) {
                        AttahcImgLoader.displayAttachment(true, holder.attachImage, item, displayOptions, imageLoadingListener);
                    } else {
                        File file = new File(item.getTargetPathHashCodePath());
                        if (file.exists()) {
                            AttahcImgLoader.displayAttachment(true, holder.attachImage, item, displayOptions, imageLoadingListener);
                        } else {
                            AttahcImgLoader.displayAttachment(true, holder.attachImage, item, displayOptions, imageLoadingListener);
                        }
                    }
                    break;
                case 10:
                    if (showLeftIcon) {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_rar_left);
                    } else {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_rar);
                    }
                    break;
                case 9:
                    if (showLeftIcon) {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_video_left);
                    } else {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_video);
                    }
                    break;
                default:
                    // File types with no dedicated icon fall back to the generic attachment
                    // drawable in the matching direction.
                    if (showLeftIcon) {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_other_left);
                    } else {
                        holder.attachImage.setImageResource(R.drawable.mailsend_attach_other);
                    }
                    break;

            }


        } catch (Exception ex) {
            // The printed trace is the only sign of a failure here; the row is still returned and
            // shown.
            ex.printStackTrace();
        }
    }

    public List<MailUserMessage> getSelectedMessages() {
        // Returns the live list, so later ticks, unticks and the clear done by a bind outside
        // select mode all show through to the caller.
        return selectedMessages;
    }

    /**
     * Only visible rows are searched, matched by the first attachment's server path equal to the
     * download URL. Rows off screen are left untouched, and the model is not updated for them.
     */
    public void updateDownloadProgress(ListView list, DownloadFileInfo downloadFileInfo) {
        if (downloadFileInfo == null || list == null) {
            return;
        }


        String keyUrl = downloadFileInfo.getUrl();
        if (list.getAdapter() == null) {
            return;
        }
        int firstVisiablePosition = list.getFirstVisiblePosition();
        int lastVisiablePosition = list.getLastVisiblePosition();
        int position = -1;
        // getLastVisiblePosition is inclusive, so the loop covers every row currently on screen.
        for (int i = firstVisiablePosition; i <= lastVisiablePosition; i++) {
            if (list.getAdapter().getItem(i) == null) {
                continue;
            }
            List<MailAttachment> attachs = ((MailUserMessage) list.getAdapter().getItem(i)).getAttachs();
            if (attachs != null && attachs.size() > 0 && keyUrl.equals(attachs.get(0).getServerPaht())) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            Log.debug(logTag, "find out  keyUrl:" + keyUrl);
            List<MailAttachment> attachs = ((MailUserMessage) list.getAdapter().getItem(position)).getAttachs();

            // The percentage keeps two decimals through rounding, then whole-number long division
            // drops them. For example, 512 KB of 2 MB gives 0.5 / 2 * 10000 = 2500, rounded 2500,
            // divided by 100 = 25. 1 MB of 3 MB gives 3333.33, rounded 3333, divided by 100 = 33.
            long percent = Math.round((double) (downloadFileInfo.getDownloadedSize() / 1024.0F / 1024.0F) / (downloadFileInfo.getFileSize() / 1024.0F / 1024.0F) * 100.0 * 100.0) / 100L;

            attachs.get(0).setProgress(percent);
            //设置下载状态
            switch (downloadFileInfo.getStatus()) {
                // Download states map onto the attachment statuses that bindMessage reads: 1, 2,
                // 3, 4 and 9 become 1, which shows the progress bar; 5 becomes 2, which hides it;
                // 0, 6, 7 and 8 become 3. Any other state leaves the status as it was.
                case 0:
                case 6:
                case 7:
                case 8:
                    attachs.get(0).setStatus(3);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 9:
                    attachs.get(0).setStatus(1);
                    break;
                case 5:
                    attachs.get(0).setStatus(2);
                    break;

            }

            ((MailUserMessage) list.getAdapter().getItem(position)).setAttachs(attachs);
            // Child indexes count from the first visible row. For example, if the first visible
            // position is 10 and the match is at 13, the child is at index 3.
            View child = list.getChildAt(position - firstVisiablePosition);
            if (child != null) {
                ChatHolder holder = (ChatHolder) child.getTag();
                // A child without a holder was not produced by this adapter's getView, so it is
                // not rebound.
                if (holder == null) {
                    return;
                }
                // Passing the existing child as convertView makes getView rebind it in place,
                // redrawing just this row without notifyDataSetChanged. That is why the returned
                // view is ignored.
                synchronized (this) {
                    list.getAdapter().getView(position, child, list);
                }
            }
        }
    }


    /**
     * Finds the visible row whose mail message id matches, copies in the new attachments and send
     * status, then redraws only that row. A message without a MailMessage, or a list without an
     * adapter, is ignored.
     */
    public void updateMessageState(ListView listView, MailUserMessage message) {
        long messageID;
        if (message.getMailMessage() == null) {
            return;
        }
        messageID = message.getMailMessage().getId();

        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        int firstVisiablePosition = listView.getFirstVisiblePosition();
        int lastVisiablePosition = listView.getLastVisiblePosition();
        int position = -1;
        for (int i = firstVisiablePosition; i <= lastVisiablePosition; i++) {
            if (listView.getAdapter().getItem(i) == null) {
                continue;
            }
            MailUserMessage item = (MailUserMessage) listView.getAdapter().getItem(i);
            // Ids are compared only on visible items; the first match ends the search, so
            // duplicate ids update just the topmost one on screen.
            if (messageID == item.getMailMessage().getId()) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            if (message.getAttachs() != null) {
                //这种情况在重新发送该未附件时会出现，将当前的进度赋给该message让其不更新进度条
                if (((MailUserMessage) (listView.getAdapter().getItem(position))).getAttachs() != null && ((MailUserMessage) (listView.getAdapter().getItem(position))).getAttachs().size() > 0 && message.getAttachs().size() > 0) {
                    // Example: a row showing 60 that receives a message with progress 0 keeps 60,
                    // while a message with 75 replaces it.
                    long newProgress = message.getAttachs().get(0).getProgress();
                    long oldProgress = ((MailUserMessage) (listView.getAdapter().getItem(position))).getAttachs().get(0).getProgress();
                    if (newProgress <= oldProgress) {
                        message.getAttachs().get(0).setProgress(oldProgress);
                    }
                }
                ((MailUserMessage) (listView.getAdapter().getItem(position))).setAttachs(message.getAttachs());
            }
            ((MailUserMessage) (listView.getAdapter().getItem(position))).getMailMessage().setStatus(message.getMailMessage().getStatus());
            // The same child-index arithmetic as in updateDownloadProgress; a row scrolled away
            // since the search gives null and is skipped.
            View child = listView.getChildAt(position - firstVisiablePosition);
            if (child != null) {
                ChatHolder holder = (ChatHolder) child.getTag();
                if (holder == null) {
                    // A child without a holder is only logged and left unchanged.
                    Log.info(logTag, "holder 为null:");
                } else {
                    synchronized (this) {
                        listView.getAdapter().getView(position, child, listView);
                    }
                }
            }

        }
    }


    public void setShowNickName(boolean i) {
        // Takes effect only for rows inflated after the call, because nickname visibility is set
        // at inflation.
        showNickName = i;
    }
}
