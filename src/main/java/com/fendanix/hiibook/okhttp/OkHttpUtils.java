/*
 * Configures and hands out the app's OkHttp setup. A lazily created singleton owns an
 * OkHttpClient.Builder; chainable setters for timeouts, interceptors, certificates, cookie store
 * and hostname verifier change that builder, and getOkHttpClient builds a client from its current
 * state, so settings only reach clients built afterwards. The singleton also keeps a global cache
 * mode, common params and headers, and a main-thread Handler. init(Application) must run before
 * getContext, and static factories create one request object per HTTP method.
 */
package com.fendanix.hiibook.okhttp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.fendanix.hiibook.okhttp.body.BodyWrapper;
import com.fendanix.hiibook.okhttp.builder.UploadRequestBuilder;
import com.fendanix.hiibook.okhttp.cache.CacheMode;
import com.fendanix.hiibook.okhttp.cookie.CookieJarImpl;
import com.fendanix.hiibook.okhttp.cookie.store.CookieStore;
import com.fendanix.hiibook.okhttp.cookie.store.MemoryCookieStore;
import com.fendanix.hiibook.okhttp.https.HttpsUtils;
import com.fendanix.hiibook.okhttp.interceptor.LoggerInterceptor;
import com.fendanix.hiibook.okhttp.listener.DownloadListener;
import com.fendanix.hiibook.okhttp.model.HttpHeaders;
import com.fendanix.hiibook.okhttp.model.HttpParams;
import com.fendanix.hiibook.okhttp.request.DeleteRequest;
import com.fendanix.hiibook.okhttp.request.GetRequest;
import com.fendanix.hiibook.okhttp.request.HeadRequest;
import com.fendanix.hiibook.okhttp.request.OptionsRequest;
import com.fendanix.hiibook.okhttp.request.PostRequest;
import com.fendanix.hiibook.okhttp.request.PutRequest;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import okio.Buffer;

public class OkHttpUtils {

	public static final int DEFAULT_TIMEOUT = 20000;      //默认的超时时间
	private CacheMode cacheMode;                          //全局统一缓存模式
	private HttpParams commonParams;                      //全局公共请求参数
	private HttpHeaders commonHeaders;                    //全局公共请求头
	private CookieJarImpl cookieJar;                      //全局cookieJar
	private Handler handler;   //全局切换到主线程的handler
	private OkHttpClient.Builder clientBuilder;    //okhttpClient 的生成器
	/**
	 * Created on the first getInstance call.
	 */
	private static OkHttpUtils instance;
	private static Application application;
	/**
	 * Throws IllegalStateException until init has stored the Application.
	 */
	public static Context getContext() {
		if (application == null)
			throw new IllegalStateException("请先在全局Application中调用 OkHttpUtils.init() 初始化！");
		return application;
	}

	public static void init(Application app) {
		application = app;
	}

	/**
	 * The lock is only taken while instance is null, and the second check inside it keeps two
	 * threads that both saw null from creating two instances.
	 */
	public static OkHttpUtils getInstance() {
		if (instance == null) {
			synchronized (OkHttpUtils.class) {
				if (instance == null) {
					instance = new OkHttpUtils();
				}
			}
		}
		return instance;
	}

	private OkHttpUtils() {
		clientBuilder = new OkHttpClient.Builder();
		// Cookies start in memory until setCookieStore swaps the jar.
		cookieJar = new CookieJarImpl(new MemoryCookieStore(  )); 
		clientBuilder.cookieJar(cookieJar);
		clientBuilder.hostnameVerifier(new DefaultHostnameVerifier());
		// Bound to the main looper, so work posted here runs on the UI thread whichever thread
		// created the singleton.
		handler = new Handler(Looper.getMainLooper());
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Builds a fresh client on every call; clients built from one OkHttp builder share its
	 * dispatcher, which cancelTag and cancelAll rely on.
	 */
	public OkHttpClient getOkHttpClient() {
		return clientBuilder.build();
	}

	public static GetRequest get(String url) {
		return new GetRequest(url);
	}

	public static PostRequest post(String url) {
		return new PostRequest(url);
	}

	public static PutRequest put(String url) {
		return new PutRequest(url);
	}

	public static HeadRequest head(String url) {
		return new HeadRequest(url);
	}

	public static DeleteRequest delete(String url) {
		return new DeleteRequest(url);
	}

	public static OptionsRequest options(String url) {
		return new OptionsRequest(url);
	}

	/**
	 * Each call appends another logging interceptor, so calling it twice logs twice.
	 */
	public OkHttpUtils addLogger(String tag){
		clientBuilder.addInterceptor(new LoggerInterceptor( tag ,true));
		return this;
	}
	public OkHttpUtils setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		clientBuilder.hostnameVerifier(hostnameVerifier);
		return this;
	}

