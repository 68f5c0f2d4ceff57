/*
 * Lists users with an avatar, name and email, a number view shown when role is 0, and a creator
 * icon for the user whose email matches creatorEmail. Each avatar comes from FileTypeUtil's Name
 * for the user. It is either loaded from a network or local path through Universal Image Loader or
 * AttahcImgLoader, or drawn from a colour and a resource. The image view's tag holds the path it
 * currently expects, and the shared loading listener applies a loaded bitmap only when that tag
 * still matches, so a recycled row doesn't show another user's picture.
 */
package com.fendanix.hiibook.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.model.Name;
import com.fendanix.hiibook.utils.AttahcImgLoader;
import com.fendanix.hiibook.utils.FileTypeUtil;

import java.util.List;

public class MeetPersonsAdapter extends BaseAdapter {
    private String logTag = "MeetPersonsAdapter";
    private Context context;
    private LayoutInflater inflater = null;
    private List<LinkUser> users;
    /**
     * Empty by default, so no row is marked as creator until setCreatorEmail supplies a matching
     * email. It must stay non-null, because every bind calls contentEquals on it.
     */
    private String creatorEmail = "";

    private DisplayImageOptions displayOptions;
    /**
     * Shared by all rows, and it relies on the tag each bind puts on the image view.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener(){

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // A load that finishes after the view was rebound to another path is dropped because
            // the tag no longer equals imageUri; a null imageUri skips this check.
            if( imageUri == null || imageUri.equals( view.getTag() ) ){
                if ( view != null ){
                    ((ImageView) view).setImageBitmap( bitmap );
                }
            }
        }

        // Any failure shows the default head image.
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ((ImageView) view).setImageResource(R.drawable.head_default);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }
    };

    private class ViewHolder {
        public TextView nameView;
        public TextView contentView;
        public TextView numView;
        public TextView headIconName;
        public ImageView headIcon;
        public ImageView creatorIcon;
    }

    public MeetPersonsAdapter(Context ctx, List<LinkUser> users) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.users = users;
        // The default head shows while loading, for an empty URI and on failure. RGB_565 uses two
        // bytes per pixel instead of four, and EXACTLY decodes the image down to the target size.
        this.displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.head_default)
            .showImageForEmptyUri(R.drawable.head_default)
            .showImageOnFail(R.drawable.head_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY).build();
    }
    
    @Override
    public int getCount() {
        // users must be non-null.
        return this.users.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.linkman_itme, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.contentView = (TextView)convertView.findViewById(R.id.content);
            holder.numView = (TextView)convertView.findViewById(R.id.num);
            holder.headIconName = (TextView)convertView.findViewById(R.id.headiconName);
            holder.headIcon = (ImageView)convertView.findViewById(R.id.headicon);
            // CENTER_CROP fills the whole view, cropping the image's edges.
            holder.headIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.creatorIcon = (ImageView) convertView.findViewById(R.id.createrIcon);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Cleared first so a recycled row never keeps the previous user's text.
        holder.nameView.setText("");
        holder.contentView.setText("");
        holder.headIconName.setText("");
        bindViewHolder(holder, users.get(position));
        return convertView;
    }

    private void bindViewHolder(ViewHolder holder, LinkUser lm){
        Name name = FileTypeUtil.getNameFromUser(lm);
        holder.headIconName.setText(name.getName());
        // The empty tag makes any load still running for the row's previous user fail the
        // listener's match.
        holder.headIcon.setTag("");
        holder.headIcon.setImageBitmap(null);
        // Role 0 shows the number view; otherwise INVISIBLE hides it but keeps its space.
        if( lm.getRole() == 0 ){
            holder.numView.setVisibility(View.VISIBLE);
        } else {
            holder.numView.setVisibility(View.INVISIBLE);
        }

        holder.headIcon.setImageBitmap( null );
        if( name.isShowImg() ){
            holder.headIconName.setText("");
            // The network path takes precedence. The tag is set to the same string given to the
            // loader, so the listener's comparison succeeds.
            if( name.getNetPath() != null ){
                holder.headIcon.setTag(name.getNetPath());
                ImageLoader.getInstance().displayImage( name.getNetPath(), holder.headIcon, displayOptions, imageLoadingListener );
            } else {
                holder.headIcon.setTag(name.getHeadPath());
                AttahcImgLoader.displayImage( name.getHeadPath(), holder.headIcon, displayOptions, imageLoadingListener );
            }
        } else if( name.isShowColor() ) {
            // Resource 0 clears any image, so only the background colour shows.
            holder.headIcon.setImageResource(0);
            holder.headIcon.setBackgroundColor(name.getColor());
        } else {
            holder.headIcon.setImageResource( name.getRes() );
            holder.headIcon.setBackgroundColor( name.getColor() );
        }

        holder.nameView.setText(lm.getUserVirtualName());
        holder.contentView.setText(lm.getEmail());

        // Colours are set in both branches because a recycled row may still carry the creator
        // colours.
        if( creatorEmail.contentEquals( lm.getEmail() ) ){
            holder.creatorIcon.setVisibility( View.VISIBLE );
            holder.nameView.setTextColor( context.getResources().getColor( R.color.meet_allperson_creater_textColor ) );
            holder.contentView.setTextColor( context.getResources().getColor( R.color.meet_allperson_creater_textColor));
        } else {
            holder.creatorIcon.setVisibility( View.INVISIBLE );
            holder.nameView.setTextColor( context.getResources().getColor( R.color.mainMailItem_title_textColor ) );
            holder.contentView.setTextColor( context.getResources().getColor( R.color.mainMailItem_content_textColor ) );
        }
    }

    public void setCreatorEmail(String creatorEmail) {
        this.creatorEmail = creatorEmail;
    }
}
