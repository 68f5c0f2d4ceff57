/*
 * Connects a CashGettingActivity instance to the views of its inflated layout and later
 * disconnects it. The constructor looks up each required view by id in source, casts it and stores
 * it in the target's fields. The see-list text view also gets a click listener that forwards to
 * target.onClick(). unbind() reverses this: it nulls every bound field, detaches that listener and
 * drops target, so a second call throws.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class CashGettingActivity_ViewBinding<T extends CashGettingActivity> implements Unbinder{
    @UiThread
    public CashGettingActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // field binding
        target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.cashGetPromptTxtView = Utils.findRequiredViewAsType(source, R.id.cash_get_prompt_txtView, "field 'cashGetPromptTxtView'", TextView.class);
        
        // field binding and method onclick
        View seeListView = Utils.findRequiredView
                (source, R.id.cash_see_list_txtView, "field 'cashSeeListTxtView' and method 'onClick'");
        target.cashSeeListTxtView = Utils.castView(seeListView, 
                R.id.cash_see_list_txtView, "field 'cashSeeListTxtView'", TextView.class);
        // Kept in its own field so unbind() can still remove the listener after
        // target.cashSeeListTxtView has been set to null.
        cashSeeListView = seeListView;
        cashSeeListView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });

        target.cashGetHintTxtView = Utils.findRequiredViewAsType(source, R.id.cash_get_hint_txtView, "field 'cashGetHintTxtView'", TextView.class);
        target.cashAlipayTxtView = Utils.findRequiredViewAsType(source, R.id.cash_alipay_txtView, "field 'cashAlipayTxtView'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.headerBar = null;
        target.icon = null;
        target.cashGetPromptTxtView = null;
        target.cashSeeListTxtView = null;
        target.cashGetHintTxtView = null;
        target.cashAlipayTxtView = null;

        cashSeeListView.setOnClickListener(null);
        cashSeeListView = null;

        this.target = null;
    }

    protected T target;
    private View cashSeeListView;
}
