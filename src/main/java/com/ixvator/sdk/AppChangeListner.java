/*
 * Reacts to package-added broadcasts for apps recorded as offers. The new package name is matched
 * against records from the dao, and only a launchable package with a matching offer goes further.
 * isDo checks the offer's download time: a stale record makes the dao clear its rubbish data.
 * Otherwise the install is reported through SDK, the app is launched, and an install record is
 * uploaded, after which the package's row is deleted if the server reports success.
 */
package com.ixvator.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ky.sdk.data.OfferEntity;
import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;
import com.ixvator.sdk.dao.AdListDownloadSoftDao;
import com.ixvator.sdk.util.DateTimeUtil;
import com.ixvator.sdk.util.LogUtil;
import com.ixrivan.async.AsyncData;
import com.ixrivan.async.AsyncListener;
import com.ixrivan.http.NetStatus;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppChangeListner extends BroadcastReceiver {

	private AdListDownloadSoftDao dao = null;
	private String tag = "AppChangeListner";

	public void onReceive(Context context, Intent intent) {

		// dao is created on the first broadcast and kept by this receiver instance.
		if (dao == null) {
			dao = new AdListDownloadSoftDao(context);
		}
		LogUtil.i(tag, "onReceive()");
		//获取非系统应用安装后回传信号
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {

			// The data string of a package-added broadcast has the form package:<name>, and the
			// 8-character prefix is removed.
			String packageName = intent.getDataString().substring(8);
			Intent ts = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			LogUtil.i(tag, "onReceive() -- the intent packageName is:" + packageName);
			OfferEntity offer = isOfferDownloadSoft(packageName);
			
			Toast.makeText(context, "安装的包名是：" + intent.getDataString(),
					Toast.LENGTH_LONG).show();
			if (ts != null && offer != null) {
				boolean flag = isDo(offer);
				if (!flag) {
					//清除数据库的没用的数据
					dao.clearRubishData();
				} else {
					// The report is sent before the app is launched and the install upload after
					// it, each only when NetStatus.status allows.
					if (NetStatus.status(context, true)) {
						//向服务器发送上传信息
						uploadInstallSoftInfo(context, offer);
					}
					context.startActivity(ts);
					if (NetStatus.status(context, false)) {
						//向服务器上传安装信息
						accessServerUploadInfo(packageName, context);
					}
				}

			}

		}
	}

	private OfferEntity isOfferDownloadSoft(String packageName) {
		LogUtil.i(tag, "isOfferDownloadSoft() -- the packagename is:" + packageName);
		// 判断包名信息
		if (packageName != null && !"".equals(packageName)) {
			// Only records returned for "1" are searched; the first whose trimmed package name
			// equals packageName is returned, and a null or empty packageName returns null at
			// once.
			final List<OfferEntity> list = dao.getInstallApp("1");
			
			if(list!=null){
				for (int i = 0; i < list.size(); i++) {
					String recordedPackageName = list.get(i).getAppPackage();
					
					LogUtil.i(tag, "isOfferDownloadSoft() -- the packagename is:" + recordedPackageName);
					LogUtil.i(tag, "isOfferDownloadSoft() -- packageName.equals(list.get(i).getAppPackage()) is:" + packageName.equals(recordedPackageName));
					
					if (recordedPackageName!=null&&packageName.equals(recordedPackageName.trim())) {
						return list.get(i);
					}
				}
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	//保存进入服务器的软件信息
	private void uploadInstallSoftInfo(Context context, OfferEntity offer) {
		SDK.isRefresh = true;//主页面刷新标志为true

		SharedPreferences sp = context.getSharedPreferences("sdk",
				Context.MODE_PRIVATE);
		// SDK is initialised with the entrance id saved under sdk/entranceid, which may be null,
		// before reporting.
		String entranceid = sp.getString("entranceid", null);//获取入口id
		SDK.init(context, entranceid);
		String adid = null;
		if (offer != null) {
			adid = offer.getAdvertiseidAd();
		}
		LogUtil.e(tag, "uploadInstallSoftInfo() -- the adid is:" + adid);
		SDK.reportToServer(adid);

	}

	public boolean isDo(OfferEntity offer) {

		boolean isDo = true;

		// A null download time keeps isDo true; otherwise the text is parsed as epoch milliseconds
		// (non-numeric text throws NumberFormatException), and isDo is false when it falls before
		// DateTimeUtil.getDate(1).
		String downloadtime = offer.getDownloadTime();
		if (downloadtime != null) {
			long downloadTimeLong = Long.parseLong(downloadtime);
			Date downloadDate = new Date(downloadTimeLong);
			
			long downloadDateLong = downloadDate.getTime();
			long oneDayBeforeLong = DateTimeUtil.getDate(1).getTime();
			
			if (downloadDateLong < oneDayBeforeLong) {
				isDo = false;
			}
		}

		return isDo;
	}

	private void accessServerUploadInfo(final String packageName, Context context) {
		LogUtil.i(tag, "accessServerUploadInfo()");
		// One object in an array, using the package name for both name fields; a JSONException is
		// printed and the partly filled object is still sent.
		JSONArray jsonAparray = new JSONArray();
		JSONObject jo = new JSONObject();
		try {
			jo.put("installedapppacknameAd", packageName);
			jo.put("installedapppackcnname", packageName);
			jo.put("devicesoftidAd", SDK.getDevicesoftidAd());// 设备软件id
			jo.put("clientusernumAd", SDK.getClientusernumAd());// 设备逻辑id
			jo.put("timeAd", DateTimeUtil.getCurrentDateAndTime());// 当前时间
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonAparray.put(jo);

		final AsyncSDKAPI async = SDKAPI.uploadInstallADAPP(jsonAparray, 0, "POST");
		LogUtil.e(tag, "accessServerUploadInfo() -- start upload the all inofs");
		
		async.getAsyncData(new AsyncListener() {

			@Override
			public void onStateChange(AsyncData asyncData, int state, Object data,
					Object syncHolder) {
				switch (state) {
				case 2:
				case 3:
				case 5:
					HttpResult hr = (HttpResult) data;
					// The package's record is deleted only when the result reports success; other
					// outcomes leave it in place.
					if (hr.isStatus()) {
						Object content = hr.getData();
						if(content==null){
							LogUtil.e(tag, "accessServerUploadInfo() -- the content is null");
						}
						else{
							LogUtil.i(tag, "accessServerUploadInfo() -- the content is:"+content.toString());
						}
						//清除数据库相应的软件记录
						dao.clearSoftByPackageName(packageName);
					}
					break;
				}
			}

		}, null);
	}
}
