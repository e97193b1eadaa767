/*
 * Drives the charging flow under Robolectric: setup starts it from a plain activity, as a game
 * would, and each test opens Brasaria_ChargingActivity from the captured intent and steps through
 * its pages by clicking views found by name. The helpers find the top showing Brasaria_ShowDialog
 * and poll with AdServer.waitFor until a page or a message box appears.
 */
package brasaria.android.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvator.sdk.AdServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tools.android.secret.DK_CreateSecret;

/** The charging screens, started as a game starts them, against the billing service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChargingActivityTest {
	/**
	 * Every code passed to the ChargingResult callback, in order; the tests expect exactly one.
	 */
	private final List<Integer> results = new ArrayList<Integer>();
	private Activity game;
	private Brasaria_ChargingActivity charging;

	@Before
	public void start() {
		// paid is static and one test sets it, so it is cleared first to keep each test's outcome
		// independent.
		Brasaria_ManagerThread.paid = false;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// The seven strings reappear below as pd, pb, cd, the tip text, gs, gu and zoneid.
		new Brasaria_StartChargingActivity(game, game, "P1", "B7", "C3", "100金币", "G5", "U9", "Z2")
				.Start_Brasaria_ChargingActivity(new Brasaria_ChargingResult() {
					public void ChargingResult(int res) {
						results.add(res);
					}
				});
	}

	@Test
	public void startingOpensTheChargingScreenWithTheTip() {
		ShadowActivity.IntentForResult forResult = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(334455, forResult.requestCode);
		Intent started = forResult.intent;
		assertEquals(Brasaria_ChargingActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Z2", started.getStringExtra("zoneid"));
		open(started);
		assertEquals("P1", Brasaria_Statics.PdId);
		assertEquals("B7", Brasaria_Statics.PbId);
		assertEquals("C3", Brasaria_Statics.CdId);
		assertEquals("您将购买：100金币", ((TextView) view("brasaria_tip_text")).getText().toString());
	}

	@Test
	public void theFlowAsksForTheListAndEachPaymentEndsUnpaid() throws Exception {
		open(shadowOf(game).getNextStartedActivityForResult().intent);
		// Accepting the tip page triggers the list request, and waiting for the mobile entry
		// ensures its reply came back before the last recorded request is read.
		go("brasaria_tip_ok", "brasaria_list_mobile");
		Uri request = Uri.parse(Brasaria_ManagerThread.requests.get(Brasaria_ManagerThread.requests.size() - 1));
		// The parameters are joined with spaces so that one assertion checks them all; chargtype
		// must be 0.
		assertEquals("P1 B7 C3 0 G5 U9", request.getQueryParameter("pd") + " " + request.getQueryParameter("pb") + " "
				+ request.getQueryParameter("cd") + " " + request.getQueryParameter("chargtype") + " "
				+ request.getQueryParameter("gs") + " " + request.getQueryParameter("gu"));
		// Computed here with DK_CreateSecret, so the check follows any change to SecretKey.
		assertEquals(DK_CreateSecret.EncryptByDESFromStringKey(Brasaria_Statics.SecretKey, "DES_KEY_PLACEHOLDER"),
				request.getQueryParameter("dk"));

		go("brasaria_list_mobile", "brasaria_mobile_ok");
		click("brasaria_mobile_ok");
		// With paid false the payment fails; alert closes the box so that the next click reaches
		// the page.
		assertEquals("支付失败，请稍后重试！", alert());

		go("brasaria_back", "brasaria_list_card");
		go("brasaria_list_card", "brasaria_card_ok");
		click("brasaria_card_ok");
		// Empty card fields give a validation message, while filled ones reach the payment and
		// fail.
		assertEquals("请输入正确的卡号和密码！", alert());
		((EditText) view("brasaria_card_number")).setText("1234567890");
		((EditText) view("brasaria_card_password")).setText("4321");
		click("brasaria_card_ok");
		assertEquals("充值卡支付失败，请检查卡号、密码和面额！", alert());

		go("brasaria_back", "brasaria_list_bank");
		go("brasaria_list_bank", "brasaria_bank_ok");
		click("brasaria_bank_ok");
		assertTrue(alert().startsWith("下单成功"));

		go("brasaria_back", "brasaria_list_alipay");
		go("brasaria_list_alipay", "brasaria_alipay_done");
		assertEquals(Brasaria_Resolve_Protocol.mAlipay_Item.Get_ALIPAY_URL(), shadowOf((WebView) view("brasaria_alipay_web")).getLastLoadedUrl());
		click("brasaria_alipay_done");
		assertEquals("支付失败，请稍后重试！", alert());

		// One order row per attempt, in payment order: row 0 is mobile and row 2 is bank.
		String[][] orders = new Brasaria_StartChargingActivity(game, "C3", "P1", "Z2").Query_SSID_INFO();
		assertEquals(4, orders.length);
		assertEquals("支付失败 1", orders[0][3] + " " + orders[0][7]);
		// Row 2 reads 支付失败 although the bank step showed 下单成功, so the order was queried
		// afterwards.
		assertEquals("the bank order was queried", "支付失败 10", orders[2][3] + " " + orders[2][7]);

		charging.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = messageBox();
		assertEquals("确定取消支付？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test polls isFinishing instead of assuming the activity finished during the click.
		AdServer.waitFor(() -> charging.isFinishing());
		assertEquals(0, shadowOf(charging).getResultIntent().getIntExtra("charging_res", -1));
		assertEquals(List.of(0), results);
	}

	@Test
	public void aPaymentMadeByTheTestClosesWithResultOne() throws Exception {
		open(shadowOf(game).getNextStartedActivityForResult().intent);
		Brasaria_ManagerThread.paid = true;
		// The GO_MOBILE_CHARGING action reaches the activity directly, skipping the list and
		// mobile pages.
		Brasaria_Statics.send(charging, new Intent().putExtra("action", "brasaria.android.action.GO_MOBILE_CHARGING"));
		AlertDialog done = messageBox();
		assertEquals("支付成功！", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AdServer.waitFor(() -> charging.isFinishing());
		assertEquals(1, shadowOf(charging).getResultIntent().getIntExtra("charging_res", -1));
		assertEquals(List.of(1), results);
	}

	private void open(Intent intent) {
		// setup runs create, start and resume, so the first page is showing when this returns.
		charging = Robolectric.buildActivity(Brasaria_ChargingActivity.class, intent).setup().get();
	}

	/** The charging page on top. */
	private Dialog screen() {
		// Several pages can be in the shown list; the last one still showing is taken as the top.
		Dialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof Brasaria_ShowDialog && d.isShowing()) {
				top = d;
			}
		}
		return top;
	}

	private android.view.View view(String name) {
		// Ids resolve by name at run time and are searched only inside the top page.
		return screen().findViewById(Brasaria_GetResId.GetId(charging, name, "id"));
	}

	private boolean has(String name) {
		return screen() != null && screen().isShowing() && view(name) != null;
	}

	/** Clicks a button and waits for the page that holds the other. */
	private void go(String button, String shows) throws Exception {
		click(button);
		AdServer.waitFor(() -> has(shows));
	}

	private void click(String name) {
		view(name).performClick();
		// Idling the main looper runs whatever the click posted before the test looks at the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a message box (not the progress box) and returns it. */
	private AlertDialog messageBox() throws Exception {
		AtomicReference<AlertDialog> box = new AtomicReference<AlertDialog>();
		// ProgressDialog is an AlertDialog subclass, so it is skipped to keep a spinner from
		// passing as a message.
		AdServer.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
					box.set((AlertDialog) d);
				}
			}
			return box.get() != null;
		});
		return box.get();
	}

	/** The next message box's message; the box is then closed. */
	private String alert() throws Exception {
		AlertDialog dialog = messageBox();
		String message = shadowOf(dialog).getMessage().toString();
		// Once dismissed the box no longer shows, so the next messageBox call cannot return it
		// again.
		dialog.dismiss();
		return message;
	}
}
