/*
 * Holds the ad wall SDK's process-wide state in static fields and provides helpers around it. init
 * stores the entrance id in memory and in preferences, then requests the user and soft codes; when
 * the remote answer arrives, initSysUserCode copies them into static fields and saves the
 * adWallEnable flag. Screen helpers read display metrics, and the image helpers load PNG files
 * from assets/ixvator/ by density folder and name. The report methods send install and open events
 * to the server from background threads.
 */
package com.ixvator.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.HttpRequest;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;
import com.ixvator.sdk.util.LogUtil;
import com.ixrivan.async.AsyncData;
import com.ixrivan.async.AsyncListener;
import com.ixrivan.comm.ENV;
import com.ixrivan.http.OpenReportToServerThread;

import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告墙 SDK: 初始化, 用户编码, 屏幕尺寸和 SDK 图片(assets/ixvator/)
 */
public class SDK {
	private static final String TAG = "SDK";

	/**
	 * Filled only by getScreenWidth and 0 until it runs.
	 */
	public static int SCREENWIDTH;
	public static int SCREENHEIGHT;
	/** 广告墙入口id */
	public static String entranceid;
	/** 用户编码, 未初始化时为 null */
	public static String clientusernumAd;
	/**
	 * Set by initSysUserCode, so null before the server answers.
	 */
	private static String devicesoftidAd;
	/** 积分的名称 */
	public static String currencynameAd = "积分";
	public static boolean startjifenwallAd;
	public static boolean appshowjifenAd;
	/** 广告墙回到前台时是否刷新列表 */
	public static boolean isRefresh;

	/**
	 * 保存入口id(SharedPreferences "sdk"), 并向服务器获取用户编码
	 */
	public static void init(Context context, String entranceid) {
		SDK.entranceid = entranceid;
		// commit writes synchronously, so the id is stored before the request starts.
		context.getSharedPreferences("sdk", Context.MODE_PRIVATE).edit().putString("entranceid", entranceid).commit();
		SDKAPI.getSoftCodeAndUserCode(entranceid).getAsyncData(new AsyncListener() {
			@Override
			public void onStateChange(AsyncData source, int state, Object data, Object syncHolder) {
				// Only the remote state is used, and every other state is ignored.
				if (state == AsyncData.STATE_ASYNC_REMOTE) {
					try {
						// A missing key or wrong type is logged and leaves the fields already
						// assigned in place.
						initSysUserCode((JSONObject) ((HttpResult) data).getData());
					} catch (Exception e) {
						LogUtil.e(TAG, e);
					}
				}
			}
		}, null);
	}

	/**
	 * 保存服务器返回的用户编码, 积分名称和广告墙开关
	 */
	public static void initSysUserCode(JSONObject content) throws JSONException {
		// Fields are assigned in order, so a JSONException on a later key leaves earlier fields
		// updated and adWallEnable unsaved.
		clientusernumAd = content.getString("clientusernumAd");
		devicesoftidAd = content.getString("devicesoftidAd");
		currencynameAd = content.getString("currencynameAd");
		startjifenwallAd = content.getBoolean("startjifenwallAd");
		appshowjifenAd = content.getBoolean("appshowjifenAd");
		// Uses ENV.getContext rather than a passed context, so ENV must already hold a context
		// when this runs.
		SharedPreferences sp = ENV.getContext().getSharedPreferences("adWallEnable", Context.MODE_PRIVATE);
		sp.edit().putBoolean("adWallEnable", content.getBoolean("adWallEnable")).commit();
	}

	public static String getClientusernumAd() {
		return clientusernumAd;
	}

	public static String getDevicesoftidAd() {
		return devicesoftidAd;
	}

