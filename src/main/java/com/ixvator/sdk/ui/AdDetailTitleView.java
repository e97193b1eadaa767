/*
 * Builds the ad detail title bar in code: a density-specific background bitmap, a back button at
 * the left sized from the screen width, and a single-line title text placed relative to that
 * button. The text starts empty, so callers set it through getText and configure the button
 * through getBack.
 */
package com.ixvator.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvator.sdk.SDK;

public class AdDetailTitleView extends RelativeLayout {
	private static int ID_TEXT = 100;
	private static int ID_BACK = 101;
	protected  TextView text;
	protected  Button close;
	protected Button back;
	
	
	/**
	 * The title starts empty; callers fill it through this getter.
	 */
	public TextView getText() {
		return text;
	}


	public Button getBack() {
		return back;
	}


	public AdDetailTitleView(Context context,Activity activity) {
		super(context);
		String name=SDK.getParm(SDK.getDensity(activity));
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		setBackgroundDrawable(new BitmapDrawable(SDK.getTitleBarBitmap(context,name)));
		// The 12px side and 8px vertical padding apply around all children on top of their own
		// margins.
		setPadding(12, 8, 12, 8);
    	int width = SDK.getStreenWidth(context);    	
    	
    	LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	// The text is aligned with the back button's left edge (ID_BACK) and shifted 100px right
    	// by its left margin; this rule resolves against the back button because that is the only
    	// added child with this id.
    	lp.addRule(RelativeLayout.ALIGN_LEFT, ID_BACK);
    	lp.setMargins(100, 5, 5, 5);
    	text = new TextView(context);
    	text.setLayoutParams(lp);
    	text.setMaxLines(1);
    	text.setText("");
    	text.setTextColor(0xFF111111);
    	text.setTextSize(24);
    	text.setId(ID_TEXT);

    	// close
    	lp = new LayoutParams(98, 44);
    	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
    	StateListDrawable back_selector = getSelector(new BitmapDrawable(SDK.getCloseDefaultBitmap(context,name)),
				new BitmapDrawable(SDK.getClosePressedBitmap(context,name)));
    	close = new Button(context);
    	close.setBackgroundDrawable(back_selector);
    	close.setLayoutParams(lp);
    	close.setBackgroundDrawable(back_selector);
    	close.setId(ID_BACK);
    	// back
    	lp = new LayoutParams(width / 6, width / 12);
    	// The back button is width/6 by width/12, e.g. 120x60 on a 720px screen, always a 2:1
    	// ratio and vertically centred in the bar.
    	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
    	back_selector = getSelector(new BitmapDrawable(SDK.getBackDefaultBitmap(context,name)),
				new BitmapDrawable(SDK.getBackPressedBitmap(context,name)));
    	back = new Button(context);
    	back.setBackgroundDrawable(back_selector);
    	back.setLayoutParams(lp);
    	back.setBackgroundDrawable(back_selector);
    	back.setId(ID_BACK);

    	addView(text);
    	addView(back);
	    }
	
	/**
	 * The state order matches AdDetailContentView: pressed or focused states show drawablePressed,
	 * otherwise drawableDefault, and the first matching entry wins.
	 */
	private StateListDrawable getSelector(final Drawable drawableDefault, final Drawable drawablePressed) {
		StateListDrawable ret = new StateListDrawable();
		ret.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
		ret.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, drawablePressed);
		ret.addState(new int[]{android.R.attr.state_enabled}, drawableDefault);
		ret.addState(new int[]{android.R.attr.state_focused}, drawablePressed);
		ret.addState(new int[]{}, drawableDefault);
		return ret;
	}
}
