/*
 * Wraps one shared Gson instance for converting between JSON and objects. List conversions build a
 * parameterized ArrayList type at run time from the element class. Server replies are parsed into
 * ResultHead with the body kept as a JSON tree, then converted to the target class on demand by
 * jsonToObj or resultToList.
 */
package com.fendanix.hiibook.utils;

import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * json 与对象之间的转换（Gson）：
 * <ul>
 * <li>对象：fromJson</li>
 * <li>列表：jsonToList</li>
 * <li>附件列表：getListMailAttachment</li>
 * <li>服务器回复的 body：jsonToObj；列表：resultToList</li>
 * <li>服务器回复：parseResultHead、jsonToHead</li>
 * <li>转为 json：toJson</li>
 * </ul>
 */
public class GsonUtils {

    /**
     * Gson instances are thread-safe, so one static instance serves every caller.
     */
    private static final Gson gson = new Gson();

    // ---------- 对象 ----------

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    // ---------- 列表 ----------

    /**
     * json 数组转为元素类型为 elementType 的列表
     */
    public static <T> List<T> jsonToList(String json, Type elementType) {
        // getParameterized supplies the generic type that a plain Class loses to erasure; for
        // MailAttachment it builds ArrayList<MailAttachment>, so the elements come back as that
        // class rather than as maps.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, elementType).getType());
    }

    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        // The cast selects the Type overload instead of calling this method again.
        return jsonToList(json, (Type) cls);
    }

    // ---------- 附件列表 ----------

    public static List<MailAttachment> getListMailAttachment(String json) {
        return jsonToList(json, MailAttachment.class);
    }

    // ---------- 服务器回复 ----------

    /**
     * 服务器回复 {code, message, body}，body 保留为 json
     */
    public static ResultHead<JsonElement> parseResultHead(String json) {
        // The anonymous TypeToken subclass keeps the full ResultHead<JsonElement> type at run
        // time, so Gson parses the generic part as a JSON tree.
        return gson.fromJson(json, new TypeToken<ResultHead<JsonElement>>() {
        }.getType());
    }

    /**
     * Same as parseResultHead, but with the body typed as a JSON object.
     */
    public static ResultHead<JsonObject> jsonToHead(String json) {
        return gson.fromJson(json, new TypeToken<ResultHead<JsonObject>>() {
        }.getType());
    }

    /**
     * 回复的 body 转为 cls 的对象
     */
    public static <T> T jsonToObj(ResultHead<?> result, Class<T> cls) {
        Object body = result.getBody();
        // A String body is itself treated as JSON text and parsed; any other body goes through
        // toTree.
        if (body instanceof String) {
            return gson.fromJson((String) body, cls);
        }
        return gson.fromJson(toTree(body), cls);
    }

    /**
     * 回复的 body（json 数组）转为 cls 的列表
     */
    public static <T> ArrayList<T> resultToList(ResultHead<?> result, Class<T> cls) {
        // Builds ArrayList<cls> at run time in the same way as jsonToList.
        Type type = TypeToken.getParameterized(ArrayList.class, cls).getType();
        Object body = result.getBody();
        if (body instanceof String) {
            return gson.fromJson((String) body, type);
        }
        return gson.fromJson(toTree(body), type);
    }

    // ---------- 转为 json ----------

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    private static JsonElement toTree(Object body) {
        // A JsonElement is used as it is; any other object is first serialized to a tree with the
        // same Gson, so cls can re-read it without writing text.
        return body instanceof JsonElement ? (JsonElement) body : gson.toJsonTree(body);
    }
}
