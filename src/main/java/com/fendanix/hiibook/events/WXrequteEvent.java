/*
 * Carries a payment response; the field named baseReq holds a BaseResp.
 */
package com.fendanix.hiibook.events;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付结果事件
 */
public class WXrequteEvent {

	public BaseResp baseReq;

	public WXrequteEvent(BaseResp baseReq) {
		this.baseReq = baseReq;
	}
}
