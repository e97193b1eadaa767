/*
 * Holds the process-wide charging state in static fields and offers helpers for device, SIM and
 * network checks, temporary mobile-data switching and prompts. Every prompt button reaches the
 * charging activity through send, which stamps the ACTION broadcast on an Intent whose action
 * extra names the step. NetState and IsWifiNet are refreshed whenever GetNetState runs, including
 * from the receiver registered in ListenPhoneState_Network, which must be paired with
 * UnListenPhoneState_Network. SetMobileNetEnable and SetNetState form a pair: the first remembers
 * whether it switched mobile data on, and the second undoes that when charging ends.
 */
package brasaria.android.charging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Random;

import tools.android.logs.Logs;

/** 计费的共享状态, 设备与网络信息, 以及提示框 */
public class Brasaria_Statics {
	public static final String ACTION = "brasaria.android.action.SEND_CHARGING_ACTIVITY";

	/**
	 * Set by the charging flow before pages are shown; Brasaria_ShowDialog reads PbName when it
	 * builds a page.
	 */
	public static String PdId, PbId, CdId, PbName, ZoneId;
	/** 当前订单号 */
	public static String SSID;
	/**
	 * Created per charge by CreateSecretKey and used as the DES key for bank card details.
	 */
	public static String SecretKey;
	public static String PhoneInfo;
	public static String LocalAddress;
	public static int HttpPay_Index;
	/** 0 无SIM卡, 1 移动, 2 联通, 3 电信, 4 其他 */
	public static int SimType;
	/** 0 无网络, 1 WIFI, 2 移动网络 */
	public static int NetState;
	public static boolean isTabletDevice;
	public static boolean IsWifiNet;

	/**
	 * The registering context is kept so that unregistering uses the same one.
	 */
	private static Context listenContext;
	private static BroadcastReceiver netReceiver;

