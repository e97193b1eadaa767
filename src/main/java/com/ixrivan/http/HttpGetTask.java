/*
 * A GET task. init opens the connection with redirects and 10-second connect and read timeouts.
 * runTask connects, requires a 2xx code, and lets httpListener.onConnect read the body. Its
 * non-null result is posted to InternalHandler with what 3, and any failure, including one from
 * init, with what 1.
 */
package com.ixrivan.http;

import android.os.Message;

import com.ixrivan.io.Input;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetTask extends HttpTask
{

	protected HttpGetTask(String url, HttpListener httpListener)
	{
		super(url, httpListener);
	}

	@Override
	protected void init()
	{
		try
		{
			URL _url = new URL(url);
			conn = (HttpURLConnection) _url.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			// The flags are reset for a new run.
			isCancel = false;
			isRunning = false;
		} catch (Exception e)
		{
			Message message = InternalHandler.obtainMessage(1, new HttpTaskResult(this, httpListener, e));
			message.sendToTarget();
		}
	}

	@Override
	protected void runTask()
	{
		// 用于返回数据给handler
		Object obj = null;
		Input input = null;
		try
		{
			// Cancellation is checked between the blocking steps, so a cancel during one step
			// takes effect after it. A cancelled run posts no message from here.
			if (isCancel)
			{
				return;
			}
			conn.connect();
			if (isCancel)
			{
				return;
			}
			int code = conn.getResponseCode();
			if (isCancel)
			{
				return;
			}
			// Any code outside 200–299, such as 304 or 404, becomes an IOException and so a
			// failure message.
			if (code < 200 || code > 299)
			{
				throw new IOException("ResponseCode: " + code);
			}
			input = new Input(conn.getInputStream());
			obj = httpListener.onConnect(this, input);
			// 没有读取到返回信息
			if (obj == null)
			{
				throw new IOException("error in reading content");
			}

			Message message = InternalHandler.obtainMessage(3, new HttpTaskResult(this, httpListener, obj));
			message.sendToTarget();
		} catch (Exception e)
		{
			Message message = InternalHandler.obtainMessage(1, new HttpTaskResult(this, httpListener, e));
			message.sendToTarget();
		} finally
		{
			// The stream is closed on every path, and errors while closing are ignored.
			if (input != null)
			{
				try
				{
					input.close();
				} catch (Exception e)
				{
				}
			}
		}
	}
}
