/*
 * Loads images for URLs through three levels: a map of soft references in memory, files under
 * /sdcard/ixvator/images/, then the network. Each public overload returns the drawable at once
 * when memory holds it. Otherwise it returns null and starts a thread that runs downloadDrawable,
 * stores the result in imgCache and posts it to a Handler that calls the caller's callback. The
 * Handler is created inside the call, so callers must be on a thread with a Looper, and the
 * callback runs on that thread.
 */
package com.ixvator.sdk.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	private String tag = "AsyncImageLoader";
	
	// Worker threads write it while the caller reads it.
	Map<String, SoftReference<Drawable>> imgCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * Receives the requested URL and the loaded drawable, which is null when both disk and network
	 * fail.
	 */
	public interface ImageDownloadCallBack{
		public void downloaded(String path, Drawable drawable);
	}
	
	public Drawable downloadDrawableFromURL(final String url,final ImageView imageView,final ImageDownloadCallBack imageDownloadCallBack){
		
		Drawable drawable = null;

		if(url == null || "".equals(url.trim()))
			return drawable;
		
		// A cached key whose drawable was collected, or whose download failed, counts as not
		// cached, so the image is downloaded again.
		if (imgCache.containsKey(url) && imgCache.get(url).get() != null) {
			SoftReference<Drawable> softRef = imgCache.get(url);
			drawable = softRef.get();
		} else {
			// Repeated calls for a URL that is still loading each start their own thread and each
			// get a callback.
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					Drawable downloadedDrawable = (Drawable) msg.obj;
					imageDownloadCallBack.downloaded(url, downloadedDrawable);
				}
			};

			new Thread(new Runnable() {

				@Override
				public void run() {
					Drawable downloadedDrawable = downloadDrawable(url);
					
					imgCache.put(url, new SoftReference<Drawable>(downloadedDrawable));

					Message message = handler.obtainMessage();
					message.obj = downloadedDrawable;
					handler.sendMessage(message);
				}
			}).start();
	
		}

		return drawable;
	}

	/**
	 * Same cache check, worker thread and callback path as the overload above, without an
	 * ImageView argument.
	 */
	public Drawable downloadDrawableFromURL(final String url,final ImageDownloadCallBack imageDownloadCallBack) {
		Drawable drawable = null;

		if (url == null || "".equals(url.trim()))
			return drawable;

		if (imgCache.containsKey(url) && imgCache.get(url).get() != null) {
			SoftReference<Drawable> softRef = imgCache.get(url);
			drawable = softRef.get();
		} else {
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					Drawable downloadedDrawable = (Drawable) msg.obj;
					imageDownloadCallBack.downloaded(url, downloadedDrawable);
				}
			};

			new Thread(new Runnable() {

				@Override
				public void run() {
					Drawable downloadedDrawable = downloadDrawable(url);

					imgCache.put(url, new SoftReference<Drawable>(
							downloadedDrawable));

					Message message = handler.obtainMessage();
					message.obj = downloadedDrawable;
					handler.sendMessage(message);
				}
			}).start();

		}

		return drawable;
	}
	
	private Drawable downloadDrawable(String imgURL) {
		
		Drawable drawable = null;
		
		// Disk and network are tried only when Utils.checkSdcard() returns true; otherwise the
		// result is null and no file is written.
		boolean empty = Utils.checkSdcard();

		if(!empty)
			return drawable;

		//先从本地读取
		String tags = imgURL.replace("http:", "").replace("/", "_").replace(":", "_");
		File stored = new File("/sdcard/ixvator/images/");
		
		if (!stored.exists()){ stored.mkdirs(); }

		try {
			File file = new File(stored, tags);

			// A disk hit returns whatever the decoder yields, null included, without touching the
			// network; a read exception falls through to the download.
			if (file.exists()) {
				FileInputStream _fileInput = new FileInputStream(file);
				if (_fileInput != null) {
					drawable = Drawable.createFromStream(_fileInput, "src");
					_fileInput.close();
					return drawable;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//本地不存在时，从网路上请求
		File destination = new File("/sdcard/ixvator/images/" + tags);
		FileOutputStream fis = null;
		InputStream is = null;
		try {
			// The whole response is written to the file first and then decoded from it, so the
			// next call finds it on disk. Any I/O error returns null and removes the file, so the
			// next call downloads it again.
			URL url = new URL(imgURL);
			fis = new FileOutputStream(destination);
			is = url.openStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			if (is != null) {
				while ((len = is.read(buffer)) != -1) {
					fis.write(buffer, 0, len);
				}
			} else {
				return null;
			}

			// FileOutputStream writes without buffering, so the bytes are already in the file when
			// it is reopened for decoding.
			FileInputStream _fileInput = new FileInputStream(destination);
			drawable = Drawable.createFromStream(_fileInput, "src");

			if (_fileInput != null)
				_fileInput.close();
			fis.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			destination.delete();
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return drawable;
	}
}
