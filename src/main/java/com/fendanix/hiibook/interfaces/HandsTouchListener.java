/*
 * Callback pair for item clicks and touch moves, each given the view, event code, position and an
 * object.
 */
package com.fendanix.hiibook.interfaces;

import android.view.View;

/**
 * 项目名称：hiibook
 * 类描述：手势按下
 */

public interface HandsTouchListener {
    public void onItemClickListener(View view,int event,int position,Object object);
    public void oncItemTouchMoveListener(View view,int event,int position,Object object);
}
