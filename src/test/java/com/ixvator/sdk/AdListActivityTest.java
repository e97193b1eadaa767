package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvator.sdk.service.NotificationProgressBarService;
import com.ixvator.sdk.ui.OfferListViewItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ad wall, opened as its callers open it, against the ad server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class AdListActivityTest {
	private Application app;

	@Before
	public void start() throws Exception {
		AdServer.start();
		app = RuntimeEnvironment.getApplication();
		SDK.clientusernumAd = null;
		enable(true);
	}

	@Test
	public void theWallLoadsTheUserAndPagesOfAds() throws Exception {
		// the wall keeps the ads' icons on the SD card (/sdcard/ixvator/images)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AdListActivity wall = open();
		AdServer.waitFor(() -> texts(wall).contains("Puzzle Garden"));
		assertNotNull(SDK.getClientusernumAd());
		List<String> texts = texts(wall);
		assertTrue(texts.toString(), texts.contains("Puzzle Garden") && texts.contains("30") && texts.contains("金币"));
		List<OfferListViewItemView> rows = AdServer.find(wall.getWindow().getDecorView(), OfferListViewItemView.class);
		Bitmap noIcon = SDK.getBitmap(app, "icon");
		AdServer.waitFor(() -> rows.stream().noneMatch(row -> ((BitmapDrawable) row.getAdLog().getDrawable()).getBitmap().sameAs(noIcon)));
		for (OfferListViewItemView row : rows) {
			assertFalse("each row shows its ad's icon", ((BitmapDrawable) row.getAdLog().getDrawable()).getBitmap().sameAs(noIcon));
		}
		AdServer.assertReadable(wall.getWindow().getDecorView());
		View more = wall.findViewById(118);
		assertEquals("the server has a next page", View.VISIBLE, more.getVisibility());

		more.performClick();
		AdServer.waitFor(() -> texts(wall).contains("App 17"));
		assertTrue(texts(wall).toString(), texts(wall).contains("Puzzle Garden") && texts(wall).contains("App 16"));
		assertEquals(View.GONE, more.getVisibility());

		wall.findViewById(120).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SuggestionFeedbackActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		wall.findViewById(102).performClick();
		assertTrue(wall.isFinishing());
	}

	@Test
	public void aRowDownloadsThroughTheServiceAndIsRefreshedWhenDone() throws Exception {
		AdListActivity wall = open();
		AdServer.waitFor(() -> texts(wall).contains("Puzzle Garden"));
		button(wall, "Puzzle Garden").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent request = shadowOf(wall).getNextStartedService();
		assertEquals("1001", request.getStringExtra("advertiseidAd"));
		assertEquals("org.example.puzzle", request.getStringExtra("packagename"));
		assertEquals("E1", request.getStringExtra("entranceid"));
		assertTrue(texts(wall).contains("正在下载"));

		Robolectric.buildService(NotificationProgressBarService.class, request).create().startCommand(0, 1);
		AdServer.waitFor(() -> texts(wall).contains("已完成"));
		assertTrue(texts(wall).contains("已完成"));
	}

	@Test
	public void anInstalledOfferOpensAndIsReportedAndAMissingOneIsTold() throws Exception {
		AdListActivity wall = open();
		AdServer.waitFor(() -> texts(wall).contains("Weather"));
		button(wall, "Weather").performClick();
		assertEquals("没有安装此应用，不能打开！", ShadowToast.getTextOfLatestToast());

		install(app, "org.example.weather");
		button(wall, "Weather").performClick();
		assertEquals("org.example.weather", shadowOf(wall).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(AdServer.sent("openSoft", "1002"));
	}

	@Test
	public void aDisabledWallClosesAtOnce() {
		enable(false);
		assertTrue(open().isFinishing());
	}

	@Test
	public void withoutNetworkTheSpinnerGoes() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		AdListActivity wall = open();
		for (ProgressBar bar : AdServer.find(wall.getWindow().getDecorView(), ProgressBar.class)) {
			assertTrue(bar.getVisibility() != View.VISIBLE);
		}
	}

	@Test
	public void aFailedInitIsTold() throws Exception {
		AdServer.whileDown(() -> {
			open();
			try {
				AdServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("由于网络原因，系统初始化失败!", ShadowToast.getTextOfLatestToast());
	}

	/** Installs an app with a launcher activity. */
	static void install(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
	}

	/** The download or open button of the row that shows the name. */
	private static View button(AdListActivity wall, String name) {
		for (OfferListViewItemView row : AdServer.find(wall.getWindow().getDecorView(), OfferListViewItemView.class)) {
			if (AdServer.find(row, TextView.class).stream().anyMatch(t -> name.contentEquals(t.getText()))) {
				return row.findViewById(114);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private AdListActivity open() {
		Intent intent = new Intent(app, AdListActivity.class).putExtra("entranceid", "E1");
		return Robolectric.buildActivity(AdListActivity.class, intent).setup().get();
	}

	private void enable(boolean on) {
		app.getSharedPreferences("adWallEnable", Context.MODE_PRIVATE).edit().putBoolean("adWallEnable", on).commit();
	}

	static List<String> texts(android.app.Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		List<String> out = new ArrayList<String>();
		for (TextView tv : AdServer.find(root, TextView.class)) {
			out.add(tv.getText().toString());
		}
		return out;
	}
}
