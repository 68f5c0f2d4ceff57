/*
 * Screen for adding a mail account: it reads an address and password, validates them through
 * LoginController, starts the login and shows progress or error states in one reusable dialog
 * built around popView. LoginController reports back through the listener field, which forwards
 * results to the mhand Handler so that dialog changes, navigation and toasts run on the main
 * thread. The popView tag is shared state between the dialog's cancel callback, the success
 * callback and the countdown messages. A failed manual configuration returns through
 * onActivityResult, which retries the login with the returned protocol config.
 */
package com.fendanix.hiibook.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AccountManagerActivity;
import com.fendanix.hiibook.activitys.LoginConfigActivity;
import com.fendanix.hiibook.activitys.LoginReadmePicActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.controller.HttpController;
import com.fendanix.hiibook.controller.LoginController;
import com.fendanix.hiibook.controller.LoginListener;
import com.fsck.k9.Account;
import com.fendanix.hiibook.entitys.ProtolConfig;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class NewAccountAddFragment extends BaseFragment implements View.OnClickListener {
	private final String tag = "NewAccountAddFragment";

	// topbar views
	private Button backButton;
	private Button munuButton;
	private TextView mainTitle;
	private EditText emailEdit;
	private EditText passEdit;

	/**
	 * Last address and password sent to login; selectConfigPage and the manual configuration
	 * intent read them after the login call has returned.
	 */
	private String email;
	private String pass;

	private View view;

	private ProgressDialog progressDialog;
	// popview
	private View popView;
	private TextView titlePop;
	private TextView descriptionPop;
	private ImageView errorIcon;

	/**
	 * Used as both the request code and the expected result code for the manual configuration
	 * screen.
	 */
	private final int CONFIG_CODE = 10;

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
		// The inflated view is cached, so the listener is registered and the widgets wired only
		// the first time a view is created for this instance.
		if (view == null) {
			view = inflater.inflate(R.layout.email_account_addnew, container,
					false);
			LoginController.getInstance(getActivity().getApplication())
					.addLoginListener(listener);
			initProgressDialog();
			initView(view);
			initListener();
		}

		return view;
	}

	private void initView(View view) {
		View daohangView = view.findViewById(R.id.main_title);
		backButton = (Button) daohangView.findViewById(R.id.back);
		mainTitle = (TextView) daohangView.findViewById(R.id.title);
		munuButton = (Button) daohangView.findViewById(R.id.menu);

		emailEdit = (EditText) view.findViewById(R.id.email_edit);
		passEdit = (EditText) view.findViewById(R.id.pass_edit);

		daohangView.setBackgroundResource(R.drawable.personalinfo_daohang_bg);
		backButton
				.setBackgroundResource(R.drawable.button_personal_mdfback_sel);
		mainTitle.setText("添加邮箱");
		munuButton.setBackgroundResource(R.drawable.button_personal_mdfsave_sel);
		munuButton.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		backButton.setOnClickListener(this);
		munuButton.setOnClickListener(this);
		// A null listener on the root and title still marks them clickable, so taps there are
		// consumed rather than passed to views underneath.
		view.setOnClickListener(null);
		mainTitle.setOnClickListener(null);
	}

	// popView tag: -1 = cancelled by the user, 0 = open manual configuration, otherwise countdown
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.login_dialog, null);
		// Starting at 3 makes a countdown show 3, 2, 1 before manual configuration opens.
		popView.setTag(3);
		titlePop = (TextView) popView.findViewById(R.id.title);
		descriptionPop = (TextView) popView.findViewById(R.id.content);
		descriptionPop.setVisibility(View.INVISIBLE);
		errorIcon = (ImageView) popView.findViewById(R.id.errorIcon);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Fires on back press and, after an error layout allows it, on an outside touch;
				// loginSuccess and message 1 then treat the attempt as abandoned.
				popView.setTag(-1);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 添加读取配置文件
		if (requestCode == CONFIG_CODE && resultCode == CONFIG_CODE) {
			ProtolConfig config = (ProtolConfig) data
					.getSerializableExtra("config");
			String tempPass = data.getStringExtra("pass");
			if (config != null) {
				email = config.getSmtpConfig().getMailAccount();
				emailEdit.setText(config.getSmtpConfig().getMailAccount());
				passEdit.setText(tempPass);
				showDialog();
				UIshowDialoglogin("全新时代 即将开启", null);

				try {
					LoginController
							.getInstance(getActivity().getApplication())
							.logIn(config, tempPass, null);
				} catch (Exception e) {
					e.printStackTrace();
					// Reports the exception as a state 2 failure, so the user sees the protocol
					// setup hint or guide chosen by selectConfigPage.
					listener.loginFailed(null, 2, config.getSmtpConfig().getMailAccount(), "error:"+e.getMessage());
				}
			}
		}
	}

	private void UIshowDialogConfigError(String title, String content) {
		progressDialog.setCanceledOnTouchOutside(true);
		descriptionPop.setVisibility(View.VISIBLE);
		errorIcon.setVisibility(View.INVISIBLE);
		// The title is hidden, so only the left-aligned description is visible; the outside-touch
		// cancel allows the error to be dismissed.
		titlePop.setVisibility(View.GONE);
		titlePop.setText(title);
		descriptionPop.setGravity(Gravity.LEFT);
		descriptionPop.setText(content);
	}

	private void UIshowDialogAccountError(String title, String content) {
		progressDialog.setCanceledOnTouchOutside(true);
		titlePop.setText(title);
		titlePop.setVisibility(View.VISIBLE);
		descriptionPop.setVisibility(View.INVISIBLE);
		descriptionPop.setText("");
		errorIcon.setVisibility(View.VISIBLE);
		errorIcon.setImageResource(R.drawable.login_error);
	}

	private void UIshowDialoglogin(String title, String content) {
		// Outside touches cannot cancel while a login is running, and the tag goes back to 3 so an
		// earlier cancel does not hide the result.
		progressDialog.setCanceledOnTouchOutside(false);
		titlePop.setText(title);
		popView.setTag(3);
		titlePop.setVisibility(View.VISIBLE);
		descriptionPop.setText("");
		descriptionPop.setVisibility(View.INVISIBLE);
		errorIcon.setVisibility(View.VISIBLE);
		errorIcon.setImageResource(R.drawable.login_doing_icon);

	}

	private void showDialog() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		popView.setTag(3);
		// Set after show so the dialog's content is replaced by popView on every call, including
		// when it was already showing.
		progressDialog.setContentView(popView);
	}

	private void closeDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setKeyBoardGone();
		if (view != null) {
			((ViewGroup) view.getParent()).removeView(view);// 首先找到它的Parent，取消加载
		}
	}

	private void checkAndLogin() {
		// Re-reads the fields that onClick already validated, because this is where the email and
		// pass fields are stored for later use.
		email = emailEdit.getText().toString().trim();
		pass = passEdit.getText().toString().trim();

		String errorMsg = LoginController.getInstance(
				getActivity().getApplication()).checkEamilIsOk(email, pass);
		if (errorMsg != null) {
			Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			LoginController.getInstance(getActivity().getApplication()).login(
					email, pass);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
	}

	LoginListener listener = new LoginListener() {

		@Override
		public void loginSuccess(Account account, String emal, String description) {

			// Skips the success steps only when the user cancelled; a null popView, possible if a
			// callback comes before the dialog is built, counts as not cancelled.
			if (popView == null
					|| (Integer) popView.getTag() != -1) {

				mhand.sendEmptyMessage(0);
			}
		}

		@Override
		public void loginFailed(final Account account, int state, final String emal,
				final String destription) {
			final Activity current = getActivity();
			if (current == null) {
				return;
			}
			// State 0 shows an account error, 1 a configuration error plus a server report, 2 a
			// protocol setup hint, and any other state a server error.
			if (state == 0) {
				current.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Addresses with this domain suffix get a resource message in place of the
						// description from the controller.
						if (!TextUtils.isEmpty(emal) && emal.endsWith("@qq.com")) {
							UIshowDialogAccountError(getResources().getString(R.string.login_fail_QQdescription), null);
						} else {
							UIshowDialogAccountError(destription, null);
						}
					}
				});
			} else if (state == 2) {
				mhand.sendEmptyMessage(4);
			} else if (state == 1) {
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							UIshowDialogConfigError("登录失败",
									activity.getResources().getString(R.string.login_fail_description));
						}
					});
					postEmailToServer(emal);
				}
			} else {
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							UIshowDialogConfigError("登录失败",
									activity.getResources().getString(R.string.login_fail_description_server));

						}
					});
				}
			}
		}

		@Override
		public void loginCancled(Account account, String emal, String description) {
		}

		@Override
		public void alreadyLogin(Account account, String emal, String description) {
			// The Handler queue keeps order, so the toast is shown before message 0 closes the
			// dialog and leaves the screen.
			mhand.sendEmptyMessage(3);
			mhand.sendEmptyMessage(0);
		}

	};
	private Handler mhand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity at = getActivity();
			if (at == null) {
				return;
			}

			switch (msg.what) {
			// Refreshes the hosting screen with the current user, then leaves this fragment; the
			// first branch pops only when the fragment is visible.
			case 0:
				closeDialog();
				if (at != null) {
					final UserLocal userInfo = ((MyApplication) at
							.getApplication()).getCurrentUser();
					if (at instanceof MainActivity) {
						((MainActivity) at).modifyAccount(userInfo);
						if (NewAccountAddFragment.this.isVisible()) {
							getFragmentManager().popBackStack();
						}
					} else if (at instanceof AccountManagerActivity) {
						((AccountManagerActivity) at).initData();
						getFragmentManager().popBackStack();
					}
				}
				Log.info(tag, "添加账号成功");
				break;

			// Countdown step driven by the popView tag. Example: tag 3 shows "(3)", stores 2, and
			// message 2 schedules this case again after 1000 ms; after "(2)" and "(1)" the tag is
			// 0, so the dialog closes and manual configuration opens about three seconds after the
			// first step.
			case 1:
				int state = (Integer) popView.getTag();
				if (state == -1) {
					closeDialog();
				} else if (state == 0) {
					closeDialog();
					popView.setTag(3);
					startActivityForResult(
							LoginConfigActivity.actionIntent(at,email,pass),
							CONFIG_CODE);
				} else {
					UIshowDialogConfigError("无法连接到服务器", "手动配置(" + state + ")");
					// A tag below zero never reaches this branch because -1 is handled above; the
					// clamp keeps any other value from going negative.
					if (state <= 0) {
						state = 0;
					} else {
						state--;
					}
					popView.setTag(state);
					mhand.sendEmptyMessage(2);
				}

				break;
			case 2:
				mhand.sendEmptyMessageDelayed(1, 1000);
				break;
			case 3:
				Toast.makeText(at, "该账号已经登录", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// Page 0 keeps the dialog open with a text hint; pages 1 and 2 close it and open
				// the picture guide, passing the page number as "state".
				switch (selectConfigPage()) {
				case 0:
					UIshowDialogConfigError("",
							"请在电脑上登录您的邮箱,在账号设置里确认开启客户端邮件收发协议(POP3/SMTP)");
					break;
				case 1:
					closeDialog();
					Intent intent = new Intent(at, LoginReadmePicActivity.class);
					intent.putExtra("state", 1);
					startActivity(intent);
					break;
				case 2:
					closeDialog();
					Intent intent0 = new Intent(at, LoginReadmePicActivity.class);
					intent0.putExtra("state", 2);
					startActivity(intent0);
					break;
				}
				break;

			default:
				break;
			}
		}
	};

	private void postEmailToServer(String email) {
		Log.info(tag, "提交失败email:" + email);
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", email);
		// Sends the failed address with type "1" to the failure-report path; only state 1 failures
		// call this.
		map.put("type", "1");
		HttpController.getInstance(getActivity().getApplication())
				.receiverPostData(tag, "/failureEmail/save", map, email, null);

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			getFragmentManager().popBackStack();
		} else if (v == munuButton) {
			// Validation happens before the dialog opens, so invalid input shows only a toast and
			// no progress dialog.
			String errorTemp = LoginController.getInstance(
					getActivity().getApplication()).checkEamilIsOk(
					emailEdit.getText().toString().trim(),
					passEdit.getText().toString().trim());
			if (errorTemp != null) {
				Toast.makeText(getActivity(), errorTemp, Toast.LENGTH_SHORT)
						.show();
			} else {
				setKeyBoardGone();
				showDialog();
				UIshowDialoglogin("全新时代 即将开启", null);
				checkAndLogin();
			}
		}
	}

	private int selectConfigPage() {
		if (email != null) {
			if (email.endsWith("qq.com")) {
				return 1;
			} else if(email.endsWith("126.com") || email.endsWith("163.com")){
				return 2;
			}
		}
		return 0;
	}


}
