// Stand-in for the vendor's update SDK (see README, stubs/).
package com.lenovo.lps.sus.c;

import android.content.Context;

/**
 * Stand-in for the part of the vendor's update SDK that owns UpdateHandler: it holds the context
 * and the app's listener, and hands the handler its messages (download progress 1, file ready 2,
 * update result 3, error -1).
 */
public class f {
	public Context context;
	public Listener listener;
	public final android.os.Handler handler;

	public f(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
		handler = new UpdateHandler(this);
	}

	/** What the app hears of an update. */
	public interface Listener {
		void onFinish();

		void onResult(boolean isForceUpdate);

		void onProgress(int progress);
	}
}
