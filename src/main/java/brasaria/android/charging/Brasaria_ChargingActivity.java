/*
 * Runs a full-screen payment flow that is driven almost entirely by broadcasts. onCreate copies
 * the caller's extras into Brasaria_Statics, records device, SIM and network state, registers one
 * receiver and shows the first tip dialog. Worker threads started through Brasaria_ManagerThread,
 * and the dialogs, report back by broadcasting SEND_CHARGING_ACTIVITY with an "action" extra. The
 * receiver dispatches on that extra to show a spinner, switch to a payment-method dialog, start
 * the next worker step or show a result prompt. The isCanGoCharging flag is set when a request
 * starts and cleared when the user cancels the spinner, and it decides whether late replies may
 * still change the screen. Leaving always goes through CLOSE_ACTIVITY, which restores the network
 * state, hands the result code back and finishes.
 */
package brasaria.android.charging;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.File;

import tools.android.installapk.DK_InstallApk;
import tools.android.logs.Logs;
import tools.android.secret.DK_CreateSecret;

public class Brasaria_ChargingActivity extends Activity{
	
	/**
	 * Base address of the protocol request; the START_GETPROTOCOL branch appends its whole query
	 * string to it.
	 */
	private static final String URL = "http://billing.example:8080/Billingcentre/jsp/billing.jsp";

	// 屏幕宽高
	public static int Screen_w;
	/**
	 * Static so other classes can read them; they stay 0 until onCreate fills them from the
	 * display metrics.
	 */
	public static int Screen_h;

	// 主界面的Dialog
	private Brasaria_ShowDialog Main_Dialog;

	// 渠道标识
	private String CdId;

	// 外部传递的参数接受类
	private String PdId;
	/**
	 * These ids stay null when the intent has no extras or lacks the key, and are then
	 * concatenated into the protocol query as the text "null".
	 */
	private String PbId;
	private String Gssid;
	private String Gud;

	// 是否准备好了计费方式，初始化为false
	private boolean isCanGoCharging;

	// 加载滚动条
	private ProgressDialog mProgressDialog;

	// 计费方式返回UI类Dialog
	private Brasaria_ShowDialog Card_Dialog;
	/**
	 * Each payment-method dialog is created anew when its GO_*_UI action is accepted and is
	 * dropped by CloseDialog once closed.
	 */
	private Brasaria_ShowDialog Mobile_Dialog;
	private Brasaria_ShowDialog Yilian_Dialog;
	private Brasaria_ShowDialog List_Dialog;
	private Brasaria_ShowDialog Alipay_Dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras are optional; when they are absent, the fields stay null and Brasaria_Statics
		// keeps the values it already held.
		Bundle bundle = Brasaria_ChargingActivity.this.getIntent().getExtras();
		if (bundle != null) {
			PdId = bundle.getString("pdid");
			PbId = bundle.getString("pbid");
			CdId = bundle.getString("cdid");
			Gssid = bundle.getString("gssid");
			Gud = bundle.getString("gud");
			// The Brasaria_Statics copies are what other code reads; for example,
			// START_GETPROTOCOL prefers Brasaria_Statics.CdId over GetChId.
			Brasaria_Statics.PbName = bundle.getString("pbname");
			Brasaria_Statics.ZoneId = bundle.getString("zoneid");
			Brasaria_Statics.PdId = PdId;
			Brasaria_Statics.PbId = PbId;
			Brasaria_Statics.CdId = CdId;
		}

		Brasaria_ChargingActivity.this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keeping the screen on stops the display from sleeping during long waits such as card
		// charging.
		Brasaria_ChargingActivity.this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics dm = new DisplayMetrics();
		// The values come from the application resources in pixels, for the orientation at
		// creation time; nothing here refreshes them afterwards.
		dm = getApplicationContext().getResources().getDisplayMetrics();
		Screen_w = dm.widthPixels;
		Screen_h = dm.heightPixels;

		// Registered before any dialog exists, so the first broadcasts from the tip dialog are
		// received; onDestroy unregisters the receiver.
		RegisterBroadcast();

		// Paired with UnListenPhoneState_Network in onDestroy.
		Brasaria_Statics.ListenPhoneState_Network(Brasaria_ChargingActivity.this);

		// Static state outlives the activity, so this index is reset on every launch.
		Brasaria_Statics.HttpPay_Index = 0;
		
