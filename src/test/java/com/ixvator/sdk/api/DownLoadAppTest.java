/*
 * Opens DownLoadApp with operationURL and advertiseidAd extras, fires the WebView client's
 * callbacks by hand, and checks four things: the progress text, the saved file, the install intent
 * and the adid record under ENV.getRootCache(). Each test calls onPageFinished itself before
 * waiting, because the Robolectric WebView shadow only records the URL it was asked to load. After
 * a full download the record file is expected to read the adid plus a newline. After an empty
 * answer it is expected not to exist at all.
 */
package com.ixvator.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrivan.comm.ENV;
import com.ixvator.sdk.AdServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownLoadAppTest {
	private StubServer server;

	@Before
	public void start() throws Exception {
		server = AdServer.start();
	}

	@Test
	public void anApkLinkIsDownloadedInstalledAndRecorded() throws Exception {
		// The later checks expect 5000 bytes saved as org.example.notes.apk directly under
		// external storage, named after the last path segment of this URL.
		String url = server.url("/download/org.example.notes.apk");
		DownLoadApp page = open(url);
		WebView web = AdServer.find(page.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// Progress is shown as a percentage with one decimal, so 100.0% is the text once every
		// byte has arrived.
		AdServer.waitFor(() -> AdServer.find(page.getWindow().getDecorView(), TextView.class).stream()
				.anyMatch(t -> "100.0%".contentEquals(t.getText())));
		File apk = new File(Environment.getExternalStorageDirectory(), "org.example.notes.apk");
		// The install activity is awaited before the length is measured, so the file is complete
		// by the time it is checked.
		AdServer.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(5000, apk.length());
		Intent install = shadowOf(page).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File active = ENV.getUsableFile(ENV.getRootCache() + "adid");
		assertEquals("1003\n", new String(Files.readAllBytes(active.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void anEmptyAnswerOnlyShowsAToast() throws Exception {
		// This path gives an empty answer, so the test expects only a toast with empty text, no
		// install and no adid record.
		String url = server.url("/game/echo/empty.apk");
		DownLoadApp page = open(url);
		WebView web = AdServer.find(page.getWindow().getDecorView(), WebView.class).get(0);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		AdServer.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("", ShadowToast.getTextOfLatestToast());
		// The short pause gives a late install a chance to start before the test asserts that none
		// did.
		Thread.sleep(200);
		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(ENV.getUsableFile(ENV.getRootCache() + "adid").exists());
	}

	@Test
	public void aCutShortApkIsNotInstalledAndAnImageLinkOpensWithItsAddress() throws Exception {
		// AdServer.once serves one answer whose header promises 5000 bytes while only 100 body
		// bytes follow. Progress therefore stops at 100 / 5000 = 2.0% and nothing is installed.
		String url = AdServer.once("HTTP/1.1 200 OK\r\nContent-Length: 5000", 100) + "cut.apk";
		DownLoadApp page = open(url);
		WebView web = AdServer.find(page.getWindow().getDecorView(), WebView.class).get(0);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		AdServer.waitFor(() -> AdServer.find(page.getWindow().getDecorView(), TextView.class).stream()
				.anyMatch(t -> "2.0%".contentEquals(t.getText())));
		Thread.sleep(200);
		assertNull(shadowOf(page).getNextStartedActivity());

		String image = server.url("/img/icon.png");
		// A second page on the full APK link is used only for its WebViewClient. Asking it to load
		// an image URL must start another activity that carries that URL as operationURL.
		DownLoadApp other = open(server.url("/download/org.example.notes.apk"));
		web = AdServer.find(other.getWindow().getDecorView(), WebView.class).get(0);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, image);
		assertEquals(image, shadowOf(other).getNextStartedActivity().getStringExtra("operationURL"));
	}

	private DownLoadApp open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadApp.class).putExtra("operationURL", url)
				.putExtra("advertiseidAd", "1003");
		return Robolectric.buildActivity(DownLoadApp.class, intent).setup().get();
	}
}
