package com.fendanix.hiibook.payclient.alipay;

import java.util.Map;

/**
 * The result map of an Alipay payment: resultStatus ("9000" is paid), result (the signed order
 * reply) and memo.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
