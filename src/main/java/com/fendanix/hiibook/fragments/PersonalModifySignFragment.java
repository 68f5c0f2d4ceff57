/*
 * Screen for editing the user's signature, with a fixed title. The back button closes the keyboard
 * and pops the back stack. The save button closes the keyboard, tells the host PersonalActivity to
 * show its menu, and pops the back stack. The delete view empties the field. A layout size
 * listener records in keyboardVisible whether the soft keyboard is showing, and page start and end
 * are reported to MobclickAgent on resume and pause.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.views.CustomRelativeLayout;

public class PersonalModifySignFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String tag = "PersonalModifyNamFragment";

	private View rootView;

	private Button backButton;
	private Button menuButton;

	private TextView titleView;
	private EditText signEdit;
	private TextView deleteView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept, so later calls return the same view with its
		// listeners already set.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personalinfo_modify_sign,
					container, false);

			bindViews(rootView);
			setListeners();

			Log.debug(tag, "mail onCreateView and view is null");
		}
		return rootView;
	}

	private void bindViews(View rootView) {

		View topBar = rootView.findViewById(R.id.main_title);
		backButton = (Button) topBar.findViewById(R.id.back);
		titleView = (TextView) topBar.findViewById(R.id.title);
		menuButton = (Button) topBar.findViewById(R.id.menu);

		topBar.setBackgroundResource(R.drawable.main_title_bg);
		backButton
				.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
		titleView.setText(R.string.title_update_sign);
		menuButton
				.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
		menuButton.setVisibility(View.VISIBLE);

		signEdit = (EditText) rootView.findViewById(R.id.editSign);
		deleteView = (TextView) rootView.findViewById(R.id.edit_delete);

		// Each size change of the main layout stores the keyboard state in the inherited
		// keyboardVisible field.
		CustomRelativeLayout mainLayout = (CustomRelativeLayout) rootView
				.findViewById(R.id.mainLayout);
		mainLayout
				.setOnSizeChangedListener(new CustomRelativeLayout.onSizeChangedListener() {

					@Override
					public void onSizeChanged(boolean isKeyboardOn, int bottom) {
						keyboardVisible = isKeyboardOn;
					}

				});
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		deleteView.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The kept view is detached from its old parent so it can be added again when the fragment
		// comes back.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			toggleKeyboard(false);
			getFragmentManager().popBackStack();
		} else if (v == menuButton) {
			toggleKeyboard(false);
			((PersonalActivity) getActivity()).setMenuVisible(true);
			getFragmentManager().popBackStack();
		} else if (v == deleteView) {
			signEdit.setText("");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume to mark how long this page was visible.
		MobclickAgent.onPageEnd(PersonalModifySignFragment.tag);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PersonalModifySignFragment.tag);
	}

}
