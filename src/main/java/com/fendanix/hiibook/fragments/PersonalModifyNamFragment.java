/*
 * Lets the user edit their name and send it to the server. A caller sets the screen title and
 * starting text through setTitle and setInitialText, and onResume applies them and picks the
 * description line from the title. The save button posts the trimmed name with the user's id and
 * email. On success the cached user from MyApplication takes the new name, is saved in the
 * background by the task worker, and the screen pops off the back stack. The back button pops
 * without saving, and the delete view empties the field.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ToastUtil;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class PersonalModifyNamFragment extends BaseFragment implements View.OnClickListener{

	private static final String tag = "PersonalModifyNamFragment";

	private View rootView;
	
	private Button backButton;
	private Button menuButton;
	
	private TextView titleView;
	private TextView descriptionView;
	private EditText nameEdit;
	private TextView deleteView;
	
	private Activity activity;
	
	/**
	 * Read once in onCreate; submitName reads its id and email and writes the new name into it.
	 */
	private UserLocal userLocal;

	/**
	 * Shown in the header on every resume; comparing it with the nickname string decides which
	 * description appears.
	 */
	private String title = "修改姓名";
	private String initialText = "";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		userLocal = MyApplication.getInstance().getCurrentUser();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView and returned on later calls, so bindings and
		// listeners are set up only once.
		if(rootView == null){
			activity = getActivity();
			rootView = inflater.inflate(R.layout.personalinfo_modify_nam, container, false);
			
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
		backButton.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
		menuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
		menuButton.setVisibility(View.VISIBLE);

		nameEdit = (EditText) rootView.findViewById(R.id.editName);
		deleteView = (TextView) rootView.findViewById(R.id.edit_delete);
		descriptionView = (TextView) rootView.findViewById(R.id.text);

	}

	private void setListeners(){
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		deleteView.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Because the same view is reused, it is removed from its old parent here; adding a view
		// that still has a parent throws.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == backButton){
			toggleKeyboard(false);
			getFragmentManager().popBackStack();
		}else if(v == menuButton){
			toggleKeyboard(false);
			submitName();
		}else if(v == deleteView){
			nameEdit.setText("");
		}
	}

	private void submitName(){
		// Trimmed before sending, so "  Ann " is sent as "Ann".
		final String mNewName = nameEdit.getText().toString().trim();
		showProgress(getString(R.string.tip_commiting));
		// userId is sent as a string built by concatenation, and portraitPath is sent empty.
		OkHttpUtils.post(Constant.BASE_URL+"/secret/updateUserByUserId").tag(PersonalModifyNamFragment.this.tag)
				.params("userId", userLocal.getUserId()+"").params("phoneType", "Android").params("email", userLocal.getEmail()).params("userName",mNewName)
				.params("portraitPath", "").setCertificates(new InputStream[0])
				.execute(new GsonCallback<LinkUser>(LinkUser.class, MyApplication.getInstance()) {
				@Override
				public void onError(boolean result, Call call, @Nullable Response response, @Nullable Exception e) {
					super.onError(result, call, response, e);
					dismissProgress();
					ToastUtil.showToast(getActivity(), getString(R.string.update_personalinfo_toserver_errorinfo));
				}

				@Override
				public void onResponse(boolean result, LinkUser linkUser, Request request, @Nullable Response response) {
					// The name stored locally is the typed one, not a value read from the returned
					// LinkUser; it is persisted off the UI thread before the screen closes.
					dismissProgress();
					userLocal.setUserName(mNewName);
					MyApplication.getInstance().getTaskWorker().enqueue(new SaveUserHandler(userLocal, MyApplication.getInstance()));
					getFragmentManager().popBackStack();
				}
			});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PersonalModifyNamFragment.tag);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PersonalModifyNamFragment.tag);
		titleView.setText(title);
		// This runs on every resume, so the field goes back to initialText each time the screen
		// returns.
		nameEdit.setText(initialText);
		if (titleView.getText().toString().equals(activity.getString(R.string.personal_info_modifyNickName))) {
			descriptionView.setText(activity.getString(R.string.personalinfo_modifyname_description));
		} else{
			descriptionView.setText(activity.getString(R.string.personalinfo_modifymark_description));
		}
	}
	
	/**
	 * Takes effect at the next onResume, so call it before the fragment is shown.
	 */
	public void setTitle(String title){
		this.title = title;
	}
	public void setInitialText(String initialText){
		this.initialText = initialText;
	}
}
