// Stand-in for the vendor's update SDK (see README, stubs/).
package com.lenovo.lps.sus.d;

import android.content.Context;

/** Stand-in for the update SDK's helper: the app's package name. */
public class a {
	public static String f(Context context) {
		return context.getPackageName();
	}
}
