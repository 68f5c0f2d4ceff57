package com.fendanix.hiibook.widgets.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.LinkUser;

/**
 * The recipients of a mail as a row of name tags (MaildetailsActivity). Each tag carries its
 * LinkUser as its view tag; a tap or long press on it goes to the listener with the tag view.
 */
public class MailPersonsFlowLayout extends FlowLayout {

    private LayoutInflater inflater;
    private OnTagClickListener tagClickListener;

    public MailPersonsFlowLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public MailPersonsFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public MailPersonsFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
    }

    public void setTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    /**
     * Adds a tag showing the user's name (mark name, user name or the address before '@').
     */
    public void addLinkUser(LinkUser linkUser) {
        View tagView = inflater.inflate(R.layout.layout_tag_discover_release, null);
        tagView.setTag(linkUser);
        ((TextView) tagView.findViewById(R.id.text)).setText(linkUser.getUserVirtualName());
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagClickListener != null) {
                    tagClickListener.onTagClick(v);
                }
            }
        });
        tagView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (tagClickListener != null) {
                    tagClickListener.onTagLongClick(v);
                }
                return true;
            }
        });
        addView(tagView);
    }

    /**
     * A tap and a long press on a tag: the same callbacks as TagListFlowLayout's tags.
     */
    public interface OnTagClickListener extends TagListFlowLayout.OnTagClickListener {
    }
}
