/*
 * Runs in the foreground to keep a ClientThread connection open for a current user whose status is
 * 1. onStartCommand starts a thread only when none exists or the old one is stopped. startThread
 * wires a ConnectListener that rebroadcasts received data inside the app. On failure it stops the
 * thread and, if a network is present, sends a "serviceRestart" broadcast 10 seconds later. The
 * service's own receiver turns that broadcast, and any connectivity change that leaves a network
 * up, into startService. A second timer queues a cmd 2 Message every 5 seconds while the thread
 * runs.
 */
package com.fendanix.hiibook.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.MessageRlyPostController;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.netclient.ClientThread;
import com.fendanix.hiibook.netclient.ConnectListener;
import com.fendanix.hiibook.netclient.bean.Message;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 维护客户端连接的service
 */
@SuppressWarnings("deprecation")
public class ClientService extends Service {

	/**
	 * Replaced by startThread whenever it is null or stopped; it is also published to
	 * MyApplication so other code can reach it.
	 */
	private ClientThread clientThread;

	private UserLocal currentUser;

	private String tag = "ClientService";

	private ActivityManager manager;

	private ConnectivityManager connManager;

	private NetworkInfo netInfo;

	/**
	 * Holds the delayed restart task; it is recreated in connectFail because a cancelled Timer
	 * cannot schedule again.
	 */
	private Timer timer;

	private Timer heartTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		currentUser = ((MyApplication) getApplication()).getCurrentUser();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("serviceRestart");
		// Registered for the lifetime of the service and unregistered in onDestroy.
		registerReceiver(netWorkBroadCastReceiver, filter);
		timer = new Timer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		unregisterReceiver(netWorkBroadCastReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(111, new Notification());
		currentUser = ((MyApplication) getApplication()).getCurrentUser();
		// Without a current user whose status is 1, nothing connects and only a log line is
		// written.
		if (currentUser != null && currentUser.getStatus() == 1) {
			Log.info(tag, "开始新的连接 执行一次连接");
			if (clientThread == null) {
				startThread();
			} else {
				// Stops a second thread from starting while one is still running.
				if (clientThread.isStop()) {
					startThread();
				}
			}
		} else {
			Log.info(tag, "没有合法用户 取消连接");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startThread() {
		if (clientThread == null || clientThread.isStop()) {
			clientThread = new ClientThread(getApplication());
			Log.info(tag, "start thread");
			clientThread.setConListener(new ConnectListener() {

                @Override
                public void connectSuccess() {

                }

                @Override
				public void connectFail() {
					// The thread is marked stopped in either case, so onStartCommand and the
					// periodic task both treat it as finished.
					if (clientThread.isStop() == false)
						clientThread.interrupt();
					clientThread.setStop(true);
					timer.cancel();
					timer.purge();
					if (checkNetWork() == true) {
						timer = new Timer();
						// After 10000 ms the network is checked again; the broadcast reaches
						// netWorkBroadCastReceiver, whose startService leads to onStartCommand,
						// and that starts a new thread because the old one is stopped.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (checkNetWork() == true) {
									Log.info(tag, "开始重启service thread");
									Intent intentRestart = new Intent();
									intentRestart.setAction("serviceRestart");
									sendBroadcast(intentRestart);
								}
							}
						}, 10000);
					}
				}

				@Override
				public void connectReceiverData(int msgType, String msg) {
					Intent intent = new Intent();
					// For type 200 the JSON is parsed into a MailUserMessage and sent as a
					// Serializable extra; every other type is sent as the raw string on a
					// different action.
					if (msgType == 200) {
						intent.setAction("com.way.messageMail");
						intent.putExtra("message",
								(Serializable) GsonUtils.fromJson(msg, MailUserMessage.class));
					} else {
						intent.setAction("com.way.messageMeet");
						intent.putExtra("message", msg);
					}
					intent.putExtra("messageType", msgType);
					// Restricts delivery to receivers in this app's own package.
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				}
			});
			((MyApplication) getApplication()).setClientThread(clientThread);
			clientThread.start();
			if (currentUser != null)
				clientThread.changEmail(currentUser.getEmail());
			// Cancels the previous timer so only one periodic task runs per thread.
			if (heartTimer != null) {
				heartTimer.cancel();
				heartTimer.purge();
			}
			heartTimer = new Timer();
			// First run after 3000 ms, then every 5000 ms; the task cancels its own timer once the
			// thread reports stopped.
			heartTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.setCmd(2);
					if (clientThread.isStop() == false) {
						clientThread.addMessage(message);
					} else {
						heartTimer.cancel();
					}
				}
			}, 3000, 5000);

		}
	}

	/**
	 * Returns true only when there is an active network that reports itself available; it also
	 * refreshes netInfo, which the receiver logs.
	 */
	private boolean checkNetWork() {
		if (connManager == null) {
			connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			netInfo = connManager.getActiveNetworkInfo();
		} else {
			netInfo = connManager.getActiveNetworkInfo();
		}
		if (netInfo != null && netInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}

	}

	private BroadcastReceiver netWorkBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				((MyApplication) getApplication()).setNetworkState(0);
				if (checkNetWork() == true) {
					// netInfo is non-null here because checkNetWork just returned true.
					Log.info(tag, "當前網絡：" + netInfo.getTypeName());
					Intent intentTemp = new Intent();
					intentTemp.setClass(context, ClientService.class);
					// Safe to call repeatedly, because onStartCommand starts a thread only when
					// none is running.
					startService(intentTemp);
				} else {
					((MyApplication) getApplication()).setNetworkState(1);
					Log.info(tag, "网络不可用");
					// On network loss the thread is interrupted, the application data is cleared,
					// and the pending replies are handed to MessageRlyPostController.
					if (clientThread != null) {
						clientThread.interrupt();
					}
					((MyApplication) getApplication()).clearData();
					MessageRlyPostController.getInstance(getApplication()).sendPendingMessages();
				}
			} else if (action.equals("serviceRestart")) {
				Log.info(tag, "异常中断，需要重新启动Service");
				Intent intentTemp = new Intent();
				intentTemp.setClass(context, ClientService.class);
				startService(intentTemp);
			}
		}
	};

	private String getActivityTop() {
		// Asks for at most one running task and returns the package of its top activity; get(0)
		// throws if the list comes back empty.
		ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
		ComponentName component = info.topActivity;
		return component.getPackageName();
	}
}
