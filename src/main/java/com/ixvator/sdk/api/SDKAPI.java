/*
 * Builds one HttpRequest per server method and wraps it in an AsyncSDKAPI together with a request
 * verb and the server method name; nothing is sent here. Most factories take the verb from the
 * caller, while the download-path overload, the code call and the two points calls fix it to POST.
 * Only getAdDetail passes a cache time, and it gives its arguments in a different order from the
 * other constructor calls.
 */
package com.ixvator.sdk.api;

import com.ixrivan.async.AsyncData;
import com.ixrivan.comm.ENV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;

/** 广告墙接口 */
public class SDKAPI {

	/** 广告列表(分页) */
	public static AsyncSDKAPI getAdList(int pagenum, int pagesize, String entranceid, String reqMethodName) {
		HttpRequest req = new HttpRequest().put("pagenum", pagenum).put("pagesize", pagesize).put("entranceid", entranceid);
		return new AsyncSDKAPI(req, reqMethodName, "getAdList");
	}

	/** 广告的下载地址 */
	public static AsyncSDKAPI getAdDownloadpath(String advertiseidAd, String entranceid, String reqMethodName) {
		HttpRequest req = new HttpRequest().put("advertiseidAd", advertiseidAd).put("entranceid", entranceid);
		return new AsyncSDKAPI(req, reqMethodName, "getAdDownloadpath");
	}

	/**
	 * Overload that always uses POST.
	 */
	public static AsyncSDKAPI getAdDownloadpath(String advertiseidAd, String entranceid) {
		return getAdDownloadpath(advertiseidAd, entranceid, "POST");
	}

	/** 广告详情, 缓存一小时 */
	public static AsyncSDKAPI getAdDetail(String advertiseidAd, String entranceid, String reqMethodName) {
		HttpRequest req = new HttpRequest().put("advertiseidAd", advertiseidAd).put("entranceid", entranceid);
		return new AsyncSDKAPI(req, AsyncData.CACHE_TIME_HOUR, "getAdDetail", reqMethodName);
	}

	/** 从通知栏打开的广告详情(没有入口id) */
	public static AsyncSDKAPI getAdDetailByNotification(String advertiseidAd, String reqMethodName) {
		HttpRequest req = new HttpRequest().put("advertiseidAd", advertiseidAd);
		return new AsyncSDKAPI(req, reqMethodName, "getAdDetailByNotification");
	}

	/** 软件编码和用户编码 */
	public static AsyncSDKAPI getSoftCodeAndUserCode(String entranceid) {
		// Unlike the other factories, this one has no advertisement id and no verb parameter.
		return new AsyncSDKAPI(new HttpRequest().put("entranceid", entranceid), "POST", "getSoftCodeAndUserCode");
	}

	/** 上传已安装的广告应用 */
	public static AsyncSDKAPI uploadInstallADAPP(JSONArray apps, int type, String reqMethodName) {
		HttpRequest req = new HttpRequest().put("installedapps", apps).put("type", type);
		return new AsyncSDKAPI(req, reqMethodName, "uploadInstallADAPP");
	}

	/** 增加("add")或扣除("sub")积分 */
	public static AsyncSDKAPI ChangeJifen(String type, int value, String clientToken_id) {
		HttpRequest req = new HttpRequest().put("type", type).put("value", value).put("clientToken_id", clientToken_id);
		return new AsyncSDKAPI(req, "POST", "changeJifen");
	}

	/** 当前积分 */
	public static AsyncSDKAPI getCurrentJifen(String clientToken_id) {
		// The Java name says get, but the server method requested is queryJifen.
		return new AsyncSDKAPI(new HttpRequest().put("clientToken_id", clientToken_id), "POST", "queryJifen");
	}

	/** 在激活记录文件中追加一行 adid */
	public void writeToActiveFile(String adid, String fileName) throws IOException {
		File file = ENV.getUsableFile(ENV.getRootCache() + fileName);
		// mkdirs creates any missing parent directories so that opening the stream can create the
		// file.
		file.getParentFile().mkdirs();
		// Append mode: each call adds one newline-terminated id after the ids already written.
		FileOutputStream out = new FileOutputStream(file, true);
		try {
			out.write((adid + "\n").getBytes(ENV.ENCODING));
		} finally {
			// Closing in finally releases the file even when the write throws.
			out.close();
		}
	}
}
