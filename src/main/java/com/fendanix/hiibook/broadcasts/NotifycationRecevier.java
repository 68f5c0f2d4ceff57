/*
 * Handles the two notification actions when they carry a non-empty "key" extra. It looks up the
 * local account whose mail uuid equals the key and whose status is 1, switches the application to
 * that account and opens the intent carried in the "realIntent" extra. If no such account is
 * found, it cancels every notification and shows a toast asking the user to log in. Other actions,
 * and a missing or empty key, are ignored.
 */
package com.fendanix.hiibook.broadcasts;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.UserLocal;

public class NotifycationRecevier extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(context != null){
			String action = intent.getAction();
			if(action.equals(Constant.ACTION_NOTIFYCATION) || action.equals(Constant.ACTION_NOTIFYCATION_EMAIL_SENDSTATE)){
				String key = intent.getStringExtra("key");
				if (!TextUtils.isEmpty(key)) {
					Log.i("NotifycationRecevier", "修改用户");
					PersonController pc = PersonController.getInstance(MyApplication.getInstance());
					UserLocal u = pc.getLocalUserByMailUuidAndStatus(key, 1);
					if (u != null) {
						// 修改全局变量
						((MyApplication) context.getApplicationContext()).switchAccount(u);
						// 跳转面板
						Intent realIntent = intent.getParcelableExtra("realIntent");
						// Only an intent that resolves to an activity in this app's own package is
						// started; a null or foreign target returns here, after the account switch
						// has already happened.
						if (!isOwnActivity(context, realIntent)) {
							return;
						}
						// Clearing both URI grant flags means starting the forwarded intent grants
						// no read or write access to any URI it carries.
						realIntent.setFlags(realIntent.getFlags()
								& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
						context.startActivity(realIntent);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							Intent mainIntent = new Intent(context,MainSlidingTabActivity.class);
							mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivities(new Intent[]{mainIntent, realIntent});
						} else {
							context.startActivity(realIntent);
						}
					} else {
						if (((MyApplication) context.getApplicationContext()).getNotificationManager() != null) {
							((MyApplication) context.getApplicationContext()).getNotificationManager().cancelAll();
						}
						Toast.makeText(context, "请先登录账号", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private static boolean isOwnActivity(Context context, Intent target) {
		if (target == null) {
			return false;
		}
		ComponentName component = target.resolveActivity(context.getPackageManager());
		return component != null && context.getPackageName().equals(component.getPackageName());
	}
}
