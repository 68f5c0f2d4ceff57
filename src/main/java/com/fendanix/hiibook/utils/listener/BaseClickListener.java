package com.fendanix.hiibook.utils.listener;

import android.view.View;

/**
 * onClick基类
 */
public class BaseClickListener implements View.OnClickListener {

    /**
     * 基类
     * @param v
     */
    @Override
    public void onClick(View v) {

    }
}
