/*
 * Builds the Stoneage subclass of GameActivity, then checks save files, manifest meta-data, asset
 * lookup, URL opening and the wait overlay. The static calls OpenURL, showWait and closeWait act
 * on the activity built in start(). OpenURL's intent is read from that activity's started
 * activities, and the overlay from its static fields.
 */
package com.quavarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The platform calls the native game makes on its activity. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private GameActivity game;

	@Before
	public void start() {
		// The subclass in com.quavarel.Stoneage is built but held as com.quavarel.GameActivity.
		game = Robolectric.buildActivity(com.quavarel.Stoneage.GameActivity.class).setup().get();
	}

	@Test
	public void saveFilesRoundTripAndMissingOrEmptyOnesGiveNull() throws Exception {
		game.writeSaveFile("save", "第3关");
		assertEquals("第3关", game.getSaveFile("save").readUTF());
		assertNull(game.getSaveFile("absent"));
		// A null text is written and reads back as null, just like a file that was never written.
		game.writeSaveFile("empty", null);
		assertNull(game.getSaveFile("empty"));
	}

	@Test
	public void metaDataResourcesUrlsAndTheWaitOverlay() {
		assertEquals("official", game.getMetaData("CHANNEL"));
		assertNull(game.getMetaData("NONE"));

		// Starting both slots at -1 shows that a missing asset leaves the array untouched. For a
		// found asset, info[1] is its length in bytes, compared with the file under
		// src/main/assets.
		int[] info = {-1, -1};
		GameActivity.GetResourceInfo("absent.bin", info);
		assertArrayEquals(new int[] {-1, -1}, info);
		GameActivity.GetResourceInfo("ixvator/icon.png", info);
		assertEquals(new java.io.File("src/main/assets/ixvator/icon.png").length(), info[1]);

		GameActivity.OpenURL("http://127.0.0.1/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/news"), view.getData());

		// showWait and closeWait take effect only once the main looper runs, hence the idle before
		// each check.
		GameActivity.showWait();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(GameActivity.fram, GameActivity.waitOverlay.getParent());
		GameActivity.closeWait();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(GameActivity.waitOverlay.getParent());
	}
}