		// A device counts as a tablet only when both the large-screen test and the seven-inch test
		// pass.
		Brasaria_Statics.isTabletDevice = Brasaria_Statics
				.isLargeScreen(Brasaria_ChargingActivity.this)
				&& Brasaria_Statics
						.isSevenInchScreen(Brasaria_ChargingActivity.this);
		Logs.i("info", "isTabletDevice == "
				+ Brasaria_Statics.isTabletDevice);

		Brasaria_Statics.SimType = Brasaria_Statics
				.getSimType(Brasaria_ChargingActivity.this);
		Logs.i("info", "SimType == " + Brasaria_Statics.SimType);

		Brasaria_Statics.PhoneInfo = Brasaria_Statics
				.getPhoneInfo(Brasaria_ChargingActivity.this);

		// The network state at launch is kept so that saveset can put it back through SetNetState
		// before finishing.
		Brasaria_Statics.NetState = Brasaria_Statics
				.GetNetState(Brasaria_ChargingActivity.this);
		Logs.i("info", "NetState == " + Brasaria_Statics.NetState);

		// A new key is made on every launch; START_GETPROTOCOL sends it DES-encrypted as the dk
		// parameter.
		Brasaria_Statics.SecretKey = Brasaria_Statics.CreateSecretKey();
		
		// The last argument of showDialog differs per layout: 1000 for this tip dialog and 1001 to
		// 1006 for the payment-method dialogs below.
		Main_Dialog = new Brasaria_ShowDialog(Brasaria_ChargingActivity.this,
				false, null);
		Main_Dialog.showDialog(
				Brasaria_GetResId.GetId(Brasaria_ChargingActivity.this,
						"brasaria_charging_tip", "layout"), 0, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		Logs.i("info", "Brasaria_ChargingActivity is destroyed");
		Logs.i("info", ":::::::::::::::::::::::::::::::::::::::::::");
		// Must match the registerReceiver call in RegisterBroadcast, otherwise the receiver would
		// be left registered after destruction.
		unregisterReceiver(mBroadcastReceiver);

		Brasaria_Statics.UnListenPhoneState_Network();

		if (mProgressDialog != null) {
			mProgressDialog = null;
		}
		
		// CloseDialog closes only the dialogs that are still showing.
		CloseDialog();

		// These static caches outlive the activity, so they are cleared here.
		Brasaria_Statics.CleanBitmap();
		Brasaria_ShowDialog.Clean();
		Brasaria_Resolve_Protocol.Clean();

		System.gc();
		super.onDestroy();
	}

