/*
 * Each broadcast it receives starts UploadDataService; the intent's action and extras are not
 * read, so every matching broadcast starts the service.
 */
package com.fendanix.hiibook.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendanix.hiibook.services.UploadDataService;

public class AlarmUploadReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 调用服务上传数据接口
		context.startService(new Intent(context, UploadDataService.class));
	}
}
