package com.quavarel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*
===============================================================================

GAME GLSURFACEVIEW
===============================================================================
*/

public class GameGLSurfaceView21 extends GLSurfaceView21 {

	public GameGLSurfaceView21(Context context) {
		super(context);
		initView(context);
	}

	public GameGLSurfaceView21(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	/**
	 * Registers with OpenGLManager, which gives queued events and the keyboard handler a target.
	 * Then it installs the shared GameRender.
	 */
	public void initView(Context context) {
		OpenGLManager.GetInstance().SetGLSurfaceView(this);
		setFocusableInTouchMode(true);
		setFocusable(true);
		setRenderer(GameRender.GetInstance());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The native resume hook runs after the view itself has resumed.
		GameRender.nativeOnResume();
		invalidate();
	}

	@Override
	public void onPause() {
		super.onPause();
		GameRender.nativeOnPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return OpenGLManager.GetInstance().onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Forwards the layout with changed forced to false and the origin fixed at 0,0. The
		// superclass therefore sees only the right and bottom edges.
		super.onLayout(false, 0, 0, right, bottom);
	}
}
