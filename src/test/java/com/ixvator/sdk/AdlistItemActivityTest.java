package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvator.sdk.api.DownLoadApp;
import com.ixvator.sdk.ui.AdListItemView;
import com.ixvator.sdk.ui.AdListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The classic ad list against the ad server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class AdlistItemActivityTest {
	private Application app;
	private StubServer server;
	private AdlistItemActivity activity;
	private ListView list;

	@Before
	public void start() throws Exception {
		server = AdServer.start();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("adWallEnable", Context.MODE_PRIVATE).edit().putBoolean("adWallEnable", true).commit();
		Intent intent = new Intent(app, AdlistItemActivity.class).putExtra("entranceid", "E1");
		activity = Robolectric.buildActivity(AdlistItemActivity.class, intent).setup().get();
		list = AdServer.find(activity.getWindow().getDecorView(), ListView.class).get(0);
		AdServer.waitFor(() -> list.getAdapter() != null);
	}

	@Test
	public void rowsComeFromTheServerAndTheButtonLoadsTheNextPage() throws Exception {
		assertEquals(15, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(AdListItemView.ID_TITLE);
		assertEquals("Puzz.", title.getText().toString());
		AdServer.assertReadable(activity.getWindow().getDecorView());
		AdListView screen = AdServer.find(activity.getWindow().getDecorView(), AdListView.class).get(0);
		View logo = screen.getChildAt(screen.getChildCount() - 1);
		assertTrue("the logo is on the screen", logo.getLeft() >= 0 && logo.getRight() <= screen.getWidth());
		View row = list.getChildAt(0);
		Drawable idle = row.getBackground().getCurrent();
		row.setPressed(true);
		assertNotSame("a pressed row shows it", idle, row.getBackground().getCurrent());

		Button next = AdServer.find(activity.getWindow().getDecorView(), Button.class).stream()
				.filter(b -> "下一页".contentEquals(b.getText())).findFirst().get();
		assertTrue(next.isShown() && next.getTop() >= list.getBottom());
		next.performClick();
		AdServer.waitFor(() -> list.getAdapter().getCount() == 17);
		assertEquals(17, list.getAdapter().getCount());
	}

	@Test
	public void aRowOpensTheDetailAndItsButtonDownloadsOrOpens() throws Exception {
		AdServer.tap(list.getAdapter().getView(1, null, list).findViewById(AdListItemView.ID_DOWNLOAD));
		assertNull("an app that is not installed is not opened", shadowOf(activity).getNextStartedActivity());
		AdListActivityTest.install(app, "org.example.weather");
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("advertiseidAd"));
		assertEquals("E1", detail.getStringExtra("entranceid"));
		Robolectric.buildActivity(AdDetailActivity.class, detail).setup();
		assertEquals("the detail opens the installed app", "org.example.weather", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		AdServer.tap(list.getAdapter().getView(0, null, list).findViewById(AdListItemView.ID_DOWNLOAD));
		AdServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownLoadApp.class.getName(), download.getComponent().getClassName());
		assertEquals(server.url("/download/org.example.puzzle.apk"), download.getStringExtra("operationURL"));
		assertEquals("1001", download.getStringExtra("advertiseidAd"));

		AdServer.tap(list.getAdapter().getView(1, null, list).findViewById(AdListItemView.ID_DOWNLOAD));
		assertEquals("org.example.weather", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(AdServer.sent("openSoft", "1002"));
	}
}
