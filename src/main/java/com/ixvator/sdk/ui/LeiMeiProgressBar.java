/*
 * Wraps one ProgressBar, created at construction with a fixed x by y pixel size and LinearLayout
 * parameters, and offers calls to show or hide it. Callers take the bar from getProgressBar and
 * add it to their own layout.
 */
package com.ixvator.sdk.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class LeiMeiProgressBar {
	private ProgressBar progressBar;

	public LeiMeiProgressBar(Context context, int x, int y) {
		initPrograssBar(context, x, y);
	}

	/**
	 * Calling this again replaces the bar, so a reference taken earlier from getProgressBar no
	 * longer follows the show and hide calls.
	 */
	public void initPrograssBar(Context context, int x, int y) {
		progressBar = new ProgressBar(context);
		progressBar.setEnabled(true);
		progressBar.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(x,y);
		progressBar.setLayoutParams(params);
		
	}

	private void setProgressBarProperty(Context context) {
		Animation animation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		progressBar.setAnimation(animation);

		GradientDrawable gd = new GradientDrawable();
		gd.setUseLevel(false);
		gd.setCornerRadius(3);

		gd.setGradientCenter(0.f, 0.5f);
		gd.setGradientType(GradientDrawable.SWEEP_GRADIENT);
		progressBar.setBackgroundDrawable(gd);
	}

	public void setProgressBarUnShow() {
		// GONE also frees the space the bar took in its parent.
		progressBar.setVisibility(View.GONE);
	}

	public void setProgressBarShow() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public ProgressBar getProgressBar() {

		return progressBar;

	}
}
