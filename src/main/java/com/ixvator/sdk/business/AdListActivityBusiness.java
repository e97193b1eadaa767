/*
 * Drives an ad download for the offer list. download or downloads checks the network and asks
 * SDKAPI for the ad's download address, and AsyncListenerImpl turns the reply into Handler
 * messages. Every outcome reaches the caller only as a message on the shared Handler, never as a
 * return value. The SoftDownloadData given to setData is read by the error paths, the listener and
 * the progress helpers, so setData has to come first. isDownload is set when a request starts or a
 * reply arrives, and cleared by either error message.
 */
package com.ixvator.sdk.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;
import com.ixvator.sdk.data.SoftDownloadData;
import com.ixvator.sdk.util.LogUtil;
import com.ixvator.sdk.util.MessageType;
import com.ixrivan.async.AsyncData;
import com.ixrivan.async.AsyncListener;
import com.ixrivan.http.DownloadFile;
import com.ixrivan.http.NetStatus;

public class AdListActivityBusiness {

	private Context context = null;
	private Handler handler = null;
	private String tag = "AdListActivityBusiness";
	private boolean isDownload = false;
	private SoftDownloadData data = null;
	private String advertiseidAd = null;
	private String entranceid = null;

	public AdListActivityBusiness(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * The ids are stored in fields, but the messages built later read the advertise id and
	 * entrance id from data, not from these arguments.
	 */
	public void download(final String advertiseidAd, String entranceid,
			String reqMethodName) {
		isDownload = true;
		LogUtil.i(tag,
				"download(String advertiseidAd,String entranceid) -- the adid is:"
						+ advertiseidAd);
		this.advertiseidAd = advertiseidAd;
		this.entranceid = entranceid;
		boolean isOpen = NetStatus.status(context, false);
		if (!isOpen) {
			sendErrorMessage();
			LogUtil.eTest(tag,
					"download(String advertiseidAd,String entranceid) -- no network~~",
					null);
		} else {
			// 根据adid 查询下载链接
			AsyncSDKAPI downloadapi = SDKAPI.getAdDownloadpath(advertiseidAd,
					entranceid, reqMethodName);
			downloadapi.getAsyncData(new AsyncListenerImpl(), entranceid);
		}

	}

	/**
	 * Both ids come from data, so data must not be null when this is called.
	 */
	public void downloads(String requestMethos) {
		LogUtil.i(tag, "download () -- the adid is:" + data.getAdvertiseidAd());
		boolean isOpen = NetStatus.status(context, false);
		if (!isOpen) {
			sendErrorMessage();
		} else {
			isDownload = true;
			final String advertiseidAd = data.getAdvertiseidAd();
			final String entranceid = data.getEntranceid();
			// 根据adid 查询下载链接
			AsyncSDKAPI downloadapi = SDKAPI.getAdDownloadpath(advertiseidAd,
					entranceid, requestMethos);
			downloadapi.getAsyncData(new AsyncListenerImpl(), entranceid);
		}
	}

	public void accessServer(String adid) {

	}

	private void sendErrorMessage() {
		isDownload = false;
		Message msg = new Message();
		msg.getData().putString("adid", data.getAdvertiseidAd());
		msg.getData().putString("error", "当前没有网络，下载应用失败!");
		msg.what = MessageType.MESSAGE_OFFERLIST_DOWNLOAD_URL_ERROR;
		handler.sendMessage(msg);
	}

	/**
	 * 如果正在下载的数据不为null 则返回该广告的adid
	 * 
	 * @return
	 */
	public String getAdid() {
		return data != null ? data.getAdvertiseidAd() : null;
	}

	/**
	 * 判断url是否合法
	 * 
	 * @param url
	 * @return
	 */
	public boolean checkUrl(String url) {
		if (url != null && !"".equals(url.trim())
				&& url.trim().startsWith("http://")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 当前的广告是否正在下载
	 * 
	 * @return
	 */
	public boolean isDownload() {
		return isDownload;
	}

	private void download(String downloadUrl) {
		LogUtil.i(tag, "download() -- the downloadUrl is:" + downloadUrl);
		boolean checkUrl = checkUrl(downloadUrl);
		LogUtil.i(tag, "download() -- the checkUrl is:" + checkUrl
				+ ";  http:// startwhith is:"
				+ downloadUrl.trim().startsWith("http://"));
		if (checkUrl) {
			// 地址是合法的 判断地址格式 设置下载的路径
			String urlType = "";
			if (downloadUrl.indexOf(".") > 0) {
				urlType = downloadUrl
						.substring(downloadUrl.lastIndexOf(".") + 1);
				if (urlType.indexOf("?") > 0) {
					urlType = urlType.substring(0, urlType.indexOf("?"));
				}
			}
			LogUtil.i(tag, "download() -- the urlType is:" + urlType);
			if (urlType.equalsIgnoreCase("apk")
					|| urlType.equalsIgnoreCase("zip")
					|| urlType.equalsIgnoreCase("rar")) {
				// apk zip rar格式
				String downloadFileName = downloadUrl.substring(downloadUrl
						.lastIndexOf("/") + 1);
				DownloadFile downloadThread = new DownloadFile(context, handler);
				downloadThread.setUrl(downloadUrl);
				downloadThread.setDownloadFileName(downloadFileName);
				downloadThread.start();
			} else if (urlType.equalsIgnoreCase("jpg")
					|| urlType.equalsIgnoreCase("gif") || urlType.equalsIgnoreCase("png")) {
				// jpg gif png图片格式
				// 广告列表图片不需要下载
			}
		}
	}

	public void setData(SoftDownloadData data) {
		this.data = data;
	}

	public void sendMessage() {
		isDownload = false;
		Message msg2 = new Message();
		msg2.what = MessageType.MESSAGE_OFFERLIST_DOWNLOAD_ERROR;
		msg2.getData().putString("adid", data.getAdvertiseidAd());
		handler.sendMessage(msg2);
	}

	/**
	 * 返回当前正在下载的数据
	 * 
	 * @return
	 */
	public SoftDownloadData getCurrentDownload() {
		return data;
	}

	/**
	 * 设置整个文件的大小
	 * 
	 * @param len
	 */
	public void setCurrentDownloadLength(float len) {
		getCurrentDownload().setLength(len);
	}

	public int getCurrentDownloadPer(float currentSize) {
		// 计算百分比
		float per = currentSize / getCurrentDownload().getLength();
		int perInt = (int) (100 * per);// 当前进度
		return perInt;
	}

	class AsyncListenerImpl implements AsyncListener {

		@Override
		public void onStateChange(AsyncData asyncData, int state, Object data,
			Object syncHolder) {
			// Every state sets isDownload. States 2, 3 and 5 treat data as an HttpResult whose
			// payload is the download URL string, 4 sends the download error message, and any
			// other state sends nothing.
			isDownload = true;
			switch (state) {
			case 2:
			case 3:
			case 5:
				// 获取下载的地址
				HttpResult httpData = (HttpResult) data;
				String downloadurl = (String) httpData.getData();
				LogUtil.i(tag, "onStateChange() -- the downloadurl is:"
						+ downloadurl);
				if (downloadurl == null) {
					sendMessage();
					LogUtil.eTest(tag,
							"onStateChange() -- the downloadurl is null,so download is faile~",
							null);
				} else {
					// 开始下载
					Message msg2 = new Message();
					msg2.what = MessageType.MESSAGE_OFFERLIST_GETSOFTDWONLOADURL;
					msg2.getData().putString("downloadurl", downloadurl);
					msg2.getData().putString("advertiseidAd",
							AdListActivityBusiness.this.data.getAdvertiseidAd());
					msg2.getData().putString("entranceid",
							AdListActivityBusiness.this.data.getEntranceid());
					msg2.getData().putString("packagename",
							AdListActivityBusiness.this.data.getPackagename());

					handler.sendMessage(msg2);
				}
				break;
			case 4:
				sendMessage();
				break;
			}
		}

	}
}
