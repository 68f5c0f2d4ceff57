/*
 * A flow layout that holds one tag view per recipient PersonModel, placed before a final child
 * that the click handler treats as the edit view. tagViews lists the live tags in order,
 * selectedViews holds the highlighted tag, and cacheViews keeps removed views for createTagView to
 * reuse. The first click on a tag highlights it and shows its delete mark; a second click removes
 * it. The listener gets +1 or -1 along with the email-keyed map built by getSelectedData.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.model.PersonModel;
import com.fendanix.hiibook.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowEditLayout;

public class MyTagEditFlowEditView extends FlowEditLayout {

	public interface OnTagChangedListener {
		public void onTagChanged(View changedTag, int count, HashMap<String, PersonModel> selectData);
	}

	private LayoutInflater inflater;

	/**
	 * markTagSelected clears selectedViews before adding, so it holds at most one view.
	 */
	private List<View> tagViews = new ArrayList<View>();
	private List<View> cacheViews = new ArrayList<View>();
	private List<View> selectedViews = new ArrayList<View>();

	/**
	 * Rebuilt on every getSelectedData call; the same map instance is returned each time, so a
	 * caller holding it sees it change.
	 */
	private HashMap<String, PersonModel> selectedData = new HashMap<String, PersonModel>();

	private OnTagChangedListener listener;

	private boolean clearFocusOnDelete = true;

	public MyTagEditFlowEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initInflater();
	}

	public MyTagEditFlowEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInflater();
	}

	public MyTagEditFlowEditView(Context context) {
		super(context);
		initInflater();
	}

	public void setListener(OnTagChangedListener listener) {
		this.listener = listener;
	}

	public void setDelClearFocus(boolean clearFocusOnDelete) {
		this.clearFocusOnDelete = clearFocusOnDelete;
	}

	private void initInflater() {
		inflater = LayoutInflater.from(getContext());
	}

	private void addTagView(View view) {
		// Inserts the tag before the last child so the edit view stays at the end; when the layout
		// has no children, the index -1 appends.
		addView(view, getChildCount() - 1);
		tagViews.add(view);
		if (listener != null) {
			listener.onTagChanged(view, 1, getSelectedData());
		}
	}

	private void addTag(PersonModel data) {
		Log.info("sam_carter", "add emial:" + data.getPerson().getEmail());
		View tagView = createTagView(data);
		addTagView(tagView);
	}

	/**
	 * Clears everything, then adds the tags in PersonModel's natural sort order. Any exception,
	 * such as a null map, is swallowed and leaves the layout empty.
	 */
	public void setTags(HashMap<String, PersonModel> data) {
		clearAll();
		try {
			ArrayList<PersonModel> datas = new ArrayList<PersonModel>(data.values());
			Collections.sort(datas);

			for (PersonModel model : datas) {
				addTag(model);
			}
		} catch (Exception e) {

		}
	}

	public boolean containsEmail(String email) {
		synchronized (tagViews) {
			if (!TextUtils.isEmpty(email)) {
				for (int i = 0; i < tagViews.size(); i++) {
					PersonModel model = (PersonModel) tagViews.get(i).getTag();
					if (model != null) {
						// The query is trimmed but the stored email is not, and the match is exact
						// and case-sensitive.
						if (model.getPerson().getEmail().contentEquals(email.trim())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * The index childCount - 2 is the last tag. The click highlights it the first time and removes
	 * it the second time.
	 */
	public void clickLastTag() {
		int childCount = getChildCount();
		if (childCount > 1) {
			int clickIndex = childCount - 2;
			View v = getChildAt(clickIndex);
			if (v != null) {
				v.performClick();
			}
		}
	}

	/**
	 * Restores each selected tag's color and background for its receiver type, and hides its
	 * delete mark.
	 */
	public void resetSelectedTags() {
		for (View tempView : selectedViews) {
			PersonModel data = (PersonModel) tempView.getTag();
			if (data != null) {
				View bgView = tempView.findViewById(R.id.tag_bg_view);
				View delView = tempView.findViewById(R.id.delete_tag);
				TextView textView = (TextView) tempView.findViewById(R.id.text);
				delView.setVisibility(View.GONE);
				switch (data.getReciverEnum()) {
					case CC:
						textView.setTextColor(getResources().getColor(R.color.tag_mail_cc_color));
						bgView.setBackgroundResource(R.drawable.tag_bg_cc);
						break;
					case BC:
						textView.setTextColor(getResources().getColor(R.color.tag_mail_bc_color));
						bgView.setBackgroundResource(R.drawable.tag_bg_bc);
						break;
					default:
						textView.setTextColor(getResources().getColor(R.color.tag_mail_to_color));
						bgView.setBackgroundResource(R.drawable.tag_bg_default);
				}
			}
		}
		selectedViews.clear();
	}

	public void removeTagByEmail(String email) {
		if (!TextUtils.isEmpty(email)) {
			for (int i = 0; i < tagViews.size(); i++) {
				PersonModel model = (PersonModel) tagViews.get(i).getTag();
				if (model != null) {
					if (model.getPerson().getEmail().contentEquals(email.trim())) {
						removeTag(tagViews.get(i));
					}
				}
			}
		}
	}

	/**
	 * A null view removes the last tag. A removed view goes to the cache for reuse and the
	 * listener receives -1.
	 */
	public void removeTag(View view) {
		synchronized (tagViews) {

			if (view != null) {
				if (tagViews.contains(view)) {
					selectedViews.remove(view);
					removeView(view);
					tagViews.remove(view);
					cacheViews.add(view);

					if (listener != null) {
						listener.onTagChanged(view, -1, getSelectedData());
					}
				}
			} else {
				if (tagViews.size() > 0) {
					view = tagViews.remove(tagViews.size() - 1);
					selectedViews.remove(view);
					removeView(view);
					cacheViews.add(view);
					if (listener != null) {
						listener.onTagChanged(view, -1, getSelectedData());
					}
				}
			}
		}
	}

	/**
	 * Hands out the oldest cached view first, with its model tag cleared.
	 */
	public View getCacheDelView() {
		synchronized (cacheViews) {
			View view = null;
			if (cacheViews.size() > 0) {
				view = cacheViews.remove(0);
				view.setTag(null);
			}
			return view;
		}
	}

	public HashMap<String, PersonModel> getSelectedData() {
		selectedData.clear();
		for (View view : tagViews) {
			if (view != null) {
				PersonModel tag = (PersonModel) view.getTag();
				if (tag != null) {
					selectedData.put(tag.getPerson().getEmail(), tag);
				}
			}
		}
		return selectedData;
	}

	/**
	 * Removes every child except the last one and clears the cache, so removed views are not
	 * reused. The listener is not notified.
	 */
	public void clearAll() {
		tagViews.clear();
		selectedViews.clear();
		int childCount = getChildCount();
		if (childCount > 1) {
			removeViews(0, childCount - 1);
		}
		cacheViews.clear();
		selectedData.clear();
	}

	/**
	 * Styling v before resetting is fine, because v is never in selectedViews here: a click on a
	 * highlighted tag removes it instead.
	 */
	private void markTagSelected(View v) {
		View delView = v.findViewById(R.id.delete_tag);
		delView.setVisibility(View.VISIBLE);
		v.findViewById(R.id.tag_bg_view).setBackgroundResource(R.drawable.tag_bg_del);
		((TextView) v.findViewById(R.id.text)).setTextColor(Color.WHITE);
		resetSelectedTags();
		selectedViews.add(v);
	}

	private View createTagView(PersonModel data) {
		View tagView = getCacheDelView();
		if (tagView == null) {
			// Only newly inflated views get a click listener; cached views keep the one they were
			// given at first inflation.
			tagView = inflater.inflate(R.layout.tag_text, null);
			tagView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The visibility of the delete mark serves as the tag's selection state.
					if (v.findViewById(R.id.delete_tag).getVisibility() == View.VISIBLE) {
						removeTag(v);
					} else {
						markTagSelected(v);
					}

					// Clears focus from this layout and from its last child, the edit view.
					if (clearFocusOnDelete) {
						clearFocus();
						int childCount = getChildCount();
						if (childCount > 0) {
							View editView = getChildAt(childCount - 1);
							if (editView != null) {
								editView.clearFocus();
							}
						}
					}

				}
			});
		}

		View bgView = tagView.findViewById(R.id.tag_bg_view);
		View delView = tagView.findViewById(R.id.delete_tag);
		TextView textView = (TextView) tagView.findViewById(R.id.text);

		// A reused view may still be in the highlighted style, so the delete mark is hidden and
		// the colors are set again below.
		delView.setVisibility(View.GONE);
		textView.setText(data.getName());
		tagView.setTag(data);

		switch (data.getReciverEnum()) {
			case CC:
				textView.setTextColor(getResources().getColor(R.color.tag_mail_cc_color));
				bgView.setBackgroundResource(R.drawable.tag_bg_cc);
				break;
			case BC:
				textView.setTextColor(getResources().getColor(R.color.tag_mail_bc_color));
				bgView.setBackgroundResource(R.drawable.tag_bg_bc);
				break;
			default:
				textView.setTextColor(getResources().getColor(R.color.tag_mail_to_color));
				bgView.setBackgroundResource(R.drawable.tag_bg_default);
		}
		return tagView;
	}
}
