/*
 * Changes and reads a user's points through SDKAPI, taking each result from SyncLoad instead of a
 * callback. The add and sub calls return true only when a result arrives and its isStatus() is
 * true. queryJifen reads the int field "point" and returns 0 when there is no successful result or
 * the field cannot be read.
 */
package com.ixvator.sdk;

import com.ixvator.sdk.api.AsyncSDKAPI;
import com.ixvator.sdk.api.HttpResult;
import com.ixvator.sdk.api.SDKAPI;

import org.json.JSONException;
import org.json.JSONObject;

/** 积分功能 **/
public class JIFEN {// 提供积分功能
	private static int jifen = 0;

	private static boolean addJifen(int value, String clientToken_id) {
		boolean flag = false;
		// 执行接口增加积分
		AsyncSDKAPI async = SDKAPI.ChangeJifen("add", value, clientToken_id);
		HttpResult hr = async.SyncLoad("changeJifen");
		if (hr != null && hr.isStatus()) {
			flag = true;
		}

		return flag;
	}

	public static boolean delJifen(int value, String clientToken_id) {
		boolean flag = false;
		// 执行接口扣除积分
		AsyncSDKAPI async = SDKAPI.ChangeJifen("sub", value, clientToken_id);
		HttpResult hr = async.SyncLoad("changeJifen");
		if (hr != null && hr.isStatus()) {
			flag = true;
		}

		return flag;
	}

	public static int queryJifen(final String clientToken_id) {

		int point = 0;
		HttpResult hr = SDKAPI.getCurrentJifen(clientToken_id).SyncLoad(
				"queryJifen");
		JSONObject jo = null;
		if (hr != null && hr.isStatus()) {
			jo = (JSONObject) hr.getData();
			try {
				point = jo.getInt("point");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return point;

	}

}
