/*
 * Base for HTTP tasks: execute calls init on the caller's thread to build conn and, only when conn
 * is set, starts a new thread running runTask. Subclasses post HttpTaskResult objects to
 * InternalHandler, which runs on the main looper and picks onCancel, onSuccess or onFailure, so
 * listener callbacks always run on the main thread.
 */
package com.ixrivan.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.HttpURLConnection;

/**
 * 网络任务的基类: execute 在新线程中运行 runTask, 结果通过 InternalHandler 回到主线程
 * (what 1 失败, 3 成功, obj 为 HttpTaskResult)
 */
public abstract class HttpTask implements Runnable
{
	protected String url;
	protected HttpURLConnection conn;
	protected HttpListener httpListener;
	protected boolean isCancel;
	protected boolean isRunning;

	/**
	 * Static and tied to the main looper, so one handler serves every task.
	 */
	protected static final Handler InternalHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			HttpTaskResult result = (HttpTaskResult) msg.obj;
			// Cancellation wins over the message kind: a result arriving after cancel goes to
			// onCancel even if it was a success.
			if (result.task.isCancel)
			{
				result.listener.onCancel(result.task);
			} else if (msg.what == 3)
			{
				result.listener.onSuccess(result.task, result.data);
			} else if (msg.what == 1)
			{
				// On failure data is the cause, turned into text with String.valueOf.
				result.listener.onFailure(result.task, String.valueOf(result.data));
			}
		}
	};

	protected HttpTask(String url, HttpListener httpListener)
	{
		this.url = url;
		this.httpListener = httpListener;
	}

	protected abstract void init();

	protected abstract void runTask();

	public void execute()
	{
		// init must set conn; leaving it null means no thread starts.
		init();
		if (conn != null)
		{
			isRunning = true;
			new Thread(this).start();
		}
	}

	@Override
	public void run()
	{
		try
		{
			runTask();
		} finally
		{
			// Cleared in finally so isRunning drops even when runTask throws.
			isRunning = false;
		}
	}

	public void cancel()
	{
		isCancel = true;
		if (conn != null)
		{
			// Disconnecting makes a read or write blocked on the worker thread fail, and because
			// isCancel is already set the handler reports that as a cancel.
			conn.disconnect();
		}
	}

	public static HttpTask newHttpGetTask(String url, HttpListener httpListener)
	{
		return new HttpGetTask(url, httpListener);
	}

	public static HttpPostTask newHttpPostTask(String url, HttpListener httpListener, String reqMethodName)
	{
		return new HttpPostTask(url, httpListener, reqMethodName);
	}
}
