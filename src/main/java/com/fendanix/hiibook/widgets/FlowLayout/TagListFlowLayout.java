/*
 * Shows discover tags as inflated chip views wrapped by the flow layout and forwards their taps
 * and long presses to one listener set through setTagClickListener. Each constructor creates the
 * inflater first, which addTag relies on. addTag builds one view per tag, keeps the model on it as
 * its view tag and puts the tag's content in its text view.
 */
package com.fendanix.hiibook.widgets.FlowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.model.DiscoverTagModel;

public class TagListFlowLayout extends FlowLayout implements View.OnClickListener {

    private LayoutInflater inflater;

    private MailPersonsFlowLayout.OnTagClickListener tagClickListener;

    public void setTagClickListener(MailPersonsFlowLayout.OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public TagListFlowLayout(Context context) {
        super(context);
        initInflater(context);
    }

    public TagListFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflater(context);
    }

    public TagListFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflater(context);
    }

    private void initInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null tags are skipped. Each call adds one more view, so adding the same model twice gives
     * two views.
     */
    public void addTag(DiscoverTagModel tag) {
        if (tag == null) {
            return;
        }
        // With a null parent the XML root's layout params are dropped, so addView gives the chip
        // the flow layout's default params.
        View tagView = inflater.inflate(R.layout.layout_tag_discover_release, null);
        tagView.setTag(tag);
        TextView tv = (TextView) tagView.findViewById(R.id.text);
        tv.setText(tag.getContent());
        tagView.setOnClickListener(this);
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
     * One handler serves every chip. The receiver can get the DiscoverTagModel back from the view
     * with getTag.
     */
    @Override
    public void onClick(View v) {
        if (tagClickListener != null) {
            tagClickListener.onTagClick(v);
        }
    }

    /**
     * Callback pair for a tap and a long press on a tag view.
     */
    public static interface OnTagClickListener {
        void onTagClick(View view);

        void onTagLongClick(View view);
    }
}
