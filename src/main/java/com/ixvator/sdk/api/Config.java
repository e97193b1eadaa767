/*
 * Holds the server addresses the SDK calls, as public static fields that any caller can change.
 */
package com.ixvator.sdk.api;

public class Config {
	/* baseurl: 接口请求地址 */
	public static String baseurl = "http://api.sdkhost.example/adWall";
	/* 关闭广告链接地址 */
	public static String closeBannerURL = "http://api.sdkhost.example/rb/2";
	/* 提交反馈信息地址 */
	public static String reportQuestionURL = "http://api.sdkhost.example/reportQuestion";
}
