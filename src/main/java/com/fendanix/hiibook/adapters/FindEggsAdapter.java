/*
 * Fills the ListView rows of a feed of DiscoveryPost items. Each row shows the author's avatar,
 * name and company, the praise count, expandable text, a relative time, an image grid and the
 * first attachment; advert posts instead show a full-width banner. getView reuses a row's
 * ViewHolder through the view tag, resets the widgets whose state differs between posts, and then
 * sets them from the post. Taps on the report, praise and colour-egg icons go to one listener with
 * a CLICK_ code. Company links, banners and attachments start activities directly. addData appends
 * further posts and refreshes the list.
 */
package com.fendanix.hiibook.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.HtmlActivity;
import com.fendanix.hiibook.activitys.SelectSeeMethodsAttachActiviy;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.fragments.FindEggsFragment;
import com.fendanix.hiibook.model.DContacts;
import com.fendanix.hiibook.model.DiscoveryFile;
import com.fendanix.hiibook.model.DiscoveryPost;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.starter.kit.imageloader.ILFactory;
import com.fendanix.hiibook.starter.kit.widget.animations.FAImageView;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.ImageInfo;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.NineGridView;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.preview.NineGridViewClickAdapter;
import com.fendanix.hiibook.utils.DateUtils;
import com.fendanix.hiibook.utils.ScreenUtils;
import com.fendanix.hiibook.utils.StringUtils;
import com.fendanix.hiibook.utils.SystemUtils;
import com.fendanix.hiibook.utils.listener.OnClickFastListener;
import com.fendanix.hiibook.views.ImageLoadProxy;
import com.fendanix.hiibook.widgets.expandtextview.ExpandableTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FindEggsAdapter extends BaseListAdapter<DiscoveryPost> {
    /**
     * Action codes handed to the click listener, so one callback can tell which control was
     * tapped.
     */
    public static final int CLICK_COLOR_EGG = 0;
    public static final int CLICK_PRAISE = 1;
    public static final int CLICK_REPORT = 2;
    public static final int CLICK_DOC = 3;
    /**
     * Null until setOnColorEggsClickListener is called. Every forwarding handler checks it, so
     * without a listener those taps do nothing.
     */
    private FindEggsFragment.OnColorEggsClickListener colorEggsListener = null;
    /**
     * Banner width in pixels for advert posts, computed once in the constructor.
     */
    private int imageWidth = 0;
    /**
     * Top offset of a row, saved when its text expands; -1 means nothing is saved. There is one
     * value shared by all rows.
     */
    private int savedListTop = -1;
    public FindEggsAdapter(Activity context) {
        super(context);
        // The screen width minus twice what dip2px returns for 12. For example, a 1080 px screen
        // with dip2px giving 36 yields 1080 - 72 = 1008.
        imageWidth = ScreenUtils.getScreenWidth(context) - SystemUtils.dip2px(context, 12) * 2;
    }
    public void setOnColorEggsClickListener(FindEggsFragment.OnColorEggsClickListener listener) {
        this.colorEggsListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // A reused row already carries its holder in the tag set when that row was first inflated
        // below.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            // Passing parent with attachToRoot false gives correct layout params, while leaving it
            // to the ListView to add the row.
            view = activity.getLayoutInflater().inflate(R.layout.item_find_eggs, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        // Resets defaults because a recycled row may still show another post's state. The branches
        // below only switch on what this post needs.
        holder.imvScope.setVisibility(View.GONE);
        holder.advertLableTv.setVisibility(View.GONE);
        holder.reportImg.setVisibility(View.VISIBLE);
        holder.colorTagView.setBackgroundResource(R.color.user_type_personal_tag);
        holder.imvColorfulEgg.setVisibility(View.GONE);
        holder.viewDianZan.setVisibility(View.VISIBLE);
        // A null scope, or any value other than 0 or 1, keeps the personal tag colour set above.
        if(items.get(position).getScope() != null) {
            if (items.get(position).getScope() == 0) {
                holder.colorTagView.setBackgroundResource(R.color.user_type_internal_tag);
            } else if (items.get(position).getScope() == 1) {
                holder.colorTagView.setBackgroundResource(R.color.user_type_personal_tag);
            }
        }
        if (items.get(position).getContacts() != null) {
            // The avatar is loaded only for a non-empty path. Otherwise the image view is left as
            // it was.
            if (!StringUtils.isEmpty(items.get(position).getContacts().portraitPath)) {
                ImageLoadProxy.displayImage(items.get(position).getContacts().portraitPath == null ? null : items.get(position).getContacts().portraitPath, holder.imvAvatar);
            }
        }
        // The display name is rname when non-empty, else the contact's email. With no contact,
        // both name and company stay empty.
        String companyName = "";
        String rname = "";
        final DContacts contact = items.get(position).getContacts();
        if (contact != null) {
            companyName = contact.companyName;
            rname = contact.email;
            String realName = contact.rname;
            if (!StringUtils.isEmpty(realName)) {
                rname = realName;
            }
            if (!StringUtils.isEmpty(companyName)) {
                holder.tvCompanyName.setVisibility(View.VISIBLE);
                holder.tvCompanyName.setText(companyName);
                // The link icon and click handler are attached only when the contact has a site
                // URL. setBounds is required because setCompoundDrawables draws using the
                // drawable's own bounds.
                if (!TextUtils.isEmpty(contact.siteUrl)) {
                    Drawable img = activity.getResources().getDrawable(R.drawable.explor_link_small);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    holder.tvCompanyName.setCompoundDrawables(img, null, null, null);
                    holder.tvCompanyName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is checked again at tap time. The page opens in HtmlActivity
                            // with the company name as its title.
                            if (!TextUtils.isEmpty(contact.siteUrl)) {
                                Intent intent = new Intent(activity, HtmlActivity.class);
                                intent.putExtra("htmlpath", contact.siteUrl);
                                intent.putExtra("htmlpathtTitle", contact.companyName);
                                activity.startActivity(intent);
                            }
                        }
                    });
                } else {
                    holder.tvCompanyName.setCompoundDrawables(null, null, null, null);
                }
            } else {
                holder.tvCompanyName.setVisibility(View.GONE);
            }
        }
        holder.tvName.setText(rname);
        holder.tvCount.setText(String.valueOf(items.get(position).getPraiseCount()));
        holder.textContent.setText(items.get(position).getContent(), position);
        // On expand, stores the top of the row's root, four parents up from the text view. On
        // collapse, the list scrolls back so this row sits at that offset. The header count is
        // added because ListView positions include headers: position 2 with one header selects 3.
        holder.textContent.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if (isExpanded) {
                    // Reset before reading, so a null root leaves -1 and the later collapse does
                    // nothing.
                    savedListTop = -1;
                    View rootView = (View) textView.getParent().getParent().getParent().getParent();
                    if (rootView != null) {
                        savedListTop = rootView.getTop();
                    }
                } else if (savedListTop != -1) {
                    listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), savedListTop);
                }
            }
        });
        long time = items.get(position).getTime();
        holder.tvTimeView.setText(DateUtils.formatRelativeDate(new Date(time)));
        // Final copies for the anonymous listeners below, which capture them.
        final DiscoveryPost post = items.get(position);
        final int postId = post.getPostId();
        final ViewHolder finalHolder = holder;

        // Reports are forwarded with CLICK_REPORT and the icon view itself.
        holder.reportImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorEggsListener != null) {
                    colorEggsListener.onClick(post, CLICK_REPORT,
                            position, postId, finalHolder.reportImg);
                }
            }
        });
        holder.imvColorfulEgg.setVisibility(View.GONE);
        if (post != null) {
            // For egg posts, the praise block is replaced by the egg icon and the advert tag
            // colour is used. The closed-egg image shows while isCaidOpened is 0, and the opened
            // image for any other value.
            if (post.getIsCaid() != null && post.getIsCaid() == 1) {//彩蛋
                holder.imvColorfulEgg.setVisibility(View.VISIBLE);
                holder.viewDianZan.setVisibility(View.GONE);
                holder.colorTagView.setBackgroundResource(R.color.user_type_advert_tag);
                if (post.getIsCaidOpened() == 0) {
                    holder.imvColorfulEgg.setImageResource(R.drawable.explor_color_egg);
                } else {
                    holder.imvColorfulEgg.setImageResource(R.drawable.egg_open);
                }
                // An egg tap is forwarded with CLICK_COLOR_EGG and the egg view.
                holder.imvColorfulEgg.setOnClickListener(new OnClickFastListener() {
                    @Override
                    public void onSafeClick(View v) {
                        if (colorEggsListener != null) {
                            colorEggsListener.onClick(post, CLICK_COLOR_EGG,
                                    position, postId, finalHolder.imvColorfulEgg);
                        }
                    }
                });
            } else {
                holder.imvColorfulEgg.setVisibility(View.GONE);
                holder.viewDianZan.setVisibility(View.VISIBLE);
                // An already praised post gets the filled star. setClickable(false) stops a
                // listener left over from a recycled row from firing on touch.
                if (post.getIsPraise() != null && post.getIsPraise() == 1) {
                    holder.imvDianZan.setImageResource(R.drawable.start22);
                    holder.imvDianZan.setClickable(false);
                } else {
                    // Clickable is set before the listener; setOnClickListener would also make the
                    // view clickable. The tap forwards CLICK_PRAISE.
                    holder.imvDianZan.setClickable(true);
                    holder.imvDianZan.setImageResource(R.drawable.start00);
                    holder.imvDianZan.setOnClickListener(new OnClickFastListener() {
                        @Override
                        public void onSafeClick(View v) {
                            if (colorEggsListener != null) {
                                colorEggsListener.onClick(post, CLICK_PRAISE, position
                                        , postId, finalHolder.imvDianZan);
                            }
                        }
                    });
                }
            }
        }
        //九宫格
        ArrayList<ImageInfo> newList = new ArrayList<>();
        // Only files of type 7 go into the grid, each with its thumbnail URL, full-size URL and
        // size. The grid is shown whenever the list is non-empty, even if no entry has type 7.
        List<DiscoveryFile> fileList = items.get(position).getFileList();
        if (fileList != null && fileList.size() > 0) {
            holder.viewNineGrid.setVisibility(View.VISIBLE);
            for (DiscoveryFile file : fileList) {
                if (file.getFileType() == 7) {
                    ImageInfo info = new ImageInfo();
                    info.setThumbnailUrl(file.getThumbnail());//缩略图
                    info.setBigImageUrl(file.getFilePath());//大图
                    // The height is parsed before the width. A bad height leaves both unset; a bad
                    // width leaves only the width unset. The image is added either way.
                    try {
                        info.setImageViewHeight(Integer.parseInt(file.getHeight()));//高度设置
                        info.setImageViewWidth(Integer.parseInt(file.getWidth()));//宽度设置
                    } catch (Exception e) {
                    }
                    newList.add(info);
                }
            }
        } else {
            holder.viewNineGrid.setVisibility(View.GONE);
        }
        // Only the first attachment is shown, and its whole container is hidden when there is
        // none.
        DiscoveryFile fileTag = null;
        //显示附件
        List<DiscoveryFile> attaList = items.get(position).getAttaList();
        if (attaList != null && attaList.size() > 0) {
            fileTag = attaList.get(0);
        }
        if (fileTag != null) {
            // The tag is read straight back, so finalFileTag is the same first attachment.
            holder.docContainer.setTag(fileTag);
            final DiscoveryFile finalFileTag = (DiscoveryFile) holder.docContainer.getTag();
            holder.docContainer.setVisibility(View.VISIBLE);
            // A tap wraps the attachment in a one-item MailUserMessage, carrying the post id as
            // the message id, and opens SelectSeeMethodsAttachActiviy with it.
            holder.docContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MailUserMessage mailUserMessage = new MailUserMessage();
                    mailUserMessage.setTo(true);
                    List<MailAttachment> mailAttachments = new ArrayList<>();
                    MailAttachment mailAttachment = new MailAttachment();
                    mailAttachment.setServerPaht(finalFileTag.getFilePath());
                    mailAttachment.setType(finalFileTag.getFileType());
                    mailAttachment.setName(finalFileTag.getFileName());
                    mailAttachment.setRly_msgId(post.getPostId());
                    // The size is parsed as a double and truncated, so "2048.7" becomes 2048. A
                    // size that fails to parse leaves the size unset.
                    if (!TextUtils.isEmpty(finalFileTag.getFileSize())) {
                        try {
                            mailAttachment.setSize((int) Double.parseDouble(finalFileTag.getFileSize()));
                        } catch (Exception e) {

                        }
                    }
                    mailAttachments.add(mailAttachment);
                    mailUserMessage.setAttachs(mailAttachments);
                    activity.startActivity(SelectSeeMethodsAttachActiviy.createIntent(activity, mailUserMessage,
                            mailAttachment, true));
                }
            });
        } else {
            holder.docContainer.setVisibility(View.GONE);
        }
        // msgType 1 shows the grid. msgType 3 shows the banner and advert label and hides praise,
        // report and grid. Other types with no grid images hide the banner.
        if (items.get(position).getMsgType() == 1) {//普通
            holder.imv_adv.setVisibility(View.GONE);
            holder.advertLableTv.setVisibility(View.GONE);
            holder.viewNineGrid.setVisibility(View.VISIBLE);
            holder.viewNineGrid.setAdapter(new NineGridViewClickAdapter(activity, newList));
        } else if (items.get(position).getMsgType() == 3) {//广告
            holder.imv_adv.setVisibility(View.VISIBLE);
            holder.advertLableTv.setVisibility(View.VISIBLE);
            holder.viewDianZan.setVisibility(View.GONE);
            holder.reportImg.setVisibility(View.GONE);
            holder.viewNineGrid.setVisibility(View.GONE);
            if (newList != null && newList.size() > 0) {
                RelativeLayout.LayoutParams layout = null;
                int imageH = 0;
                // Scales the first image's aspect ratio to imageWidth with integer division: 1008
                // * 600 / 1200 = 504. A zero width means no size is known, which leads to the
                // fixed-height branch.
                if (newList.get(0).getImageViewWidth() != 0) {//图片大小信息可用
                    imageH = imageWidth * (newList.get(0).getImageViewHeight()) / newList.get(0).getImageViewWidth();
                }
                // The cast requires the banner's parent in the row layout to be a RelativeLayout.
                layout = (RelativeLayout.LayoutParams) holder.imv_adv.getLayoutParams();
                if (imageH != 0) {
                    layout.width = imageWidth;
                    layout.height = imageH;
                    holder.imv_adv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    layout.width = imageWidth;
                    layout.height = SystemUtils.dip2px(activity, 160);
                    holder.imv_adv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                holder.imv_adv.setLayoutParams(layout);

                //加载图片
                ILFactory.getLoader().loadImage(holder.imv_adv, newList.get(0).thumbnailUrl, null);
            }

            // Captured for the click. The page title is the company name set above, which stays
            // empty when the post has no contact.
            final String href = items.get(position).getHref();
            final String company = companyName;
            holder.imv_adv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到广告连接
                    if (!StringUtils.isEmpty(href)) {
                        Intent intent = new Intent(activity, HtmlActivity.class);
                        intent.putExtra("htmlpath",href);
                        intent.putExtra("htmlpathtTitle",company);
                        activity.startActivity(intent);
                    }
                }
            });

        } else if (newList.size() == 0) {//文字
            holder.imv_adv.setVisibility(View.GONE);
            holder.advertLableTv.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone and locale.
     */
    private String formatTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(time);
    }
    /**
     * A null list adds nothing, but the list is still refreshed.
     */
    public void addData(List<DiscoveryPost> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * ButterKnife.bind fills these fields from the row, matching each one by the id in its
     * annotation.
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
        FAImageView imvDianZan;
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
        @BindView(R.id.report_img)
        ImageView reportImg;
        @BindView(R.id.advert_lable_tv)
        TextView advertLableTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
