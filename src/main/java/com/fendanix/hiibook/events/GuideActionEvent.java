/*
 * Event naming a guide action as a string; the constructor always replaces the default.
 */
package com.fendanix.hiibook.events;

/**
 * 用于软引导界面的操作。--参看normalmodeif
 */
public class GuideActionEvent {

	public String action = "show_main_email_guide";

	public GuideActionEvent(String action) {
		this.action = action;

	}
}
