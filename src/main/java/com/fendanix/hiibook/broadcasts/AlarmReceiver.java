/*
 * On every broadcast it receives, asks ContactsMgrUtils to start a contacts upload and then a
 * download, in that order, without reading the intent.
 */
package com.fendanix.hiibook.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendanix.hiibook.services.contacts.ContactsMgrUtils;

/**
 * Receives the alarm broadcast.
 * 
 */
public class  AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		//任务调度，上传和下载
		ContactsMgrUtils.requestUpload(context);
		ContactsMgrUtils.requestDownload(context);
	}
}
