package com.quavarel;

/*
======================================
	Http	
======================================
*/

public class Http
{
	public static void init()
	{
	}
	
	/**
	 * Each request runs on its own new thread, and results return through HttpEvent.
	 */
	public static void SendDataByUrl(int httpID, String url, byte[] data, int timeout, boolean throughWap)
	{
		HttpRequest httpReq = new HttpRequest(httpID, url, data, timeout, throughWap);
		httpReq.start();
	}
	
	/**
	 * Event ids are 0 for connected, 1 for body received and 2 for failure. Dispatch goes via
	 * queueEvent on the GL thread, so events are dropped while no surface view is registered.
	 */
	public static void SendHttpEvent(final int httpID, final int eventID, final byte[] data)
	{
		OpenGLManager.GetInstance().queueEvent(new Runnable() {
			public void run()
			{
				HttpEvent(httpID, eventID, data);
			}
		});
	}
	
	public static native void HttpEvent(int httpID, int eventID, byte[] data);
}
