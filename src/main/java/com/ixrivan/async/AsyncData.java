/*
 * Base class for loading a resource named by a URL string, checked in three places in order: data
 * already held in memory, then an unexpired FileCache entry, then a load started by the subclass.
 * Every outcome passes through stateChange, which records the state and calls the single
 * AsyncListener along with the caller's syncHolder object. Subclasses supply deserialize,
 * doAsyncLoad and doCancel and report back only through success or failure. stateChange calls the
 * listener without a null check, so getAsyncData must run before cancel or retry.
 */
package com.ixrivan.async;

import android.net.Uri;

import com.ixvator.sdk.util.LogUtil;
import com.ixrivan.cache.FileCache;
import com.ixrivan.io.Input;

import java.io.IOException;

/**
 * 异步加载的基类
 */
public abstract class AsyncData {

	/**
	 * Any cacheTime that is zero or below, such as this one, makes getAsyncData skip the file
	 * cache entirely.
	 */
	public static final long CACHE_TIME_NONE = Long.MIN_VALUE;
	/**
	 * Positive, so the file-cache test in getAsyncData can pass.
	 */
	public static final long CACHE_TIME_FOREVER = 3110400000000L;
	public final static long CACHE_TIME_HOUR = 60 * 60 * 1000;
	public final static long CACHE_TIME_DAY = CACHE_TIME_HOUR * 24;
	public final static long CACHE_TIME_WEEK = CACHE_TIME_DAY * 7;
	/**
	 * Thirty days: 30 × 86,400,000 = 2,592,000,000 ms.
	 */
	public final static long CACHE_TIME_MONTH = CACHE_TIME_DAY * 30;

	private String tag = "AsyncData";

	//支持的uri协议
	public static final String SCHEME_CONTEXT = "context";
	public static final String SCHEME_ASSERT = "assets";
	public static final String SCHEME_RES = "res";//原生资源
	public static final String SCHEME_PACKAGE = "package";
	public static final String SCHEME_HTTP = "http";
	public static final String SCHEME_SDCARD = "sdcard";

	/**
	 * The SYNC_ states other than LOADING are reported during the getAsyncData call itself; REMOTE
	 * comes from the subclass loader, and ERROR also comes from cancel.
	 */
	public static final int STATE_SYNC_DEFAULT = 0; //默认状态
	public static final int STATE_SYNC_LOADING = 1; //加载中状态
	public static final int STATE_SYNC_MEMCACHE = 2; //之前已经加载完成状态
	public static final int STATE_SYNC_FILECACHE = 3;
	public static final int STATE_ASYNC_ERROR = 4; //加载失败
	public static final int STATE_ASYNC_REMOTE = 5;//加载成功

	protected String strUri;
	protected Uri uri;
	protected FileCache fileCache;
	/**
	 * load() reads this to avoid starting a second load while one is in progress.
	 */
	private int state;
	/**
	 * Sent to the listener with the LOADING state, so a placeholder can be shown before the real
	 * data arrives.
	 */
	protected Object defaultData;
	/**
	 * When non-null, getAsyncData answers from memory; failure clears it.
	 */
	protected Object data;//存储内容
	protected Object syncHolder ;//回调时原样传回的对象
	protected AsyncListener asyncListener;//异步回调接口
	protected long cacheTime;

	public AsyncData(String url, FileCache fileCache, long cacheTime) {
		strUri = url;
		uri = Uri.parse(url);
		this.fileCache = fileCache;
		this.cacheTime = cacheTime;
		this.state = STATE_SYNC_DEFAULT;
		this.data = null;
	}

	public AsyncData( String url ){
		this( url , null , CACHE_TIME_NONE );
	}

	public void setDefaultData(Object defaultData) {
		this.defaultData = defaultData;
	}

	//获取url值
	public String getUri() {
		return this.strUri;
	}

	private void load() {
		LogUtil.eTest( tag , "load() -- the result of (state != STATE_SYNC_LOADING) is:" +
				(state != STATE_SYNC_LOADING) , null );
		if ( state != STATE_SYNC_LOADING ) {
			// The listener sees LOADING with defaultData before doAsyncLoad begins.
			stateChange(STATE_SYNC_LOADING, defaultData);
			try {
				doAsyncLoad();
			} catch (Exception e) {
				// Exceptions thrown synchronously by doAsyncLoad become an ERROR state instead of
				// reaching the caller.
				failure( e.toString() );
				LogUtil.eTest( tag , "load() -- download error~~" , e );
			}
		}
	}

	public void getAsyncData(AsyncListener listener, Object syncHolder ) {
		this.asyncListener = listener;
		this.syncHolder = syncHolder;
		if (data != null) {
			stateChange(STATE_SYNC_MEMCACHE, data );
			LogUtil.eTest( tag , "getAsyncData() -- the data is null~" , null );
		} else {
			// The file is used only if a cache exists, holds this URL, cacheTime is positive and
			// the entry has not expired.
			if (this.fileCache != null
					&& fileCache.containsKey( strUri )
					&& cacheTime > 0
					&& !fileCache.isExpire( strUri , cacheTime ) ) {
				Input in = null;
				try {
					in = fileCache.streamGet( strUri , cacheTime );
					Object obj = deserialize( in );
					in.close();
					// success also stores the object in data, so the next getAsyncData is answered
					// from memory.
					success( STATE_SYNC_FILECACHE , obj );
				} catch ( Exception e ) {
					LogUtil.eTest( tag , "getAsyncData() -- read the cache ad error,and restart to download the ad~~" ,
							e );
					// A broken or unreadable cache entry falls back to a fresh load.
					load();//读取缓存数据发生异常的时候就重新下载
				} finally{
					if ( in != null ){
						try {
							in.close();
						} catch ( Exception e ){}
					}
				}
			} else {
				LogUtil.eTest( tag , "getAsyncData() -- start the connect~~" , null );
				load();
			}
		}
	}

	public void cancel(){
		// The failure is reported first, clearing data and sending ERROR with this text; only then
		// is the subclass asked to stop its work.
		this.failure( "async task was canceled." );
		this.doCancel();
	}

	public void retry(){
		doCancel();
		// Resetting the state lets load's guard pass even when the cancelled load had left it at
		// LOADING.
		this.state = STATE_SYNC_DEFAULT;
		this.load();
	}

	private void stateChange( int state , Object data ) {
		this.state = state;
		asyncListener.onStateChange(this , state, data , syncHolder );
	}

	protected void success(int state, Object data) {
		this.data = data;
		stateChange(state, this.data);
	}

	protected void failure(String info) {
		this.data = null;
		stateChange(STATE_ASYNC_ERROR, info );
	}

	protected abstract Object deserialize(Input is) throws IOException;

	protected abstract void doAsyncLoad() throws Exception;

	protected abstract void doCancel();

}
