/*
 * Owns one background Worker, named and started when the singleton is built, and queues attachment
 * downloads on it so they run off the caller's thread.
 */
package com.fendanix.hiibook.controller;

import com.fsck.k9.mailstore.AttachmentViewInfo;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.tasks.BaseHandler;
import com.fendanix.hiibook.tasks.Worker;

public class WorkQueController {
	
	private Worker worker;
	
	private static WorkQueController instance;
	
	private WorkQueController() {
		worker = new Worker();
		worker.start("WorkQueController");
	}
	
	/**
	 * Synchronized, so concurrent first calls create one controller and one worker.
	 */
	public static synchronized WorkQueController getInstance() {
		
		if (instance == null) {
			instance = new WorkQueController();
		}
		
		return instance;
	}
	
	/**
	 * The arguments are captured, and the download is made through EmailAttachController when the
	 * worker reaches this handler.
	 */
	public void queueAttachment(final String email, final MailUserMessage message, final AttachmentViewInfo info) {
		worker.enqueue(new BaseHandler() {

			@Override
			public void execute() {
				EmailAttachController.getInstance().downloadAttachment(email, message, info);
			}
			
		});
	}

}
