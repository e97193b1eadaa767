/*
 * Posts the openSoft report carrying the ad id and entrance id from its own thread, so the caller
 * that starts it does not wait for the request.
 */
package com.ixrivan.http;

import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.HttpRequest;

/**
 * 通知服务器: 用户从广告墙打开了已安装的应用
 */
public class OpenReportToServerThread extends Thread
{
	private final String adid;
	private final String entranceid;

	public OpenReportToServerThread(String adid, String entranceid)
	{
		this.adid = adid;
		this.entranceid = entranceid;
	}

	@Override
	public void run()
	{
		HttpRequest req = new HttpRequest().put("advertiseidAd", adid).put("entranceid", entranceid);
		new AsyncSDKAPI(req, "POST", "openSoft").SyncLoad("openSoft");
	}
}
