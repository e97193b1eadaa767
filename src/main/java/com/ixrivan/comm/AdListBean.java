/*
 * One cached ad entry, all public string fields. It is Serializable with a fixed version id.
 */
package com.ixrivan.comm;

import java.io.Serializable;

/**
 * 缓存的广告列表
 */
public class AdListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String softNameAd;
	public String softIconAd;
	public String scoreAd;
	public String publishwordAd;
	public String action;
	public String actionDesc;
	public String advertiseidAd;
	public String appPackage;//包名
	
}
