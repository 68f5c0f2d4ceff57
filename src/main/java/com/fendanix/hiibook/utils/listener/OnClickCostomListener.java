/*
 * Splits a click into one of two abstract handlers: checkCondition is evaluated on every click,
 * and exactly one of onConditionMet or onConditionUnmet then receives the view.
 */
package com.fendanix.hiibook.utils.listener;

import android.view.View;

public abstract class OnClickCostomListener extends BaseClickListener {

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The condition is re-checked per click, so its result is never cached between clicks.
        if (checkCondition()) {
            // 满足条件, 执行方法
            onConditionMet(v);
        } else {
            // 不满足条件
            onConditionUnmet(v);

        }
    }

    /**
     * 检查各种条件
     *
     * @return
     */
    public abstract boolean checkCondition();

    /**
     * 满足条件后的事件
     *
     * @param v
     */
    public abstract void onConditionMet(View v);

    /**
     * 不满足条件后的事件
     *
     * @param v
     */
    public abstract void onConditionUnmet(View v);
}
