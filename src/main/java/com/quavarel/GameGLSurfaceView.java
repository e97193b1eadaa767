package com.quavarel;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GameGLSurfaceView extends GLSurfaceView {
	public GameGLSurfaceView(Context context) {
		super(context);
		initView(context);
	}

	public GameGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Registers with OpenGLManager first so queued events and the keyboard handler have a target.
	 * Every view shares the single GameRender.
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
		// The native pause and resume hooks follow the GLSurfaceView lifecycle.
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
}
