/*
 * Base class that stores a Context for controller subclasses to use.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;

/**
 * Controller的基类
 */
public class BaseController {
	/**
	 * Controller使用的Context
	 */
	protected Context context;

	protected BaseController(Context context) {
		this.context = context;
	}

	/**
	 * Leaves context null, so subclasses using it must not read context.
	 */
	protected BaseController() {
		super();
	}
}
