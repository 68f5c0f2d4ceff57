/*
 * Android service that starts file downloads requested by intents and, when each download
 * finishes, hands the FileUpData attached to the request to the application's task worker.
 * onStartCommand stores the data in pendingUploads under the download URL and asks
 * FileUpdownController to download. The download status callbacks, registered in onCreate, take
 * the entry back out by the finished file's URL. Completion marks it with send result type 2 and
 * failure with type 3; both clear the upload flag and enqueue a FileUpDataHandler. onDestroy drops
 * any entries still pending and unregisters from FileDownloader before releasing it.
 */
package com.fendanix.hiibook.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.downloader.DownloadFileInfo;
import com.fendanix.hiibook.downloader.FileDownloader;
import com.fendanix.hiibook.downloader.listener.OnFileDownloadStatusListener;
import com.fendanix.hiibook.downloader.listener.OnRetryableFileDownloadStatusListener;
import com.fendanix.hiibook.model.netclient.res.FileUpData;
import com.fendanix.hiibook.tasks.FileUpDataHandler;

import java.util.HashMap;

/**
 * The service to download file.
 */
public class FileDownloaderService extends Service implements OnRetryableFileDownloadStatusListener {

	/**
	 * 下载文件的URL
	 */
	public static final String EXTRA_DOWNLOAD_URL = "download_url";
	/**
	 * 下载文件的目标地址，包括文件名，如："/mnt/sdcard/Music/test.mp3"
	 */
	public static final String EXTRA_TARGET_PATH = "download_target_path";

	/**
	 * Key for a serializable FileUpData; if it is absent, null is stored for the URL and nothing
	 * is enqueued when that download ends.
	 */
	public static final String EXTRA_MSG_DATA = "download_msg_data";

	// pending message data, keyed by download url
	private HashMap<String, FileUpData> pendingUploads = new HashMap<String, FileUpData>();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// must register for receiving callback
		FileDownloader.registerDownloadStatusListener(this);
		FileDownloader.setEnabled(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart can deliver a null intent; every early return leaves pendingUploads
		// unchanged and starts no download.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);

		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String url = bundle.getString(EXTRA_DOWNLOAD_URL);
		if (TextUtils.isEmpty(url)) {
			return super.onStartCommand(intent, flags, startId);
		}
		// The target path is not checked and may be null when passed to the controller.
		String target = intent.getExtras().getString(EXTRA_TARGET_PATH);

		FileUpData msgData = (FileUpData) intent.getExtras()
				.getSerializable(EXTRA_MSG_DATA);

		// A second request for the same URL replaces the earlier FileUpData, so only the latest
		// one is reported.
		pendingUploads.put(url, msgData);

		FileUpdownController.getInstance(MyApplication.getInstance()).downloadFile(url,
				target);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Entries still pending here are discarded without being enqueued.
		pendingUploads.clear();
		// must unregisterDownloadStatusListener
		FileDownloader.unregisterDownloadStatusListener(this);
		FileDownloader.release();
	}

	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo fileInfo) {

	}

	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo fileInfo) {
	}

	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo fileInfo) {
	}

	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo fileInfo, float downloadSpeed, long remainingTime) {

	}

	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo fileInfo) {
		if (fileInfo == null) {
			return;
		}
		String tId = fileInfo.getUrl();

		// Removing rather than reading means each FileUpData is enqueued at most once; a repeated
		// callback for the same URL gets null.
		FileUpData res = pendingUploads.remove(tId);

		if (res != null) {
			// For example, a request with URL u completes, so its data is sent with type 2 and
			// upload set to false.
			res.setSendResType(2);
			res.setUpload(false);
			MyApplication.getInstance().getTaskWorker()
					.enqueue(new FileUpDataHandler(res, MyApplication.getInstance()));
		}
	}

	@Override
	public void onFileDownloadStatusFailed(String url, DownloadFileInfo errorInfo,
			OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {

		if (errorInfo != null) {
			// The entry is looked up by the URL in errorInfo, not the url parameter; with
			// errorInfo null the entry stays in the map.
			String tId = errorInfo.getUrl();

			FileUpData res = pendingUploads.remove(tId);

			if (res != null) {
				res.setSendResType(3);
				res.setUpload(false);
				MyApplication.getInstance().getTaskWorker()
						.enqueue(new FileUpDataHandler(res, MyApplication.getInstance()));
			}
		}

		String type = failReason.getType();
		String failedUrl = failReason.getUrl();
		if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(type)) {

		} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL
				.equals(type)) {
		} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_DENIED
				.equals(type)) {
		} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT
				.equals(type)) {

		}

		Throwable cause = failReason.getCause();
		String msg = failReason.getMessage();

	}
}
