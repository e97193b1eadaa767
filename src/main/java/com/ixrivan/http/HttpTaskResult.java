/*
 * Immutable carrier passed as a handler message, bundling the task, its listener and either the
 * success value or the failure cause.
 */
package com.ixrivan.http;

/**
 * 网络任务的结果: 成功时 data 为读取的对象, 失败时为异常
 */
public class HttpTaskResult
{
	public final HttpTask task;
	public final HttpListener listener;
	public final Object data;

	public HttpTaskResult(HttpTask task, HttpListener listener, Object data)
	{
		this.task = task;
		this.listener = listener;
		this.data = data;
	}
}
