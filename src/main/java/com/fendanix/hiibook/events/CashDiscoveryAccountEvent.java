/*
 * Event carrying a DiscoveryAccount and an action code. The one-argument constructor keeps the
 * default action_modify_account (0). The two-argument constructor stores the type as given, for
 * example action_getting_cash (1).
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.model.request.DiscoveryAccount;

/**
 * 只发送修改账号的事件，其它的手动跳转，逻辑在详情页
 *
 */
public class CashDiscoveryAccountEvent {

    public DiscoveryAccount discoveryAccount;

    public int action = action_modify_account;

    public final static int action_modify_account = 0; //修改完账号跳转操作
    public final static int action_getting_cash = 1; //提交后的tips提示。


    public CashDiscoveryAccountEvent(int type, DiscoveryAccount account) {
        action = type;
              discoveryAccount = account;
    }


    public CashDiscoveryAccountEvent(DiscoveryAccount bean) {
        discoveryAccount = bean;
    }
}
