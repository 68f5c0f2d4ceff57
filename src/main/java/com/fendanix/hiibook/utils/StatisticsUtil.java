package com.fendanix.hiibook.utils;

import android.content.Context;

import java.util.Map;

/**
 * 统计事件，交给友盟统计
 */
public class StatisticsUtil {

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        UmengUtils.logEventWithParams(context, eventId, params);
    }
}
