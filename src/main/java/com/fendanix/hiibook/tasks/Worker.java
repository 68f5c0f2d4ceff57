/*
 * Runs queued BaseHandler tasks one at a time, in order of arrival, on a single named thread.
 * enqueue can be called from any thread and wakes that thread through the lock's condition, while
 * take blocks when the queue is empty. stop clears running, interrupts the thread and enqueues an
 * empty task, so a waiting take returns and the loop ends.
 */
package com.fendanix.hiibook.tasks;

import com.fendanix.hiibook.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Worker {

	private Thread thread;
	private String name = Worker.class.getSimpleName();
	private boolean running = true;
	
	private Lock lock = new ReentrantLock();
	private Condition notEmpty = lock.newCondition();
	private List<BaseHandler> queue = new ArrayList<BaseHandler>();
	
	public void start(String name){
		this.name = name;
		// Tasks enqueued before start stay in the queue and run once the thread starts.
		thread = new WorkRunnable(); 
		thread.setName(this.name);
		thread.start();
		Log.debug(this.name, "WorkRunnable start ! ");
	}
	public void enqueue(BaseHandler handler){
		lock.lock();
		queue.add(handler);
		notEmpty.signal();
		lock.unlock();
	}
	private BaseHandler take(){
		lock.lock();
		BaseHandler handler = null;
		try {
			// The wait happens once. If the queue is still empty after waking, or the wait is
			// interrupted, null is returned and the run loop checks running again.
			if(queue.size() == 0)
				notEmpty.await();
			if(queue.size() > 0)
				handler = queue.remove(0);
			return handler;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}finally{
			lock.unlock();
		}
		return null;
	}
	public void stop(){
		running = false;
		if(thread!=null) {
			thread.interrupt();
		}
		enqueue(new BaseHandler() {
			@Override
			public void execute() {
			}
		});
	}
	
	private class WorkRunnable extends Thread{
		@Override
		public void run() {
			BaseHandler handler;
			while(running){
				handler = take();
				if(handler!=null){
					try{
						Log.error("terry", "task: start:"+handler.getClass().getSimpleName());
						handler.execute();
						Log.warn("terry", "task: end:"+handler.getClass().getSimpleName());
					}catch(Exception e){
						//确保线程任务处理程序抛出异常时不要挂掉
						Log.warn(name, "is Exception", e);
					}
				}
			}
			Log.debug(name, "WorkRunnable run exit ! ");
		}
	}
}
