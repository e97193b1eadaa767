/*
 * Full-screen view that draws one centred line of text on a dark background and calls backGame on
 * its owning activity when a touch ends.
 */
package com.quavarel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pause screen: a dark page with a line of text; a tap returns to the game.
 */
public class PauseView extends View {
	private static final String TEXT = "点击屏幕继续游戏";
	private final PauseActivity pause;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PauseView(PauseActivity pause) {
		super(pause);
		this.pause = pause;
		setBackgroundColor(Color.rgb(24, 24, 32));
		setContentDescription(TEXT);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text size is 32 density-independent pixels, for example 64 px at density 2.
		paint.setTextSize(32 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// CENTER alignment centres x, but y is the baseline, so the text sits slightly above the
		// middle.
		canvas.drawText(TEXT, getWidth() / 2f, getHeight() / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			pause.backGame();
		}
		// Returning true for every action keeps the gesture coming to this view, which is needed
		// for ACTION_UP to arrive.
		return true;
	}
}
