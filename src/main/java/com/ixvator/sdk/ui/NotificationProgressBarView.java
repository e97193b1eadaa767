/*
 * LinearLayout that keeps its Context so initView can create a ProgressBar later; until then the
 * bar field is null.
 */
package com.ixvator.sdk.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class NotificationProgressBarView extends LinearLayout {

	private Context context = null;
	private ProgressBar progressBar = null;

	public NotificationProgressBarView(Context context) {
		super(context);
		this.context = context;
	}
	
	public void initView() {
		progressBar = new ProgressBar(context);
	}
}
