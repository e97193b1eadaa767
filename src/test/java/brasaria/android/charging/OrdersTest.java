/*
 * Checks order storage through Brasaria_DB_SSID and the replenishment query against a StubServer
 * that records requests and answers from files under stubs/data. Setup gives the shadow
 * ConnectivityManager a connected Wi-Fi network, and every test stops the server afterwards.
 */
package brasaria.android.charging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvator.sdk.AdServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Stored orders, Yilian results, and replenishment through the billing centre's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private Application app;
	private StubServer billing;
	private final Brasaria_DB_SSID db = new Brasaria_DB_SSID();

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// billing.example resolves to this machine (src/test/resources/hosts); the centre's port is 8080
		billing = new StubServer(8080, "stubs/data");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stop() {
		billing.stop();
	}

	@Test
	public void yilianResultsMapToTheirPayResults() {
		String[] codes = {"10000", "10001", "10002", "99"};
		for (String code : codes) {
			// Each code gets its own order, Y followed by the code, before its result is applied.
			db.AddSSID(app, "Y" + code, "P1", "下单成功", "B7", "2", "10", "Z2");
			Brasaria_StartChargingActivity.UpdateYiLianRes(app, "Y" + code, code, "P1");
		}
		String[][] orders = new Brasaria_StartChargingActivity(app, "C3", "P1", "Z2").Query_SSID_INFO();
		String[] results = new String[orders.length];
		for (int i = 0; i < orders.length; i++) {
			results[i] = orders[i][3];
		}
		// 10000 maps to success, 10001 to the YILIAN_END failure, and both 10002 and the unknown
		// 99 to plain failure; rows come back in insertion order.
		assertArrayEquals(new String[] {"支付成功", "支付失败(YILIAN_END)", "支付失败", "支付失败"}, results);
		// A product id with no orders gives null, not an empty array.
		assertNull(new Brasaria_StartChargingActivity(app, "C3", "P2", "Z2").Query_SSID_INFO());
	}

	@Test
	public void paidOrdersAreReplenishedAndSynced() throws Exception {
		db.AddSSID(app, "S1", "P1", "支付失败", "B7", "2", "1", "Z2");
		db.AddSSID(app, "S2", "P1", "下单成功", "B8", "6", "10", "Z2");
		db.AddSSID(app, "S3", "P1", "支付失败", "B9", "1", "1", "Z9");
		// Only S2 is paid on the server; S3 lies in another zone.
		billing.paidOrders.add("S2");
		AtomicReference<String[][]> got = new AtomicReference<String[][]>();
		new Brasaria_StartChargingActivity(app, "C3", "P1", "Z2").GetReplenishments(got::set);
		// The answer arrives through the callback, so the test waits until it has been set.
		AdServer.waitFor(() -> got.get() != null);

		// Only the paid order comes back, with its id, its second and third stored values, and its
		// zone.
		assertArrayEquals(new String[][] {{"S2", "B8", "6", "Z2"}}, got.get());
		String[][] orders = db.GetSSIDAll(app, "P1");
		// After the query the unpaid Z2 order reads Query End and the paid one success, both with
		// 9 stored in column 7.
		assertEquals("支付失败(Query End) 9", orders[0][3] + " " + orders[0][7]);
		assertEquals("支付成功 9", orders[1][3] + " " + orders[1][7]);
		assertEquals("another zone is left alone", "支付失败", orders[2][3]);
		// Exactly one printLOG request is made for S2.
		assertEquals(1, billing.requests.stream().filter(r -> r.contains("action=printLOG&ssid=S2&billingtype=9")).count());
	}

	@Test
	public void withoutFailedOrdersTheAnswerIsNull() throws Exception {
		AtomicReference<String> heard = new AtomicReference<String>();
		new Brasaria_StartChargingActivity(app, "C3", "P1", "Z2").GetReplenishments(info -> heard.set(String.valueOf(info)));
		// Without failed or pending orders the callback runs before the call returns, receives
		// null, and no request reaches the server.
		assertEquals("null", heard.get());
		assertEquals(0, billing.requests.size());
	}
}