	public OkHttpUtils setCertificates(InputStream... certificates) {
		clientBuilder.sslSocketFactory(HttpsUtils.getSslSocketFactory(certificates, null, null));
		return this;
	}

	/**
	 * Each string is written as UTF-8 into an okio Buffer and read back as an InputStream for
	 * setCertificates.
	 */
	public OkHttpUtils setCertificatesFromStrings(String... certificatesStr) {
		for(String certificateStr:certificatesStr){
			InputStream in = new Buffer()
					.writeUtf8( certificateStr )
					.inputStream();
			setCertificates( in );
		}
		return this;
	}
	
	/**
	 * Clients built before this call keep the old jar; getCookieJar returns the new one.
	 */
	public OkHttpUtils setCookieStore(CookieStore cookieStore) {
		cookieJar = new CookieJarImpl(cookieStore);
		clientBuilder.cookieJar(cookieJar);
		return this;
	}

	public CookieJarImpl getCookieJar() {
		return cookieJar;
	}

	/**
	 * Values are in milliseconds, as for the read and write timeouts.
	 */
	public OkHttpUtils setConnectTimeout(int connectTimeout) {
		clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
		return this;
	}

	public OkHttpUtils setReadTimeout(int readTimeout) {
		clientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
		return this;
	}

	public OkHttpUtils setWriteTimeout(int writeTimeout) {
		clientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
		return this;
	}


	public OkHttpUtils setCacheMode(CacheMode cacheMode) {
		this.cacheMode = cacheMode;
		return this;
	}

	public CacheMode getCacheMode() {
		return cacheMode;
	}

	public HttpParams getParams() {
		return commonParams;
	}
	/**
	 * The common set is created on first use, so getParams returns null until this is called;
	 * addHeaders follows the same pattern.
	 */
	public OkHttpUtils addParams(HttpParams params) {
		if (this.commonParams == null) {
			commonParams = new HttpParams();
		}
		commonParams.put(params);
		return this;
	}

	public HttpHeaders getHeaders() {
		return commonHeaders;
	}

	public OkHttpUtils addHeaders(HttpHeaders headers) {
		if (this.commonHeaders == null) {
			commonHeaders = new HttpHeaders();
		}
		commonHeaders.put(headers);
		return this;
	}
	public OkHttpUtils addInterceptor(@Nullable Interceptor interceptor) {
		clientBuilder.addInterceptor( interceptor );
		return this;
	}
	/**
	 * Checks queued calls and then running ones, comparing each request tag with equals; tag must
	 * not be null.
	 */
	public void cancelTag(Object tag) {
		for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) call.cancel();
		}
		for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) call.cancel();
		}
	}

	/**
	 * Cancels every queued and running call on the shared dispatcher, whatever its tag.
	 */
	public void cancelAll() {
		for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
			call.cancel();
		}
		for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
			call.cancel();
		}
	}
	/**
	 * A plain GET whose listener also serves as the enqueue callback; the returned Call lets the
	 * caller cancel the download.
	 */
	public Call download(String url, final DownloadListener listener) {
		Request request = new Request.Builder()
				.url( url )
				.build();
		Call call = BodyWrapper.wrapWithListener(getOkHttpClient(),listener).newCall( request );
		call.enqueue( listener );
		return call;
	}
	public static UploadRequestBuilder upload() {
		return new UploadRequestBuilder();
	}
	/**
	 * Looks up the system default verifier on each verify call, so a later change to that default
	 * takes effect.
	 */
	public class DefaultHostnameVerifier  implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// 使用系统默认的主机名校验
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}
}
