/*
 * A ListView subclass whose three constructors pass straight to ListView, adding two float fields,
 * lastX and lastY, that both start at zero.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class VertialRefuseListView extends ListView {

	private float lastX =0f;
	private float lastY =0f;

	public VertialRefuseListView(Context context) {
		super(context);
	}
	public VertialRefuseListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	public VertialRefuseListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

}
