/*
 * Turns a list of DiscoverReadyReleaseBean items into list rows, reading each row's content from
 * the item's DiscoveryPost and its send status from the bean itself. getView inflates a row, binds
 * its views through ViewHolder, and fills in the scope colour, avatar, name and company, praise
 * count, text, status line, image grid and first attachment. Tapping the attachment area wraps
 * that file in a MailUserMessage with one MailAttachment and opens SelectSeeMethodsAttachActiviy.
 * appendData grows the items list inherited from BaseListAdapter and asks the list to redraw.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.SelectSeeMethodsAttachActiviy;
import com.fendanix.hiibook.entitys.DiscoverReadyReleaseBean;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.DiscoveryFile;
import com.fendanix.hiibook.model.DiscoveryPost;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.ImageInfo;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.NineGridView;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.preview.NineGridViewClickAdapter;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.widgets.expandtextview.ExpandableTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DiscoverReadyRealseAdapter extends BaseListAdapter<DiscoverReadyReleaseBean> {

    public static final int VIEW_TYPE_0 = 0;
    public static final int VIEW_TYPE_1 = 1;
    public static final int VIEW_TYPE_2 = 2;
    public static final int VIEW_TYPE_3 = 3;


    public DiscoverReadyRealseAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row and a new ViewHolder are made on every call instead of reusing convertView, so
        // every view starts from the layout's defaults.
        convertView = activity.getLayoutInflater().inflate(R.layout.item_find_eggs, parent, false);
        final ViewHolder holder = new ViewHolder(convertView);

        // The scope icon is always hidden; scope is shown only through the colour of colorTagView.
        holder.imvScope.setVisibility(View.GONE);

        final DiscoveryPost discoveryPost = items.get(position).getDiscoveryPost();

        // Scope 0 selects the internal tag colour and 1 the personal one; null or any other value
        // leaves the layout's default background.
        if (discoveryPost.getScope() != null) {
            if (discoveryPost.getScope() == 0) {
                holder.colorTagView.setBackgroundResource(R.color.user_type_internal_tag);
            } else if (discoveryPost.getScope() == 1){
                holder.colorTagView.setBackgroundResource(R.color.user_type_personal_tag);
            }
        }

        //设置头像
        if (discoveryPost.getContacts() != null) {
            // The avatar is loaded only for a non-empty portrait path; otherwise the image from
            // the layout stays.
            if (!StringUtils.isEmpty(discoveryPost.getContacts().portraitPath)) {
                ImageLoadProxy.displayImage(discoveryPost.getContacts().portraitPath == null ? null:discoveryPost.getContacts().portraitPath, holder.imvAvatar);
            }
        }

        //设置显示名称
        String name = "";
        // The name starts as the contact's email and is replaced by rname when that is non-empty,
        // so a contact with both shows the real name. With no contacts the name stays empty and
        // the company view keeps its layout visibility.
        if (discoveryPost.getContacts() != null) {
            String company = discoveryPost.getContacts().companyName;
            //显示个人名称，如果没有名称就显示邮箱
            name = discoveryPost.getContacts().email;
            String realName = discoveryPost.getContacts().rname;
            if (!StringUtils.isEmpty(realName)) {
                name = realName;
            }
            if (!StringUtils.isEmpty(company)) {
                holder.tvCompanyName.setVisibility(View.VISIBLE);
                holder.tvCompanyName.setText(company);
            } else {
                holder.tvCompanyName.setVisibility(View.GONE);
            }
        }
        holder.tvName.setText(name);

        // The count is turned into a String because TextView.setText with an int would treat the
        // number as a string resource id.
        holder.tvCount.setText(String.valueOf(discoveryPost.getPraiseCount()));
        holder.textContent.setText(discoveryPost.getContent(), position);
        // Status 1 shows the sending text and 3 shows the send-failed/resend text; any other
        // status leaves tv_time as the layout has it.
        if (items.get(position).getStatus()== 1) {
            holder.tvTimeView.setText(ResourceUtils.getString(R.string.discover_release_sending));
        } else if (items.get(position).getStatus()== 3) {
            holder.tvTimeView.setText(ResourceUtils.getString(R.string.discover_release_send_fail_resend));
        }

        if (discoveryPost != null) {
            holder.imvColorfulEgg.setVisibility(View.GONE);
            holder.viewDianZan.setVisibility(View.VISIBLE);
            // An isPraise of 1 shows the filled icon and turns clicks off; null or any other value
            // shows the empty icon and leaves it clickable.
            if (discoveryPost.getIsPraise() !=null &&  discoveryPost.getIsPraise() == 1) {
                holder.imvDianZan.setImageResource(R.drawable.explor_love_on);
                holder.imvDianZan.setClickable(false);
            } else {
                holder.imvDianZan.setClickable(true);
                holder.imvDianZan.setImageResource(R.drawable.start00);
            }
        }

        ArrayList<ImageInfo> imageInfo = new ArrayList<>();

        //显示九宫格,只显示图片文件
        List<DiscoveryFile> fileList = discoveryPost.getFileList();
        // The grid is made visible whenever the file list is non-empty, but only files of type 7
        // go into imageInfo, and the grid only gets an adapter in the msgType 1 branch below.
        if (fileList != null && fileList.size() > 0) {
            holder.viewNineGrid.setVisibility(View.VISIBLE);

            for (DiscoveryFile file : fileList) {
                if (file.getFileType() == 7){
                    ImageInfo info = new ImageInfo();
                    info.setNativeUrl(file.getFilePath());
                    info.setNativeBigImageUrl(file.getFilePath());
                    imageInfo.add(info);
                }
            }

        } else {
            holder.viewNineGrid.setVisibility(View.GONE);
        }

        //附件
        DiscoveryFile file = null;
        List<DiscoveryFile> attaList = discoveryPost.getAttaList();
        // Only the first attachment is shown and opened; any further attachments are not
        // displayed.
        if (attaList != null && attaList.size() > 0) {
            file = attaList.get(0);
        }
        if (file != null) {
            holder.docContainer.setTag(file);
            // Read back into a final local so the click listener can capture it; it is the same
            // object as file.
            final DiscoveryFile doc = (DiscoveryFile) holder.docContainer.getTag();
            holder.docContainer.setVisibility(View.VISIBLE);

            // The item's id is captured here so that the listener can store it as the attachment's
            // rly_msgId.
            final int rlyMsgId = items.get(position).getId();
            holder.docContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MailUserMessage message = new MailUserMessage();
                    message.setTo(false);
                    List<MailAttachment> attachments = new ArrayList<>();
                    MailAttachment attachment = new MailAttachment();
                    attachment.setServerPaht(doc.getFilePath());
                    attachment.setPath(doc.getFilePath());
                    attachment.setType(doc.getFileType());
                    attachment.setName(doc.getFileName());
                    attachment.setRly_msgId(rlyMsgId);
                    attachment.setStatus(2);
                    // The size string is parsed as a double and truncated, so "1024.7" becomes
                    // 1024. A string that does not parse throws, the exception is caught, and the
                    // size is left unset.
                    if (!TextUtils.isEmpty(doc.getFileSize())) {
                        try {
                            double fileSize = Double.parseDouble(doc.getFileSize());
                            int size = (int)fileSize;
                            attachment.setSize(size);
                        } catch (Exception e){
                        }
                    }
                    attachments.add(attachment);
                    message.setAttachs(attachments);
                    activity.startActivity(SelectSeeMethodsAttachActiviy.createIntent(
                            activity, message, attachment, true));
                }
            });

        } else {
            holder.docContainer.setVisibility(View.GONE);
        }

        // For msgType 1 the ad image and label are hidden and the grid is forced visible with the
        // type-7 images, even when the file list was empty and imageInfo has nothing in it. For
        // other types the grid gets no adapter here.
        if (discoveryPost.getMsgType() == 1) {
            holder.imv_adv.setVisibility(View.GONE);
            holder.imvAdlabel.setVisibility(View.GONE);
            holder.viewNineGrid.setVisibility(View.VISIBLE);
            holder.viewNineGrid.setAdapter(new NineGridViewClickAdapter(activity, imageInfo));
        }
        return convertView;
    }


    /**
     * Formats epoch milliseconds as year-month-day with 24-hour time, using the device's default
     * time zone and locale.
     */
    private String formatTime(final long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }

    /**
     * ButterKnife fills these fields through DiscoverReadyRealseAdapter$ViewHolder_ViewBinding,
     * which assigns them directly, so they must not be private.
     */
    static class ViewHolder {

        @BindView(R.id.imv_avatar)
        CircleImageView imvAvatar;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_company_name)
        TextView tvCompanyName;
        @BindView(R.id.tv_count)
        TextView tvCount;
        @BindView(R.id.tv_content)
        ExpandableTextView textContent;
        @BindView(R.id.view_nine_grid)
        NineGridView viewNineGrid;
        @BindView(R.id.imv_color_egg)
        ImageView imvDianZan;
        @BindView(R.id.imv_ad)
        ImageView imv_adv;
        @BindView(R.id.imv_scope)
        ImageView imvScope;
        @BindView(R.id.tv_time)
        TextView tvTimeView;
        @BindView(R.id.imv_colorful_egg)
        ImageView imvColorfulEgg;
        @BindView(R.id.view_dian_zan_count)
        View viewDianZan;
        @BindView(R.id.imv_ad_label)
        ImageView imvAdlabel;

        @BindView(R.id.doc_img)
        ImageView docImg;
        @BindView(R.id.doc_type_tv)
        TextView docTypeTv;
        @BindView(R.id.doc_container)
        LinearLayout docContainer;
        @BindView(R.id.color_tag_view)
        View colorTagView;

        /**
         * Binding fails if the inflated layout lacks any of the ids annotated above.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * A null list adds nothing, but notifyDataSetChanged still runs, so the list redraws either
     * way.
     */
    public void appendData(List<DiscoverReadyReleaseBean> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

}
