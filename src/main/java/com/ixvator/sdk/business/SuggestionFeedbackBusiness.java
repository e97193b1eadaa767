/*
 * Supports feedback. isEmail accepts or rejects an address by regular expression. getString packs
 * device details, the method name, the email and the feedback text into one JSON-like object
 * string through HttpRequest.putField.
 */
package com.ixvator.sdk.business;

import android.os.Build;

import com.ixvator.sdk.SDK;
import com.ixvator.sdk.api.HttpRequest;
import com.ixvator.sdk.util.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈 业务逻辑 判断邮箱格式 反馈内容封装等
 */
public class SuggestionFeedbackBusiness {
	private String tag = "SuggestionFeedbackBusiness";

	public boolean isEmail(String strEmail) {
		if (strEmail == null || "".equals(strEmail.trim())) {
			LogUtil.e(tag, "isEmail() -- the email is null!");
			return false;
		} else {
			LogUtil.i(tag,
					"isEmail() -- check the email address~ the strEmail is:"
							+ strEmail);
			// Each repetition of the name takes exactly one letter or digit, so a long name without
			// an at-sign is refused in linear time rather than by endless backtracking.
			String strPattern = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(strEmail.trim());
			return m.matches();
		}
	}

	public String getString(String imei, String mac, String osVersion,
			String model, String netType, int width, int height,
			String methodName, String email, String content) {
		HttpRequest req = new HttpRequest();
		LogUtil.i(tag, "getString() -- the mac is:" + mac);
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		// udid
		req.putField(sb, "udid", SDK.getUDID());
		// mac
		if (mac != null) {
			req.putField(sb, "mac", mac);
		} else{
			// When no MAC is given, SDK.getUUID() fills the mac field instead, so that key is
			// always present.
			req.putField(sb, "mac", SDK.getUUID());
		}
		// imei
		req.putField(sb, "imei", imei);
		// 操作系统类型
		req.putField(sb, "osType", "android");
		// 操作系统版本
		req.putField(sb, "osVersion", osVersion);
		// 机器型号
		req.putField(sb, "model", model);
		// 网络类型
		req.putField(sb, "netType", netType);
		// 机器尺寸
		req.putField(sb, "width", width);
		req.putField(sb, "height", height);
		// method
		req.putField(sb, "methodname", methodName);
		// email
		req.putField(sb, "email", email);
		// 用户反馈意见
		req.putField(sb, "question", content);
		req.putField(sb, "brand", Build.BRAND);
		// Removes the last character appended by the final putField, before the closing brace is
		// added.
		sb.deleteCharAt(sb.length() - 1);
		sb.append('}');
		return sb.toString();
	}

}
