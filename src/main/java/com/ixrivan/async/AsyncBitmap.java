/*
 * Loads a Bitmap for an AsyncData URL, and the URI scheme decides where it comes from. An http URL
 * is downloaded through an HttpTask, a package URL reads the launcher icon of another installed
 * app, and assets, context and sdcard URLs start no load. When a FileCache is present, the HTTP
 * body is first stored in the cache under the URL string and then decoded back from it, so later
 * getAsyncData calls can be answered from the cache. Every outcome goes to the listener through
 * the base class's success or failure.
 */
package com.ixrivan.async;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrivan.cache.FileCache;
import com.ixrivan.comm.ENV;
import com.ixrivan.http.HttpListener;
import com.ixrivan.http.HttpTask;
import com.ixrivan.io.Input;
import com.ixrivan.io.Output;

import java.io.IOException;
import java.io.InputStream;

//bitmap的异步加载类
public class AsyncBitmap extends AsyncData {

	private final static String TAG = "AsyncBitmap";
	/**
	 * Holds the request started by asyncLoadFromHttp so doCancel can stop it; it stays null until
	 * an http load has begun.
	 */
	private HttpTask httpTask;

	public AsyncBitmap(String url, FileCache fileCache) {
		// A positive cache time lets getAsyncData's cacheTime > 0 test pass, so a cached image
		// file is reused instead of downloaded again.
		super(url, fileCache, CACHE_TIME_FOREVER );
		
	}

	//通过不同的逻辑来加载图片
	@Override
	public void doAsyncLoad() {
		// Android's Uri returns null for a string with no scheme, so the equals call throws; when
		// this runs from load(), that exception is caught and reported as a failure.
		String scheme =uri.getScheme() ;
		if( scheme.equals( SCHEME_ASSERT ) 
				|| scheme.equals( SCHEME_CONTEXT ) ) {
			//不处理
		} else if( scheme.equals(SCHEME_HTTP ) ){
			//网络请求
			asyncLoadFromHttp();
		} else if( scheme.equals(SCHEME_SDCARD ) ) {
			//SD卡，不处理
		} else if( scheme.equals(SCHEME_PACKAGE ) ) {
			//包资源
			asyncLoadFromPackage();
		}
	}

	@Override
	protected void doCancel() {
		//cancel
		String scheme =uri.getScheme() ;
		// The literals match the SCHEME_ constants; only an http load has anything to cancel.
		if( scheme.equals( "assets" ) 
				|| scheme.equals( "context" ) ) {
			//不处理
		} else if( scheme.equals("http" ) ){
			//网络请求
			if ( httpTask != null ){
				httpTask.cancel();
			}
		} else if( scheme.equals("sdcard" ) ) {
			//SD卡，不处理
		} else if( scheme.equals("package" ) ) {
			//包资源，不处理
		}
	}

	@Override
	protected Object deserialize( Input in ) throws IOException {
		// BitmapFactory returns null when the bytes are not a decodable image; onConnect turns
		// that null into an exception.
		return BitmapFactory.decodeStream( in );
	}

	private void asyncLoadFromHttp(){
		httpTask = HttpTask.newHttpGetTask( strUri ,
				new HttpListener() {

					@Override
					public Object onConnect(HttpTask httpTask,
							Input is) throws Exception{
						Object obj;
						if( fileCache != null ){
							Output out = null;
							Input in = null;
							try {
								// The body is written to the cache and then reread from it, so the
								// decoded bitmap comes from the same bytes stored for later
								// requests.
								out = fileCache.streamPut(strUri);
								out.writeInputStream(is);
								out.flush();
								out.close();
								in = fileCache.streamGet( strUri , cacheTime );
								obj = deserialize(in);
								in.close();
							} catch ( Exception e) {
								// Rethrown so HttpTask sees the failure; the finally block still
								// closes whichever streams were opened.
								throw e;
							} finally {
								if ( out != null ){
									try {
										out.close();
									} catch ( Exception e ){}
								}
								if ( in != null ){
									try {
										in.close();
									} catch ( Exception e ){}
								}
							}
						} else {
							// With no cache, the image is decoded straight from the network
							// stream.
							obj = deserialize(is);
						}
						if ( obj == null ){
							throw new Exception("can`t load from http:" + strUri);
						}
						return obj;
					}

					@Override
					public void onSuccess(HttpTask httpTask, Object obj) {
						// Network results are tagged STATE_ASYNC_REMOTE, which separates them from
						// memory and file-cache hits.
						success( STATE_ASYNC_REMOTE , obj );
					}

					@Override
					public void onFailure(HttpTask httpTask, String info) {
						failure( info );
					}

					@Override
					public void onCancel(HttpTask httpTask) {
						
					}
					
				});
		httpTask.execute();
		
	}
	
	private void asyncLoadFromPackage(){
		//加载uri中host所指定包的应用图标
		InputStream is= null ;
		try {
			String packageName = uri.getHost();
			PackageManager pm = ENV.getContext().getPackageManager();
			// Throws when the named package is not installed, and the catch below reports that
			// through failure.
			ApplicationInfo ainfo = pm.getApplicationInfo(packageName, 0);
			Resources mResources = pm.getResourcesForApplication(packageName) ;
			is = mResources.openRawResource(ainfo.icon);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// Package icons are also reported as STATE_ASYNC_REMOTE.
			success( STATE_ASYNC_REMOTE , bitmap );
		} catch (Exception e) {
			failure( e.toString() );
		} finally{
			if ( is != null ){
				try {
					is.close();
				} catch (Exception e ) {}
			}
		}
	}

}
