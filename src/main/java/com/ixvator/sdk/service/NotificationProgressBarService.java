/*
 * Runs a one-at-a-time download queue for advertised apps, fed by start intents and driven by
 * handler messages. onStart records each app in the database and queues an AdListActivityBusiness
 * keyed by adid, starting it at once only when the queue is empty. When a business reports its
 * download URL, downloadSoft starts an AsyncProgressbar that updates the shared notification.
 * Success, failure or URL-error messages drop that adid from the queue, write its status through
 * the dao, start the next idle job and broadcast the outcome.
 */
package com.ixvator.sdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ky.sdk.data.OfferEntity;
import com.ixvator.sdk.business.AdListActivityBusiness;
import com.ixvator.sdk.dao.AdListDownloadSoftDao;
import com.ixvator.sdk.data.SoftDownloadData;
import com.ixvator.sdk.util.LogUtil;
import com.ixvator.sdk.util.MessageType;
import com.ixrivan.async.AsyncProgressbar;
import com.ixrivan.http.NetStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NotificationProgressBarService extends Service {
	private String tag = NotificationProgressBarService.class.getSimpleName();
	/**
	 * Progress tasks in the order downloadSoft started them; updateThreadRefreshProgressbar
	 * searches it from the newest end.
	 */
	private List<AsyncProgressbar> downloadThread = new ArrayList<AsyncProgressbar>();
	/**
	 * Pending and running jobs; an entry leaves when a message for its adid reports success,
	 * failure or a URL error.
	 */
	private List<AdListActivityBusiness> downloadDatas = new ArrayList<AdListActivityBusiness>();

	/**
	 * Counts jobs accepted into the queue; each new progress task is tagged with its value at
	 * start time.
	 */
	private int index = 0;
	private AdListDownloadSoftDao dao = null;
	private NotificationManager nm = null;
	private Notification updateNotification = null;

	/**
	 * Business objects and progress tasks both post to this handler, so the queue is only changed
	 * here and in onStart, on the thread that built the service.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String adid = "";
			switch (msg.what) {
			// 下载成功
			case MessageType.MESSAGE_OFFERLIST_DOWNLOAD_SUCCESS:
				LogUtil.i(tag, "download the soft success!!");
				updateThreadRefreshProgressbar();
				adid = msg.getData().getString("adid");
				// 获取该adid对应的AdListActivityBusiness的位置
				int _index = getIndex(adid);
				if (_index != -1) {
					downloadDatas.remove(_index);
					// Status 1 is written only if the adid was still queued, whereas the failure
					// branches write status 2 whenever the adid is non-empty.
					dao.updateSoftDownloadStatu(1, adid);
				}
				// The finished job is already removed, so this starts the next queued job that
				// isn't downloading, if there is one.
				getURLFromThread2Download();
				sendDownloadSoftBroadcast(adid,"success");
				break;
			// 下载失败
			case MessageType.MESSAGE_OFFERLIST_DOWNLOAD_ERROR:
				Toast.makeText(NotificationProgressBarService.this,
						"下载失败!", Toast.LENGTH_SHORT).show();
				adid = msg.getData().getString("adid");
				int index = getIndex(adid);
				if (index != -1) {
					downloadDatas.remove(index);
				}
				if (adid != null && !"".equals(adid)) {
					dao.updateSoftDownloadStatu(2, adid);
				}
				getURLFromThread2Download();
				sendDownloadSoftBroadcast(adid,"faile");
				break;
			case MessageType.MESSAGE_OFFERLIST_GETSOFTDWONLOADURL:
				LogUtil.i(tag, "download the url success!!");
				LogUtil.eTest(tag,
						"download the url is success and to download the apk of the url~~",
						null);
				downloadSoft(msg);
				break;
			case MessageType.MESSAGE_OFFERLIST_DOWNLOAD_URL_ERROR:
				String error = msg.getData().getString("error");
				// A blank or missing error text falls back to the generic failure toast.
				if (error == null || "".equals(error.trim())) {
					error = "下载失败!";
				}
				Toast.makeText(NotificationProgressBarService.this, error,
						Toast.LENGTH_SHORT).show();
				// This adid may be one that downloadSoft posted itself when no network was found.
				String adid2 = msg.getData().getString("adid");
				LogUtil.e(tag, "handleMessage() -- the error is:" + error
						+ ";  the adid is:" + adid2);
				int index2 = getIndex(adid2);
				if (index2 != -1) {
					downloadDatas.remove(index2);
				}
				if (adid2 != null && !"".equals(adid2.trim())) {
					dao.updateSoftDownloadStatu(2, adid2);
				}
				getURLFromThread2Download();
				sendDownloadSoftBroadcast(adid2,"faile");
				break;
			}
		}
	};
	private PendingIntent contentIntent = null;

	/**
	 * Returns the first position whose stored adid, trimmed, equals adid, or -1 for a null adid or
	 * no match; for example " 42" in slot 1 matches "42" and gives 1.
	 */
	private int getIndex(String adid) {
		int _index = -1;
		LogUtil.i(tag, "getIndex() -- the adid is:" + adid
				+ "; the downloadDatas .size is:" + downloadDatas.size());
		for (int i = 0; i < downloadDatas.size(); i++) {
			String str = downloadDatas.get(i).getAdid();
			LogUtil.i(tag, "getIndex() --  the str is:" + str);
			if (adid != null && str != null && adid.equals(str.trim())) {
				_index = i;
				break;
			}
		}
		LogUtil.i(tag, "getIndex() -- the index is:" + _index);
		return _index;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.i(tag, "onCreate");
		dao = new AdListDownloadSoftDao(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(tag, "onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.i(tag, "onStart() -- ");
		String entranceid = intent.getStringExtra("entranceid");
		String id = intent.getStringExtra("advertiseidAd");
		// 把要下载的应用信息存入数据库
		String packagename = intent.getStringExtra("packagename");
		String appName = intent.getStringExtra("appName");
		insertNotDownloadapp(packagename, id, appName);
		initNotification();
		SoftDownloadData data = new SoftDownloadData();
		data.setEntranceid(entranceid);
		data.setAdvertiseidAd(id);
		data.setPackagename(packagename);
		AdListActivityBusiness business = new AdListActivityBusiness(this,
				handler);
		business.setData(data);
		LogUtil.i(tag, " onStart () -- this.downloadDatas.size() is:"
				+ downloadDatas.size());
		LogUtil.eTest(tag, "onStart () -- this.downloadDatas.size() is:"
				+ downloadDatas.size(), null);
		if (downloadDatas.size() < 1) { // 下载队列为空时立即开始下载
			LogUtil.eTest(tag, "onStart() -- start to donwload the url ,the id is:"+id, null);
			// Only the first job starts here; later ones wait until a finished job calls
			// getURLFromThread2Download. This job still falls through and is added, because the
			// duplicate loop below has nothing to scan.
			business.download(id, entranceid,"GET");
		}
		// A request whose id is already queued is rejected with a toast and neither added nor
		// counted.
		for (int i = 0; i < downloadDatas.size(); i++) {
			String _id = downloadDatas.get(i).getAdid();
			if (id != null && id.equals(_id)) {
				Toast.makeText(this, "下载队列中已存在该下载!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Toast.makeText(this, "已添加到下载队列中!", Toast.LENGTH_SHORT).show();
		index++;
		downloadDatas.add(business);
	}

	/**
	 * At most one task is flagged per success: the newest one whose getDonwloadStatu is false.
	 */
	private void updateThreadRefreshProgressbar() {
		if (this.downloadThread.size() > 0) {
			for (int i = downloadThread.size() - 1; i >= 0; i--) {
				if (!downloadThread.get(i).getDonwloadStatu()) {
					downloadThread.get(i).setRefreshProgressBar(true);
					break;
				}
			}
		}
	}

	/**
	 * With no network this posts a URL-error message instead of starting a task, and that message
	 * takes the job off the queue and moves on.
	 */
	private void downloadSoft(Message msg) {
		String advertiseidAd = msg.getData().getString("advertiseidAd");
		// 判断网络是否正常
		boolean netstatus = NetStatus.status(this, false);

		if (!netstatus) {
			Message message = new Message();
			message.what = MessageType.MESSAGE_OFFERLIST_DOWNLOAD_URL_ERROR;
			message.getData().putString("adid", advertiseidAd);
			message.getData().putString("error", "当前没有网络，下载应用失败!");
			handler.sendMessage(message);
			LogUtil
					.eTest(tag,
							"downloadSoft() -- sorry the net is not useable~~so can't download the soft~",
							null);
		} else {
			// 开始更新Notificationbar中的ProgressBar
			LogUtil
					.eTest(tag,
							"downloadSoft() -- start show the progress bar from the noticebar~~~",
							null);
			String entranceid = msg.getData().getString("entranceid");
			AsyncProgressbar progress = new AsyncProgressbar(handler);
			String url = msg.getData().getString("downloadurl");
			String packagename = msg.getData().getString("packagename");
			progress.setIndex(index);
			downloadThread.add(progress);
			// The notification, manager and contentIntent come from initNotification, which
			// onStart calls before any job can report a URL.
			progress.execute(updateNotification, nm, url, packagename,
					advertiseidAd, entranceid, this, contentIntent);
		}
	}

	private void removeDownloadURLThread(String advertiseidAd, String enid) {
		LogUtil.i(tag,
				"removeDownloadURLThread() -- the advertiseidAd is:"
						+ advertiseidAd);
		if (advertiseidAd != null) {
			int index = -1;
			for (int i = 0; i <= downloadDatas.size() - 1; i++) {
				LogUtil.i(tag,
						"removeDownloadURLThread() -- the downloadDatas.get(i).getAdid() is:"
								+ downloadDatas.get(i).getAdid());
				if (advertiseidAd.equals(downloadDatas.get(i).getAdid())) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				downloadDatas.remove(index);
			}
		}
	}

	/**
	 * Chooses the first job whose isDownload is false; with [A busy, B idle, C idle], B is started
	 * and C waits. An empty queue or an all-busy queue starts nothing.
	 */
	private void getURLFromThread2Download() {
		LogUtil.e(tag,
				"getURLFromThread2Download() -- th downloadDatas.size is:"
						+ downloadDatas.size());
		AdListActivityBusiness business = null;
		for (int i = 0; i <= downloadDatas.size() - 1; i++) {
			business = downloadDatas.get(i);
			LogUtil.i(tag,
					"getURLFromThread2Download() -- business.isDownload() is:"
							+ business.isDownload());
			if (!(business.isDownload())) {
				break;
			} else {
				// Clearing the variable means it is non-null after the loop only when the loop
				// stopped on an idle job.
				business = null;
			}
		}
		if (business != null) {
			business.downloads("GET");
		}
	}

	private void insertNotDownloadapp(String packagename, String id,
			String appName) {
		// Builds the record from the package name, app name and adid, so the table holds what was
		// requested before any download result is known.
		OfferEntity entity = new OfferEntity();
		entity.setAppPackage(packagename);
		entity.setName(appName);
		LogUtil.i(tag, "insertNotDownloadapp() -- the packagename is:"
				+ packagename + ", the AdvertiseidAd is:" + id);
		entity.setAdvertiseidAd(id);
		dao.addSoft(entity);
	}

	/**
	 * Receivers get the adid and the outcome string: "success" or "faile", the latter for both
	 * failure paths.
	 */
	private void sendDownloadSoftBroadcast(String adid,String action) {
		Intent intent = new Intent();
		intent.setAction("com.ixvator.sdk.senddownloadsoftbroadcast");
		intent.putExtra("action", action);
		intent.putExtra("adid", adid);
		sendBroadcast(intent);
	}

	/**
	 * Notification完成初始化
	 * 
	 */
	public void initNotification() {
		// Created once per service instance; later calls reuse the same notification, manager and
		// pending intent.
		if (updateNotification == null) {
			String softName = "";
			updateNotification = new Notification(getApplicationInfo().icon,
					softName, System.currentTimeMillis());
			nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(this,
					NotificationProgressBarService.class);
			contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			updateNotification.contentIntent = contentIntent;
		}
	}

	private Integer getLayoutId() {
		// 获取包名，App的包名由AndroidManifest.xml中的package标签指定
		int values = 0;
		PackageInfo info = null;
		try {
			info = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String pn = info.packageName;
		Log.i("tag", "the pname is:" + pn);
		// 获取package名称找到R.java文件
		Class c;
		try {
			c = Class.forName(pn + ".R$layout");
			Field[] f = c.getDeclaredFields();
			if (f != null) {
				for (int i1 = 0; i1 < f.length; i1++) {
					Field fc = f[i1];
					try {
						Log.i(tag, "the fc name is:" + fc.getName());
						if (fc.getName().equals("notificationprogressbar")) {
							int x = fc.getInt(fc.getName());
							Log.i(tag, "the fc values is:" + x);
							values = x;
							break;
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return new Integer(values);
	}
}
