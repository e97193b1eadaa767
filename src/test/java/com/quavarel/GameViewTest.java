/*
 * Feeds the GameRender callbacks, touch events on the GL view and text typed into the text field,
 * then reads the native calls they cause through NativeCalls. The checks either await a line or
 * poll for a count, because the calls are not logged at once. NativeCalls.clear() in start() keeps
 * lines logged before the test out of these checks.
 */
package com.quavarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavarel.Stoneage0.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Frames, touches and text input of the running game, as the GL thread and the views deliver them. */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	private com.quavarel.Stoneage.GameActivity game;

	@Before
	public void start() throws Exception {
		game = Robolectric.buildActivity(com.quavarel.Stoneage.GameActivity.class).setup().get();
		NativeCalls.clear();
	}

	@Test
	public void framesInitResizeOnceAndRender() throws Exception {
		GameRender render = GameRender.GetInstance();
		render.onSurfaceCreated(null, null);
		DisplayMetrics dm = new DisplayMetrics();
		game.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// nativeInit receives the display size from the window manager, not any size later passed
		// to onSurfaceChanged.
		assertEquals("nativeInit " + dm.widthPixels + " " + dm.heightPixels, NativeCalls.lines().get(0));

		// Two size changes arrive, but only the first is expected to reach native as 'nativeResize
		// 300 200'. The 310x210 change is not sent.
		render.onSurfaceChanged(null, 300, 200);
		render.onSurfaceChanged(null, 310, 210);
		// The first frame hides the logo on the main looper, so the looper is idled before the
		// visibility check.
		render.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, game.findViewById(R.id.imageLogo).getVisibility());
		// Waiting for nativeRender first lets the queued resize be logged before the resize lines
		// are collected.
		NativeCalls.await("nativeRender");
		assertEquals(Arrays.asList("nativeResize 300 200"), matching("nativeResize"));
	}

	@Test
	public void touchesReachNativeWithTheirIdsAndSmallMovesAreDropped() throws Exception {
		View view = game.findViewById(R.id.glView);
		// Expected trace: down is sent as 1. The first move of (5, 7) is dropped as too small. The
		// move to (18, 10), 8 pixels from the start, is sent as 2. Up is sent as 3, outside as 4
		// and cancel as 0.
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_MOVE, 15, 17);
		touch(view, MotionEvent.ACTION_MOVE, 18, 10);
		touch(view, MotionEvent.ACTION_UP, 18, 10);
		touch(view, MotionEvent.ACTION_OUTSIDE, 5, 5);
		touch(view, MotionEvent.ACTION_CANCEL, 5, 5);
		List<String> expected = Arrays.asList("nativeOnTouch 1 10 10", "nativeOnTouch 2 18 10",
				"nativeOnTouch 3 18 10", "nativeOnTouch 4 5 5", "nativeOnTouch 0 5 5");
		// Polls up to 100 times at 50 ms, like NativeCalls.await, until all five touch lines have
		// arrived.
		for (int i = 0; i < 100 && matching("nativeOnTouch").size() < expected.size(); i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, matching("nativeOnTouch"));
	}

	@Test
	public void textInputIsSentCutToItsMaximumUntilTheKeyboardCloses() throws Exception {
		EditText field = (EditText) game.findViewById(R.id.textField);
		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the keyboard with the preset text abc and a maximum length of 5.
		OpenGLManager.openIMEKeyboard("abc", 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("abc", field.getText().toString());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertTrue("preset text is not sent", NativeCalls.lines().isEmpty());

		// abc plus defg would be 7 characters. The field keeps the first 5, abcde, and that text
		// is what native receives.
		field.append("defg");
		assertEquals("abcde", field.getText().toString());
		List<String> sent = NativeCalls.lines();
		assertEquals("nativeInputChanaged abcde", sent.get(sent.size() - 1));
		NativeCalls.clear();
		// Pressing Done sends the current text once more.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.asList("nativeInputChanaged abcde"), NativeCalls.lines());

		OpenGLManager.closeIMEKeyboard();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		NativeCalls.clear();
		// After the keyboard closes, edits are no longer sent to native.
		field.append("x");
		assertTrue(NativeCalls.lines().isEmpty());
	}

	private static void touch(View view, int action, float x, float y) {
		// A single-pointer event at (x, y), with down time and event time both zero.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static List<String> matching(String prefix) throws Exception {
		List<String> out = new ArrayList<String>();
		for (String line : NativeCalls.lines()) {
			if (line.startsWith(prefix)) {
				out.add(line);
			}
		}
		return out;
	}
}
