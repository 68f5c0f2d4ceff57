/*
 * Feeds a ListView that shows one mail theme. Row 0 is a header with the theme title, the member
 * count, a top-setting switch and buttons to edit the theme, write to all members, open
 * attachments or start a meeting. Each later row shows one linked user with an avatar, name and
 * email. getView picks the holder type by position and hands off to bindThemeInfo or bindLinkUser.
 * The linkUsers list feeds the rows and the group-mail button. mailUserMessage, set through
 * setMailUserMessage, feeds the header and its listeners; until it is set, the header keeps only
 * its inflated defaults.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AttachActivity;
import com.fendanix.hiibook.activitys.MailModifyThemeActivity;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailThemeBean;
import com.fendanix.hiibook.entitys.TopSetEntity;
import com.fendanix.hiibook.events.MailMsgUpdateEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.model.WriteEmailSet;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.UItask.FastMeetTask;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.views.SwitchButton;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EmailThemeInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private String logTag = "EmailThemeInfoAdapter";
    private String placeholderText = "";
    private Context context;
    private List<LinkUser> linkUsers;
    /**
     * Row 0 uses the header type and every other row uses the item type; getViewTypeCount reports
     * both.
     */
    private final int viewTypeHeader = 0;
    private final int viewTypeItem = 1;
    /**
     * Source of the header content and the object the top switch changes; null until
     * setMailUserMessage is called.
     */
    private MailUserMessage mailUserMessage;

    public EmailThemeInfoAdapter(Context context, List<LinkUser> linkUsers) {
        this.context = context;
        this.linkUsers = linkUsers;
        inflater = LayoutInflater.from(context);
        // Avatar options: the default head image while loading, for an empty URI and on failure,
        // plus memory and disk caching, EXIF orientation, RGB_565 bitmaps and the EXACTLY scale
        // type.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.head_default)
                .showImageForEmptyUri(R.drawable.head_default)
                .showImageOnFail(R.drawable.head_default)
                .cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public int getCount() {
        // One header row plus one row per linked user. Three users give 4 rows, and a null or
        // empty list still gives 1, so the header always shows.
        return linkUsers == null || linkUsers.size() == 0 ? 1 : linkUsers
                .size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item object or id; getView reads data directly from linkUsers and
        // mailUserMessage.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return viewTypeHeader;
        return viewTypeItem;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, the ListView only hands back a convertView inflated for the same type,
        // which keeps the tag casts in getView valid.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == viewTypeHeader) {
            ViewInfoHolder holder = null;
            if (convertView == null) {
                // Settings made only at inflation stay on the reused view: the top label, the
                // switch's starting state, the hidden date and the send-email label.
                convertView = inflater.inflate(R.layout.lv_emailtheme_info_item,
                        null);
                holder = new ViewInfoHolder(convertView);
                holder.topSetText.setText(context.getString(R.string.mail_thme_info_topSetThemeText));
                holder.switchButton1.setChecked(true);
                holder.date.setVisibility(View.GONE);
                holder.toEmailtxt.setText(context.getString(R.string.personalinfo_sendEmail));
                convertView.setTag(holder);
            } else {
                holder = (ViewInfoHolder) convertView.getTag();
            }
            bindThemeInfo(holder);
        } else {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.linkman_itme, null);
                holder = new ViewHolder(convertView);
                holder.headIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Clears text left from the row this view showed before; bindLinkUser then writes the
            // real values.
            holder.name.setText(placeholderText);
            holder.content.setText(placeholderText);
            holder.headiconName.setText(placeholderText);
            // Positions are shifted by the header, so position 1 shows linkUsers index 0.
            bindLinkUser(holder, linkUsers.get(position - 1));
        }
        return convertView;
    }

    /**
     * Fills the header from mailUserMessage and installs its listeners; does nothing while no
     * message is set.
     */
    private void bindThemeInfo(ViewInfoHolder holder) {
        if (mailUserMessage != null) {
            final MailThemeBean mailThemeBean = mailUserMessage.getMailThemeBean();
            if (mailThemeBean != null) {
                // With a theme mark, the mark becomes the large title and the theme name shows
                // below it. Without a mark, the theme name is the title and the second line is
                // hidden. With no theme bean, the message's unique theme is used instead.
                if (!TextUtils.isEmpty(mailThemeBean.getThemMark())) {
                    holder.vitalName.setText(mailThemeBean.getThemMark());
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(mailThemeBean.getThmeName());
                } else {
                    holder.name.setVisibility(View.GONE);
                    holder.vitalName.setText(mailThemeBean.getThmeName());
                }
            } else {
                holder.vitalName.setText(mailUserMessage.getMailMessage().getUniqueTheme());
                holder.name.setVisibility(View.GONE);
            }
            // The member count leaves out the header row: with 3 linked users getCount is 4, so 3
            // is shown.
            holder.personNumTitle.setText(context.getResources().getString(R.string.mail_thme_info_totalPersonText, getCount() - 1));
            holder.headIcon.setImageResource(R.drawable.meet_info_default_icon);
            TopSetEntity topSetEntity = mailUserMessage.getTopSetEntity();
            // The switch is the inverse of the top flag, so a theme on top shows unchecked. With
            // no TopSetEntity, the switch keeps its current state.
            if (topSetEntity != null) {
                if (topSetEntity.isTop()) {
                    holder.switchButton1.setChecked(false);
                } else {
                    holder.switchButton1.setChecked(true);
                }
            }

            // These listeners read mailUserMessage from the adapter when clicked, not when bound,
            // so they see whatever message was set last.
            holder.themeModifyImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, MailModifyThemeActivity.class);
                    intent.putExtra("extra_mailtheme_info_data", mailUserMessage);
                    context.startActivity(intent);
                }
            });

            holder.toEmail.setOnClickListener(new View.OnClickListener() {//多人发送
                @Override
                public void onClick(View v) {
                    // Joins every linked user's email with commas and no spaces, so e1, e2 and e3
                    // become "e1,e2,e3". The composer then opens with that string as its only
                    // receiver data.
                    StringBuilder tempResult = new StringBuilder();
                    for(int i=0;i<linkUsers.size();i++){
                        if(tempResult.length()>0){
                            tempResult.append(",");
                        }
                        LinkUser linkUser = linkUsers.get(i);
                        tempResult.append(linkUser.getEmail());
                    }
                    WriteEmailSet writeEmailSet = WriteEmailSet.generateOnlyReciverData(tempResult.toString());
                    Intent intent = new Intent();
                    intent.setClass(context, WriteEmailActivity.class);
                    intent.putExtra("extra_write_init_setting",writeEmailSet);
                    context.startActivity(intent);
                }
            });
            holder.toMeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a meeting task for this theme, passing its UUID and its unique theme
                    // name.
                    new FastMeetTask(context,mailUserMessage.getMailMessage().getThemeUUid(),mailUserMessage.getMailMessage().getUniqueTheme()).execute();
                }
            });
            holder.toAttach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, AttachActivity.class);
                    // AttachActivity receives the theme UUID under the attach-email key and the
                    // type value 2.
                    intent.putExtra("extra_attach_email", mailUserMessage.getMailMessage().getThemeUUid());
                    intent.putExtra("extra_key_attach_type", 2);
                    context.startActivity(intent);
                }
            });

            holder.switchButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle stamps the current time on the TopSetEntity and stores the
                    // inverse of the checked state as its top flag, the same mapping used when
                    // binding.
                    mailUserMessage.getTopSetEntity().setTime(System.currentTimeMillis());
                    if (isChecked) {
                        mailUserMessage.getTopSetEntity().setTop(false);
                    } else {
                        mailUserMessage.getTopSetEntity().setTop(true);
                    }
                    // The change is wrapped as a DbUpdateObj of message type 1012 carrying the
                    // TopSetEntity in a Message, then queued on the application's task worker; the
                    // cast requires the application context to be a MyApplication.
                    DbUpdateObj dbUpdateObj = new DbUpdateObj();
                    dbUpdateObj.setMsgType(1012);
                    Message message = new Message();
                    message.obj = mailUserMessage.getTopSetEntity();
                    dbUpdateObj.setMsg(message);
                    ((MyApplication) context.getApplicationContext()).getTaskWorker().enqueue(new DbUpdateObjHandler(context.getApplicationContext(), dbUpdateObj));
                    // After the store is queued, an EventBus event with the set-top action tells
                    // subscribers that this message changed.
                    EventBus.getDefault().post(new MailMsgUpdateEvent(mailUserMessage, MailMsgUpdateEvent.ACTION_MAIL_UPDATE_SETTOP));
                }
            });
        }
    }

    /**
     * Fills a linked-user row from the Name that FileTypeUtil derives from the user, choosing
     * between a loaded image, a resource icon or a plain color.
     */
    private void bindLinkUser(ViewHolder holder, LinkUser linkUser) {
        Name name = FileTypeUtil.getNameFromUser(linkUser);
        holder.headiconName.setText(name.getName());
        // Clearing the tag and bitmap first means a load still running for this view's previous
        // user fails the tag check in imageLoadingListener and cannot overwrite this row.
        holder.headIcon.setTag("");
        holder.headIcon.setImageBitmap(null);
        // num is shown only when the role is 0; INVISIBLE keeps its space, so the row layout does
        // not shift.
        if (linkUser.getRole() == 0) {
            holder.num.setVisibility(View.VISIBLE);
        } else {
            holder.num.setVisibility(View.INVISIBLE);
        }
        holder.headIcon.setImageBitmap(null);
        // For an image avatar the initials text is cleared. A network path goes through
        // ImageLoader; otherwise the local head path goes through AttahcImgLoader. In both cases
        // the tag is set to the path the listener compares.
        if (name.isShowImg()) {
            holder.headiconName.setText("");
            if (name.getNetPath() != null) {
                holder.headIcon.setTag(name.getNetPath());
                ImageLoader.getInstance().displayImage(name.getNetPath(),
                        holder.headIcon, displayOptions, imageLoadingListener);
            } else {
                holder.headIcon.setTag(name.getHeadPath());
                AttahcImgLoader.displayImage(name.getHeadPath(), holder.headIcon,
                        displayOptions, imageLoadingListener);
            }
        } else {
            // Without an image, resource 0 clears the icon so only the background color shows;
            // otherwise the resource icon is drawn over that color.
            if (name.isShowColor()) {
                holder.headIcon.setImageResource(0);
                holder.headIcon.setBackgroundColor(name.getColor());
            } else {
                holder.headIcon.setImageResource(name.getRes());
                holder.headIcon.setBackgroundColor(name.getColor());
            }
        }
        holder.name.setText(linkUser.getUserVirtualName());
        holder.content.setText(linkUser.getEmail());
        holder.createrIcon.setVisibility(View.INVISIBLE);
        holder.name.setTextColor(context.getResources().getColor(
                R.color.mainMailItem_title_textColor));
        holder.content.setTextColor(context.getResources().getColor(
                R.color.mainMailItem_content_textColor));
    }


    class ViewInfoHolder {
        @BindView(R.id.headIcon)
        CircleImageView headIcon;
        @BindView(R.id.theme_modify_imgView)
        ImageView themeModifyImgView;
        @BindView(R.id.vital_name)
        TextView vitalName;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.toEmail)
        RelativeLayout toEmail;
        @BindView(R.id.toEmailtxt)
        TextView toEmailtxt;
        @BindView(R.id.toAttach)
        RelativeLayout toAttach;
        @BindView(R.id.toMeet)
        RelativeLayout toMeet;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.text)
        TextView topSetText;
        @BindView(R.id.switchButton1)
        SwitchButton switchButton1;
        @BindView(R.id.personNumTitle)
        TextView personNumTitle;

        ViewInfoHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for a linked-user row; its avatar id is headicon, not the header's headIcon.
     */
    class ViewHolder {
        @BindView(R.id.headicon)
        CircleImageView headIcon;
        @BindView(R.id.headiconName)
        TextView headiconName;
        @BindView(R.id.createrIcon)
        ImageView createrIcon;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.content)
        TextView content;
        @BindView(R.id.num)
        TextView num;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    private DisplayImageOptions displayOptions;
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        // On failure the default head image is set directly on the view.
        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            ((ImageView) view).setImageResource(R.drawable.head_default);

        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // The bitmap is applied only if the view is still tagged with this URI, so a recycled
            // row does not show another user's avatar; a null URI is applied without the check.
            if (imageUri == null || imageUri.equals(view.getTag())) {
                if (view != null) {
                    ((ImageView) view).setImageBitmap(loadedImage);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    public MailUserMessage getMailUserMessage() {
        return mailUserMessage;
    }

    /**
     * Only stores the message; the header reads it on its next bind.
     */
    public void setMailUserMessage(MailUserMessage mailUserMessage) {
        this.mailUserMessage = mailUserMessage;
    }
}
