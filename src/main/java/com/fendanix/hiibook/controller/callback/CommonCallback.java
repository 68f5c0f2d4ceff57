/*
 * Base OkHttp callback shared by the JSON and Gson callbacks. Before each request it attaches the
 * access token from OKhttpController if a user is logged in. When a response carries code 600 or
 * 601 it marks the user as not logged in to the server and starts LoginServerService.
 * parseNetworkResponse here always returns null, so subclasses override it to produce a value.
 */
package com.fendanix.hiibook.controller.callback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.okhttp.callback.BaseCallback;
import com.fendanix.hiibook.okhttp.request.BaseRequest;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.tasks.async.LogUtil;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class CommonCallback<T> extends BaseCallback<T> {

    private Context context;

    public CommonCallback(Context c) {
        this.context = c;
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        
        UserLocal user = MyApplication.getInstance().getCurrentUser();
        // With no current user the request goes out with no token.
        if (user != null) {
            String at = OKhttpController.getInstance().getAccessToken();
            // The same token is sent as both a request parameter and a header.
            request.params("access_token", at);
            request.headers("access_token", at);
            LogUtil.debug("token", "token:" + at);
        }
        
    }

	@Override
	public T parseNetworkResponse(Response response) throws Exception {
		try {
			// The body stream can be read only once, so subclasses that call this and then read
			// the body again would get nothing.
			String responseJson = response.body().string();
	        LogUtil.debug("responseJson", "json:" + responseJson);
	        if (!TextUtils.isEmpty(responseJson)) {
	            JSONObject j = new JSONObject(responseJson);
	            // optInt gives 0 when code is absent or not a number, so that response is treated
	            // as a success.
	            int code = j.optInt("code", 0);
	            if (code == 600 || code == 601) {
	            	// access_token无效了  重新登陆 
	                UserLocal user = MyApplication.getInstance().getCurrentUser();
	                if (user != null) {
	                    user.setLoginServer(false);
	                }
	                
	                Intent intent = new Intent(MyApplication.getInstance(), LoginServerService.class);
	                MyApplication.getInstance().startService(intent);
	            }
	        }
		} catch (Exception e) {
			return null;
		}
        
        

        return null;
	}

}
