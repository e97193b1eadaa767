/*
 * Checks whether an active network is available and, on request, tells the user with a short toast
 * when it is not.
 */
package com.ixrivan.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态
 */
public class NetStatus
{
	/** 网络可用时返回 true; 不可用且 showToast 时提示用户 */
	public static boolean status(Context context, boolean showToast)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing connectivity service or no active network counts as unavailable; isAvailable
		// is checked rather than isConnected.
		boolean available = info != null && info.isAvailable();
		if (!available && showToast)
		{
			Toast.makeText(context, "当前网络不可用，请检查网络设置!", Toast.LENGTH_SHORT).show();
		}
		return available;
	}
}
