/*
 * Holds one offer's text, image, package, action code and download details as a mutable bean whose
 * getters return exactly what the matching setters stored, with no checks or conversion. Nearly
 * every value, numbers included, is kept as a String. Fields are independent, so setters can run
 * in any order. Unset strings read as null except downloadAction, which starts with a fixed label;
 * isPushAd reads 0, and status and hasNext read false.
 */
package com.ky.sdk.data;

public class OfferEntity {
	private String name;// 名称
	private String jifeng;// 积分
	private String simpleInfo;// 简单说明
	private String danwei;// 积分单位
	private String size;// 大小
	private String imageUrl;// 图片
	private String id;// ID或其他平台IP
	private String advertiseidAd;// advertiseid	string	Y	若为其他平台开发者的广告则不用传递
	private String publishwordAd;// publishword	string	Y	若为其他平台开发者的广告则不用传递
	private String action;// 0.本平台广告，1.其他平台有下载任务，2其他平台广告
	private String appPackage;// 包名
	/**
	 * Held as an int, unlike the String-coded action field; any value is accepted, and it reads 0
	 * until set.
	 */
	private int isPushAd;// 是否是推送广告
	private String actionDesc;// action描述
	private String msg;// action是2时有值：返回广告信息在图片上的文字信息
	/**
	 * No comment or default marks its meaning; it stays false until setStatus is called.
	 */
	private boolean status;
	private boolean hasNext = false; // 是否还有下一页
	/**
	 * Returned by getDownloadAction until replaced; setting null afterwards makes the getter
	 * return null rather than this label.
	 */
	private String downloadAction ="下载安装";
	/**
	 * The explicit null matches the default: no URL or time is known until the setters run.
	 */
	private String downloadURl = null;
	private String downloadTime = null;
	
	
	public String getDownloadAction() {
		return downloadAction;
	}

	public void setDownloadAction(String downloadAction) {
		this.downloadAction = downloadAction;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJifeng() {
		return jifeng;
	}

	public void setJifeng(String jifeng) {
		this.jifeng = jifeng;
	}

	public String getSimpleInfo() {
		return simpleInfo;
	}

	public void setSimpleInfo(String simpleInfo) {
		this.simpleInfo = simpleInfo;
	}

	public String getDanwei() {
		return danwei;
	}

	public void setDanwei(String danwei) {
		this.danwei = danwei;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPublishwordAd() {
		return publishwordAd;
	}

	public void setPublishwordAd(String publishwordAd) {
		this.publishwordAd = publishwordAd;
	}

	public String getAdvertiseidAd() {
		return advertiseidAd;
	}

	public void setAdvertiseidAd(String advertiseidAd) {
		this.advertiseidAd = advertiseidAd;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public int getIsPushAd() {
		return isPushAd;
	}

	public void setIsPushAd(int isPushAd) {
		this.isPushAd = isPushAd;
	}

	public String getActionDesc() {
		return actionDesc;
	}

	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
	
	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public String getDownloadURl() {
		return downloadURl;
	}

	public void setDownloadURl(String downloadURl) {
		this.downloadURl = downloadURl;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}
}
