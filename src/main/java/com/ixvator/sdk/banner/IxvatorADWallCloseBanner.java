/*
 * Sends a GET to Config.closeBannerURL with the device UDID and the wall entrance id, and reports
 * the outcome to a JavaHttpListener. It runs on its own thread through run(), or inline when
 * CloseBannerByAdWall is called directly. Success is read from the "success" field of the JSON
 * reply. Every failure is passed on as a short code string through sendErroMessage.
 */
package com.ixvator.sdk.banner;

import com.ixvator.sdk.SDK;
import com.ixvator.sdk.api.Config;
import com.ixvator.sdk.util.LogUtil;
import com.ixrivan.http.JavaHttpListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于 当广告墙关闭时发送到服务端 关闭Banner
 */
public class IxvatorADWallCloseBanner extends Thread {

	private String tag = "IxvatorADWallCloseBanner";
	private String entranceIdString = "";
	private JavaHttpListener listener;

	/**
	 * @param entranceIdString
	 *            : 广告墙入口id
	 */
	public IxvatorADWallCloseBanner(String entranceIdString,
			JavaHttpListener listener) {
		this.entranceIdString = entranceIdString;
		this.listener = listener;
	}

	/**
	 * 发送到服务端 关闭Banner
	 * 
	 * @return 服务端返回的success值，出错时为false
	 */
	public boolean CloseBannerByAdWall() {
		String urlString = "";
		boolean success = false;
		BufferedReader reader;
		String line;
		String udid = SDK.getUDID();
		// The values are joined as they are, with no encoding. For example, udid "u1" and id "7"
		// give closeBannerURL?udid=u1&wallId=7.
		urlString = Config.closeBannerURL + "?udid=" + udid + "&wallId="
				+ entranceIdString;
		System.out.println("httpResponse-url" + urlString);
		HttpURLConnection httpURLConnection = null;

		try {
			// 创建链接对象
			URL url = new URL(urlString);
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(30 * 1000);// 设置连接超时时间
			httpURLConnection.setReadTimeout(30 * 1000);// 设置读取超时时间
			httpURLConnection.setRequestMethod("GET");// 进行GET请求
			httpURLConnection.setDoInput(true);
			httpURLConnection.setRequestProperty("Accept-Language", "zh-CN");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			// 与url建立实际的连接，以后对url的更改不会生效。
			httpURLConnection.connect();
			// 获取指向此链接，并读取其内容的输入流。
			InputStream is = httpURLConnection.getInputStream();
			if (is != null) {
				LogUtil.i(tag, "IxvatorADWallCloseBanner");
				reader = new BufferedReader(new InputStreamReader(is));

				// Every line read must be a complete JSON object. When the reply has several
				// lines, the last one decides success.
				while ((line = reader.readLine()) != null) {
					System.out.println(line);
					JSONObject jsonObject = new JSONObject(line);
					// Boolean.valueOf gives true only for the text "true", in any letter case, so
					// any other value counts as failure.
					success = Boolean.valueOf(jsonObject.getString("success"));
				}
				reader.close();
				// The success path calls the listener directly. Failures go through
				// sendErroMessage, which skips a null listener.
				if (success) {
					this.listener.success("success");
				} else {
					sendErroMessage("closeerror");
				}
			} else {
				sendErroMessage("no_responsecontent_error");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			sendErroMessage("neterror");
		} catch (IOException e) {
			e.printStackTrace();
			sendErroMessage("ioerror");
		} catch (JSONException e) {
			e.printStackTrace();
			sendErroMessage("jsonerror");
		} finally {
			// Disconnecting in finally releases the connection on every path, including each
			// caught exception.
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return success;

	}

	@Override
	public void run() {
		CloseBannerByAdWall();
	}

	/**
	 * 发送错误信息
	 * 
	 * @param error
	 */
	private void sendErroMessage(String error) {
		if (listener != null) {
			listener.faile(error);
		}
	}
}
