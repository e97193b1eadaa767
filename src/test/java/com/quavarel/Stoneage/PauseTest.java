/*
 * Drives GameActivity and PauseActivity through their lifecycles and checks the static flag
 * GameActivity.isPause. Stopping the game sets it, and resuming the game then starts
 * PauseActivity. A tap or any key on the pause screen clears the flag. Because isPause is static,
 * its value carries over between tests, so the second test sets it itself before building the
 * pause screen.
 */
package com.quavarel.Stoneage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.quavarel.PauseActivity;
import com.quavarel.PauseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PauseTest {

	@Test
	public void leavingAndComingBackShowsThePauseScreenAndATapReturns() {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		game.pause().stop();
		assertTrue(GameActivity.isPause);
		game.restart().start().resume();
		// Coming back while isPause is set is expected to start PauseActivity from the game.
		Intent pauseIntent = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(PauseActivity.class.getName(), pauseIntent.getComponent().getClassName());

		ActivityController<PauseActivity> pause = Robolectric.buildActivity(PauseActivity.class, pauseIntent).setup();
		// The game is stopped again, as it is once the pause screen covers it.
		game.pause().stop();
		ViewGroup content = (ViewGroup) pause.get().findViewById(android.R.id.content);
		// The pause screen's content is expected to be a single PauseView, taken as the first
		// child of the content frame.
		PauseView view = (PauseView) content.getChildAt(0);
		// An ACTION_UP alone counts as the tap. It must clear isPause, finish the pause screen and
		// start the game again.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(GameActivity.isPause);
		assertTrue(pause.get().isFinishing());
		Intent back = shadowOf(pause.get()).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());

		// Resuming with the intent from the pause screen must not open a second pause screen,
		// since isPause is now false.
		game.newIntent(back).restart().start().resume();
		assertNull("no second pause screen", shadowOf(game.get()).getNextStartedActivity());
	}

	@Test
	public void anyKeyOnThePauseScreenClearsThePause() {
		// Set by hand, because no game is stopped in this test.
		GameActivity.isPause = true;
		PauseActivity pause = Robolectric.buildActivity(PauseActivity.class).setup().get();
		pause.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(GameActivity.isPause);
	}
}
