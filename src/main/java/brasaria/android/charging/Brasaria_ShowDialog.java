/*
 * Shows the full-screen charging pages as dialogs and turns their buttons into broadcast actions.
 * showDialog sets a layout, wires the widgets named for the page id by looking their resource ids
 * up by name, then shows the page and records it in a static list so that Clean can dismiss every
 * open page. No button acts directly: each click hands an Intent carrying an action extra to
 * Brasaria_Statics.send, which broadcasts it to the charging activity. Page text and index extras
 * read Brasaria_Statics fields when the page is built, so those fields must be set before
 * showDialog.
 */
package brasaria.android.charging;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tools.android.secret.DK_CreateSecret;

/**
 * 计费界面: 按 id 显示提示(1000), 话费(1001), 充值卡(1002), 计费列表(1003), 银行卡(1005)
 * 或支付宝(1006)页面, 页面上的按钮向 Brasaria_ChargingActivity 发送对应的动作
 */
public class Brasaria_ShowDialog extends Dialog {
	/**
	 * Shared by all instances; entries are added by showDialog and removed by closeDialog.
	 */
	private static final List<Brasaria_ShowDialog> shown = new ArrayList<Brasaria_ShowDialog>();

	private final Activity activity;
	/**
	 * Set only by the url constructor and read only by page 1006.
	 */
	private String url;

	public Brasaria_ShowDialog(Activity activity, boolean cancelable, DialogInterface.OnCancelListener listener) {
		// The fullscreen theme makes each page cover the screen unless showDialog later shrinks
		// the window.
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.activity = activity;
		setCancelable(cancelable);
		setOnCancelListener(listener);
	}

	/** 支付宝页面: url 为支付页面地址 */
	public Brasaria_ShowDialog(Activity activity, String url, boolean cancelable,
			DialogInterface.OnCancelListener listener) {
		this(activity, cancelable, listener);
		this.url = url;
	}

	/** 显示 layout 页面; width, height 大于0时设置窗口大小 */
	public void showDialog(int layout, int width, int height, int id) {
		setContentView(layout);
		// Both sizes must be positive; otherwise the theme's fullscreen size is kept.
		if (width > 0 && height > 0) {
			getWindow().setLayout(width, height);
		}
		switch (id) {
		case 1000:
			text("brasaria_tip_text", "您将购买：" + Brasaria_Statics.PbName);
			send("brasaria_tip_ok", action("START_GETPROTOCOL"));
			send("brasaria_tip_cancel", close());
			break;
		case 1001:
			text("brasaria_mobile_text", "通过手机话费支付：" + Brasaria_Statics.PbName);
			// These Intents are built when the page is shown, so HttpPay_Index is taken at that
			// moment, not at click time.
			send("brasaria_mobile_ok", action("GO_MOBILE_CHARGING").putExtra("index", Brasaria_Statics.HttpPay_Index));
			send("brasaria_back", list());
			break;
		case 1002:
			find("brasaria_card_ok").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the other buttons, this Intent is built on click, so the card number
					// and password typed at that moment are read.
					Brasaria_Statics.send(activity, action("GO_CARD_CHARGING").putExtra("index", Brasaria_Statics.HttpPay_Index)
							.putExtra("cardnumber", input("brasaria_card_number"))
							.putExtra("cardpassword", input("brasaria_card_password")));
				}
			});
			send("brasaria_back", list());
			break;
		case 1003:
			send("brasaria_list_mobile", action("GO_MOBILE_CHARGING_UI").putExtra("getextra", true));
			send("brasaria_list_card", action("GO_CARD_CHARGING_UI").putExtra("getextra", true));
			send("brasaria_list_bank", action("GO_YILIAN_CHARGING_UI").putExtra("getextra", true));
			send("brasaria_list_alipay", action("GO_ALIPAY_CHARGING_UI").putExtra("getextra", true));
			send("brasaria_list_cancel", close());
			break;
		case 1005:
			find("brasaria_bank_ok").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fields are joined with '|' in the order name, card, id card, phone, so four
					// inputs a, b, c, d give "a|b|c|d".
					String info = input("brasaria_bank_name") + "|" + input("brasaria_bank_card") + "|"
							+ input("brasaria_bank_idcard") + "|" + input("brasaria_bank_phone");
					// The joined string is DES-encrypted with the per-charge SecretKey, so
					// SecretKey must already have been created when this page is used.
					String dk = DK_CreateSecret.EncryptByDESFromStringKey(info, Brasaria_Statics.SecretKey);
					Brasaria_Statics.send(activity, action("GO_YILIAN_CHARGING").putExtra("info", info).putExtra("dk", dk));
				}
			});
			send("brasaria_back", list());
			break;
		case 1006:
			((WebView) find("brasaria_alipay_web")).loadUrl(url);
			send("brasaria_alipay_done", action("QUERY_ALIPAY_RESULT"));
			send("brasaria_back", list());
			break;
		}
		// An unknown id still shows the layout, just with no buttons wired.
		show();
		shown.add(this);
	}

	public void closeDialog() {
		dismiss();
		shown.remove(this);
	}

	/** 关闭所有计费页面 */
	public static void Clean() {
		// Iterates over a copy because closeDialog removes from shown during the loop, which would
		// otherwise throw ConcurrentModificationException.
		for (Brasaria_ShowDialog dialog : new ArrayList<Brasaria_ShowDialog>(shown)) {
			dialog.closeDialog();
		}
	}

	/** 返回键交给计费界面(询问是否取消支付) */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is forwarded to the owning activity so the same cancel handling applies whether
			// a page or the activity has focus, and its return value decides whether the key is
			// consumed.
			return activity.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private View find(String name) {
		// Ids come from the host app's resources by name, so each layout must define these exact
		// id names.
		return findViewById(Brasaria_GetResId.GetId(activity, name, "id"));
	}

	private void text(String name, String text) {
		((TextView) find(name)).setText(text);
	}

	private String input(String name) {
		// Input is trimmed, so leading and trailing spaces are never sent.
		return ((EditText) find(name)).getText().toString().trim();
	}

	private void send(String name, final Intent intent) {
		find(name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_Statics.send(activity, intent);
			}
		});
	}

	private static Intent action(String name) {
		// The step travels in the action extra because send overwrites the Intent's own action
		// with the shared broadcast action.
		return new Intent().putExtra("action", "brasaria.android.action." + name);
	}

	private static Intent list() {
		return action("GO_LIST_UI").putExtra("getextra", true);
	}

	private static Intent close() {
		// charging_res 0 marks the close as unpaid.
		return action("CLOSE_ACTIVITY").putExtra("charging_res", 0);
	}
}
