/*
 * Turns a JSON array of ad records into a list of OfferEntity objects. getAdList walks the array
 * and keeps records that have a "package" value and whose "action" is "0", "1" or "2". It hands
 * each kept record to encapsulation2OfferEntity, which copies fixed keys onto a new entity. The
 * result list is a field that is never cleared, so each call to getAdList appends to the same list
 * and returns it.
 */
package com.ixvator.sdk.util;

import android.content.Context;

import com.ky.sdk.data.OfferEntity;
import com.ixvator.sdk.SDK;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdListParseJSON {

	/**
	 * 广告JSon列表
	 */
	private JSONArray jsonArray;

	/**
	 * OfferEntity实体对象管理容器
	 */
	private ArrayList<OfferEntity> adlist = new ArrayList<OfferEntity>();

	/**
	 * 日志管理TAG
	 */
	private String tag = "AdListParseJSON";
	
	/**
	 * 当前应用上下文
	 */
	private Context context;

	/**
	 * @param temparray
	 *            广告JSon list
	 * @description 构造函数
	 */
	public AdListParseJSON(JSONArray temparray,Context context) {
		jsonArray = temparray;
		this.context = context;
	};

	/**
	 * Holds the record being parsed and is reused on each loop iteration.
	 */
	private JSONObject jsonObject;

	/**
	 * @return ArrayList<OfferEntity> OfferEntity list
	 * @description 将广告JSon list转换成OfferEntity list
	 */
	public ArrayList<OfferEntity> getAdList() {
		
		LogUtil.i(tag, "getAdList() -- the jsonArray.length() is:" + jsonArray.length());
		
		// Example: records with action "0", with action "3" and with no action give a list of one
		// entity, and the "3" record is dropped without a log line.
		for (int i = 0; i < jsonArray.length(); i++) {
			// A JSONException from one record, such as a missing "softnameAd", skips only that
			// record, and the loop goes on with the next.
			try {
				jsonObject = jsonArray.getJSONObject(i);
				
				if (jsonObject.isNull("action")) {
					LogUtil.e(tag,"getAdList() -- the action is null");
				} else if (jsonObject.isNull("package")) {
					LogUtil.e(tag,"getAdList() -- the package is null");
				} else if (jsonObject.getString("action").equals("0")) {
					adlist.add(encapsulation2OfferEntity(jsonObject));
				} else if (jsonObject.getString("action").equals("1")) {
					adlist.add(encapsulation2OfferEntity(jsonObject));
				} else if (jsonObject.getString("action").equals("2")) {
					adlist.add(encapsulation2OfferEntity(jsonObject));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return adlist;
	}

	/**
	 * Every key read with getString must be present or a JSONException is thrown; "hasNext" is the
	 * only optional key. The currency unit comes from SDK.currencynameAd rather than the record,
	 * and scoreAd is stored through setJifeng.
	 */
	private OfferEntity encapsulation2OfferEntity(
			JSONObject jsonObject) throws JSONException{
		String imgUrl = jsonObject.getString("softiconAd");
		String name = jsonObject.getString("softnameAd");
		String publishwordAd = jsonObject.getString("publishwordAd");
		String scoreAd = jsonObject.getString("scoreAd");
		String advertiseidAd = jsonObject.getString("advertiseidAd");
		String action = jsonObject.getString("action");
		String appPackage = jsonObject.getString("package");
		String actionDesc = jsonObject.getString("actionDesc");
		
		OfferEntity entity = new OfferEntity();

        entity.setImageUrl(imgUrl);
        entity.setName(name);
        entity.setPublishwordAd(publishwordAd);
        entity.setJifeng(scoreAd);
        entity.setAdvertiseidAd(advertiseidAd);
        entity.setAction(action);

        entity.setAction(action);
        entity.setAppPackage(appPackage);
        entity.setDanwei(SDK.currencynameAd);
        entity.setActionDesc(actionDesc);
        if(!jsonObject.isNull("hasNext"))
        	entity.setHasNext(jsonObject.getBoolean("hasNext"));
		return entity;
	}

}
