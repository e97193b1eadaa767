/*
 * Base Application that sets up ENV when the process starts; subclasses supply the app name.
 */
package com.ixrivan.comm;

import android.app.Application;
import android.util.Log;

public abstract class OtherApplication extends Application
{

	@Override
	public void onCreate()
	{
		Log.e(getClass().getSimpleName(), "onCreate");
		ENV.init(this);
	}

	public abstract String getAppName();
}
