package com.quavarel;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRender implements GLSurfaceView.Renderer, GLSurfaceView21.Renderer
{
	
	/**
	 * One renderer is shared by both surface view types.
	 */
	private static GameRender instance = new GameRender();
	
	public static GameRender GetInstance()
	{
		return instance;
	}
	
	static GL10 openGL;
	static boolean bFirst = true;
	static int width, height;
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		DisplayMetrics dm = new DisplayMetrics();
		GameActivity.app.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Gets the display size in pixels, not the surface size; the surface size comes in
		// onSurfaceChanged.
		nativeInit(dm.widthPixels, dm.heightPixels);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, final int w, final int h)
	{
		width = w;
		height = h;
		openGL = gl;
		// Only the first surface change is forwarded to native. bFirst is static, so later size
		// changes and recreated surfaces update only width and height.
		if (bFirst)
		{
			bFirst = false;
			OpenGLManager.GetInstance().queueEvent(new Runnable()
			{
				public void run()
				{
					nativeResize(w, h);
				}
			});
		}
	}
	
	@Override
	public void onSurfaceLost()
	{
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		com.quavarel.Stoneage.GameActivity.mContext.setView();
		// Rendering runs as a queued GL-thread event, after anything queued earlier such as touch
		// and HTTP events.
		OpenGLManager.GetInstance().queueEvent(new Runnable()
		{
			public void run()
			{
				nativeRender();
			}
		});
	}
	
	/**
	 * Must run on the GL thread, using the GL10 saved in onSurfaceChanged. Two full-screen int
	 * arrays are allocated; at 1280x720 that is 921,600 ints each.
	 */
	static public Bitmap SavePixels()
	{
		int glPixels[] = new int[GameRender.width * GameRender.height];
		int bitmapPixels[] = new int[GameRender.width * GameRender.height];
		IntBuffer ib = IntBuffer.wrap(glPixels);
		ib.position(0);
		openGL.glReadPixels(0, 0, GameRender.width, GameRender.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		
		for (int i = 0; i < GameRender.height; i++)
		{
			for (int j = 0; j < GameRender.width; j++)
			{
				int pix = glPixels[i * GameRender.width + j];
				int pb = (pix >> 16) & 0xff; // 蓝
				int pr = (pix << 16) & 0xff0000;
				// RGBA bytes read as little-endian ints are 0xAABBGGRR. Swapping the low and high
				// colour bytes gives Bitmap's 0xAARRGGBB. Example: 0xFF0000FF becomes 0xFFFF0000,
				// which is red.
				int argb = (pix & 0xff00ff00) | pr | pb;
				// GL rows start at the bottom and Bitmap rows at the top, so rows are flipped.
				bitmapPixels[(GameRender.height - i - 1) * GameRender.width + j] = argb;
			}
		}
		
		// 重要的一步，生成位图
		return Bitmap.createBitmap(bitmapPixels, GameRender.width, GameRender.height, Bitmap.Config.ARGB_8888);
	}
	
	public static native void SetPath(String writePath, String publicPath, String apkPath, String callCode, String market);
	
	public static native void nativeInit(int w, int h);
	
	public static native void nativeResize(int w, int h);
	
	public static native void nativeRender();
	
	public static native void nativeDone();
	
	public static native void nativeOnTouch(int action, int x, int y);
	
	public static native void nativeExit();
	
	public static native void nativeOnPause();
	
	public static native void nativeOnResume();
	
	public static native void nativeInputChanaged(String newString);
	
	public static native void OnAccelerometer(float x, float y, float z);
	
	public static native void nativeOnGesture(int t, int size, int start, float cx);
}