	/** 网络变化时更新 NetState */
	public static void ListenPhoneState_Network(Context context) {
		listenContext = context;
		// Calls must alternate with UnListenPhoneState_Network, because a second call replaces the
		// stored receiver reference.
		netReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs on every connectivity broadcast and, through GetNetState, also refreshes
				// IsWifiNet.
				NetState = GetNetState(context);
			}
		};
		context.registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void UnListenPhoneState_Network() {
		// Does nothing when no receiver is registered, and clears both references so a repeat call
		// also does nothing.
		if (netReceiver != null) {
			listenContext.unregisterReceiver(netReceiver);
			netReceiver = null;
			listenContext = null;
		}
	}

	/** 屏幕为大屏以上 */
	public static boolean isLargeScreen(Context context) {
		// The mask keeps only the size bits of screenLayout; large and xlarge both pass because
		// the size constants rise with size.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** 屏幕对角线7英寸以上 */
	public static boolean isSevenInchScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels divided by dots per inch give inches per side: 1280/160 = 8 and 800/160 = 5 give
		// a diagonal of sqrt(64 + 25) ≈ 9.4, which passes.
		double w = dm.widthPixels / dm.xdpi;
		double h = dm.heightPixels / dm.ydpi;
		return Math.sqrt(w * w + h * h) >= 7.0;
	}

	public static int getSimType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service or a SIM not in READY state counts as no SIM.
		if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return 0;
		}
		// The operator string is compared exactly against fixed codes, and a null or unmatched
		// value falls to 4.
		String op = tm.getSimOperator();
		if (op == null) {
			return 4;
		} else if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
			return 1;
		} else if (op.equals("46001")) {
			return 2;
		} else if (op.equals("46003")) {
			return 3;
		}
		return 4;
	}

	public static String getPhoneInfo(Context context) {
		// Joined with commas in the order manufacturer, model, OS release.
		return Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
	}

	public static int GetNetState(Context context) {
		NetworkInfo info = activeNetwork(context);
		// IsWifiNet comes from the network type alone, so a Wi-Fi network that is not connected
		// sets it true while the result is 0.
		IsWifiNet = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// A connected Wi-Fi network gives 1, and any other connected type gives 2.
		return IsWifiNet ? 1 : 2;
	}

	/** 有可用网络; 同时更新 IsWifiNet */
	public static boolean IsNetWorkEnable(Context context) {
		return GetNetState(context) != 0;
	}

	/** 当前为移动网络的 CMNET 接入点 */
	public static boolean IsCMNET(Context context) {
		NetworkInfo info = activeNetwork(context);
		// For mobile connections the extra info holds the APN name, compared here without regard
		// to case.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& "cmnet".equalsIgnoreCase(info.getExtraInfo());
	}

	/**
	 * True from a successful switch in SetMobileNetEnable until SetNetState runs.
	 */
	private static boolean mobileOpened;

	/** 尝试打开移动数据, 返回之后网络是否可用 */
	public static boolean SetMobileNetEnable(Context context) {
		// mobileOpened records whether the switch call succeeded, not whether data was off before,
		// and the result is the network state after the attempt.
		mobileOpened = setMobileData(context, true);
		return IsNetWorkEnable(context);
	}

	/** 计费结束时恢复网络: 计费中打开的移动数据, 若开始时没有使用就关闭 */
	public static void SetNetState(Context context, int netState) {
		// netState is the state saved when charging began; 2 means mobile data was already in use,
		// so it is left on.
		if (mobileOpened && netState != 2) {
			setMobileData(context, false);
		}
		// Cleared in every case, so a later call cannot switch data off a second time.
		mobileOpened = false;
	}

	private static boolean setMobileData(Context context, boolean enable) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The setter is reached by reflection because it is not in the public
			// ConnectivityManager API; any failure, such as a missing method or a denied
			// permission, lands in the catch and gives false.
			cm.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(cm, enable);
			return true;
		} catch (Exception e) {
			Logs.i("info", "setMobileDataEnabled is fail, e == " + e);
			return false;
		}
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated like having no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 渠道标识: 应用的 meta-data CHANNEL */
	public static String GetChId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Gives null when the manifest has no meta-data or no CHANNEL string entry.
			return ai.metaData == null ? null : ai.metaData.getString("CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 用户标识: 设备id */
	public static String GetUserId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 用户上次的计费类型, 没有时为 "0" */
	public static String Read_User_Chargtype(Context context) {
		// Reads the chargtype entry of the private brasaria preferences; nothing in this class
		// writes it.
		return context.getSharedPreferences("brasaria", Context.MODE_PRIVATE).getString("chargtype", "0");
	}

	/** 每次计费新的8位密钥 */
	public static String CreateSecretKey() {
		String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
		// Eight characters from 36 symbols give 36^8, about 2.8e12, possible keys, and eight
		// characters match the 8-byte DES key length.
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 计费界面的图片取自资源, 这里没有保存位图 */
	public static void CleanBitmap() {
	}

	/** 打开银行卡支付插件, 结果回到 onActivityResult(888) */
	public static void StartBankUI(Activity activity, Context context, String paytype, String trade_no) {
		Intent intent = new Intent("brasaria.android.action.BANK_PAY");
		intent.putExtra("paytype", paytype);
		intent.putExtra("trade_no", trade_no);
		try {
			// Request code 888 lets onActivityResult tell this result apart; when no activity
			// handles the action the start throws and a type-10 prompt, which only closes itself,
			// is shown.
			activity.startActivityForResult(intent, 888);
		} catch (Exception e) {
			SetDialog(activity, "付费提示！", "没有找到银行卡支付插件！", "确定", null, 10);
		}
	}

	/** 话付宝插件已安装 */
	public static boolean Get_Huafubao_Pack(Context context) {
		// Asks for activities handling the action without starting any; an empty list means not
		// installed.
		return !context.getPackageManager().queryIntentActivities(new Intent("brasaria.android.action.HUAFUBAO_PAY"), 0)
				.isEmpty();
	}

	/**
	 * 提示框. 按钮按 type 发送计费界面的动作: 1 设置网络(否则关闭); 3, 4, 15 关闭(未支付);
	 * 5 关闭(支付成功); 9 回到计费列表重试; 其他只关闭提示框
	 */
	public static void SetDialog(final Activity activity, String title, String message, String positive,
			String negative, final int type) {
		// Not cancelable, so the prompt can only be left through its buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setCancelable(false);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (type == 1) {
					// Type 1 opens network settings without closing the charging screen.
					send(activity, new Intent().putExtra("action", "brasaria.android.action.OPEN_NETWORK_SET"));
				} else if (type == 3 || type == 4 || type == 15) {
					close(activity, 0);
				} else if (type == 5) {
					close(activity, 1);
				} else if (type == 9) {
					send(activity, new Intent().putExtra("action", "brasaria.android.action.GO_LIST_UI")
							.putExtra("getextra", true));
				}
			}
		});
		// With no negative text only the positive button is added.
		if (negative != null) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only type 1 reacts to the negative button, closing as unpaid; other types
					// just dismiss the prompt.
					if (type == 1) {
						close(activity, 0);
					}
				}
			});
		}
		builder.show();
	}

	private static void close(Context context, int res) {
		// res is carried as charging_res, 0 for unpaid and 1 for paid, the same value
		// Brasaria_ChargingResult receives.
		send(context, new Intent().putExtra("action", "brasaria.android.action.CLOSE_ACTIVITY").putExtra("charging_res", res));
	}

	/** 向计费界面发送动作 */
	public static void send(Context context, Intent intent) {
		// The Intent's own action is replaced with ACTION, so receivers filter on ACTION and read
		// the step from the action extra.
		intent.setAction(ACTION);
		context.sendBroadcast(intent);
	}
}