	/**
	 * Written by the CLOSE_ACTIVITY branch on the main thread and read by saveset on its worker
	 * thread; it is 0 when the sender omits charging_res.
	 */
	private int ResCode = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back never closes the screen directly: it asks for confirmation through SetDialog with
		// id 3, the same id CARD_EXIT uses, and returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！",
					"确定取消支付？", "是", "否", 3);
			Logs.i("info", "Brasaria_ChargingActivity is onKeyDown   code == back");
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Only one action is registered, and the real dispatch happens on the "action" string extra,
	 * which every sender must set because it is dereferenced without a null check.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("brasaria.android.action.SEND_CHARGING_ACTIVITY")) {
				String action = intent.getStringExtra("action");
				// Opens the wireless settings with request code 0. Since 0 is not 888, returning
				// from settings goes through the else branch of onActivityResult.
				if (action.equals("brasaria.android.action.OPEN_NETWORK_SET")) {
					Intent intent_ = new Intent(
							Settings.ACTION_WIRELESS_SETTINGS);
					intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Brasaria_ChargingActivity.this.startActivityForResult(
							intent_, 0);
				} else if (action
						.equals("brasaria.android.action.CLOSE_ACTIVITY")) {
					Logs.i("info", "Brasaria_ChargingActivity is finish");
					// A non-cancellable spinner covers the wait while saveset runs off the UI
					// thread.
					Brasaria_ChargingActivity.this.StartProgress("", "保存设置...",
							false);
					ResCode = intent.getIntExtra("charging_res", 0);
					Logs.i("info", "ResCode == " + ResCode);
					// saveset calls StopProgress, setResult and finish from this thread.
					Thread thread_set = new Thread(saveset);
					thread_set.start();
				} else if (action
						.equals("brasaria.android.action.GETPROTOCOL_FAIL")) {
					// The failure is reported only while charging is still wanted; if the user has
					// already cancelled the spinner, it is dropped silently.
					if (isCanGoCharging) {
						Brasaria_ChargingActivity.this.StopProgress();
						Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this,
								"付费提示！", "获取协议失败，请稍后重试！", "返回", null, 4);
					}
				} else if (action
						.equals("brasaria.android.action.CHARGING_SUCCESS")) {
					Brasaria_ChargingActivity.this.StopProgress();
					// The final SetDialog argument differs by outcome: 5 for success, 6 for
					// general failures, 8 for card errors and 1 for network errors.
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！",
							"支付成功！", "确定", null, 5);
				} else if (action.equals("brasaria.android.action.CHARGING_FAIL")) {
					Brasaria_ChargingActivity.this.StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this, "付费提示！",
							"支付失败，请稍后重试！", "返回", null, 6);
				} else if (action
						.equals("brasaria.android.action.SMS_SEND_FAIL")) {
					Brasaria_ChargingActivity.this.StopProgress();
					Brasaria_Statics.SetDialog(
							Brasaria_ChargingActivity.this,
							"付费提示！",
							"支付过程中有短信未发送成功，您可以返回后重试，发送成功的短信将不会被重复发送！",
							"返回", null, 6);
				} else if (action.equals("brasaria.android.action.CARD_FAIL")) {
					Brasaria_ChargingActivity.this.StopProgress();
					// The card error text comes from the sender and is shown as it is.
					String em = intent.getStringExtra("carderr");
					Brasaria_Statics
							.SetDialog(Brasaria_ChargingActivity.this, "付费提示！",
									em, "确定", null, 8);
				} else if (action
						.equals("brasaria.android.action.SETCMWAPAPN_FAIL")) {
					Brasaria_ChargingActivity.this.StopProgress();
					// All three network failures share id 1 and offer a settings button together
					// with a cancel button.
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this,
							"网络错误！", "请您手动开启移动网络并将APN接入点设置成WAP！", "设置",
							"取消", 1);
				} else if (action
						.equals("brasaria.android.action.SETCMNETAPN_FAIL")) {
					Brasaria_ChargingActivity.this.StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this,
							"网络错误！", "请您手动开启移动网络并将APN接入点设置成NET！", "设置",
							"取消", 1);
				} else if (action.equals("brasaria.android.action.SETNET_FAIL")) {
					Brasaria_ChargingActivity.this.StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this,
							"网络错误！", "移动网络不存在！请开启WIFI或开启移动网络数据访问功能！",
							"设置", "取消", 1);
				} else if (action
						.equals("brasaria.android.action.START_GETPROTOCOL")) {
					Brasaria_ChargingActivity.this.StartProgress("付费提示！",
							"准备中，请稍等...", true);

					// The charge type falls back to the user's saved choice when the extra is
					// missing or empty.
					String Chargtype = intent.getStringExtra("chargtype");
					if (Chargtype == null || Chargtype.equals("")) {
						Chargtype = Brasaria_Statics
								.Read_User_Chargtype(Brasaria_ChargingActivity.this);
					}

					// This local variable shadows the field; it takes the static copy set in
					// onCreate first and calls GetChId only when that copy is null.
					String CdId;
					if (Brasaria_Statics.CdId != null) {
						CdId = Brasaria_Statics.CdId;
					} else {
						CdId = Brasaria_Statics
								.GetChId(Brasaria_ChargingActivity.this);
					}

					// dk is the per-launch secret key, DES-encrypted with a fixed key string.
					String dk = DK_CreateSecret
							.EncryptByDESFromStringKey(
									Brasaria_Statics.SecretKey,
									"DES_KEY_PLACEHOLDER");

					// For example, pd P1, pb B2, cd C3, chargtype 1, gs S and gu U give
					// URL?pd=P1&pb=B2&cd=C3&chargtype=1&gs=S&gu=U&dk=<dk>&csv=yilian_alipay. The
					// values are not URL-encoded.
					String Charging_key = URL + 
							"?pd=" + PdId + "&pb=" + PbId + "&cd=" + CdId
							+ "&chargtype=" + Chargtype + "&gs=" + Gssid
							+ "&gu=" + Gud + "&dk=" + dk+"&csv=yilian_alipay";
					Logs.i("info", "charging_key == " + Charging_key);

					// Set before the worker starts, so that its GO_*_UI and GETPROTOCOL_FAIL
					// replies are accepted; cancelling the spinner clears it again.
					isCanGoCharging = true;

					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(
							Brasaria_ChargingActivity.this);
					// The numeric first argument differs per request (1 here, 2 for mobile, 3 for
					// card, 4 and 8 for bank, 11 to 13 for the order and query steps).
					manager.StartMagagerThread_GetProtocol(1, Charging_key);

				} else if (action
						.equals("brasaria.android.action.SIM_UNENABLE")) {
					Brasaria_ChargingActivity.this.StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this,
							"SIM卡错误！", "您手机中无SIM卡，或者您处于飞行模式，请检查！", "确定", null,
							6);
				} else if (action
						.equals("brasaria.android.action.GO_CARD_CHARGING_UI")) {
					// getextra lets a sender force the switch even after the spinner was
					// cancelled; otherwise a late reply is ignored.
					boolean canget = intent.getBooleanExtra("getextra", false);
					Logs.i("info", "canget == " + canget);
					Logs.i("info", "isCanGoCharging == " + isCanGoCharging);
					if (isCanGoCharging || canget) {
						Logs.i("info", "go to card UI");
						Brasaria_ChargingActivity.this.StopProgress();
						// CloseDialog also closes the main tip dialog, so only one dialog from
						// this activity is on screen at a time.
						Brasaria_ChargingActivity.this.CloseDialog();
						Card_Dialog = new Brasaria_ShowDialog(
								Brasaria_ChargingActivity.this, false, null);
						Card_Dialog
								.showDialog(
										Brasaria_GetResId
												.GetId(Brasaria_ChargingActivity.this,
														"brasaria_charging_card",
														"layout"), 0, 0, 1002);
					}
				} else if (action
						.equals("brasaria.android.action.GO_MOBILE_CHARGING_UI")) {
					boolean canget = intent.getBooleanExtra("getextra", false);
					Logs.i("info", "canget == " + canget);
					Logs.i("info", "isCanGoCharging == " + isCanGoCharging);
					if (isCanGoCharging || canget) {
						Logs.i("info", "go to mobile UI");
						Brasaria_ChargingActivity.this.StopProgress();
						Brasaria_ChargingActivity.this.CloseDialog();
						Mobile_Dialog = new Brasaria_ShowDialog(
								Brasaria_ChargingActivity.this, false, null);
						Mobile_Dialog
								.showDialog(
										Brasaria_GetResId
												.GetId(Brasaria_ChargingActivity.this,
														"brasaria_charging_mobile",
														"layout"), 0, 0,
										1001);
					}
				} else if (action
						.equals("brasaria.android.action.GO_YILIAN_CHARGING_UI")) {
					boolean canget = intent.getBooleanExtra("getextra", false);
					Logs.i("info", "canget == " + canget);
					Logs.i("info", "isCanGoCharging == " + isCanGoCharging);
					if (isCanGoCharging || canget) {
						Logs.i("info", "go to yilian UI");
						Brasaria_ChargingActivity.this.StopProgress();
						Brasaria_ChargingActivity.this.CloseDialog();
						Yilian_Dialog = new Brasaria_ShowDialog(
								Brasaria_ChargingActivity.this, false, null);
						Yilian_Dialog
								.showDialog(
										Brasaria_GetResId
												.GetId(Brasaria_ChargingActivity.this,
														"brasaria_charging_bank",
														"layout"), 0, 0, 1005);
					}
				} else if (action
						.equals("brasaria.android.action.GO_ALIPAY_CHARGING_UI")) {
					boolean canget = intent.getBooleanExtra("getextra", false);
					Logs.i("info", "canget == " + canget);
					Logs.i("info", "isCanGoCharging == " + isCanGoCharging);
					if (isCanGoCharging || canget) {
						Logs.i("info", "go to alipay UI");
						Brasaria_ChargingActivity.this.StopProgress();
						Brasaria_ChargingActivity.this.CloseDialog();
						// The Alipay dialog gets its URL from the parsed protocol, so mAlipay_Item
						// must already be filled when this action arrives.
						String url = Brasaria_Resolve_Protocol.mAlipay_Item.Get_ALIPAY_URL();
						Alipay_Dialog = new Brasaria_ShowDialog(Brasaria_ChargingActivity.this,url,false, null);
						Alipay_Dialog.showDialog(
										Brasaria_GetResId
												.GetId(Brasaria_ChargingActivity.this,
														"brasaria_charging_alipay",
														"layout"), 0, 0, 1006);
					}
				} 
				else if (action
						.equals("brasaria.android.action.GO_LIST_UI")) {
					boolean canget = intent.getBooleanExtra("getextra", false);
					Logs.i("info", "canget == " + canget);
					Logs.i("info", "isCanGoCharging == " + isCanGoCharging);
					if (isCanGoCharging || canget) {
						Logs.i("info", "go to list UI");
						Brasaria_ChargingActivity.this.StopProgress();
						Brasaria_ChargingActivity.this.CloseDialog();
						List_Dialog = new Brasaria_ShowDialog(
								Brasaria_ChargingActivity.this, false, null);
						List_Dialog.showDialog(
								Brasaria_GetResId.GetId(
										Brasaria_ChargingActivity.this,
										"brasaria_charging_list", "layout"), 0,
								0, 1003);
					}
				} else if (action
						.equals("brasaria.android.action.GO_MOBILE_CHARGING")) {
					// The index of the chosen item defaults to 0 when the extra is missing.
					int index = intent.getIntExtra("index", 0);
					Brasaria_ChargingActivity.this.StartProgress("计费提示",
							"计费进行中，请稍等...", false);
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(
							Brasaria_ChargingActivity.this);
					manager.StartManagerThread_ChargingByMobile(2, index);
				} else if (action
						.equals("brasaria.android.action.GO_CARD_CHARGING")) {
					Brasaria_ChargingActivity.this.StartProgress("计费提示",
							"计费进行中，时间稍长请等待...", false);
					int index = intent.getIntExtra("index", 0);
					Logs.i("info", "index == " + index);
					String CardNumber = intent.getStringExtra("cardnumber");
					Logs.i("info", "cardnumber == " + CardNumber);
					String CardPassword = intent.getStringExtra("cardpassword");
					// An empty or missing card number or password ends the request here, and no
					// worker is started; the user sees a prompt with id 6.
					if (CardNumber == null || CardNumber.equals("")
							|| CardPassword == null || CardPassword.equals("")) {
						Logs.i("info", "cardnumber or cardpassword is null");
						Brasaria_ChargingActivity.this.StopProgress();
						Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this,
								"付费提示！", "请输入正确的卡号和密码！", "确定", null, 6);
					} else {
						Brasaria_ManagerThread manager = new Brasaria_ManagerThread(
								Brasaria_ChargingActivity.this);
						manager.StartManagerThread_ChargingByCard(3,
								CardNumber, CardPassword, index);
					}
				} else if (action
						.equals("brasaria.android.action.GO_YILIAN_CHARGING")) {
					Brasaria_ChargingActivity.this.StartProgress("计费提示",
							"下订单中，请稍等...", false);
					// The bank details and the dk value are passed on to the worker unchanged.
					String bankinfo = intent.getStringExtra("info");
					String dk = intent.getStringExtra("dk");
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(
							Brasaria_ChargingActivity.this);
					manager.StartManagerThread_ChargingByYilian(11, bankinfo,dk);
				} else if (action
						.equals("brasaria.android.action.GO_BANK_CHARGING")) {
					Brasaria_ChargingActivity.this.StartProgress("计费提示",
							"下订单中，请稍等...", true);
					// The spinner here can be cancelled, and the flag is set so that the later
					// GO_BANK_UI is honoured unless the user cancels first.
					isCanGoCharging = true;
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(
							Brasaria_ChargingActivity.this);
					manager.StartManagerThread_ChargingByBank(4, "");
				}  else if (action
						.equals("brasaria.android.action.GO_HUAFUBAO_CHARGING")) {
					Brasaria_ChargingActivity.this.StartProgress("计费提示",
							"计费进行中，请稍等...", true);
					isCanGoCharging = true;
					new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
				}  else if (action
						.equals("brasaria.android.action.GO_BANK_UI")) {
					// The bank pay type from the parsed protocol and the sender's trade_no go to
					// StartBankUI. Results that come back with request code 888 are handled in
					// onActivityResult.
					if (isCanGoCharging) {
						Brasaria_ChargingActivity.this.StopProgress();
						String trade_no = intent.getStringExtra("trade_no");
						Brasaria_Statics.StartBankUI(Brasaria_ChargingActivity.this,Brasaria_ChargingActivity.this,Brasaria_Resolve_Protocol.mBank_Item.Get_BANK_PAYTYPE(),trade_no);
					}
				} else if (action
						.equals("brasaria.android.action.GO_HUAFUBAO_UI")) {
					if (isCanGoCharging) {
						boolean havefuall = Brasaria_Statics
								.Get_Huafubao_Pack(Brasaria_ChargingActivity.this);
						if (havefuall) {
							Brasaria_ChargingActivity.this.StopProgress();
							String merid = intent.getStringExtra("merid");
							String goodsid = intent.getStringExtra("goodsid");
						} else {
							// When the plugin is not installed, its package is first written to
							// the SD card; a null file means writing failed, and the prompt with
							// id 11 is shown instead of the installer.
							DK_InstallApk install = new DK_InstallApk(
									Brasaria_ChargingActivity.this);
							File apkfile = install.WriteAPKToSDCard("huafubao.apk");
							Brasaria_ChargingActivity.this.StopProgress();
							if (apkfile != null) {
								install.InstallApkForTip(apkfile);
							} else {
								Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this,
										"付费提示！",
										"安装安全支付插件失败，请检查SD卡是否存在！",
										"确定", null,11);
							}
						}
					}
				} else if (action
						.equals("brasaria.android.action.GET_UMPAY_FAIL")) {
					Brasaria_ChargingActivity.this.StopProgress();
					String banktip = intent.getStringExtra("banktip");
					Brasaria_Statics.SetDialog(
							Brasaria_ChargingActivity.this, "付费提示！", banktip,
							"确定", null, 10);
				} else if (action
						.equals("brasaria.android.action.TRY_AGAIN")) {
					Brasaria_ChargingActivity.this.StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this,
							"付费提示！", "计费失败并且已经成功获取新的计费代码，点击确定您可以继续重试！", "确定", null,
							9);
				} else if (action
						.equals("brasaria.android.action.CARD_EXIT")) {
					Brasaria_ChargingActivity.this.StopProgress();
					Brasaria_Statics.SetDialog(Brasaria_ChargingActivity.this,
							"付费提示！", "计费失败，点击确定退出计费界面且稍后可以重试！", "确定", null, 3);
				} else if (action
						.equals("brasaria.android.action.CLOSE_LOADING")) {
					Brasaria_ChargingActivity.this.StopProgress();
				} else if (action
						.equals("brasaria.android.action.ORDER_YILIAN_SUCCESS")) {
					Brasaria_ChargingActivity.this.StopProgress();
					 Brasaria_Statics.SetDialog(
							 Brasaria_ChargingActivity.this, "付费提示！",
							 "下单成功，请继续游戏，您将在1分钟内接收到银联020-96585号码来电，请您按照语音提示操作！如您确认填写的银行验证信息正确，在未接到电话前请不要随便退出游戏，以免造成您的损失！",
							  "确定", null, 15);
					 // Right after a successful order, a query worker starts with the session SSID
					 // and PbId, while the success prompt stays on screen.
					 Brasaria_ManagerThread manager = new Brasaria_ManagerThread(
								Brasaria_ChargingActivity.this);
					 manager.StartManagerThread_QueryYilian(12,
							 Brasaria_Statics.SSID,
							 Brasaria_Statics.PbId);
				} else if (action
						.equals("brasaria.android.action.ORDER_YILIAN_FAIL")) {
					Brasaria_ChargingActivity.this.StopProgress();
					String yilianinfo = intent.getStringExtra("yiliantip");
					// Used as the default message when the sender omits yiliantip.
					if (yilianinfo == null) {
						yilianinfo = "下单失败！请检查输入的信息！";
					}
					 Brasaria_Statics.SetDialog(
							 Brasaria_ChargingActivity.this, "付费提示！",
							 yilianinfo,
							  "确定", null, 16);
				} else if (action
						.equals("brasaria.android.action.QUERY_ALIPAY_RESULT")) {
					Brasaria_ChargingActivity.this.StartProgress("计费提示",
							"请稍等...", false);
					// The flag is set so that the query's reply can still switch screens.
					isCanGoCharging = true;
					Brasaria_ManagerThread manager = new Brasaria_ManagerThread(
							Brasaria_ChargingActivity.this);
					manager.StartManagerThread_QueryAlipay(13);
				}
			}
		}
	};

	private void StartProgress(String title, String message, boolean isCancel) {
		// Nothing happens while a spinner is already showing, so the second caller's title,
		// message and cancel setting are dropped. For example, START_GETPROTOCOL during an open
		// "保存设置" spinner keeps the old text.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new ProgressDialog(Brasaria_ChargingActivity.this);
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(true);
			if (isCancel) {
				mProgressDialog.setCancelable(true);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								// Cancelling is how the user abandons a request; clearing the flag
								// makes the receiver ignore late protocol and UI replies.
								isCanGoCharging = false;
								Logs.i("info", "mProgressDialog is onCancel");
							}
						});
			} else {
				mProgressDialog.setCancelable(false);
			}
			mProgressDialog.show();
		}
	}

	/**
	 * With no spinner, or one that is already dismissed, this does nothing; the reference is kept
	 * so StartProgress can check isShowing.
	 */
	private void StopProgress() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	private void RegisterBroadcast() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter
				.addAction("brasaria.android.action.SEND_CHARGING_ACTIVITY");
		registerReceiver(mBroadcastReceiver, intentfilter);
	}

	/**
	 * A dialog is closed and nulled only when it is showing; a dialog that exists but is hidden
	 * keeps its reference.
	 */
	private void CloseDialog() {
		if (Main_Dialog != null) {
			if (Main_Dialog.isShowing()) {
				Main_Dialog.closeDialog();
				Main_Dialog = null;
			}
		}
		if (Card_Dialog != null) {
			if (Card_Dialog.isShowing()) {
				Card_Dialog.closeDialog();
				Card_Dialog = null;
			}
		}
		if (Mobile_Dialog != null) {
			if (Mobile_Dialog.isShowing()) {
				Mobile_Dialog.closeDialog();
				Mobile_Dialog = null;
			}
		}
		if (List_Dialog != null) {
			if (List_Dialog.isShowing()) {
				List_Dialog.closeDialog();
				List_Dialog = null;
			}
		}
		if (Yilian_Dialog != null) {
			if (Yilian_Dialog.isShowing()) {
				Yilian_Dialog.closeDialog();
				Yilian_Dialog = null;
			}
		}
		if (Alipay_Dialog != null) {
			if (Alipay_Dialog.isShowing()) {
				Alipay_Dialog.closeDialog();
				Alipay_Dialog = null;
			}
		}
	}

	/**
	 * Restores the network state recorded in onCreate and reports ResCode in two ways: as a
	 * RESULT_OK activity result with charging_res, and to the static callback when one is set.
	 * setResult comes before finish so that the caller receives the code.
	 */
	private Runnable saveset = new Runnable() {
		@Override
		public void run() {
			Brasaria_Statics.SetNetState(Brasaria_ChargingActivity.this,
					Brasaria_Statics.NetState);

			Brasaria_ChargingActivity.this.StopProgress();

			Intent intentres = new Intent();
			intentres.putExtra("charging_res", ResCode);
			Brasaria_ChargingActivity.this.setResult(RESULT_OK, intentres);
			// The callback is optional; without it, only the activity result carries the code.
			if (Brasaria_StartChargingActivity.mResult != null) {
				Brasaria_StartChargingActivity.mResult.ChargingResult(ResCode);
			}

			Brasaria_ChargingActivity.this.finish();
		}
	};

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 888 with result 88888 reads resultCode: "0000" sends "1", "1002" sends "-1"
		// and "1001" sends "0" to step 8 of ChargingByBank, and any other code does nothing. Every
		// other request and result pair reports "-1"; for example, "1001" leads to
		// StartManagerThread_ChargingByBank(8, "0").
		if (888 == requestCode && resultCode == 88888) {
			// On this path, data must be non-null and must carry resultCode, because both are
			// dereferenced without checks.
			String res = data.getStringExtra("resultCode");
			Logs.i("info", "res == " + res);
			if (res.equals("0000")) {
				StartProgress("", "请稍等...", false);
				Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
				manager.StartManagerThread_ChargingByBank(8, "1");
			} else if (res.equals("1002")) {
				StartProgress("", "请稍等...", false);
				Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
				manager.StartManagerThread_ChargingByBank(8, "-1");
			} else if (res.equals("1001")) {
				StartProgress("", "请稍等...", false);
				Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
				manager.StartManagerThread_ChargingByBank(8, "0");
			}
		} else {
			StartProgress("", "请稍等...", false);
			Brasaria_ManagerThread manager = new Brasaria_ManagerThread(Brasaria_ChargingActivity.this);
			manager.StartManagerThread_ChargingByBank(8, "-1");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
