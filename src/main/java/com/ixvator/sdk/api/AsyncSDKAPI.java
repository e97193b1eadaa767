/*
 * Performs one API request against Config.baseurl as an AsyncData load and turns the JSON reply
 * into an HttpResult. doAsyncLoad creates an HttpPostTask and writes the body from
 * HttpRequest.getData before calling execute. The task's listener deserializes the reply, going
 * through the shared file cache when one is set, and reports success or failure to the base class.
 * SyncLoad sends the same body on the calling thread and returns the parsed result directly. Both
 * paths go through deserialize, so the reply format it expects applies to each.
 */
package com.ixvator.sdk.api;

import com.ixvator.sdk.util.LogUtil;
import com.ixrivan.async.AsyncData;
import com.ixrivan.cache.FileCache;
import com.ixrivan.comm.ENV;
import com.ixrivan.http.HttpListener;
import com.ixrivan.http.HttpPostTask;
import com.ixrivan.http.HttpTask;
import com.ixrivan.io.Input;
import com.ixrivan.io.Output;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSDKAPI extends AsyncData {

	private static final String TAG = "AsyncSDKAPI";
	
	private static final String BASE_URL = Config.baseurl;
	private static final String ENCODING = "UTF-8";
    
    private HttpPostTask httpPostTask = null;
	private HttpRequest httpRequest = null;
	private String reqMethodName = null;

	/**
	 * Passes a null cache and Long.MIN_VALUE to the base class. This constructor takes
	 * reqMethodName before methodName, the reverse of the other constructor.
	 */
	public AsyncSDKAPI(HttpRequest httpRequest,String reqMethodName,String methodName) {
		super(httpRequest.toCacheUri(), null, Long.MIN_VALUE);
		this.httpRequest = httpRequest;
		this.reqMethodName=reqMethodName;
		this.methodName=methodName;
	}
	
	/**
	 * Uses the shared apiFileCache with the given cacheTime, keyed by the request's toCacheUri.
	 */
	public AsyncSDKAPI(HttpRequest httpRequest, long cacheTime,String methodName,String reqMethodName) {
		super(httpRequest.toCacheUri(), apiFileCache, cacheTime);
		this.httpRequest = httpRequest;
		this.methodName=methodName;
		this.reqMethodName=reqMethodName;
	}

	@Override
	protected void doCancel() {
		// The task is null until doAsyncLoad has created it, so a cancel before that does nothing
		// here.
		if (httpPostTask != null) {
			httpPostTask.cancel();
		}
	}

	@Override
	public void doAsyncLoad() {
		LogUtil.i(TAG, "doAsyncLoad");
		httpPostTask = HttpTask.newHttpPostTask(BASE_URL, new HttpListener() {
			@Override
			public Object onConnect(HttpTask task, Input is) throws Exception {
				Output out = null;
				Input in = null;
				Object obj = null;
				// With a cache, the reply is first stored under strUri, then read back through
				// streamGet with cacheTime and deserialized, so the object returned is built from
				// the cached copy.
				if (fileCache != null) {
					try {
						LogUtil.i(TAG, "onConnect()");
						out = fileCache.streamPut(strUri);
						out.writeInputStream(is);
						out.flush();
						out.close();
						in = fileCache.streamGet(strUri, cacheTime);
						obj = deserialize(in);						
						in.close();
					} catch (Exception e) {
						LogUtil.e(TAG, e);
						throw e;
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (Exception ee) {
								LogUtil.e(TAG, ee);
							}
						}
						if (in != null) {
							try {
								in.close();
							} catch (Exception ee) {
								LogUtil.e(TAG, ee);
							}
						}
					}
				} else {
					obj = deserialize(is);						
				}
				// A null result is turned into an exception, so onConnect never returns null.
				if (obj != null) {
					return obj;
				}
				throw new Exception("can`t load from http:" + strUri);
			}

			@Override
			public void onCancel(HttpTask task) {
				LogUtil.i(TAG, "onCancel");
				failure("the download is cancel");
			}

			@Override
			public void onSuccess(HttpTask task, Object obj) {
				// The object is the HttpResult built by deserialize. A reply whose status is false
				// is reported as a failure that carries the server's msg.
				HttpResult hr=(HttpResult)obj;
				LogUtil.i(TAG, "onSuccess () -- the hr.isHasNext() is:"+hr.isHasNext());
				if(hr.isStatus()){
					success(5, hr);
				}else{
					failure(hr.getMsg());
				}
			}

			@Override
			public void onFailure(HttpTask task, String error) {
				LogUtil.e(TAG, "onFailure");
				failure(error);
			}

		},reqMethodName);
		// The body is written and the stream closed before execute is called.
		OutputStream out = httpPostTask.getOutput();
		try {
			out.write(httpRequest.getData(ENCODING, methodName));
			out.flush();
		} catch (Exception e) {			
			failure(e.toString());
			// the failure is told once, and nothing half-written is sent
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		LogUtil.i(TAG, "doAsyncLoad() -- httpPostTask.execute()");
		httpPostTask.execute();

	}

	@Override
	protected Object deserialize(Input in) throws IOException {
		String ret = in.readAllToString(ENCODING);
		HttpResult hr = new HttpResult();
		JSONObject jo = null;
		try {
			jo = new JSONObject(ret);
			hr.setStatus(jo.getBoolean("status"));
			LogUtil.i(TAG,"deserialize() -- jo is:"+jo.toString());
			hr.setMsg(jo.getString("msg"));
			if(!jo.isNull("hasNext")){
				hr.setHasNext(jo.getBoolean("hasNext"));
				LogUtil.i(TAG, "deserialize() -- jo.getBoolean(hasNext) is:"+jo.getBoolean("hasNext"));
			}
			hr.setData(jo.getJSONObject("data"));
		} catch (Exception e) {
			LogUtil.e("TAG", e.getMessage());
			LogUtil.e(TAG,"deserialize() -- the data is not a jsonObject ");
			try {
				hr.setData(jo.getJSONArray("data"));
			} catch (Exception ee) {
				LogUtil.e(TAG,"deserialize() -- the data is not a jsonArray ");
				LogUtil.e("TAG", ee.getMessage());
				try {
					hr.setData(jo.get("data"));
				} catch (JSONException e1) {
					LogUtil.e(TAG,"deserialize() -- the data is not a string ");
					LogUtil.e("TAG", e1.getMessage());
				}
			}
		} 
		return hr;
	}

	/**
	 * 在当前线程中完成同样的请求; 失败时返回 status 为 false 的结果
	 */
	public HttpResult SyncLoad(String methodName) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			// With no request method given, the request falls back to POST.
			conn.setRequestMethod(reqMethodName != null ? reqMethodName : "POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(httpRequest.getData(ENCODING, methodName));
			out.close();
			Input in = new Input(conn.getInputStream());
			try {
				return (HttpResult) deserialize(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e);
			HttpResult hr = new HttpResult();
			hr.setMsg(e.toString());
			return hr;
		}
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * The name passed to getData to build the body; setMethodName changes what a later doAsyncLoad
	 * or SyncLoad sends.
	 */
	private String methodName;
	/**
	 * One cache shared by every AsyncSDKAPI built with a cache time, kept under the apicache
	 * folder of ENV.getRootCache().
	 */
	protected static FileCache apiFileCache = new FileCache(ENV.getRootCache() + "apicache/", 64);
	
}
