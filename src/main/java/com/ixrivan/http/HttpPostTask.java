/*
 * Extends the GET task so that it sends a request body. Callers write into the buffer from
 * getOutput before execute; init then configures the connection for output, and runTask writes the
 * buffered bytes before the inherited task runs.
 */
package com.ixrivan.http;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * POST 请求: getOutput 写入的内容在 execute 后由工作线程发送
 */
public class HttpPostTask extends HttpGetTask
{
	private final String reqMethodName;
	/**
	 * runTask copies this buffer once on the worker thread, so the body must be complete before
	 * execute.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	protected HttpPostTask(String url, HttpListener httpListener, String reqMethodName)
	{
		super(url, httpListener);
		this.reqMethodName = reqMethodName;
	}

	public OutputStream getOutput()
	{
		return output;
	}

	@Override
	protected void init()
	{
		super.init();
		try
		{
			if (conn != null)
			{
				conn.setDoOutput(true);
				// A null method name falls back to POST, so the same class can issue other methods
				// that carry a body.
				conn.setRequestMethod(reqMethodName != null ? reqMethodName : "POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			}
		} catch (Exception e)
		{
			// Clearing conn makes execute skip starting the thread, so the posted failure is the
			// only result.
			conn = null;
			InternalHandler.obtainMessage(1, new HttpTaskResult(this, httpListener, e)).sendToTarget();
		}
	}

	@Override
	protected void runTask()
	{
		try
		{
			if (isCancel)
			{
				return;
			}
			// Writing the body starts the exchange, so every request property must already be set
			// in init.
			OutputStream os = conn.getOutputStream();
			os.write(output.toByteArray());
			os.close();
		} catch (Exception e)
		{
			InternalHandler.obtainMessage(1, new HttpTaskResult(this, httpListener, e)).sendToTarget();
			return;
		}
		// Reached only after the body is fully written and the stream closed.
		super.runTask();
	}
}
