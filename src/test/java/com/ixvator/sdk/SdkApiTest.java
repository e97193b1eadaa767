package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.ixrivan.async.AsyncBitmap;
import com.ixrivan.comm.ENV;
import com.ixrivan.http.JavaHttpListener;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;
import com.ixvator.sdk.banner.IxvatorADWallCloseBanner;
import com.ixvator.sdk.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The ad SDK's calls to the ad server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {
	private StubServer server;
	private Application app;

	@Before
	public void start() throws Exception {
		server = AdServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void initKeepsTheEntranceAndTakesTheUserFromTheServer() throws Exception {
		SDK.clientusernumAd = null;
		SDK.init(app, "E7");
		assertEquals("E7", app.getSharedPreferences("sdk", Context.MODE_PRIVATE).getString("entranceid", null));
		AdServer.waitFor(() -> SDK.getClientusernumAd() != null);
		assertTrue(SDK.getClientusernumAd().startsWith("U"));
		assertEquals("DE7", SDK.getDevicesoftidAd());
		assertEquals("金币", SDK.currencynameAd);
		assertTrue(SDK.startjifenwallAd && SDK.appshowjifenAd);
		assertTrue(app.getSharedPreferences("adWallEnable", Context.MODE_PRIVATE).getBoolean("adWallEnable", false));
	}

	@Test(expected = JSONException.class)
	public void anAnswerWithoutTheUserCodeIsRefused() throws Exception {
		SDK.initSysUserCode(new JSONObject().put("currencynameAd", "金币"));
	}

	@Test
	public void pointsAreQueriedAndLoweredOnlyWhenTheServerAgrees() throws Exception {
		assertEquals(100, JIFEN.queryJifen("t1"));
		assertTrue(JIFEN.delJifen(30, "t1"));
		assertEquals(70, JIFEN.queryJifen("t1"));
		assertFalse("more than the balance", JIFEN.delJifen(71, "t1"));
		AdServer.whileDown(() -> assertFalse(JIFEN.delJifen(1, "t1")));
	}

	@Test
	public void requestsDeliverLoadingThenTheParsedResult() throws Exception {
		AdServer.Recorder list = new AdServer.Recorder();
		SDKAPI.getAdList(1, 2, "E1", "POST").getAsyncData(list, null);
		AdServer.waitFor(() -> list.states.size() > 1);
		assertEquals(List.of(1, 5), list.states);
		HttpResult page = (HttpResult) list.data;
		assertTrue(page.isHasNext());
		assertEquals("1001", ((JSONArray) page.getData()).getJSONObject(0).getString("advertiseidAd"));

		AdServer.Recorder path = new AdServer.Recorder();
		SDKAPI.getAdDownloadpath("1003", "E1").getAsyncData(path, null);
		AdServer.waitFor(() -> path.states.size() > 1);
		assertEquals(server.url("/download/org.example.notes.apk"), ((HttpResult) path.data).getData());

		HttpResult sync = SDKAPI.getAdList(9, 2, "E1", "POST").SyncLoad("getAdList");
		assertTrue(sync.isStatus());
		assertFalse(sync.isHasNext());
		assertEquals(1, ((JSONArray) sync.getData()).length());
		assertTrue(SDKAPI.getSoftCodeAndUserCode("E1").SyncLoad("getSoftCodeAndUserCode").getData() instanceof JSONObject);
	}

	@Test
	public void aRefusedOrFailedRequestDeliversStateFour() throws Exception {
		AdServer.Recorder refused = new AdServer.Recorder();
		SDKAPI.getAdDownloadpath("9999", "E1").getAsyncData(refused, null);
		AdServer.waitFor(() -> refused.states.size() > 1);
		assertEquals(List.of(1, 4), refused.states);
		assertEquals("no such ad", refused.data);
		assertFalse(SDKAPI.getAdDownloadpath("9999", "E1").SyncLoad("getAdDownloadpath").isStatus());

		AdServer.Recorder failed = new AdServer.Recorder();
		AdServer.whileDown(() -> {
			SDKAPI.getAdList(1, 2, "E1", "POST").getAsyncData(failed, null);
			try {
				AdServer.waitFor(() -> failed.states.size() > 1);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(List.of(1, 4), failed.states);
	}

	@Test
	public void imagesLoadOverHttpAndAreThenServedFromTheCache() throws Exception {
		String url = server.url("/img/icon.png?" + System.nanoTime());
		AdServer.Recorder remote = new AdServer.Recorder();
		new AsyncBitmap(url, ENV.getGolbalFileCache()).getAsyncData(remote, null);
		AdServer.waitFor(() -> remote.states.contains(5));
		assertEquals(48, ((Bitmap) remote.data).getWidth());
		int requests = server.requests.size();

		AdServer.Recorder cached = new AdServer.Recorder();
		new AsyncBitmap(url, ENV.getGolbalFileCache()).getAsyncData(cached, null);
		assertEquals(List.of(3), cached.states);
		assertEquals(48, ((Bitmap) cached.data).getHeight());
		assertEquals(requests, server.requests.size());
		assertFalse("an entry without info is new", ENV.getGolbalFileCache().isExpire(url + "&none", 1000));

		// while a slow image is still being written to the cache, a second view of it loads it whole
		String slow = server.url("/img/1001.png?" + System.nanoTime());
		server.imagePause = 500;
		new AsyncBitmap(slow, ENV.getGolbalFileCache()).getAsyncData(new AdServer.Recorder(), null);
		AdServer.waitFor(() -> server.requests.size() > requests);
		Thread.sleep(200);
		AdServer.Recorder second = new AdServer.Recorder();
		new AsyncBitmap(slow, ENV.getGolbalFileCache()).getAsyncData(second, null);
		AdServer.waitFor(() -> second.states.contains(5));
		server.imagePause = 0;
		assertEquals("not from the half-written cache entry", List.of(1, 5), second.states);

		AdServer.Recorder missing = new AdServer.Recorder();
		new AsyncBitmap(server.url("/img/none.png"), ENV.getGolbalFileCache()).getAsyncData(missing, null);
		AdServer.waitFor(() -> missing.states.size() > 1);
		assertEquals(List.of(1, 4), missing.states);
	}

	@Test
	public void anAdIconThatFailedToLoadIsLoadedAgainLater() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = server.url("/img/1001.png?t=" + System.nanoTime());
		List<Drawable> got = new ArrayList<Drawable>();
		AdServer.whileDown(() -> {
			new AsyncImageLoader().downloadDrawableFromURL(url, (path, drawable) -> got.add(drawable));
			try {
				AdServer.waitFor(() -> got.size() == 1);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		new AsyncImageLoader().downloadDrawableFromURL(url, (path, drawable) -> got.add(drawable));
		AdServer.waitFor(() -> got.size() == 2);
		assertEquals(null, got.get(0));
		assertTrue(got.get(1) != null);
	}

	@Test
	public void theClosingBannerIsReportedOrItsFailureTold() throws Exception {
		List<String> heard = new ArrayList<String>();
		JavaHttpListener listener = new JavaHttpListener() {
			public void success(String msg) {
				heard.add("success " + msg);
			}

			public void faile(String error) {
				heard.add("faile " + error);
			}
		};
		assertTrue(new IxvatorADWallCloseBanner("W1", listener).CloseBannerByAdWall());
		String request = server.requests.get(server.requests.size() - 1);
		assertTrue(request, request.startsWith("GET /rb/2?udid=a1b2c3&wallId=W1"));
		assertFalse(new IxvatorADWallCloseBanner("", listener).CloseBannerByAdWall());
		AdServer.whileDown(() -> assertFalse(new IxvatorADWallCloseBanner("W1", listener).CloseBannerByAdWall()));
		assertEquals(List.of("success success", "faile closeerror", "faile ioerror"), heard);
	}
}
