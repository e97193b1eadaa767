/*
 * Application subclass that keeps OtherApplication's startup and reports its app name as "sdk".
 */
package com.ixvator.sdk;

import com.ixrivan.comm.OtherApplication;

/** 作用环境标识类 **/
public class SDKApplication extends OtherApplication {

	public SDKApplication() {
	}

	public void onCreate() {
		super.onCreate();
	}

	@Override
	public String getAppName() {
		return "sdk";
	}
}