	/** 设备id */
	public static String getUDID() {
		return Settings.Secure.getString(ENV.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 由设备id得出的固定 UUID */
	public static String getUUID() {
		// A name-based UUID of the id string, so the same device always gives the same value; a
		// null id hashes the text "null".
		return UUID.nameUUIDFromBytes(String.valueOf(getUDID()).getBytes()).toString();
	}

	/** 记录屏幕尺寸并返回宽度 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm with the default display's size in pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREENWIDTH = dm.widthPixels;
		SCREENHEIGHT = dm.heightPixels;
		return SCREENWIDTH;
	}

	/**
	 * Unlike getScreenWidth, this does not update SCREENWIDTH.
	 */
	public static int getStreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** dip 转为像素 */
	public static int getScreenDip(Context context, int dip) {
		// Adding 0.5 before truncation rounds to nearest: 3 dip at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float getDensity(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	/** 屏幕密度对应的图片目录 */
	public static String getParm(float density) {
		// A density of 1.5 or more uses hdpi, and anything lower, such as 1.0 or 0.75, uses mdpi.
		return density >= 1.5f ? "hdpi" : "mdpi";
	}

	public static Bitmap getBitmap(Context context, String name) {
		return getBitmap(context, name, ".png");
	}

	/** 读取 assets/ixvator/ 下的图片, 没有时返回 null */
	public static Bitmap getBitmap(Context context, String name, String ext) {
		try {
			// Names are relative to assets/ixvator/, so "hdpi/logo" with the default ext opens
			// ixvator/hdpi/logo.png.
			InputStream in = context.getAssets().open("ixvator/" + name + ext);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even when decoding throws.
				in.close();
			}
		} catch (Exception e) {
			// A missing file is logged and gives null, and decodeStream can also return null on
			// its own, so callers must handle null.
			LogUtil.e(TAG, e);
			return null;
		}
	}

	public static Bitmap getTitleBarBitmap(Context context, String density) {
		// density here is the folder name from getParm, not the float value.
		return getBitmap(context, density + "/title_bar");
	}

	public static Bitmap getCloseDefaultBitmap(Context context, String density) {
		return getBitmap(context, density + "/close_default");
	}

	public static Bitmap getClosePressedBitmap(Context context, String density) {
		return getBitmap(context, density + "/close_pressed");
	}

	public static Bitmap getBackDefaultBitmap(Context context, String density) {
		return getBitmap(context, density + "/back_default");
	}

	public static Bitmap getBackPressedBitmap(Context context, String density) {
		return getBitmap(context, density + "/back_pressed");
	}

	public static Bitmap getBtnDefaultBitmap(Context context, String density) {
		return getBitmap(context, density + "/btn_default");
	}

	public static Bitmap getBtnPressedBitmap(Context context, String density) {
		return getBitmap(context, density + "/btn_pressed");
	}

	public static Bitmap getBtnDefaultOpenBitmap(Context context, String density) {
		return getBitmap(context, density + "/btn_default_open");
	}

	public static Bitmap getBtnPressdOpenBitmap(Context context, String density) {
		return getBitmap(context, density + "/btn_pressed_open");
	}

	public static Bitmap getHartBitmap(Context context, String density) {
		return getBitmap(context, density + "/hart");
	}

	public static Bitmap getDefaultIconBitmap(Context context, String density) {
		return getBitmap(context, density + "/default_icon");
	}

	public static Bitmap getItemBGDefaultBitmap(Context context, String density) {
		return getBitmap(context, density + "/item_bg_default");
	}

	public static Bitmap getItemBGPressedBitmap(Context context, String density) {
		return getBitmap(context, density + "/item_bg_pressed");
	}

	public static Bitmap getLogoBitmap(Context context, String density) {
		return getBitmap(context, density + "/logo");
	}

	public static List<PackageInfo> getAllInstallSoft(Context context) {
		return context.getPackageManager().getInstalledPackages(0);
	}

	/** 打开已安装的应用 */
	public static void startSoftBy(Context context, String packageName) {
		// The name is trimmed first, and with no launch intent nothing happens.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName.trim());
		if (intent != null) {
			// NEW_TASK lets a context that is not an activity start the app.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 通知服务器: 打开了广告应用 */
	public static void openReportToServer(String adid) {
		// Uses the entrance id stored by init, so it is null if init has not run.
		new OpenReportToServerThread(adid, entranceid).start();
	}

	/** 通知服务器: 安装了广告应用 */
	public static void reportToServer(final String adid) {
		// Runs on a fresh thread so the report request stays off the caller's thread.
		new Thread() {
			@Override
			public void run() {
				HttpRequest req = new HttpRequest().put("advertiseidAd", adid).put("entranceid", entranceid);
				new AsyncSDKAPI(req, "POST", "reportInstall").SyncLoad("reportInstall");
			}
		}.start();
	}
}
