package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixvator.sdk.api.DownLoadApp;
import com.ixvator.sdk.service.NotificationProgressBarService;
import com.ixvator.sdk.ui.AdDetailView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AdDetailActivityTest {
	private Application app;
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = AdServer.start();
		app = RuntimeEnvironment.getApplication();
		SDK.clientusernumAd = "U1";
		SDK.startjifenwallAd = false;
	}

	@Test
	public void theDetailShowsTheAdAndItsButtonDownloads() throws Exception {
		AdDetailActivity detail = open("1003", "E1", "0", null);
		AdServer.waitFor(() -> AdListActivityTest.texts(detail).contains("Write things down."));
		assertTrue(AdListActivityTest.texts(detail).containsAll(java.util.List.of("Notes", "Quick notes", "Write things down.")));
		AdServer.assertReadable(detail.getWindow().getDecorView());
		Gallery gallery = AdServer.find(detail.getWindow().getDecorView(), Gallery.class).get(0);
		assertEquals(2, gallery.getAdapter().getCount());
		AdServer.waitFor(() -> AdServer.find(gallery, ImageView.class).stream().allMatch(shot -> shot.getDrawable() != null));
		List<ImageView> shots = AdServer.find(gallery, ImageView.class);
		assertEquals(2, shots.size());
		for (ImageView shot : shots) {
			assertTrue("each screenshot shows", shot.getDrawable() != null && shot.getWidth() > 0);
		}

		AdServer.find(detail.getWindow().getDecorView(), AdDetailView.class).get(0).getContent().getButtonHeadDown().performClick();
		AdServer.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent download = shadowOf(detail).getNextStartedActivity();
		assertEquals(DownLoadApp.class.getName(), download.getComponent().getClassName());
		assertEquals(server.url("/download/org.example.notes.apk"), download.getStringExtra("operationURL"));
	}

	@Test
	public void withoutAnEntranceTheNotificationVariantIsLoaded() throws Exception {
		AdDetailActivity detail = open("1002", null, "2", null);
		AdServer.waitFor(() -> AdListActivityTest.texts(detail).contains("Weather"));
		assertTrue(AdListActivityTest.texts(detail).contains("Forecasts for your town."));
		assertTrue(AdServer.sent("getAdDetailByNotification", "1002"));
	}

	@Test
	public void withAPackageItOpensTheAppOrHandsTheDownloadOn() {
		AdDetailActivity missing = open("1002", "E1", "1", "org.example.weather");
		assertEquals("当前没有安装此软件", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(missing).getNextStartedActivity());

		AdListActivityTest.install(app, "org.example.weather");
		open("1002", "E1", "1", "org.example.weather");
		assertEquals("org.example.weather", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		AdDetailActivity handOn = open("1001", "E1", "0", "org.example.puzzle");
		Intent service = shadowOf(handOn).getNextStartedService();
		assertEquals(NotificationProgressBarService.class.getName(), service.getComponent().getClassName());
		assertEquals("org.example.puzzle", service.getStringExtra("packagename"));
		assertTrue(handOn.isFinishing());
	}

	@Test
	public void withoutAPackageTheOpenButtonStartsNothing() throws Exception {
		AdDetailActivity detail = open("1002", "E1", "1", null);
		AdServer.waitFor(() -> AdListActivityTest.texts(detail).contains("Weather"));
		AdServer.find(detail.getWindow().getDecorView(), AdDetailView.class).get(0).getContent().getButtonFootDown().performClick();
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	private AdDetailActivity open(String adid, String entranceid, String action, String packagename) {
		Intent intent = new Intent(app, AdDetailActivity.class).putExtra("advertiseidAd", adid)
				.putExtra("entranceid", entranceid).putExtra("action", action).putExtra("packagename", packagename);
		return Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
	}
}
