/*
 * Sends data reports to a server through RPC service proxies that are built once per process. The
 * factory a creates a single b_2 on its first call, binding a DefaultRpcClient to
 * BugTrackMessageService and DataReportService with the given bizId. a(DataReportRequest) hands
 * the request to a worker thread and polls the shared static field e for a result, while a(String)
 * makes a direct call and reads a success flag from the JSON reply.
 */
package com.alipay.b.a.a.c;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.DefaultRpcClient;
import com.alipay.android.phone.mrpc.core.RpcClient;
import com.alipay.android.phone.mrpc.core.RpcParams;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONObject;

/**
 * 数据上报工具类
 */
public final class b_2 implements a_2
{

    /**
     * Sole instance, created lazily under the class lock in a(Context, String).
     */
    private static b_2           d     = null;

    private RpcClient            a     = null;

    private BugTrackMessageService b = null;

    DataReportService            c     = null;

    static DataReportResult      e;

    /**
     * 私有构造方法
     *
     * @param context Android上下文
     * @param bizId   传给 RpcParams 的业务标识
     */
    private b_2(Context context, String bizId) {
        RpcParams rpcParams = new RpcParams();
        rpcParams.a(bizId);
        a = new DefaultRpcClient( context);
        b = a.a(BugTrackMessageService.class, rpcParams);
        c = a.a(DataReportService.class, rpcParams);
    }

    /**
     * 获取数据上报工具类实例
     *
     * @param context Android上下文
     * @param bizId   传给 RpcParams 的业务标识
     */
    public static synchronized b_2 a(Context context,
                                     String bizId) {
        // Only the first call's context and bizId are used; later calls return the existing
        // instance and ignore their arguments.
        if (d == null) {
            d = new b_2(context, bizId);
        }
        return d;
    }

    /**
     * 上报数据：在后台线程中执行，每 50 毫秒轮询一次结果，最多等待 300 秒
     *
     * @param request 请求参数
     * @return 同步返回结果，超时则为 null
     * @throws InterruptedException 等待期间线程被中断
     */
    @Override
    public final DataReportResult a(DataReportRequest request)
        throws InterruptedException {
        // Budget in milliseconds. With 50 ms steps the loop can sleep up to 6001 times, about
        // 300.05 seconds, because it still runs once more when timeout reaches exactly 0.
        int timeout = 300000;
        if (c != null) {
            // e is static and shared by all calls, so it is cleared first; the loop ends as soon
            // as anything sets it non-null.
            e = null;
            c reportTask = new c(this, request);
            Thread reportServiceThread = new Thread(reportTask);
            reportServiceThread.start();
            while (e == null && timeout >= 0) {
                Thread.sleep(50L);
                timeout -= 50;
            }
        }
        // Null if c was null or no result was set before the budget ran out.
        return e;
    }

    /**
     * 提交数据，并返回服务端响应中的 success 字段
     */
    @Override
    public final boolean a(String result) {
        boolean isSuccess = false;
        if (!com.alipay.b.a.a.a.a_2.a(result)) {
            String encrypt = null;
            String response = null;
            if (b != null) {
                try {
                    encrypt = com.alipay.b.a.a.a.a_2.e( result);
                    response = b.a(encrypt);
                } catch (Throwable e) {
                    // Any failure while transforming or sending is treated as no response, so the
                    // method returns false.
                    response = null;
                }
                if (!com.alipay.b.a.a.a.a_2.a(response)) {
                    JSONObject res = new JSONObject(response);
                    // The reply must carry a boolean success field; isSuccess stays false unless
                    // the response passes the a_2.a check.
                    isSuccess = (Boolean) res.get("success");
                }
            }
        }
        return isSuccess;
    }

}
