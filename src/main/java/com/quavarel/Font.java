package com.quavarel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

/*
======================================
	Font	
======================================
*/
class Font {
	int 				height;
	int 				hashcode;
	Paint 				paint;
	Vector<Effect>     	effects;
	
	public Font(String 	fontname,int size) {
		effects = new Vector<Effect>();
		hashcode = (fontname + size).hashCode();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create("monospace", fontname.endsWith("-Bold") ? Typeface.BOLD : Typeface.NORMAL));
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so this is the full line height from top to bottom, rounded up to
		// whole pixels.
		height = (int)Math.ceil(fm.descent - fm.ascent);
	}
	
	/**
	 * Rounds up to the next power of two for texture sizes; exact powers pass unchanged. Example:
	 * 20 gives 32, 16 stays 16, and 0 gives 1.
	 */
	public static int Power_of_two(int size_old) {
		int size_new = size_old;
		if (size_old <= 0 || (size_old - 1 & size_old) != 0) {
			size_new |= size_new >> 1;
			size_new |= size_new >> 2;
			size_new |= size_new >> 4;
			size_new |= size_new >> 8;
			size_new = (size_new | (size_new >> 16)) + 1;
		}
		return size_new;
	}
	
	public byte[] GetCharImage(char ch,int[] width_height) {
		int 	tilesize;
		byte[]  image;
		char[] 	temp_char = new char[1];
		temp_char[0] = ch;
		
		int textSize = (int) Math.ceil(paint.measureText(temp_char,0,1));
		// Reports the glyph's own size, not the padded power-of-two bitmap size, so callers must
		// derive the row stride with Power_of_two.
		width_height[0] = textSize;
		width_height[1] = height;
		
		Bitmap 	bitmapTemp;
		int 	effectCount = effects.size();
		if (effectCount == 0) {
			// ALPHA_8 uses one byte per pixel and ARGB_8888 uses four; the buffer sizes below must
			// match the chosen config.
			bitmapTemp = Bitmap.createBitmap(Power_of_two(textSize),Power_of_two(height),Bitmap.Config.ALPHA_8);
		} else {
			bitmapTemp = Bitmap.createBitmap(Power_of_two(textSize),Power_of_two(height),Bitmap.Config.ARGB_8888);
		}
		bitmapTemp.eraseColor(0x0);
		Canvas canvasTemp = new Canvas(bitmapTemp);
		if (effectCount != 0) {
			for(int i = 0;i < effectCount;i++) {
				Effect effect = effects.elementAt(i);
				paint.setColor(effect.color);
				// Baseline at -ascent puts the glyph top at row 0. Effects draw in the order
				// added, so later ones cover earlier ones.
				canvasTemp.drawText(temp_char,0,1,effect.offsetX,-paint.getFontMetrics().ascent + effect.offsetY,paint);
			}
			tilesize = bitmapTemp.getWidth() * bitmapTemp.getHeight() * 4;
			image = new byte[tilesize];
		} else {
			paint.setColor(0xffffffff);
			canvasTemp.drawText(temp_char,0,1,0,-paint.getFontMetrics().ascent,paint);
			tilesize = bitmapTemp.getWidth() * bitmapTemp.getHeight();
			image = new byte[tilesize];
		}
		ByteBuffer buf = ByteBuffer.wrap(image);
		buf.order(ByteOrder.nativeOrder());
		bitmapTemp.copyPixelsToBuffer(buf);
		bitmapTemp.recycle();
		
		return image;
	}
	
	public void addEffect(int x,int y,int color) {
		Effect effect = new Effect();
		effect.offsetX = x;
		effect.offsetY = y;
		effect.color = color;
		effects.add(effect);
	}
}
