// Stand-in for the billing service (see README, stubs/).
package brasaria.android.charging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the billing service's worker (the real one talks to the billing centre and the
 * payment channels). Each request runs on its own thread and answers the charging screen with the
 * action a real answer would bring. A protocol request brings the payment list; every payment is
 * recorded as an order and ends unpaid, unless a test's own call has set {@link #paid}.
 */
public class Brasaria_ManagerThread {
	/** Set only by a test: payments then succeed. */
	public static boolean paid;
	/** The protocol requests received, newest last. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private static final String PRICE = "2";
	private static int orders;
	private final Context context;

	public Brasaria_ManagerThread(Context context) {
		this.context = context;
	}

	public void StartMagagerThread_GetProtocol(int what, final String url) {
		run(new Runnable() {
			public void run() {
				requests.add(url);
				String pd = Uri.parse(url).getQueryParameter("pd");
				if (pd == null || pd.equals("") || pd.equals("null")) {
					answer("GETPROTOCOL_FAIL");
					return;
				}
				Brasaria_Resolve_Protocol.mAlipay_Item = new Brasaria_Alipay_Item();
				Brasaria_Resolve_Protocol.mAlipay_Item.Set_Alipay_Item("ALIPAY_URL", url.substring(0, url.indexOf('?'))
						+ "?action=alipay&pd=" + pd);
				Brasaria_Resolve_Protocol.mBank_Item = new Brasaria_Bank_Item();
				Brasaria_Resolve_Protocol.mBank_Item.Set_Bank_Item("BANK_PAYTYPE", "01");
				answer("GO_LIST_UI");
			}
		});
	}

	public void StartManagerThread_ChargingByMobile(int what, int index) {
		pay("1", "CHARGING_FAIL", null, null);
	}

	public void StartManagerThread_ChargingByCard(int what, String number, String password, int index) {
		pay("2", "CARD_FAIL", "carderr", "充值卡支付失败，请检查卡号、密码和面额！");
	}

	public void StartManagerThread_ChargingByYilian(int what, String bankinfo, String dk) {
		run(new Runnable() {
			public void run() {
				order("下单成功", "10");
				answer("ORDER_YILIAN_SUCCESS");
			}
		});
	}

	public void StartManagerThread_QueryYilian(int what, final String ssid, String pbid) {
		run(new Runnable() {
			public void run() {
				Brasaria_StartChargingActivity.UpdateYiLianRes(context, ssid, paid ? "10000" : "10002", Brasaria_Statics.PdId);
			}
		});
	}

	public void StartManagerThread_ChargingByBank(int what, String res) {
		if (what == 4) {
			pay("4", "GET_UMPAY_FAIL", "banktip", "银行卡支付暂不可用，请选择其他支付方式！");
		} else {
			pay("4", "CHARGING_FAIL", null, null);
		}
	}

	public void StartManagerThread_QueryAlipay(int what) {
		pay("13", "CHARGING_FAIL", null, null);
	}

	/** Records the order and answers with success when paid, else with the failure action and its tip. */
	private void pay(final String billingtype, final String failure, final String tipKey, final String tip) {
		run(new Runnable() {
			public void run() {
				order(paid ? "支付成功" : "支付失败", billingtype);
				Intent answer = action(paid ? "CHARGING_SUCCESS" : failure);
				if (!paid && tipKey != null) {
					answer.putExtra(tipKey, tip);
				}
				Brasaria_Statics.send(context, answer);
			}
		});
	}

	private synchronized void order(String payres, String billingtype) {
		Brasaria_Statics.SSID = "SS" + System.currentTimeMillis() + (++orders);
		new Brasaria_DB_SSID().AddSSID(context, Brasaria_Statics.SSID, Brasaria_Statics.PdId, payres,
				Brasaria_Statics.PbId, PRICE, billingtype, Brasaria_Statics.ZoneId);
	}

	private void answer(String action) {
		Brasaria_Statics.send(context, action(action));
	}

	private static Intent action(String action) {
		return new Intent().putExtra("action", "brasaria.android.action." + action);
	}

	private static void run(Runnable r) {
		new Thread(r).start();
	}
}
