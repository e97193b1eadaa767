/*
 * TextView used as an image button: it switches between a default and a pressed background itself,
 * and it calls its click listener from its own touch handling.
 */
package com.ixvator.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ListItemButton extends TextView {
	protected View.OnClickListener onClickListener;
	protected boolean pressed;
	protected Drawable drawableDefault, drawablePressed;
	public ListItemButton(Context context, Drawable drawableDefault, Drawable drawablePressed) {
		super(context);
		
		this.drawableDefault = drawableDefault;
		this.drawablePressed = drawablePressed;
		this.pressed = false;
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setBackgroundDrawable(drawableDefault);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		int action = event.getAction();
		// Returning true for DOWN keeps the later MOVE and UP events coming; MOVE keeps the
		// pressed state wherever the finger is.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			if (!pressed) {
				pressed = true;
				setBackgroundDrawable(drawablePressed);
			}
			ret = true;
		} else if (action == MotionEvent.ACTION_OUTSIDE) {
			if (pressed) {
				pressed = false;
				setBackgroundDrawable(drawableDefault);
			}
		} else if (action ==MotionEvent.ACTION_UP) {
			if (pressed) {
				pressed = false;
				setBackgroundDrawable(drawableDefault);
				if (onClickListener != null) {
					
					onClickListener.onClick(this);
					
				}
			}
			ret = true;
		} else {
			if (pressed) {
				pressed = false;
				setBackgroundDrawable(drawableDefault);
			}
		}
		return ret;
	}
	
}
