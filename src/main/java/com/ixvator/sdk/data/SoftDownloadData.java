/*
 * Mutable record for one queued download: the entrance and advertisement ids it came from, the
 * package it installs, and its length.
 */
package com.ixvator.sdk.data;

/** 下载队列中的一条下载 */
public class SoftDownloadData {
	private String entranceid;
	private String advertiseidAd;
	private String packagename;
	/**
	 * The length is kept as a float; this class fixes no unit for it.
	 */
	private float length;

	public String getEntranceid() {
		return entranceid;
	}

	public void setEntranceid(String entranceid) {
		this.entranceid = entranceid;
	}

	public String getAdvertiseidAd() {
		return advertiseidAd;
	}

	public void setAdvertiseidAd(String advertiseidAd) {
		this.advertiseidAd = advertiseidAd;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}
}
