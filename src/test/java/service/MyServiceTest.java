package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quavarel.NativeCalls;
import com.quavarel.Stoneage.GameActivity;

import java.io.DataOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	private StubServer server;
	private Application app;

	@Before
	public void start() throws Exception {
		server = new StubServer(0, "stubs/data");
		app = RuntimeEnvironment.getApplication();
		MyService.userId = "";
		MyService.password = "";
		MyService.chanId = "";
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void aPushShowsANotificationThatOpensTheGameWithItsData() throws Exception {
		DataOutputStream setting = new DataOutputStream(app.openFileOutput("setting", Context.MODE_PRIVATE));
		setting.writeFloat(1f);
		setting.writeFloat(0.5f);
		setting.writeBoolean(true);
		setting.writeBoolean(false);
		setting.writeUTF("u1");
		setting.writeUTF("pw");
		setting.close();
		Robolectric.buildActivity(GameActivity.class).setup();

		List<Notification> shown = poll();
		assertEquals(1, shown.size());
		assertEquals("GET /stoneageapi/GetPush?game_id=sa2_single&chan_id=official&phone_type=android"
				+ "&client_version=1.2.0&user_id=u1&user_passwd=pw ", server.requests.get(0));
		Notification n = shown.get(0);
		assertEquals("[活动]今晚八点 双倍经验", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
		String json = open.getStringExtra("jsonData");
		assertTrue(json, json.startsWith("{\"aps\""));

		NativeCalls.clear();
		Robolectric.buildActivity(GameActivity.class, open).setup();
		assertTrue(NativeCalls.lines().contains("readPropelling " + json));
	}

	@Test
	public void anyOtherAnswerShowsNoNotification() throws Exception {
		assertTrue(poll().isEmpty());
		assertEquals(1, server.requests.size());
	}

	@Test
	public void theBootBroadcastStartsTheService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Starts the service pointed at the stand-in and waits for its first poll to be answered, with
	 * the main looper left still: the poll runs on the service's own thread, which stops at destroy.
	 */
	private List<Notification> poll() throws Exception {
		ServiceController<MyService> controller = Robolectric.buildService(MyService.class);
		controller.get().url = server.url("/stoneageapi/GetPush");
		controller.create();
		for (int i = 0; i < 100 && server.requests.isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertFalse("polled off the main looper", server.requests.isEmpty());
		controller.destroy();
		controller.get().pollThread.join();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}
}
