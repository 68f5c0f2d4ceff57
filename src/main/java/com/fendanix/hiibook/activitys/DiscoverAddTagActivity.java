/*
 * Lets the user pick up to five tags and returns the picked tags to the calling screen. Tags
 * already chosen arrive in an intent extra and are added to the edit layout first. Tags can then
 * be added by tapping one of the preset suggestions or by typing one and pressing Enter. Every
 * addition goes through addTag, which rejects empty text, duplicates and any tag past the limit.
 * selectedTags changes only through the edit layout's change callback, and the save button sends
 * that list back under the same extra key.
 */
package com.fendanix.hiibook.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.model.DiscoverTagModel;
import com.fendanix.hiibook.model.ResultCode;
import com.fendanix.hiibook.utils.ToastUtil;
import com.fendanix.hiibook.views.EditTagLayout;
import com.fendanix.hiibook.widgets.FlowLayout.MailPersonsFlowLayout;
import com.fendanix.hiibook.widgets.FlowLayout.TagListFlowLayout;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import java.util.ArrayList;

/**
 * 增加标签
 */

public class DiscoverAddTagActivity extends BaseActivity
{
    /**
     * The same key is used to read the incoming tags and to write the result, so a caller reads
     * its answer from the key it sent.
     */
    public static final String extraSelTag = "extra_sel_tag";

    @BindView(R.id.header_bar)
    TitleHeaderBar headerBar;

    @BindView(R.id.tagListFlowView)
    TagListFlowLayout tagListFlowView;

    @BindView(R.id.et_tag_layout)
    EditTagLayout editTagLayout;

    private AutoCompleteTextView tagInput;

    private ArrayList<DiscoverTagModel> initialTags;
    /**
     * selectedTags stays null until the edit layout first reports a change, so saving before any
     * change returns a null list.
     */
    private ArrayList<DiscoverTagModel> selectedTags;

    private String[] presetTags = new String[]{"90后","化妆品","行政","购物","保险","销售","健康养生保健","健身","美容和养颜","互联网"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_addtag_layout);
        ButterKnife.bind(this);
        // If there are no extras, initialTags stays null and the loop that adds initial tags is
        // skipped.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            initialTags = extras.getParcelableArrayList(extraSelTag);
        }
        initViews();
    }

    private void initViews()
    {
        headerBar.setTitle(getString(R.string.discover_tag_title));
        headerBar.setRightImageResource(R.drawable.button_personal_mdfsave_sel);
        // Saving returns the list with ResultCode.SELECT_CUSTOM_TAG and closes the screen; leaving
        // any other way sets no result here.
        headerBar.setRightImageClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(extraSelTag,selectedTags);
                setResult(ResultCode.SELECT_CUSTOM_TAG,intent);
                finish();
            }
        });
        editTagLayout.setTag_layout_id(R.layout.layout_item_tag);
        // The input box is inflated with no parent and then added as a child of the tag layout, so
        // it sits inside the tag row.
        tagInput = (AutoCompleteTextView) LayoutInflater.from(this).inflate(R.layout.layout_edit_tag, null);
        editTagLayout.addView(tagInput);
        editTagLayout.setListener(new EditTagLayout.OnTagClickListener()
        {
            @Override
            public void onTagClick(View tag) {

            }

            @Override
            public void onTagLongClick(View tag) {

            }

            @Override
            public void onTagChanged(View tag, EditTagLayout.Action action, Object data) {
                // The cast assumes that the callback data is a list of DiscoverTagModel; any other
                // type would throw ClassCastException here.
                selectedTags = (ArrayList<DiscoverTagModel>) data;
            }
        });

        // The change listener is set before the initial tags are added, so change callbacks raised
        // by those additions already update selectedTags.
        if (initialTags != null){
            for (DiscoverTagModel tagModel : initialTags)
            {
                addTag(tagModel.getContent());
            }
        }

        for (String tag : presetTags)
        {
            DiscoverTagModel tagModel = new DiscoverTagModel();
            tagModel.setContent(tag);
            tagModel.setTime(System.currentTimeMillis());
            tagListFlowView.addTag(tagModel);
        }
        tagListFlowView.setTagClickListener(new MailPersonsFlowLayout.OnTagClickListener()
        {
            @Override
            public void onTagLongClick(View v)
            {

            }

            @Override
            public void onTagClick(View v)
            {
               // The suggestion model is read from the tapped view's tag; a view without one is
               // ignored.
               DiscoverTagModel tag = (DiscoverTagModel) v.getTag();
               if (tag != null)
               {
                   addTag(tag.getContent());
               }
            }
        });

        tagInput.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter on key-up adds the trimmed text and clears the box even when the add
                // fails, but the key counts as consumed only when the add succeeds. Delete on
                // key-down with an empty box clicks the last tag in the layout instead.
                boolean cosume = false;
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
                {
                    String inputTag = tagInput.getText().toString().trim();
                    cosume =  addTag(inputTag);
                    tagInput.setText(null);
                } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && tagInput.getText().toString().trim().length() == 0){
                    editTagLayout.clickLastTag();
                    cosume = true;
                }
                return  cosume;
            }
        });
    }

    /**
     * Returns true only for non-empty text that is not yet in the layout while fewer than five
     * tags are selected. For example, with five selected a sixth shows a toast and returns false.
     * While selectedTags is still null, no limit is applied.
     */
    private boolean addTag(String tagText)
    {
        boolean addSuccess = false;
        if (!editTagLayout.containsTag(tagText) && !TextUtils.isEmpty(tagText))
        {
            if (selectedTags != null && selectedTags.size() >= 5)
            {
                ToastUtil.showShortToast(currentActivity,"不能超过5个标签哦!");
            }else {
                DiscoverTagModel tagModel = new DiscoverTagModel();
                tagModel.setContent(tagText);
                tagModel.setTime(System.currentTimeMillis());
                editTagLayout.addTag(tagModel);
                addSuccess = true;
            }
        }
        return  addSuccess;
    }
}
