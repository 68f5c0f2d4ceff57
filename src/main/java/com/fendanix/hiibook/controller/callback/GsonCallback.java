/*
 * Unwraps the server envelope of code, message and body. Code 0 converts the body using the Class
 * or Type given to the constructor. Any other code throws IllegalStateException. Codes 600 and 601
 * first mark the user as not logged in and start LoginServerService. An empty response yields
 * null.
 */
package com.fendanix.hiibook.controller.callback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.services.LoginServerService;

import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class GsonCallback<T> extends CommonCallback<T> {

    /**
     * Each constructor sets either clazz or type, and the other stays null.
     */
    private Class<T> clazz;
    private Type type;

    public GsonCallback(Class<T> clazz, Context c) {
    	super(c);
        this.clazz = clazz;
    }
    
    public GsonCallback(Type type, Context c) {
    	super(c);
    	this.type = type;
    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        String responseJson = response.body().string();
        T js = null;
        if (!TextUtils.isEmpty(responseJson)) {

            JSONObject j = new JSONObject(responseJson);
            LogUtils.d("full Json:" + responseJson);
            String msg = j.optString("message", "");
            int code = j.optInt("code", 0);
            // optString gives the body's text even when it is a JSON object or array, and "" when
            // it is missing, so the Gson calls below get a string.
            String body = j.optString("body", "");
            LogUtils.d("body Json:" + body);
            switch (code) {
                case 0:
                    // With String.class the body text is returned unparsed; syncWinlinks parses it
                    // itself.
                    if (clazz == String.class) {
                        js = (T)body;
                    } else if (clazz != null){
                        js = new Gson().fromJson(body, clazz);
                    } else if (type != null) {
                        js = (T) new Gson().fromJson(body, type);
                    }
                    
                    break;
                case 600:
                	UserLocal user = MyApplication.getInstance().getCurrentUser();
    	            if (user != null) {
    	                user.setLoginServer(false);
    	            }
    	            
    	            Intent intent = new Intent(MyApplication.getInstance(), LoginServerService.class);
    	            MyApplication.getInstance().startService(intent);
    	            throw new IllegalStateException("用户登录账户已过期");
                case 601:
    	            UserLocal u = MyApplication.getInstance().getCurrentUser();
    	            if (u != null) {
    	                u.setLoginServer(false);
    	            }
    	            
    	            Intent i = new Intent(MyApplication.getInstance(), LoginServerService.class);
    	            MyApplication.getInstance().startService(i);
    	            throw new IllegalStateException("所添加用户没有登录服务器");
                case 104:
                	// 用户授权信息无效
                	throw new IllegalStateException("用户授权信息无效");
                case 105:
                	// 用户账户被禁用
                	throw new IllegalStateException("用户账户被禁用");
                default:
                	// For example, code 7 with message "x" throws "错误代码：7，错误信息：x".
                	throw new IllegalStateException("错误代码：" + code + "，错误信息：" + msg);
            }
        }
        return js;
    }
}
