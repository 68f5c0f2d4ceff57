/*
 * Wraps OkHttpUtils for blocking requests to the app server and turns every outcome into a
 * ResultHead of JsonElement. The three POST methods differ only in how the token goes out:
 * postJsonSync uses an access_token header, postFormWithTokenSync an access_token form field, and
 * postFormSync sends that field empty, each only while a current user exists. Each POST parses the
 * reply with GsonUtils.parseResultHead, builds a code 1005 result for an unparseable reply or any
 * exception, and on code 600 or 601 marks the current user as not logged into the server and
 * starts LoginServerService. getLoginToken reads a cached token from SpCache; getAccessToken also
 * starts that service when none is valid. getSync sends no token.
 */
package com.fendanix.hiibook.controller;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.netclient.res.ResultHead;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.SpCache;

import java.io.IOException;
import java.util.HashMap;

public class OKhttpController {
    private static OKhttpController instance=null;
    private OKhttpController(){
    }
    public static OKhttpController getInstance(){
        if (instance == null)
            instance = new OKhttpController();
        return instance;
    }



    /**
     *  同步
     */
    public ResultHead<JsonElement> postJsonSync(String logTag,String url, String method,
                                                String req_msg){
        // req_msg is sent as the JSON body. The token goes in an access_token header, not a form
        // field, and only when a user is logged in.
        String receiverString = null;
        // The endpoint is the base url with the method path appended, e.g. SERVER_URL plus
        // /secret/sendMeetReply.
        PostRequest postRequest=OkHttpUtils.post(url + method)
                .tag(logTag).upJson(req_msg);
        if (MyApplication.getInstance().getCurrentUser()!=null)
            postRequest.headers("access_token",getAccessToken());
        try {
            // execute blocks the calling thread and the whole body is read into one string.
            receiverString = postRequest
                    .execute().body().string();
            Log.debug("OKhttpController", "receiverPostOKHTTPSync:" + receiverString);
            ResultHead<JsonElement> resultHead= GsonUtils.parseResultHead(receiverString);

            // An unparseable reply becomes code 1005 with the method name and an empty message.
            if (resultHead == null) {
                resultHead=new ResultHead<JsonElement>();
                resultHead.setCode(1005);
                resultHead.setMethod(method);
                resultHead.setMessage("");
            } else if(resultHead.getCode()==601||resultHead.getCode()==600) {
              //更新本地用户信息
                UserLocal user=MyApplication.getInstance().getCurrentUser();
                if(user!=null)
                    user.setLoginServer(false);
                Intent i=new Intent(MyApplication.getInstance(),LoginServerService.class);
                MyApplication.getInstance().startService(i);
            }
            // A 600 or 601 result is still returned as is, so callers see the server code.
            return resultHead;
        }catch(Exception e){
            e.printStackTrace();
            String errorMsg=e.getMessage();
            ResultHead<JsonElement> resultHead=new ResultHead<JsonElement>();
            resultHead.setCode(1005);
            resultHead.setMethod(method);
            resultHead.setMessage(errorMsg);
            return resultHead;
        }
    }

