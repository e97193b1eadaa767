/*
 * Remembers the renderer when it implements the nested Renderer and, on surfaceDestroyed, calls
 * its onSurfaceLost before the base class handles the loss. Plain GLSurfaceView renderers are
 * still accepted but never receive that call, because renderer21 stays null for them.
 */
package com.quavarel;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * A GLSurfaceView that also tells its renderer when the surface is lost.
 */
public class GLSurfaceView21 extends GLSurfaceView {
	private Renderer renderer21;

	public GLSurfaceView21(Context context) {
		super(context);
	}

	public GLSurfaceView21(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setRenderer(GLSurfaceView.Renderer renderer) {
		super.setRenderer(renderer);
		if (renderer instanceof Renderer) {
			renderer21 = (Renderer) renderer;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (renderer21 != null) {
			renderer21.onSurfaceLost();
		}
		super.surfaceDestroyed(holder);
	}

	public interface Renderer extends GLSurfaceView.Renderer {
		void onSurfaceLost();
	}
}
