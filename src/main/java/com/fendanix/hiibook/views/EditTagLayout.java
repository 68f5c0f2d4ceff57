package com.fendanix.hiibook.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.model.DiscoverTagModel;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowEditLayout;

/**
 * interest tag Layout
 */
public class EditTagLayout extends FlowEditLayout {
	/**
	 * flag to show indentify add tag
	 * 
	 */
	public enum Action {
		addTag, removeTag
	}

	/* list contain all tag view */
	private List<View> tagViews = new ArrayList<View>();

	/** recycledViews of tag */
	private List<View> recycledViews = new ArrayList<View>();

	/** the tag view */
	private List<View> pendingViews = new ArrayList<View>();

	/** list of check tag */
	private List<DiscoverTagModel> selectedTags = new ArrayList<DiscoverTagModel>();

	/** tag click listener */
	private OnTagClickListener tagClickListener;

	/** layout iflater */
	private LayoutInflater inflater;

	private int tagLayoutId = 0;

	/* constructor with 3 param */
	public EditTagLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/* constructor with 2 param */
	public EditTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/* constructor with 1 param */
	public EditTagLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * init data
	 * 
	 * @param context
	 */
	private void init(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public int getTag_layout_id() {
		return tagLayoutId;
	}

	public void setTag_layout_id(int tagLayoutId) {
		this.tagLayoutId = tagLayoutId;
	}

	/**
	 * set tag click listener
	 * 
	 * @param listener
	 */
	public void setListener(OnTagClickListener listener) {
		tagClickListener = listener;
	}

	/**
	 * add tagView into Layout
	 * 
	 * @param tagView
	 */
	private void addTagView(View tagView) {
		// Inserts just before the last child, so the last child always stays after every tag. With
		// no children the index is -1, which appends.
		addView(tagView, getChildCount() - 1);
		tagViews.add(tagView);
		if (tagClickListener != null) {
			tagClickListener.onTagChanged(tagView, Action.addTag, getSelectedData());
		}
	}

	/**
	 * add a tag into layout
	 * 
	 * @param tag
	 */
	public void addTag(DiscoverTagModel tag) {
		addTagView(createTagView(tag));
	}

	/**
	 * set data into Layout
	 * 
	 * @param data
	 */
	public void setTags(List<DiscoverTagModel> data) {
		// Clearing first also empties recycledViews, so every tag set here is freshly inflated. A
		// null list or a tag that throws ends the loop quietly, and tags added before it stay.
		clear();
		try {

			for (DiscoverTagModel tag : data) {
				addTag(tag);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * check is exist the same tag
	 * 
	 * @param tag
	 * @return boolean
	 */
	public boolean containsTag(String tag) {
		synchronized (tagViews) {
			if (!TextUtils.isEmpty(tag)) {
				for (int i = 0; i < tagViews.size(); i++) {
					DiscoverTagModel model = (DiscoverTagModel) tagViews.get(i).getTag();
					// Only the query is trimmed, not the stored content. The match is exact and
					// case-sensitive.
					if (model != null && model.getContent().contentEquals(tag.trim())) {
						return true;
					}
				}
			}

			return false;
		}
	}

	public void clickLastTag() {
		final int size = getChildCount();
		if (size > 1) {
			// Index size - 2 is the last tag, because the last child is always kept after the
			// tags.
			View v = getChildAt(size - 2);
			if (v != null) {
				v.performClick();
			}
		}
	}

	public void removeTagByContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			for (int i = 0; i < tagViews.size(); i++) {
				DiscoverTagModel model = (DiscoverTagModel) tagViews.get(i).getTag();
				if (model != null && model.getContent().contentEquals(content.trim())) {
					removeTag(tagViews.get(i));
				}
			}

		}
	}

	/**
	 * removTag from Layout
	 * 
	 * @param view
	 */
	public void removeTag(View view) {
		synchronized (tagViews) {
			if (view != null) {
				if (tagViews.contains(view)) {
					// The view goes to recycledViews only after leaving the layout, so
					// createTagView can reuse it. The listener gets the selection rebuilt after
					// removal.
					pendingViews.remove(view);
					removeView(view);
					tagViews.remove(view);
					recycledViews.add(view);
					if (tagClickListener != null) {
						tagClickListener.onTagChanged(view, Action.removeTag, getSelectedData());
					}
				}
			} else {
				// delete last element
				if (tagViews.size() > 0) {
					View lastView = tagViews.remove(tagViews.size() - 1);
					pendingViews.remove(lastView);
					removeView(lastView);
					recycledViews.add(lastView);
					if (tagClickListener != null) {
						tagClickListener.onTagChanged(lastView, Action.removeTag, getSelectedData());
					}
				}
			}
		}
	}

	/**
	 * get a delete tag
	 * 
	 * @return View
	 */
	public View getCacheDelView() {
		synchronized (recycledViews) {
			View view = null;
			if (recycledViews.size() > 0) {
				// The oldest recycled view is reused first. Its tag is cleared so it carries no
				// stale model until createTagView sets a new one.
				view = recycledViews.remove(0);
				view.setTag(null);
			}
			return view;
		}

	}

	/**
	 * get the selected tag data
	 * 
	 * @return List<DiscoverTagModel>
	 */
	public List<DiscoverTagModel> getSelectedData() {
		// The same list instance is rebuilt in place on every call, so a caller holding an earlier
		// result sees it change.
		selectedTags.clear();
		for (View tagView : tagViews) {
			if (tagView != null) {
				DiscoverTagModel tag = (DiscoverTagModel) tagView.getTag();
				if (tag != null) {
					selectedTags.add(tag);
				}
			}
		}
		return selectedTags;
	}

	/**
	 * clear all tag Data
	 */
	public void clear() {
		// Removes children 0 to size - 2 and keeps the last child, matching the insert index in
		// addTagView.
		tagViews.clear();
		pendingViews.clear();
		final int size = getChildCount();
		if (size > 1) {
			removeViews(0, size - 1);
		}
		recycledViews.clear();
		selectedTags.clear();
	}

	/**
	 * create tagView and all tag have listener
	 * 
	 * @param tag
	 * @return View
	 */
	private View createTagView(DiscoverTagModel tag) {
		// Recycled views keep the click listener set when they were first inflated, so it is
		// attached only on fresh inflation.
		View view = getCacheDelView();
		if (view == null) {

			// tagLayoutId must be set before the first tag is added, and that layout must contain
			// R.id.tag_text.
			view = inflater.inflate(tagLayoutId, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Clicking a tag removes it, then clears focus from this layout and from its
					// last child.
					removeTag(v);
					EditTagLayout.this.clearFocus();
					int childCount = EditTagLayout.this.getChildCount();
					if (childCount > 0) {
						View lastView = EditTagLayout.this.getChildAt(childCount - 1);
						if (lastView != null) {
							lastView.clearFocus();
						}
					}
				}
			});
		}
		view.setTag(tag);
		TextView tagTextView = (TextView) view.findViewById(R.id.tag_text);
		tagTextView.setText(tag.getContent());
		return view;
	}

	public interface OnTagClickListener {
		void onTagChanged(View view, Action action, Object data);

		void onTagClick(View view);

		void onTagLongClick(View view);
	}
}
