/*
 * Sends POST requests and hands each parsed result to an HttpPostReceiverListener. The xUtils path
 * builds a new HttpUtils per call with caching off. The two Volley paths share one lazily created
 * RequestQueue, which canclePost also uses. Each success is parsed into a ResultHead, stamped with
 * the method name and delivered with its code. Failures are reported with code 1005. tempOjb is
 * handed back unchanged, so a caller can match each reply to its request.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.interfaces.HttpPostReceiverListener;
import com.fendanix.hiibook.netclient.res.ResultHead;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;

import java.util.Map;

public class HttpController {
	/**
	 * Single shared instance; it keeps the Context from the first getInstance call, and later
	 * contexts are ignored.
	 */
	private static HttpController sInstance;
	private Context context;
	private RequestQueue queue;

	private HttpController(Context mContext) {
		context = mContext;
	}

	public static HttpController getInstance(Context context) {
		if (sInstance == null) {
			if (sInstance == null) {
				sInstance = new HttpController(context);
			}
		}
		return sInstance;
	}

	public void receiverPostDataXutils(final String tag, String method,
			RequestParams params, final Object tempOjb,
			final HttpPostReceiverListener receiverListener) {
		// Overload that uses Constant.postUrl as the base address.
		receiverPostDataXutils(tag, Constant.postUrl, method, params, tempOjb,
				receiverListener);
	}

	public void receiverPostDataXutils(final String tag, String posturl,
			final String method, RequestParams params, final Object tempOjb,
			final HttpPostReceiverListener receiverListener) {
		// A fresh client per call, so these settings apply only to this request.
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(0);
		http.configHttpCacheSize(0);
		// 5 * 60 * 1000 = 300000 ms, a five-minute socket timeout.
		http.configSoTimeout(5 * 60 * 1000);
		// The target URL is posturl followed directly by method, with no separator added.
		http.send(HttpRequest.HttpMethod.POST, posturl + method, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.info(tag, method + " net xutils json:"
								+ responseInfo.result);
						if (receiverListener != null) {
							ResultHead<JsonObject> res = GsonUtils
									.jsonToHead(responseInfo.result);
							// If the body does not yield a ResultHead, the listener is never
							// called for this request.
							if (res != null) {
								// Stamping the method lets one listener shared by several calls
								// tell the replies apart.
								res.setMethod(method);
								receiverListener.recevieReomterDate( res.getCode(),res,
										res.getMessage(), tempOjb);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.info(tag, method + " net xutils json:" + msg);
						if (receiverListener != null) {
							// This failure path passes a null ResultHead, and the message is msg
							// joined to the exception's message.
							receiverListener.recevieReomterDate(1005,null, msg
									+ error.getMessage(), tempOjb);
						}
					}
				});
	}

	public void receiverPostDataFileExist(final String tag,
			final String method, final Map<String, String> paramMap,
			final Object tempOjb,
			final HttpPostReceiverListener receiverListener) {
		// Posts to Constant.postfileExistUrl rather than Constant.postUrl.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				Constant.postfileExistUrl + method,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.info(tag, method + " net volley json:" + response);
						if (receiverListener != null) {
							ResultHead<JsonObject> res = GsonUtils
									.jsonToHead(response);
							if (res != null) {
								res.setMethod(method);
								receiverListener.recevieReomterDate( res.getCode(),
										res, res.getMessage(), tempOjb);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (receiverListener != null) {
							// Unlike the xUtils failure path, Volley errors deliver a non-null
							// ResultHead carrying code 1005 and the method.
							ResultHead<JsonObject> res = new ResultHead<JsonObject>();
							res.setCode(1005);
							res.setMethod(method);
							receiverListener.recevieReomterDate(
									1005, res,
									error.getMessage(), tempOjb);
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley sends this map as the form-encoded POST body.
				return paramMap;
			}
		};
		// The tag lets canclePost(tag) cancel this request while it is still queued.
		stringRequest.setTag(tag);
		// The queue is created on the first Volley request and then reused by both Volley methods.
		if (queue == null) {
			queue = Volley.newRequestQueue(context);
		}
		queue.add(stringRequest);
	}

	public void receiverPostData(final String tag, final String method,
			final Map<String, String> paramMap, final Object tempOjb,
			final HttpPostReceiverListener receiverListener) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				Constant.postUrl + method, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.info(tag, method + " net volley json:" + response);
						if (receiverListener != null) {
							ResultHead<JsonObject> res = GsonUtils
									.jsonToHead(response);
							if (res != null) {
								Log.info(tag, method + "res is not null");
								res.setMethod(method);
								receiverListener.recevieReomterDate( res.getCode(),
										res, res.getMessage(), tempOjb);
							} else {
								// An unparsable response is only logged here; the listener is not
								// told.
								Log.info(tag, method + "res is null");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.info(tag, method + "error net volley json:"
								+ error.getMessage());
						if (receiverListener != null) {
							ResultHead<JsonObject> res = new ResultHead<JsonObject>();
							res.setCode(1005);
							res.setMethod(method);
							// This path also copies the error text into the ResultHead, which
							// receiverPostDataFileExist does not do.
							res.setMessage(error.getMessage());
							receiverListener.recevieReomterDate(1005,
									res, error.getMessage(), tempOjb);
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return paramMap;
			}
		};
		stringRequest.setTag(tag);
		if (queue == null) {
			queue = Volley.newRequestQueue(context);
		}
		queue.add(stringRequest);
	}

	/**
	 * Cancels the queued Volley requests that carry this tag. It does nothing before the first
	 * Volley request has created the queue, and it never affects xUtils requests.
	 */
	public void canclePost(String tag) {
		if (queue != null) {
			queue.cancelAll(tag);
		}
	}
}
