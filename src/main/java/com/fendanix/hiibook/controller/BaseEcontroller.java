/*
 * Holds a Context for controller subclasses; the no-arg constructor leaves it null.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;

public class BaseEcontroller {
	protected Context mContext;

	protected BaseEcontroller(Context context) {
		mContext = context;
	}

	protected BaseEcontroller() {}
}
