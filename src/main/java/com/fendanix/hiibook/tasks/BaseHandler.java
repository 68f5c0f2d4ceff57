/*
 * Contract shared by the handlers in this package: each one does its whole job in execute().
 */
package com.fendanix.hiibook.tasks;

public interface BaseHandler {

	public void execute();

}
