/*
 * Backs a ListView of meeting chat replies by sorting each reply into one of ten row kinds: plain
 * notices, warning notices, and sent or received text, image, attachment and voice messages.
 * getView inflates or reuses a row and caches its child views in a ChatHolder stored as the view
 * tag. It then wires click and long-click handlers to the listener and hands off to bindItem for
 * content, avatar, date header and send or download state. Selection mode, the selected-items list
 * and two minute counters for date headers live on the adapter and carry over from one getView
 * call to the next. updateDownloadProgress and refreshItem change the model of one visible row and
 * rerun getView on that row's existing view, so only that row is redrawn.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.HtmlActivity;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.emoji.InputHelper;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.Utils;
import com.fendanix.hiibook.views.CircleTextView;
import com.fendanix.hiibook.views.SvgImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Until setCurrentUser is called, currentUser is null and getItemViewType treats every non-notice
 * reply as received.
 */
public class MeetChatAdapter extends BaseAdapter {
    /**
     * Row kind codes 0 to 9; BaseAdapter needs every getItemViewType result to lie in [0,
     * getViewTypeCount()), and getViewTypeCount returns 10.
     */
    private final int typeTextTo = 0;
    private final int typeTextSend = 1;
    private final int typeImageSend = 2;
    private final int typeImageTo = 3;
    private final int typeAttachSend = 4;
    private final int typeAttachTo = 5;
    private final int typeVoiceTo = 6;
    private final int typeVoiceSend = 7;
    /**
     * typeNotice and typeNoticeWarn are used for replies whose getType() is 111 and 112; they skip
     * the sender check entirely.
     */
    private final int typeNotice = 8;
    private final int typeNoticeWarn = 9;
    private Context context;
    private List<MeetingReplyLinkLocal> items;
    private UserLocal currentUser;
    private String logTag = "MeetChatAdapter";
    private LayoutInflater inflater = null;
    private DisplayImageOptions displayOptions;
    /**
     * Filled and emptied by each row's checkbox listener, and cleared whenever a row binds while
     * selectionMode is false. getSelectedItems and onRepliesChanged hand out this same list
     * object, not a copy.
     */
    private List<MeetingReplyLinkLocal> selectedItems = new ArrayList<>();
    /**
     * Switched on by a long press on a row and read on every bind to show or hide the checkbox
     * column.
     */
    private boolean selectionMode = false;
    /**
     * Both hold minute numbers (epoch milliseconds / 1000 / 60), with 0 meaning none seen yet.
     * They are shared by all bindItem calls, so whether a row gets a date header depends on the
     * order rows are bound, which follows scroll direction.
     */
    private long lastTimeBlock = 0L;
    private long lastShownBlock = 0L;
    /**
     * A header appears only when the minute gap is strictly greater than this, so with 1 a gap of
     * exactly 1 minute shows no header and a gap of 2 minutes does.
     */
    private int timeGapMinutes = 1;

