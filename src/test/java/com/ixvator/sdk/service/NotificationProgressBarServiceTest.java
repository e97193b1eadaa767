package com.ixvator.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.ixvator.sdk.AdServer;
import com.ixvator.sdk.db.LMDatabaseOpenHelper;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationProgressBarServiceTest {
	private Application app;

	@Before
	public void start() throws Exception {
		AdServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void anOfferIsRecordedDownloadedInstalledAndBroadcastOnce() throws Exception {
		NotificationProgressBarService service = Robolectric.buildService(NotificationProgressBarService.class).create().get();
		service.onStart(request("1001", "org.example.puzzle"), 1);
		service.onStart(request("1001", "org.example.puzzle"), 2);
		assertEquals("下载队列中已存在该下载!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, action("1001"));

		AdServer.waitFor(() -> "已完成".equals(action("1001")));
		assertEquals("已完成", action("1001"));
		File apk = new File(Environment.getExternalStorageDirectory(), "ixvator/download/org.example.puzzle.apk");
		assertEquals(5000, apk.length());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent done = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.ixvator.sdk.senddownloadsoftbroadcast", done.getAction());
		assertEquals("success", done.getStringExtra("action"));
	}

	@Test
	public void anUnknownOfferOrNoNetworkMarksTheRecordFailed() throws Exception {
		NotificationProgressBarService service = Robolectric.buildService(NotificationProgressBarService.class).create().get();
		service.onStart(request("9999", "org.example.none"), 1);
		AdServer.waitFor(() -> "下载失败".equals(action("9999")));
		assertEquals("下载失败", action("9999"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		service.onStart(request("1003", "org.example.notes"), 2);
		AdServer.waitFor(() -> "下载失败".equals(action("1003")));
		assertEquals("当前没有网络，下载应用失败!", ShadowToast.getTextOfLatestToast());
		assertEquals("下载失败", action("1003"));
	}

	private Intent request(String adid, String packagename) {
		return new Intent(app, NotificationProgressBarService.class).putExtra("advertiseidAd", adid)
				.putExtra("packagename", packagename).putExtra("appName", "App " + adid).putExtra("entranceid", "E1");
	}

	/** The record's _action, or null while it is neither done nor failed. */
	private String action(String adid) {
		LMDatabaseOpenHelper db = new LMDatabaseOpenHelper(app);
		Cursor c = db.getReadableDatabase().rawQuery("select _action from downloadsofts where adid=?", new String[] {adid});
		try {
			return c.moveToFirst() ? c.getString(0) : "no record";
		} finally {
			c.close();
			db.close();
		}
	}
}
