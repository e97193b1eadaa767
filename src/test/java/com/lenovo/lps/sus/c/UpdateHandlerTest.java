/*
 * Posts messages to the handler of an f built with a listener, then checks what the f.Listener
 * hears, the last broadcast and the toast. Messages are delivered only when the test idles the
 * main looper, so all of them are queued first and handled in send order. The second test builds f
 * with a null context and expects the listener to hear the finish while no toast is shown and
 * nothing is broadcast.
 */
package com.lenovo.lps.sus.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateHandlerTest {
	/**
	 * Shared by both listeners' calls in a test. JUnit makes a new test instance per method, so
	 * the list starts empty in each test.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final f.Listener listener = new f.Listener() {
		public void onFinish() {
			heard.add("finish");
		}

		public void onResult(boolean isForceUpdate) {
			heard.add("result " + isForceUpdate);
		}

		public void onProgress(int progress) {
			heard.add("progress " + progress);
		}
	};

	@Test
	public void updateEventsBecomeABroadcastListenerCallsAndAToast() {
		Application app = RuntimeEnvironment.getApplication();
		f owner = new f(app, listener);
		// Message 1 carries its value in the data bundle under 'progress'. Messages 3 and 2 carry
		// theirs in obj, and -1 carries nothing. Four messages are sent and three listener calls
		// are expected.
		Message progress = owner.handler.obtainMessage(1);
		progress.getData().putInt("progress", 42);
		progress.sendToTarget();
		owner.handler.obtainMessage(3, Boolean.TRUE).sendToTarget();
		owner.handler.obtainMessage(2, "/sdcard/update.apk").sendToTarget();
		owner.handler.obtainMessage(-1).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("progress 42", "result true", "finish"), heard);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent update = sent.get(sent.size() - 1);
		assertEquals("com.lenovo.lps.sus.ACTION_UPDATE", update.getAction());
		assertEquals("/sdcard/update.apk", update.getStringExtra("filename"));
		assertEquals("com.quavarel.Stoneage0", update.getStringExtra("packagename"));
		assertEquals("error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAContextTheListenerStillHearsTheEnd() {
		f owner = new f(null, listener);
		// Only messages 2 and -1 are sent here, so finish is the only call expected.
		owner.handler.obtainMessage(2, "update.apk").sendToTarget();
		owner.handler.obtainMessage(-1).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("finish"), heard);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}
}
