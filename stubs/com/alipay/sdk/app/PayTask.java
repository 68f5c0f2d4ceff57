// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, its pay flow not used here): a plain stand-in with no
// Alipay app or server behind it. Every payment answers "6001" (the user cancelled, nothing paid), unless a test has
// set the next result with setNextResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;

    /** The activity would host Alipay's screens; this stand-in shows none. */
    public PayTask(Activity activity) {
    }

    /**
     * @return the keys resultStatus ("9000" paid, "6001" cancelled), result and memo
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            if (nextResult != null) {
                Map<String, String> result = nextResult;
                nextResult = null;
                return result;
            }
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "no Alipay app: payment not made");
        return result;
    }

    /** For tests only: the result the next payV2 call returns (once). */
    public static synchronized void setNextResultForTest(Map<String, String> result) {
        nextResult = result;
    }
}
