/*
 * Joins the first candidate word of every segment, in order, into one string. On malformed JSON it
 * prints a stack trace and returns the words joined so far.
 */
package com.fendanix.hiibook.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音听写（iat）结果的解析：{"ws":[{"cw":[{"w":"词"}]}]}，取每段的第一个候选词连成文字
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONObject result = new JSONObject(json);
            JSONArray words = result.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // An empty cw array throws here, so parsing stops and the earlier words are kept.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
