/*
 * Collects a feedback description and an email address from a SuggestionFeedbackView and posts
 * them, with device details, to Config.reportQuestionURL. A submit click starts AccesServerThread,
 * which runs httpRequest off the UI thread. httpRequest checks the two fields, then syncSubmit
 * builds the body through SuggestionFeedbackBusiness and reads the JSON answer. Every outcome,
 * whether a check failure or a server reply, reaches the UI only as a message to handler. The
 * handler re-enables the submit button, hides the progress dialog and shows a toast, and only a
 * successful reply closes the activity.
 */
package com.ixvator.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.ixvator.sdk.api.Config;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.business.SuggestionFeedbackBusiness;
import com.ixvator.sdk.ui.SuggestionFeedbackView;
import com.ixvator.sdk.util.LogUtil;
import com.ixvator.sdk.util.MessageData;
import com.ixvator.sdk.util.MessageType;
import com.ixrivan.http.NetStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionFeedbackActivity extends Activity implements View.OnClickListener {
	/**
	 * Built in onCreate and null until then; it is read both on the UI thread and from
	 * AccesServerThread.
	 */
	private SuggestionFeedbackView view = null;
	private String tag = "SuggestionFeedbackActivity";
	/**
	 * Builds the request body and checks the email format; it is created in onCreate, so every
	 * submit path depends on onCreate having run.
	 */
	private SuggestionFeedbackBusiness business = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new SuggestionFeedbackView(SuggestionFeedbackActivity.this);
		// Clicks on the view's buttons come back to onClick, which tells them apart by the ids
		// defined in MessageData.
		view.setMOnclickListener(this);
		setContentView(view);
		business = new SuggestionFeedbackBusiness();
		LogUtil.i(tag, "onCreate");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交按钮
		case MessageData.ID_OFFER_SUGGESTIONFEEDBACK_SUBMITSUGGESTION:
			// Nothing starts unless NetStatus.status returns true. The thread starts before the
			// dialog is shown and the button disabled, and every message the handler receives
			// undoes both, so the button comes back whatever the outcome.
			if (NetStatus.status(SuggestionFeedbackActivity.this, true)) {
				new AccesServerThread().start();
				view.showDialog();
				view.setButtonNotSubmit();
			}
			break;
		// 返回按钮
		case MessageData.ID_OFFER_SUGGESTIONFEEDBACK_BACK:
			finish();
			break;
		default:
			break;
		}
	}

	// 提交反馈
	private void httpRequest() {
		// 验证反馈信息不为空
		if (view.getDesc() == null || "".equals(view.getDesc().trim())) {
			MessageData.sendMessage(handler, MessageType.MESSAGE_SUGGESSTION_DESCNULL_ERROR);
			return;
		}
		// 验证Email为空
		if (view.getEEmail() == null || "".equals(view.getEEmail().trim())) {
			MessageData.sendMessage(handler, MessageType.MESSAGE_SUGGESSTION_EMAILNULL_ERROR);
			return;
		}
		// 验证邮箱地址
		if (!business.isEmail(view.getEEmail())) {
			LogUtil.i(tag, "httpRequest() -- the email is not useable!");
			MessageData.sendMessage(handler, MessageType.MESSAGE_SUGGESSTION_EMAILCHECK_ERROR);
			return;
		}
		// 建立连接，提交反馈
		LogUtil.i(tag, "httpRequest() -- start build connect~~");
		// The HttpResult returned here is dropped; syncSubmit reports success or failure itself
		// through handler.
		this.syncSubmit("subSuggestion");
	}

	/**
	 * Runs the whole check and network exchange off the UI thread, since syncSubmit can block for
	 * up to 15 seconds on connect and 15 more on read.
	 */
	private class AccesServerThread extends Thread {
		public void run() {
			LogUtil.i(tag, "run() -- start submit the suggestion!");
			httpRequest();
		}
	}

	// 获得MAC地址
	private String getMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	// 获得屏幕宽度 width
	private int getwidthPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	// 获得屏幕高度 height
	private int getheightPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	// 获得Imei
	private String getImei() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	// 获得联网类型
	private String getNetType() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The int network type is sent as its decimal text; for example 3 becomes "3".
		return tm.getNetworkType() + "";
	}

	// 获得当前系统版本
	private String getOsVersion() {
		// Returns the platform SDK level as a string, not a release name.
		return Build.VERSION.SDK;
	}

	// 获得当前手机型号
	private String getModel() {
		return Build.MODEL;
	}

	// Toast
	private void DisplayToast(String str) {
		Toast.makeText(SuggestionFeedbackActivity.this, str, Toast.LENGTH_SHORT).show();
	}

	// 提交反馈信息handler处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Re-enabled before the switch, so even an unknown message type brings the button
			// back, while in that case the dialog stays as it is.
			view.setButtonSubmit();
			switch (msg.what) {
			case MessageType.MESSAGE_SUGGESSTION_EMAILCHECK_ERROR:
				DisplayToast("邮箱格式不正确!");
				view.unShowDialog();
				break;
			case MessageType.MESSAGE_SUGGESSTION_SUBMIT_ERROR:
				DisplayToast("提交失败!");
				view.unShowDialog();
				break;
			case MessageType.MESSAGE_SUGGESSTION_SUBMIT_SUCCESS:
				// A success message carries the server's msg in its bundle, and the fixed success
				// text is shown when it is absent. Only this case finishes the activity.
				String msgStr = msg.getData().getString("msg");
				if (msgStr != null) {
					DisplayToast(msgStr);
				} else {
					DisplayToast("提交成功!");
				}
				view.unShowDialog();
				SuggestionFeedbackActivity.this.finish();
				break;
			case MessageType.MESSAGE_SUGGESSTION_EMAILNULL_ERROR:
				DisplayToast("Email地址不能为空!");
				view.unShowDialog();
				break;
			case MessageType.MESSAGE_SUGGESSTION_DESCNULL_ERROR:
				DisplayToast("描述不能为空!");
				view.unShowDialog();
				break;
			default:
				break;
			}
		}	
	};

	/**
	 * Opens a POST to Config.reportQuestionURL, writes the body from business.getString as UTF-8,
	 * reads the whole reply and parses it as JSON with the keys success and msg. For example,
	 * {"success":true,"msg":"ok"} sets status true and msg "ok" and sends
	 * MESSAGE_SUGGESSTION_SUBMIT_SUCCESS carrying "ok". A false success, an empty body, a missing
	 * key or any thrown exception all send MESSAGE_SUGGESSTION_SUBMIT_ERROR. The call blocks the
	 * calling thread.
	 */
	private HttpResult syncSubmit(String methodName) {

		HttpResult hr = new HttpResult();
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(Config.reportQuestionURL);
			LogUtil.e(tag, "syncSubmit() -- the url is:" + Config.reportQuestionURL);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(15000);
			urlConn.setReadTimeout(15000);
			urlConn.setRequestMethod("POST");
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			
			LogUtil.e(tag, "syncSubmit() -- start httpRequest.getData!");
			
			String str = business.getString(getImei(), getMacAddress(), getOsVersion(), getModel(), getNetType(),
					getwidthPixels(), getheightPixels(), methodName, view.getEEmail(), view.getDesc());
			
			LogUtil.e(tag, "syncSubmit() -- the str is:" + str);
			// getInputStream below waits for the reply and throws on a connection failure or an
			// HTTP error status, and that exception lands in the Exception catch.
			byte[] buffer = str.getBytes("UTF-8");
			OutputStream out = urlConn.getOutputStream();
			out.write(buffer);
			out.flush();
			BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
			if (br != null) {
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				// Lines are joined with no separators because readLine drops line breaks, and the
				// JSON parse does not need them.
				String datajson = sb.toString();
				LogUtil.i(tag, "SyncLoad()  request_datajson:" + datajson);
				if (datajson != null && !datajson.equals("")) {
					JSONObject jo = new JSONObject(datajson);
					hr.setStatus(jo.getBoolean("success"));
					hr.setMsg(jo.getString("msg"));
					if (jo.getBoolean("success")) {
						Message message = new Message();
						message.what = MessageType.MESSAGE_SUGGESSTION_SUBMIT_SUCCESS;
						message.getData().putString("msg", jo.getString("msg"));
						this.handler.sendMessage(message);
					} else {
						MessageData.sendMessage(handler, MessageType.MESSAGE_SUGGESSTION_SUBMIT_ERROR);
					}
				} else {
					MessageData.sendMessage(handler, MessageType.MESSAGE_SUGGESSTION_SUBMIT_ERROR);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MessageData.sendMessage(handler, MessageType.MESSAGE_SUGGESSTION_SUBMIT_ERROR);
		} catch (Exception e) {
			e.printStackTrace();
			MessageData.sendMessage(handler, MessageType.MESSAGE_SUGGESSTION_SUBMIT_ERROR);
		} finally {
			// closes the connection and its streams, whatever the answer
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return hr;
	}

}