    /**
     * Returns the cached token while it is younger than expiredInterval milliseconds, otherwise
     * null.
     */
    public String getLoginToken(long expiredInterval) {
        String token = null;
        // Zero selects the default interval of 432000000 ms.
        if (expiredInterval == 0L) {
            expiredInterval = 432000000L;
        }
        UserLocal user = MyApplication.getInstance().getCurrentUser();
        if (user != null) {
            // The cache is keyed per email and holds "token,savedMillis"; for "abc,1000" read at
            // 2000 the age is 1000, below the interval, so "abc" is returned.
            String tokenTime = SpCache.getString("SP_CHECK_LOGIN_TOKEN_KEY" + user.getEmail(), "");
            if (!TextUtils.isEmpty(tokenTime)) {
                String[] arr = tokenTime.split(",");
                // A value that does not split into exactly two parts yields null.
                if (arr.length == 2) {
                    long time;
                    try {
                        time = Long.parseLong(arr[1]);
                        if (System.currentTimeMillis() - time < expiredInterval) {
                            return arr[0];
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return token;
    }

    /**
     * Never returns null: with no valid token it starts LoginServerService and returns an empty
     * string, so the current request still goes out with an empty token.
     */
    public String getAccessToken() {
        String token = getLoginToken(0L);
        if (TextUtils.isEmpty(token)) {
            Intent i=new Intent(MyApplication.getInstance(),LoginServerService.class);
            MyApplication.getInstance().startService(i);
        }
        return TextUtils.isEmpty(token) ? "" : token;
    }

    /**
     *  access_token 设置为空字符串
     */
    public ResultHead<JsonElement> postFormSync(String logTag,String url,
                                                   String method,
                                                   HashMap<String, String> params){
        String receiverString = null;
        // Same flow as postFormWithTokenSync except the token field is always sent empty.
        PostRequest postRequest=OkHttpUtils.post(url + method).tag(logTag);
        if (MyApplication.getInstance().getCurrentUser()!=null)
            postRequest.params("access_token","");
        // Null or empty params send only the token field.
        if(params!=null&&params.size()>0){
            for (String key : params.keySet()) {
                // HashMap iteration order is unspecified, so form fields are not sent in a fixed
                // order.
                postRequest.params(key, params.get(key));
            }
        }
        try {
            receiverString = postRequest
                    .execute().body().string();
            Log.debug("OKhttpController", "receiverPostOKHTTPSync:" + receiverString);
            ResultHead<JsonElement> resultHead= GsonUtils.parseResultHead(receiverString);

            // Unparseable replies become code 1005 with an empty message.
            if (resultHead == null) {
                resultHead=new ResultHead<JsonElement>();
                resultHead.setCode(1005);
                resultHead.setMethod(method);
                resultHead.setMessage("");
            }else if(resultHead.getCode()==601||resultHead.getCode()==600) {
                //更新本地用户信息
                UserLocal user=MyApplication.getInstance().getCurrentUser();
                if(user!=null)
                    user.setLoginServer(false);
                Intent i=new Intent(MyApplication.getInstance(),LoginServerService.class);
                MyApplication.getInstance().startService(i);
            }
            return resultHead;
        }catch(Exception e){
            e.printStackTrace();
            String errorMsg=e.getMessage();
            ResultHead<JsonElement> resultHead=new ResultHead<JsonElement>();
            resultHead.setCode(1005);
            resultHead.setMethod(method);
            resultHead.setMessage(errorMsg);
            return resultHead;
        }
    }

    public ResultHead<JsonElement> postFormWithTokenSync(String logTag,String url,
                                                         String method,
                                                         HashMap<String, String> params){
        String receiverString = null;
        // getAccessToken may itself start LoginServerService before the request is sent.
        PostRequest postRequest=OkHttpUtils.post(url + method).tag(logTag);
        if (MyApplication.getInstance().getCurrentUser()!=null)
            postRequest.params("access_token",getAccessToken());
        // Caller params are added after access_token, so a caller key of the same name is added
        // after it.
        if(params!=null&&params.size()>0){
            for (String key : params.keySet()) {
                postRequest.params(key, params.get(key));
            }
        }
        try {
            receiverString = postRequest
                    .execute().body().string();
            Log.debug("OKhttpController", "receiverPostOKHTTPSync:" + receiverString);
            ResultHead<JsonElement> resultHead= GsonUtils.parseResultHead(receiverString);

            // Unparseable replies become code 1005 with an empty message.
            if (resultHead == null) {
                resultHead=new ResultHead<JsonElement>();
                resultHead.setCode(1005);
                resultHead.setMethod(method);
                resultHead.setMessage("");
            }else if(resultHead.getCode()== 601||resultHead.getCode()==600) {
                //更新本地用户信息
               UserLocal user=MyApplication.getInstance().getCurrentUser();
                if(user!=null)
                    user.setLoginServer(false);
                Intent i=new Intent(MyApplication.getInstance(),LoginServerService.class);
                MyApplication.getInstance().startService(i);
            }
            return resultHead;
        }catch(Exception e){
            // Any exception becomes code 1005 carrying the exception message, which may be null.
            e.printStackTrace();
            String errorMsg=e.getMessage();
            ResultHead<JsonElement> resultHead=new ResultHead<JsonElement>();
            resultHead.setCode(1005);
            resultHead.setMethod(method);
            resultHead.setMessage(errorMsg);
            return resultHead;
        }
    }

    /**
     * Plain GET with no token; codes 600 and 601 are returned without any login handling.
     */
    public ResultHead<JsonElement> getSync(String url, String method){
        String receiverString = null;
        try {
            receiverString = OkHttpUtils.get(url + method)
                    .execute().body().string();
            Log.debug("OKhttpController","receiverGetOkHttpSync:" + receiverString);
            ResultHead<JsonElement> resultHead= GsonUtils.parseResultHead(receiverString);
            // An unparseable reply gets a message saying the result format is wrong.
            if (resultHead == null) {
                resultHead=new ResultHead<JsonElement>();
                resultHead.setCode(1005);
                resultHead.setMethod(method);
                resultHead.setMessage("返回结果格式不正确");
            }
            return resultHead;
        } catch (IOException e) {
            e.printStackTrace();
            ResultHead<JsonElement> resultHead=new ResultHead<JsonElement>();
            resultHead.setCode(1005);
            resultHead.setMethod(method);
            resultHead.setMessage(e.getMessage());
            return resultHead;
        }
    }
}
