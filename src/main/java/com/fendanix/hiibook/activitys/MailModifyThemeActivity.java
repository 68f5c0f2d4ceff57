/*
 * Lets the user set a remark name for the theme of the mail message passed in the EXTRA_THEME_INFO
 * extra. Saving sends the theme id, theme text and trimmed remark to the server. Only after a
 * successful response is the remark stored locally through MailThemeController and an
 * EmailThemeModifyEvent posted, after which the screen closes. A failed request shows a toast and
 * leaves the screen open for another try.
 */
package com.fendanix.hiibook.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.MailThemeController;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.MailThemeBean;
import com.fendanix.hiibook.events.EmailThemeModifyEvent;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 修改邮件主题的备注名
 *
 */
public class MailModifyThemeActivity extends BaseActivity {
	@BindView(R.id.title_bar_back)
	Button titleBarBack;
	@BindView(R.id.title_bar_title)
	TextView titleBarTitle;
	@BindView(R.id.title_bar_menu)
	Button titleBarMenu;
	@BindView(R.id.editName)
	EditText editName;
	@BindView(R.id.edit_delete)
	TextView editDelete;
	@BindView(R.id.theme_src)
	TextView themeSrc;

	private MailUserMessage message;
	/**
	 * Key of the serializable MailUserMessage this screen edits.
	 */
	public static final String EXTRA_THEME_INFO="extra_mailtheme_info_data";
	/**
	 * Attached to the upload request so it can be identified by tag.
	 */
	private final String tag="MailModifyThemeActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify_theme_layout);

		// Reads the message before binding. onCreate finishes early if it is absent, because
		// initViews dereferences it.
		readIntentExtras();
		ButterKnife.bind(this);

		if (message==null){
			finish();
			return;
		}

		initViews();
	}
	
	private void readIntentExtras() {	
		message = (MailUserMessage) getIntent().getSerializableExtra(EXTRA_THEME_INFO);
	}

	private void initViews() {
		titleBarTitle.setText(getString(R.string.mail_theme_info_modify_title));
		titleBarMenu.setVisibility(View.VISIBLE);
		titleBarMenu.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);

		themeSrc.setText(getString(R.string.mail_theme_info_modify_src,message.getMailMessage().getUniqueTheme()));
	}
	
	/**
	 * Builds a MailThemeBean from the message and userLocal's email, stores its fields through
	 * saveThemeMark and broadcasts the same bean to subscribers.
	 */
	private void saveTheme(String name) {
		MailThemeBean theme=new MailThemeBean();
		theme.setHostEmail(userLocal.getEmail());
		theme.setThemeMark(name);
		theme.setThemeUUid(message.getMailMessage().getThemeUUid());
		theme.setThmeName(message.getMailMessage().getUniqueTheme());
		MailThemeController.getDefaultInstance().saveThemeMark(theme.getThemeUUid(),theme.getThmeName(),theme.getThemMark(),theme.getHostEmail());

		EmailThemeModifyEvent event= new EmailThemeModifyEvent(theme);
		EventBus.getDefault().post(event);
	}

	private void submitThemeMark() {

		try {
			// Trimmed before sending, so an empty box sends an empty remark.
			final String name =editName.getText().toString().trim();
			OkHttpUtils.post(Constant.SERVER_URL+"/secret/uploadEmailTheme")
					.tag(tag)
					.params("tid", message.getMailMessage().getThemeUUid())
					.params("theme", message.getMailMessage().getUniqueTheme())
					.params("rname", name)
					.setCertificates()
					.execute(new GsonCallback<String>(String.class,getApplication()){
						@Override
						public void onBefore(BaseRequest request) {
							super.onBefore(request);
							// The progress dialog is shown before sending and hidden again in both
							// onResponse and onError.
							showProgress(getString(R.string.tip_submit_ing));
						}

						@Override
						public void onResponse(boolean iscache, String bean, Request request, @Nullable Response response) {
							// The response body is ignored. Local save and the event happen only
							// on success, then the screen closes.
							saveTheme(name);
							hideProgress();
							finish();
						}

						@Override
						public void onError(boolean iscache, Call call, @Nullable Response response, @Nullable Exception e) {
							super.onError(iscache, call, response, e);
							hideProgress();
							ToastUtil.showShortToast(currentActivity, getString(R.string.tip_update_failed));
						}
					})
			;

		} catch (Exception e) {
			// Covers failures thrown while building or starting the request, which happen before
			// any callback could run.
			hideProgress();
			ToastUtil.showShortToast(currentActivity,getString(R.string.tip_update_failed));
		}
	}

	@OnClick({R.id.title_bar_back,  R.id.title_bar_menu,R.id.edit_delete})
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.title_bar_back:
				finish();
				break;
			case R.id.title_bar_menu:
				submitThemeMark();
				break;
			case R.id.edit_delete:
				// Clears the remark box only; nothing is saved until the menu button is pressed.
				editName.setText(null);
				break;
		}

	}
}
