/*
 * Collects request parameters in insertion order and turns them into either a cache-key URI or a
 * JSON request body. getData starts from the caller's fields and then adds the method name and
 * three identifiers taken from SDK, so these keys overwrite any field of the same name put
 * earlier.
 */
package com.ixvator.sdk.api;

import android.net.Uri;

import com.ixvator.sdk.SDK;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 接口请求参数: 以 JSON 提交到 Config.baseurl, methodname 指明调用的接口,
 * 并带上设备和用户标识
 */
public class HttpRequest {
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public HttpRequest() {
	}

	/**
	 * Returns this, so calls chain as in new HttpRequest().put(a, 1).put(b, 2).
	 */
	public HttpRequest put(String key, Object value) {
		fields.put(key, value);
		return this;
	}

	/** 追加 "key":"value", 到 JSON 文本 */
	public void putField(StringBuilder sb, String key, String value) {
		sb.append(JSONObject.quote(key)).append(':').append(JSONObject.quote(value)).append(',');
	}

	/** 追加 "key":value, 到 JSON 文本 */
	public void putField(StringBuilder sb, String key, int value) {
		sb.append(JSONObject.quote(key)).append(':').append(value).append(',');
	}

	/** 缓存用的地址: 同样的参数得到同样的地址 */
	public String toCacheUri() {
		// The key holds only the caller's fields; methodname and the identifiers are not part of
		// it.
		return Config.baseurl + "?" + Uri.encode(new JSONObject(fields).toString());
	}

	public byte[] getData(String encoding, String methodName) throws UnsupportedEncodingException {
		JSONObject jo = new JSONObject(fields);
		try {
			jo.put("methodname", methodName);
			jo.put("udid", SDK.getUDID());
			jo.put("clientusernumAd", SDK.getClientusernumAd());
			jo.put("devicesoftidAd", SDK.getDevicesoftidAd());
		} catch (Exception e) {
			// A JSON error is rethrown unchecked, so UnsupportedEncodingException stays the only
			// checked failure.
			throw new IllegalStateException(e);
		}
		return jo.toString().getBytes(encoding);
	}
}
