/*
 * Converts the whole response JSON, not a body field, into the Class or Type given to the
 * constructor. It never throws: codes 600 and 601 start LoginServerService and mark the user as
 * not logged in, and the conversion still goes ahead. Any failure returns null.
 */
package com.fendanix.hiibook.controller.callback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.tasks.async.LogUtil;

import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class JsonCallback<T> extends CommonCallback<T> {

    private Class<T> clazz;
    private Type type;

    public JsonCallback(Class<T> clazz, Context c) {
    	super(c);
        this.clazz = clazz;
    }
    public JsonCallback(Type type, Context c) {
    	super(c);
        this.type = type;
    }

    @Override
    public void onBefore(BaseRequest request) {
        // super.onBefore already adds the token as a parameter and a header; this adds it as a
        // parameter once more.
        super.onBefore(request);
        
        UserLocal user = MyApplication.getInstance().getCurrentUser();
        if (user != null) {
            String at = OKhttpController.getInstance().getAccessToken();
            request.params("access_token", at);
            LogUtil.debug("token", "token:" + at);
        }
        
    }

    @Override
    public T parseNetworkResponse(Response response) {
        try {
            String responseJson = response.body().string();
            LogUtil.debug("responseJson", "json:" + responseJson);
            T js = null;
            if (!TextUtils.isEmpty(responseJson)) {
                JSONObject j = new JSONObject(responseJson);
                int code = j.optInt("code", 0);
                if (code == 600 || code == 601) {
                    UserLocal user = MyApplication.getInstance().getCurrentUser();
                    if (user != null) {
                        user.setLoginServer(false);
                    }
                    
                    Intent intent = new Intent(MyApplication.getInstance(), LoginServerService.class);
                    MyApplication.getInstance().startService(intent);
                }

                // With String.class the raw response text is returned, with code and message still
                // inside.
                if (clazz == String.class) {
                    js = (T) responseJson;
                } else if (clazz != null) {
                    js = new Gson().fromJson(responseJson, clazz);
                } else if (type != null) {
                    js = (T)new Gson().fromJson(responseJson, type);
                }
            }
            return js;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
