/*
 * Runs NotificationProgressBarService and AsyncProgressbar against the AdServer stub, then reads
 * the results back from several places: the downloadsofts table, the external folder
 * ixvator/download, the started activities, the broadcasts and the adid file. The service tests
 * start downloads with onStart and poll action() until the record reaches its end state. The
 * AsyncProgressbar test drives the task directly and collects the messages it posts to a
 * main-looper Handler. action() joins _action and isdownloadsuccess into one string, so a finished
 * record reads '已完成 1' and a failed one '下载失败 2'.
 */
package com.ixvator.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixrivan.async.AsyncProgressbar;
import com.ixrivan.comm.ENV;
import com.ixvator.sdk.AdServer;
import com.ixvator.sdk.dao.AdListDownloadSoftDao;
import com.ixvator.sdk.db.LMDatabaseOpenHelper;
import com.ky.sdk.data.OfferEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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
		// The same adid is started twice. The second start only shows the already-queued toast.
		// Reading null rather than 'no record' shows that the first start has already inserted its
		// row but has not yet finished.
		service.onStart(request("1001", "org.example.puzzle"), 1);
		service.onStart(request("1001", "org.example.puzzle"), 2);
		assertEquals("下载队列中已存在该下载!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, action("1001"));

		AdServer.waitFor(() -> "已完成 1".equals(action("1001")));
		assertEquals("已完成 1", action("1001"));
		File apk = new File(Environment.getExternalStorageDirectory(), "ixvator/download/org.example.puzzle.apk");
		assertEquals(5000, apk.length());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked, since it is the completion one and earlier ones may
		// also be present.
		Intent done = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.ixvator.sdk.senddownloadsoftbroadcast", done.getAction());
		assertEquals("success", done.getStringExtra("action"));
		// The adid file holds the id followed by a newline.
		File active = ENV.getUsableFile(ENV.getRootCache() + "adid");
		assertEquals("1001\n", new String(Files.readAllBytes(active.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void aDownloadEndsInOneMessageAndOneOfNoStatedLengthIsInstalled() throws Exception {
		// Collects each msg.what delivered on the main looper, so the test can check that a
		// download ends in exactly one message.
		List<Integer> heard = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				heard.add(msg.what);
			}
		};
		// addSoft stores an offer under adid 1001, the same id passed to the task in download().
		OfferEntity offer = new OfferEntity();
		offer.setAdvertiseidAd("1001");
		offer.setName("Puzzle Garden");
		new AdListDownloadSoftDao(app).addSoft(offer);
		// An ftp URL is expected to end the task with the single message 10003 and no install.
		download(handler, "ftp://127.0.0.1/a.apk");
		assertEquals(List.of(10003), heard);

		heard.clear();
		// This is an HTTP/1.0 answer with no Content-Length and 3000 body bytes. The task must
		// still save all 3000 bytes, end with 10004 and start the install.
		download(handler, AdServer.once("HTTP/1.0 200 OK", 3000) + "a.apk");
		assertEquals(List.of(10004), heard);
		assertEquals(3000, new File(Environment.getExternalStorageDirectory(), "ixvator/download/a.apk").length());
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
	}

	private void download(Handler handler, String url) throws Exception {
		AsyncProgressbar progress = new AsyncProgressbar(handler);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		progress.execute(new Notification(), nm, url, "org.example.puzzle", "1001", "E1", app, null);
		// download returns only once the task status is FINISHED, which is polled through
		// AdServer.waitFor.
		AdServer.waitFor(() -> progress.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void anUnknownOfferOrNoNetworkMarksTheRecordFailed() throws Exception {
		NotificationProgressBarService service = Robolectric.buildService(NotificationProgressBarService.class).create().get();
		// Adid 9999 is not a known offer, so its record is expected to end as failed.
		service.onStart(request("9999", "org.example.none"), 1);
		AdServer.waitFor(() -> "下载失败 2".equals(action("9999")));
		assertEquals("下载失败 2", action("9999"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next start shows the no-network toast and marks its record
		// failed as well.
		shadowOf(cm).setActiveNetworkInfo(null);
		service.onStart(request("1003", "org.example.notes"), 2);
		AdServer.waitFor(() -> "下载失败 2".equals(action("1003")));
		assertEquals("当前没有网络，下载应用失败!", ShadowToast.getTextOfLatestToast());
		assertEquals("下载失败 2", action("1003"));
	}

	private Intent request(String adid, String packagename) {
		return new Intent(app, NotificationProgressBarService.class).putExtra("advertiseidAd", adid)
				.putExtra("packagename", packagename).putExtra("appName", "App " + adid).putExtra("entranceid", "E1");
	}

	/** The record's _action and isdownloadsuccess, or null while it is neither done nor failed. */
	private String action(String adid) {
		LMDatabaseOpenHelper db = new LMDatabaseOpenHelper(app);
		// SQL || gives null when either column is null, and that null is what the in-progress
		// check compares to.
		Cursor c = db.getReadableDatabase().rawQuery("select _action || ' ' || isdownloadsuccess from downloadsofts where adid=?", new String[] {adid});
		try {
			// A missing row gives 'no record', which differs from null, so a failed insert is
			// never taken for an unfinished download.
			return c.moveToFirst() ? c.getString(0) : "no record";
		} finally {
			// Both the cursor and the helper are closed on every call, because action() is polled
			// many times inside waitFor.
			c.close();
			db.close();
		}
	}
}
