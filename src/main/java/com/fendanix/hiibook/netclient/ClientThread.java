/*
 * Background sender thread. addMessage and changEmail queue Message objects under a lock; run
 * waits for them, writes each through Client's shared channel, and blocks until the write
 * completes. A write failure or exception ends the loop. The finally block then marks the thread
 * stopped, closes Client's channel and reports connectFail.
 */
package com.fendanix.hiibook.netclient;

import android.content.Context;

import com.fendanix.hiibook.netclient.bean.Message;
import com.fendanix.hiibook.utils.Log;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 *	心跳的客户端连接：
 */
public class ClientThread  extends Thread{
	private  ConnectListener conListener;
	private  String tag = "ClientThread";
	private boolean isStop =false;
	private List<Message>  messageList = new ArrayList<Message>();
	/**
	 * Static, so the lock is shared by all ClientThread instances while each has its own
	 * messageList; a notify can wake a waiter of any instance.
	 */
	private static  Byte[] lock = new Byte[]{};
	private Context context;
	private Timer timer;
	public ClientThread(Context context){
		this.context = context; 
		timer = new Timer();
	}
	
	/**
	 * Appends under the lock and wakes the run loop if it is waiting for work.
	 */
	public void addMessage(Message ms){
		synchronized (lock) {
			messageList.add(ms);
			lock.notify();
		}
	}

	public  ConnectListener getConListener() {
		return conListener;
	}

	public void setConListener(ConnectListener conListener) {
		this.conListener = conListener;
	}

	public boolean isStop() {
		return isStop;
	}

	/**
	 * Setting the flag does not wake a thread blocked in wait; it is only checked after the next
	 * notify or interrupt.
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	
	// 从登录线程中 发送修改邮箱信息
	public void changEmail(String email){
		Message message = new Message();
		message.setCmd(100);
		message.setBody(email);
		addMessage(message);
	}
	@Override
	public void run() {
		super.run();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);  //设置优先级护短一下系统的响应
		try {
			Log.info(tag, "client thread start");
			while(!isStop){
				Message  message = null;
				synchronized (lock) {
					// Waits only when the queue is empty; addMessage's notify releases it.
					if(messageList.isEmpty()){
						lock.wait();
					}
					message = messageList.remove(0);
					lock.notify();  //唤醒等待
				}
				if(messageList.size()>0){  //队列中还有消息时取下一条
					message = messageList.remove(0);
				}
 
				// Checked after waking, so a stop requested while waiting takes effect before
				// anything is sent.
				if(isStop){
					return;
				}
				if(message!=null)
				{
						Log.info(tag, "channel开始写入信息"+message.getCmd());
						// openChannel reconnects if the shared channel is inactive; sync blocks
						// until this write completes, so messages go out one at a time.
						Client.getInstance().openChannel(context,conListener).writeAndFlush(message).addListener(new GenericFutureListener<Future<? super Void>>() {
							
							@Override
							public void operationComplete(Future<? super Void> future) throws Exception {
								if(future.isSuccess()){
									if(conListener!=null){
										conListener.connectSuccess();
									}
								}else{
									Log.info(tag, "网络无法连接:");
									// interrupt is only called when a listener is set; in every
									// case sync then rethrows the write failure, which ends the
									// loop through the catch below.
									if(conListener!=null){
										conListener.connectFail();
										interrupt();//关掉线程
									}
								}
							}
						}).sync();
				}
			}
		}catch(InterruptedException e){
			// Reached when wait or sync is interrupted, including after the failed-write
			// listener's interrupt.
			Log.error(tag, "client thread interrupted",e);
		}catch(Exception e){
			Log.error(tag, "client thread Exception:"+e.getMessage(),e);
		}
		finally{
			Log.error(tag, "client thread is end");
			// Marks the thread stopped for callers of isStop.
			isStop =true;
			timer.cancel();
			try {
				// Closes the Client channel shared with all other Client users, not just this
				// thread's writes.
				Client.getInstance().colse();
			} catch (Exception e) {
				e.printStackTrace();
				Log.info(tag, "ClientThread exception:", e);
			}
			Log.info(tag, "连接断开:");
			if(conListener!=null){
				// Called on every exit, so a failed write can report connectFail twice: once from
				// the write listener and once here.
				conListener.connectFail();
			}
		}
		
	}
}