    /**
     * items is held by reference; a caller that changes the list must call notifyDataSetChanged.
     * Margins are read once here in pixels. If the hidden checkbox width is W, the selected right
     * margin is rightMargin − W and the selected left margin is leftMargin + W. bindItem applies
     * these to received text bubbles in selection mode.
     */
    public MeetChatAdapter(Context context, List<MeetingReplyLinkLocal> items) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        // The margin fields are declared lower down with initialisers of 0. Field initialisers run
        // before the constructor body, so the values set here stand.
        rightMargin = context.getResources().getDimensionPixelSize(R.dimen.mailchatitem_Send_PaoMarginL);
        selectedRightMargin = rightMargin - context.getResources().getDimensionPixelSize(R.dimen.checkbox_emailchat_hide_WH);
        leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.mailchatitem_Send_PaoMarginL_fu);
        selectedLeftMargin = leftMargin + context.getResources().getDimensionPixelSize(R.dimen.checkbox_emailchat_hide_WH);
        // One placeholder serves for loading, empty URI and failure. resetViewBeforeLoading clears
        // a recycled ImageView before the new load, so the previous row's picture does not flash.
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory at
        // the cost of alpha.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.hii_img_default)
                .showImageForEmptyUri(R.drawable.hii_img_default)
                .showImageOnFail(R.drawable.hii_img_default) // 检索失败
                .resetViewBeforeLoading(true)
                .displayer(new SimpleBitmapDisplayer())
                .cacheInMemory(true) // 保存在内存
                .cacheOnDisk(true) //保存在磁盘
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public int getCount() {
        // Reads the shared list each time, so an empty list gives 0 rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart. refreshItem matches rows by
        // getLocalId instead.
        return 0;
    }

    /**
     * Checks in this order: reply type 111 or 112 gives a notice kind, then the reply's email is
     * compared with currentUser's to choose sent or received, then the reply type picks the
     * layout. Type 1 is text, 3 is voice and 4 is image. Type 2 is an image row when the first
     * annex has file type 7, 9 or 12, and an attachment row otherwise. Example: type 2 from the
     * current user whose first annex has file type 9 returns typeImageSend (2).
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).getType() == 111) {
            return typeNotice;
        } else if (items.get(position).getType() == 112) {
            return typeNoticeWarn;
        } else if (currentUser != null && items.get(position).getEmail().contentEquals(currentUser.getEmail())) {
            // Side effect: each classification writes the sent/received flag on the model. getView
            // calls this before binding, and the voice case later reads isTo() as the icon tag, so
            // that order must stay.
            items.get(position).setTo(false);
            switch (items.get(position).getType()) {
                case 1:
                    return typeTextSend;

                case 2:
                    //有附件的
                    if (items.get(position).getMeetingAnnexs() != null
                            && items.get(position).getMeetingAnnexs().size() > 0) {
                        // Only the first annex decides the layout; later annexes are not inspected
                        // here.
                        if (items.get(position).getMeetingAnnexs().get(0).getFileType() == 7 || items.get(position).getMeetingAnnexs().get(0).getFileType() == 9
                                || items.get(position).getMeetingAnnexs().get(0).getFileType() == 12
                                ) {
                            return typeImageSend;

                        } else {
                            return typeAttachSend;
                        }
                    } else {
                        return typeAttachSend;
                    }
                case 3:

                    return typeVoiceSend;
                case 4:
                    return typeImageSend;

                default:
                    break;
            }
            // Reply types not listed above fall back to a plain sent text row.
            return typeTextSend;
        } else {
            items.get(position).setTo(true);
            switch (items.get(position).getType()) {
                case 1:
                    return typeTextTo;

                case 2:
                    if (items.get(position).getMeetingAnnexs() != null
                            && items.get(position).getMeetingAnnexs().size() > 0) {

                        if (items.get(position).getMeetingAnnexs().get(0).getFileType() == 7 || items.get(position).getMeetingAnnexs().get(0).getFileType() == 9
                                || items.get(position).getMeetingAnnexs().get(0).getFileType() == 12) {
                            return typeImageTo;
                        } else {
                            return typeAttachTo;
                        }
                    } else {
                        return typeAttachTo;
                    }
                case 3:

                    return typeVoiceTo;
                case 4:
                    return typeImageTo;

                default:
                    break;
            }
            // Unknown reply types from other senders fall back to a received text row.
            return typeTextTo;
        }

    }

    @Override
    public int getViewTypeCount() {
        // Must stay at least one more than the largest kind code, which is typeNoticeWarn = 9;
        // otherwise ListView's recycler can fail on kind 9.
        return 10;
    }

    /**
     * ListView passes a convertView only from the recycle bin for the same view type, so the cast
     * tag below is a holder built for this row kind. New rows are inflated without a parent, so
     * layout params come from the view itself rather than from the list.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        ChatHolder holder = null;
        // Reused rows keep whatever visibility, text and listeners the last row left on them.
        // Everything shown must therefore be set again below, not only on first inflation.
        if (convertView != null) {
            holder = (ChatHolder) convertView.getTag();
        } else {
            holder = new ChatHolder();
            // Notice layouts fill only content, date, checkbox and its spacer. All other holder
            // fields stay null, so notice rows must not reach code that touches them.
            if (viewType == typeNotice) {
                convertView = inflater.inflate(R.layout.chat_notice_item, null);
                holder.mailContent = (TextView) convertView.findViewById(R.id.content);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.selectBox = (CheckBox) convertView.findViewById(R.id.select);
                holder.selectHideView = convertView.findViewById(R.id.select_hideView);
            } else if (viewType == typeNoticeWarn) {
                convertView = inflater.inflate(R.layout.chat_notice_warn_item, null);
                holder.mailContent = (TextView) convertView.findViewById(R.id.content);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.selectBox = (CheckBox) convertView.findViewById(R.id.select);
                holder.selectHideView = convertView.findViewById(R.id.select_hideView);

            } else {
                switch (getItemViewType(position)) {
                    case typeTextTo:

                        convertView = inflater.inflate(R.layout.mail_chat_itme_to2, null);
                        holder.subject = (TextView) convertView.findViewById(R.id.subject);
                        holder.mailContent = (TextView) convertView.findViewById(R.id.mailContent);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                        // Received layouts show the sender's nickname. Sent layouts leave nameNick
                        // at the layout's own visibility.
                        holder.nameNick.setVisibility(View.VISIBLE);
                        holder.stateIconContent = convertView.findViewById(R.id.stateIconContent);
                        break;
                    case typeTextSend:

                        convertView = inflater.inflate(R.layout.mail_chat_item_send2, null);
                        holder.subject = (TextView) convertView.findViewById(R.id.subject);
                        holder.mailContent = (TextView) convertView.findViewById(R.id.mailContent);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.sendStateProgress = (ProgressBar) convertView.findViewById(R.id.sendState_progressbar);
                        holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);

                        break;
                    case typeImageSend:
                        convertView = inflater.inflate(R.layout.chat_img_send, null);
                        holder.imageView = (ImageView) convertView.findViewById(R.id.content);
                        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                        holder.iconVideo = (TextView) convertView.findViewById(R.id.icon_video);
                        holder.imageView.setScaleType(ScaleType.CENTER_CROP);
                        holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                        holder.sendStateProgress = (ProgressBar) convertView.findViewById(R.id.sendState_progressbar);

                        break;
                    case typeImageTo:
                        convertView = inflater.inflate(R.layout.chat_img_to, null);
                        holder.imageView = (ImageView) convertView.findViewById(R.id.content);
                        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                        holder.iconVideo = (TextView) convertView.findViewById(R.id.icon_video);
                        holder.imageView.setScaleType(ScaleType.CENTER_CROP);
                        holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                        holder.nameNick.setVisibility(View.VISIBLE);
                        break;
                    case typeAttachSend:
                        convertView = inflater.inflate(R.layout.chat_attach_item_send, null);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.attachName = (TextView) convertView.findViewById(R.id.name);
                        holder.attachContent = (TextView) convertView.findViewById(R.id.attachContent);
                        holder.attachIcon = (ImageView) convertView.findViewById(R.id.attahicon);
                        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                        holder.sendStateProgress = (ProgressBar) convertView.findViewById(R.id.sendState_progressbar);
                        holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);

                        break;
                    case typeAttachTo:
                        convertView = inflater.inflate(R.layout.chat_attach_item_to, null);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.attachName = (TextView) convertView.findViewById(R.id.name);
                        holder.attachContent = (TextView) convertView.findViewById(R.id.attachContent);
                        holder.attachIcon = (ImageView) convertView.findViewById(R.id.attahicon);
                        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);

                        holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                        holder.nameNick.setVisibility(View.VISIBLE);
                        break;
                    case typeVoiceTo:
                        convertView = inflater.inflate(R.layout.chat_voice_to, null);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voic_icon);
                        holder.voiceIcon.setBackgroundResource(R.drawable.mail_voice_left_icon);
                        holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
                        holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);
                        holder.nameNick.setVisibility(View.VISIBLE);

                        break;
                    case typeVoiceSend:
                        convertView = inflater.inflate(R.layout.chat_voice_send, null);
                        holder.contentView = convertView.findViewById(R.id.content);
                        holder.voiceIcon = (ImageView) convertView.findViewById(R.id.voic_icon);
                        holder.voiceIcon.setBackgroundResource(R.drawable.mail_voice_right_icon);
                        holder.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
                        holder.sendStateProgress = (ProgressBar) convertView.findViewById(R.id.sendState_progressbar);
                        holder.nameNick = (TextView) convertView.findViewById(R.id.nameNick);

                        break;
                    default:
                        break;
                }
                // These ids are looked up in all eight message layouts, so each of them must
                // contain headText, date, dateIcon, unreadStateIcon, sendFailIcon, select,
                // select_hideView and headIcon. A missing headText throws at once on
                // setVisibility.
                holder.headText = (CircleTextView) convertView.findViewById(R.id.headText);
                holder.headText.setVisibility(View.VISIBLE);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.dateIcon = (ImageView) convertView.findViewById(R.id.dateIcon);

                holder.unreadStateIcon = (TextView) convertView.findViewById(R.id.unreadStateIcon);
                holder.sendFailIcon = (TextView) convertView.findViewById(R.id.sendFailIcon);
                holder.selectBox = (CheckBox) convertView.findViewById(R.id.select);
                holder.selectHideView = convertView.findViewById(R.id.select_hideView);
                holder.headIcon = (SvgImageView) convertView.findViewById(R.id.headIcon);

            }
            // The tag is how reused rows, updateDownloadProgress and refreshItem find the cached
            // child views.
            convertView.setTag(holder);
        }

        // A new listener replaces the previous row's one on every bind, capturing this position.
        // Because it is installed before the setChecked calls below, any change those calls fire
        // is applied to this row's item, not to the item the view showed before.
        holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Adds and removes on the shared list happen under its own lock, and the listener
                // is told while the lock is still held.
                synchronized (selectedItems) {
                    if (isChecked) {
                        selectedItems.add(items.get(position));

                    } else {
                        // List.remove drops the first element equal to this item; if the item is
                        // not in the list, nothing changes.
                        selectedItems.remove(items.get(position));
                    }

                    if (listener != null) {
                        listener.onRepliesChanged(selectedItems);
                    }
                }
            }
        });
        // Warning notices get only text and a relative date: no selection checkbox, no long press
        // and no row click.
        if (viewType == typeNoticeWarn) {
            holder.mailContent.setText(items.get(position).getReplyContent());
            long time = items.get(position).getLongtime();
            Date date = new Date(time);
            holder.date.setText(DateUtils.formatRelativeDate(date));

        } else {
            // The checkbox reflects membership in selectedItems, so a checked state survives
            // scrolling even though the CheckBox view itself is recycled.
            if (selectionMode) {
                holder.selectHideView.setVisibility(View.VISIBLE);
                holder.selectBox.setVisibility(View.VISIBLE);
                if (selectedItems.contains(items.get(position))) {
                    holder.selectBox.setChecked(true);
                } else {
                    holder.selectBox.setChecked(false);
                }
            } else {
                // Any bind outside selection mode empties the whole selection. Turning selection
                // mode off and refreshing therefore drops every selected item.
                selectedItems.clear();
                holder.selectBox.setVisibility(View.GONE);
                holder.selectHideView.setVisibility(View.GONE);
            }
            // Action codes sent to onItemMenuClick: 0 for a tap on the message content, 1 for a
            // long press, 2 for a tap on the send-failed icon, 3 for a tap elsewhere on the row.
            // The long press also enters selection mode and redraws all rows before telling the
            // listener.
            convertView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setSelectionMode(true);
                    notifyDataSetChanged();
                    listener.onItemMenuClick(v, 1, position, items.get(position));
                    return true;
                }
            });
            if (viewType == typeNotice) {
                holder.mailContent.setText(items.get(position).getReplyContent());
                long time = items.get(position).getLongtime();
                Date date = new Date(time);
                holder.date.setText(DateUtils.formatRelativeDate(date));
            } else {
                // Captured so inner views can forward their long presses to the row, keeping code
                // 1 handling in one place.
                final View rowView = convertView;
                holder.headText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAvatarClick(v, 0, position, items.get(position));
                        }
                    }
                });


                // Called without a null check, like the fail-icon and long-press handlers, so the
                // listener must be set before rows can be tapped.
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onItemMenuClick(v, 3, position, items.get(position));
                    }
                });
                holder.sendFailIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onItemMenuClick(v, 2, position, items.get(position));
                    }
                });

                // The per-kind handlers make the message content (the text bubble, the image, the
                // attachment box or the voice bubble) report code 0 on tap and act like the whole
                // row on long press.
                switch (getItemViewType(position)) {
                    case typeTextTo:
                    case typeTextSend: {
                        // Without this forward, the bubble's own click listener would consume long
                        // presses, and the row's long-click handler would never run on the bubble
                        // area.
                        holder.contentView.setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                rowView.performLongClick();
                                return true;
                            }
                        });
                        holder.contentView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onItemMenuClick(v, 0, position, items.get(position));
                                }
                            }
                        });
                        break;
                    }
                    case typeImageSend:
                    case typeImageTo:
                        if (holder.imageView != null) {
                            holder.imageView.setOnLongClickListener(new OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    rowView.performLongClick();
                                    return true;
                                }
                            });
                            holder.imageView.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onItemMenuClick(v, 0, position, items.get(position));
                                    }

                                }
                            });
                        } else {
                            // If the inflated image layout lacks the image view, the row returns
                            // without bindItem, so its avatar, date and state stay as the recycled
                            // view had them.
                            return convertView;
                        }
                        break;

                    case typeAttachSend:
                    case typeAttachTo:
                        if (holder.contentView != null) {
                            holder.contentView.setOnLongClickListener(new OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    rowView.performLongClick();
                                    return true;
                                }
                            });
                            holder.contentView.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onItemMenuClick(v, 0, position, items.get(position));
                                    }

                                }
                            });
                        } else {
                            return convertView;
                        }
                        break;
                    case typeVoiceTo:
                    case typeVoiceSend:
                        if (holder.voiceIcon != null) {
                            // The voice icon's tag holds the Boolean from isTo(), written by
                            // getItemViewType just before, so code that receives the icon view can
                            // tell direction from it.
                            holder.voiceIcon.setTag(items.get(position).isTo());

                            holder.contentView.setOnLongClickListener(new OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    rowView.performLongClick();
                                    return true;
                                }
                            });
                            final ImageView icon = holder.voiceIcon;
                            // Tapping anywhere on the voice bubble clicks the icon, so the
                            // listener always gets the icon view, with its direction tag, as v.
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
                                        listener.onItemMenuClick(v, 0, position, items.get(position));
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
                // Runs after listeners are wired, so only non-notice rows whose needed child view
                // exists reach bindItem.
                bindItem(getItemViewType(position), items.get(position), holder);
            }
        }
        return convertView;
    }

    /**
     * Fills a message row in four steps: unread marker, avatar, date header with its colour, then
     * the per-kind content and send or download state. Fields not used by a layout are null in the
     * holder, and each branch touches only the fields its layouts provide.
     */
    private void bindItem(int type, MeetingReplyLinkLocal meetItem, ChatHolder holder) {

        LinkUser item = meetItem.getLinkUser();
        // Read state 2 shows the unread marker. INVISIBLE rather than GONE keeps its space, so
        // bubbles do not shift when a message is read.
        if (meetItem.getReadState() == 2) {
            holder.unreadStateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.unreadStateIcon.setVisibility(View.INVISIBLE);
        }

        // getNameFromUser decides between a text avatar (name plus colour or drawable background)
        // and an image avatar loaded from a network path if present, else from a local head path.
        Name result = FileTypeUtil.getNameFromUser(item);
        // Clears the bitmap a recycled row may still show before the text avatar or an async load
        // replaces it.
        holder.headIcon.setImageBitmap(null);
        holder.headIcon.setScaleType(ScaleType.CENTER_CROP);
        if (!result.isShowImg()) {
            holder.headText.setText(result.getName());
            if (result.isShowColor()) {
                holder.headText.setBackgroundColor(result.getColor());
            } else {
                holder.headText.setBackgroundResource(result.getRes());
            }


        } else {//通过图片
            if (result.getNetPath() != null) {
                ImageLoader.getInstance().displayImage(result.getNetPath(), holder.headIcon, displayOptions, imageLoadingListener);
            } else
                AttahcImgLoader.displayImage(result.getHeadPath(), holder.headIcon, displayOptions, imageLoadingListener);
        }

        if (meetItem.getLongtime() != null) {
            // Example: a timestamp of 1,700,000,000,000 ms becomes 1,700,000,000 s and then
            // 28,333,333 whole minutes after integer division.
            long timeBlock = meetItem.getLongtime() / 1000 / 60;
            //根据时间间隔设置时间显示
            if ((lastTimeBlock - timeBlock > timeGapMinutes)) {//上一条时间比当前超过1分钟
                meetItem.setShowTime(true);
                lastTimeBlock = timeBlock;
                holder.date.setVisibility(View.VISIBLE);
                Date date = new Date(meetItem.getLongtime());
                holder.date.setText(DateUtils.formatRelativeDate(date));
            } else if (timeBlock - lastShownBlock > timeGapMinutes) {
                meetItem.setShowTime(true);
                lastShownBlock = timeBlock;
                // Seeds the older-side anchor from the first header shown, so the first branch can
                // work from then on.
                if (lastTimeBlock == 0) {
                    lastTimeBlock = lastShownBlock;
                }
                holder.date.setVisibility(View.VISIBLE);
                Date date = new Date(meetItem.getLongtime());
                holder.date.setText(DateUtils.formatRelativeDate(date));
            } else {
                // Rows within the gap fall back to the flag set on an earlier bind, so a header
                // that was shown once stays shown when the row is recycled and bound again.
                if (meetItem.isShowTime()) {//此条应显示时间
                    holder.date.setVisibility(View.VISIBLE);
                    Date date = new Date(meetItem.getLongtime());
                    holder.date.setText(DateUtils.formatRelativeDate(date));

                } else {
                    holder.date.setVisibility(View.GONE);
                }
            }

        } else {
            holder.date.setVisibility(View.GONE);
        }

        // Rows marked with isPointToMsg get a red date icon and red date text; every other row is
        // reset to the normal icon and colour, which also undoes red left on a recycled view.
        if (meetItem.isPointToMsg()) {
            holder.dateIcon.setImageResource(R.drawable.mail_chat_item_date_red);
            // 0xffff0000 is ARGB: fully opaque pure red.
            holder.date.setTextColor(0xffff0000);

        } else {
            holder.dateIcon.setImageResource(R.drawable.mail_chat_item_date);
            holder.date.setTextColor(context.getResources().getColor(R.color.chat_itme_date_textColor));

        }

        switch (type) {
            case typeTextTo:

                // stateIconContent exists only in the received text layout; without it, this row
                // kind gets no content at all.
                if (holder.stateIconContent != null) {


                    // These layout params belong to the views themselves, so changing margins here
                    // takes effect at the next layout pass without a setLayoutParams call.
                    RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.contentView.getLayoutParams();
                    RelativeLayout.LayoutParams stateIconParams = (android.widget.RelativeLayout.LayoutParams) holder.stateIconContent.getLayoutParams();
                    // In selection mode the bubble and state icon shift by the checkbox width
                    // computed in the constructor, making room for the checkbox.
                    if (selectionMode) {
                        params.rightMargin = selectedRightMargin;
                        stateIconParams.leftMargin = selectedLeftMargin;
                    } else {
                        params.rightMargin = rightMargin;
                        stateIconParams.leftMargin = leftMargin;
                    }

                    holder.nameNick.setText(item.getUserVirtualName());
                    holder.subject.setText("");

                    // When findUrl returns a non-empty URL, the whole message becomes one
                    // clickable span opening that URL in HtmlActivity. Emoji codes are not
                    // converted in that case, and LinkMovementMethod is needed for the span to
                    // receive taps.
                    final String htmlUrl = Utils.findUrl(meetItem.getReplyContent());
                    if (!TextUtils.isEmpty(htmlUrl)) {
                        SpannableString spannable = new SpannableString(meetItem.getReplyContent());
                        spannable.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                context.startActivity(HtmlActivity.newIntent(context, htmlUrl, "", false));
                            }
                        }, 0, meetItem.getReplyContent().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        holder.mailContent.setText(spannable);
                        holder.mailContent.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        String content = meetItem.getReplyContent();
                        // Emoji conversion runs only when both '[' and ']' occur somewhere in the
                        // text. The cast needs the adapter to be built with an Activity context;
                        // any other Context throws ClassCastException here.
                        if (content.indexOf("[") != -1 && content.indexOf("]") != -1) {
                            InputHelper helper = new InputHelper((Activity) context);
                            Spannable span = helper.toEmojiSpannable(holder.mailContent.getResources(),
                                    content);
                            holder.mailContent.setText(span);
                        } else
                            holder.mailContent.setText(content);
                    }
                }
                break;
            case typeTextSend:


                // The sent text row has no margin adjustment and no nickname text; otherwise the
                // content handling matches the received case.
                holder.subject.setText("");
                final String htmlUrl = Utils.findUrl(meetItem.getReplyContent());
                if (!TextUtils.isEmpty(htmlUrl)) {
                    SpannableString spannable = new SpannableString(meetItem.getReplyContent());
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            context.startActivity(HtmlActivity.newIntent(context, htmlUrl, "", false));
                        }
                    }, 0, meetItem.getReplyContent().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    holder.mailContent.setText(spannable);
                    holder.mailContent.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    String content = meetItem.getReplyContent();
                    if (content.indexOf("[") != -1 && content.indexOf("]") != -1) {
                        InputHelper helper = new InputHelper((Activity) context);
                        Spannable span = helper.toEmojiSpannable(holder.mailContent.getResources(),
                                content);
                        holder.mailContent.setText(span);
                    } else
                        holder.mailContent.setText(content);
                }

                // Reset first because the view may be recycled from a failed message; only status
                // 3 turns it back on.
                holder.sendFailIcon.setVisibility(View.INVISIBLE);
                // Reply status 3 means failed, 1 sending, 2 sent. For other values the spinner
                // keeps whatever visibility it last had.
                if (meetItem.getStatus() == 3) {
                    //发送失败
                    holder.sendStateProgress.setVisibility(View.GONE);
                    holder.sendFailIcon.setVisibility(View.VISIBLE);
                } else if (meetItem.getStatus() == 1) {
                    //发送中，进度条
                    holder.sendStateProgress.setVisibility(View.VISIBLE);
                } else if (meetItem.getStatus() == 2) {//发送成功
                    holder.sendStateProgress.setVisibility(View.GONE);
                }
                break;

            case typeImageSend:
            case typeImageTo:
                if (holder.imageView != null) {
                    holder.nameNick.setText(item.getUserVirtualName());
                    List<MeetingAnnexsLocal> datas = meetItem.getMeetingAnnexs();
                    MeetingAnnexsLocal imageAnnex = null;
                    holder.sendFailIcon.setVisibility(View.INVISIBLE);
                    // The overlay on the thumbnail depends on the first annex: file type 9 gets a
                    // video mark, 12 gets a different mark, and anything else hides the overlay.
                    if (datas.get(0).getFileType() == 9) {
                        holder.iconVideo.setVisibility(View.VISIBLE);
                        holder.iconVideo.setBackgroundResource(R.drawable.mail_chat_video_icon);
                    } else if (datas.get(0).getFileType() == 12) {
                        holder.iconVideo.setVisibility(View.VISIBLE);
                        holder.iconVideo.setBackgroundResource(R.drawable.mail_chat_tuyavoice_icon);
                    } else {
                        holder.iconVideo.setVisibility(View.INVISIBLE);
                    }
                    // Either the annex or the whole reply being failed shows the fail icon and
                    // clears both progress indicators.
                    if (datas.get(0).getStatus() == 3 || meetItem.getStatus() == 3) {//发送失败的
                        //失败状态显示失败icon
                        holder.sendFailIcon.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(0);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        if (holder.sendStateProgress != null) {
                            holder.sendStateProgress.setVisibility(View.GONE);
                        }
                    } else if (datas.get(0).getStatus() == 2) {//发送成功
                        //不显示进度条
                        holder.progressBar.setVisibility(View.INVISIBLE);

                    } else {//正常状态显示进度条，并实现进度动画
                        if (holder.sendStateProgress != null) {
                            holder.sendStateProgress.setVisibility(View.VISIBLE);
                        }
                        int progress = datas.get(0).getProgress().intValue();

                        // The bar shows only for status 1 and 0 ≤ progress < 100, and it never
                        // moves backwards on a reused view. Example: the bar at 60 and model
                        // progress 40 keeps 60; the bar at 30 and model 40 moves to 40.
                        if (datas.get(0).getStatus() == 1 && progress < 100 && progress >= 0) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            int nowProgress = holder.progressBar.getProgress();
                            if (nowProgress < progress) {
                                holder.progressBar.setProgress(progress);
                            }
                        } else {
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    // A delivered reply always hides the sending spinner, even when the branch
                    // above just showed it.
                    if (meetItem.getStatus() == 2) {//发送成功
                        if (holder.sendStateProgress != null) {
                            holder.sendStateProgress.setVisibility(View.GONE);
                        }
                    }

                    // Picks the annex to show: a single annex is used as is. With two, the first
                    // whose name maps to file type 7 is used. With none found, or with three or
                    // more, no image is requested and the view keeps its placeholder state.
                    if (datas.size() == 1) {
                        imageAnnex = datas.get(0);
                    } else if (datas.size() == 2) {
                        boolean find = false;
                        for (int i = 0; i < datas.size(); i++) {
                            if (FileTypeUtil.getFileType(datas.get(i).getAnnexName()) == 7) {
                                imageAnnex = datas.get(i);
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            imageAnnex = null;
                        }


                    } else {
                        imageAnnex = null;
                    }

                    if (imageAnnex != null) {

                        holder.imageView.setScaleType(ScaleType.CENTER);
                        // With no usable local file, the cached download path is tried next; if
                        // that file is missing too, displayAttachment handles loading.
                        if (TextUtils.isEmpty(imageAnnex.getLocalPath()) || !(new File(imageAnnex.getLocalPath()).exists())) {
                            String filePath = imageAnnex.getTargetPathHashCodePath();
                            if (new File(filePath).exists()) {
                                //分离出对应的两路文件

                                if (imageAnnex.getFileType() == 12) {
                                    final String targetPath = filePath;
                                    final String jpgPath = FileMergeUtils.replaceExtension(targetPath, ".jpg");
                                    final String mp3Path = FileMergeUtils.replaceExtension(targetPath, ".mp3");
                                    final String annexName = imageAnnex.getAnnexName();
                                    ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            File jpgFile = new File(jpgPath);
                                            File mp3File = new File(mp3Path);
                                            if (!jpgFile.exists() || jpgFile.length() == 0 || !mp3File.exists() || mp3File.length() == 0) {

                                                // Removing the annex name from the full path leaves
                                                // its folder. Example: "/d/a.x" with name "a.x"
                                                // gives "/d/", and the base name becomes "a".
                                                String savePath = targetPath.replace(annexName, "");
                                                String baseName = FileMergeUtils.removeExtension(annexName);

                                                // When the split fails, a partial .jpg is deleted.
                                                // The existence check then fails on the next bind
                                                // and the split is tried again.
                                                if (!FileMergeUtils.splitMergedFile(targetPath, savePath, baseName)) {
                                                    File file = new File(jpgPath);
                                                    if (file.exists()) {
                                                        file.delete();
                                                    }

                                                }


                                            }
                                        }
                                    });
                                    AttahcImgLoader.displayImage(jpgPath, holder.imageView, displayOptions, imageLoadingListener);
                                } else if (imageAnnex.getFileType() == 9) {
                                    // Video annexes differ from other image annexes only by
                                    // passing false as the first argument.
                                    AttahcImgLoader.displayAttachment(false, holder.imageView, imageAnnex, displayOptions, imageLoadingListener);
                                } else {
                                    AttahcImgLoader.displayAttachment(true, holder.imageView, imageAnnex, displayOptions, imageLoadingListener);
                                }

                            } else {

                                AttahcImgLoader.displayAttachment(true, holder.imageView, imageAnnex, displayOptions, imageLoadingListener);
                            }
                        } else {
                            // A local file exists, so merged annexes are split beside it and
                            // others are shown through displayAttachment.
                            if (imageAnnex.getFileType() == 12) {
                                final String targetPath = imageAnnex.getLocalPath();
                                final String jpgPath = FileMergeUtils.replaceExtension(targetPath, ".jpg");
                                final String annexName = imageAnnex.getAnnexName();
                                final String mp3Path = FileMergeUtils.replaceExtension(targetPath, ".mp3");
                                ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {

                                        File jpgFile = new File(jpgPath);
                                        File mp3File = new File(mp3Path);
                                        if (!jpgFile.exists() || jpgFile.length() == 0 || !mp3File.exists() || mp3File.length() == 0) {

                                            String savePath = targetPath.replace(annexName, "");
                                            String baseName = FileMergeUtils.removeExtension(annexName);

                                            if (!FileMergeUtils.splitMergedFile(targetPath, savePath, baseName)) {
                                                File file = new File(jpgPath);
                                                if (file.exists()) {
                                                    file.delete();
                                                }

                                            }


                                        }
                                    }
                                });
                                AttahcImgLoader.displayImage(jpgPath, holder.imageView, displayOptions, imageLoadingListener);

                            } else {
                                AttahcImgLoader.displayAttachment(true, holder.imageView, imageAnnex, displayOptions, imageLoadingListener);
                            }
                        }

                    }
                } else {
                    return;
                }
                break;
            case typeAttachSend:
            case typeAttachTo:
                holder.nameNick.setText(item.getUserVirtualName());
                // datas is declared in this case, but the variable is scoped to the whole switch.
                // The image case above declares its own datas inside an if block, so the two do
                // not clash.
                List<MeetingAnnexsLocal> datas = meetItem.getMeetingAnnexs();
                if (datas != null && datas.size() > 0) {
                    if (holder.attachName != null) {
                        holder.attachName.setText(datas.get(0).getAnnexName());
                        // The size text is parsed as a double and truncated, so "1536.0" becomes
                        // 1536 bytes before formatting. Unparseable text is logged and shows as 0.
                        if (!TextUtils.isEmpty(datas.get(0).getLength())) {
                            long size = 0;
                            try {
                                size = (long) Double.parseDouble(datas.get(0).getLength());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            holder.attachContent.setText(SizeFormatter.formatSize(context, size));
                        } else {
                            holder.attachContent.setText("");
                        }
                        holder.attachIcon.setScaleType(ScaleType.FIT_XY);
                        holder.sendFailIcon.setVisibility(View.INVISIBLE);
                        // Same failure, success and progress rules as image rows, except there is
                        // no check here for negative progress.
                        if (datas.get(0).getStatus() == 3 || meetItem.getStatus() == 3) {//发送失败的
                            //失败状态显示失败icon
                            holder.sendFailIcon.setVisibility(View.VISIBLE);
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            if (holder.sendStateProgress != null) {
                                holder.sendStateProgress.setVisibility(View.GONE);
                            }
                        } else if (datas.get(0).getStatus() == 2) {//发送成功
                            //不显示进度条
                            holder.progressBar.setVisibility(View.INVISIBLE);

                        } else {//正常状态显示进度条，并实现进度动画
                            if (holder.sendStateProgress != null) {
                                holder.sendStateProgress.setVisibility(View.VISIBLE);
                            }
                            int progress = datas.get(0).getProgress().intValue();

                            if (datas.get(0).getStatus() == 1 && progress < 100) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                int nowProgress = holder.progressBar.getProgress();
                                if (nowProgress < progress) {
                                    holder.progressBar.setProgress(progress);
                                }
                            } else {
                                holder.progressBar.setProgress(0);
                                holder.progressBar.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (meetItem.getStatus() == 2) {//发送成功
                            if (holder.sendStateProgress != null) {
                                holder.sendStateProgress.setVisibility(View.GONE);
                            }
                        }
                        // Received rows use the left-facing icon set and sent rows the
                        // right-facing one.
                        if (type == typeAttachTo) {

                            bindAttachIcon(holder, datas.get(0), true);
                        } else {
                            bindAttachIcon(holder, datas.get(0), false);
                        }

                    }
                } else {
                    return;
                }
                break;
            case typeVoiceTo:
            case typeVoiceSend:
                holder.nameNick.setText(item.getUserVirtualName());
                // Duration source: a stored play time is posted at once. Otherwise it is measured
                // from the local file if one is recorded, or from the cached download file if that
                // exists. With neither, nothing is posted and the label keeps its previous text.
                MediaEmailLocal mediaEmail = meetItem.getMediaEmail();
                if (mediaEmail != null) {
                    final TextView voiceTime = holder.voiceTime;
                    if (mediaEmail.getPlayTime() != 0) {
                        // Routing the update through playTimeHandler runs the TextView change on
                        // the main thread, whichever thread calls the duration callback.
                        Message message = new Message();
                        message.what = 0;
                        message.obj = voiceTime;
                        message.arg1 = mediaEmail.getPlayTime();
                        playTimeHandler.sendMessage(message);
                    } else {
                        if (mediaEmail.getLocalPath() != null) {

                            if (mediaEmail.getPlayTime() > 0) {

                                Message message = new Message();
                                message.what = 0;
                                message.obj = voiceTime;
                                message.arg1 = mediaEmail.getPlayTime();
                                playTimeHandler.sendMessage(message);
                            } else {
                                RecordUtil.loadVoiceDuration(context, mediaEmail.getLocalPath(), new RecordUtil.OnReceiveVoiceListener() {
                                    @Override
                                    public void onDuration(int m) {
                                        Message message = new Message();
                                        message.what = 0;
                                        message.obj = voiceTime;
                                        message.arg1 = m;

                                        playTimeHandler.sendMessage(message);
                                    }
                                });
                            }
                        } else if (mediaEmail.getFilePath() != null) {

                            String filePath = mediaEmail.getTargetPathHashCodePath();
                            if (new File(filePath).exists()) {
                                if (mediaEmail.getPlayTime() > 0) {
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = voiceTime;
                                    message.arg1 = mediaEmail.getPlayTime();
                                    playTimeHandler.sendMessage(message);
                                } else {

                                    RecordUtil.loadVoiceDuration(context, filePath, new RecordUtil.OnReceiveVoiceListener() {
                                        @Override
                                        public void onDuration(int m) {
                                            Message message = new Message();
                                            message.what = 0;
                                            message.obj = voiceTime;
                                            message.arg1 = m;
                                            playTimeHandler.sendMessage(message);
                                        }
                                    });


                                }
                            }
                        }
                    }

                    // As with other rows, a failed media record or failed reply shows the fail
                    // icon. Otherwise the spinner shows until the reply's status is 2.
                    if (mediaEmail.getStatus() == 3 || meetItem.getStatus() == 3) {//发送失败的
                        //失败状态显示失败icon
                        holder.sendFailIcon.setVisibility(View.VISIBLE);
                        if (holder.sendStateProgress != null) {
                            holder.sendStateProgress.setVisibility(View.GONE);
                        }
                    } else {
                        if (holder.sendStateProgress != null) {
                            if (meetItem.getStatus() == 2) {//发送成功
                                holder.sendStateProgress.setVisibility(View.GONE);
                            } else {
                                holder.sendStateProgress.setVisibility(View.VISIBLE);
                            }
                        }
                        holder.sendFailIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // With no media record, only the fail icon is reset; the spinner and the time
                    // label keep the recycled view's state.
                    holder.sendFailIcon.setVisibility(View.INVISIBLE);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the avatar, thumbnail and attachment loads. On success it switches the target to
     * CENTER, so an avatar set to CENTER_CROP in bindItem ends up CENTER once its image arrives.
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
            // The target view is cast to ImageView, so every view passed with this listener must
            // be an ImageView or a subclass of it.
            if (view != null) {
                ((ImageView) view).setScaleType(ScaleType.CENTER);
                ((ImageView) view).setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };

    /**
     * Receives checkbox changes, avatar taps and menu actions. The long-press, row-tap and
     * fail-icon handlers call it without a null check, so it must be set before the list accepts
     * touches.
     */
    private MeetChatActiviy.OnItemClickListener listener;
    /**
     * Pixel margins filled in the constructor and used only for received text rows.
     */
    private int selectedRightMargin = 0;
    private int rightMargin = 0;
    private int leftMargin = 0;
    private int selectedLeftMargin = 0;

    /**
     * Caches the child views of one row. Which fields are filled depends on the layout inflated
     * for that row kind; the rest stay null.
     */
    static private class ChatHolder {
        private SvgImageView headIcon;
        private TextView subject;
        private TextView date;
        private ImageView dateIcon;
        private TextView nameNick;
        private TextView mailContent;
        private View contentView;
        private ImageView imageView;
        private TextView iconVideo;
        private TextView sendFailIcon;
        private ImageView attachIcon;
        private TextView attachName;
        private TextView attachContent;
        private ProgressBar progressBar;
        private ProgressBar sendStateProgress;
        private View stateIconContent;
        private ImageView voiceIcon;
        private TextView voiceTime;
        private CheckBox selectBox;
        private View selectHideView;
        private TextView unreadStateIcon;
        private CircleTextView headText;

    }

    public void setListerner(MeetChatActiviy.OnItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Changes only the flag; callers must call notifyDataSetChanged to redraw rows. Turning it off
     * empties selectedItems the next time any row binds.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Bound to the main looper, so voice durations posted from any thread update the label on the
     * UI thread.
     */
    private Handler playTimeHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Only message code 0 is used: obj carries the label and arg1 the duration. Example: 0
            // clears the label, 5 gives "5'", 15 gives three leading spaces then "15'", and 45
            // gives seven leading spaces then "45'".
            switch (msg.what) {
                case 0:
                    TextView voiceTime = (TextView) msg.obj;
                    if (voiceTime != null) {
                        final int time = msg.arg1;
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

        ;

    };


    /**
     * Picks a file-kind icon from the type FileTypeUtil derives from the annex name: word, excel,
     * pdf, ppt, txt, archive, video (5 or 9), voice, or a generic icon, with the left set for
     * received rows. Type 7 loads the picture itself. Any exception is caught and logged, so a bad
     * annex leaves the icon as it was.
     */
    private void bindAttachIcon(ChatHolder holder, MeetingAnnexsLocal meetingAnnexsLocal, boolean to) {


        try {
            // A finished annex hides the progress bar here too; other statuses leave it as
            // bindItem set it.
            if (meetingAnnexsLocal.getStatus() == 2) {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }

            holder.attachIcon.setScaleType(ScaleType.FIT_CENTER);
            switch (FileTypeUtil.getFileType(meetingAnnexsLocal.getAnnexName())) {
                case 1:
                    if (to) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_word_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_word);
                    }
                    break;
                case 2:
                    if (to) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_exc_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_exc);
                    }
                    break;
                case 4:
                    if (to) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_ppt_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_ppt);
                    }
                    break;
                case 3:
                    if (to) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_pdf_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_pdf);
                    }
                    break;
                case 6:
                    if (to) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_txt_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_txt);
                    }

                    break;
                case 10:
                    if (to) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_rar_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_rar);
                    }
                    break;
                case 5:
                case 9:
                    if (to) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_video_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_video);
                    }
                    break;
                case 8:
                    if (to) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_voice_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_voice);
                    }
                    break;
                case 7:
                    // images are loaded below
                    break;
                default:
                    if (to) {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_other_left);
                    } else {
                        holder.attachIcon.setImageResource(R.drawable.mailsend_attach_other);
                    }
                    break;
            }
            // Image attachments first show a placeholder at CENTER, then load the picture. All
            // three branches below make the same displayAttachment call.
            if (FileTypeUtil.getFileType(meetingAnnexsLocal.getAnnexName()) == 7) {
                holder.attachIcon.setScaleType(ScaleType.CENTER);
                holder.attachIcon.setImageResource(R.drawable.attachment_other);
                if (meetingAnnexsLocal.getLocalPath() != null) {

                    AttahcImgLoader.displayAttachment(true, holder.attachIcon, meetingAnnexsLocal, displayOptions, imageLoadingListener);
                } else {
                    String filePath = meetingAnnexsLocal.getTargetPathHashCodePath();
                    if (new File(filePath).exists()) {
                        AttahcImgLoader.displayAttachment(true, holder.attachIcon, meetingAnnexsLocal, displayOptions, imageLoadingListener);
                    } else {
                        AttahcImgLoader.displayAttachment(true, holder.attachIcon, meetingAnnexsLocal, displayOptions, imageLoadingListener);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * Returns the live list that the checkboxes change; it is emptied whenever a row binds outside
     * selection mode.
     */
    public List<MeetingReplyLinkLocal> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Sent or received sides are chosen from this user's email on every getItemViewType call, so
     * callers should refresh the list after changing it.
     */
    public  void setCurrentUser(UserLocal user){
        this.currentUser = user;
    }

    /**
     * Finds the first visible reply whose first annex path equals the download URL, writes
     * progress and mapped status into that annex, and redraws only that row. It returns at once
     * for a null download, null list or list without adapter.
     */
    public void updateDownloadProgress(ListView listViewChatMail, DownloadFileInfo data) {
        if (data == null || listViewChatMail == null) {
            return;
        }

        String keyUrl = data.getUrl();
        if (listViewChatMail.getAdapter() == null) {
            return;
        }
        int firstVisible = listViewChatMail.getFirstVisiblePosition();
        int lastVisible = listViewChatMail.getLastVisiblePosition();

        // Only visible positions are scanned, so downloads for rows off screen do not change the
        // model here.
        for (int i = firstVisible; i <= lastVisible; i++) {
            if (listViewChatMail.getAdapter().getItem(i) == null) {
                continue;
            }
            List<MeetingAnnexsLocal> mAttachs = ((MeetingReplyLinkLocal) listViewChatMail.getAdapter().getItem(i)).getMeetingAnnexs();

            if (mAttachs != null && mAttachs.size() > 0) {

                if (keyUrl.equals(mAttachs.get(0).getAnnexPath())) {
                    Log.debug(logTag, "find out  keyUrl:" + keyUrl);

                    // percentage with two decimals, cut to a whole number
                    long progress = Math.round((double) (data.getDownloadedSize() / 1024F / 1024F) / (data.getFileSize() / 1024F / 1024F) * 100.0 * 100.0) / 100L;
                    // The ratio is scaled by 10,000, rounded, then divided by 100. Example: 3 MB
                    // of 8 MB gives 0.375 → 3750 → 37. A size of 0 with nothing downloaded gives
                    // NaN, which Math.round turns into 0.
                    mAttachs.get(0).setProgress(progress);

                    // Download states 0, 6, 7 and 8 become status 3 (failed); 1, 2, 3, 4 and 9
                    // become 1 (in progress); 5 becomes 2 (done). Other states leave the status
                    // unchanged.
                    switch (data.getState()) {

                        case 0:
                        case 6:
                        case 7:
                        case 8:

                            mAttachs.get(0).setStatus(3);


                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 9:

                            mAttachs.get(0).setStatus(1);
                            break;
                        case 5:
                            mAttachs.get(0).setStatus(2);
                            break;
                        default:
                            break;
                    }
                    ((MeetingReplyLinkLocal) listViewChatMail.getAdapter().getItem(i)).setMeetingAnnexs(mAttachs);
                    // getChildAt counts only the attached visible children, so the list position
                    // minus the first visible position gives the child index.
                    View v = listViewChatMail.getChildAt(i - firstVisible);
                    if (v != null) {
                        ChatHolder chatHolder = (ChatHolder) v.getTag();
                        if (chatHolder != null && keyUrl.equals(mAttachs.get(0).getAnnexPath())) {
                            synchronized (MeetChatAdapter.this) {
                                // Calling getView with the row's current view rebinds it in place
                                // without notifyDataSetChanged redrawing every row. The returned
                                // view is the same one and is ignored. The lock is the adapter
                                // itself, the same monitor refreshItem holds.
                                listViewChatMail.getAdapter().getView(i, v, listViewChatMail);

                            }
                        }
                    }

                    // Stops after the first match, so only one visible row is updated per download
                    // event.
                    break;
                }
            }
        }
    }

    /**
     * Finds the visible row whose local id matches the message, copies the message's annex list
     * onto it while keeping the larger progress, and rebinds that row in place. Synchronized on
     * the adapter, the same lock updateDownloadProgress takes around its getView call.
     */
    public synchronized void refreshItem(ListView listViewChatMail, MeetingReplyLinkLocal message) {
        if (message == null || listViewChatMail == null || listViewChatMail.getAdapter() == null) {
            return;
        }
        // Both sides are compared through intValue, so ids are matched on their int values.
        long id = message.getLocalId().intValue();
        int firstVisible = listViewChatMail.getFirstVisiblePosition();
        int lastVisible = listViewChatMail.getLastVisiblePosition();
        for (int i = firstVisible; i <= lastVisible; i++) {
            if (listViewChatMail.getAdapter().getItem(i) == null) {
                continue;
            }
            if (id == ((MeetingReplyLinkLocal) listViewChatMail.getAdapter().getItem(i)).getLocalId().intValue()) {
                //找到虚拟id，刷新
                if (message.getMeetingAnnexs() != null) {
                    if (((MeetingReplyLinkLocal) listViewChatMail.getAdapter().getItem(i)).getMeetingAnnexs() != null
                            && ((MeetingReplyLinkLocal) listViewChatMail.getAdapter().getItem(i)).getMeetingAnnexs().size() > 0
                            && message.getMeetingAnnexs().size() > 0) {

                        long newPrecess = message.getMeetingAnnexs().get(0).getProgress().intValue();
                        long nowProcess = ((MeetingReplyLinkLocal) listViewChatMail.getAdapter().getItem(i)).getMeetingAnnexs().get(0).getProgress().intValue();
                        // Progress never goes backwards. Example: incoming 40 with the row at 60
                        // sets the incoming annex to 60, while incoming 80 is kept as is.
                        if (newPrecess <= nowProcess) {//更新更大的进度
                            message.getMeetingAnnexs().get(0).setProgress(nowProcess);
                        }
                    }

                    ((MeetingReplyLinkLocal) listViewChatMail.getAdapter().getItem(i)).setMeetingAnnexs(message.getMeetingAnnexs());
                }
                // Rows scrolled off screen are skipped; they bind from the model when they return.
                View v = listViewChatMail.getChildAt(i - firstVisible);
                if (v != null) {
                    ChatHolder chatHolder = (ChatHolder) v.getTag();
                    if (chatHolder != null) {
                        listViewChatMail.getAdapter().getView(i, v, listViewChatMail);

                    } else {
                        // A child with no holder tag is only logged and not redrawn.
                        Log.info(logTag, "holder 为null:");
                    }
                }
                break;
            }
        }

    }
}
