/*
 * Builds a title bar as a RelativeLayout, with a title TextView centred in it and a back button at
 * the left edge, centred vertically. A parameter derived from screen density chooses the bitmaps
 * for the bar background and the buttons. Callers set the title and the back button's behaviour
 * through the two getters.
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

public class TitleView extends RelativeLayout{
	
	private static int ID_TEXT = 100;
	private static int ID_BACK = 101;
	
	protected TextView text;
	protected Button close;
	protected Button back;

	
	public TextView getText() {
		return text;
	}

	public Button getBack() {
		return back;
	}

	public TitleView(Context context,Activity act){
		super(context);
		// Every bitmap getter below takes this same string, so all the artwork matches the
		// activity's screen density.
		String parm = SDK.getParm(SDK.getDensity(act));
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setBackgroundDrawable(new BitmapDrawable(SDK.getTitleBarBitmap(context,parm)));
		// Padding is in raw pixels (left, top, right, bottom) and is not scaled for density.
		setPadding(12, 8, 12, 8);
		SDK.getStreenWidth(context);
		
		//center title
		LayoutParams tl = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tl.addRule(RelativeLayout.CENTER_IN_PARENT);
		text = new TextView(context);
		text.setLayoutParams(tl);
		text.setText("");
		text.setTextColor(0xff111111);
		// The single-argument setTextSize takes scaled pixels, so this is 24sp; the colour is
		// opaque near-black ARGB.
		text.setTextSize(24);
		text.setId(ID_TEXT);
		
		LayoutParams cl = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		cl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cl.addRule(RelativeLayout.CENTER_VERTICAL);
		StateListDrawable back_selector = getSelector(new BitmapDrawable(SDK.getCloseDefaultBitmap(context,parm)), new BitmapDrawable(SDK.getClosePressedBitmap(context,parm)));
		close = new Button(context);
		close.setBackgroundDrawable(back_selector);
		close.setLayoutParams(cl);
		close.setBackgroundDrawable(back_selector);
		close.setId(ID_BACK);

		LayoutParams bl = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		bl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bl.addRule(RelativeLayout.CENTER_VERTICAL);
		back_selector = getSelector(new BitmapDrawable(SDK.getBackDefaultBitmap(context,parm)), new BitmapDrawable(SDK.getBackPressedBitmap(context,parm)));
		back = new Button(context);
		back.setBackgroundDrawable(back_selector);
		back.setLayoutParams(bl);
		back.setBackgroundDrawable(back_selector);
		back.setTextSize(20);
		back.setId(ID_BACK);
		
		addView(text);
		addView(back);
	}
	
	/**
	 * Shows the pressed image when pressed or focused and the default image otherwise.
	 * StateListDrawable uses the first entry that matches, so order matters: an enabled, focused
	 * button matches the second entry and shows the pressed image, an idle enabled one falls to
	 * the third, and the empty set at the end catches every other state.
	 */
	private StateListDrawable getSelector(Drawable drawable_deafult, Drawable drawable_press){
		StateListDrawable ret = new StateListDrawable();
		ret.addState(View.PRESSED_ENABLED_STATE_SET, drawable_press);
		ret.addState(View.ENABLED_FOCUSED_STATE_SET, drawable_press);
		ret.addState(View.ENABLED_STATE_SET, drawable_deafult);
		ret.addState(View.FOCUSED_STATE_SET, drawable_press);
		ret.addState(View.EMPTY_STATE_SET, drawable_deafult);
		return ret;
	}

}
